/*
 * Holds the ad type codes the server bans and answers per-type ban checks from that list.
 * requestADDisplaySetting fetches the display setting and, on a success with a non-empty type
 * list, replaces the contents of bannedADType. Each isXBanned getter reads the list live, so its
 * answer changes as soon as a response arrives. Before any successful response the list is empty
 * and every getter returns false.
 */
package com.obrovan.jshulib.ad.manager

import com.sybevik.jianshu.core.http.HttpClientManager
import com.sybevik.jianshu.core.http.apiservices.JianshuApiService
import com.sybevik.jianshu.core.http.callback.BaseResponseObserver
import com.sybevik.jianshu.core.http.models.ADSettingModel

object ADDisplayManager {
    private const val CONST_AD_TYPE_SPLASH = 1001
    private const val CONST_AD_TYPE_ARTICLE = 1002
    private const val CONST_AD_TYPE_FLOW = 1003
    private const val CONST_AD_TYPE_BANNER = 1004
    private const val CONST_AD_TYPE_REWARD_VIDEO = 1005

    var bannedADType: MutableList<Int> = mutableListOf()

    val isSplashADBanned: Boolean
        get() = bannedADType.contains(CONST_AD_TYPE_SPLASH)

    val isArticleADBanned: Boolean
        get() = bannedADType.contains(CONST_AD_TYPE_ARTICLE)

    val isFlowADBanned: Boolean
        get() = bannedADType.contains(CONST_AD_TYPE_FLOW)

    val isBannerADBanned: Boolean
        get() = bannedADType.contains(CONST_AD_TYPE_BANNER)

    val isRewardVideoADBanned: Boolean
        get() = bannedADType.contains(CONST_AD_TYPE_REWARD_VIDEO)

    fun requestADDisplaySetting() {
        val observable = HttpClientManager.getDefaultRetrofit()
                .create(JianshuApiService::class.java)
                .adDisplaySetting
                .compose(HttpClientManager.wrapResponse())
        observable.subscribe(object : BaseResponseObserver<ADSettingModel>() {
            override fun onSuccess(settingModel: ADSettingModel?) {
                // A null model, a null list or an empty list all leave the previous bans
                // untouched, so such a response cannot clear them.
                val typeList = settingModel?.type?.takeIf { it.isNotEmpty() }
                if (typeList != null) {
                    ADDisplayManager.bannedADType.clear()
                    ADDisplayManager.bannedADType.addAll(typeList)
                }
            }
        })
    }
}
