/*
 * Keeps a server-supplied domain that rewrites request URLs, held in memory and in the database
 * under one fixed id. getCachedAreaDomain fills the memory copy from the repository on first use,
 * and applyAreaDomain hands URLs to that domain's fixDomain, or returns them unchanged when there
 * is none. refreshAreaDomain requests a new domain when none is stored or its updateTime has
 * passed. A successful response saves the domain with an expiry of now plus the cache time.
 */
package com.alrebex.ow.core.manager

import android.text.TextUtils
import com.alrebex.Const
import com.alrebex.http.HttpClient
import com.alrebex.ow.api.RXWallImpl
import com.alrebex.ow.core.bean.AreaDomain
import com.alrebex.ow.core.cache.repository.AreaDomainRepository
import com.alrebex.ow.tools.RequestParams
import com.alrebex.rcommonlib.nohttp.listener.RCustomResponseListener
import com.alrebex.rcommonlib.nohttp.rest.Response
import org.json.JSONObject

object AreaDomainManager {

    private const val areaDomainId = "rx_area_domain"

    /**
     * Replaced by each domain fetched by refreshAreaDomain.
     */
    private var cachedAreaDomain :AreaDomain? = null

    fun applyAreaDomain(originalUrl:String) : String{
        val areaDomain = getCachedAreaDomain()
        return areaDomain?.fixDomain(originalUrl)?:originalUrl
    }

    fun refreshAreaDomain(userId:String){
        // Minutes from the setting, or 720 without one; 720 gives an expiry of 720 * 60 * 1000 =
        // 43,200,000 ms after the response.
        val cacheDurationInMinutes:Long = RXWallImpl.getInstance().getOWSetting()?.areaDomainCacheTime?.toLong()?:720
        val areaDomain = getCachedAreaDomain()
        if(areaDomain != null){
            val current = System.currentTimeMillis()
            // updateTime holds the expiry set by the listener, not the time of the last update.
            if (current > areaDomain.updateTime) {
                requestAreaDomain(userId, cacheDurationInMinutes)
            }
        }else{
            requestAreaDomain(userId, cacheDurationInMinutes)
        }
    }

    fun getCachedAreaDomain() : AreaDomain? {
        if(cachedAreaDomain != null){
            return cachedAreaDomain
        }
        // A null result is not remembered, so the database is asked again on the next call.
        cachedAreaDomain = AreaDomainRepository.getAreaDomain(areaDomainId)
        return cachedAreaDomain
    }

    private fun requestAreaDomain(userId:String, cacheTime:Long){
        HttpClient.request("https://api.offerwall.example/v2/get_area_domain", RequestParams.buildUserParams(userId), AreaDomainResponseListener(cacheTime))
    }

    private class AreaDomainResponseListener(private val cacheTime:Long) : RCustomResponseListener<String>(){
        override fun onRequestSucceed(what: Int, response: Response<String>?) {
            if(response == null){
                return
            }
            val result = response.get()
            try {
                val json = JSONObject(result)
                // Only status 1 is accepted; a missing status reads as 2, and an empty domain is
                // ignored too.
                if(json.optInt("status", 2) == 1){
                    val jsonData = json.optJSONObject("data")
                    if(jsonData != null){
                        val domain = jsonData.optString("domain")
                        if(!TextUtils.isEmpty(domain)){
                            val areaDomain = AreaDomain()
                            areaDomain.id = areaDomainId
                            areaDomain.domain = domain
                            areaDomain.updateTime = System.currentTimeMillis() + cacheTime * 60 * 1000
                            saveAreaDomain(areaDomain)
                        }
                    }
                }
            }catch (e:Exception){
                if(Const.DebugFlags.debug){
                    e.printStackTrace()
                }
            }
        }

        /**
         * On failure nothing changes and the old domain stays in use.
         */
        override fun onRequestFailed(what: Int, response: Response<String>?) {

        }

        override fun onCodeError(what: Int, response: Response<String>?) {

        }
        private fun saveAreaDomain(areaDomain:AreaDomain){
            AreaDomainRepository.saveAreaDomain(areaDomain)
            // Setting the memory copy lets later applyAreaDomain calls use the new domain without
            // rereading the database.
            cachedAreaDomain = areaDomain
        }
    }

}
