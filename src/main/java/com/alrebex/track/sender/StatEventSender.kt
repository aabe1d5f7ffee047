package com.alrebex.track.sender

import com.alrebex.Const
import com.alrebex.rcommonlib.nohttp.NoHttp
import com.alrebex.rcommonlib.nohttp.RequestMethod
import com.alrebex.rcommonlib.nohttp.rest.StringRequest
import com.alrebex.track.event.Event
import org.json.JSONArray
import org.json.JSONObject

/**
 * Posts each event to the SDK's stat server as the form field message=[{"key": name, "value": "<params JSON>"}],
 * on the calling (scheduler) thread; the value holds the common and custom params, user_id, re_id and time_stamp.
 */
internal class StatEventSender : EventSender() {

    override fun getUrl(): String = Const.ApiUrls.RSDKAnalytics_URL

    override fun send(pEvent: Event, pUrl: String) {
        super.send(pEvent, pUrl)
        // Custom params override common ones with the same key. user_id, re_id and time_stamp then
        // override both.
        val value = JSONObject(pEvent.getCommonParams() + pEvent.getCustomParams())
            .put("user_id", pEvent.userId)
            .put("re_id", pEvent.reId)
            .put("time_stamp", pEvent.getTimeStamp())
        // The value is the params JSON as a string, not a nested object.
        val message = JSONArray().put(JSONObject().put("key", pEvent.eventName).put("value", value.toString()))
        NoHttp.startRequestSync(StringRequest(pUrl, RequestMethod.POST).apply { add(mapOf("message" to message.toString())) })
    }
}
