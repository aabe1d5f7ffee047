/*
 * Requests native ad views for one unit through RXSDK, attaches the view that comes back to an
 * activity and clicks it. The test then checks the wall that was started, the tracked impression
 * and click, and one more offer request for the unit. The `requests` count is taken after the
 * load, so the final wait measures only the request that follows the click.
 */
package com.alrebex.ow

import android.app.Activity
import android.os.Looper
import android.widget.FrameLayout
import com.alrebex.RXError
import com.alrebex.RXSDK
import com.alrebex.SdkTestSupport
import com.alrebex.out.RXAdInfo
import com.alrebex.out.RXSdkAd
import com.alrebex.ow.api.RXWallApi
import com.alrebex.ow.nativead.OWRXNativeView
import java.util.concurrent.atomic.AtomicReference
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NativeAdTest {

    @Test
    fun nativeAdsLoadAsViewsWhoseImpressionAndClickAreReported() {
        OwTestSupport.start()
        RXWallApi.setUserId("user-1")
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val result = AtomicReference<Any>()
        // Three views are asked for, but `single()` below fails unless exactly one comes back.
        RXSDK.createRXSdkAd().loadOWNativeAd(activity, "ow_native_1", 3, object : RXSdkAd.RXOWNativeAdListener {
            override fun failure(adInfo: RXAdInfo, errors: List<RXError>) = result.set(errors)
            override fun success(adInfo: RXAdInfo, views: List<OWRXNativeView>) = result.set(views)
        })
        SdkTestSupport.awaitMain { result.get() != null }
        val view = (result.get() as List<*>).single() as OWRXNativeView
        // Counts the recorded offer-request forms for this unit.
        fun requests() = SdkTestSupport.forms("owsdk-tracking.sdk.example/request").count { it["unit_id"] == "ow_native_1" }
        val requested = requests()

        // The view is attached at 200×100 before it is clicked.
        activity.setContentView(FrameLayout(activity).apply { addView(view, 200, 100) })
        view.performClick()
        shadowOf(Looper.getMainLooper()).idle()

        val wall = OwTestSupport.startedWall()!!
        assertEquals(listOf(16, "ow_native_1", "crid-na-1"), listOf(wall.adTypeValue, wall.unitIdValue, wall.resourceIdValue))
        SdkTestSupport.awaitMain { OwTestSupport.tracked().size == 2 && OwTestSupport.events("ow_unit_click").isNotEmpty() }
        // Sorting makes the check hold whichever order the two tracked events arrive in.
        assertEquals(listOf("unit_click", "unit_impression"), OwTestSupport.tracked().map { it.getString("ev") }.sorted())
        assertEquals("ow_native_1", OwTestSupport.events("ow_unit_impression").single().getString("unit_id"))
        SdkTestSupport.awaitMain { requests() == requested + 1 }
    }
}
