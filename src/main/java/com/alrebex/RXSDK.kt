/*
 * Initializes the ad SDK once per process and tells registered listeners whether it worked. init
 * passes the work to a background executor. initSdk answers at once on GDPR refusal, when already
 * initialized or when the app id is empty. Otherwise it marks the state INITIALIZING, stores the
 * app id, flags new users, sets up a persistent uid and starts the trackers before startInit.
 * startInit either reports success from a valid settings cache or fetches remote settings, whose
 * listener parses them and calls notifyInitSuccess or notifyInitFailure. Both outcomes answer and
 * clear initListeners under listenerLock.
 */
package com.alrebex

import android.app.Application
import android.content.Context
import android.text.TextUtils
import com.alrebex.cache.database.core.AppDatabase
import com.alrebex.core.RXSdkAdImpl
import com.alrebex.core.SdkConfigParser
import com.alrebex.http.HttpClient
import com.alrebex.http.HttpConfigProvider
import com.alrebex.http.HttpManager
import com.alrebex.out.RXSdkAd
import com.alrebex.rcommonlib.ext.HashUtils
import com.alrebex.rcommonlib.nohttp.listener.RCustomResponseListener
import com.alrebex.rcommonlib.nohttp.rest.Response
import com.alrebex.rcommonlib.tools.AsyncExecutor
import com.alrebex.rcommonlib.tools.ToolsManager
import com.alrebex.rcommonlib.utils.DensityUtils
import com.alrebex.rcommonlib.utils.RXLogUtil
import com.alrebex.rcommonlib.utils.SharedPrefUtil
import com.alrebex.rcommonlib.utils.runIfFalse
import com.alrebex.tools.SdkInitializer
import com.alrebex.tools.SessionParams
import com.alrebex.tools.eventagent.EventAgent
import com.alrebex.tools.trace.TraceManager
import com.alrebex.track.Tracker
import com.alrebex.utils.RedirectResolver
import java.util.concurrent.atomic.AtomicBoolean
import org.json.JSONObject

object RXSDK {

    /**
     * Volatile because initSdk reads it outside any lock while the init actions write it, possibly
     * from another thread; 0 means init has not started, and other values come from State.
     */
    @Volatile
    internal var initState: Int = 0
    private var appId: String? = null
    private var newUser: Boolean = false
    /**
     * Every add, remove and flush happens under listenerLock, since initSdk and the init actions
     * can run on different threads.
     */
    internal val initListeners: MutableList<RXSDKInitListener> = mutableListOf()
    private val appIdLock = Object()
    private val listenerLock = Object()
    /**
     * Passed to runIfFalse by both notify methods; only the cache path in startInit sets it true,
     * and only after notifying success.
     */
    private var settingsReady = AtomicBoolean(false)
    /**
     * Stays empty until initUid runs, so RXUid read before init returns an empty string.
     */
    private var rxUid = ""
    /**
     * While false, every initSdk call fails with NO_GDPR_AUTH before any state changes.
     */
    private var gdprAuth = true

    /**
     * The listener is registered first so the final flush can reach it; each early-return branch
     * answers it directly and removes it from the list, so it is not answered a second time.
     */
    private fun initSdk(listener: RXSDKInitListener?, appId: String) {
        listener?.also {
            synchronized(listenerLock) {
                initListeners.add(it)
            }
            RXLogUtil.d("setting RXSDKInitListener success, initListener != null")
        }
        if (!gdprAuth) {
            RedirectResolver.reportInitFailureAsync()
            synchronized(listenerLock) {
                listener?.onSDKInitFailure(RXError.NO_GDPR_AUTH)
                if(listener != null && initListeners.contains(listener)) {
                    initListeners.remove(listener)
                }
            }
            return
        }
        if (isInitialized()) {
            synchronized(listenerLock) {
                listener?.onSDKInitSuccess()
                if(listener != null && initListeners.contains(listener)) {
                    initListeners.remove(listener)
                }
            }
            return
        }
        if (TextUtils.isEmpty(appId)) {
            synchronized(listenerLock) {
                listener?.onSDKInitFailure(RXError.EMPTY_APP_ID)
                if(listener != null && initListeners.contains(listener)) {
                    initListeners.remove(listener)
                }
            }
            return
        }
        // A call made during INITIALIZING only leaves its listener queued, and the flush at the
        // end of the running init answers it.
        if (initState == State.INITIALIZING) {
            return
        }
        // Checks the state again under appIdLock, so two callers that both passed the unlocked
        // check start init only once; a state of 0 or INIT_BAD_RESP lets a new attempt run.
        synchronized(appIdLock) {
            if (initState != State.INITIALIZING) {
                initState = State.INITIALIZING
                RXSDK.appId = appId
                RXLogUtil.d("setting appid success, appid:${RXSDK.appId}")
                checkNewUser()
                initUid()
                initTrackers()
                // All of this, startInit included, runs while appIdLock is held, so a concurrent
                // caller waits here until the request is issued or the cache result is delivered.
                startInit()
            }
        }
    }

