/*
 * Handles the HTTP result of one event batch posted by EventReporter.upload and decides whether to
 * retry or finish. A transport failure goes to EventReporter.onFailed while the SDK is enabled. A
 * reply lacking a response, body, text or status key first logs any unsent install event and then
 * goes to onFailed with the stored retry count. A valid reply updates the install and attribution
 * prefs and saves diversion data for diversion events. While the SDK is enabled it then marks and
 * deletes the batch and schedules a ResendTask for the next 100 pending rows.
 */
package com.reyun.solar.engine.report;

import com.reyun.solar.engine.AttributionManager;
import com.reyun.solar.engine.SolarEngine;
import com.reyun.solar.engine.database.EventDatabase;
import com.reyun.solar.engine.database.EventRecord;
import com.reyun.solar.engine.event.TrackEvent;
import com.reyun.solar.engine.http.HttpCallback;
import com.reyun.solar.engine.http.HttpRequest;
import com.reyun.solar.engine.http.HttpResponse;
import com.reyun.solar.engine.http.ResponseBody;
import com.reyun.solar.engine.util.CheckUtil;
import com.reyun.solar.engine.payload.EventJsonBuilder;
import com.reyun.solar.engine.payload.PrefsCache;

import java.util.List;

import org.json.JSONObject;

class ReportCallback implements HttpCallback {
    final EventReporter eventReporter;
    /**
     * The same list object that was passed to upload, whose records attachSignature already
     * rewrote; every state update in this class targets it.
     */
    final List<EventRecord> records;
    final int retryCount;
    final TrackEvent event;

    ReportCallback(EventReporter eventReporter, List<EventRecord> records, int retryCount, TrackEvent event) {
        this.eventReporter = eventReporter;
        this.records = records;
        this.retryCount = retryCount;
        this.event = event;
    }

    @Override
    public void onFailure(HttpRequest request, HttpResponse response) {
        // Transport failures are retried only while enabled; the log line is written either way.
        boolean disabled = SolarEngine.getInstance().getSettings().isDisabled();
        if (!disabled) {
            eventReporter.onFailed(records, retryCount, event, HttpResponse.messageOf(response));
        }
        SolarEngine.getInstance().getLogger().logInfo(
            "SELog.Api", HttpResponse.messageOf(response)
        );
    }

    @Override
    public void onSuccess(HttpRequest request, HttpResponse response) {
        // Each malformed case first logs an unsent install through sendInstallFailedRecord and
        // then asks for a retry; the null-response case uses code 20003 and the others use 20007.
        if (CheckUtil.isNull(response)) {
            eventReporter.sendInstallFailedRecord(records, 20003, "http response is null");
            eventReporter.onFailed(records, retryCount, event, "http response is null");
            SolarEngine.getInstance().getLogger().logInfo(
                "SELog.Api", "http response is null"
            );
            return;
        }
        String respText;
        try {
            ResponseBody body = response.getBody();
            if (CheckUtil.isNull(body)) {
                // 没有返回body
                eventReporter.sendInstallFailedRecord(records, 20007, "response body is null");
                eventReporter.onFailed(records, retryCount, event, "response body is null");
                SolarEngine.getInstance().getLogger().logInfo(
                    "SELog.Api", "response body is null"
                );
                return;
            }
            respText = body.getText();
            SolarEngine.getInstance().getLogger().logDebug("SELog.Api", "event report response : " + respText);
            if (CheckUtil.isEmpty(respText)) {
                eventReporter.sendInstallFailedRecord(records, 20007, "body result is empty");
                eventReporter.onFailed(records, retryCount, event, "body result is empty");
                SolarEngine.getInstance().getLogger().logInfo(
                    "SELog.Api", "body result is empty"
                );
                return;
            }
            JSONObject jsonObject = new JSONObject(respText);
            // Only the presence of status is checked, not its value.
            if (!jsonObject.has("status")) {
                // 没有返回status
                eventReporter.sendInstallFailedRecord(records, 20007, "data object no status");
                eventReporter.onFailed(records, retryCount, event, "data object no status");
                SolarEngine.getInstance().getLogger().logInfo(
                    "SELog.Api", "data object no status"
                );
                return;
            }
        } catch (Exception e) {
            // Parse errors of the reply land here and are retried as well.
            eventReporter.sendInstallFailedRecord(records, 20007, e.toString());
            EventJsonBuilder.logRecordFromEvent(
                20003, e.toString(), event,
                "SELog.Api", "response body deal()" ,0
            );
            eventReporter.onFailed(records, retryCount, event, e.toString());
            return;
        }

        try {
            for (EventRecord record : records) {
                if (CheckUtil.isNull(record)) {
                    continue;
                }
                // install_send is read again for each record, so after the first _appInstall sets
                // it true, later ones in the batch are skipped.
                boolean sendInstall = PrefsCache.getBoolean("install_send", false);
                if (record.trackEventName.equals("_appInstall") && !sendInstall) { // appInstall事件成功时记录一下
                    PrefsCache.putBoolean("install_send", true);
                    PrefsCache.putInt("install_state", 202);
                    String attributionCache = PrefsCache.getStringCached("attribution_cache", "");
                    // Attribution is requested only when nothing is cached, after the request time
                    // is stored.
                    if (CheckUtil.isEmpty(attributionCache)) { // 没有归因信息
                        PrefsCache.putLong(
                            "first_request_attr_time", System.currentTimeMillis()
                        );
                        AttributionManager.getInstance().requestAttribution();
                    }
                    EventJsonBuilder.trackRecord(
                        20006, "appinstall_send_success", record,
                        "SELog.Api", "sendReport()"
                    );
                }
            }

            // 判断是不是分流事件,如果是分流事件,更新库中相关的记录
            try {
                // Runs for either custom name; a failure here is logged and does not stop the
                // database updates below.
                if (CheckUtil.isNotNull(event) && (
                    event.getCustomEventName().equals("_abtesting_shunt") || event.getCustomEventName().equals("_diversion_service"))) {
                    eventReporter.saveShunt(event);
                }
            } catch (Exception e) {
                SolarEngine.getInstance().getLogger().logThrowable(e);
            }

            SolarEngine.getInstance().getLogger().logDebug(
                "SELog.Api", "event report success!"
            );

            // When disabled, success ends here with no database updates and no further batch.
            boolean disabled = SolarEngine.getInstance().getSettings().isDisabled();
            if (disabled) {
                return;
            }

            // 把数据库对应的数据更新成已发送
            eventReporter.markSent(records);
            eventReporter.removeSentEvents(records);

            // 检查库里是否还有数据
            List<EventRecord> list = EventDatabase.getInstance()
                                                  .findTrackEventsForReport(100);
            int size = list.size();
            if (size <= 0) {
                SolarEngine.getInstance().getLogger().logDebug(
                    "SELog.Api", "db data is clear"
                );
                return;
            }
            // The next batch is posted from the pool with retry count 0 and this callback's event.
            eventReporter.executor.submit(new ResendTask(this, list));
        } catch (Exception e) {
            // An exception after a valid reply logs the install failure but asks for no retry.
            eventReporter.sendInstallFailedRecord(records, 20007, e.toString());
            EventJsonBuilder.logRecordFromEvent(
                20003, e.toString(), event,
                "SELog.Api", "response deal cause exception" ,0
            );
            SolarEngine.getInstance().getLogger().logThrowable(e);
        }
    }
}
