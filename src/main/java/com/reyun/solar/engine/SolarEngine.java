/*
 * Holds the engine's state and runs its start-up. init sets the context and configuration, opens
 * the preference cache and event database, caches device fields, and decides whether this is a
 * first launch. It then registers page lifecycle tracking once per Application, reads the
 * advertising id on its own thread, and schedules the periodic flush of stored events. Events that
 * arrive before init are kept through holdEvent and replayed once init marks the device state
 * initialized. After that, Lifecycle sends start, end and page-view events through EventManager
 * and renews the session each time the app comes to the foreground.
 */
package com.reyun.solar.engine;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.reyun.solar.engine.autotrack.AutoTrackEventType;
import com.reyun.solar.engine.autotrack.AutoTrackFilter;
import com.reyun.solar.engine.autotrack.PageInfo;
import com.reyun.solar.engine.autotrack.hook.HookUtil;
import com.reyun.solar.engine.config.ReportConfig;
import com.reyun.solar.engine.crash.CrashHandler;
import com.reyun.solar.engine.database.EventDatabase;
import com.reyun.solar.engine.event.TrackEvent;
import com.reyun.solar.engine.event.TrackEventType;
import com.reyun.solar.engine.log.ConsoleLogger;
import com.reyun.solar.engine.model.AccountInfo;
import com.reyun.solar.engine.model.DeviceState;
import com.reyun.solar.engine.model.DeviceStateImpl;
import com.reyun.solar.engine.model.RemoteConfig;
import com.reyun.solar.engine.model.SettingsImpl;
import com.reyun.solar.engine.payload.AppUtil;
import com.reyun.solar.engine.payload.DeviceInfoUtil;
import com.reyun.solar.engine.payload.PrefsCache;
import com.reyun.solar.engine.payload.SettingsLoader;
import com.reyun.solar.engine.report.EventReporter;
import com.reyun.solar.engine.util.CheckUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 数据引擎入口:接入方在 Application.onCreate 中调用 init,之后通过
 * EventManager.getInstance().addEvent(new TrackEvent(...)) 上报事件。
 */
public final class SolarEngine extends CoreChain {
    /**
     * A single thread runs the periodic flush.
     */
    private final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor(r -> new Thread(r, "SE_POLLING"));
    private final RemoteConfig remoteConfig = new RemoteConfig();
    private final ReportConfig reportConfig = new ReportConfig();
    private final SettingsImpl settings = new SettingsImpl();
    private final AccountInfo userInfo = new AccountInfo();
    private String appKey;
    private DeviceState deviceState;
    /**
     * Volatile because Lifecycle renews both values on the main thread while event threads read
     * them.
     */
    private volatile String sessionId = UUID.randomUUID().toString();
    private volatile long appStartTime = System.currentTimeMillis();
    /**
     * 初始化之前收到的事件,没有时为 null
     */
    private List<TrackEvent> pendingEvents;
    /**
     * The running flush task, kept so that a later init can cancel it before scheduling a new one,
     * which leaves only one flush running.
     */
    private ScheduledFuture<?> poller;
    /**
     * 已注册页面生命周期回调的 Application,再次初始化时不重复注册
     */
    private Application lifecycleApp;

