/*
 * The engine base that holds the application context, the configuration and the logger.
 * getInstance returns the SolarEngine singleton, so all callers share one set.
 */
package com.reyun.solar.engine;

import android.content.Context;

import com.reyun.solar.engine.log.ConsoleLogger;
import com.reyun.solar.engine.log.Logger;

/**
 * 引擎核心:上下文、配置与日志。SolarEngine 是它唯一的实例。
 */
public abstract class CoreChain {
    /**
     * Null until SolarEngine.init sets it.
     */
    Context context;
    /**
     * These defaults stay in place until init replaces them, so code running before init sees an
     * empty config and a non-debug logger.
     */
    EngineConfig config = new EngineConfig();
    Logger logger = new ConsoleLogger(false);

    public static CoreChain getInstance() {
        return SolarEngine.getInstance();
    }

    public Context getContext() {
        return context;
    }

    public EngineConfig getConfig() {
        return config;
    }

    public Logger getLogger() {
        return logger;
    }

    /**
     * 是否建远程配置与分流表:发送成功的分流事件记入 se_shunt,所以一直开启
     */
    public Switch getRemoteConfigSwitch() {
        return () -> true;
    }

    public interface Switch {
        boolean isEnabled();
    }
}
