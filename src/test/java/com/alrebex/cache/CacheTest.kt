/*
 * Robolectric tests of the SDK's local caches after its provider is set up. Splash offers stop
 * being effective after the setting's adCacheTime but can still be shown. LruCache evicts in order
 * of use, and per-unit request counts restart once their row is outdated. Settings last six hours
 * from a stored timestamp, while wall settings expire at their own end time. Saving again replaces
 * the row with the same keys.
 */
package com.alrebex.cache

import com.alrebex.AppLifecycleManager
import com.alrebex.SdkTestSupport
import com.alrebex.cache.database.core.AppDatabase
import com.alrebex.cache.database.entity.OWSetting
import com.alrebex.cache.database.entity.OfferNative
import com.alrebex.cache.database.entity.OfferSplash
import com.alrebex.cache.database.entity.RequestTimes
import com.alrebex.cache.database.entity.Setting
import com.alrebex.cache.database.repository.ConfigHelper
import com.alrebex.cache.database.repository.SplashRepository
import com.alrebex.rcommonlib.utils.SharedPrefUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CacheTest {

    @Before
    fun setUp() = SdkTestSupport.start()

    @Test
    fun anOfferIsReadBackByUnitUntilItsCacheTimeRunsOut() {
        // With adCacheTime 60, an offer is expected to stay effective for 60 seconds, 60 000 ms.
        val setting = Setting().apply { adCacheTime = 60 }
        SplashRepository.saveOffer(OfferSplash().apply { unitId = "splash-1"; offerId = "fresh" })
        // cacheTime -= 61_000 moves this offer's time 61 s into the past, one second beyond the 60
        // s window.
        SplashRepository.saveOffer(OfferSplash().apply { unitId = "splash-2"; offerId = "stale"; cacheTime -= 61_000 })

        assertEquals("fresh", SplashRepository.getEffectiveOffer(setting, "splash-1")?.offerId)
        assertNull(SplashRepository.getEffectiveOffer(setting, "splash-2"))
        // getShowOffer still returns an expired offer; expiry only stops it from counting as
        // effective.
        assertEquals("stale", SplashRepository.getShowOffer(setting, "splash-2")?.offerId)
    }

    @Test
    fun lruCacheDropsTheLeastRecentlyUsedEntry() {
        // Capacity 2, so adding a third entry evicts one.
        val cache = LruCache<String, Int>(2)
        cache.put("a", 1)
        cache.put("b", 2)
        // Reading a makes it the most recently used, which leaves b as the eldest.
        cache["a"]
        // c arrives in a full cache and pushes out b.
        cache.put("c", 3)
        assertTrue(cache.containsKey("a"))
        assertFalse(cache.containsKey("b"))
        assertEquals(3, cache["c"])
    }

    @Test
    fun dailyRequestCountsGrowAndRestartAfterTheDayEnds() {
        val dao = AppDatabase.getInstance().requestTimesDao()
        // updateRequestTimes returns the count after incrementing, starting at 1 for a new unit.
        assertEquals(1, dao.updateRequestTimes("unit-today"))
        assertEquals(2, dao.updateRequestTimes("unit-today"))
        assertEquals(2, dao.getRequestTimes("unit-today"))

        // Seeds a row with a count of 5; the reads below expect the DAO to treat it as outdated,
        // reporting 0 and then restarting at 1.
        dao.insert(RequestTimes("unit-yesterday", System.currentTimeMillis() - 1000, 5))
        assertEquals(0, dao.getRequestTimes("unit-yesterday"))
        assertEquals(1, dao.updateRequestTimes("unit-yesterday"))
        assertEquals(1, dao.getRequestTimes("unit-yesterday"))
    }

    @Test
    fun settingsExpireAfterSixHours() {
        val context = AppLifecycleManager.getInstance().context
        val settings = AppDatabase.getInstance().settingDao()
        settings.updateOrAddSetting(Setting().apply { unitId = "def_banner" })
        // Five hours old is inside the six-hour window; seven hours old (next put) is outside it.
        SharedPrefUtil.put(context, "rx_setting", "cache_time", System.currentTimeMillis() - 5 * 3600_000L)
        assertTrue(settings.isCacheValid())
        SharedPrefUtil.put(context, "rx_setting", "cache_time", System.currentTimeMillis() - 7 * 3600_000L)
        assertFalse(settings.isCacheValid())

        // A cacheEndTime one ms in the past makes this wall setting expired at once.
        ConfigHelper.saveSetting(OWSetting().apply { unitId = "ow-expired"; cacheEndTime = System.currentTimeMillis() - 1 })
        ConfigHelper.saveSetting(OWSetting().apply { unitId = "ow-valid"; vcName = "coins" })
        assertNull(ConfigHelper.getOWSettingByUnitId("ow-expired"))
        // Expired wall settings are left out of the full list as well as out of single lookups.
        assertTrue(ConfigHelper.getAllOWSettings().none { it.unitId == "ow-expired" })
        assertEquals("coins", ConfigHelper.getOWSettingByUnitId("ow-valid")?.vcName)
    }

    @Test
    fun aNativeOfferOrWallSettingSavedAgainReplacesTheOneReadBefore() {
        val natives = AppDatabase.getInstance().nativeDao()
        natives.updateOrAddNative(OfferNative().apply { unitId = "native-1"; offerId = "offer-1"; price = 1.0 })
        // The same unit and offer saved again replaces the row instead of adding one, so only one
        // price remains.
        natives.updateOrAddNative(OfferNative().apply { unitId = "native-1"; offerId = "offer-1"; price = 2.0 })
        assertEquals(listOf(2.0), natives.getNativeByUnitId("native-1")?.map { it.price })

        ConfigHelper.saveSetting(OWSetting().apply { unitId = "ow-resaved"; vcName = "coins" })
        assertEquals("coins", ConfigHelper.getOWSettingByUnitId("ow-resaved")?.vcName)
        // Saving the same unit again after a read must make the next read return the new value.
        ConfigHelper.saveSetting(OWSetting().apply { unitId = "ow-resaved"; vcName = "gems" })
        assertEquals("gems", ConfigHelper.getOWSettingByUnitId("ow-resaved")?.vcName)
    }
}
