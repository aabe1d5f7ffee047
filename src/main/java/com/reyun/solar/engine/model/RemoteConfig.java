/*
 * Mutable holder for remotely supplied SDK settings: report, rule and log domains, timeouts and
 * retry counts, polling intervals and ranges, attribution timing, and event-database polling
 * limits. Fields are public, with no defaults beyond Java's zero or null. The code fixes no units,
 * so callers that fill and read it must agree on them. Nothing here checks that a minimum polling
 * range is below its maximum, or that counts and timeouts are positive.
 */
package com.reyun.solar.engine.model;

/**
 * 远程配置数据类
 */
public final class RemoteConfig extends BaseInfo {
    /**
     * 数据上报主域名
     */
    public String receiverDomain;

    /**
     * 规则请求域名
     */
    public String ruleDomain;

    /**
     * sdk 日志上报域名
     */
    public String receiverSDKLogDomain;

    /**
     * 配置轮询时间
     */
    public long settingInterval;

    /**
     * 数据上报超时时间
     */
    public int receiverTimeout;

    /**
     * 规则请求超时时间
     */
    public int ruleTimeout;

    /**
     * 配置请求超时时间
     */
    public int settingTimeout;

    /**
     * 规则轮询时间
     */
    public long ruleInterval;

    /**
     * 数据上报重试次数
     */
    public int receiverRetryTimes;

    /**
     * 规则请求重试次数
     */
    public int ruleRetryTimes;

    /**
     * 配置请求重试次数
     */
    public int settingRetryTimes;

    /**
     * oaid获取超时时间
     */
    public int oaidTimeout;

    /**
     * gaid获取超时时间
     */
    public int gaidTimeout;

    /**
     * meta信息获取超时时间
     */
    public int metaTimeout;

    /**
     * 远程配置，轮询最小时间
     */
    public long settingPollingMinRange;

    /**
     * 远程配置，轮询最大时间
     */
    public long settingPollingMaxRange;

    /**
     * 分流，轮询最小时间
     */
    public long rulePollingMinRange;

    /**
     * 分流，轮询最大时间
     */
    public long rulePollingMaxRange;

    /**
     * 归因数据上报时间间隔
     */
    public int attDataInterval;

    /**
     * 归因数据上报失败重试次数限制
     */
    public int attRetryLimit;

    /**
     * 归因数据请求接口超时时间
     */
    public int attTimeout;

    /**
     * 归因获取的数据失效时间
     */
    public int attValidity;

    /**
     * 归因数据请求接口时间间隔
     */
    public int attRequestInterval;

    /**
     * 事件库查询周期
     */
    public int eventPollingInterval;

    /***
     * 事件库上报的数据条数
     */
    public int eventPollingMaxCount;

    /**
     * The output is labelled SettingInfo, and some keys are spelled differently from the field
     * names, such as receivertRetryTimes and settingPolingMinRange. Anything parsing this text
     * must match these exact keys rather than the field names.
     */
    @Override
    public String toString() {
        return "SettingInfo{" +
                "receiverDomain='" + receiverDomain + '\'' +
                ", ruleDomain='" + ruleDomain + '\'' +
                ", receiverSDKLogDomain='" + receiverSDKLogDomain + '\'' +
                ", settingInterval=" + settingInterval +
                ", receiverTimeout=" + receiverTimeout +
                ", ruleTimeout=" + ruleTimeout +
                ", settingTimeout=" + settingTimeout +
                ", ruleInterval=" + ruleInterval +
                ", receivertRetryTimes=" + receiverRetryTimes +
                ", ruleRetryTimes=" + ruleRetryTimes +
                ", settingRetryTimes=" + settingRetryTimes +
                ", oaidTimeout=" + oaidTimeout +
                ", gaidTimeout=" + gaidTimeout +
                ", metaTimeout=" + metaTimeout +
                ", settingPolingMinRange=" + settingPollingMinRange +
                ", settingPolingMaxRange=" + settingPollingMaxRange +
                ", rulePolingMinRange=" + rulePollingMinRange +
                ", rulePolingMaxRange=" + rulePollingMaxRange +
                ", attDataInterval=" + attDataInterval +
                ", attRetryLimit=" + attRetryLimit +
                ", attTimeout=" + attTimeout +
                ", attValidity=" + attValidity +
                ", attRequestInterval=" + attRequestInterval +
                ", eventPollingInterval=" + eventPollingInterval +
                ", eventPollingMaxCount=" + eventPollingMaxCount +
                '}';
    }
}
