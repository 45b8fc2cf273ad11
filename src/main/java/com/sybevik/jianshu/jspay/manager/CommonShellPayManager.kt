/*
 * Starts a purchase of a shell product and handles its result. handlePurchaseShellProductProcess
 * caches the given object in mCurrentShellModel and opens RewardBalanceActivity tagged with
 * PURCHASE_SHELL_PRODUCT. When that screen returns, the caller passes its result code to
 * handlePurchaseShellProductResultProcess, which tracks the success event and shows a toast. The
 * event reads title and amount from the cached object, so the start call must run first on the
 * same instance.
 */
package com.sybevik.jianshu.jspay.manager

import android.app.Activity
import com.sybevik.jianshu.common.util.ActivityUtils
import com.sybevik.jianshu.common.util.SafeToast
import com.sybevik.jianshu.core.http.models.h5.CommonBeiPayH5Obj
import com.sybevik.jianshu.jspay.ProgressProcessor
import com.sybevik.jianshu.jspay.R
import com.sybevik.jianshu.jspay.reward.RewardBalanceActivity
import com.sybevik.jianshu.jspay.util.PriceUtils
import com.obrovan.wireless.tracker.EventTracker

class CommonShellPayManager(var mActivity: Activity?) : ProgressProcessor() {

    val mPayManager by lazy {
        PayManager(mActivity)
    }

    /**
     * Set only by handlePurchaseShellProductProcess; while null, the success event sends null
     * title and amount.
     */
    private var mCurrentShellModel: CommonBeiPayH5Obj? = null


    /**
     *  简书贝购买
     */
    fun handlePurchaseShellProductProcess(beiPayH5Obj: CommonBeiPayH5Obj) {
        // With no activity nothing happens and the cached model is left unchanged.
        mActivity?.let {
            mCurrentShellModel = beiPayH5Obj

            val weiAmount = PriceUtils.formatBeiKeep2(beiPayH5Obj.getJSBAmount())
            // The formatted amount string is parsed as a Float, multiplied by 1000 and truncated
            // to Long, e.g. "1.50" gives 1500.
            RewardBalanceActivity.startForShellProduct(it, (weiAmount.toFloat() * 1000).toLong(), beiPayH5Obj.getJSBSlug(), PURCHASE_SHELL_PRODUCT)
        }

    }

    /**
     *  简书贝购买结果
     */
    fun handlePurchaseShellProductResultProcess(activity: Activity, resultCode: Int) {
        // Any result code other than RESULT_OK is ignored without feedback.
        if (resultCode == Activity.RESULT_OK) {
            //买成功了需要埋点
            EventTracker.trackContextListEvent(mActivity, "common_pay_success", EventTracker.toStringList("type", "price", "pay_channel"), EventTracker.toList(mCurrentShellModel?.getTitle(), PriceUtils.formatWeiLocalized(mCurrentShellModel?.getJSBAmount()), "简书贝"))


            // The toast uses the activity passed in, while the event above is tracked against
            // mActivity.
            SafeToast.showResId(ActivityUtils.getContext(activity), R.string.purchase_success)

        }
    }



    companion object {
        const val PURCHASE_SHELL_PRODUCT = "purchase_shell_product"
    }
}
