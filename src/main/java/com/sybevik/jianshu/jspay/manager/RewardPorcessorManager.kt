/*
 * Runs a reward payment started from a RewardDialog. The dialog's pay listener reads the method,
 * message and amount, and maps the method to a channel. Balance and shell channels open
 * RewardBalanceActivity, and any other channel creates an order over the network. For a user
 * reward, the order's guid goes to PayManager.payWithCharge; for an article reward, the raw charge
 * body goes to PayManager.startPaymentActivity. The ProgressProcessor indicator is shown before
 * each request and hidden from its callbacks. Changing the method in the dialog re-queries the
 * balance and notifies the dialog.
 */
package com.sybevik.jianshu.jspay.manager

import android.app.Activity
import android.text.TextUtils
import android.view.View
import com.sybevik.jianshu.common.base.activity.RxAppCompatActivity
import com.sybevik.jianshu.common.util.SafeToast
import com.sybevik.jianshu.core.http.ApiManager
import com.sybevik.jianshu.core.http.HttpClientManager
import com.sybevik.jianshu.core.http.callback.BaseResponseObserver
import com.sybevik.jianshu.core.http.callback.DefaultHttpCallback
import com.sybevik.jianshu.core.http.error.Error
import com.sybevik.jianshu.core.http.models.JianShuBalanceResponse
import com.sybevik.jianshu.core.http.models.OrderInfoModel
import com.sybevik.jianshu.core.http.models.article.RewardTargetModel
import com.sybevik.jianshu.jspay.ProgressProcessor
import com.sybevik.jianshu.jspay.R
import com.sybevik.jianshu.jspay.reward.RewardBalanceActivity
import com.sybevik.jianshu.jspay.reward.RewardDialog
import com.sybevik.jianshu.jspay.util.PayUtils
import jianshu.foundation.util.SettingsUtil
import okhttp3.ResponseBody
import java.io.IOException

class RewardPorcessorManager(var mActivity: Activity, var mRewardTarget: RewardTargetModel) : ProgressProcessor() {

    /**
     * Built on first access, so a PayManager is only created once a user-reward order succeeds.
     */
    private val mPayManager: PayManager by lazy {
        PayManager(mActivity)
    }

    /**
     * Creates the order for an external payment channel, choosing the endpoint by reward target:
     * user rewards use the API service with the target id, and all other targets use ApiManager
     * with the article id. The progress indicator shown here is hidden by whichever callback ends
     * the request.
     */
    private fun createAliAndWXPurchaseOrder(channel: String, payMethod: SettingsUtil.PAY_METHOD, amount: Long, message: String) {
        showProgress(mActivity)
        // The comparison is against the REWARD_USER constant, so any other rewardTarget value,
        // including null, takes the article branch.
        if (REWARD_USER == mRewardTarget.rewardTarget) {
            val params = HashMap<String, String>()
            params["amount"] = amount.toString()
            // An empty or null message leaves the key out of the request entirely rather than
            // sending a blank value.
            if (!TextUtils.isEmpty(message)) {
                params["message"] = message
            }
            HttpClientManager.getApiService()
                .rewardUser(params, mRewardTarget.id.toInt())
                .compose(HttpClientManager.wrapResponse())
                .compose((mActivity as RxAppCompatActivity).bindUntilDestroy())
                .subscribe(object : BaseResponseObserver<OrderInfoModel>() {
                    override fun onError(errorCode: Int, errorMsg: String?, errorList: List<Error>?) {
                        // The base observer's error handling runs first, then the indicator is
                        // hidden.
                        super.onError(errorCode, errorMsg, errorList)
                        hideProgress()
                    }

                    override fun onSuccess(model: OrderInfoModel) {
                        hideProgress()
                        // The server-issued guid identifies the order that payWithCharge pays on
                        // the chosen channel.
                        val guid = model.guid
                        mPayManager.payWithCharge(guid, channel, mRewardTarget.nickname)
                    }
                })
        } else {
            ApiManager.getInstance().getResponseBodyAsync(mRewardTarget.articleId, amount.toString(), message, channel, object : DefaultHttpCallback<ResponseBody>() {
                override fun onCompleted() {
                    hideProgress()
                }

                // The body is a raw charge payload, not a wrapped model, and is read as a string
                // only for wallet or Alipay methods.
                override fun onSuccess(charge: ResponseBody) {

                    when (payMethod) {
                        SettingsUtil.PAY_METHOD.WX_WALLET, SettingsUtil.PAY_METHOD.ALI_PAY -> //跳拨起微信或支付宝支付
                            try {
                                // Characters at or below ' ' are trimmed from both ends of the
                                // charge before it is handed on. A failed body read is logged
                                // and reported to the user.
                                PayManager.startPaymentActivity(mActivity, charge.string().trim { it <= ' ' })
                            } catch (e: IOException) {
                                e.printStackTrace()
                                SafeToast.showResId(mActivity, R.string.reward_fail)
                            }
                        else -> {
                        }
                    }
                }
            })
        }
    }

