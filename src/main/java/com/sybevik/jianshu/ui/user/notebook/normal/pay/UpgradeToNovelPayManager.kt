/*
 * Runs the payment step for upgrading to a paid product and reports the result.
 * handleUpgradePaymentProcess branches on the pay method. For Alipay and WeChat wallet it creates
 * a product order on the server and gives the returned charge guid to PayManager. For balance and
 * shell payments it starts RewardBalanceActivity. handlePurchaseCallBackResult takes an activity
 * result for request codes 14 or 997, lets PayManager interpret it, and turns the outcome into
 * toasts. On success it also posts an event and finishes the activity. Both methods share the
 * lazily built PayManager for mActivity.
 */
package com.sybevik.jianshu.ui.user.notebook.normal.pay

import android.app.Activity
import android.content.Intent
import com.sybevik.jianshu.R
import com.sybevik.jianshu.common.base.activity.RxAppCompatActivity
import com.sybevik.jianshu.common.util.ActivityUtils
import com.sybevik.jianshu.common.util.SafeToast
import com.sybevik.jianshu.core.http.HttpClientManager
import com.sybevik.jianshu.core.http.callback.BaseResponseObserver
import com.sybevik.jianshu.core.http.models.BuyRespModel
import com.sybevik.jianshu.core.http.models.CommonPayingModel
import com.sybevik.jianshu.core.http.models.OrderInfoModel
import com.sybevik.jianshu.jspay.ProgressProcessor
import com.sybevik.jianshu.jspay.manager.PayManager
import com.sybevik.jianshu.jspay.reward.RewardBalanceActivity
import com.sybevik.jianshu.jspay.util.PayUtils
import com.sybevik.jianshu.jspay.util.PriceUtils
import com.obrovan.jshulib.rxbus.events.EmptyEventF
import jianshu.foundation.event.EventBus
import jianshu.foundation.util.SettingsUtil
import jianshu.foundation.util.SettingsUtil.PAY_METHOD

class UpgradeToNovelPayManager(var mActivity: Activity) : ProgressProcessor() {
    /**
     * Built on first access from mActivity; later calls reuse the same instance.
     */
    val mPayManager by lazy { PayManager(mActivity) }

    /**
     * A new callback is built on each call. Toasts resolve their host through
     * ActivityUtils.getActivity(activity), and success finishes the activity passed in, not
     * mActivity.
     */
    fun handlePurchaseCallBackResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {

        val callback = object : PayManager.PayResultCallback {
            override fun onCancel() {
                SafeToast.showResId(ActivityUtils.getActivity(activity), R.string.pay_cancle)
            }

            override fun onFial(errorMsg: String?, extraMsg: String?) {
                SafeToast.showResId(ActivityUtils.getActivity(activity), R.string.purchase_fail)
            }

            override fun onInvalid(payMethod: PAY_METHOD?) {
                // The message comes from the pay method saved in settings, not from the payMethod
                // argument.
                val context = ActivityUtils.getActivity(activity)
                val method = SettingsUtil.getPayMethod(context)
                val channel = PayUtils.channelOfPay(method)
                var errorMsgId = 0
                if (PayUtils.isAliPayChannel(channel)) {
                    errorMsgId = R.string.not_installed_alipay_plugin
                } else if (PayUtils.isWxPayChannel(channel)) {
                    errorMsgId = R.string.not_installed_wx_plugin
                }
                SafeToast.showResId(ActivityUtils.getActivity(activity), errorMsgId)
            }

            override fun onSuccess(buyRespModel: BuyRespModel?) {
                // EmptyEventF is posted before the toast and finish, so subscribers hear of the
                // purchase even as this activity closes.
                EventBus.getInstance().post(EmptyEventF())
                SafeToast.showResId(ActivityUtils.getActivity(activity), R.string.purchase_success)
                activity.finish()
            }

            override fun onUnknown() {
                SafeToast.showResId(ActivityUtils.getActivity(activity), R.string.purchase_fail)
            }
        }

        // Any other request code is ignored and no callback fires.
        when (requestCode) {
            14 -> mPayManager.handlePaymentResult(requestCode, resultCode, data, callback)
            997 -> mPayManager.handleWalletResult(requestCode, resultCode, data, callback)
        }
    }

    fun handleUpgradePaymentProcess(payType: PAY_METHOD, payingModel: CommonPayingModel) {
        // Any PAY_METHOD not listed here falls through with no action.
        when (payType) {
            PAY_METHOD.ALI_PAY,// 付钱：支付宝
            PAY_METHOD.WX_WALLET -> {// 付钱：微信钱包
                // The progress shown here is hidden in both onError and onSuccess, so a failed
                // order does not leave it visible.
                showProgress(mActivity)
                // mActivity must be a RxAppCompatActivity, or the cast in bindUntilDestroy throws
                // ClassCastException. That binding drops the subscription when the activity is
                // destroyed.
                HttpClientManager.getApiService()
                        .createProductOrder(payingModel.productSlug)
                        .compose(HttpClientManager.wrapResponse())
                        .compose((mActivity as RxAppCompatActivity).bindUntilDestroy())
                        .subscribe(object : BaseResponseObserver<OrderInfoModel>() {
                            override fun onError(errorCode: Int, errorMsg: String?, errorList: MutableList<com.sybevik.jianshu.core.http.error.Error>?) {
                                super.onError(errorCode, errorMsg, errorList)
                                hideProgress()
                            }

                            override fun onSuccess(model: OrderInfoModel) {
                                val chargeGuid = model.guid
                                // The channel is derived from payType, and the third argument is
                                // an empty string. Progress is hidden once the charge is handed to
                                // PayManager.
                                mPayManager.payWithCharge(chargeGuid, PayUtils.channelOfPay(payType), "")
                                hideProgress()
                            }
                        })

            }
            PAY_METHOD.JIAN_SHU_BALANCE -> {
                // 付钱：简书余额
                RewardBalanceActivity.startForCommonPurchase(mActivity,
                        payingModel.cashAmount, payingModel.productSlug, payType)
            }
            PAY_METHOD.JIAN_SHU_SHELL -> {
                // 付钱：转换为简书贝
                val priceInStone = PriceUtils.formatBeiKeep2(payingModel.jsbAmount)
                // If formatBeiKeep2 returns "1.25", toFloat gives 1.25 and times 1000 gives 1250.
                // toLong then yields 1250, with any remaining fraction truncated toward zero. A
                // string that does not parse makes toFloat throw NumberFormatException.
                val jianshuShell = (priceInStone.toFloat() * 1000).toLong()
                RewardBalanceActivity.startForCommonPurchase(mActivity,
                        jianshuShell, payingModel.productSlug, payType)
            }
        }
    }
}
