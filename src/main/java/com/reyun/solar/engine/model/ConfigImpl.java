/*
 * Final configuration type that declares no members of its own.
 */
package com.reyun.solar.engine.model;

public final class ConfigImpl extends BaseConfig {
}