    public static SolarEngine getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * 初始化:打开缓存与数据库,安装崩溃处理,生成设备标识,监听页面生命周期,
     * 定时上报入库事件,首次启动时上报安装事件
     */
    public void init(Context context, String appKey, EngineConfig config) {
        // The application context is stored instead of the one passed in, so keeping it for the
        // engine's lifetime does not hold an activity.
        this.context = context.getApplicationContext();
        this.appKey = appKey;
        // The host's config replaces the default from CoreChain, and the logger is rebuilt from
        // the host's debug flag.
        this.config = config;
        logger = new ConsoleLogger(config.isDebug());
        PrefsCache.getInstance(this.context);
        deviceState = new DeviceStateImpl();
        // Opened before the first-launch check below, which asks the database for an install
        // event.
        EventDatabase.getInstance().init(this.context);
        CrashHandler.getInstance();
        SettingsLoader.applySettings();

        // These device fields are rewritten in the cache on every init.
        PrefsCache.putString("manufacturer", DeviceInfoUtil.getManufacturer());
        PrefsCache.putString("os_version", DeviceInfoUtil.getOsVersion());
        PrefsCache.putString("device_modle", DeviceInfoUtil.getBrandModel());
        PrefsCache.putString("ua", DeviceInfoUtil.getUserAgent());
        PrefsCache.putString("android_id", DeviceInfoUtil.getAndroidId(this.context));
        // A UUID is created only when the cache has none, so it stays the same across launches
        // while the cache persists.
        if (CheckUtil.isEmpty(PrefsCache.getString("UUID"))) {
            PrefsCache.putString("UUID", DeviceInfoUtil.randomUuid());
        }
        if (CheckUtil.isEmpty(PrefsCache.getStringCached("distinct_id", ""))) {
            DeviceInfoUtil.initDistinctId();
        }
        // Counts as a first launch only when neither the install flag in the cache nor a stored
        // install event exists, so an install event already in the database is not sent again.
        deviceState.setFirstLaunch(!PrefsCache.getBoolean("install_insert", false)
                && !EventDatabase.getInstance().hasAppInstallEvent());

        // The lifecycleApp check stops a second init from registering a second callback, which
        // would double every start, end and page-view event.
        if (this.context instanceof Application && lifecycleApp != this.context) {
            lifecycleApp = (Application) this.context;
            lifecycleApp.registerActivityLifecycleCallbacks(new Lifecycle());
        }
        // The advertising id lookup blocks, so it runs on its own thread. Until it returns, this
        // code has not set the adid.
        new Thread(this::readAdvertisingId, "SE_GAID").start();
        if (poller != null) {
            poller.cancel(false);
        }
        // A remote polling interval of 0 or less falls back to 10 seconds. With 30, the first
        // flush runs 30 seconds after init, and each later one runs 30 seconds after the previous
        // one finishes.
        int interval = remoteConfig.eventPollingInterval > 0 ? remoteConfig.eventPollingInterval : 10;
        poller = scheduler.scheduleWithFixedDelay(() -> EventReporter.getInstance().track(null, true),
                interval, interval, TimeUnit.SECONDS);

        List<TrackEvent> held;
        // Marking the state initialized and taking the pending list happen under the same lock as
        // holdEvent. So an event added at the same moment is either in the taken list or sent
        // directly, and is never lost.
        synchronized (this) {
            deviceState.setInitialized(true);
            held = pendingEvents;
            pendingEvents = null;
        }
        if (held != null) {
            for (TrackEvent event : held) {
                // Replayed in arrival order. holdEvent now returns false, so each event goes to
                // the event thread.
                EventManager.getInstance().addEvent(event);
            }
        }
        // Queued after the replay, so on the single event thread it runs behind the events held
        // before init.
        if (deviceState.isFirstLaunch()) {
            track(TrackEventType.TRACK_EVENT_TYPE_APPLICATION_INSTALL, "_appInstall", null);
        }
    }

    /**
     * 初始化之前保存事件,返回 false 表示已初始化
     */
    synchronized boolean holdEvent(TrackEvent event) {
        // deviceState is null until init creates it, so any event arriving before that point is
        // stored.
        if (deviceState != null && deviceState.isInitialized()) {
            return false;
        }
        if (pendingEvents == null) {
            pendingEvents = new ArrayList<>();
        }
        pendingEvents.add(event);
        return true;
    }

    /**
     * Null before any event has been held, and null again once init has taken the list.
     */
    public synchronized List<TrackEvent> getPendingEvents() {
        return pendingEvents;
    }

    /**
     * Goes through addEvent, so it follows the same hold-or-send rule as the host's events.
     */
    private void track(TrackEventType type, String name, JSONObject detail) {
        EventManager.getInstance().addEvent(new TrackEvent(type, name, null, detail, null));
    }

