/*
 * Read-only holder of two reporting flags; no member of the class writes either field.
 */
package com.reyun.solar.engine.config;

/**
 * 上报策略:启用且实时时事件立即上报,否则入库等待批量上报。没有任何代码下发策略,所以两者都为 false。
 */
public final class ReportConfig {
    private boolean enabled;
    private boolean realtime;

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isRealtime() {
        return realtime;
    }
}
