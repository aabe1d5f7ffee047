package com.alrebex.ow

import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import com.alrebex.SdkTestSupport
import com.alrebex.cache.database.entity.OWSetting
import com.alrebex.open.R
import com.alrebex.ow.entity.OWConfig
import com.alrebex.ow.mvp.RXWallActivity
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RXWallActivityTest {

    private val context: Context get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        SdkTestSupport.start()
    }

    private fun openWall(): RXWallActivity {
        // the wall as a flow-icon click opens it: its unit, resource and the unit's OW setting
        val setting = OWSetting.fromJson("-1", JSONObject("""{"rc":1,"vcn":"Gems"}"""))
        val config = OWConfig("app-1", "unit-15", 15, "crid-1", null, null, setting)
        val intent = Intent(context, RXWallActivity::class.java).putExtra("ow_config", config)
        val activity = Robolectric.buildActivity(RXWallActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    @Test
    fun opensOnTheTermsGateAndAcceptingIsStored() {
        val activity = openWall()
        val accept = activity.findViewById<View>(R.id.roulax_termes_accept)
        assertNotNull(accept)
        assertTrue(accept.isShown)

        accept.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(activity.findViewById(R.id.roulax_termes_accept))
        assertEquals(1, context.getSharedPreferences("roulax_usp", Context.MODE_PRIVATE).getInt("termes_accept", 0))
    }

    @Test
    fun rejectingTheTermsTwiceClosesTheWall() {
        val activity = openWall()
        activity.findViewById<View>(R.id.roulax_termes_reject).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // the second confirmation names the wall's currency; its "yes" keeps the rejection
        activity.findViewById<View>(R.id.roulax_dialog_secc_termes_yes).performClick()
        assertTrue(activity.isFinishing)
        assertEquals(0, context.getSharedPreferences("roulax_usp", Context.MODE_PRIVATE).getInt("termes_accept", 0))
    }
}
