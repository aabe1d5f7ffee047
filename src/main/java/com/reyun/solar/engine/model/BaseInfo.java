/*
 * Empty base class for info types; RemoteConfig extends it.
 */
package com.reyun.solar.engine.model;

public class BaseInfo {
}