    /**
     * Wires both dialog listeners; it must run before the user taps pay or changes the method,
     * since nothing happens until then.
     */
    fun handlerPayment(rewardInfoDialog: RewardDialog) {
        // 支付
        rewardInfoDialog.setPayListener(View.OnClickListener {
            val method = rewardInfoDialog.getPayMethod()
            val rewardMessage = rewardInfoDialog.message

            val amount = rewardInfoDialog.rewardAmount

            // The channel decides the branch below: balance or shell channels stay in-app, and
            // anything else goes to an external payment order.
            val channel = PayUtils.channelOfPay(method)
            // 使用鉴书余额支付
            if (PayUtils.isJianShuBalanceChannel(channel)
                || PayUtils.isJianShuShellChannel(channel)
            ) {
                // The dialog is closed before the balance screen opens, so that screen takes over
                // the whole payment.
                rewardInfoDialog.dismiss()
                if (REWARD_USER == mRewardTarget.rewardTarget) {
                    // User rewards pass the numeric target id and the chosen method to the balance
                    // screen.
                    RewardBalanceActivity.startForUserRewardWithMethod(
                        mActivity,
                        amount,
                        mRewardTarget.id.toInt(),
                        REWARD_USER,
                        method,
                        rewardMessage
                    )
                } else {
                    // Article rewards pass the article id, title and product slug instead of a
                    // user id.
                    RewardBalanceActivity.startWithNote(
                        mActivity,
                        amount,
                        mRewardTarget.articleId,
                        rewardMessage,
                        mRewardTarget.articleTitle,
                        mRewardTarget.reward_product_slug,
                        method,
                        REWARD_ARTICLE
                    )
                }
            } else {
                // 使用阿里或微信支付
                createAliAndWXPurchaseOrder(channel, method, amount, rewardMessage)
            }
        })
        // 更改支付方式
        rewardInfoDialog.setPayMethodChangeListener(object : RewardDialog.PayMethodChangeListener {
            override fun onChanged() {
                // The dialog itself is passed as the PayMethodUpdateListener that the balance
                // query notifies.
                handlerChangePayChannel(rewardInfoDialog)
            }
        })

    }

    /**
     * Shows progress, then asks PayManager to fetch the balance and notify the listener; the
     * callback only hides the indicator on completion.
     */
    fun handlerChangePayChannel(listener: PayManager.PayMethodUpdateListener) {
        showProgress(mActivity)
        PayManager.queryBalanceAndNotify(
            mActivity,
            listener,
            object : DefaultHttpCallback<JianShuBalanceResponse>() {
                override fun onCompleted() {
                    hideProgress()
                }
            })
    }

    companion object {
        /**
         * These values are matched against mRewardTarget.rewardTarget and are also passed on to
         * RewardBalanceActivity.
         */
        const val REWARD_ARTICLE = "reward_article"
        const val REWARD_USER = "reward_user"
    }
}
