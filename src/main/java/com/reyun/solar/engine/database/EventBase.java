/*
 * Empty root class of the event record hierarchy here.
 */
package com.reyun.solar.engine.database;

public class EventBase {
}
