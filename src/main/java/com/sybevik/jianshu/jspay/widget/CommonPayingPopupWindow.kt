/*
 * A full-screen popup, anchored to the bottom, shows a paid item's title and price and lets the
 * user confirm payment. Callers fill it with updateViewStatus before showWindow. Paying type 2001
 * uses a switchable channel (Alipay, WeChat wallet or balance), and type 2002 pays with 简书贝 and
 * checks the user's 简书贝 balance first. mPayMethod is the shared state: it is set from settings, by
 * updateViewStatus, or by PayManager's onUpdatePayMethod callback, and read when confirm is
 * tapped. Confirm logs a tracking event, then passes the method and model to
 * mProcessPayingOrderListener and dismisses.
 */
package com.sybevik.jianshu.jspay.widget

import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.PopupWindow
import android.widget.TextView
import com.sybevik.jianshu.common.base.activity.BaseJianShuActivity
import com.sybevik.jianshu.core.http.models.CommonPayingModel
import com.sybevik.jianshu.core.user.UserManager
import com.sybevik.jianshu.jspay.R
import com.sybevik.jianshu.jspay.manager.PayManager
import com.sybevik.jianshu.jspay.util.PriceUtils
import com.obrovan.wireless.tracker.EventTracker
import jianshu.foundation.util.SettingsUtil
import org.jetbrains.anko.textColor

class CommonPayingPopupWindow(var mActivity: BaseJianShuActivity) : PopupWindow(), PayManager.PayMethodUpdateListener {

    /**
     * Null until updateViewStatus runs. While null, confirm still logs an event but starts no
     * payment.
     */
    private var mCardInfoModel: CommonPayingModel? = null
    /**
     * Although lazy, it is created during construction, because init calls onUpdatePayMethod,
     * which calls hideProgress.
     */
    private val mPayManager: PayManager by lazy {
        PayManager(mActivity)
    }
    /**
     * Starts from the saved setting. init, updateViewStatus and PayManager's callback can each
     * replace it.
     */
    private var mPayMethod: SettingsUtil.PAY_METHOD = SettingsUtil.getPayMethod(mActivity)

    var mOPayingWindowOnCancleClickListener: () -> Unit = {}
    /**
     * Receives the method and model chosen at confirm time. The default does nothing, so no
     * payment starts unless a caller assigns it.
     */
    var mProcessPayingOrderListener: (method: SettingsUtil.PAY_METHOD, cardInfoModel: CommonPayingModel) -> Unit = { _, _ -> }

