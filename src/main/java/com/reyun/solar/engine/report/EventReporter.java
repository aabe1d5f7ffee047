/*
 * Stores tracked events in the local event table and posts them in batches of up to 100 JSON
 * objects to the receiver endpoint, all through one shared singleton. track hands the work to a
 * fixed pool of 100 threads. There handleTrack inserts and trims rows under a lock, sets the batch
 * to state 1 and calls upload. upload signs each record, builds the request and passes a
 * ReportCallback, which later calls back into onFailed, markSent, removeSentEvents, saveShunt and
 * sendInstallFailedRecord. Failed batches are resubmitted to the same pool with a higher retry
 * count until the remote limit is passed, and then the rows get state 3.
 */
package com.reyun.solar.engine.report;

import com.reyun.solar.engine.SolarEngine;
import com.reyun.solar.engine.database.EventDatabase;
import com.reyun.solar.engine.database.EventRecord;
import com.reyun.solar.engine.event.TrackEvent;
import com.reyun.solar.engine.event.TrackEventType;
import com.reyun.solar.engine.http.HttpClient;
import com.reyun.solar.engine.http.HttpRequest;
import com.reyun.solar.engine.util.CheckUtil;
import com.reyun.solar.engine.payload.EventDataComposer;
import com.reyun.solar.engine.payload.EventJsonBuilder;
import com.reyun.solar.engine.payload.NetworkTypeUtil;
import com.reyun.solar.engine.payload.PrefsCache;
import com.reyun.solar.engine.payload.SignUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class EventReporter extends BaseReporter {
    /**
     * One fixed pool of 100 threads, all named SE_REPORT, runs track requests, retries and
     * follow-up batches; ReportCallback and ResendTask reach it through this package-private
     * field.
     */
    final ExecutorService executor = Executors.newFixedThreadPool(100, new ThreadFactory() {
        public Thread newThread(Runnable r) {
            return new Thread(r, "SE_REPORT");
        }
    });

    /**
     * ReportCallback calls this right after markSent, so each removed row has just been set to
     * state 2.
     */
    final void removeSentEvents(List<EventRecord> events) {
        if (CheckUtil.isNotNull(events) && events.size() > 0) {
            EventDatabase.getInstance().removeTrackEvents(events);
        }
    }

    /**
     * Writes a diversion row keyed by the current distinct id only when the event's app channel,
     * app key and track channel and that id are all non-empty; otherwise nothing is written.
     */
    final void saveShunt(TrackEvent event) {
        String appChannel = event.getAppChannel();
        String appKey = event.getAppKey();
        String trackChannel = event.getTrackChannel();
        String distinctId = SolarEngine.getInstance().getDistinctId();
        if (
            CheckUtil.isNotEmpty(appChannel) &&
            CheckUtil.isNotEmpty(appKey) &&
            CheckUtil.isNotEmpty(trackChannel) &&
            CheckUtil.isNotEmpty(distinctId)
        ) {
            EventDatabase.getInstance().insertShunt(distinctId, trackChannel, appChannel, appKey);
        }
    }

    private EventReporter() {
    }

    /**
     * The holder defers building the singleton until getInstance first runs, and class
     * initialization guarantees it is built once.
     */
    private static final class EventReporterHolder {
        private static final EventReporter INSTANCE = new EventReporter();
    }

    public static EventReporter getInstance() {
        return EventReporterHolder.INSTANCE;
    }

    /**
     * 生成签名,出错时返回空串
     */
    private String buildSignText(JSONObject object) {
        StringBuilder sbText = null;
        try {
            sbText = new StringBuilder();
            // Missing keys fall back to the org.json defaults: 0 for _event_type and _ts, empty
            // strings for the others, so a bare object still yields the text _ts=0&.
            int eventType = object.optInt("_event_type");
            String eventName = object.optString("_event_name");
            String eventId = object.optString("_event_id");
            String distinctId = object.optString("_distinct_id");
            String sessionId = object.optString("_session_id");
            String visitorId = object.optString("_visitor_id");
            String accountId = object.optString("_account_id");
            long ts = object.optLong("_ts");
            String appKey;
            String tenantId;
            // Only an event of type -1 named sdkRCRequestCost is signed with the fixed literal key
            // and tenant; every other event uses its own _appkey and _tenant_id fields.
            if (eventType == -1 && eventName.equals("sdkRCRequestCost")) {
                appKey = "YOUR_APP_KEY";
                tenantId = "YOUR_TENANT_ID";
            } else {
                appKey = object.optString("_appkey");
                tenantId = object.optString("_tenant_id");
            }
            // Pairs are appended in alphabetical key order and empty values are skipped; for
            // example appKey k, distinctId d, eventId e, eventName n, ts 5, visitorId v and the
            // rest empty gives
            // _appkey=k&_distinct_id=d&_event_id=e&_event_name=n&_ts=5&_visitor_id=v.
            if (CheckUtil.isNotEmpty(accountId)) {
                sbText.append("_account_id=");
                sbText.append(accountId);
                sbText.append("&");
            }
            if (CheckUtil.isNotEmpty(appKey)) {
                sbText.append("_appkey=");
                sbText.append(appKey);
                sbText.append("&");
            }
            if (CheckUtil.isNotEmpty(distinctId)) {
                sbText.append("_distinct_id=");
                sbText.append(distinctId);
                sbText.append("&");
            }
            if (CheckUtil.isNotEmpty(eventId)) {
                sbText.append("_event_id=");
                sbText.append(eventId);
                sbText.append("&");
            }
            if (CheckUtil.isNotEmpty(eventName)) {
                sbText.append("_event_name=");
                sbText.append(eventName);
                sbText.append("&");
            }
            if (CheckUtil.isNotEmpty(sessionId)) {
                sbText.append("_session_id=");
                sbText.append(sessionId);
                sbText.append("&");
            }
            if (CheckUtil.isNotEmpty(tenantId)) {
                sbText.append("_tenant_id=");
                sbText.append(tenantId);
                sbText.append("&");
            }
            // _ts is always written, even as 0, and when _visitor_id is empty the text ends with
            // this trailing ampersand.
            sbText.append("_ts=");
            sbText.append(ts);
            sbText.append("&");

            if (CheckUtil.isNotEmpty(visitorId)) {
                sbText.append("_visitor_id=");
                sbText.append(visitorId);
            }
        } catch (Exception e) {
            // Clearing the builder makes the method return an empty string, which attachSignature
            // treats as no signature.
            sbText = null;
            EventJsonBuilder.logRecordFromEvent(
                20005, e.toString(), null,
                "SELog.Api", "setSignText()" ,0
            );
            SolarEngine.getInstance().getLogger().logInfo("SELog.Api", e.toString());
        }
        // The text is passed to SignUtil.hmacMd5Hex with the salt from SignUtil.getSecretSalt, and
        // that result is what attachSignature stores as _si.
        return CheckUtil.isNull(sbText) ? "" : SignUtil.hmacMd5Hex(new String(sbText), SignUtil.getSecretSalt());
    }

    /**
     * 上报事件追踪核心实现
     * @param trackEvent
     * @param isPendingUpload
     */
    private void handleTrack(final TrackEvent trackEvent, final boolean isPendingUpload) {
        // 关闭sdk
        boolean disabled = SolarEngine.getInstance().getSettings().isDisabled();
        // When disabled, a non-null event is sent alone through trackWithoutDb and a null event
        // does nothing; no rows are read or written.
        if (disabled) { // 不采用存库逻辑.直接发送
            if (CheckUtil.isNotNull(trackEvent)) trackWithoutDb(trackEvent);
            return;
        }
        // 维护队列
        synchronized (this) {
            // The whole queue step runs under the reporter lock, so pool threads cannot interleave
            // insert, trim, select and state changes; the lock is held through the upload call
            // too.
            EventRecord lastRecord;
            List<EventRecord> eventRecords = new ArrayList<>();
            List<EventRecord> dbRecords;
            // For a pending upload the event argument is ignored, and the batch is the first 100
            // rows the database returns for reporting.
            if (isPendingUpload) { // 直接查数据库
                dbRecords = EventDatabase.getInstance().findTrackEventsForReport(100);
            } else {
                lastRecord = null;
                if (CheckUtil.isNotNull(trackEvent))  { // 存储最新事件
                    // A new row starts in state 0 with a connection and in state 3 without one;
                    // the last argument is 100 for the install event type and 101 for every other
                    // type.
                    lastRecord = new EventRecord(
                        trackEvent.getEventProperties().toString(),
                        trackEvent.getUuid(),
                        hasNetwork() ? 0 : 3,
                        System.currentTimeMillis(),
                        trackEvent.getTrackTime(),
                        trackEvent.getEventType().getEventName(),
                        trackEvent.getEventType() == TrackEventType.TRACK_EVENT_TYPE_APPLICATION_INSTALL ? 100 : 101
                    );
                    // 增加referrer信息
                    EventDataComposer.addReferrerInfo(lastRecord);
                    // 如果大于100条,先删除点
                    EventDatabase.getInstance().insertTrackEvent(lastRecord);
                }
                // Trimming follows the insert so the new row counts toward the 100-row cap; it
                // also runs when no event was given.
                EventDatabase.getInstance().trimTrackEvents(100);

                // The new record goes first and up to 99 older rows follow, excluding its id so it
                // is not sent twice, for at most 100 records.
                if (CheckUtil.isNotNull(trackEvent) && CheckUtil.isNotNull(lastRecord)) {
                    eventRecords.add(lastRecord);
                    dbRecords = EventDatabase.getInstance().findTrackEventsExcluding(99, lastRecord.eventId);
                } else {
                    dbRecords = EventDatabase.getInstance().findTrackEventsForReport(100);
                }
            }
            // 待发送数据中,添加dbRecords
            if (dbRecords.size() > 0) {
                eventRecords.addAll(dbRecords);
            }

            // 把待发送数据符合条件的改变状态
            if (eventRecords.size() > 0) {
                // Rows are set to state 1 before sending; the callback later sets them to 2 and
                // deletes them, or sets them to 3 once retries run out.
                EventDatabase.getInstance().updateTrackEventsState(eventRecords, 1);
                upload(eventRecords, 0, trackEvent);
            }
        }
    }

    /**
     * 关闭sdk时,事件上报不采用存库逻辑,直接发送
     * @param trackEvent
     */
    private void trackWithoutDb(TrackEvent trackEvent) {
        List<EventRecord> eventRecords = new ArrayList<>();
        // Built as in handleTrack but without referrer info, and never inserted, so it is posted
        // as a one-item batch.
        EventRecord lastRecord = new EventRecord(
            trackEvent.getEventProperties().toString(),
            trackEvent.getUuid(),
            hasNetwork() ? 0 : 3,
            System.currentTimeMillis(),
            trackEvent.getTrackTime(),
            trackEvent.getEventType().getEventName(),
            trackEvent.getEventType() == TrackEventType.TRACK_EVENT_TYPE_APPLICATION_INSTALL ? 100 : 101
        );
        eventRecords.add(lastRecord);
        upload(eventRecords, 0, trackEvent);
    }

    /**
     * 安装事件失败的时候,记录一个失败的日志
     */
    final void sendInstallFailedRecord(List<EventRecord> events, int code, String message) {
        // Does nothing once install_send is true; otherwise each _appInstall record writes
        // install_send false and install_state 102 and logs the given code and message.
        if (CheckUtil.isNotNull(events) && events.size() > 0 && !PrefsCache.getBoolean("install_send", false)) {
            for (EventRecord eventRecord : events) {
                if (eventRecord.trackEventName.equals("_appInstall")) { // appInstall事件失败时记录一下
                    PrefsCache.putBoolean("install_send", false);
                    PrefsCache.putInt("install_state", 102);
                    EventJsonBuilder.trackRecord(
                        code, message, eventRecord,
                        "SELog.Api", "sendInstallFailedRecord()"
                    );
                }
            }
        }
    }

    /**
     * 上报事件的核心方法
     */
    final void upload(final List<EventRecord> events, int retryCount,
                      final TrackEvent event) {
        // attachSignature rewrites eventData on the same record objects, so the events list given
        // to ReportCallback is already signed, and a retry signs again over the unchanged
        // top-level fields, replacing _si with the same value.
        final List<EventRecord> records = attachSignature(events, event);

        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < records.size(); i++) {
            try {
                // A record whose eventData is not valid JSON is logged and left out of the body,
                // but it stays in events and still receives the callback's state updates.
                JSONObject jsonObject = new JSONObject(records.get(i).eventData);
                jsonArray.put(jsonObject);
            } catch (JSONException e) {
                SolarEngine.getInstance().getLogger().logThrowable(e);
            }
        }
        SolarEngine.getInstance().getLogger().logInfo("SELog.Api", jsonArray.toString());
        // With nothing to send, no request is made and no callback runs, so the rows keep the
        // state the caller set.
        if (jsonArray.length() <= 0) { // 没有数据,不请求
            SolarEngine.getInstance().getLogger().logInfo("SELog.Api", "request body length must be > 0");
            return;
        }
        // A positive receiverTimeout is taken as seconds, so 15 gives 15000 ms; zero or a negative
        // value falls back to 60000 ms.
        int timeoutSeconds = SolarEngine.getInstance().getRemoteConfig().receiverTimeout;
        // Newlines are stripped from the serialized array before it becomes the body.
        HttpRequest httpRequest = HttpRequest.create()
                                             .setUrl("https://api-receiver.example/datareceiver/receive/v1/api")
                                             .setTimeout(timeoutSeconds > 0 ? timeoutSeconds * 1000 : 60000)
                                             .setBody(jsonArray.toString().replaceAll("\n", ""));
        HttpClient.getInstance().send(httpRequest, new ReportCallback(this, events, retryCount, event));
    }

    /**
     * 附加签名
     */
    private List<EventRecord> attachSignature(List<EventRecord> list, TrackEvent event) {
        // Returns a new list holding the same record objects, each with eventData reserialized; a
        // record that fails to parse is kept as it is and logged with code 20003.
        List<EventRecord> cloneList = new ArrayList<>();
        for (EventRecord record : list) {
            try {
                JSONObject jsonObject = new JSONObject(record.eventData);
                String signText = buildSignText(jsonObject);
                JSONObject propObject = jsonObject.optJSONObject("properties");
                // _si is added only inside an existing properties object and only for a non-empty
                // signature.
                if (CheckUtil.isNotEmpty(signText) && CheckUtil.isNotNull(propObject)) {
                    propObject.put("_si", signText);
                }
                record.eventData = jsonObject.toString();
                cloneList.add(record);
            } catch (JSONException e) {
                EventJsonBuilder.logRecordFromEvent(
                    20003, e.toString(), event,
                    "SELog.Api", "setSignText()" ,0
                );
                cloneList.add(record);
            }
        }
        return cloneList;
    }

    /**
     * 上报失败回调
     */
    final void onFailed(final List<EventRecord> events, final int retryCount,
                        final TrackEvent event, String message) {
        // With the default limit of 2 a batch is posted three times: failures at counts 0 and 1
        // each schedule the next attempt, and a failure at count 2 gives 3, which exceeds the
        // limit.
        int nextRetryCount = retryCount + 1;
        try {
            // 是否已达到最大重试次数
            int maxRetries = SolarEngine.getInstance().getRemoteConfig().receiverRetryTimes;
            // A zero or negative receiverRetryTimes from remote config means the default of 2.
            if (maxRetries <= 0) {
                maxRetries = 2;
            }
            // Giving up logs the install failure with code 20007, records the failure with the
            // limit used, and sets the rows to state 3.
            if (nextRetryCount > maxRetries) {
                sendInstallFailedRecord(events, 20007, message);
                EventJsonBuilder.logRecordFromEvent(
                    20003,
                    message, event,
                    "SELog.Api", "onFailed()", maxRetries
                );
                EventDatabase.getInstance().updateTrackEventsState(events, 3);
                return;
            }

            // The retry is queued on the pool with no delay instead of running on the callback's
            // thread.
            executor.submit(new Runnable() {
                @Override
                public void run() {
                    upload(events, nextRetryCount, event);
                }
            });
        } catch (Exception e) {
            SolarEngine.getInstance().getLogger().logThrowable(e);
        }
    }

    /**
     * 标记为已发送
     */
    final void markSent(List<EventRecord> events) {
        // Sets state 2; ReportCallback then deletes the same list through removeSentEvents.
        if (CheckUtil.isNotNull(events) && events.size() > 0) {
            EventDatabase.getInstance().updateTrackEventsState(events, 2);
        }
    }

    /**
     * In this class it only picks a new record's starting state: 0 when connected, 3 when not.
     */
    public boolean hasNetwork() {
        return NetworkTypeUtil.isNetworkConnected(
            SolarEngine.getInstance().getContext()
        );
    }

    /**
     * 上报事件
     * @param trackEvent 上报事件bean
     * @param isPendingUpload 是否需要直接查数据库
     */
    public void track(final TrackEvent trackEvent, final boolean isPendingUpload) {
        // Returns at once; the database work and the send happen on a pool thread.
        executor.submit(new Runnable() {
            @Override
            public void run() {
                handleTrack(trackEvent, isPendingUpload);
            }
        });
    }
}
