package com.reyun.solar.engine.report;

/**
 * 基本类型的抽出
 */
public abstract class BaseReporter {
}
