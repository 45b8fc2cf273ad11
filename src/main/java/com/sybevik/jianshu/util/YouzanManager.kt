/*
 * Sets up the Youzan SDK and preloads the mall page. It takes the client id and mall link from a
 * server response cached as JSON in settings, and falls back to fixed defaults when there is no
 * cache. initYouzanSdk uses the cache as it stands at startup. getYouzanMallInfo fetches fresh
 * values, re-inits or re-preloads only for the fields that changed, then overwrites the cache.
 * Failures are printed and posted to the business bus instead of being thrown.
 */
package com.sybevik.jianshu.util

import android.content.Context
import android.text.TextUtils
import com.sybevik.jianshu.core.http.RetrofitManager
import com.sybevik.jianshu.core.http.callback.BaseResponseObserver
import com.sybevik.jianshu.core.http.models.youzan.YouzanMallModel
import com.youzan.androidsdk.YouzanSDK
import com.youzan.androidsdk.basic.YouzanBasicSDKAdapter
import com.youzan.androidsdk.basic.YouzanPreloader
import jianshu.foundation.AppState
import jianshu.foundation.bus.BusinessBus
import jianshu.foundation.util.GsonUtil
import jianshu.foundation.util.SettingsPrefs

object YouzanManager {

    private const val DEFAULT_CLIENT_ID = "YOUR_YOUZAN_CLIENT_ID"
    private const val DEFAULT_MALL_ADDRESS = "https://h5.youzan.com/wscshop/showcase/homepage?alias=YOUR_SHOP_ALIAS"

    fun initYouzanSdk() {
        try {
            val mallModel = getCache()
            val application: Context = AppState.getContext()
            YouzanSDK.init(application, getClientId(mallModel), YouzanBasicSDKAdapter())
            YouzanPreloader.preloadHtml(application, getMallAddress(mallModel))
        } catch (e: Exception) {
            e.printStackTrace()
            BusinessBus.post(null, "mainApps/postException2Bugly", e)
        }
    }

    fun getYouzanMallInfo() {
        val apiService = RetrofitManager.getApiService()
        apiService.getYouzanMallInfo()
                .compose(RetrofitManager.wrapResponse<YouzanMallModel>())
                .subscribe(object : BaseResponseObserver<YouzanMallModel>() {
                    override fun onSuccess(t: YouzanMallModel?) {
                        // A null response leaves both the SDK and the cache untouched.
                        if (t != null) {
                            // This must run before the cache write, because updateYouzanConfig
                            // compares against the previously cached values. Saving first would
                            // make every field look unchanged.
                            updateYouzanConfig(t)
                            SettingsPrefs.setString2("youzan_mall_info", GsonUtil.toJson6(t))
                        }
                    }
                })
    }

    internal fun updateYouzanConfig(newModel: YouzanMallModel) {
        try {
            val cacheModel = getCache()
            val newClientId = newModel.client_id
            // A null client_id, or one equal to the cached or fallback id, skips re-init.
            if (newClientId != null && newClientId != getClientId(cacheModel)) {
                YouzanSDK.init(AppState.getContext(), newClientId, YouzanBasicSDKAdapter())
            }
            val newMallAddress = newModel.h5_link
            // Same rule for the link: only a non-null link that differs from the cached or
            // fallback one is preloaded.
            if (newMallAddress != null && newMallAddress != getMallAddress(cacheModel)) {
                YouzanPreloader.preloadHtml(AppState.getContext(), newMallAddress)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            BusinessBus.post(null, "mainApps/postException2Bugly", e)
        }
    }

    private fun getClientId(mallModel: YouzanMallModel?): String {
        var clientId = DEFAULT_CLIENT_ID
        if (mallModel != null && mallModel.client_id != null) {
            clientId = mallModel.client_id
        }
        return clientId
    }

    /**
     * This public variant reads the cache on every call, so it reflects the latest saved response.
     */
    fun getMallAddress(): String {
        val mallModel = getCache()
        var mallAddress = DEFAULT_MALL_ADDRESS
        if (mallModel != null && mallModel.h5_link != null) {
            mallAddress = mallModel.h5_link
        }
        return mallAddress
    }

    private fun getMallAddress(mallModel: YouzanMallModel?): String {
        var mallAddress = DEFAULT_MALL_ADDRESS
        if (mallModel != null && mallModel.h5_link != null) {
            mallAddress = mallModel.h5_link
        }
        return mallAddress
    }

    private fun getCache(): YouzanMallModel? {
        // Missing or empty JSON gives null, which the getters turn into the fallback values.
        val json = SettingsPrefs.getString2("youzan_mall_info")
        return if (!TextUtils.isEmpty(json)) {
            GsonUtil.fromJson5(json, YouzanMallModel::class.java)
        } else null
    }
}
