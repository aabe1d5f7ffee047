/*
 * Declares the SDK's single cache database from the listed entity classes and hands out one DAO
 * per table. The database is created the first time getInstance is called, using the context
 * AppLifecycleManager holds, so that manager must have its context before any cache access. Each
 * DAO accessor wraps this same database instance, so callers share the database but get separate
 * DAO objects.
 */
package com.alrebex.cache.database.core

import com.alrebex.AppLifecycleManager
import com.alrebex.cache.database.dao.BannerDao
import com.alrebex.cache.database.dao.FlowIconDao
import com.alrebex.cache.database.dao.IcaDao
import com.alrebex.cache.database.dao.InteractiveDao
import com.alrebex.cache.database.dao.InterstitialDao
import com.alrebex.cache.database.dao.NativeDao
import com.alrebex.cache.database.dao.NativeIconDao
import com.alrebex.cache.database.dao.OWFlowIconDao
import com.alrebex.cache.database.dao.OWNativeDao
import com.alrebex.cache.database.dao.OWNativeIconDao
import com.alrebex.cache.database.dao.OWSettingDao
import com.alrebex.cache.database.dao.OfferResourceDao
import com.alrebex.cache.database.dao.RequestTimesDao
import com.alrebex.cache.database.dao.RewardVideoDao
import com.alrebex.cache.database.dao.SettingDao
import com.alrebex.cache.database.dao.SplashDao
import com.alrebex.cache.database.dao.TemplateDao
import com.alrebex.cache.database.entity.OWSetting
import com.alrebex.cache.database.entity.OfferBanner
import com.alrebex.cache.database.entity.OfferFlowIcon
import com.alrebex.cache.database.entity.OfferICA
import com.alrebex.cache.database.entity.OfferInteractive
import com.alrebex.cache.database.entity.OfferInterstitial
import com.alrebex.cache.database.entity.OfferNative
import com.alrebex.cache.database.entity.OfferNativeIcon
import com.alrebex.cache.database.entity.OfferOWFlowIcon
import com.alrebex.cache.database.entity.OfferOWNative
import com.alrebex.cache.database.entity.OfferOWNativeIcon
import com.alrebex.cache.database.entity.OfferResource
import com.alrebex.cache.database.entity.OfferRewardVideo
import com.alrebex.cache.database.entity.OfferSplash
import com.alrebex.cache.database.entity.RequestTimes
import com.alrebex.cache.database.entity.Setting
import com.alrebex.cache.database.entity.Template
import com.alrebex.rcommonlib.freeza.BaseDatabase
import com.alrebex.rcommonlib.freeza.annotation.Database
import com.alrebex.rcommonlib.freeza.builder.DatabaseBuilder

/**
 * The ad SDK's cache: offers, settings, templates and daily counters.
 */
@Database(
    entities = [OfferBanner::class, OfferFlowIcon::class, OfferICA::class, OfferInteractive::class,
        OfferInterstitial::class, OfferNative::class, OfferNativeIcon::class, OfferResource::class,
        OfferOWFlowIcon::class, OfferOWNative::class, OfferOWNativeIcon::class, OWSetting::class,
        RequestTimes::class, OfferRewardVideo::class, Setting::class, OfferSplash::class, Template::class],
    version = 1,
    name = "rxsdk_cache.db"
)
class AppDatabase : BaseDatabase() {

    /**
     * Built on first use, with the context AppLifecycleManager holds.
     */
    private object DatabaseHolder {
        /**
         * A nested object is initialized on its first access, so the database is built when
         * getInstance first runs rather than when AppDatabase loads; the JVM runs that
         * initialization once even if several threads call getInstance together. If the context
         * lookup or the build throws, the holder fails to initialize and later calls fail as well.
         */
        val database: AppDatabase =
            DatabaseBuilder(AppLifecycleManager.getInstance().context).build(AppDatabase::class.java)
    }

    companion object {
        /**
         * Every call returns the same instance.
         */
        fun getInstance(): AppDatabase = DatabaseHolder.database
    }

    /**
     * Each accessor constructs a new DAO around this database on every call, so two calls return
     * distinct DAO objects over the same database.
     */
    fun bannerDao() = BannerDao(this)
    fun flowIconDao() = FlowIconDao(this)
    fun icaDao() = IcaDao(this)
    fun interactiveDao() = InteractiveDao(this)
    fun interstitialDao() = InterstitialDao(this)
    fun nativeDao() = NativeDao(this)
    fun nativeIconDao() = NativeIconDao(this)
    fun offerResourceDao() = OfferResourceDao(this)
    /**
     * Only this accessor is internal, so code outside the module cannot reach the offer-wall flow
     * icon table through it.
     */
    internal fun owFlowIconDao() = OWFlowIconDao(this)
    fun owNativeDao() = OWNativeDao(this)
    fun owNativeIconDao() = OWNativeIconDao(this)
    fun owSettingDao() = OWSettingDao(this)
    fun requestTimesDao() = RequestTimesDao(this)
    fun rewardVideoDao() = RewardVideoDao(this)
    fun settingDao() = SettingDao(this)
    fun splashDao() = SplashDao(this)
    fun templateDao() = TemplateDao(this)
}
