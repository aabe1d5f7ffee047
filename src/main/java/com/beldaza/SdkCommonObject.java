/*
 * Base bridge between the game and the SDK. It registers itself with MainApplication, reads
 * settings from the appConfig.properties asset, collects device identifiers (IMEI, OAID, Android
 * id) after optional privacy and permission prompts, and sends activation, login, role and payment
 * reports. Reports that need a device id wait on a shared static timer that polls every second
 * until deviceId is set. A background server config fetch and login results (userAge) drive the
 * anti-addiction state: guest heartbeats while the game is in the foreground, and age and spending
 * gates in pay(). Results go to the game's listener obtained from MainApplication.
 */
package com.beldaza;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.beldaza.a.PermissionCallback;
import com.beldaza.a.PermissionHelper;
import com.beldaza.b.ActivityResultRouter;
import com.beldaza.b.BaseTracker;
import com.beldaza.b.ChannelTracker;
import com.beldaza.b.CnyPaymentReporter;
import com.beldaza.b.CoreManager;
import com.beldaza.b.EventLogger;
import com.beldaza.b.EventReporter;
import com.beldaza.b.LoginManager;
import com.beldaza.b.OrderTracker;
import com.beldaza.b.PaymentTracker;
import com.beldaza.b.ReportSender;
import com.beldaza.b.SessionTracker;
import com.beldaza.b.StartupTracker;
import com.beldaza.b.UserTracker;
import com.beldaza.b.UsdPaymentReporter;
import com.beldaza.models.LoginData;
import com.beldaza.models.PayData;
import com.beldaza.models.RoleInfo;
import com.beldaza.utils.CryptoUtil;
import com.beldaza.utils.DeviceInfo;
import com.beldaza.utils.HttpClient;
import com.beldaza.utils.LoadingDialog;
import com.beldaza.utils.ProtocolDialog;
import com.beldaza.utils.SignUtil;
import com.beldaza.utils.ThreadPool;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class SdkCommonObject implements SdkBase, RequestBase, ActivityLifeListener, WebViewCallback, WebViewListener {

    /**
     * Progress dialog that isOther shows while it routes a payment. Whichever runs first,
     * isOther's pool job or WebPayLauncher, dismisses it and sets the field back to null.
     */
    protected LoadingDialog loadingDialog;
    protected JSONObject extraParams = new JSONObject();
    /**
     * Last role passed to createRole, enterGame or userUpLevel. While it is null, getRoleId
     * returns an empty string and isOther falls back to the default payment route.
     */
    RoleInfo roleData;
    private LoginData loginData;
    private PayData payData;
    /**
     * The guest heartbeat timer and its task are static, so all instances share them. onResume
     * creates them and onPause cancels the timer.
     */
    private static TimerTask heartbeatTask;
    private static Timer heartbeatTimer;
    /**
     * TipLoader and WebPayLauncher also use this tag, reading it through their owner reference.
     */
    String logTag = SdkCommonObject.class.getSimpleName();
    /**
     * Platform account from the last login result. While it is empty, the login and role report
     * jobs sleep 30 seconds before sending, and heartbeats leave it out of the request.
     */
    protected String platAccount = null;
    /**
     * Session from the last login. Heartbeats and the monthly recharge check send it only when it
     * is non-empty.
     */
    protected String sessionId = null;
    protected String reservedKey = null;
    /**
     * Set at login only when a GameMark is configured or the short platform id is 15. In that same
     * case every report sends it as act_account_id in place of the platform account.
     */
    private String gameAccountId = null;
    private int payChannel = 0;
    /**
     * Cache for getAdCode. Null means the APK has not been scanned yet; an empty string means it
     * was scanned and no marker entry was found.
     */
    private String adCode = null;
    /**
     * Both preference handles are set in initCommonSdkObject. protocolPrefs supplies
     * SP_PROTOCOL_KEY, and permissionPrefs keeps the refusal flag that makes later launches skip
     * the permission prompt.
     */
    SharedPreferences protocolPrefs = null;
    SharedPreferences permissionPrefs = null;
    /**
     * Static, so every instance shares it. getParentActivity and getCurrentContext both return it,
     * and most methods here call through it without a null check, so initCommonSdkObject or
     * setCurrentActivity must run before them.
     */
    private static Activity currentActivity;
    private String defaultValue = "unknown";
    private boolean pending = false;
    /**
     * isOther fills payHost and areaId just before it posts WebPayLauncher, which reads them to
     * build the payment page address.
     */
    String payHost = "";
    String areaId = "";
    /**
     * Identifier chosen by getUniqueId; it stays null or empty until an IMEI, OAID or Android id
     * is known. Every poll task waits for it to become non-empty, and reportWithDeviceId and the
     * login and payment flows test it before sending anything.
     */
    protected String deviceId = null;
    /**
     * Raw identifiers that feed getUniqueId. They are written by the permission flows, by
     * getOAID's direct-read fallback and by the OnSupportHandler callback.
     */
    protected String oaid = null;
    protected String imei = null;
    protected String androidId = null;

    /**
     * Each flow that must wait for deviceId replaces this timer with a new Timer that ticks every
     * 1000 ms. The reference therefore always points to the poll started most recently.
     */
    static Timer idPollTimer;
    /**
     * The anonymous poll tasks and RoleReportTask set this back to null when they stop;
     * SessionReportTask leaves it as it is.
     */
    static TimerTask idPollTask;

    final static String[] requiredPermissions = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    // 支付订单表
    HashMap<String, PayData> pendingPayOrders = new HashMap<>();

    /**
     * Set true only around a MainApplication.pay call made here and false right after it, so
     * isCreateOrder is true only while such a call is running.
     */
    protected boolean creatingOrder = false;
    /**
     * Verdict of the latest age or spending check: true lets the order through, false passes it on
     * marked as blocked. isCreated returns it and ignores its argument.
     */
    private boolean orderCreated = false;

    /**
     * Set when a login result arrives with code 4. Only then do onResume and onPause start and
     * stop heartbeats.
     */
    private boolean guestLogin = false;

    // 防沉迷标识
    private int userAge = 0;
    // 心跳请求标识
    private int heartbeatEnabled = 1;
    // 临界值强退
    private int stopLogoutFlag = 1;
    // 游客成年不限
    private int adultFlag = 0;
    // 充值拦截
    private int payEnabled = 1;
    // 游客未成年设备时间限制
    private int deviceTimeLimitFlag = 0;
    // 周期
    private int heartbeatInterval = 180;
    // 防沉迷提示文案
    String antiAddictionTip = "根据国家针对未成年人参与网络游戏保护的要求，系统监测您属于未实名认证或未成年玩家，您的游戏时间不在规定的时间段将强制下线，请注意自我保护，享受健康游戏。";
    /**
     * Toast text shown just before a forced logout, from either the device-time check or the
     * heartbeat check.
     */
    private String logoutTip = "您处于禁用时间段登录，系统将强制下线休息，请合理安排游戏时间，注意休息。";

    /**
     * Invocation handler behind the proxy that getOAID builds for the identifier listener
     * interface. Every call on the proxy, whatever the method, first tries to read the OAID from
     * args[1] through its getOAID method. It then reads IMEI (when phone permission is granted)
     * and the Android id again and recomputes deviceId, which lets any waiting poll task go on. It
     * always returns null.
     */
    private class OnSupportHandler implements InvocationHandler {

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) {

            // If this step fails (args null, wrong shape, or no getOAID method), the error is only
            // logged and oaid keeps its old value. The identifiers below are still collected.
            try {
                // 获取 OAID/AAID
                Class<?> supplier = args[1].getClass();
                oaid = (String) supplier.getMethod("getOAID").invoke(args[1]);
                Log.d(logTag, "OnSupport: oaid:" + oaid);
                Log.d(logTag, "OnSupport: deviceid:" + deviceId);
            } catch (Exception e) {
                Log.e(logTag, e.getMessage());
            }

            if (PermissionHelper.isGranted(getParentActivity(), Manifest.permission.READ_PHONE_STATE)) {
                // Stored as an empty string rather than null when no IMEI comes back, so
                // getUniqueId moves on to OAID or the Android id.
                imei = TextUtils.isEmpty(DeviceInfo.getImei(getParentActivity())) ? "" : DeviceInfo.getImei(getParentActivity());
            }
            androidId = DeviceInfo.a(getParentActivity());
            // Recomputed here because this callback can arrive after the permission flows have
            // finished, and the poll tasks only watch deviceId.
            deviceId = getUniqueId();
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("imei", imei);
                jsonObject.put("androidid", androidId);
                jsonObject.put("oaid", oaid);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Registers this object with MainApplication as SDK, request and lifecycle handler as soon as
     * a subclass is constructed.
     */
    public SdkCommonObject() {
        MainApplication.getInstance().setSdkInstance(this);
        MainApplication.getInstance().setRequestInstance(this);
        MainApplication.getInstance().setActivityLifeListener(this);
    }

    /**
     * Puts pWay=default into the order's parameter map, writes the map back into the order and
     * hands the order to MainApplication.pay. isOther falls back to this when it cannot build a
     * web payment.
     */
    final void payWithDefaultWay(PayData payData) {
        Map<String, String> payMap = payData.b();
        payMap.put("pWay", "default");
        payData.h(payMap);
        MainApplication.getInstance().pay(payData);
    }

    /**
     * Returns the configured ZQCPID, or "1" when the key is missing or blank. getPropertiesByKey
     * returns "" for a missing key and trims values, so both cases end up here.
     */
    private String getCpId() {
        // 专用SDK cpid
        if (!"".equals(getPropertiesByKey("ZQCPID"))) {
            return getPropertiesByKey("ZQCPID");
        }
        return "1";
    }

    /**
     * Order of preference is IMEI, then OAID, then Android id. For example, with imei empty, oaid
     * empty and androidId "abc", the result is "abc". The result is null or empty when none of the
     * three is known, and callers treat that as no device id yet.
     */
    private String getUniqueId() {
        // 如果 i 不为空，优先采用 i
        if (!TextUtils.isEmpty(imei)) {
            return imei;
        } else {
            return TextUtils.isEmpty(oaid) ? androidId : oaid;
        }
    }

    /**
     * Keeps the platform id modulo 1000: "1015" gives "15", and "2015" also gives "15". A
     * non-numeric id throws NumberFormatException.
     */
    private String getShortPlatformId() {
        String origin = getPlatformId();
        if (TextUtils.isEmpty(origin)) {
            return "";
        } else {
            return "" + Integer.valueOf(origin) % 1000;
        }
    }

    /**
     * Each init path calls this after its protocol or permission step has resolved, so trackers
     * start only after that decision. The trackers are initialised in this fixed order.
     */
    private void initTrackers() {
        BaseTracker.getInstance().init();
        OrderTracker.getInstance().init();
        CnyPaymentReporter.getInstance().init();
        UsdPaymentReporter.getInstance().init();
        EventLogger.getInstance().init();
        SessionTracker.getInstance().init();
        PaymentTracker.getInstance().init();
        UserTracker.getInstance().init();
        StartupTracker.getInstance().init();
        ActivityResultRouter.getInstance().init();
        EventReporter.getInstance().init();
        LoginManager.getInstance().init();
        ChannelTracker.getInstance().init();
        CoreManager.getInstance().init();
    }

    /**
     * Checks whether an optional library class can be loaded by name. If it cannot, this is logged
     * and false is returned instead of an exception.
     */
    private boolean isClassAvailable(String className) {
        try {
            Class.forName(className);
            return true;
        } catch (ClassNotFoundException e) {
            Log.d(logTag, className + " is not exist");
            return false;
        }
    }

    /**
     * True when the platform id modulo 1000 is 15. Together with hasGameMark, this makes reports
     * use gameAccountId as the account id.
     */
    private boolean isPlatform15() {
        String realid = getShortPlatformId();
        Log.d(logTag, "realid:" + realid);
        return "15".equals(realid);
    }

    private boolean hasGameMark() {
        return !TextUtils.isEmpty(getPropertiesByKey("GameMark"));
    }

    /**
     * Both branches end the same way: trackers start, an OAID lookup is requested, and activation
     * is reported. The report is sent at once unless phone permission is held but no id is known
     * yet; then a one-second poll waits for deviceId first. If permissions are hidden by config,
     * or were refused on an earlier launch, no prompt is shown. Otherwise phone-state and storage
     * permissions are requested, and the grant or deny callback carries on.
     */
    private void requestPermissions() {
        boolean isHide = Boolean.parseBoolean(getPropertiesByKey("isHidePermission"));
        // A denial is stored as permission_refuse_status, so after one refusal every later launch
        // takes this branch without prompting.
        if (isHide || permissionPrefs.getBoolean("permission_refuse_status", false)) {
            initTrackers();
            // Asks MainApplication for the OAID before deviceId is checked.
            MainApplication.getInstance().getOAID();
            if (TextUtils.isEmpty(deviceId)) {
                // This method is only reached from the API 23+ branch of initCommonSdkObject.
                // Without phone permission, activation goes out at once, with act_unique_id set to
                // "unknown" if no id is known.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (PermissionHelper.isGranted(getParentActivity(), Manifest.permission.READ_PHONE_STATE)) {
                        Log.d(logTag, "已经获取到权限，不需要再次申请了");
                        imei = DeviceInfo.getImei(getParentActivity());
                        deviceId = getUniqueId();
                        if (TextUtils.isEmpty(deviceId)) {
                            MainApplication.getInstance().getOAID();
                            // Replaces the shared static poll fields. The task cancels the timer
                            // and clears both fields before it reports activation.
                            idPollTimer = new Timer();
                            idPollTask = new TimerTask() {
                                @Override
                                public void run() {
                                    if (!TextUtils.isEmpty(deviceId)) {
                                        Log.d(logTag, "did is not null");
                                        if (idPollTimer != null) {
                                            idPollTimer.cancel();
                                            idPollTimer = null;
                                            cancel();
                                            idPollTask = null;
                                        }
                                        reportActivation();
                                    }
                                }
                            };
                            // First run is immediate, then once every 1000 ms until deviceId is
                            // non-empty.
                            idPollTimer.schedule(idPollTask, 0L, 1000L);
                        } else {
                            reportActivation();
                        }
                    } else {
                        reportActivation();
                    }
                }
            } else {
                reportActivation();
            }
        } else {
            // Requests both permissions through the helper. Both callbacks end in the same
            // id-and-activation logic as the branch above.
            PermissionHelper.with(currentActivity).add(Manifest.permission.READ_PHONE_STATE).add(Manifest.permission.WRITE_EXTERNAL_STORAGE).request(new PermissionCallback() {
                @Override
                public void onDenied(List<String> permissions, boolean refused) {
                    if (refused) {
                        Log.d(logTag, "被永久拒绝授权，请手动授予权限");
                    } else {
                        Log.d(logTag, "获取权限失败");
                    }
                    // Written with commit, which blocks until it is saved, so the refusal is on
                    // disk before the flow continues.
                    permissionPrefs.edit().putBoolean("permission_refuse_status", true).commit();
                    MainApplication.getInstance().getOAID();
                    initTrackers();
                    if (TextUtils.isEmpty(deviceId)) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (PermissionHelper.isGranted(getParentActivity(), Manifest.permission.READ_PHONE_STATE)) {
                                Log.d(logTag, "已经获取到权限，不需要再次申请了");
                                imei = DeviceInfo.getImei(getParentActivity());
                                deviceId = getUniqueId();
                                if (TextUtils.isEmpty(deviceId)) {
                                    MainApplication.getInstance().getOAID();
                                    idPollTimer = new Timer();
                                    idPollTask = new TimerTask() {
                                        @Override
                                        public void run() {
                                            if (!TextUtils.isEmpty(deviceId)) {
                                                Log.d(logTag, "did is not null");
                                                if (idPollTimer != null) {
                                                    idPollTimer.cancel();
                                                    idPollTimer = null;
                                                    cancel();
                                                    idPollTask = null;
                                                }
                                                reportActivation();
                                            }
                                        }
                                    };
                                    idPollTimer.schedule(idPollTask, 0L, 1000L);
                                } else {
                                    reportActivation();
                                }
                            } else {
                                reportActivation();
                            }

                        }


                    } else {
                        reportActivation();
                    }
                }

                @Override
                public void onGranted(List<String> permissions, boolean all) {
                    // When every permission was granted, the IMEI is read straight away. After a
                    // partial grant it is read only if phone-state is among the granted ones.
                    if (all) {
                        Log.d(logTag, "获取权限成功");
                        imei = DeviceInfo.getImei(getParentActivity());
                        Log.d(logTag, "i:" + imei);
                        deviceId = getUniqueId();
                    } else {
                        Log.d(logTag, "获取权限成功，部分权限未正常授予");
                        if (PermissionHelper.isGranted(getParentActivity(), Manifest.permission.READ_PHONE_STATE)) {
                            Log.d(logTag, "设备权限已经获取，准备获取IMEI");
                            imei = DeviceInfo.getImei(getParentActivity());
                            Log.d(logTag, "i:" + imei);
                            deviceId = getUniqueId();
                        }
                    }
                    // Trackers start only after the grant result, in both the full and the partial
                    // case.
                    initTrackers();
                    MainApplication.getInstance().getOAID();
                    if (TextUtils.isEmpty(deviceId)) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (PermissionHelper.isGranted(getParentActivity(), Manifest.permission.READ_PHONE_STATE)) {
                                Log.d(logTag, "已经获取到权限，不需要再次申请了");
                                imei = DeviceInfo.getImei(getParentActivity());
                                deviceId = getUniqueId();
                                if (TextUtils.isEmpty(deviceId)) {
                                    MainApplication.getInstance().getOAID();
                                    idPollTimer = new Timer();
                                    idPollTask = new TimerTask() {
                                        @Override
                                        public void run() {
                                            if (!TextUtils.isEmpty(deviceId)) {
                                                Log.d(logTag, "did is not null");
                                                if (idPollTimer != null) {
                                                    idPollTimer.cancel();
                                                    idPollTimer = null;
                                                    cancel();
                                                    idPollTask = null;
                                                }
                                                reportActivation();
                                            }
                                        }
                                    };
                                    idPollTimer.schedule(idPollTask, 0L, 1000L);
                                } else {
                                    reportActivation();
                                }
                            } else {
                                reportActivation();
                            }

                        }

                    } else {
                        reportActivation();
                    }

                }
            });
        }
    }

    /**
     * Builds the activation event from the current time in milliseconds, the Android version, the
     * configured ids, the channel code, phone model, operator, MAC address and device id. Empty
     * values become "unknown". The result goes to ReportSender from the calling thread.
     */
    private void reportActivation() {
        JSONObject mainObject = new JSONObject();
        try {
            mainObject.put("act_time", "" + new Date().getTime());
            mainObject.put("act_system", "android " + DeviceInfo.getAndroidVersion());
            mainObject.put("act_local_ip", "");
            mainObject.put("act_platform_id", getPlatformId());
            mainObject.put("act_adcode", TextUtils.isEmpty(getAdCode(getParentActivity())) ? "unknown" : getAdCode(getParentActivity()));
            mainObject.put("act_game_id", TextUtils.isEmpty(getServerAppId()) ? "unknown" : getServerAppId());
            mainObject.put("act_cp_id", TextUtils.isEmpty(getCpId()) ? "unknown" : getCpId());
            mainObject.put("act_phone_info", TextUtils.isEmpty(DeviceInfo.getPhoneModel()) ? "unknown" : DeviceInfo.getPhoneModel());
            // The operator value is appended to "" before the check, so a null operator is sent as
            // the text "null" and not as "unknown".
            mainObject.put("act_operator", TextUtils.isEmpty(DeviceInfo.getOperatorName(getParentActivity()) + "") ? "unknown" : DeviceInfo.getOperatorName(getParentActivity()) + "");
            mainObject.put("act_mac_address", TextUtils.isEmpty(DeviceInfo.getMacAddress(getParentActivity())) ? "unknown" : DeviceInfo.getMacAddress(getParentActivity()));
            mainObject.put("act_unique_id", !TextUtils.isEmpty(getUniqueId()) ? getUniqueId() : "unknown");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String json = mainObject.toString();
        ReportSender.getInstance().reportActivation(json);
    }

    /**
     * 游戏启动时游客登陆前请求该接口 校验应用状态
     */
    private void fetchAppConfig() {
        // Runs on the pool. Sends the numeric app and platform ids, processed by CryptoUtil.c with
        // the embedded key string and then by CryptoUtil.b, to the SearchAppConfig endpoint. When
        // state is "0", the data object overwrites the heartbeat, logout, adult, pay and
        // device-limit flags and the heartbeat interval; each key falls back to the field's
        // default if it is absent. Any failure (non-numeric ids, network, a missing data object)
        // is only logged and leaves the fields as they were.
        ThreadPool.b().a(new Runnable() {
            @Override
            public void run() {
                try {
                    // 构造报文数据
                    JSONObject requestData = new JSONObject();
                    // Integer.valueOf throws for a blank or non-numeric SAppId or PlatformId, and
                    // the catch then drops the whole fetch.
                    requestData.put("appid", Integer.valueOf(getServerAppId()));
                    requestData.put("platid", Integer.valueOf(getPlatformId()));
                    String secret_content = CryptoUtil.c(requestData.toString().getBytes(), "MIGfMA0GCSwHVRu4ZDYSOSOMZ2XMNXIOaTEShVBVViaKRP/dLJiBaC7u7GTw2iq9\rqwElFXUwfo4JjVOWenuk4vBdD0tTedWslhJQUW+6ojDRv3QKP+lMRLSRNz6Hs8hU\r4mnwfBFmQkxCkvF99Ec2/IrTtBT49Z1DjnHVCX2jlvTJUbdleNcpejKjeDnJgiwX\r1Kf3r/p2QdywmqddciQJKEZE");
                    // 发送给服务器
                    String requestBody = CryptoUtil.b(secret_content);
                    Log.d(logTag, "requestData:" + requestBody);
                    String r = HttpClient.d("https://s.api.gamesdk.example/sdk/api?do=SearchAppConfig", requestBody);
                    JSONObject jsonObject = new JSONObject(r);
                    // Only state "0" counts as success; any other state leaves every flag
                    // unchanged.
                    String state = jsonObject.optString("state");
                    if ("0".equals(state)) {
                        String msg = jsonObject.optString("msg");
                        JSONObject data = jsonObject.optJSONObject("data");
                        // These writes happen on a pool thread while pay, onResume and onRequest
                        // read the same fields on other threads. Checks that run before the reply
                        // arrives use the defaults: heartbeat on, logout suppressed, payment
                        // allowed, 180-second interval.
                        heartbeatEnabled = data.optInt("fflag", 1);
                        stopLogoutFlag = data.optInt("lflag", 1);
                        adultFlag = data.optInt("aflag", 0);
                        payEnabled = data.optInt("pflag", 1);
                        deviceTimeLimitFlag = data.optInt("dflag", 0);
                        heartbeatInterval = data.optInt("interval", 180);
                        Log.d(logTag, "msg:" + msg + " fflag:" + heartbeatEnabled + " lflag:" + stopLogoutFlag + " aflag:" + adultFlag + " pflag:" + payEnabled + " dflag:" + deviceTimeLimitFlag + " interval:" + heartbeatInterval);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * On the pool, asks the DeviceTimeLimit endpoint whether this device may keep playing. The
     * device is identified by DeviceInfo.a, the same value stored as androidId, and timestamp is 0
     * when called from onRequest or the heartbeat's ts otherwise. A reply with pflag 0 shows the
     * logout tip and logs the player out. pflag defaults to 1, so a reply without it keeps the
     * session.
     */
    private void checkDeviceTimeLimit(final int timestamp) {
        ThreadPool.b().a(new Runnable() {
            @Override
            public void run() {
                try {
                    // 构造报文数据
                    JSONObject requestData = new JSONObject();
                    requestData.put("appid", Integer.valueOf(getServerAppId()));
                    requestData.put("deviceid", com.beldaza.utils.DeviceInfo.a(getParentActivity()));
                    requestData.put("ts", timestamp);
                    String secret_content = CryptoUtil.c(requestData.toString().getBytes(), "MIGfMA0GCSwHVRu4ZDYSOSOMZ2XMNXIOaTEShVBVViaKRP/dLJiBaC7u7GTw2iq9\rqwElFXUwfo4JjVOWenuk4vBdD0tTedWslhJQUW+6ojDRv3QKP+lMRLSRNz6Hs8hU\r4mnwfBFmQkxCkvF99Ec2/IrTtBT49Z1DjnHVCX2jlvTJUbdleNcpejKjeDnJgiwX\r1Kf3r/p2QdywmqddciQJKEZE");
                    // 发送给服务器
                    String requestBody = CryptoUtil.b(secret_content);
                    Log.d(logTag, "requestData:" + requestBody);
                    String r = HttpClient.d("https://s.api.gamesdk.example/sdk/api?do=DeviceTimeLimit", requestBody);
                    Log.d(logTag, "r:" + r);
                    JSONObject jsonObject = new JSONObject(r);
                    String state = jsonObject.optString("state");
                    if ("0".equals(state)) {
                        String msg = jsonObject.optString("msg");
                        JSONObject data = jsonObject.optJSONObject("data");
                        int pflag = data.optInt("pflag", 1);
                        Log.d(logTag, "msg:" + msg + " guest pflag:" + pflag);
                        // This logout does not consult stopLogoutFlag, unlike the heartbeat path
                        // below.
                        if (pflag == 0) {
                            Log.d(logTag, "引导游客注销");
                            showToast(logoutTip);
                            MainApplication.getInstance().logout();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * On the pool, sends one anti-addiction heartbeat, but only while userAge is -1 or from 1 to
     * 17; adults and age 0 send nothing. flag is 0 for the periodic beat and for the beat after an
     * age result, and 1 for the beat sent from onPause.
     */
    private void sendHeartbeat(final int flag) {
        ThreadPool.b().a(new Runnable() {
            @Override
            public void run() {
                if (userAge == -1 || (userAge >= 1 && userAge < 18)) {
                    try {
                        // 构造报文数据
                        JSONObject requestData = new JSONObject();
                        requestData.put("appid", Integer.valueOf(getServerAppId()));
                        requestData.put("platid", Integer.valueOf(getPlatformId()));
                        // Account and session are added only when known, so a beat sent before
                        // login carries only the ids and the flag.
                        if (!TextUtils.isEmpty(platAccount)) {
                            requestData.put("plataccount", platAccount);
                        }
                        if (!TextUtils.isEmpty(sessionId)) {
                            requestData.put("session", sessionId);
                        }
                        requestData.put("flag", flag);
                        String secret_content = CryptoUtil.c(requestData.toString().getBytes(), "MIGfMA0GCSwHVRu4ZDYSOSOMZ2XMNXIOaTEShVBVViaKRP/dLJiBaC7u7GTw2iq9\rqwElFXUwfo4JjVOWenuk4vBdD0tTedWslhJQUW+6ojDRv3QKP+lMRLSRNz6Hs8hU\r4mnwfBFmQkxCkvF99Ec2/IrTtBT49Z1DjnHVCX2jlvTJUbdleNcpejKjeDnJgiwX\r1Kf3r/p2QdywmqddciQJKEZE");
                        // 发送给服务器
                        String requestBody = CryptoUtil.b(secret_content);
                        Log.d(logTag, "requestData:" + requestBody);
                        String r = HttpClient.d("https://s.api.gamesdk.example/sdk/api?do=AccountHeartBeat", requestBody);
                        JSONObject jsonObject = new JSONObject(r);
                        String state = jsonObject.optString("state");
                        if ("0".equals(state)) {
                            String msg = jsonObject.optString("msg");
                            JSONObject data = jsonObject.optJSONObject("data");
                            // ts defaults to 0 when absent, which never reaches the 3600 threshold
                            // below.
                            int ts = data.optInt("ts");
                            int pflag = data.optInt("pflag", 1);
                            Log.d(logTag, "msg:" + msg + " ts:" + ts + " pflag:" + pflag);
                            // Branch order matters. An unverified guest (age -1) with device
                            // limiting on and ts of at least 3600 goes to the device check, and
                            // pflag is then ignored. For example, ts 3700 triggers
                            // checkDeviceTimeLimit(3700) even if pflag is 0.
                            if (userAge == -1 && deviceTimeLimitFlag == 1 && ts >= 3600) {
                                checkDeviceTimeLimit(ts);
                            } else if (pflag == 0) {
                                Log.d(logTag, "引导注销");
                                // 心跳时每次不通过强制退出游戏
                                if (stopLogoutFlag == 1) {
                                    Log.d(logTag, "终止注销");
                                } else {
                                    showToast(logoutTip);
                                    MainApplication.getInstance().logout();
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        });
    }

    /**
     * Second stage of pay() for ages 8 to 17 when the single order is under its cap. It asks the
     * server for this month's recharge total and blocks the order once the total reaches 20000
     * (ages 8 to 15) or 40000 (ages 16 to 17). The order then goes to MainApplication.pay with
     * orderCreated set to the verdict.
     */
    private void checkMonthlyRecharge() {
        ThreadPool.b().a(new Runnable() {
            @Override
            public void run() {
                try {
                    // 构造报文数据
                    JSONObject requestData = new JSONObject();
                    requestData.put("appid", Integer.valueOf(getServerAppId()));
                    requestData.put("platid", Integer.valueOf(getPlatformId()));
                    // plataccoid comes from the stored order's UserId. It is left out when no
                    // order is stored or the value is empty.
                    if (payData != null && !TextUtils.isEmpty(payData.b().get("UserId"))) {
                        requestData.put("plataccoid", payData.b().get("UserId"));
                    }
                    if (!TextUtils.isEmpty(platAccount)) {
                        requestData.put("plataccount", platAccount);
                    }
                    if (!TextUtils.isEmpty(sessionId)) {
                        requestData.put("session", sessionId);
                    }
                    String secret_content = CryptoUtil.c(requestData.toString().getBytes(), "MIGfMA0GCSwHVRu4ZDYSOSOMZ2XMNXIOaTEShVBVViaKRP/dLJiBaC7u7GTw2iq9\rqwElFXUwfo4JjVOWenuk4vBdD0tTedWslhJQUW+6ojDRv3QKP+lMRLSRNz6Hs8hU\r4mnwfBFmQkxCkvF99Ec2/IrTtBT49Z1DjnHVCX2jlvTJUbdleNcpejKjeDnJgiwX\r1Kf3r/p2QdywmqddciQJKEZE");
                    // 发送给服务器
                    String requestBody = CryptoUtil.b(secret_content);
                    Log.d(logTag, "requestData:" + requestBody);
                    String r = HttpClient.d("https://s.api.gamesdk.example/sdk/api?do=SearchAccountRecharge", requestBody);
                    JSONObject jsonObject = new JSONObject(r);
                    String state = jsonObject.optString("state");
                    if ("0".equals(state)) {
                        String msg = jsonObject.optString("msg");
                        JSONObject data = jsonObject.optJSONObject("data");
                        int amount = data.optInt("amount");
                        Log.d(logTag, "msg:" + msg + " amount:" + amount);
                        // userAge is read again here. An age outside 8 to 17 matches neither
                        // branch, and the order is then not passed on.
                        if (userAge >= 8 && userAge < 16) {
                            creatingOrder = true;
                            // For example, a total of 19999 at age 10 lets the order through,
                            // while 20000 blocks it and shows the limit toast.
                            if (amount >= 20000) {
                                orderCreated = false;
                                showToast("您当月充值已达上限，请您理性消费。");
                            } else {
                                orderCreated = true;
                            }
                            // orderCreated is set before this call because the verdict is read
                            // through isCreated, not passed as an argument.
                            MainApplication.getInstance().pay(payData);
                            creatingOrder = false;
                        } else if (userAge >= 16 && userAge < 18) {
                            creatingOrder = true;
                            if (amount >= 40000) {
                                orderCreated = false;
                                showToast("您当月充值已达上限，请您理性消费。");
                            } else {
                                orderCreated = true;
                            }
                            MainApplication.getInstance().pay(payData);
                            creatingOrder = false;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // 如果本地验证或者服务器请求失败时候，可以直接放行
                    creatingOrder = true;
                    orderCreated = true;
                    MainApplication.getInstance().pay(payData);
                    creatingOrder = false;
                }
            }
        });
    }

    /**
     * Builds two payloads that share the same basic fields. The first also carries act_unique_id,
     * act_role_name and act_server_id and is sent as the create-role report; the second is sent as
     * the role report. A DelayedReportTask sends both on the pool. roleData must be set first, as
     * createRole does; if it is null, reading it throws before anything is queued.
     */
    final void reportSessionStart() {
        JSONObject object = new JSONObject();
        JSONObject actObject = new JSONObject();
        try {
            for (JSONObject report : new JSONObject[]{object, actObject}) {
                // Fields common to both payloads are written in this loop so the two reports carry
                // the same values.
                report.put("act_time", "" + System.currentTimeMillis());
                report.put("act_local_ip", "");
                report.put("act_cp_id", TextUtils.isEmpty(getCpId()) ? "unknown" : getCpId());
                report.put("act_platform_id", getPlatformId());
                report.put("act_adcode", TextUtils.isEmpty(getAdCode(getParentActivity())) ? "unknown" : getAdCode(getParentActivity()));
                report.put("act_account_id", TextUtils.isEmpty(platAccount) ? "unknown" : platAccount);
                // With a GameMark configured or short platform id 15, the account id is replaced
                // by gameAccountId; onLoginedRequest fills that only in the same case.
                if (hasGameMark() || isPlatform15()) {
                    report.put("act_account_id", TextUtils.isEmpty(gameAccountId) ? "unknown" : gameAccountId);
                }
                report.put("act_role_id", TextUtils.isEmpty(getRoleId()) ? "unknown" : getRoleId());
                report.put("act_game_id", !TextUtils.isEmpty(getServerAppId()) ? getServerAppId() : "unknown");
            }
            object.put("act_unique_id", TextUtils.isEmpty(getUniqueId()) ? "unknown" : getUniqueId());
            object.put("act_role_name", roleData.b());
            object.put("act_server_id", roleData.d());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Handed to the pool because the task may sleep 30 seconds while platAccount is still
        // unknown.
        DelayedReportTask task = new DelayedReportTask();
        task.owner = this;
        task.firstJson = object.toString();
        task.secondJson = actObject.toString();
        ThreadPool.b().a(task);
    }

    // 设备标识已知时立即上报，有电话权限时轮询等待设备标识
    private void reportWithDeviceId(TimerTask poll, Runnable report) {
        // If no id is known but phone permission is held, the IMEI is read once more. If that
        // still gives no id, poll takes over on the shared one-second timer and report is not run
        // here. Without the permission and without an id, nothing is sent at all.
        if (TextUtils.isEmpty(deviceId) && PermissionHelper.isGranted(getParentActivity(), Manifest.permission.READ_PHONE_STATE)) {
            imei = DeviceInfo.getImei(getParentActivity());
            deviceId = getUniqueId();
            if (TextUtils.isEmpty(deviceId)) {
                // Replaces whatever poll the shared static fields held before.
                idPollTimer = new Timer();
                idPollTask = poll;
                idPollTimer.schedule(poll, 0L, 1000L);
                return;
            }
        }
        if (!TextUtils.isEmpty(deviceId)) {
            report.run();
        }
    }

    /**
     * Builds the login event from loginData, which must already be stored (onLoginedRequest does
     * that first), and sends it on the pool.
     */
    private void reportLogin() {
        JSONObject mainObject = new JSONObject();
        try {
            mainObject.put("act_time", "" + new Date().getTime());
            mainObject.put("act_local_ip", "");
            mainObject.put("act_platform_id", getPlatformId());
            mainObject.put("act_adcode", TextUtils.isEmpty(getAdCode(getParentActivity())) ? "unknown" : getAdCode(getParentActivity()));
            mainObject.put("act_unique_id", TextUtils.isEmpty(getUniqueId()) ? "unknown" : getUniqueId());
            mainObject.put("act_account_id", TextUtils.isEmpty(loginData.e()) ? "unknown" : loginData.e());
            if (hasGameMark() || isPlatform15()) {
                mainObject.put("act_account_id", TextUtils.isEmpty(gameAccountId) ? "unknown" : gameAccountId);
            }
            mainObject.put("act_session_id", TextUtils.isEmpty(loginData.d()) ? "unknown" : loginData.d());
            mainObject.put("act_game_id", TextUtils.isEmpty(getServerAppId()) ? "unknown" : getServerAppId());
            mainObject.put("act_cp_id", !TextUtils.isEmpty(getCpId()) ? getCpId() : "unknown");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final String json = mainObject.toString();
        ThreadPool.b().a(new Runnable() {
            @Override
            public void run() {
                // platAccount is checked when the job runs, so the 30-second sleep happens only if
                // the account is still empty at that point.
                if (TextUtils.isEmpty(platAccount)) {
                    try {
                        Thread.sleep(30000L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                ReportSender.getInstance().reportLogin(json);
            }
        });
    }

    /**
     * Builds the payment event from the order's parameter map, using "unknown" for each missing or
     * empty key, and passes it to ReportSender from the calling thread. onPaidRequest calls it
     * only for code 10 results.
     */
    private void reportPayment() {
        JSONObject mainObject = new JSONObject();
        try {
            mainObject.put("act_time", "" + new Date().getTime());
            mainObject.put("act_local_ip", "");
            mainObject.put("act_platform_id", getPlatformId());
            mainObject.put("act_account_id", TextUtils.isEmpty(payData.b().get("UserId")) ? "unknown" : payData.b().get("UserId"));
            if (hasGameMark() || isPlatform15()) {
                mainObject.put("act_account_id", TextUtils.isEmpty(gameAccountId) ? "unknown" : gameAccountId);
            }
            mainObject.put("act_cp_id", TextUtils.isEmpty(getCpId()) ? "unknown" : getCpId());
            mainObject.put("act_adcode", TextUtils.isEmpty(getAdCode(getParentActivity())) ? "unknown" : getAdCode(getParentActivity()));
            mainObject.put("act_game_id", TextUtils.isEmpty(getServerAppId()) ? "unknown" : getServerAppId());
            mainObject.put("act_server_id", TextUtils.isEmpty(payData.b().get("UserServerId")) ? "unknown" : payData.b().get("UserServerId"));
            mainObject.put("act_role_id", TextUtils.isEmpty(payData.b().get("UserRoleId")) ? "unknown" : payData.b().get("UserRoleId"));
            mainObject.put("act_client_server", "1");

            mainObject.put("act_plat_order", TextUtils.isEmpty(payData.b().get("OutOrderID")) ? "unknown" : payData.b().get("OutOrderID"));
            mainObject.put("act_game_order", TextUtils.isEmpty(payData.c()) ? "unknown" : payData.c());
            mainObject.put("act_goods_id", TextUtils.isEmpty(payData.e()) ? "unknown" : payData.e());

            mainObject.put("act_gold", TextUtils.isEmpty(payData.b().get("GameMoneyAmount")) ? "unknown" : payData.b().get("GameMoneyAmount"));
            // payData.g() + "" is never empty, so act_amount always carries the number as text,
            // for example "600".
            mainObject.put("act_amount", TextUtils.isEmpty(payData.g() + "") ? "unknown" : payData.g() + "");

            mainObject.put("act_role_level", TextUtils.isEmpty(payData.b().get("UserLevel")) ? "unknown" : payData.b().get("UserLevel"));
            mainObject.put("act_vip_level", TextUtils.isEmpty(payData.b().get("UserGamerVip")) ? "unknown" : payData.b().get("UserGamerVip"));

            // act_plat_adcode is sent only when the map has a PlatAdcode key. An empty value under
            // that key is sent as "unknown".
            if (payData.b().containsKey("PlatAdcode")) {
                mainObject.put("act_plat_adcode", !TextUtils.isEmpty(payData.b().get("PlatAdcode")) ? payData.b().get("PlatAdcode") : "unknown");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        final String json = mainObject.toString();
        ReportSender.getInstance().reportPayment(json);

    }

    /**
     * Shared by enterGame, userUpLevel and RoleReportTask. Builds the role event from the stored
     * account and role id and sends it on the pool.
     */
    final void reportRoleInfo() {
        JSONObject mainObject = new JSONObject();
        try {
            mainObject.put("act_time", "" + System.currentTimeMillis());
            mainObject.put("act_local_ip", "");
            mainObject.put("act_cp_id", TextUtils.isEmpty(getCpId()) ? "unknown" : getCpId());
            mainObject.put("act_platform_id", getPlatformId());
            mainObject.put("act_adcode", TextUtils.isEmpty(getAdCode(getParentActivity())) ? "unknown" : getAdCode(getParentActivity()));
            mainObject.put("act_account_id", TextUtils.isEmpty(platAccount) ? "unknown" : platAccount);
            if (hasGameMark() || isPlatform15()) {
                mainObject.put("act_account_id", TextUtils.isEmpty(gameAccountId) ? "unknown" : gameAccountId);
            }
            mainObject.put("act_role_id", TextUtils.isEmpty(getRoleId() + "") ? "unknown" : getRoleId() + "");
            mainObject.put("act_game_id", !TextUtils.isEmpty(getServerAppId()) ? getServerAppId() : "unknown");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final String json = mainObject.toString();
        ThreadPool.b().a(new Runnable() {
            @Override
            public void run() {
                // As in reportLogin, the 30-second wait depends on platAccount at run time, not
                // when the JSON was built.
                if (TextUtils.isEmpty(platAccount)) {
                    try {
                        Thread.sleep(30000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                ReportSender.getInstance().reportRole(json);
            }
        });
    }

    /**
     * Callable from pool threads because the toast is posted to the UI thread of the current
     * activity. When the cancelToast setting is true, the message is only logged.
     */
    private void showToast(final String msg) {
        if (Boolean.parseBoolean(getPropertiesByKey("cancelToast"))) {
            Log.d(logTag, "" + msg);
        } else {
            getParentActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getParentActivity(), msg, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    @Override
    public void callMethod(String param) {
        Log.d(logTag, "动态方法调用：call " + param);
    }

    public void clearInstances() {
        StartBaseActivity.clearInstance();
    }

    /**
     * Stores the role, then sends the session-start reports now if a device id is known, or leaves
     * it to a SessionReportTask poll when phone permission is held.
     */
    @Override
    public void createRole(RoleInfo roleInfo) {
        StringBuilder sb = new StringBuilder();
        sb.append("创建角色：");
        sb.append(roleInfo.a()).append(" ").append(roleInfo.b()).append(" ").append(roleInfo.d());
        Log.d(logTag, sb.toString());
        roleData = roleInfo;
        SessionReportTask poll = new SessionReportTask();
        poll.owner = this;
        reportWithDeviceId(poll, new Runnable() {
            @Override
            public void run() {
                reportSessionStart();
            }
        });
    }

    /**
     * Shows a confirmation dialog on the UI thread. Only the positive button calls
     * onExitAppRequest.
     */
    public void defaultOnkeyBack() {
        getParentActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(getParentActivity()).setTitle("退出游戏").setMessage("确定要退出游戏吗？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        SdkCommonObject.this.onExitAppRequest();
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
            }
        });
    }

    /**
     * Stores the role and sends the role report now if a device id is known; otherwise a
     * RoleReportTask poll sends it once the id appears.
     */
    @Override
    public void enterGame(RoleInfo roleInfo) {
        StringBuilder sb = new StringBuilder();
        sb.append("进入游戏：");
        sb.append(roleInfo.a()).append(" ").append(roleInfo.b()).append(" ").append(roleInfo.c());
        Log.d(logTag, sb.toString());
        this.roleData = roleInfo;
        RoleReportTask poll = new RoleReportTask();
        poll.owner = this;
        reportWithDeviceId(poll, new Runnable() {
            @Override
            public void run() {
                reportRoleInfo();
            }
        });
    }

    /**
     * Reads the channel code from the installed APK. It scans the zip entries for the first name
     * containing META-INF/adcode_ and keeps what follows, so an entry META-INF/adcode_abc gives
     * "abc". The result is cached, including an empty string when no entry matches or the APK
     * cannot be read, so later calls skip the scan.
     */
    public String getAdCode(Context context) {
        String adCode;
        try {
            if (this.adCode != null) {
                adCode = this.adCode;
                return adCode;
            } else {

                ZipFile zipFile = null;
                try {

                    // sourceDir is the path of the installed APK file, which is opened here as a
                    // zip archive.
                    String sourceDir = context.getApplicationInfo().sourceDir;
                    zipFile = new ZipFile(sourceDir);
                    Enumeration entries = zipFile.entries();
                    while (entries.hasMoreElements()) {
                        String fileName = ((ZipEntry) entries.nextElement()).getName();
                        // The check uses contains rather than startsWith, so the marker also
                        // matches inside a longer entry path.
                        if (fileName.contains("META-INF/adcode_")) {
                            this.adCode = fileName.replace("META-INF/adcode_", "");
                            break;
                        }
                    }

                } catch (IOException err) {
                    err.printStackTrace();
                } finally {
                    try {
                        if (zipFile != null) {
                            zipFile.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // Each of the three branches leaves this.adCode non-null, so later calls take the
                // cached branch above.
                if (this.adCode == null) {
                    this.adCode = "";
                    adCode = this.adCode;
                    return adCode;
                } else if (this.adCode.length() > 0) {
                    adCode = this.adCode;
                    return adCode;
                } else {
                    this.adCode = "";
                    adCode = this.adCode;
                    return adCode;
                }
            }
        } finally {
        }
    }

    @Override
    public String getAppId() {
        return getPropertiesByKey("AppId");
    }

    @Override
    public String getAppKey() {
        return getPropertiesByKey("AppKey");
    }

    @Override
    public String getAppSecret() {
        return getPropertiesByKey("AppSecret");
    }

    @Override
    public Activity getCurrentContext() {
        return currentActivity;
    }

    public String getInitJSONParams() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("PlatformId", getPlatformId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Answers with code 29 and message "19", which is the code and age format that onRequest
     * parses.
     */
    @Override
    public void getIsAntiAddiction() {
        // 模拟 SDK 内部回调
        MainApplication.getInstance().onResult(29, String.valueOf(19));
    }

    @Override
    public LoginData getLoginData() {
        return loginData;
    }

    @Override
    public String getNotifyUri() {
        return getPropertiesByKey("NotifyUri");
    }

    /**
     * Looks for an optional identifier library by reflection. It takes whichever listener
     * interface is present (the second name wins if both are), wraps OnSupportHandler in a proxy
     * of that interface, and calls MdidSdkHelper.InitSdk, logging the returned code. If the call
     * fails, or returns anything other than 0 or 1008614, it reads IMEI and Android id directly.
     * It then passes them to MainApplication.onResult as code 33, together with any OAID already
     * known.
     */
    @Override
    public void getOAID() {
        int code = -1;
        try {
            Class<?> supplier = null;

            if (isClassAvailable("com.bun.supplier.IIdentifierListener")) {
                supplier = Class.forName("com.bun.supplier.IIdentifierListener");
            }
            if (isClassAvailable("com.bun.miitmdid.interfaces.IIdentifierListener")) {
                supplier = Class.forName("com.bun.miitmdid.interfaces.IIdentifierListener");
            }

            // If neither interface class exists, supplier is null and this line throws. The catch
            // leaves code at -1, so the direct-read fallback below runs.
            Object o = Proxy.newProxyInstance(supplier.getClassLoader(), new Class[]{supplier}, new OnSupportHandler());
            long currentTime = System.currentTimeMillis();
            // 这里回调返回值证明调用成功，接下来等待回调方法
            Class<?> mdidSdkHelper = Class.forName("com.bun.miitmdid.core.MdidSdkHelper");
            // getMethod needs the exact parameter types, so the interface picked above must match
            // the one InitSdk declares.
            Class paramType[] = {Context.class, boolean.class, supplier};
            Method initSdk = mdidSdkHelper.getMethod("InitSdk", paramType);
            // 参数一：上下文对象：Context
            // 参数二：是否以弹窗提示的方式展示上架公司主体信息，为 false ，不会展示；为 true ，当不支持的时候会以 Toast 形式进行提示。
            // 参数三：回调接口实现
            Object[] params = new Object[]{getParentActivity(), true, o};
            // Static call, hence the null target. The int cast unboxes the Integer result.
            code = (int) initSdk.invoke(null, params);
            long consumeTime = System.currentTimeMillis() - currentTime;
            Class<?> errorCode = Class.forName("com.bun.miitmdid.core.ErrorCode");
            // Each error constant is read from the library's ErrorCode class by reflection and
            // compared with the returned code, only to pick a log message.
            if (code == (int) errorCode.getField("INIT_ERROR_DEVICE_NOSUPPORT").get(null)) {
                Log.e(logTag, "不支持的设备");
            } else if (code == (int) errorCode.getField("INIT_ERROR_LOAD_CONFIGFILE").get(null)) {
                Log.e(logTag, "加载配置文件失败");
            } else if (code == (int) errorCode.getField("INIT_ERROR_MANUFACTURER_NOSUPPORT").get(null)) {
                Log.e(logTag, "不支持的设备厂商");
            } else if (code == (int) errorCode.getField("INIT_ERROR_RESULT_DELAY").get(null)) {
                Log.e(logTag, "数据异步返回");
            } else if (code == (int) errorCode.getField("INIT_HELPER_CALL_ERROR").get(null)) {
                Log.e(logTag, "反射调用失败");
            }
            Log.d(logTag, "consume time:" + consumeTime + "ms");
            Log.d(logTag, "return value: " + code);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(logTag, e.getMessage() + "");
        }
        // Any code other than 0 or 1008614, including -1 after a failure, makes the ids be read
        // directly now. For those two codes nothing more happens here.
        if (code != 1008614 && code != 0) {
            if (PermissionHelper.isGranted(getParentActivity(), Manifest.permission.READ_PHONE_STATE)) {
                imei = TextUtils.isEmpty(DeviceInfo.getImei(getParentActivity())) ? "" : DeviceInfo.getImei(getParentActivity());
            }
            androidId = DeviceInfo.a(getParentActivity());
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("imei", imei);
                jsonObject.put("androidid", androidId);
                jsonObject.put("oaid", oaid);
                // Code 33 carries the directly read ids to MainApplication as a JSON string.
                MainApplication.getInstance().onResult(33, jsonObject.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    public Activity getParentActivity() {
        return currentActivity;
    }

    @Override
    public PayData getPayData() {
        return payData;
    }

    /**
     * Reads the properties asset twice on each call, once for the log line and once for the return
     * value.
     */
    @Override
    public String getPlatformId() {
        Log.d(logTag, "call getPlatformId,pid=" + getPropertiesByKey("PlatformId"));
        return getPropertiesByKey("PlatformId");
    }

    /**
     * Opens and parses the appConfig.properties asset again on every call. A missing key returns
     * "". A present value is trimmed, then its ISO-8859-1 bytes are decoded again as UTF-8, so
     * non-Latin text in the file reads correctly. Any failure, such as a missing asset or no
     * current activity, returns null.
     */
    public String getPropertiesByKey(String key) {
        Properties properties = new Properties();
        InputStream inputStream;
        String desKey = null;
        try {
            inputStream = getParentActivity().getAssets().open("appConfig.properties");
            properties.load(inputStream);
            if (properties.getProperty(key) != null) {
                desKey = properties.getProperty(key).trim();
                desKey = new String(desKey.getBytes("ISO-8859-1"), "utf-8");
            } else {
                Log.d(logTag, "Properties is null:" + "key" + key);
                return "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return desKey;
    }

    public String getRoleId() {
        return roleData == null ? "" : roleData.a();
    }

    public String getServerAppId() {
        return getPropertiesByKey("SAppId");
    }

    /**
     * Joins the non-empty entries as key=value& in the TreeMap's sorted key order, drops the
     * trailing &, appends the SAppKey setting and returns SignUtil.md5 of that text. For example,
     * {b=2, a=1, c=} gives "a=1&b=2" followed by the key. If every value is empty, the joined text
     * is empty and substring(0, -1) throws StringIndexOutOfBoundsException.
     */
    public String getSign(TreeMap<String, String> requestParamsTreeMap) {
        StringBuilder params = new StringBuilder();
        for (Map.Entry<String, String> entry : requestParamsTreeMap.entrySet()) {
            if (!TextUtils.isEmpty(entry.getValue())) {
                String key = entry.getKey();
                String value = entry.getValue();
                params.append(key).append("=").append(value).append("&");
            }
        }
        String source = params.toString();
        // 签名原文含 SAppKey，不写入日志
        source = source.substring(0, source.length() - 1) + getPropertiesByKey("SAppKey");
        String sign = SignUtil.md5(source);
        Log.d(logTag, sign);
        return sign;
    }

    /**
     * Entry point once the activity exists; it must run before anything that reads currentActivity
     * or the two preference handles. On API 23+ with a target of 23+, the game either handles
     * permissions itself and a poll waits for a device id, or the privacy dialog shows first
     * (unless ProtocolPrivacy is "no" or the stored protocol value is 1) and requestPermissions
     * follows. Older setups read the IMEI directly and report activation at once. Every path then
     * starts the server config fetch.
     */
    @Override
    public void initCommonSdkObject(Activity activity) {
        currentActivity = activity;
        // protocol_sp supplies the protocol value read below. sdkpermission holds the refusal flag
        // used by requestPermissions.
        protocolPrefs = activity.getSharedPreferences("protocol_sp", Activity.MODE_PRIVATE);
        permissionPrefs = currentActivity.getSharedPreferences("sdkpermission", Context.MODE_PRIVATE);
        int protocolValue = protocolPrefs.getInt("SP_PROTOCOL_KEY", 0);
        // The OAID lookup is requested before any permission prompt.
        MainApplication.getInstance().getOAID();
        // Runtime permissions matter only when both the device and the app's target are at least
        // API 23. Otherwise the else branch reads the IMEI straight away.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && activity.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.M) {
            // targetSdkVersion >= Android Marshmallow, Runtime Permission
            if (Boolean.parseBoolean(getPropertiesByKey("isUseGamePermission"))) {
                // 使用游戏自行申请权限
                deviceId = getUniqueId();
                idPollTimer = new Timer();
                idPollTask = new TimerTask() {
                    @Override
                    public void run() {
                        if (!TextUtils.isEmpty(deviceId)) {
                            Log.d(logTag, "did is not null");
                            if (idPollTimer != null) {
                                idPollTimer.cancel();
                                idPollTimer = null;
                                cancel();
                                idPollTask = null;
                            }
                            reportActivation();
                            initTrackers();
                        }
                    }
                };
                idPollTimer.schedule(idPollTask, 0L, 1000L);


            } else {
                // ProtocolPrivacy set to "no" skips the privacy dialog and goes straight to the
                // permission step.
                if ("no".equals(getPropertiesByKey("ProtocolPrivacy"))) {
                    requestPermissions();
                } else {
                    ProtocolDialog protocolDialog = new ProtocolDialog(activity);
                    protocolDialog.setCallback(new ProtocolDialog.ProtocolDialogCallback() {
                        @Override
                        public void agree() {
                            requestPermissions();
                        }

                        // Declining the protocol still reports activation and starts the trackers,
                        // but skips the permission request.
                        @Override
                        public void cancel() {
                            reportActivation();
                            initTrackers();
                        }
                    });
                    // The dialog cannot be closed by an outside touch or the back key, so one of
                    // the two callbacks always decides the flow.
                    protocolDialog.setCanceledOnTouchOutside(false);
                    protocolDialog.setCancelable(false);
                    // Only a stored protocol value of exactly 1 skips the dialog.
                    if (protocolValue != 1) {
                        protocolDialog.show();
                    } else {
                        requestPermissions();
                    }
                }
            }
        } else {
            imei = DeviceInfo.getImei(getParentActivity());
            deviceId = getUniqueId();
            reportActivation();
            initTrackers();
        }
        // Starts as soon as the permission flow has been set in motion, not after it finishes,
        // because the dialog and permission callbacks run later.
        fetchAppConfig();
        String initParams = getInitJSONParams();
        Log.d(logTag, "getInitJSONParams:" + initParams);
        onActivityCreate(getParentActivity());
    }

    /**
     * True only if a running process named exactly like the package has foreground importance. A
     * null process list counts as not in the foreground.
     */
    public boolean isAppOnForeground() {
        ActivityManager activityManager = (ActivityManager) getParentActivity().getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = getParentActivity().getApplication().getPackageName();
        List<ActivityManager.RunningAppProcessInfo> processInfos = activityManager.getRunningAppProcesses();
        if (processInfos == null) return false;
        for (ActivityManager.RunningAppProcessInfo rpi : processInfos) {
            if (rpi.processName.equals(packageName) && rpi.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND)
                return true;

        }
        return false;
    }

    public boolean isCreateOrder() {
        return creatingOrder;
    }

    /**
     * Ignores its argument and returns the verdict of the latest age or spending check.
     */
    public boolean isCreated(PayData payData) {
        return orderCreated;
    }

    /**
     * Chooses between web payment and the default route. It shows a loading dialog on the UI
     * thread, then on the pool falls back to payWithDefaultWay when gid or PayHost is not set or
     * no role is stored. Otherwise it fills payHost and areaId and posts WebPayLauncher back to
     * the UI thread.
     */
    public void isOther(final PayData payData) {
        getParentActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingDialog = new LoadingDialog(getParentActivity(), "正在处理，请稍等···", false);
                loadingDialog.show();
                ThreadPool.b().a(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (TextUtils.isEmpty(getPropertiesByKey("gid"))) {
                                Log.d(logTag, "gid is null or ''");
                                // 如果 payParams 中某些参数没有提供，走原生支付
                                payWithDefaultWay(payData);
                                return;
                            }
                            // Copied to a local so the null check and the area id read use the
                            // same role, even if another call replaces roleData meanwhile.
                            RoleInfo role = roleData;
                            payHost = getPropertiesByKey("PayHost");
                            if (role == null || TextUtils.isEmpty(payHost)) {
                                Log.d(logTag, "role or PayHost is null");
                                payWithDefaultWay(payData);
                                return;
                            }
                            // areaId comes from roleData.d(), the same value reportSessionStart
                            // sends as act_server_id.
                            areaId = role.d();
                            WebPayLauncher launcher = new WebPayLauncher();
                            launcher.owner = SdkCommonObject.this;
                            launcher.payData = payData;
                            getParentActivity().runOnUiThread(launcher);
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            if (loadingDialog != null) {
                                loadingDialog.dismiss();
                                loadingDialog = null;
                            }
                        }
                    }
                });

            }
        });

    }

    @Override
    public void login() {
        LoginManager.getInstance().login();
    }

    @Override
    public void logout() {

    }

    @Override
    public void onActivityCreate(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityDestroy() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        ActivityResultRouter.getInstance().onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onApplicationStart(Application application) {

    }

    @Override
    public void onApplicationTerminate() {

    }

    /**
     * Writes the code into the login map as status, serialises the login data and passes the
     * string to the game listener.
     */
    @Override
    public void onChangeAccountRequest(LoginData loginData, int code) {
        HashMap<String, String> codeMap = new HashMap<>();
        codeMap.put("status", "" + code);
        loginData.f(codeMap);
        String changeAccountResult = loginData.g();
        Log.d(logTag, "onChangeAccountResult LoginData:" + changeAccountResult);
        MainApplication.getInstance().getZqgameSdkListener().onChangeAccountResult(changeAccountResult);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

    }

    @Override
    public void onDestroy() {
        CoreManager.getInstance().onDestroy();
    }

    /**
     * Notifies the three trackers that have exit hooks, then tells the game listener the exit went
     * ahead.
     */
    @Override
    public void onExitAppRequest() {
        CnyPaymentReporter.getInstance().onExit();
        SessionTracker.getInstance().onExit();
        UsdPaymentReporter.getInstance().onExit();
        MainApplication.getInstance().getZqgameSdkListener().onExitAppResult();
    }

    @Override
    public void onGameFade() {

    }

    @Override
    public void onGameResume() {

    }

    /**
     * Wraps code, message and platform id into one JSON string for the game listener.
     */
    @Override
    public void onInitComplete(int code, String msg) {
        JSONObject initObject = new JSONObject();
        try {
            initObject.put("code", code);
            initObject.put("msg", msg);
            initObject.put("PlatformId", getPlatformId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String initData = initObject.toString();
        Log.d(logTag, "initData:" + initData);
        MainApplication.getInstance().getZqgameSdkListener().onInitComplete(initData);
    }

    @Override
    public void onKeyBack() {

    }

    /**
     * Stores the login, takes account and session from it, writes the code into the map as status
     * and forwards the serialised data to the game. Code 4 also marks a guest login (which enables
     * heartbeats), tells ChannelTracker, and sends the login report once a device id is available.
     * Platform id 35 in the login map triggers another LoginManager.login call before the result
     * is forwarded.
     */
    @Override
    public void onLoginedRequest(LoginData loginData, int code) {
        this.loginData = loginData;
        if (code == 4) {
            guestLogin = true;
            ChannelTracker.getInstance().onLogin(loginData.e(), "zqgame", true);
        }
        platAccount = loginData.e();
        sessionId = loginData.d();
        if (hasGameMark() || isPlatform15()) {
            gameAccountId = loginData.c();
        }
        HashMap<String, String> codeMap = loginData.b();
        if (codeMap != null && "35".equals(codeMap.get("PlatformId"))) {
            LoginManager.getInstance().login();
        }
        codeMap.put("status", "" + code);
        loginData.f(codeMap);
        String loginDataString = loginData.g();
        Log.d(logTag, "LoginData:" + loginDataString);
        MainApplication.getInstance().getZqgameSdkListener().onLoginResult(loginDataString);
        // Only code 4 sends a login report. If phone permission is missing and no id is known, no
        // report is sent.
        if (code == 4) {
            if (TextUtils.isEmpty(deviceId)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (PermissionHelper.isGranted(getParentActivity(), Manifest.permission.READ_PHONE_STATE)) {
                        Log.d(logTag, "已经获取到权限，不需要再次申请了");
                        imei = DeviceInfo.getImei(getParentActivity());
                        deviceId = getUniqueId();
                        if (TextUtils.isEmpty(deviceId)) {
                            MainApplication.getInstance().getOAID();
                            idPollTimer = new Timer();
                            idPollTask = new TimerTask() {
                                @Override
                                public void run() {
                                    if (!TextUtils.isEmpty(deviceId)) {
                                        reportLogin();
                                        if (idPollTimer != null) {
                                            idPollTimer.cancel();
                                            idPollTimer = null;
                                            cancel();
                                            idPollTask = null;
                                        }

                                    }
                                }
                            };
                            idPollTimer.schedule(idPollTask, 0L, 1000L);
                        } else {
                            reportLogin();
                        }

                    }
                }
            } else {
                reportLogin();
            }
        }
    }

    /**
     * Forwards the numeric logout code to the game listener as text.
     */
    @Override
    public void onLogoutRequest(int code) {
        String logoutResult = "" + code;
        Log.d(logTag, "" + code);
        MainApplication.getInstance().getZqgameSdkListener().onLogoutResult(logoutResult);
    }

    /**
     * Handles a payment result; onWebviewPayFinish passes 10 for paid and 11 otherwise. On 10 it
     * sends the payment report, polling for a device id if needed, and passes the amount to each
     * tracker on the pool. Any other code only records a failed purchase with SessionTracker. In
     * every case the code is written into the order map as status and the serialised order goes to
     * the game listener.
     */
    @Override
    public void onPaidRequest(PayData payData, int code) {
        this.payData = payData;
        Log.d(logTag, "code:" + code + " ,d:" + this.payData.i());
        if (code == 10) {
            if (TextUtils.isEmpty(deviceId)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (PermissionHelper.isGranted(getParentActivity(), Manifest.permission.READ_PHONE_STATE)) {
                        Log.d(logTag, "已经获取到权限，不需要再次申请了");
                        imei = DeviceInfo.getImei(getParentActivity());
                        deviceId = getUniqueId();
                        if (TextUtils.isEmpty(deviceId)) {
                            MainApplication.getInstance().getOAID();
                            idPollTimer = new Timer();
                            idPollTask = new TimerTask() {
                                @Override
                                public void run() {
                                    if (!TextUtils.isEmpty(deviceId)) {
                                        reportPayment();
                                        if (idPollTimer != null) {
                                            idPollTimer.cancel();
                                            idPollTimer = null;
                                            cancel();
                                            idPollTask = null;
                                        }

                                    }
                                }
                            };
                            idPollTimer.schedule(idPollTask, 0L, 1000L);
                        } else {
                            reportPayment();
                        }

                    }
                }
            } else {
                reportPayment();
            }
        }

        if (code == 10) {
            ThreadPool.b().a(new Runnable() { // 人民币维度数据

                @Override
                public void run() {
                    // Amounts are divided by 100 as floats, so 600 becomes 6.0. Float.valueOf
                    // throws inside this job if GameMoneyAmount is missing, which affects only
                    // this job.
                    CnyPaymentReporter.getInstance().onPaid(payData.c(), "channel" + getPlatformId(), "CNY",
                            payData.g() / 100.f, Float.valueOf(payData.b().get("GameMoneyAmount")), payData.f(), payData.d(), payChannel);
                }
            });
            ThreadPool.b().a(new Runnable() { // 美元维度数据

                @Override
                public void run() {
                    UsdPaymentReporter.getInstance().onPaid(payData.c(), "channel" + getPlatformId(), "USD",
                            payData.g() / 100.f, Float.valueOf(payData.b().get("GameMoneyAmount")), payData.f(), payData.d(), payChannel, payData.e(),
                            payData.b().get("UserId"), payData.b().get("UserRoleName"));
                }
            });
            ThreadPool.b().a(new Runnable() { // 事件上报

                @Override
                public void run() {
                    EventLogger.getInstance().onPurchase("pay", payData.f(), payData.e(), payData.d(), "wechat", "CNY", true, payData.g() / 100);
                }
            });


            ThreadPool.b().a(new Runnable() {
                @Override
                public void run() {
                    OrderTracker.getInstance().onPaid(payData.c());
                }
            });
            ThreadPool.b().a(new Runnable() {
                @Override
                public void run() {
                    SessionTracker.getInstance().onPurchase("pay", payData.f(), payData.e(), payData.d(), "wechat", "CNY", true, payData.g() / 100);
                }
            });
            ThreadPool.b().a(new Runnable() {
                @Override
                public void run() {
                    PaymentTracker.getInstance().onPaid(payData.c(), payData.g() / 100.f, payData.f());
                }
            });
            ThreadPool.b().a(new Runnable() {
                @Override
                public void run() {
                    ChannelTracker.getInstance().onPay(platAccount, payData.g() / 100.f, true);
                }
            });


        } else {
            // The failed case runs on the calling thread, unlike the paid case, whose tracker
            // calls each run as a separate pool job.
            SessionTracker.getInstance().onPurchase("pay", payData.f(), payData.e(), payData.d(), "wechat", "CNY", false, payData.g() / 100);
        }

        Map<String, String> payDataMap = payData.b();
        payDataMap.put("status", "" + code);
        payData.h(payDataMap);
        String payDataString = payData.i();
        Log.d(logTag, "payData:" + payDataString);
        MainApplication.getInstance().getZqgameSdkListener().onPayResult(payDataString);

    }

    /**
     * Pauses the trackers. For a guest with heartbeats on, it sends a background beat (flag 1) and
     * stops the periodic timer that onResume started.
     */
    @Override
    public void onPause() {
        BaseTracker.getInstance().onPause(getParentActivity());
        OrderTracker.getInstance().onPause(getParentActivity());
        SessionTracker.getInstance().onPause(getParentActivity());
        ChannelTracker.getInstance().onPause(getParentActivity());
        if (guestLogin && heartbeatEnabled == 1) {
            Log.d(logTag, "heartbeat 1");
            sendHeartbeat(1);
            if (heartbeatTimer != null) {
                heartbeatTimer.cancel();
                heartbeatTimer = null;
            }
        }
    }

    /**
     * Looks at each result before forwarding it. Codes 29 and 30 carry the player's age in msg; it
     * becomes userAge, or 19 when the config marks adults as unrestricted. Age -1 triggers a
     * device-time check when that is enabled. Ages 0 to 17 show the anti-addiction tip and call
     * sendHeartbeat(0), which sends only for ages 1 to 17. The raw string is forwarded even when
     * it is not valid JSON.
     */
    @Override
    public void onRequest(String requestType, String requetValues) {
        try {
            JSONObject object = new JSONObject(requetValues);
            int retError = object.optInt("code");
            if (retError == 29 || retError == 30) {
                // While heartbeatEnabled is not 1, userAge is not updated. When it is 0, pay()
                // skips the age checks altogether.
                if (heartbeatEnabled == 1) {
                    if (adultFlag == 1) {
                        userAge = 19;
                    } else {
                        userAge = Integer.valueOf(object.optString("msg"));
                    }
                    if (deviceTimeLimitFlag == 1 && userAge == -1) {
                        checkDeviceTimeLimit(0);
                    }
                    if (userAge >= 0 && userAge < 18) {
                        showToast(antiAddictionTip);
                        sendHeartbeat(0);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d(logTag, "onRequest ret:" + requetValues);
        MainApplication.getInstance().getZqgameSdkListener().onResult(requetValues);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permission, int[] grantResult) {
        ChannelTracker.getInstance().onRequestPermissionsResult(requestCode, permission, grantResult);

    }

    @Override
    public void onRestart() {

    }

    /**
     * Resumes the trackers. For a guest with heartbeats on, it starts a timer that beats at once
     * and then every heartbeatInterval seconds; the default 180 gives a period of 180000 ms.
     */
    @Override
    public void onResume() {
        BaseTracker.getInstance().onResume(getParentActivity());
        OrderTracker.getInstance().onResume(getParentActivity());
        SessionTracker.getInstance().onResume(getParentActivity());
        PaymentTracker.getInstance().onResume(getParentActivity());
        ChannelTracker.getInstance().onResume(getParentActivity());
        if (guestLogin && heartbeatEnabled == 1) {
            heartbeatTimer = new Timer();
            heartbeatTask = new TimerTask() {
                @Override
                public void run() {
                    Log.d(logTag, "heartbeat 0");
                    sendHeartbeat(0);
                }
            };
            heartbeatTimer.schedule(heartbeatTask, 0, heartbeatInterval * 1000);
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onWebviewFinish() {
        // 关闭支付弹窗
        Log.d(logTag, "close webview");
    }

    /**
     * Turns the web page result into the onPaidRequest codes, 10 for paid and 11 otherwise. It
     * uses the order that WebPayLauncher stored under tradeNo and leaves that entry in the table.
     */
    @Override
    public void onWebviewPayFinish(boolean payResult, String tradeNo) {
        // 关闭支付弹窗
        Log.d(logTag, "pay result:" + payResult + "  pay order:" + tradeNo);
        PayData pd = pendingPayOrders.get(tradeNo);
        if (payResult) {
            onPaidRequest(pd, 10);
        } else {
            onPaidRequest(pd, 11);
        }
    }

    /**
     * Reports the order request to four trackers, then decides whether it goes on. With heartbeats
     * off (0) or payments allowed (payEnabled 1) it goes straight through. Otherwise userAge
     * decides: 0 passes; -1 gets a real-name prompt and is not passed on; 1 to 7 is passed on
     * marked as blocked; 8 to 15 and 16 to 17 are blocked above a single-order cap or else checked
     * against the monthly total; 18 and over pass.
     */
    @Override
    public void pay(final PayData payData) {
        this.payData = payData;
        // 人民币数据上报
        CnyPaymentReporter.getInstance().onOrderRequest(payData.c(), "channel" + getPlatformId(), "CNY", payData.g() / 100.f, Float.valueOf(payData.b().get("GameMoneyAmount")), payData.f(), payData.d());
        // 美元数据上报
        UsdPaymentReporter.getInstance().onOrderRequest(payData.c(), "channel" + getPlatformId(), "USD", payData.g() / 100.f, Float.valueOf(payData.b().get("GameMoneyAmount")), payData.f(), payData.d(), payData.e(), payData.b().get("UserId"), payData.b().get("UserRoleName"));
        // 订单数据上报
        OrderTracker.getInstance().onOrderRequest(payData.c(), payData.f(), "CNY", Double.valueOf(payData.g() / 100.0), Double.valueOf(payData.b().get("GameMoneyAmount")), "channel" + getPlatformId());
        // 支付数据上报
        PaymentTracker.getInstance().onOrderRequest(payData.c(), payData.g() / 100.f, payData.f());
        if (heartbeatEnabled == 0) {
            creatingOrder = true;
            orderCreated = true;
            MainApplication.getInstance().pay(payData);
            creatingOrder = false;
        } else if (payEnabled == 1) {
            creatingOrder = true;
            orderCreated = true;
            MainApplication.getInstance().pay(payData);
            creatingOrder = false;
        } else {
            // 保证最终游戏渠道支付在实名认证通过的情况下进行支付
            if (userAge == 0) {
                creatingOrder = true;
                orderCreated = true;
                MainApplication.getInstance().pay(payData);
                creatingOrder = false;
            } else if (userAge == -1) {
                showToast("未实名认证用户不支持购买该商品，请尽快实名认证哦！");
                MainApplication.getInstance().getIsAntiAddiction();
            } else if (userAge >= 0 && userAge < 8) {
                creatingOrder = true;
                orderCreated = false;
                showToast("小朋友不可以购买该商品哦！");
                MainApplication.getInstance().pay(payData);
                creatingOrder = false;
            } else if (userAge >= 8 && userAge < 16) {
                // Single-order cap for ages 8 to 15: 5000 or more is blocked, while 4999 goes on
                // to the monthly check.
                if (this.payData.g() >= 5000) {
                    creatingOrder = true;
                    orderCreated = false;
                    showToast("该商品价格超过了您的单笔充值上限，请您选择其他商品消费。");
                    MainApplication.getInstance().pay(payData);
                    creatingOrder = false;
                } else {
                    checkMonthlyRecharge();
                }
            } else if (userAge >= 16 && userAge < 18) {
                // The single-order cap for ages 16 to 17 is 10000; below that, the monthly check
                // decides.
                if (this.payData.g() >= 10000) {
                    creatingOrder = true;
                    orderCreated = false;
                    showToast("该商品价格超过了您的单笔充值上限，请您选择其他商品消费。");
                    MainApplication.getInstance().pay(payData);
                    creatingOrder = false;
                } else {
                    checkMonthlyRecharge();
                }
            } else if (userAge >= 18) {
                creatingOrder = true;
                orderCreated = true;
                MainApplication.getInstance().pay(payData);
                creatingOrder = false;
            }
        }

    }

    @Override
    public void setCurrentActivity(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void setGameActivity(Activity activity) {

    }

    @Override
    public void setLoginData(LoginData loginData) {
        this.loginData = loginData;
    }

    @Override
    public void setMainActivity(Activity activity) {

    }

    @Override
    public void setPayData(PayData payData) {
        this.payData = payData;
    }

    @Override
    public void setRestartWhenSwitchAccount(boolean b) {

    }

    // channel method

    @Override
    public void showToolBar() {

    }

    @Override
    public void destroyToolBar() {

    }

    @Override
    public void showUserCenter() {

    }

    @Override
    public void uploadScore(String strScore, String topnid) {
        Log.d(logTag, "上传积分: strScore：" + strScore + " topnid:" + topnid);
    }

    /**
     * Same flow as enterGame: stores the role, then sends the role report now or through a
     * RoleReportTask poll once a device id exists.
     */
    @Override
    public void userUpLevel(RoleInfo roleData) {
        StringBuilder sb = new StringBuilder();
        sb.append("角色升级：");
        sb.append(roleData.a()).append(" ").append(roleData.b()).append(" ").append(roleData.c());
        Log.d(logTag, sb.toString());
        this.roleData = roleData;
        RoleReportTask poll = new RoleReportTask();
        poll.owner = this;
        reportWithDeviceId(poll, new Runnable() {
            @Override
            public void run() {
                reportRoleInfo();
            }
        });
    }

    /**
     * The login type is only logged; both login overloads start the same LoginManager flow.
     */
    @Override
    public void login(int loginType) {
        Log.d(logTag, "登录选择方式：" + loginType);
        LoginManager.getInstance().login();
    }

    /**
     * Like the no-argument form, but also sets IsInit to the given text.
     */
    public String getInitJSONParams(String res) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("PlatformId", getPlatformId());
            jsonObject.put("IsInit", res);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    @Override
    public void changeAccount() {
    }

    @Override
    public SdkBase.LoginCode getLoginCode() {
        return null;
    }

    @Override
    public void onNewIntent(Intent intent) {
    }

}