    internal fun notifyInitFailure() {
        settingsReady.get().runIfFalse(InitFailureAction())
    }

    /**
     * The cache counts only if the dao reports it valid and there is at least one setting row; an
     * empty table forces a network fetch.
     */
    private fun hasValidCache(): Boolean {
        val dao = AppDatabase.getInstance().settingDao()
        return dao.isCacheValid() && dao.getSettingAll().isNotEmpty()
    }

    private fun checkNewUser() {
        // The flag stays 0 only until first init writes 1, so later launches read as returning
        // users; a retried init in the same process keeps a new user new.
        newUser = newUser || SharedPrefUtil.get(AppLifecycleManager.getInstance().getContext(), Const.SharedPrefKeys.SP_SDK, Const.SharedPrefKeys.SP_SDK_IS_NEW_USER, 0) == 0
        if (newUser) {
            SharedPrefUtil.put(AppLifecycleManager.getInstance().getContext(), Const.SharedPrefKeys.SP_SDK, Const.SharedPrefKeys.SP_SDK_IS_NEW_USER, 1)
        }
    }

    /**
     * Keeps an in-memory uid across retries. Otherwise it reads rx_uid from the rx_user prefs and,
     * only if that is also empty, hashes the time, device info, network info and app id and saves
     * the result, so the uid stays fixed across launches.
     */
    private fun initUid() {
        if (rxUid.isEmpty()) {
            val context = AppLifecycleManager.getInstance().getContext()
            rxUid = SharedPrefUtil.get(context, "rx_user", "rx_uid", "")
            if (rxUid.isEmpty()) {
                rxUid = HashUtils.hash(
                    "${System.currentTimeMillis()}" +
                            DensityUtils.deviceInfo() +
                            DensityUtils.networkInfo(context) + appId
                )
                SharedPrefUtil.put(context, "rx_user", "rx_uid", rxUid)
            }
        }
    }

    /**
     * Must run after appId and rxUid are set: EventAgent and the trace tag use appId (the !!
     * throws if it is null), and the tracker params carry rxuid and new_user as 1 or 0.
     */
    private fun initTrackers() {
        HttpManager.init(HttpConfig())
        ToolsManager.init(AppLifecycleManager.getInstance().getContext())
        SessionParams.instance.params()
        EventAgent.init(AppLifecycleManager.getInstance().getContext(), appId)
        TraceManager.instance.apply {
            init(AppLifecycleManager.getInstance().getContext().applicationContext as Application)
            addTag("RXSDK_APPID", appId!!)
            addTag("RXSDK_VERSION", "3011")
        }
        Tracker.getInstance().start(
            AppLifecycleManager.getInstance().getContext().applicationContext,
            params = SessionParams.instance.params().apply {
                put("new_user", if (newUser) 1 else 0)
                put("rxuid", RXUid)
            }
        )
    }

    /**
     * Returns a new RXSdkAd on every call; nothing here checks that init has finished.
     */
    fun createRXSdkAd(): RXSdkAd = RXSdkAdImpl()

    val appID get() = appId

    var GDPRAuth
        get() = gdprAuth
        set(value) {
            gdprAuth = value
        }

    val RXUid
        get() = rxUid

    /**
     * Returns at once; initSdk runs on AsyncExecutor, so listener callbacks do not arrive on the
     * caller's thread.
     */
    fun init(appId: String, initListener: RXSDKInitListener?) {
        AsyncExecutor.execute {
            initSdk(initListener, appId)
        }
    }

    fun isInitialized(): Boolean {
        return initState == State.INITIALIZED
    }

    fun setThrowableLogMode(throwableMode: Boolean) {
        Const.DebugFlags.onlineThrowable = throwableMode
    }

    /**
     * On a cache hit, success is reported with isFirst false and settingsReady becomes true
     * afterwards. Otherwise the settings endpoint is requested with the session params, and
     * SettingsListener handles the result.
     */
    private fun startInit() {
        Tracker.getInstance().track("rx_init")
        if (hasValidCache()) {
            notifyInitSuccess(false)
            settingsReady.set(true)
            return
        }
        HttpClient.request(
            "https://settings.adsdk.example/ad/v1",
            SessionParams.instance.params(),
            SettingsListener()
        )
    }

