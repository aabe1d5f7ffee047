package com.beldaza;

import android.app.Application;

import com.beldaza.b.ReportSender;
import com.beldaza.models.PayData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The game's way in: it creates the channel's SDK object, which registers itself here as the SDK,
 * the receiver of the channel's results and the listener of the game Activity's lifecycle, and it
 * hands the SDK's results on to the game's {@link ZqgameSdkListener}.
 */
public class MainApplication extends Application {

    private static MainApplication instance;
    private SdkBase sdkInstance;
    private RequestBase requestInstance;
    private ActivityLifeListener activityLifeListener;
    private ZqgameSdkListener zqgameSdkListener;

    public static MainApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, so the SDK object can reach this application while it registers itself.
        instance = this;
        // sdkInstance stays null until this object registers itself, so this line must stay before
        // any use of it.
        new ChannelSdkObject();
        sdkInstance.onApplicationStart(this);
    }

    @Override
    public void onTerminate() {
        // The SDK is told before the platform's own teardown. Android calls onTerminate only on
        // emulators.
        sdkInstance.onApplicationTerminate();
        super.onTerminate();
    }

    public SdkBase getSdkInstance() {
        return sdkInstance;
    }

    public void setSdkInstance(SdkBase sdkInstance) {
        this.sdkInstance = sdkInstance;
    }

    public RequestBase getRequestInstance() {
        return requestInstance;
    }

    public void setRequestInstance(RequestBase requestInstance) {
        this.requestInstance = requestInstance;
    }

    public ActivityLifeListener getActivityLifeListener() {
        return activityLifeListener;
    }

    public void setActivityLifeListener(ActivityLifeListener activityLifeListener) {
        this.activityLifeListener = activityLifeListener;
    }

    public ZqgameSdkListener getZqgameSdkListener() {
        return zqgameSdkListener;
    }

    public void setZqgameSdkListener(ZqgameSdkListener zqgameSdkListener) {
        this.zqgameSdkListener = zqgameSdkListener;
    }

    public void pay(PayData payData) {
        sdkInstance.pay(payData);
    }

    public void logout() {
        sdkInstance.logout();
    }

    public void getOAID() {
        sdkInstance.getOAID();
    }

    public void getIsAntiAddiction() {
        sdkInstance.getIsAntiAddiction();
    }

    /** A result of the channel's own, handed to the SDK as {"code", "msg"}. */
    public void onResult(int code, String msg) {
        JSONObject result = new JSONObject();
        try {
            result.put("code", code);
            result.put("msg", msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The code goes as the request type, as a string, and again inside the JSON.
        requestInstance.onRequest(String.valueOf(code), result.toString());
    }

    /** Sends an ad error (a query string) to the report server; the callback runs once it is taken. */
    public void uploadErrorData(String query, com.beldaza.report.ReportSender.UploadCallback callback) {
        // The event kind is "error"; the query goes as given.
        ReportSender.getInstance().send("error", query, callback);
    }
}
