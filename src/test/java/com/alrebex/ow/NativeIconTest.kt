/*
 * Loads a native icon unit and checks that reading its icon reports one impression and that
 * clicking opens one wall. Both reading and clicking are done twice, so the single entries
 * asserted afterwards show that repeats are not reported again. After the click, the cached icon
 * is removed and one more offer request for the unit follows.
 */
package com.alrebex.ow

import android.app.Activity
import com.alrebex.RXError
import com.alrebex.RXSDK
import com.alrebex.SdkTestSupport
import com.alrebex.cache.database.repository.OWNativeIconRepository
import com.alrebex.out.RXAdInfo
import com.alrebex.out.RXSdkAd
import com.alrebex.out.ow.nativeicon.RXOWNativeIcon
import com.alrebex.out.ow.nativeicon.RXOWNativeIconEventListener
import com.alrebex.ow.api.RXWallApi
import java.util.concurrent.atomic.AtomicReference
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NativeIconTest {

    @Test
    fun aNativeIconReportsItsImpressionOnceAndItsClickOpensTheWall() {
        OwTestSupport.start()
        RXWallApi.setUserId("user-1")
        Robolectric.buildActivity(Activity::class.java).setup()
        val result = AtomicReference<Any>()
        RXSDK.createRXSdkAd().loadOWNativeIcon("ow_native_icon_1", object : RXSdkAd.RXOWNativeIconAdListener {
            override fun failure(adInfo: RXAdInfo, error: RXError) = result.set(error)
            override fun success(adInfo: RXAdInfo, icon: RXOWNativeIcon) = result.set(icon)
        })
        SdkTestSupport.awaitMain { result.get() != null }
        val icon = result.get() as RXOWNativeIcon
        // Counts the recorded offer-request forms for this unit. The baseline is taken after the
        // load, so the final wait measures the request that follows the click.
        fun requests() = SdkTestSupport.forms("owsdk-tracking.sdk.example/request").count { it["unit_id"] == "ow_native_icon_1" }
        val requested = requests()
        val shown = mutableListOf<String>()
        // The listener is set after the load and records the unit id of each show success.
        icon.setRXOWNativeIconListener(object : RXOWNativeIconEventListener {
            override fun onAdShowSuccess(adInfo: RXAdInfo) { shown += adInfo.unitId }
        })

        assertEquals("https://owsdk.offerwall.example/img?name=coin", icon.getIconResource())
        // The second read must not add to `shown`, as the assertion below checks.
        icon.getIconResource()
        icon.click()
        icon.click()

        assertEquals(listOf("ow_native_icon_1"), shown)
        // The two clicks start one wall between them, and a second lookup finds none.
        val wall = OwTestSupport.startedWall()!!
        assertEquals(listOf(14, "ow_native_icon_1", "crid-ni-1"), listOf(wall.adTypeValue, wall.unitIdValue, wall.resourceIdValue))
        assertNull(OwTestSupport.startedWall())
        // After the click, the icon is no longer stored for its unit.
        assertNull(OWNativeIconRepository.getNativeIconByUnitId("ow_native_icon_1"))
        SdkTestSupport.awaitMain { OwTestSupport.tracked().size == 2 && OwTestSupport.events("ow_unit_click").isNotEmpty() }
        assertEquals(listOf("unit_click", "unit_impression"), OwTestSupport.tracked().map { it.getString("ev") }.sorted())
        // Only one impression event exists despite the two reads.
        assertEquals(1, OwTestSupport.events("ow_unit_impression").size)
        // the clicked offer is asked again, for the next click's wall
        SdkTestSupport.awaitMain { requests() == requested + 1 }
    }
}
