/*
 * Asks the attribution server for this install's attribution data and retries until a final answer
 * arrives. requestAttribution builds a signed JSON body, POSTs it through HttpClient and reacts in
 * the callback. Transport failures are resent up to four times per round and then wait 10 seconds
 * through startNetworkPolling, while 2xx answers without usable data wait through startPolling.
 * The counters are instance fields shared by every retry, so one object drives the whole chain. It
 * ends on success, on a status starting with 1 or 2, or when a counter limit is passed.
 */
package com.reyun.solar.engine.report;

import android.util.Pair;

import com.reyun.solar.engine.AttributionListener;
import com.reyun.solar.engine.SolarEngine;
import com.reyun.solar.engine.http.HttpCallback;
import com.reyun.solar.engine.http.HttpClient;
import com.reyun.solar.engine.http.HttpRequest;
import com.reyun.solar.engine.http.HttpResponse;
import com.reyun.solar.engine.http.ResponseBody;
import com.reyun.solar.engine.util.CheckUtil;
import com.reyun.solar.engine.payload.DeviceInfoUtil;
import com.reyun.solar.engine.payload.EventJsonBuilder;
import com.reyun.solar.engine.payload.PrefsCache;
import com.reyun.solar.engine.payload.SignUtil;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * 这个类实现归因的服务
 */
public class AttributionService extends BaseReporter{
    /**
     * 归因请求次数
     */
    private int requestCount = 0;
    /**
     * 归因轮询次数
     */
    private int pollCount = 0;
    /**
     * 归因网络轮询次数
     */
    private int networkPollCount = 0;
    /**
     * 最大轮询次数
     */
    private int maxPollCount;
    /**
     * 构造函数
     */
    public AttributionService(){
            // The limit is read once from the remote config's attRetryLimit, and zero or a
            // negative value falls back to 10. With that default, startPolling gives up on its
            // 11th call.
            this.maxPollCount = SolarEngine.getInstance().getRemoteConfig().attRetryLimit;
            if (this.maxPollCount <= 0) {
                this.maxPollCount = 10;
            }
    }

    /**
     * 构造Body对象
     * @return 封装Body字段
     */
    private Pair<JSONObject,String> buildBody(){
        // Returns the body together with the signature of a fixed subset of its fields. On any
        // exception it returns the partly filled body and whatever signature was computed so far,
        // which is "" if signing was not reached.
        JSONObject result = new JSONObject();
        String urlSignStr = "";
        try {
            // 拼接待签名的字符串
            StringBuilder sb = new StringBuilder();
            // 获取到AppKey
            String appKey = SolarEngine.getInstance().getAppKey();
            result.put("_appkey", appKey);
            result.put("_package_type", 1);
            // The signed text is key=value pairs joined by &, for example
            // _appkey=K&_distinct_id=D&_distinct_id_type=2&_ts=T, or just _appkey=K&_ts=T when
            // there is no distinct id. _package_type goes into the body but is not signed.
            sb.append("_appkey=");
            sb.append(appKey);
            sb.append("&");
            Map<Object,Object> distinctInfoMap = DeviceInfoUtil.getDistinctIdMap();
            String distinctId = (String) distinctInfoMap.get("distinctId");
            // The unboxing cast throws if the map has no distinctIdType entry, and the catch below
            // then returns the partial result.
            int distinctIdType = (Integer) distinctInfoMap.get("distinctIdType");
            // 设置distinctId
            if(CheckUtil.isNotEmpty(distinctId)){
                result.put("_distinct_id", distinctId.trim());
                // 生成String
                sb.append("_distinct_id");
                sb.append("=");
                sb.append(distinctId.trim());
                sb.append("&");
                // 设置distinctId type
                result.put("_distinct_id_type", String.valueOf(distinctIdType));
                // 生成String
                sb.append("_distinct_id_type");
                sb.append("=");
                sb.append(distinctIdType);
                sb.append("&");
            }
            // The same timestamp string goes into both the body and the signed text, so the two
            // match.
            String timeStamp = String.valueOf(System.currentTimeMillis());
            result.put("_ts", timeStamp);
            sb.append("_ts");
            sb.append("=");
            sb.append(timeStamp);
            // 做签名
            urlSignStr = SignUtil.hmacMd5Hex(new String(sb), SignUtil.getSecretSalt());

            // 判断是否是退出归因系统OptOut
            if(SolarEngine.getInstance().getConfig().isOptOut()) {
                // Signing has already happened at this point, so opting out only drops the device
                // identifiers added below. Those fields are never part of the signed text.
                return new Pair<>(result, urlSignStr);
            }
            // 生成json体的时候加入谷歌广告标识符GAID和AndroidID
            String gaid = PrefsCache.getStringCached("adid", "");
            // Empty cached values are left out rather than sent as empty fields.
            if(CheckUtil.isNotEmpty(gaid)){
                result.put("_gaid", gaid);
            }
            String androidId = PrefsCache.getStringCached("android_id", "");
            if(CheckUtil.isNotEmpty(androidId)){
                result.put("_android_id", androidId);
            }
        } catch (Exception e) {
            SolarEngine.getInstance().getLogger().logException(e);
            EventJsonBuilder.logRecordFromEvent(20005,e.toString(),null,"SELog.GetAttributionService","composeBody()",0);
        }

        return new Pair<>(result, urlSignStr);

    }

