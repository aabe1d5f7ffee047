package com.beldaza

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Looper
import android.provider.Settings
import android.webkit.WebView
import com.beldaza.models.PayData
import com.beldaza.models.RoleInfo
import channel.ChannelService
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import stubs.StandInServer
import java.net.HttpURLConnection
import java.net.URL
import java.lang.reflect.InvocationHandler
import java.net.URLDecoder
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
class GameSdkTest {
    /**
     * Callbacks append to this list while await's polling reads it, and a copy-on-write list lets
     * each read see a whole snapshot.
     */
    private val results = CopyOnWriteArrayList<String>()
    private lateinit var activity: Activity
    /**
     * Both are getters, so each use reads the current application and its sdkInstance again.
     */
    private val app get() = MainApplication.getInstance()
    private val sdk get() = app.sdkInstance

    @Before
    fun setUp() {
        StandInServer.start()
        StandInServer.reset()
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The activation report is expected to carry this id as act_unique_id.
        Settings.Secure.putString(activity.contentResolver, Settings.Secure.ANDROID_ID, "android-1")
        // Every test begins with the account player aged 20 and with channel payments not going
        // through, so tests that need paid orders call setPaid(true) themselves.
        ChannelService.setAccount("player", 20)
        ChannelService.setPaid(false)
        // Each callback is stored as its kind, a space and the raw result; json, payResult and
        // awaitAge split it back on that first space.
        app.zqgameSdkListener = object : ZqgameSdkListener {
            override fun onInitComplete(result: String) { results += "init $result" }
            override fun onLoginResult(result: String) { results += "login $result" }
            override fun onLogoutResult(result: String) { results += "logout $result" }
            override fun onChangeAccountResult(result: String) { results += "change $result" }
            override fun onPayResult(result: String) { results += "pay $result" }
            override fun onExitAppResult() { results += "exit" }
            override fun onResult(result: String) { results += "result $result" }
        }
    }

    @Test
    fun initAgreedAsksPermissionsReportsActivationAndFetchesTheConfig() {
        start()
        assertEquals("10001", await("activation") { reports("activation").firstOrNull() }.getString("act_game_id"))
        assertEquals("android-1", reports("activation")[0].getString("act_unique_id"))
        assertEquals(1, json("init").getInt("code"))
        // Agreeing stores 1 under SP_PROTOCOL_KEY, while the declined test expects the default 0.
        assertEquals(1, activity.getSharedPreferences("protocol_sp", 0).getInt("SP_PROTOCOL_KEY", 0))
        // Init also fetches the tip file from the static host, and the test ends only once that
        // request has arrived.
        await("tip") { StandInServer.received("static.gamesdk.example/tip/tip.json").firstOrNull() }
    }

