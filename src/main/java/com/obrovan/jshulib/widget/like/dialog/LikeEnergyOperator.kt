/*
 * Fetches the user's energy-point data, with the like-cost rule attached, in two chained requests.
 * requestEnergyPoint calls the energyCostRule endpoint first. Whether that succeeds or fails, it
 * then calls requestEnergyCostRule, which fetches energyPoint, stores the rule array or null in
 * the model's energyCostRule and passes the model to the callback. Both requests use wrapResponse
 * and the activity's bindUntilDestroy. The activity is cast to a non-null type, so it must not be
 * null.
 */
package com.obrovan.jshulib.widget.like.dialog

import com.sybevik.jianshu.common.base.activity.RxAppCompatActivity
import com.sybevik.jianshu.core.http.error.Error
import com.sybevik.jianshu.core.http.HttpClientManager
import com.sybevik.jianshu.core.http.callback.BaseResponseObserver
import com.sybevik.jianshu.core.http.callback.DefaultHttpCallback
import com.sybevik.jianshu.core.http.models.EnergyPointModel
import com.sybevik.jianshu.core.http.models.EnergyPointRuleModel

/**
 *
 * @description: 点赞能量管理器
 */
class LikeEnergyOperator {
    companion object {
        const val CONST_LIKE_COST_ENERGY_BIG = 5 // 赠送大点赞需要消费的能量
        const val CONST_LIKE_COST_ENERGY_MEDIUM = 2 // 赠送中点赞需要消费的能量
        const val CONST_LIKE_COST_ENERGY_SMALL = 1 // 赠送小点赞需要消费的能量
        const val CONST_LIKE_COST_ENERGY_DEFAULT = 0 // 没有找到对应的能量时，默认能量为这个
        /**
         * Lazily reads Holder.INSTANCE, so one operator is shared by all callers.
         */
        val instance by lazy {
            Holder.INSTANCE
        }
    }

    private object Holder {
        val INSTANCE = LikeEnergyOperator()
    }

    /**
     * Starts at CONST_LIKE_COST_ENERGY_DEFAULT, which is 0; because it lives on the singleton, any
     * change is seen by every user of instance.
     */
    var costDefaultEnergyPoint = CONST_LIKE_COST_ENERGY_DEFAULT

    /**
     * Fetches the energy-point model and attaches costRule to it; requestEnergyPoint passes either
     * a three-element rule array or null.
     */
    private fun requestEnergyCostRule(activity: RxAppCompatActivity?,
                                      costRule: IntArray? = null,
                                      callback: DefaultHttpCallback<EnergyPointModel>) {
        HttpClientManager.getApiService().energyPoint().compose(HttpClientManager.wrapResponse())
                .compose((activity as RxAppCompatActivity).bindUntilDestroy())
                .subscribe(object : BaseResponseObserver<EnergyPointModel?>() {
                    override fun onSuccess(energyPointModel: EnergyPointModel?) {
                        // With a null model nothing is attached and the callback receives null.
                        energyPointModel?.apply { this.energyCostRule = costRule }
                        callback.onSuccess(energyPointModel)
                    }

                    override fun onError(errorCode: Int, errorMsg: String?, errorList: List<Error?>?) {
                        // The callback's onFailure shows the same toast as super.onError would.
                        callback.onFailure(errorCode, errorMsg)
                    }
                })
    }

    fun requestEnergyPoint(activity: RxAppCompatActivity?,
                           callback: DefaultHttpCallback<EnergyPointModel>) {
        HttpClientManager.getApiService().energyCostRule().compose(HttpClientManager.wrapResponse())
                .compose((activity as RxAppCompatActivity).bindUntilDestroy())
                .subscribe(object : BaseResponseObserver<EnergyPointRuleModel?>() {
                    // A failed rule request still leads to the point fetch, after the base error
                    // handling, but with no rule attached.
                    override fun onError(errorCode: Int, errorMsg: String?, errorList: List<Error?>?) {
                        super.onError(errorCode, errorMsg, errorList)
                        requestEnergyCostRule(activity, null, callback)
                    }

                    // For example, a rule array of size 3 is forwarded as is, while size 2, a null
                    // array or a null model all pass null.
                    override fun onSuccess(energyPointRuleModel: EnergyPointRuleModel?) {
                        // 只有正好三档的能量规则才会被使用
                        requestEnergyCostRule(activity, energyPointRuleModel?.energy_point?.takeIf { it.size == 3 }, callback)
                    }
                })
    }

}