    /**
     * 归因网络轮询
     * @param listener 实现归因回调
     */
    private void startNetworkPolling(final AttributionListener listener) {
        // This counter grows across rounds and is never reset, so after ten scheduled waits the
        // 11th call fails with 1001. At four requests per round, that is 44 failed requests.
        networkPollCount++;
        if(networkPollCount > 10){
            // Without a listener, the chain simply stops with no notification.
            if(CheckUtil.isNotNull(listener)){
                EventJsonBuilder.logRecordFromEvent(20009,"get attribution failed,errorCode:1001",null,"SELog.GetAttributionService","startNetWorkPolling()",networkPollCount);
                listener.onAttributionFail(1001);
            }
            return;
        }
        // A new Timer per call; its thread runs requestAttribution after 10 seconds.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Cancelling the timer inside its own task ends the timer's thread after this
                // single run.
                timer.cancel();
                requestAttribution();
            }
        }, 10000);
    }

    /**
     * 归因结果轮询
     * @param listener 实现归因回调
     */
    private void startPolling(final AttributionListener listener) {
        // 记录调用失败次数
        pollCount++;
        // 获取失败次数
        int storedPollCount = PrefsCache.getInt("attribution_retry_times", 0);
        // The persisted counter is increased on every call, including the one that gives up, while
        // pollCount counts only the calls on this object.
        PrefsCache.putInt("attribution_retry_times", storedPollCount + 1);
        // Example with maxPollCount 10: calls 1 to 10 schedule a new request, and call 11 reports
        // 1002.
        if(pollCount > maxPollCount){
            if(CheckUtil.isNotNull(listener)){
                EventJsonBuilder.logRecordFromEvent(20009,"get attribution failed,errorCode:1002",null,"SELog.GetAttributionService","startPolling()",maxPollCount);
                listener.onAttributionFail(1002);
            }
            return;
        }
        try {
            int dateInterval = SolarEngine.getInstance().getRemoteConfig().attRequestInterval;
            // 轮询间隔：未配置时为7秒，配置大于3秒时扣除下方固定等待的3秒
            int timeInterval = 0;
            if(dateInterval <= 0){
                timeInterval = 7000;
            }else if(dateInterval > 3){
                // Example: an interval of 10 seconds gives 7000 ms here plus the 3000 ms sleep, 10
                // seconds in all. An interval of 1 to 3 seconds leaves timeInterval at 0, so only
                // the 3-second sleep applies.
                timeInterval = dateInterval*1000 - 3000;
            }

            // The sleep blocks the thread running the callback, which is one of TaskExecutor's
            // three pool workers.
            Thread.sleep(3000);
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    timer.cancel();
                    requestAttribution();
                }
            }, timeInterval);
        } catch (Exception e) {
            // If the sleep is interrupted, control lands here, no further request is scheduled and
            // the listener is not told.
            EventJsonBuilder.logRecordFromEvent(20005,e.toString(),null,"SELog.GetAttributionService","getAttribution()",0);
            SolarEngine.getInstance().getLogger().logException(e);
        }
    }

    /**
     * 请求归因(http请求逻辑)
     */
    public void requestAttribution(){
        // 获取到监听
        final AttributionListener listener = SolarEngine.getInstance().getConfig().getAttributionListener();
        // 构造Body
        Pair<JSONObject,String> resultParamsPair = this.buildBody();
        // buildBody runs again on every retry, so each attempt carries a fresh timestamp and
        // signature.
        JSONObject resultParams = resultParamsPair.first;
        String urlSignStr = resultParamsPair.second;
        SolarEngine.getInstance().getLogger().logInfo("SELog.GetAttributionService", "body:" + resultParams.toString());
        // 获得超时时间
        int timeout = SolarEngine.getInstance().getRemoteConfig().attTimeout;
        // attTimeout is in seconds, so 5 becomes 5000 ms, and zero or a negative value falls back
        // to 60000 ms.
        if(timeout > 0){
            timeout = timeout*1000;
        }else{
            timeout = 60*1000;
        }
        // 构建请求
        HttpRequest httpRequest = HttpRequest.create()
                .setUrl("https://api-receiver.attribution.example/receiver/api/sdk/attr").setSignature(urlSignStr).setTimeout(timeout)
                .setBody(resultParams.toString().replaceAll("\n",""));
        // 发起请求
        HttpClient.getInstance().send(httpRequest, new HttpCallback() {
            // Calls 1 to 3 resend at once; the 4th resets requestCount and hands over to
            // startNetworkPolling, so each round is four requests.
            @Override
            public void onFailure(HttpRequest request, HttpResponse response) {
                // requestCount is shared, so it counts consecutive failures across resends until
                // it is reset after the 4th.
                requestCount++;
                if(requestCount > 3){
                    requestCount = 0;
                    startNetworkPolling(listener);
                }else{
                    // The first resends follow immediately, with no delay between attempts.
                    requestAttribution();
                }
            }

            // Every unusable result schedules another poll through startPolling. This covers a
            // null response, no body, empty text, no status or data, empty data, a status other
            // than 0 outside the 1 and 2 prefixes, missing user_data, and parse errors.
            @Override
            public void onSuccess(HttpRequest httpRequest, HttpResponse httpResponse) {
                // 为空的处理
                if(CheckUtil.isNull(httpResponse)){
                    SolarEngine.getInstance().getLogger().logInfo("SELog.GetAttributionService", "http response is null");
                    startPolling(listener);
                    return;
                }
                try {
                    ResponseBody responseBody = httpResponse.getBody();
                    if(CheckUtil.isNull(responseBody)){
                        SolarEngine.getInstance().getLogger().logInfo("SELog.GetAttributionService", "response body is null");
                        startPolling(listener);
                        return;
                    }
                    // getText never returns null, so the empty check below also covers a body with
                    // no text.
                    String resultInStr = responseBody.getText();
                    if(CheckUtil.isEmpty(resultInStr)){
                        SolarEngine.getInstance().getLogger().logInfo("SELog.GetAttributionService", "body result is empty");
                        startPolling(listener);
                        return;
                    }
                    SolarEngine.getInstance().getLogger().logDebug("SELog.GetAttributionService", "get attribution result------:" + resultInStr);
                    // 获取到的状态码
                    JSONObject bodyResultJO = new JSONObject(resultInStr);
                    if(!bodyResultJO.has("status")){
                        SolarEngine.getInstance().getLogger().logInfo("SELog.GetAttributionService", "data object no status");
                        startPolling(listener);
                        return;
                    }
                    int status = bodyResultJO.optInt("status");
                    String statusStr = String.valueOf(status);
                    // Example: status 1001 or 2 ends attribution with onAttributionFail(status)
                    // and no more polling, while 0, 3 or -1 go on to the data checks. Because this
                    // check comes first, a final failure needs no data.
                    if(statusStr.startsWith("1") || statusStr.startsWith("2")){
                        // 状态码以1或2开头时归因失败，不再轮询
                        if(CheckUtil.isNotNull(listener)){
                            EventJsonBuilder.logRecordFromEvent(20009,"get attribution failed,errorCode:" + status,null,"SELog.GetAttributionService","startPolling()",0);
                            listener.onAttributionFail(status);
                        }
                        return;
                    }

                    if(!bodyResultJO.has("data")){
                        SolarEngine.getInstance().getLogger().logInfo("SELog.GetAttributionService", "data object no data");
                        startPolling(listener);
                        return;
                    }
                    JSONObject dataJO = bodyResultJO.optJSONObject("data");

                    // optJSONObject gives null when data is not an object, so a string or array
                    // value also leads to polling.
                    if(CheckUtil.isNull(dataJO) || dataJO.length() <= 0){
                        SolarEngine.getInstance().getLogger().logInfo("SELog.GetAttributionService", "data object is null");
                        startPolling(listener);
                        return;
                    }

                    // Only status 0 can succeed.
                    if(statusStr.equals("0")){
                        JSONObject userDataJO = dataJO.optJSONObject("user_data");
                        if(CheckUtil.isNotNull(userDataJO)){
                            // 数据可用
                            if(CheckUtil.isNotNull(listener)){
                                EventJsonBuilder.logRecordFromEvent(20008,null,null,"SELog.GetAttributionService","requestAttribution()",0);
                                // The listener is called before the data is cached, and the cache
                                // is written even when no listener is set.
                                listener.onAttributionSuccess(userDataJO);
                            }
                            // 把数据缓存到本地
                            PrefsCache.putString("attribution_cache", userDataJO.toString());
                        }else{
                            startPolling(listener);
                        }
                        return;
                    }
                    startPolling(listener);
                } catch (Exception e) {
                    EventJsonBuilder.logRecordFromEvent(20003,e.toString(),null,"SELog.GetAttributionService","onSuccess()",0);
                    startPolling(listener);
                }
            }
        });
    }
}
