/*
 * Implements the offer wall as a lazily created singleton that holds the reward listener and a
 * cached user id. The id is kept both in memory and in shared preferences, so getUserId falls back
 * to the stored value when the memory copy is empty. Setting an id passes it on to the offer,
 * user, pack, session and task managers, then initialises the Tinsot SDK. Starting the wall hands
 * the config to RXWallActivity as an intent extra.
 */
package com.alrebex.ow.api

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import com.alrebex.AppLifecycleManager
import com.alrebex.cache.database.entity.OWSetting
import com.alrebex.cache.database.repository.ConfigHelper
import com.alrebex.ow.core.manager.OfferManager
import com.alrebex.ow.core.manager.RewardManager
import com.alrebex.ow.core.manager.SessionManager
import com.alrebex.ow.core.manager.TaskManager
import com.alrebex.ow.core.manager.UserManager
import com.alrebex.ow.entity.OWConfig
import com.alrebex.ow.mvp.RXWallActivity
import com.alrebex.rcommonlib.utils.RXLogUtil
import com.alrebex.rcommonlib.utils.SharedPrefUtil
import com.tinsot.TinsotSDK

class RXWallImpl : RXWall {

    private var offerWallRewardListener: RXWallRewardListener? = null

    override fun getOWSetting() : OWSetting? {
        return ConfigHelper.getOWSetting()
    }

    override fun getOfferWallRewardListener(): RXWallRewardListener? {
        return offerWallRewardListener
    }

    override fun getUserId(): String {
        if (TextUtils.isEmpty(mUserId)) {
            mUserId = SharedPrefUtil.getString(AppLifecycleManager.getInstance().getContext(),OW_PREF, USER_ID_KEY, "")
        }
        return mUserId
    }


    private var mUserId: String = ""

    override fun getUserRewarded(): Long {
        // Goes through getUserId rather than mUserId, so an id saved in an earlier run still
        // counts after a restart.
        if (TextUtils.isEmpty(getUserId())) {
            return 0
        }
        return RewardManager.getTotalReward()
    }

    override fun setOfferWallRewardListener(rxWallRewardListener: RXWallRewardListener) {
        this.offerWallRewardListener = rxWallRewardListener
    }

    //there are two operations when set user id:
    // 1. set and store the userId into preference.
    // 2. set userId to some core module for later user.
    override fun setUserId(userId: String) {
        // An empty id is logged and dropped, which leaves the previous id, the preferences and the
        // managers untouched.
        if(userId.isEmpty()) {
            RXLogUtil.e("UserId must not be null: $userId")
            return
        }
        mUserId = userId
        SharedPrefUtil.putString(AppLifecycleManager.getInstance().getContext(),OW_PREF, USER_ID_KEY, userId)
        OfferManager.onUserIdSet()
        UserManager.setUserId(userId)
        com.alrebex.ow.core.pack.PackManager.onUserIdSet()
        // The usage tracker refreshes only inside this callback, once the time limit fetch for
        // this id reports back; both callback arguments are ignored.
        SessionManager.fetchTimeLimit(userId) { _, _ ->
            com.alrebex.ow.core.usage.UsageTracker.update()
        }
        TaskManager.onUserIdSet()
        // Any Throwable from SDK init is printed and swallowed, and by then the id is already
        // stored and passed on.
        try {
            TinsotSDK.init()
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }


    override fun startOfferWall(context: Context, config: OWConfig) {
        val activity = AppLifecycleManager.getInstance().getCurrentActivity()
        val intent = Intent(activity, RXWallActivity::class.java)
        intent.putExtra(CONFIG_INTENT, config)
        context.startActivity(intent)
    }


    companion object {
        const val OW_PREF = "ow_pref"
        const val CONFIG_INTENT = "ow_config"
        const val OW_USER_REWARD = "ow_userreward"
        private const val USER_ID_KEY = "ow_userid"


        private val INSTANCE_HOLDER by lazy {
            RXWallImpl()
        }

        fun getInstance(): RXWall {
            return INSTANCE_HOLDER
        }
    }
}