    /**
     * isFirst is true only for a fresh settings response and false on the cache path; it goes into
     * the rx_init_success event.
     */
    internal fun notifyInitSuccess(isFirst: Boolean) {
        settingsReady.get().runIfFalse(InitSuccessAction(isFirst))
    }


    class SettingsListener : RCustomResponseListener<String>() {

        override fun onRequestSucceed(what: Int, response: Response<String>?) {
            if (response != null) {
                try {
                    val obj = JSONObject(response.get())
                    // Only status 1 counts as success; a missing status defaults to 2 and takes
                    // the failure branch.
                    if (obj.optInt("status", 2) == 1) {
                        // State is set to INITIALIZED only once the settings are parsed; a parse
                        // exception fails the init.
                        SdkConfigParser().parse(obj.optJSONObject("data"))
                        initState = State.INITIALIZED
                        //通知初始化完成
                        notifyInitSuccess(true)
                    } else {
                        RXLogUtil.d("RSDK init failure! Error code: ${obj.optInt("status")} Error msg: ${obj.optString("msg")}")
                        notifyInitFailure()
                    }
                } catch (e: Exception) {
                    if (Const.DebugFlags.debug) {
                        e.printStackTrace()
                    }
                    RXLogUtil.d("RSDK init failure! Parse params error: ${e.message}")
                    notifyInitFailure()
                }
            } else {
                RXLogUtil.d("RSDK init failure! Server response is empty")
                notifyInitFailure()
            }
        }

        /**
         * Network failures and HTTP code errors both end in notifyInitFailure, which leaves
         * initState at INIT_BAD_RESP so a later init call can try again.
         */
        override fun onRequestFailed(what: Int, response: Response<String>?) {
            RXLogUtil.d("SDK初始化失败!看看网络原因还是服务器原因？请求:[https://settings.adsdk.example/ad/v1]$response ---> ${response?.exception?.message}")
            notifyInitFailure()
        }

        override fun onCodeError(what: Int, response: Response<String>?) {
            RXLogUtil.d("初始化响应失败! 看看错误码-httpcode: [${response!!.responseCode()}] --> ：$response")
            notifyInitFailure()
        }
    }

    class HttpConfig : HttpConfigProvider {
        override fun getApplicationContext(): Context {
            return AppLifecycleManager.getInstance().getContext()
        }

        override fun isDebug(): Boolean {
            return Const.DebugFlags.debug
        }
    }

    /**
     * Sets INITIALIZED, then calls each pending listener once and removes it through the iterator
     * in the same pass, so the list is empty afterwards, before tracking the event and starting
     * SdkInitializer.
     */
    internal class InitSuccessAction(private val isFirst: Boolean) : () -> Unit {
        override fun invoke() {
            initState = State.INITIALIZED
            synchronized(listenerLock) {
                val iterator = initListeners.iterator()
                while(iterator.hasNext()) {
                    iterator.next().onSDKInitSuccess()
                    iterator.remove()
                }
            }
            Tracker.getInstance().track(
                "rx_init_success",
                mutableMapOf("is_first" to isFirst)
            )
            SdkInitializer().start(AppLifecycleManager.getInstance().getContext())
        }
    }

    /**
     * Every pending listener gets BAD_INIT_RESPONSE whatever the real cause, and the INIT_BAD_RESP
     * state lets a later initSdk start over; the tracked event always carries is_first false.
     */
    internal class InitFailureAction : () -> Unit {
        override fun invoke() {
            initState = State.INIT_BAD_RESP
            synchronized(listenerLock) {
                val iterator = initListeners.iterator()
                while(iterator.hasNext()) {
                    iterator.next().onSDKInitFailure(RXError.BAD_INIT_RESPONSE)
                    iterator.remove()
                }
            }
            Tracker.getInstance().track("rx_init_failure",mutableMapOf("is_first" to false))
        }
    }

    interface RXSDKInitListener {
        fun onSDKInitSuccess()
        fun onSDKInitFailure(error: RXError)
    }

    /**
     * 0 (the field default) means not started, 3 initializing, 1 done and 2 failed; only
     * INITIALIZING stops a new attempt.
     */
    private object State {
        const val INITIALIZING = 3
        const val INITIALIZED = 1
        const val INIT_BAD_RESP = 2
    }
}
