/*
 * Drives the host side of the offer wall and gates every asynchronous step on the `answered`
 * counter. Callbacks that end a step go through `answer`, and `awaitMain` idles the main thread
 * until the counter reaches 1 after init, then 4 once all three loads have reported. The wall
 * itself runs by clicks: each activity the SDK starts is only recorded by Robolectric, so its
 * intent is taken and built by hand. Each screen is then read with `frame` and `texts` before the
 * next click.
 */
package com.alrebex

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alrebex.open.R
import com.alrebex.out.RXAdInfo
import com.alrebex.out.RXSdkAd
import com.alrebex.out.ow.flowicon.OWFlowConfig
import com.alrebex.out.ow.flowicon.RXOWFlowIconAd
import com.alrebex.out.ow.flowicon.RXOWFlowIconEventListener
import com.alrebex.out.ow.nativeicon.RXOWNativeIcon
import com.alrebex.out.ow.nativeicon.RXOWNativeIconEventListener
import com.alrebex.ow.api.RXWallApi
import com.alrebex.ow.api.RXWallRewardListener
import com.alrebex.ow.mvp.RXWallActivity
import com.alrebex.ow.nativead.OWRXNativeView
import java.time.Duration
import java.util.concurrent.atomic.AtomicInteger
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubs.StandInServer

