/*
 * Sends named events through Tracker, each with a linked map built in a fixed order: unit_id and
 * unit_resource_id when non-empty, then any extras, then tinsot_ruid, then CommonParams.params().
 * Later puts overwrite earlier ones, so common params win over any key they share, and extras can
 * replace unit_id or unit_resource_id.
 */
package com.alrebex.ow.track

import android.text.TextUtils
import com.alrebex.ow.core.manager.CommonParams
import com.alrebex.track.Tracker
import com.tinsot.TinsotSDK

object EventTracker {

    @JvmStatic
    fun trackEvent(eventName: String, unitId: String?, resourceId: String? = null) {
        Tracker.getInstance().track(
            eventName,
            linkedMapOf<String, Any?>().apply {
                // TextUtils.isEmpty is true for both null and empty strings, so neither case adds
                // a key.
                if (!TextUtils.isEmpty(unitId)) {
                    put("unit_id", unitId)
                }
                if (!TextUtils.isEmpty(resourceId)) {
                    put("unit_resource_id", resourceId)
                }
                // A throwing TinsotSDK.getRuId is swallowed, so the event is still sent without
                // tinsot_ruid.
                try {
                    put("tinsot_ruid", TinsotSDK.getRuId())
                } catch (e: Throwable) {
                }
                putAll(CommonParams.params())
            }
        )
    }

    @JvmStatic
    fun trackEventWithParams(eventName: String, unitId: String?, resourceId: String?, extras: Map<String, Any?>) {
        Tracker.getInstance().track(
            eventName,
            linkedMapOf<String, Any?>().apply {
                if (!TextUtils.isEmpty(unitId)) {
                    put("unit_id", unitId)
                }
                if (!TextUtils.isEmpty(resourceId)) {
                    put("unit_resource_id", resourceId)
                }
                // Null extra values are kept as entries because the map accepts Any?.
                extras.keys.forEach {
                    put(it, extras[it])
                }
                try {
                    put("tinsot_ruid", TinsotSDK.getRuId())
                } catch (e: Throwable) {
                }
                putAll(CommonParams.params())
            }
        )
    }
}
