/*
 * Empty class with no fields or methods declared.
 */
package com.reyun.solar.engine.params;

public class BaseHolder {
}
