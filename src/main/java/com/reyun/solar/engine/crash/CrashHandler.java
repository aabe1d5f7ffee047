/*
 * Installs a process-wide uncaught-exception handler that turns a crash into an app-crash track
 * event and then passes the crash on. The first getInstance call builds the singleton. Its
 * constructor saves the previous default handler and registers itself. On a crash,
 * uncaughtException writes the cause chain into one string, and buildCrashEvent wraps it with
 * event metadata and device properties. EventReporter then tracks the event. After a short pause,
 * control goes to the saved handler, or the process is killed when there was none.
 */
package com.reyun.solar.engine.crash;

import android.annotation.SuppressLint;
import android.util.Log;

import com.reyun.solar.engine.event.TrackEvent;
import com.reyun.solar.engine.event.TrackEventType;
import com.reyun.solar.engine.report.EventReporter;
import com.reyun.solar.engine.util.CheckUtil;
import com.reyun.solar.engine.payload.EventDataComposer;
import com.reyun.solar.engine.payload.EventJsonBuilder;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 崩溃异常处理，上报崩溃事件后交给原有的处理器
 */
public final class CrashHandler implements Thread.UncaughtExceptionHandler {
    /**
     * Handler that was the default before this one was registered. It may be null, in which case a
     * crash ends in killApp.
     */
    private final Thread.UncaughtExceptionHandler defaultHandler;

    /**
     * 单例设计
     */
    private static final class InstanceHolder {
        /**
         * Holder idiom: the JVM creates the instance, and so registers the handler, lazily and
         * once, on the first getInstance call.
         */
        private static final CrashHandler instance = new CrashHandler();
    }

    /**
     * 单例设计
     */
    public static CrashHandler getInstance() {
        return CrashHandler.InstanceHolder.instance;
    }

    private CrashHandler() {
        // Read before replacing it, so the previous handler is kept and still runs after the crash
        // event is recorded.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @SuppressLint("LongLogTag")
    @Override
    public void uncaughtException(Thread t, Throwable e) {
        try {
            StringWriter stringWriter = new StringWriter();
            PrintWriter printWriter = new PrintWriter(stringWriter);

            // printStackTrace already prints the Caused by sections. The loop below also prints
            // each cause's own trace, one after another, into the same writer.
            e.printStackTrace(printWriter);
            Throwable cause = e.getCause();
            while (CheckUtil.isNotNull(cause)) {
                cause.printStackTrace(printWriter);
                cause = cause.getCause();
            }

            // Closing flushes the PrintWriter into the StringWriter before toString reads the
            // text.
            printWriter.close();
            String error = stringWriter.toString();

            JSONObject propertiesObject = new JSONObject();
            propertiesObject.put("sesdk_crash_msg", error);

            // 创建崩溃事件对象
            TrackEvent event = new TrackEvent(TrackEventType.TRACK_EVENT_TYPE_APP_CRASH, "_appCrash", null, null, propertiesObject);

            // 拼接事件json信息
            JSONObject jsonObject = buildCrashEvent(event);
            // buildCrashEvent returns null when JSON building fails, and in that case nothing is
            // tracked.
            if (CheckUtil.isNotNull(jsonObject)) {
                event.setEventProperties(jsonObject);
                EventReporter.getInstance().track(event, false);
            }
        } catch (Exception error) {
            // Any failure while building or reporting is only logged, so the handler still reaches
            // the handoff below.
            Log.e("SE.SolarEngineCrashHandler", error.toString());
        }

        try {
            // Blocks the crashing thread for 500 ms before the handoff. An interrupt only cuts the
            // wait short and is logged.
            Thread.sleep(500);
        } catch (InterruptedException ex) {
            Log.e("SE.SolarEngineCrashHandler", ex.toString());
        }

        // With a saved handler the crash continues through it; otherwise this class ends the
        // process itself.
        if (CheckUtil.isNotNull(defaultHandler)) {
            defaultHandler.uncaughtException(t, e);
        } else {
            killApp();
        }
    }

    /**
     * 杀死整个进程
     */
    private void killApp() {
        try {
            // killProcess ends the process, System.exit(10) follows as a second route, and any
            // exception from either is swallowed.
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(10);
        } catch (Exception ignored) {
            // do nothing
        }
    }

    /**
     * 组装 json 数据
     */
    @SuppressLint("LongLogTag")
    private JSONObject buildCrashEvent(TrackEvent event) {
        // Fills a fixed type, the timestamp, the id and event type 2 first, then composeEventData.
        // _event_name is put after that call, so it overwrites any name composeEventData wrote.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("_type", "event");
            jsonObject.put("_ts", event.getTrackTime());
            jsonObject.put("_event_id", event.getUuid());
            jsonObject.put("_event_type", 2);
            EventDataComposer.composeEventData(jsonObject, event);

            // 完善事件名称
            jsonObject.put("_event_name", event.getCustomEventName());

            JSONObject properties = EventDataComposer.buildDeviceData(event);
            // When device data is null, "properties" is an empty string rather than an object, and
            // the event's custom properties are not added.
            if (CheckUtil.isNull(properties)) {
                // 说明公共属性有问题。直接走以下逻辑
                jsonObject.put("properties", "");
            } else {
                // 自定义属性
                EventDataComposer.putProperties(jsonObject, properties);
                EventDataComposer.addCustomProperties(jsonObject, event);
            }
            return jsonObject;
        } catch (JSONException error) {
            // On JSONException this logs a record with code 20001 and falls through to return
            // null, which makes uncaughtException skip tracking.
            EventJsonBuilder.logRecordFromEvent(20001, error.toString(), event, "SE.SolarEngineCrashHandler", "composeProperties()", 0);
            Log.e("SE.SolarEngineCrashHandler", error.toString());
        }
        return null;
    }
}
