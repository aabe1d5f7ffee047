/*
 * Groups static configuration for the SDK into nested holders: debug switches, version and request
 * parameters, a one-day duration, shared-preference keys, web bridge settings and service
 * endpoints. Most values are compile-time constants, but the debug flags, the bridge name and the
 * user agent are mutable static fields that other code may reassign at runtime.
 */
package com.alrebex;

public class Const {

  public static class DebugFlags {

    /**
     * online debug
     */
    public static boolean onlineDebug = true;

    /**
     * online throwable
     */
    public static boolean onlineThrowable = true;

    /**
     * Unlike the two flags above, this one starts off false.
     */
    public static boolean debug = false;

  }

  public static class Params {

    public static final int SdkVersion = 3011;
    /**
     * Concatenating two literals is folded at compile time, so this stays a constant; it carries
     * the dotted form of the same number as SdkVersion.
     */
    public static final String SdkVersionName = "rsdk_" + "3.0.11";
    public static final int System = 1;

    public static final String REQ_TIMES = "req_times";

  }

  public static class TimeConstants {
    /**
     * 24 h × 60 min × 60 s × 1000 ms = 86,400,000 ms.
     */
    public static final long ONE_DAY_MILLS = 86400000L;
  }

  public static class SharedPrefKeys {

    /**
     * shared key
     */
    public static final String SP_SDK = "sp_sdk";

    public static final String SP_SDK_IS_NEW_USER = "sp_sdk_is_new_user";
  }

  public static class WebConfig {

    public static final String ORIGIN_URL = "setting.adsdk.example";

    public static String RJS_ON_KIT_NAME = "_radsdk_inner_bridge_kit";

    /**
     * Declared volatile so that a reassignment made on one thread is seen by other threads without
     * locking; the literal is only the starting value.
     */
    public static volatile String userAgent =
        "Mozilla/5.0 (Linux; Android 5.1.1; Nexus 6 Build/LYZ28E) AppleWebKit/537.36 "
            + "(KHTML, like Gecko) Chrome/61.0.3163.100 Mobile Safari/537.36";
  }

  public static class ApiUrls {

    /**
     * Each endpoint is a full HTTPS string, and several entries share a host, so moving a host
     * means editing every entry that uses it.
     */
    public static final String RX_AD_URl = "https://stsdk.adsdk.example/sdk/v1";
    public static final String RX_OW_AD_URL = "https://owsdk.adsdk.example/sdk/v3";
    public static final String RSDKAnalytics_URL = "https://sdk-stat.adsdk.example/sdk_analytics";
    public static final String RSTANDARD_SETTING_URL = "https://stsetting.adsdk.example/ad/v1";

    public static final String RX_OW_TASK_STEP_FINISHED = "https://owsdk.adsdk.example/v2/report_task_step";
    public static final String RX_OW_MY_TASK_LIST = "https://owsdk.adsdk.example/v3/my_task_list";
    public static final String RX_OW_UNIT_SETTING = "https://owsdk-setting.adsdk.example/unit/v1";
    public static final String RX_OW_UNIT_REQ = "https://owsdk-tracking.adsdk.example/request";
    public static final String RX_OW_AREA_DOMAIN = "https://owsdk.adsdk.example/v2/get_area_domain";
    public static final String RX_OW_MY_PLAY_TIME = "https://owsdk.adsdk.example/v2/my_play_time";
    public static final String RX_OW_TASK_EVENT_RECEIVE = "https://owsdk.adsdk.example/sdk/report_task_event";
  }

}