/**
 * A host app of the offer wall: inits the ad SDK, sets its user's id, floats a flow icon over its activity, loads
 * a native icon and native ads into it, and prints each callback. Then its user taps the flow icon and goes
 * through the wall: accepts the terms, lists the offers, opens one's detail, plays it, opens My Apps and the
 * FAQ; what each screen shows is printed.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class OfferWallExample {

    /**
     * Counts the callbacks that end a step, whether it succeeded or failed; the waits below
     * compare it against fixed totals, so each step must add exactly one.
     */
    private val answered = AtomicInteger()

    /**
     * `println` returns `Unit`, so this can be the body of any listener method returning `Unit`
     * while also counting.
     */
    private fun answer(line: String) = println(line).also { answered.incrementAndGet() }

    /**
     * Only `onCreated` counts: it is the end of the flow icon's load when that load succeeds. The
     * other callbacks just print, so they leave the totals alone.
     */
    private val flowEvents = object : RXOWFlowIconEventListener {
        override fun onClick(adInfo: RXAdInfo) = println("flow icon onClick(${adInfo.unitId})")
        override fun onCreateError(adInfo: RXAdInfo, error: RXError) = println("flow icon onCreateError($error)")
        override fun onCreated(adInfo: RXAdInfo) = answer("flow icon onCreated(${adInfo.unitId})")
        override fun onDismiss(adInfo: RXAdInfo) = println("flow icon onDismiss(${adInfo.unitId})")
        override fun onHide(adInfo: RXAdInfo) = println("flow icon onHide(${adInfo.unitId})")
        override fun onShow(adInfo: RXAdInfo) = println("flow icon onShow(${adInfo.unitId})")
        override fun onShowFailure(adInfo: RXAdInfo, error: RXError) = println("flow icon onShowFailure($error)")
    }

    @Test
    fun hostAppShowsTheOfferWallsAds() {
        SdkTestSupport.start() // the platform creates the SDK's RSDKInitializer provider
        StandInServer.start()
        // `setup()` runs create, start and resume, so the activity has a window for the flow icon
        // and a content view for the native ads.
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val content = LinearLayout(activity).also { activity.setContentView(it) }

        // Success and failure each answer once, so the wait below passes either way and the steps
        // after it run on either result.
        RXSDK.init("demo-app-1", object : RXSDK.RXSDKInitListener {
            override fun onSDKInitSuccess() = answer("RXSDK.init -> onSDKInitSuccess()")
            override fun onSDKInitFailure(error: RXError) = answer("RXSDK.init -> onSDKInitFailure($error)")
        })
        SdkTestSupport.awaitMain { answered.get() == 1 }
        RXWallApi.setOfferWallRewardListener(object : RXWallRewardListener {
            override fun onRewardChanged(userId: String, totalReward: Long) = println("onRewardChanged($userId, $totalReward)")
        })
        // The reward total is read right after the user id is set and printed with it.
        RXWallApi.setUserId("user-1")
        println("RXWallApi.setUserId(\"user-1\"); getUserRewarded() -> ${RXWallApi.getUserRewarded()}")

        val ads = RXSDK.createRXSdkAd()
        // Success does not answer here: the count comes later from `flowEvents.onCreated`. The
        // config that carries that listener is therefore set before `show`.
        ads.loadOWFlowIcon("ow_flowicon_1", object : RXSdkAd.RXOWFlowIconAdListener {
            override fun failure(adInfo: RXAdInfo, error: RXError) = answer("loadOWFlowIcon -> failure($error)")
            override fun success(adInfo: RXAdInfo, flowIconAd: RXOWFlowIconAd) {
                println("loadOWFlowIcon -> success(${adInfo.unitId})")
                flowIconAd.setOWFlowConfig(OWFlowConfig.Builder().setOWFlowEventListener(flowEvents).setPercentLocation(90, 70).build())
                flowIconAd.show(activity)
            }
        })
        ads.loadOWNativeIcon("ow_native_icon_1", object : RXSdkAd.RXOWNativeIconAdListener {
            override fun failure(adInfo: RXAdInfo, error: RXError) = answer("loadOWNativeIcon -> failure($error)")
            // The icon's listener is set before the answer, so it is in place once the load step
            // counts as done.
            override fun success(adInfo: RXAdInfo, icon: RXOWNativeIcon) {
                icon.setRXOWNativeIconListener(object : RXOWNativeIconEventListener {
                    override fun onAdShowSuccess(adInfo: RXAdInfo) = println("native icon onAdShowSuccess(${adInfo.unitId})")
                })
                answer("loadOWNativeIcon -> success(${adInfo.unitId}), getIconResource() -> ${icon.getIconResource()}")
            }
        })
        ads.loadOWNativeAd(activity, "ow_native_1", 1, object : RXSdkAd.RXOWNativeAdListener {
            override fun failure(adInfo: RXAdInfo, errors: List<RXError>) = answer("loadOWNativeAd -> failure($errors)")
            override fun success(adInfo: RXAdInfo, views: List<OWRXNativeView>) {
                // `addView(view, width, height)` sizes each native view at 320 by 180 pixels
                // inside the vertical layout.
                views.forEach { content.addView(it, 320, 180) }
                answer("loadOWNativeAd -> success(${adInfo.unitId}, ${views.size} view(s))")
            }
        })
        // 4 = init (1) + flow icon (1, from `onCreated` or `failure`) + native icon (1) + native
        // ads (1).
        SdkTestSupport.awaitMain { answered.get() == 4 }

        // the user taps the flow icon: the wall opens on its terms of usage
        activity.window.decorView.findViewById<View>(R.id.roulax_ow_flowicon_blame).performClick()
        // Robolectric only records the intent of a started activity. It is peeked here, then taken
        // with `nextStartedActivity` and built as the wall.
        SdkTestSupport.awaitMain { shadowOf(activity.application).peekNextStartedActivity() != null }
        val wall = Robolectric.buildActivity(RXWallActivity::class.java, shadowOf(activity.application).nextStartedActivity).setup().get()
        frame()
        println("terms: ${texts(wall.findViewById(R.id.roulax_dialog_termes_content))}")
        wall.findViewById<View>(R.id.roulax_termes_accept).performClick()
        val offers = wall.findViewById<RecyclerView>(R.id.roulax_discovery_recyclerview)
        // Each poll draws a frame so the `RecyclerView` lays out its items; `childCount` counts
        // only the item views laid out so far.
        SdkTestSupport.awaitMain { frame(); offers.childCount > 0 }
        println("Discovery:")
        for (i in 0 until offers.childCount) println("  ${texts(offers.getChildAt(i))}")

        // Opens the detail of the first listed offer.
        offers.getChildAt(0).findViewById<View>(R.id.roulax_discovery_item_todetail).performClick()
        frame()
        // The name's grandparent is read as the detail screen, so all its texts are printed.
        val detail = wall.findViewById<View>(R.id.roulax_task_detail_name).parent.parent as View
        println("detail: ${texts(detail)}")
        wall.findViewById<View>(R.id.roulax_task_detail_layout_playnow).performClick()
        // The data URI of the activity that Play now starts is printed. Taking it with
        // `nextStartedActivity` clears it.
        SdkTestSupport.awaitMain { shadowOf(wall).peekNextStartedActivity() != null }
        println("Play now -> opens ${shadowOf(wall).nextStartedActivity.data}")
        wall.findViewById<View>(R.id.roulax_task_detail_close).performClick()

        wall.findViewById<View>(R.id.roulax_wall_nav_myapps_active).performClick()
        // The view is looked up anew on each call, because My Apps may not be inflated yet; until
        // then this gives null. The support view's parent is read as the Ongoing screen.
        val ongoing = { wall.findViewById<View>(R.id.roulax_ongoing_support_2)?.parent as View? }
        // constraintlayout 1.1.3's Group sets its views' visibility only when the layout's hierarchy is next
        // updated, which a change made during a layout pass doesn't ask for: ask for it, as the next change would
        SdkTestSupport.awaitMain { ongoing()?.requestLayout(); frame(); ongoing()?.let { texts(it).isNotEmpty() } == true }
        // `ongoing()` is non-null here, since the wait above ends only once it returned a view
        // with some text.
        println("My Apps, Ongoing: ${texts(ongoing()!!)}")
        wall.findViewById<View>(R.id.roulax_ongoing_support_2).performClick()
        frame()
        // Three parents up from the back button is read as the FAQ screen.
        println("FAQ: ${texts(wall.findViewById<View>(R.id.btn_question_back).parent.parent.parent as View)}")
    }

    /** The next frame drawn: views laid out anew. */
    private fun frame() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))

    /** The texts a screen shows, in order. */
    private fun texts(view: View): String = when {
        // `isShown` is false when the view or any ancestor is not visible, so a hidden subtree
        // adds no text.
        !view.isShown -> ""
        view is TextView -> view.text.toString()
        // Empty results are dropped before joining. For example, children "A", a hidden "B" and a
        // group holding "C" give "A | C"; nested groups are flattened with the same separator.
        view is ViewGroup -> (0 until view.childCount).map { texts(view.getChildAt(it)) }.filter { it.isNotEmpty() }.joinToString(" | ")
        else -> ""
    }
}
