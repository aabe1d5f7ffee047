/*
 * Routes processed events either to a background thread for immediate sending or into the local
 * event database for later upload. report chooses the path from the event type and name and from
 * the realtime settings. Immediate events become messages handled in order on one HandlerThread.
 * On that thread, SDK log records go to RecordLogReporter and all other events go to
 * EventReporter.
 */
package com.reyun.solar.engine.report2;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.reyun.solar.engine.SolarEngine;
import com.reyun.solar.engine.event.TrackEvent;
import com.reyun.solar.engine.event.TrackEventType;
import com.reyun.solar.engine.database.EventDatabase;
import com.reyun.solar.engine.database.EventRecord;
import com.reyun.solar.engine.config.ReportConfig;
import com.reyun.solar.engine.report.EventReporter;
import com.reyun.solar.engine.report.RecordLogReporter;
import com.reyun.solar.engine.util.CheckUtil;

public abstract class HandlerReporter extends Reporter {
    private static final class ReportHandler extends Handler {

        public ReportHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Messages with any other what value are ignored. In this class, only sendTrackEvent
            // sets 10011.
            if (msg.what == 10011) {
                TrackEvent event = (TrackEvent) msg.obj;
                if (CheckUtil.isNotNull(event) &&
                        event.getEventType() == TrackEventType.TRACK_EVENT_TYPE_SDK_RECORD &&
                        event.getCustomEventName().equals("sesdk_record_log")) {
                    RecordLogReporter.getInstance().trackEvent(event, false);

                } else {
                    EventReporter.getInstance().track(event, false);
                }
            }
        }
    }

    private final Handler handler;

    /**
     * Each instance starts its own named thread, and the handler runs all report work on that
     * thread's looper.
     */
    public HandlerReporter() {
        HandlerThread handlerThread = new HandlerThread("reporter_handler_thread");
        handlerThread.start();
        handler = new ReportHandler(handlerThread.getLooper());
    }

    @Override
    public void report(TrackEvent event) {
        SolarEngine.getInstance().getLogger().logDebug("SELog.Reporter", "report " +
                event.toString());

        TrackEventType eventType = event.getEventType();
        Message msg = Message.obtain();

        // SDK log records named sesdk_record_log bypass both realtime settings and are always sent
        // at once. This check needs a non-null custom name.
        if(eventType == TrackEventType.TRACK_EVENT_TYPE_SDK_RECORD && event.getCustomEventName().equals("sesdk_record_log")){//校验是否为log事件
            sendTrackEvent(event, msg);
        } else {
            if (SolarEngine.getInstance().getConfig().isRealtimeReport()) {
                sendTrackEvent(event, msg);

            } else {
                ReportConfig reportConfig = SolarEngine.getInstance().getReportConfig();
                boolean isRealtime = reportConfig.isRealtime();

                // The checks run in order: the global realtime switch wins first. After that, the
                // report config sends at once only when it is both enabled and realtime. For
                // example, an enabled but non-realtime config falls through to storage.
                if (reportConfig.isEnabled() && isRealtime) {
                    sendTrackEvent(event, msg);

                } else {
                    // Storage needs event properties already set by the event's handler, since
                    // they are serialized here. The values 4 and 100 go into the record as given.
                    String props = event.getEventProperties().toString();
                    String uuid = event.getUuid();
                    int records_send_state = 4;
                    long log_created_time = System.currentTimeMillis();
                    long event_creation_time = event.getTrackTime();
                    String event_name = eventType.getEventName();
                    int rsrt = 100;

                    EventRecord record =
                            new EventRecord(props, uuid, records_send_state, log_created_time,
                                    event_creation_time, event_name, rsrt);
                    EventDatabase.getInstance().insertTrackEvent(record);
                }
            }
        }
    }

    private void sendTrackEvent(TrackEvent event, Message msg) {
        msg.what = 10011;
        msg.obj = event;
        handler.sendMessage(msg);
    }
}
