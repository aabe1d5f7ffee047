/*
 * Builds the parameter maps for ad, session, offer-step, task and user requests. Each starts from
 * SessionParams.instance.params() with user_id added, then adds the keys for its kind. The session
 * and user builders return only that base map.
 */
package com.alrebex.ow.tools

import com.alrebex.rcommonlib.utils.RXLogUtil
import com.alrebex.tools.SessionParams
import com.tinsot.TinsotSDK

object RequestParams {

    private fun buildBaseParams(userId: String): MutableMap<String, Any> {
        return SessionParams.instance.params().apply {
            put("user_id", userId)
        }
    }

    fun buildAdParams(unitId: String, userId: String, adType: Int, offset: Int): MutableMap<String, Any> {
        // Number keys (offset, ad_type) are stored as Int values, not strings, because the map
        // holds Any.
        return buildBaseParams(userId).apply {
            put("unit_id", unitId)
            put("offset", offset)
            put("ad_type", adType)
            // If TinsotSDK.getRuId throws, ruId becomes empty and fpid is left out, so building
            // the ad params still succeeds.
            val ruId = try {
                TinsotSDK.getRuId()
            } catch (e: Throwable) {
                ""
            }
            RXLogUtil.d("get ruid is $ruId")
            if (ruId.isNotEmpty()) {
                put("fpid", ruId)
            }
        }
    }

    fun buildSessionParams(userId: String): MutableMap<String, Any> {
        return buildBaseParams(userId)
    }

    fun buildOfferStepParams(userId: String, offerId: String, step: Int): MutableMap<String, Any> {
        return buildBaseParams(userId).apply {
            put("offer_id", offerId)
            put("step", step)
        }
    }

    fun buildTaskParams(unitId: String, userId: String, offerId: String, taskId: Int): MutableMap<String, Any> {
        return buildBaseParams(userId).apply {
            put("unit_id", unitId)
            put("offer_id", offerId)
            put("task_id", taskId)
        }
    }

    fun buildUserParams(userId: String): MutableMap<String, Any> {
        return buildBaseParams(userId)
    }
}
