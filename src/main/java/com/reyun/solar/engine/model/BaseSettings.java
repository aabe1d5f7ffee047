/*
 * Empty base class for settings types; it declares no members.
 */
package com.reyun.solar.engine.model;

public class BaseSettings {
}
