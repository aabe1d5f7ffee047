/*
 * Sends SDK record-log events to the same receiver endpoint through their own table, in batches of
 * up to 100, as a second singleton beside the event reporter. trackEvent runs on the caller's
 * thread: it stores the event, trims the table, sets the batch to state 1 and calls upload. upload
 * signs each record, posts the array and handles the reply inline. Failures and malformed replies
 * go to retry, which resubmits the batch to the pool until the remote limit is passed and then
 * sets state 3. A reply with a status key leads to marking and deleting the batch, then to
 * draining the next pending rows; trackEvent stores and sends nothing while the SDK is disabled.
 */
package com.reyun.solar.engine.report;

import com.reyun.solar.engine.SolarEngine;
import com.reyun.solar.engine.database.EventDatabase;
import com.reyun.solar.engine.database.EventRecord;
import com.reyun.solar.engine.event.TrackEvent;
import com.reyun.solar.engine.http.HttpCallback;
import com.reyun.solar.engine.http.HttpClient;
import com.reyun.solar.engine.http.HttpRequest;
import com.reyun.solar.engine.http.HttpResponse;
import com.reyun.solar.engine.http.ResponseBody;
import com.reyun.solar.engine.util.CheckUtil;
import com.reyun.solar.engine.payload.NetworkTypeUtil;
import com.reyun.solar.engine.payload.SignUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecordLogReporter extends BaseReporter {
    /**
     * Pool of 100 threads named SE_RECORD_LOG_REPORT, separate from the event reporter's and used
     * only for retries and follow-up batches.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(100, new ThreadFactory() {
        public Thread newThread(Runnable r) {
            return new Thread(r, "SE_RECORD_LOG_REPORT");
        }
    });

    /**
     * Null or empty lists are skipped so the database is never called with nothing to remove.
     */
    private void removeSentEvents(List<EventRecord> events) {
        if (CheckUtil.isNotNull(events) && events.size() > 0) {
            EventDatabase.getInstance().removeRecordLogs(events);
        }
    }

    private RecordLogReporter() {
    }

    /**
     * The holder builds the single instance on the first getInstance call.
     */
    private static final class RecordLogReporterHolder {
        private static final RecordLogReporter INSTANCE = new RecordLogReporter();
    }

    public static RecordLogReporter getInstance() {
        return RecordLogReporterHolder.INSTANCE;
    }

    /**
     * 生成签名
     */
    private static String buildSignText(JSONObject object) {
        // Unlike the event reporter's version, key and tenant are always the fixed literals and
        // nothing is caught, so the text always carries the key pair, the tenant pair and _ts; an
        // object holding only _event_name n and _ts 7 gives the key pair, _event_name=n&, the
        // tenant pair and _ts=7& in that order.
        StringBuilder sbText = new StringBuilder();
        String eventName = object.optString("_event_name");
        String eventId = object.optString("_event_id");
        String distinctId = object.optString("_distinct_id");
        String sessionId = object.optString("_session_id");
        String visitorId = object.optString("_visitor_id");
        String accountId = object.optString("_account_id");
        long ts = object.optLong("_ts");
        String appKey = "YOUR_APP_KEY";
        String tenantId = "YOUR_TENANT_ID";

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
        sbText.append("_ts=");
        sbText.append(ts);
        sbText.append("&");

        // Same order and trailing-ampersand rule as the event signature, so a missing visitor id
        // leaves the text ending in an ampersand.
        if (CheckUtil.isNotEmpty(visitorId)) {
            sbText.append("_visitor_id=");
            sbText.append(visitorId);
        }

        // Always returns the SignUtil result; there is no empty-string fallback here.
        return SignUtil.hmacMd5Hex(new String(sbText), SignUtil.getSecretSalt());
    }

    /**
     * 上报数据
     */
    private void upload(final List<EventRecord> events, final int retryCount) {
        // attachSignature changes eventData on the shared record objects, so the events list that
        // retry later resends is already signed.
        final List<EventRecord> records = attachSignature(events);

        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < records.size(); i++) {
            try {
                // Unparseable records are dropped from the body but remain in events for the state
                // updates.
                JSONObject jsonObject = new JSONObject(records.get(i).eventData);
                jsonArray.put(jsonObject);
            } catch (JSONException e) {
                SolarEngine.getInstance().getLogger().logThrowable(e);
            }
        }
        SolarEngine.getInstance().getLogger().logInfo("SELog.RecordLogService", jsonArray.toString());
        // When nothing parsed there is no request and no callback, so the rows keep state 1.
        if (jsonArray.length() <= 0) { // 没有数据,不请求
            SolarEngine.getInstance().getLogger().logInfo("SELog.RecordLogService", "request body length must be > 0");
            return;
        }
        // Same timeout rule as for events: positive seconds times 1000, otherwise 60000 ms.
        int timeoutSeconds = SolarEngine.getInstance().getRemoteConfig().receiverTimeout;
        HttpRequest httpRequest = HttpRequest
            .create()
            .setUrl("https://api-receiver.example/datareceiver/receive/v1/api")
            .setTimeout(timeoutSeconds > 0 ? timeoutSeconds * 1000 : 60000)
            .setBody(jsonArray.toString().replaceAll("\n", ""));

        HttpClient.getInstance().send(httpRequest, new HttpCallback() {
            @Override
            public void onFailure(HttpRequest request, HttpResponse response) {
                // A transport failure is retried only while the SDK is enabled; the
                // malformed-reply branches below retry regardless of that setting.
                boolean disabled = SolarEngine.getInstance().getSettings().isDisabled();
                if (!disabled) {
                    retry(events, retryCount);
                }
                SolarEngine.getInstance().getLogger().logInfo(
                    "SELog.RecordLogService", HttpResponse.messageOf(response)
                );
            }

            @Override
            public void onSuccess(HttpRequest request, HttpResponse response) {
                // A reply counts as success only when the response, body and text exist and the
                // text parses as a JSON object with a status key; the status value itself is not
                // checked.
                if (CheckUtil.isNull(response)) {
                    retry(events, retryCount);
                    SolarEngine.getInstance().getLogger().logInfo(
                        "SELog.RecordLogService", "http response is null"
                    );
                    return;
                }
                String respText;
                try {
                    ResponseBody body = response.getBody();
                    if (CheckUtil.isNull(body)) {
                        retry(events, retryCount);
                        SolarEngine.getInstance().getLogger().logInfo(
                            "SELog.RecordLogService", "response body is null"
                        );
                        return;
                    }
                    respText = body.getText();
                    if (CheckUtil.isEmpty(respText)) {
                        retry(events, retryCount);
                        SolarEngine.getInstance().getLogger().logInfo(
                            "SELog.RecordLogService", "body result is empty"
                        );
                        return;
                    }
                    JSONObject jsonObject = new JSONObject(respText);
                    if (!jsonObject.has("status")) {
                        retry(events, retryCount);
                        SolarEngine.getInstance().getLogger().logInfo(
                            "SELog.RecordLogService", "data object no status"
                        );
                        return;
                    }
                } catch (Exception e) {
                    // Any exception here, a JSON parse error included, is handled like a malformed
                    // reply and retried.
                    retry(events, retryCount);
                    SolarEngine.getInstance().getLogger().logInfo(
                        "SELog.RecordLogService", e.toString()
                    );
                    return;
                }

                try {
                    SolarEngine.getInstance().getLogger().logDebug(
                        "SELog.RecordLogService", "event report success!"
                    );
                    // 把数据库对应的数据更新成已发送
                    markSent(events);
                    // Runs after markSent, so the removed rows already carry status 2.
                    removeSentEvents(events);
                    // 检查库里是否还有数据
                    List<EventRecord> list = EventDatabase.getInstance()
                                                          .findPendingRecordLogs(100);
                    // The drain continues until the pending query returns nothing, and each
                    // follow-up batch starts again at retry count 0.
                    int size = list.size();
                    if (size <= 0) {
                        SolarEngine.getInstance().getLogger().logDebug(
                            "SELog.RecordLogService", "db data is clear"
                        );
                        return;
                    }
                    // The next batch is queued on the pool instead of being sent from the callback
                    // thread.
                    executor.submit(new Runnable() {
                        @Override
                        public void run() {
                            upload(list, 0);
                        }
                    });
                } catch (Exception e) {
                    SolarEngine.getInstance().getLogger().logThrowable(e);
                }
            }
        });
    }

    /**
     * 附加签名
     */
    private List<EventRecord> attachSignature(List<EventRecord> list) {
        // Returns a new list of the same record objects; a record that fails to parse is kept
        // unchanged and, unlike the event version, nothing is logged.
        List<EventRecord> cloneList = new ArrayList<>();
        for (EventRecord record : list) {
            try {
                JSONObject jsonObject = new JSONObject(record.eventData);
                String signText = buildSignText(jsonObject);
                JSONObject propObject = jsonObject.optJSONObject("properties");
                if (CheckUtil.isNotEmpty(signText) && CheckUtil.isNotNull(propObject)) {
                    propObject.put("_si", signText);
                }
                record.eventData = jsonObject.toString();
                cloneList.add(record);
            } catch (JSONException e) {
                cloneList.add(record);
            }
        }
        return cloneList;
    }

    /**
     * 重试
     */
    private void retry(final List<EventRecord> events, final int retryCount) {
        // With the default limit of 2, failures at counts 0 and 1 schedule another upload and a
        // failure at count 2 gives 3, so the rows are set to state 3 after three posts.
        final int nextRetryCount = retryCount + 1;
        // 是否已达到最大重试次数
        int maxRetries = SolarEngine.getInstance().getRemoteConfig().receiverRetryTimes;
        // A zero or negative remote value means the default of 2.
        if (maxRetries <= 0) {
            maxRetries = 2;
        }
        if (nextRetryCount > maxRetries) {
            EventDatabase.getInstance().updateRecordLogsState(events, 3);
            return;
        }

        // The retry is queued at once on this reporter's pool, with no delay.
        executor.submit(new Runnable() {
            @Override
            public void run() {
                upload(events, nextRetryCount);
            }
        });
    }

    /**
     * 标记为已发送
     */
    private void markSent(List<EventRecord> events) {
        // Sets state 2, so removeSentEvents deletes rows that are already marked.
        if (CheckUtil.isNotNull(events) && events.size() > 0) {
            EventDatabase.getInstance().updateRecordLogsState(events, 2);
        }
    }

    /**
     * trackEvent uses this to pick a new row's starting state: 0 when connected, 3 otherwise.
     */
    public boolean hasNetwork() {
        return NetworkTypeUtil.isNetworkConnected(
            SolarEngine.getInstance().getContext()
        );
    }

    public void trackEvent(TrackEvent event, boolean fromDb) {
        // A null event is logged and ignored, and a disabled SDK drops the event without storing
        // it.
        if (CheckUtil.isNull(event)) {
            SolarEngine.getInstance().getLogger().logInfo("SELog.RecordLogService", "trackEvent is null");
            return;
        }
        boolean disabled = SolarEngine.getInstance().getSettings().isDisabled();
        if (disabled) {
            return;
        }
        // 存储最新事件
        EventRecord eventRecord = new EventRecord(
            event.getEventProperties().toString(),
            event.getUuid(),
            hasNetwork() ? 0 : 3,
            System.currentTimeMillis(),
            event.getTrackTime(),
            event.getEventType().getEventName(),
            101
        );
        // 如果大于100条,先删除点
        EventDatabase.getInstance().insertRecordLog(eventRecord);
        // Trimming follows the insert so the new row counts toward the 100-row cap.
        EventDatabase.getInstance().trimRecordLogs(100);

        List<EventRecord> eventRecords = new ArrayList<>(); // 待发送列表
        eventRecords.add(eventRecord); // 先把最新数据装进数组
        // The newest record comes first, then up to 99 other rows excluding its id, for at most
        // 100.
        List<EventRecord> oldEventRecords = EventDatabase.getInstance()
                .findRecordLogsExcluding(99, eventRecord.eventId); // 查询旧数据
        if (oldEventRecords.size() > 0) {
            eventRecords.addAll(oldEventRecords); // 添加旧数据
        }
        // 把待发送数据符合条件的改变状态
        if (eventRecords.size() > 0) {
            // Rows go to state 1 before sending, and upload runs on the caller's thread, not
            // through the pool.
            EventDatabase.getInstance().updateRecordLogsState(eventRecords, 1);
            upload(eventRecords, 0);
        }
    }
}
