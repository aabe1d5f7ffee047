/*
 * Loads a flow-icon unit through RXSDK, configures it with OWFlowConfig, shows it over a
 * Robolectric activity and checks where it sits, which listener callbacks arrive, what is tracked
 * and which wall a tap starts. Each test uses the same order of steps: load and wait for the
 * result, set the config, call show, then idle the main looper before looking up the layout. The
 * shared `calls` list is filled by `appListener`, and the tests compare it with whole expected
 * lists. The second test drives the icon through dragging, hide, show, dismiss and the end of its
 * activity.
 */
package com.alrebex.ow

import android.app.Activity
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import com.alrebex.RXError
import com.alrebex.RXSDK
import com.alrebex.SdkTestSupport
import com.alrebex.open.R
import com.alrebex.out.RXAdInfo
import com.alrebex.out.RXSdkAd
import com.alrebex.out.ow.flowicon.OWFlowConfig
import com.alrebex.out.ow.flowicon.RXOWFlowIconAd
import com.alrebex.out.ow.flowicon.RXOWFlowIconEventListener
import com.alrebex.ow.api.RXWallApi
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicReference
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FlowIconTest {

    /**
     * Holds callback names in the order they arrive. Assertions compare whole lists, so both order
     * and duplicates count. JUnit builds a new test instance for each test, so every test starts
     * with an empty list.
     */
    private val calls = CopyOnWriteArrayList<String>()

    /**
     * Every callback only appends its own name. The expected lists therefore show exactly which
     * events the icon raised.
     */
    private val appListener = object : RXOWFlowIconEventListener {
        override fun onClick(adInfo: RXAdInfo) { calls += "onClick" }
        override fun onCreateError(adInfo: RXAdInfo, error: RXError) { calls += "onCreateError" }
        override fun onCreated(adInfo: RXAdInfo) { calls += "onCreated" }
        override fun onDismiss(adInfo: RXAdInfo) { calls += "onDismiss" }
        override fun onHide(adInfo: RXAdInfo) { calls += "onHide" }
        override fun onShow(adInfo: RXAdInfo) { calls += "onShow" }
        override fun onShowFailure(adInfo: RXAdInfo, error: RXError) { calls += "onShowFailure" }
    }

    @Before
    fun setUp() {
        // Every load needs the SDK started and a user id set. OWUnitTest shows that a load with an
        // empty user id fails with OW_USER_ID_IS_NULL.
        OwTestSupport.start()
        RXWallApi.setUserId("user-1")
    }

    /**
     * The holder receives either the RXError or the ad, and awaitMain polls until one of them is
     * set. If the load fails, the cast throws, so the test stops at this point.
     */
    private fun load(unitId: String): RXOWFlowIconAd {
        val result = AtomicReference<Any>()
        RXSDK.createRXSdkAd().loadOWFlowIcon(unitId, object : RXSdkAd.RXOWFlowIconAdListener {
            override fun failure(adInfo: RXAdInfo, error: RXError) = result.set(error)
            override fun success(adInfo: RXAdInfo, flowIconAd: RXOWFlowIconAd) = result.set(flowIconAd)
        })
        SdkTestSupport.awaitMain { result.get() != null }
        return result.get() as RXOWFlowIconAd
    }

    /**
     * The template view is looked up in the decor view, and its parent is returned as the movable
     * layout. The result is null when no icon is attached to this activity.
     */
    private fun flowLayout(activity: Activity): View? =
        activity.window.decorView.findViewById<View>(R.id.roulax_ow_flowicon_template)?.parent as View?

    @Test
    fun aShownFlowIconFloatsOverTheActivityAndItsTapOpensTheWall() {
        // `setup()` runs the activity through to resumed, so it has a window and decor view the
        // icon can attach to.
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val ad = load("ow_flowicon_1")
        ad.setOWFlowConfig(OWFlowConfig.Builder().setOWFlowEventListener(appListener).setLocation(10, 20)
            .setImmersionStatusBar(true).setSize(90, 90).build())
        ad.show(activity)
        // Idling runs any work that show queued on the main looper, so the layout is attached
        // before it is looked up.
        shadowOf(Looper.getMainLooper()).idle()

        val layout = flowLayout(activity)!!
        // setLocation(10, 20) is applied directly as the layout's x and y.
        assertEquals(10f to 20f, layout.x to layout.y)
        assertEquals(90, layout.findViewById<View>(R.id.roulax_ow_flowicon_blame).layoutParams.width)
        // Only onCreated follows the first show. onShow appears only when the icon is shown again
        // after hide, as the second test checks.
        assertEquals(listOf("onCreated"), calls)
        SdkTestSupport.awaitMain { OwTestSupport.events("ow_unit_impression").any { it.optString("unit_id") == "ow_flowicon_1" } }
        assertEquals("crid-fi-1", OwTestSupport.events("ow_unit_impression").last().getString("unit_resource_id"))

        layout.findViewById<View>(R.id.roulax_ow_flowicon_blame).performClick()
        SdkTestSupport.awaitMain { "onClick" in calls && OwTestSupport.tracked().any { it.optString("ev") == "unit_click" } }
        val wall = OwTestSupport.startedWall()!!
        // The started wall carries ad type 15, this unit and the resource id that the impression
        // event reported.
        assertEquals(listOf(15, "ow_flowicon_1", "crid-fi-1"), listOf(wall.adTypeValue, wall.unitIdValue, wall.resourceIdValue))
        assertTrue(wall.originImpressionUrlValue!!.endsWith("ev=wall_impression"))
        assertEquals("Gems", wall.settingValue?.vcName)
        // The impression is tracked before the click.
        assertEquals(listOf("unit_impression", "unit_click"), OwTestSupport.tracked().map { it.getString("ev") })
        SdkTestSupport.awaitMain { OwTestSupport.events("ow_unit_click").isNotEmpty() }
        // the shown offer is asked again for the next tap
        SdkTestSupport.awaitMain { SdkTestSupport.forms("owsdk-tracking.sdk.example/request").size == 2 }
    }

    @Test
    fun theFlowIconIsDraggedHiddenShownDismissedAndGoesWithItsActivity() {
        // The controller is kept so the test can pause the activity later and observe the icon go
        // away.
        val controller = Robolectric.buildActivity(Activity::class.java).setup()
        val activity = controller.get()
        val ad = load("ow_flowicon_2")
        ad.setOWFlowConfig(OWFlowConfig.Builder().setOWFlowEventListener(appListener).setSize(60, 60).build())
        ad.show(activity)
        shadowOf(Looper.getMainLooper()).idle()
        val layout = flowLayout(activity)!!
        val metrics = activity.resources.displayMetrics
        // Without setLocation, x is 80% of the free width. For example, a 480-pixel-wide screen
        // gives (480 − 60) × 0.8 = 336.
        assertEquals((metrics.widthPixels - 60) * 0.8f, layout.x)

        val start = layout.x to layout.y
        val now = SystemClock.uptimeMillis()
        // The finger goes down at (100,100), moves to (60,60) and then (50,50), and lifts at
        // (50,50). The layout ends 50 pixels left and 50 pixels up from its start, the finger's
        // net offset from the down point.
        for ((action, dx) in listOf(MotionEvent.ACTION_DOWN to 0f, MotionEvent.ACTION_MOVE to -40f, MotionEvent.ACTION_MOVE to -50f, MotionEvent.ACTION_UP to -50f)) {
            layout.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 100f + dx, 100f + dx, 0))
        }
        assertEquals(start.first - 50 to start.second - 50, layout.x to layout.y)

        // hide sets the layout to GONE and raises onHide. The next show on the same activity makes
        // it VISIBLE again with onShow, and dismiss detaches it with onDismiss.
        ad.hide()
        assertEquals(View.GONE, layout.visibility)
        ad.show(activity)
        assertEquals(View.VISIBLE, layout.visibility)
        ad.dismiss()
        assertNull(layout.parent)
        assertEquals(listOf("onCreated", "onHide", "onShow", "onDismiss"), calls)

        // A show after dismiss attaches a new layout.
        ad.show(activity)
        assertTrue(flowLayout(activity)!!.parent is ViewGroup)
        activity.finish()
        // Once the finishing activity is paused, the icon is gone from its decor view and
        // onDismiss has been raised again.
        controller.pause()
        assertNull(flowLayout(activity))
        assertEquals("onDismiss", calls.last())
    }
}
