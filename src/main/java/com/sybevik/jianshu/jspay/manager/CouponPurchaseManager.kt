/*
 * Routes a coupon purchase by payment method. For Alipay or WeChat wallet it creates an order on
 * the server and hands the returned guid to PayManager.payWithCharge, showing progress until the
 * request ends. For the balance and shell methods it opens RewardBalanceActivity tagged with
 * PURCHASE_COUPON instead. The caller passes the returned result to the companion
 * handleCouponPurchaseResultProcess, which needs no manager instance and shows
 * CouponPurchaseSuccessWindow on success.
 */
package com.sybevik.jianshu.jspay.manager

import com.sybevik.jianshu.core.http.error.Error
import android.app.Activity
import android.view.View
import com.sybevik.jianshu.common.base.activity.RxAppCompatActivity
import com.sybevik.jianshu.core.http.HttpClientManager
import com.sybevik.jianshu.core.http.callback.BaseResponseObserver
import com.sybevik.jianshu.core.http.models.CommonPayingModel
import com.sybevik.jianshu.core.http.models.OrderInfoModel
import com.sybevik.jianshu.jspay.ProgressProcessor
import com.sybevik.jianshu.jspay.reward.CouponPurchaseSuccessWindow
import com.sybevik.jianshu.jspay.reward.RewardBalanceActivity
import com.sybevik.jianshu.jspay.util.PayUtils
import com.sybevik.jianshu.jspay.util.PriceUtils
import com.obrovan.wireless.tracker.EventTracker
import jianshu.foundation.util.SettingsUtil

class CouponPurchaseManager(var mActivity: Activity) : ProgressProcessor() {

    val mPayManager by lazy {
        PayManager(mActivity)
    }



    fun handleCouponPurchaseProcess(payType: SettingsUtil.PAY_METHOD, payingModel: CommonPayingModel) {
        // Any other PAY_METHOD value matches no branch, so the call does nothing.
        when (payType) {
            SettingsUtil.PAY_METHOD.ALI_PAY, SettingsUtil.PAY_METHOD.WX_WALLET -> {
                // Progress is shown before the request and hidden in both onSuccess and onError,
                // so neither outcome leaves it on screen.
                showProgress(mActivity)

                // The order type is the fixed "timing_publish"; payingModel is not used in this
                // branch.
                HttpClientManager.getApiService().createOrder("timing_publish")
                        .compose(HttpClientManager.wrapResponse<OrderInfoModel>())
                        .compose((mActivity as RxAppCompatActivity).bindUntilDestroy())
                        .subscribe(object : BaseResponseObserver<OrderInfoModel>() {
                            override fun onSuccess(model: OrderInfoModel) {
                                val orderGuid = model.guid
                                // An empty string is passed as the third argument of
                                // payWithCharge.
                                mPayManager.payWithCharge(orderGuid, PayUtils.channelOfPay(payType), "")
                                hideProgress()
                            }

                            override fun onError(errorCode: Int, errorMsg: String?, errorList: List<Error>?) {
                                // The base observer handles the error before progress is hidden.
                                super.onError(errorCode, errorMsg, errorList)
                                hideProgress()
                            }
                        })
            }
            SettingsUtil.PAY_METHOD.JIAN_SHU_BALANCE -> {
                // The cash amount is passed unchanged, unlike the shell branch below, which scales
                // its amount.
                RewardBalanceActivity.startForProductWithMethod(mActivity, payingModel.cashAmount, payingModel.productSlug, payType, PURCHASE_COUPON)
            }
            SettingsUtil.PAY_METHOD.JIAN_SHU_SHELL -> {
                // The shell amount is converted as in CommonShellPayManager: the formatted string
                // times 1000, truncated to Long, e.g. "2.00" gives 2000.
                RewardBalanceActivity.startForProductWithMethod(mActivity, (PriceUtils.formatBeiKeep2(payingModel.jsbAmount).toFloat() * 1000).toLong(),
                        payingModel.productSlug, payType, PURCHASE_COUPON)
            }
        }
    }

    companion object {
        const val PURCHASE_COUPON = "purchase_coupon"

        /**
         * 支付成功的回调
         */
        fun handleCouponPurchaseResultProcess(activity: Activity, resultCode: Int, couponType : String, rootView : View) {
            // On any other result code no window is shown and no event is tracked.
            if (resultCode == Activity.RESULT_OK) {
                //买成功了需要埋点

                //显示购买成功的浮窗
                val window = CouponPurchaseSuccessWindow(activity)
                window.couponCardType = couponType
                window.showWindow(rootView)
                EventTracker.trackEvent("pay_note_time_release")
            }
        }
    }
}
