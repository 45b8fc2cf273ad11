/*
 * Buys a share-picture stencil product through one of several pay methods. For Alipay or WeChat
 * wallet, a purchase order is created for the product slug, and its guid is paid through
 * PayManager on the mapped channel. Balance and shell methods open RewardBalanceActivity with an
 * amount computed from the paying model, and other methods do nothing. A progress indicator covers
 * the order request.
 */
package com.sybevik.jianshu.jspay.manager

import android.app.Activity
import com.sybevik.jianshu.common.base.activity.RxAppCompatActivity
import com.sybevik.jianshu.common.util.ActivityUtils
import com.sybevik.jianshu.common.util.SafeToast
import com.sybevik.jianshu.core.http.HttpClientManager
import com.sybevik.jianshu.core.http.callback.BaseResponseObserver
import com.sybevik.jianshu.core.http.models.CommonPayingModel
import com.sybevik.jianshu.core.http.models.OrderInfoModel
import com.sybevik.jianshu.jspay.ProgressProcessor
import com.sybevik.jianshu.jspay.R
import com.sybevik.jianshu.jspay.reward.RewardBalanceActivity
import com.sybevik.jianshu.core.http.error.Error
import com.sybevik.jianshu.jspay.util.PayUtils
import com.sybevik.jianshu.jspay.util.PriceUtils
import jianshu.foundation.util.SettingsUtil

class SharePicStencilRightPurchaseManager(var mActivity: Activity) : ProgressProcessor() {

    val mPayManager: PayManager by lazy {
        PayManager(mActivity)
    }

    /**
     * Shows the purchase-success toast on the activity resolved through ActivityUtils; resultCode
     * is not read.
     */
    fun handleCouponPurchaseResultProcess(activity: Activity, resultCode: Int) {
        SafeToast.showResId(
            ActivityUtils.getActivity(activity),
            R.string.purchase_success
        )
    }

    fun handleSharePicStencilPurchaseProcess(
        payType: SettingsUtil.PAY_METHOD,
        payingModel: CommonPayingModel
    ) {

        // Requests an order for payingModel.productSlug and pays the returned guid on the channel
        // mapped from payType; mActivity must be an RxAppCompatActivity for the lifecycle cast.
        fun hasBoughtStencil() {
            showProgress(mActivity)
            HttpClientManager.getApiService()
                .purchaseProduct(payingModel.productSlug)
                .compose(HttpClientManager.wrapResponse())
                .compose((mActivity as RxAppCompatActivity).bindUntilDestroy())
                .subscribe(object : BaseResponseObserver<OrderInfoModel>() {
                    override fun onError(errorCode: Int, errorMsg: String?, errorList: List<Error>?) {
                        super.onError(errorCode, errorMsg, errorList)
                        hideProgress()
                    }

                    override fun onSuccess(model: OrderInfoModel) {
                        val guid = model.guid
                        mPayManager.payWithCharge(
                            guid,
                            PayUtils.channelOfPay(payType),
                            ""
                        )
                        // Here the indicator is hidden after payWithCharge returns, not before it.
                        hideProgress()
                    }
                })
        }

        when (payType) {
            SettingsUtil.PAY_METHOD.ALI_PAY, SettingsUtil.PAY_METHOD.WX_WALLET -> {
                hasBoughtStencil()
            }
            // Balance purchases pass cashAmount converted straight to a Long.
            SettingsUtil.PAY_METHOD.JIAN_SHU_BALANCE -> RewardBalanceActivity.startForCommonPurchase(
                mActivity,
                payingModel.cashAmount.toLong(),
                payingModel.productSlug,
                payType
            )
            // Shell purchases format jsbAmount to two decimals, parse it and multiply by 1000; for
            // example, a formatted "1.50" becomes 1.5 × 1000 = 1500.
            SettingsUtil.PAY_METHOD.JIAN_SHU_SHELL -> RewardBalanceActivity.startForCommonPurchase(
                mActivity,
                (PriceUtils.formatBeiKeep2(payingModel.jsbAmount).toFloat() * 1000).toLong(),
                payingModel.productSlug,
                payType
            )
            else -> {
            }
        }
    }
}
