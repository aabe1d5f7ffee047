/*
 * Serves the banner offer cache as a singleton. Each call goes straight to the banner DAO, which
 * is taken from AppDatabase once, on first use. Lookups use an offer id and unit id pair or a unit
 * id alone, and nothing is cached here.
 */
package com.alrebex.cache.database.repository

import com.alrebex.cache.database.core.AppDatabase
import com.alrebex.cache.database.entity.OfferBanner

internal object BannerRepository {

    private val bannerDao = AppDatabase.getInstance().bannerDao()

    fun deleteBanner(pOfferId: String, pUnitId: String) = bannerDao.deleteBanner(pOfferId, pUnitId)

    fun getBannerOffer(pOfferId: String, pUnitId: String): OfferBanner? =
        bannerDao.getBannerOffer(pOfferId, pUnitId)

    fun getAllBanners() = bannerDao.getAllBanner()

	fun getBannerByUnitId(pUnitId: String): OfferBanner? {
		return bannerDao.getBannerByUnitId(pUnitId)
	}

    fun saveBanner(pOfferBanner: OfferBanner) {
        bannerDao.updateOrAddBanner(pOfferBanner)
    }
}
