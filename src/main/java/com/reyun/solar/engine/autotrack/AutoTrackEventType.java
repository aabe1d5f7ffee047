package com.reyun.solar.engine.autotrack;

/**
 * 自动追踪事件类型
 * <p>
 * 1.AutoTrackAppViewScreen 页面名称
 * 2.AutotrackAppClick 应用内点击
 */
public enum AutoTrackEventType {
    /**
     * 页面事件
     */
    AutoTrackAppViewScreen,
    /**
     * 应用内点击事件
     */
    AutotrackAppClick,

}