    /**
     * GAID 与限制广告跟踪,须在非主线程读取
     */
    private void readAdvertisingId() {
        // Any failure is only logged, and the ad-tracking flag and the adid are left as they were.
        try {
            AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context);
            deviceState.setAdTrackingLimited(info.isLimitAdTrackingEnabled());
            userInfo.setAdid(info.getId());
        } catch (Exception e) {
            logger.logInfo("SELog.SolarEngine", "gaid unavailable: " + e);
        }
    }

    public String getAppKey() {
        return appKey;
    }

    public String getTenantId() {
        return config.getTenantId();
    }

    public boolean isDebug() {
        return config.isDebug();
    }

    public RemoteConfig getRemoteConfig() {
        return remoteConfig;
    }

    public ReportConfig getReportConfig() {
        return reportConfig;
    }

    public SettingsImpl getSettings() {
        return settings;
    }

    public AccountInfo getUserInfo() {
        return userInfo;
    }

    public DeviceState getDeviceState() {
        return deviceState;
    }

    public String getDistinctId() {
        return userInfo.getDistinctId();
    }

    public String getSessionId() {
        return sessionId;
    }

    public long getAppStartTime() {
        return appStartTime;
    }

    public ExceptionHandler getExceptionHandler() {
        // Each call gives a new handler that logs through whatever logger is current when it runs.
        return e -> logger.logException(e);
    }

    public interface ExceptionHandler {
        void handleException(Exception e);
    }

    /**
     * 前台开始时新会话并上报启动,全部页面不可见时上报退出;页面可见时上报浏览并挂载点击采集
     */
    private final class Lifecycle implements Application.ActivityLifecycleCallbacks {
        /**
         * The number of activities started and not yet stopped. The app is in the foreground while
         * it is above 0.
         */
        private int started;

        @Override
        public void onActivityStarted(Activity activity) {
            // Only the step from 0 to 1 is a new foreground. Opening a second activity moves the
            // count from 1 to 2 and starts no session.
            if (started++ == 0) {
                sessionId = UUID.randomUUID().toString();
                appStartTime = System.currentTimeMillis();
                track(TrackEventType.TRACK_EVENT_TYPE_APPLICATION_START, "_appStart", null);
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
            List<AutoTrackEventType> types = config.getAutoTrackEventTypes();
            // When no types are configured, or the filter ignores the activity, both click hooking
            // and the page view are skipped.
            if (CheckUtil.isNull(types) || AutoTrackFilter.getInstance().isActivityIgnored(activity)) {
                return;
            }
            if (types.contains(AutoTrackEventType.AutotrackAppClick)) {
                // Called on every resume of the activity, not only the first one.
                HookUtil.hookViewListeners(activity, HookUtil.getRootView(activity, false));
            }
            if (types.contains(AutoTrackEventType.AutoTrackAppViewScreen)
                    && !AutoTrackFilter.getInstance().isViewScreenDisabled()) {
                PageInfo page = PageInfo.getInstance();
                // PageInfo is a shared instance, so the name and title belong to the most recently
                // resumed activity when the event is built.
                page.setPageName(activity.getClass().getName());
                page.setPageTitle(AppUtil.getActivityTitle(activity));
                try {
                    track(TrackEventType.TRACK_EVENT_TYPE_APPLICATION_APP_VIEW_SCREEN, "_appViewScreen", new JSONObject()
                            .put("_page_name", page.getPageName()).put("_page_title", page.getPageTitle()));
                } catch (JSONException e) {
                    logger.logException(e);
                }
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            // The end event is sent only when the last started activity stops. The next start then
            // begins a new session.
            if (--started == 0) {
                track(TrackEventType.TRACK_EVENT_TYPE_APPLICATION_QUIT, "_appEnd", null);
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }

    private SolarEngine() {
    }

    private static final class Holder {
        /**
         * The one instance, created on the first getInstance call. CoreChain.getInstance returns
         * it as well.
         */
        private static final SolarEngine INSTANCE = new SolarEngine();
    }
}