    init {
        contentView = LayoutInflater.from(mActivity).inflate(R.layout.popupwindow_regular_post_paying, null)
        softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
        width = WindowManager.LayoutParams.MATCH_PARENT
        height = WindowManager.LayoutParams.MATCH_PARENT
        animationStyle = R.style.PopupAnimationFadeInFast
        contentView?.run {
            findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
                mOPayingWindowOnCancleClickListener.invoke()
                dismiss()
            }
            findViewById<TextView>(R.id.tv_confirm).setOnClickListener {
                // Only type 2002 is logged as 简书贝. Type 2001, any other type, and a missing model
                // are all logged as 人民币.
                val type = when(mCardInfoModel?.payingType){
                    2002-> "简书贝"//对应简书贝支付
                    2001->"人民币"
                    else -> "人民币"
                }
                EventTracker.trackListEvent("click_pay_note_time_release",
                        EventTracker.toStringList("type"),
                        EventTracker.toList(type))
                payRegularPostOrder()
            }
            // The saved method is read again here. If it is not one of the three names handled by
            // getShowingPayName, construction throws.
            onUpdatePayMethod(SettingsUtil.getPayMethod(mActivity).name)
        }
    }

    /**
     * Throws IllegalArgumentException for any other method, including JIAN_SHU_SHELL. That is why
     * the 2002 branch sets its label without calling this.
     */
    fun getShowingPayName(method: SettingsUtil.PAY_METHOD): String = when (method) {
        SettingsUtil.PAY_METHOD.ALI_PAY ->mActivity.getString(R.string.alipay)

        SettingsUtil.PAY_METHOD.WX_WALLET -> mActivity.getString(R.string.wx_wallet)
        SettingsUtil.PAY_METHOD.JIAN_SHU_BALANCE -> mActivity.getString(R.string.js_balance)
        else -> throw IllegalArgumentException("no such pay method")
    }


    override fun onUpdatePayMethod(newPayMethodName: String) {
        mPayManager.hideProgress()
        // valueOf throws if the name matches no PAY_METHOD constant exactly.
        mPayMethod = SettingsUtil.PAY_METHOD.valueOf(newPayMethodName)
        contentView?.run {
            findViewById<TextView>(R.id.tv_pay_type)?.setText(getShowingPayName(mPayMethod))
        }
    }

    fun payRegularPostOrder() {
        mCardInfoModel?.let {
            mProcessPayingOrderListener.invoke(mPayMethod, it)
            dismiss()
        }
    }

    fun showWindow(parent: View) {
        this.showAtLocation(parent, Gravity.BOTTOM, 0, 0)
    }

    /*
     * 动态刷新界面
     */
    fun updateViewStatus(payingModel: CommonPayingModel) {
        // Stored first, so a later confirm submits this model.
        mCardInfoModel = payingModel
        contentView?.run {
            findViewById<TextView>(R.id.tv_title).setText(payingModel.payingTypeTitle)
            findViewById<TextView>(R.id.tv_pay_count).setText(payingModel.payAmountText)

            val tvPayType = findViewById<TextView>(R.id.tv_pay_type)
            // For any type other than 2001 or 2002, the label, mPayMethod and the click handler
            // stay as the previous call left them.
            when (payingModel.payingType) {
                2001 -> {
                    mPayMethod = SettingsUtil.getPayMethod(mActivity)
                    tvPayType.setText(getShowingPayName(mPayMethod))
                    tvPayType.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_arrow_right_grey, 0)
                    tvPayType.setOnClickListener {
                        // PayManager reports the user's choice back through onUpdatePayMethod.
                        mPayManager.handlerChangePayChannel(this@CommonPayingPopupWindow)
                    }
                }
                2002 -> {
                    tvPayType.setText("简书贝(剩余:" + PriceUtils.formatBeiKeep(UserManager.getInstance().user.jsb_amount18)+")")
                    mPayMethod = SettingsUtil.PAY_METHOD.JIAN_SHU_SHELL
                    tvPayType.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                    // Removes the arrow and the handler, so the channel cannot be changed for 简书贝
                    // payment.
                    tvPayType.setOnClickListener(null)
                }
            }
            val tvConfirm = findViewById<TextView>(R.id.tv_confirm)
            if (payingModel.payingType == 2002) {//简书贝支付
                // A null jsbAmount counts as "0". Both sides are formatted the same way before
                // they are compared as floats. For example, a price of "10.00" against a balance
                // of "8.50" disables confirm, and equal amounts allow it.
                val requirePrice = PriceUtils.formatBeiKeep(payingModel.jsbAmount ?: "0")
                val userPrice = PriceUtils.formatBeiKeep(UserManager.getInstance().user.jsb_amount18)
                if (requirePrice.toFloat() > userPrice.toFloat()) {
                    tvConfirm.setText("简书贝不足无法支付")
                    tvConfirm.textColor = tvConfirm.getResources().getColor(R.color.color_dx6)
                    // Set after the listener was attached, so the button stops responding to taps
                    // until a later call re-enables it.
                    tvConfirm.isClickable = false
                } else {
                    tvConfirm.setText("立即购买")
                    tvConfirm.textColor = tvConfirm.getResources().getColor(R.color.red_ea6f5a)
                    tvConfirm.isClickable = true
                }
            } else {
                tvConfirm.setText("立即购买")
                tvConfirm.textColor = tvConfirm.getResources().getColor(R.color.red_ea6f5a)
                tvConfirm.isClickable = true
            }
        }
    }

    companion object {
        const val CONST_SHELL_NOT_ENOUGH = "您的简书贝余额不足喔～"
    }

}