    @Test
    fun initDeclinedReportsActivationWithoutAskingPermissions() {
        // Calls init directly instead of start(), so the privacy dialog is declined and no
        // permission answer is given.
        sdk.initCommonSdkObject(activity)
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE)
        await("activation") { reports("activation").firstOrNull() }
        // Declining skips the permission request entirely, yet activation is still reported.
        assertNull(shadowOf(activity).lastRequestedPermission)
        assertEquals(0, activity.getSharedPreferences("protocol_sp", 0).getInt("SP_PROTOCOL_KEY", 0))
    }

    @Test
    fun gameManagedPermissionsReportActivationOnceTheAdvertisingIdArrives() {
        // With an empty ANDROID_ID, the OAID is the only id left for the activation report.
        Settings.Secure.putString(activity.contentResolver, Settings.Secure.ANDROID_ID, "")
        // The subclass answers isUseGamePermission with true, so the game handles permissions and
        // activation waits for the advertising id.
        val sdk = object : ChannelSdkObject() {
            override fun getPropertiesByKey(key: String) = if (key == "isUseGamePermission") "true" else super.getPropertiesByKey(key)
        }
        sdk.initCommonSdkObject(activity)
        // the OAID SDK's callback, after init
        val onSupport = Class.forName("com.beldaza.SdkCommonObject\$OnSupportHandler").declaredConstructors[0]
            .apply { isAccessible = true }.newInstance(sdk) as InvocationHandler
        // Builds the private OnSupportHandler by reflection, with the SDK object as its
        // constructor argument, and calls it as an InvocationHandler with a null proxy and method
        // and the arguments true and an Oaid.
        onSupport.invoke(null, null, arrayOf(true, Oaid("oaid-1")))
        assertEquals("oaid-1", await("activation") { reports("activation").firstOrNull() }.getString("act_unique_id"))
    }

    /**
     * The handler receives this object as the OAID supplier; its getOAID returns the id it was
     * given.
     */
    class Oaid(private val id: String) {
        fun getOAID() = id
    }

    @Test
    fun deniedPermissionsAreRecordedAndNotAskedAgain() {
        start(granted = false)
        await("activation") { reports("activation").firstOrNull() }
        // With every permission denied, start() leaves the refusal flag stored in sdkpermission.
        assertTrue(activity.getSharedPreferences("sdkpermission", 0).getBoolean("permission_refuse_status", false))
        val asked = shadowOf(activity).lastRequestedPermission
        sdk.initCommonSdkObject(activity)
        // A second init must not request permissions again, so the last request stays the same
        // object.
        assertSame(asked, shadowOf(activity).lastRequestedPermission)
    }

    @Test
    fun loginReturnsTheAccountReportsItAndTellsTheAge() {
        start()
        login()
        val login = json("login")
        assertEquals("player", login.getString("PlatAccount"))
        assertEquals("4", login.getString("status"))
        val report = await("login report") { reports("login").firstOrNull() }
        assertEquals("player", report.getString("act_account_id"))
        // The login report carries the same session id that the login callback gave.
        assertEquals(login.getString("SessionId"), report.getString("act_session_id"))
        // 20 is the age setUp gave the channel account.
        awaitAge(20)
    }

    @Test
    fun anAccountSwitchMakesTheNewAccountTheSdksWithItsAge() {
        start()
        login()
        // Payment is enabled before the switch, so the 20000 order below is refused by the age 10
        // cap rather than left unpaid, as the toast confirms.
        ChannelService.setPaid(true)
        ChannelService.setAccount("kid", 10)
        sdk.changeAccount()
        await("switch") { results.firstOrNull { it.startsWith("change ") } }
        assertEquals("kid", json("change").getString("PlatAccount"))
        awaitAge(10)
        app.pay(order("o-6", 20000))
        assertEquals("11", await("refused") { payResult("o-6") }.getString("status"))
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("该商品价格超过了您的单笔充值上限"))
        sdk.enterGame(RoleInfo("r-1", "Hero", 3, "s-9"))
        // The role report must name the switched-to account, kid.
        assertEquals("kid", await("role report") { reports("role").firstOrNull() }.getString("act_account_id"))
    }

    @Test
    fun eachPaymentAddsToTheMonthTotalUntilTheCapRefuses() {
        // The server starts with 10200 paid this month by player. The two 4900 orders bring the
        // total to 15100 and then 20000, and the third, which would make 24900, is refused.
        start("""{"recharge": {"player": 10200}}""")
        ChannelService.setAccount("player", 12)
        login()
        awaitAge(12)
        ChannelService.setPaid(true)
        for (id in listOf("m-1", "m-2")) {
            app.pay(order(id, 4900))
            assertEquals("10", await(id) { payResult(id) }.getString("status"))
            await("payment report") { reports("payment").firstOrNull { it.getString("act_game_order") == id } }
        }
        app.pay(order("m-3", 4900))
        assertEquals("11", await("m-3") { payResult("m-3") }.getString("status"))
        assertEquals("您当月充值已达上限，请您理性消费。", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun payIsUnpaidUntilTheChannelPaysThenReported() {
        start()
        login()
        app.pay(order("o-1", 600))
        assertEquals("11", await("unpaid") { payResult("o-1") }.getString("status"))
        assertTrue(reports("payment").isEmpty())
        ChannelService.setPaid(true)
        app.pay(order("o-2", 600))
        assertEquals("10", await("paid") { payResult("o-2") }.getString("status"))
        val report = await("payment report") { reports("payment").firstOrNull() }
        assertEquals("o-2", report.getString("act_game_order"))
        // act_amount is the order's price as given to PayData, 600 here.
        assertEquals("600", report.getString("act_amount"))
    }

    @Test
    fun webPayPageGivesTheOrdersResult() {
        start()
        login()
        sdk.enterGame(RoleInfo("r-1", "Hero", 3, "s-9"))
        assertEquals("r-1", await("role report") { reports("role").firstOrNull() }.getString("act_role_id"))
        // Without server state the web order counts as unpaid; once o-4 is listed as paid, its
        // result comes back as 10 and a payment report follows.
        assertEquals("11", webPay("o-3").getString("status"))
        serverState("""{"paid": ["o-4"]}""")
        assertEquals("10", webPay("o-4").getString("status"))
        await("payment report") { reports("payment").firstOrNull { it.getString("act_game_order") == "o-4" } }
    }

    @Test
    fun createdRoleIsReportedThenItsRoleInfo() {
        start()
        login()
        sdk.createRole(RoleInfo("r-2", "Mage", 1, "s-1"))
        val created = await("create role report") { reports("createrole").firstOrNull() }
        assertEquals("Mage", created.getString("act_role_name"))
        assertEquals("s-1", created.getString("act_server_id"))
        // Creating a role also sends a role report for the same role id.
        assertEquals("r-2", await("role report") { reports("role").firstOrNull() }.getString("act_role_id"))
    }

    @Test
    fun payGatesFollowAgeSingleAndMonthlyCaps() {
        start("""{"recharge": {"player": 40000}}""")
        login()
        ChannelService.setPaid(true)
        // payAs sets the channel age and calls getIsAntiAddiction before paying. It idles the main
        // looper after the result, so that order's toast is shown before the next order.
        fun payAs(age: Int, fen: Int, id: String): String {
            ChannelService.setAccount("player", age)
            app.getIsAntiAddiction()
            app.pay(order(id, fen))
            val status = await(id) { payResult(id) }.getString("status")
            shadowOf(Looper.getMainLooper()).idle()
            return status
        }
        // Age 7 is refused even at 100.
        assertEquals("11", payAs(7, 100, "child"))
        assertEquals("小朋友不可以购买该商品哦！", ShadowToast.getTextOfLatestToast())
        // At 12, 5000 is refused by the single-payment cap, while 4900 passes below; at 17, 10000
        // is refused while 9900 passes.
        assertEquals("11", payAs(12, 5000, "single-12"))
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("该商品价格超过了您的单笔充值上限"))
        assertEquals("11", payAs(17, 10000, "single-17"))
        // With 40000 already paid this month, even 4900 at age 12 hits the monthly cap.
        assertEquals("11", payAs(12, 4900, "monthly-12"))
        assertEquals("您当月充值已达上限，请您理性消费。", ShadowToast.getTextOfLatestToast())
        // under the cap before and after the first payment adds to it
        serverState("""{"recharge": {"player": 15000}}""")
        assertEquals("10", payAs(12, 4900, "under-12"))
        assertEquals("10", payAs(17, 9900, "under-17"))
        // Age 0 and age 18 both pass at 20000, well above the caps for 12 and 17.
        assertEquals("10", payAs(0, 20000, "age-unknown"))
        assertEquals("10", payAs(18, 20000, "adult"))
    }

    @Test
    fun unverifiedPlayerIsToldToVerifyAndCannotPay() {
        start()
        // -1 as the channel age leaves this player without a real-name record.
        ChannelService.setAccount("player", -1)
        login()
        ChannelService.setPaid(true)
        app.pay(order("o-5", 100))
        await("toast") { ShadowToast.getTextOfLatestToast()?.takeIf { it.startsWith("未实名认证用户不支持购买") } }
        // The refused payment makes the SDK ask for the age again, so a second result with code 29
        // appears.
        await("age asked again") { results.filter { it.contains("\"code\":29") }.takeIf { it.size == 2 } }
        assertNull(payResult("o-5"))
    }

    @Test
    fun serverFlagsTurnThePayGateOff() {
        // fflag 0 and aflag 1 each let a 100 order at age 7 through, which payGates shows is
        // otherwise refused.
        for (config in listOf("""{"fflag": 0}""", """{"aflag": 1}""")) {
            // Without clearing, login() would find the first round's login result and go on before
            // the new login finishes.
            results.clear()
            start("""{"config": $config}""")
            ChannelService.setAccount("player", 7)
            login()
            ChannelService.setPaid(true)
            app.pay(order("o-$config", 100))
            assertEquals(config, "10", await("paid") { payResult("o-$config") }.getString("status"))
        }
    }

    @Test
    fun heartbeatPastTheDailyLimitForcesLogoutOnlyWhenTheServerSaysSo() {
        // lflag 1 with 6000 played by player: heartbeats still go out on resume and on pause, but
        // the SDK logs that it stopped the logout, and no logout callback arrives.
        start("""{"config": {"lflag": 1, "dflag": 0}, "played": {"player": 6000}}""")
        ChannelService.setAccount("player", -1)
        login()
        app.activityLifeListener.onResume()
        await("heartbeat") { heartbeats().takeIf { it.size == 1 } }
        app.activityLifeListener.onPause()
        await("heartbeat on pause") { heartbeats().takeIf { it.size == 2 } }
        // Waits for one specific message from the SdkCommonObject log tag.
        await("no logout") { ShadowLog.getLogsForTag("SdkCommonObject").firstOrNull { it.msg == "终止注销" } }
        assertFalse(results.any { it.startsWith("logout") })

        results.clear()
        // Without lflag, the same 6000 played makes the first heartbeat end in a logout and a
        // toast.
        start("""{"config": {"dflag": 0}, "played": {"player": 6000}}""")
        login()
        app.activityLifeListener.onResume()
        assertEquals("logout 7", await("logout") { results.firstOrNull { it.startsWith("logout") } })
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("您处于禁用时间段登录"))
        app.activityLifeListener.onPause()
        // the pause's heartbeat is refused too: its toast and logout belong to this test, not the next
        await("logout on pause") { results.filter { it.startsWith("logout") }.takeIf { it.size == 2 } }
    }

    @Test
    fun guestPastTheDeviceTrialIsLoggedOut() {
        // The server holds 3600 for device android-1, the ANDROID_ID that setUp wrote, and player
        // has no real-name record, so login ends in a logout.
        start("""{"devices": {"android-1": 3600}}""")
        ChannelService.setAccount("player", -1)
        login()
        assertEquals("logout 7", await("logout") { results.firstOrNull { it.startsWith("logout") } })
        // A single login must lead to exactly one DeviceTimeLimit request among the api calls.
        assertEquals(1, StandInServer.requests("s.api.gamesdk.example/sdk/api").let { all ->
            (0 until all.length()).count { all.getJSONObject(it).getJSONObject("query").optString("do") == "DeviceTimeLimit" }
        })
    }

    @Test
    fun backAsksThenExits() {
        start()
        sdk.onKeyBack()
        // Runs whatever onKeyBack posted to the main looper, so the dialog is there to be clicked.
        shadowOf(Looper.getMainLooper()).idle()
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE)
        await("exit") { results.firstOrNull { it == "exit" } }
    }

    /** Starts the SDK as the game does: init, privacy agreed, permissions answered, server config in. */
    private fun start(serverConfig: String = "{}", granted: Boolean = true) {
        // State is posted before init, so the config fetched during init already reflects it.
        serverState(serverConfig)
        // The log is cleared, so the fflag line awaited below comes from this start and not from
        // an earlier one.
        ShadowLog.clear()
        // Clearing protocol_sp makes a second start within one test go through the privacy dialog
        // again.
        activity.getSharedPreferences("protocol_sp", 0).edit().clear().commit()
        sdk.initCommonSdkObject(activity)
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE)
        val request = shadowOf(activity).lastRequestedPermission
        // When granted is true only READ_PHONE_STATE is granted. Every other requested permission
        // is answered with -1 (denied) and 0 for the granted one, and the answer goes to the
        // activity-life listener as Android would deliver it.
        if (granted) shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE)
        app.activityLifeListener.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            request.requestedPermissions.map { if (granted && it == Manifest.permission.READ_PHONE_STATE) 0 else -1 }.toIntArray())
        // Init counts as done once SdkCommonObject logs a line containing " fflag:".
        await("server config") { ShadowLog.getLogsForTag("SdkCommonObject").firstOrNull { it.msg.contains(" fflag:") } }
    }

    private fun login() {
        sdk.login()
        // Waits for the first login result recorded; tests that log in twice clear results in
        // between.
        await("login") { results.firstOrNull { it.startsWith("login ") } }
    }

    /**
     * fen is the order's price; the extras name the same player, role and server as the RoleInfo
     * the tests use.
     */
    private fun order(id: String, fen: Int) = PayData(id, "gem-60", "60 gems", 1, fen,
        hashMapOf("GameMoneyAmount" to "60", "UserId" to "player", "UserRoleName" to "Hero", "UserServerId" to "s-9", "UserRoleId" to "r-1"))

    /** Pays by the web page, acting as the WebView: loads the page and follows it to the result. */
    private fun webPay(id: String): JSONObject {
        // Orders go through the web page here: a pay page activity is expected to start, and the
        // await below skips any other started activity until it appears.
        app.pay(order(id, 600))
        // started activities are the application's: pass over any that is not the pay page
        val intent = await("pay page") { generateSequence { shadowOf(activity).nextStartedActivity }
            .firstOrNull { it.component?.className == WebViewActivity::class.java.name } }
        // Launches WebViewActivity with the started intent and takes the first child of its
        // content view as the WebView.
        val page = Robolectric.buildActivity(WebViewActivity::class.java, intent).setup().get()
        val webView = page.window.decorView.findViewById<android.view.ViewGroup>(android.R.id.content).getChildAt(0) as WebView
        // Fetches the loaded URL without following redirects, then hands the Location header to
        // shouldOverrideUrlLoading, which must claim it, as a WebView would on a redirect.
        val connection = URL(shadowOf(webView).lastLoadedUrl).openConnection() as HttpURLConnection
        connection.instanceFollowRedirects = false
        assertTrue(shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, connection.getHeaderField("Location")))
        // Handling the result URL also closes the page.
        assertTrue(page.isFinishing)
        return await("web pay result") { payResult(id) }
    }

    /**
     * Clicking and then idling runs the button's handler and anything it posted before the test
     * goes on.
     */
    private fun click(dialog: AlertDialog, button: Int) {
        dialog.getButton(button).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun serverState(json: String) {
        val connection = URL("http://stub.example/__beldaza").openConnection() as HttpURLConnection
        connection.doOutput = true
        connection.outputStream.use { it.write(json.toByteArray()) }
        assertEquals(200, connection.responseCode)
    }

    /**
     * Each received body is one data= field holding URL-encoded JSON.
     */
    private fun reports(kind: String) = StandInServer.received("s.api.gamesdk.example/report/$kind")
        .map { JSONObject(URLDecoder.decode(it.removePrefix("data="), "UTF-8")) }

    /**
     * Returns the indices of api requests whose query has do=AccountHeartBeat; callers use only
     * the count.
     */
    private fun heartbeats() = StandInServer.requests("s.api.gamesdk.example/sdk/api").let { all ->
        (0 until all.length()).filter { all.getJSONObject(it).getJSONObject("query").optString("do") == "AccountHeartBeat" }
    }

    /** Waits for the age the channel's real-name record gave the SDK. */
    private fun awaitAge(age: Int) = await("age $age") { results.firstOrNull { it.contains("\"code\":29") && it.contains("\"msg\":\"$age\"") } }

    /**
     * Parses the result of the first callback of that kind; first() throws if there is none, so
     * callers await it first.
     */
    private fun json(kind: String) = JSONObject(results.first { it.startsWith("$kind ") }.substringAfter(' '))

    /**
     * Stays null until a pay result for that OrderId arrives, which lets await poll it.
     */
    private fun payResult(id: String) = results.filter { it.startsWith("pay ") }.map { JSONObject(it.substringAfter(' ')) }
        .firstOrNull { it.getString("OrderId") == id }

    /**
     * Polls for up to ten seconds: it idles the main looper, returns the first non-null value and
     * sleeps 10 ms between tries. fail always throws, and the throw after it only lets the
     * function end without a value.
     */
    private fun <T> await(what: String, value: () -> T?): T {
        val end = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            value()?.let { return it }
            Thread.sleep(10)
        }
        fail("no $what")
        throw AssertionError()
    }
}
