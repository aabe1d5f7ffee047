package com.reyun.solar.engine.model;

/**
 * 账户
 */
public abstract class BaseAccount {
}
