/*
 * Supplies configuration to ad units: the cache type, the stored template, and a setting read once
 * per instance. The setting comes from SettingRepository or, when none is stored for the unit,
 * from a default chosen by getAdType. refreshTemplateIfStale requests a new template when the
 * stored one is more than three hours old. A reply with status 1 is parsed by TemplateParser and
 * saved through TemplateRepository, while failed requests and parse errors are silently dropped.
 */
package com.alrebex.core

import com.alrebex.cache.database.entity.Setting
import com.alrebex.cache.database.entity.Template
import com.alrebex.cache.database.repository.OfferCacheRepository
import com.alrebex.cache.database.repository.SettingRepository
import com.alrebex.cache.database.repository.TemplateRepository
import com.alrebex.constants.AdTypeConstants
import com.alrebex.http.HttpClient
import com.alrebex.rcommonlib.nohttp.listener.RCustomResponseListener
import com.alrebex.rcommonlib.nohttp.rest.Response
import com.alrebex.rcommonlib.utils.RXLogUtil
import com.alrebex.tools.SessionParams
import org.json.JSONObject

abstract class SettingAdUnit(private val unitId: String) : BaseAdUnit(unitId) {

    /**
     * 广告类型
     */
    abstract fun getAdType(): Int

    /**
     * 请求模版
     */
    private fun requestTemplate() {
        HttpClient.request("https://settings.adserver.example/ad/v1", SessionParams.forSetting(unitId),
            object : RCustomResponseListener<String>() {

                // Error and failure replies are dropped. The old template keeps its timestamp, so
                // the next stale check requests it again.
                override fun onCodeError(what: Int, response: Response<String>?) {

                }

                override fun onRequestFailed(what: Int, response: Response<String>?) {

                }

                override fun onRequestSucceed(what: Int, response: Response<String>?) {
                    if (response == null) return
                    try {
                        val data = JSONObject(response.get())
                        // A missing status counts as 2, so only an explicit 1 replaces the
                        // template.
                        if (data.optInt("status", 2) == 1) {
                            val template = TemplateParser().parse(unitId, data.optJSONObject("data"))
                            // A null result from TemplateParser leaves the stored template
                            // unchanged.
                            if (template != null)
                                TemplateRepository.update(template)
                        }
                    } catch (e: Exception) {
                    }
                }
            })
    }

    protected fun getCacheType(): Int = OfferCacheRepository.getCacheType(unitId)

    protected fun getTemplate(): Template = TemplateRepository.getTemplate(unitId)

    protected fun getSetting(): Setting {
        return settingLazy
    }

    /**
     * Computed on the first getSetting call and then kept for the life of the instance. For an
     * unknown ad type, getSetting throws IllegalArgumentException. Kotlin's lazy does not cache a
     * failed initializer, so each later call runs it again.
     */
    private val settingLazy by lazy {
        // A setting stored for this unit wins over any default for its ad type.
        SettingRepository.getSettingByUnitId(unitId) ?: when (getAdType()) {
            AdTypeConstants.AD_TYPE_BANNER -> SettingRepository.getBannerDefaultSetting()
            AdTypeConstants.AD_TYPE_SPLASH -> SettingRepository.getSplashDefaultSetting()
            AdTypeConstants.AD_TYPE_REWARD_VIDEO -> SettingRepository.getRewardVideoDefaultSetting()
            AdTypeConstants.AD_TYPE_INTERSTITIAL -> SettingRepository.getIvDefaultSetting()
            AdTypeConstants.AD_TYPE_NATIVE -> SettingRepository.getNativeDefaultSetting()
            AdTypeConstants.AD_TYPE_FLOW_ICON -> SettingRepository.getFlowIconDefaultSetting()
            AdTypeConstants.AD_TYPE_NATIVE_ICON -> SettingRepository.getNativeIconDefaultSetting()
            AdTypeConstants.AD_TYPE_OW_NATIVE -> SettingRepository.getOwNativeDefaultSetting()
            AdTypeConstants.AD_TYPE_OW_NATIVE_ICON -> SettingRepository.getOwNativeIconDefaultSetting()
            AdTypeConstants.AD_TYPE_OW_FLOW_ICON -> SettingRepository.getOwFlowIconDefaultSetting()
            else -> throw IllegalArgumentException(
                "Undefined ad type when get unit setting." +
                        "The unitId is $unitId and adType is ${getAdType()}"
            )
        }
    }

    protected fun refreshTemplateIfStale() {
        try {
            val template = getTemplate()
            // 60 * 60 * 1000 * 3 = 10,800,000 ms, three hours, which fits in an Int. A template
            // saved four hours ago gives 14,400,000 > 10,800,000 and triggers a request.
            if (System.currentTimeMillis() - template.templateTime > 60 * 60 * 1000 * 3) {
                requestTemplate()
            }
        } catch (e: Exception) {
            RXLogUtil.e("An error occurred while requesting the template, error: ${e.message}")
        }
    }
}
