/*
 * Empty abstract record type between EventBase and EventRecord.
 */
package com.reyun.solar.engine.database;

public abstract class AbstractEventRecord extends EventBase {
}
