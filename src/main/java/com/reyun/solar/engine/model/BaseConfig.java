/*
 * Empty abstract base for configuration types such as ConfigImpl.
 */
package com.reyun.solar.engine.model;

public abstract class BaseConfig {
}
