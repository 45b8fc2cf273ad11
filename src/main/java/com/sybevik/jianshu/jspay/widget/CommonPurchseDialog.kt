/*
 * Shows a purchase confirmation dialog with a total price row and a pay-method row, and a buy
 * button that checks the balance, notifies the caller and closes. The caller configures it with
 * the chained setters before showing it. setPayManager also registers the dialog as the manager's
 * PayTypeListener, so a method picked in the manager's chooser comes back through onChangePayType
 * and updates the pay-method row. initViews binds the views first, and onActivityCreated later
 * fills them from the stored price, title and manager.
 */
package com.sybevik.jianshu.jspay.widget

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.sybevik.jianshu.common.util.SafeToast
import com.sybevik.jianshu.common.widget.dialogs.BaseDialogFragment
import com.sybevik.jianshu.jspay.R
import com.sybevik.jianshu.jspay.manager.PayManager
import com.sybevik.jianshu.jspay.util.PriceFormatter
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import jianshu.foundation.util.SettingsUtil.PAY_METHOD

class CommonPurchseDialog : BaseDialogFragment(), View.OnClickListener, PayManager.PayTypeListener {

    interface OnBuyListener {
        fun onBuy()
    }

    private var mTitle: String = ""

    protected var tvTitle: TextView? = null
    protected var tvCancel: TextView? = null
    protected var tvBuy: TextView? = null

    protected var totalPriceLayout: TextLayout? = null
    protected var payTypeLayout: TextLayout? = null

    protected var mPayManager: PayManager? = null

    protected var mFinalPrice: Long = 0

    private var onBuyListener: OnBuyListener? = null

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * The manager calls this after the user picks a method in its chooser. It stores the choice on
     * the manager so that later balance checks use it, then refreshes the row text.
     */
    override fun onChangePayType(payMethod: PAY_METHOD) {
        mPayManager?.setPayMethod(payMethod)
        payTypeLayout?.setRightText(getPayTypeText(payMethod))
    }

    /**
     * Alipay and WeChat wallet get fixed labels, and the balance option shows the formatted
     * balance. Any other method yields an empty string, which blanks the row.
     */
    protected fun getPayTypeText(payMethod: PAY_METHOD): String {
        var typeTxt = ""
        when (payMethod) {
            PAY_METHOD.ALI_PAY -> typeTxt = "支付宝"
            PAY_METHOD.WX_WALLET -> typeTxt = "微信钱包"
            PAY_METHOD.JIAN_SHU_BALANCE -> typeTxt = PriceFormatter.formatJshuBalance()
            else -> {}
        }
        return typeTxt
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_common_pay
    }

    override fun initViews(rootView: View) {
        totalPriceLayout = rootView.findViewById(R.id.text_total_price) as TextLayout
        payTypeLayout = rootView.findViewById(R.id.text_pay_type) as TextLayout

        tvTitle = rootView.findViewById(R.id.tv_title) as TextView
        tvBuy = rootView.findViewById(R.id.tv_buy) as TextView
        tvCancel = rootView.findViewById(R.id.tv_cancel) as TextView

        tvBuy!!.setOnClickListener(this)
        tvCancel!!.setOnClickListener(this)
        payTypeLayout!!.setOnClickListener(this)

        // This fixed title is only provisional, because onActivityCreated runs afterwards and
        // replaces it with mTitle.
        tvTitle!!.setText("开通简书会员")
    }

    override fun onActivityCreated() {
        totalPriceLayout?.setRightText(PriceFormatter.formatCents(mFinalPrice))
        // This requires setPayManager to have been called before the dialog is shown, or the !!
        // throws here.
        val payMethod = mPayManager!!.payMethod
        // 默认选择的支付方式
        val typeTxt = getPayTypeText(payMethod)
        payTypeLayout?.setRightText(typeTxt)

        tvTitle?.setText(mTitle)
    }

    @SensorsDataInstrumented
    override fun onClick(v: View) {

        when (v.id) {
            R.id.tv_buy -> buy()
            R.id.tv_cancel -> cancel()
            R.id.text_pay_type -> changePayType()
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }

    private fun cancel() {
        dismiss()
    }


    /**
     * The balance check runs first, so with too little balance only the toast appears and the
     * dialog stays open. Otherwise the listener fires (if set) and the dialog closes. Like
     * onActivityCreated, this needs mPayManager set.
     */
    fun buy() {
        // 余额不足时的处理
        if (mPayManager!!.isBalanceInsufficient(mFinalPrice)) {
            SafeToast.showShort(activity, getString(R.string.poor_shit))
            return
        }
        if (onBuyListener != null) {
            onBuyListener!!.onBuy()
        }
        dismiss()
    }

    protected fun changePayType() {
        // 弹窗选择支付方法
        if (mPayManager != null) {
            // The chosen method does not return here; it arrives later through onChangePayType.
            mPayManager!!.showPayMethodDialog()
        }
    }

    fun setOnBuyListener(onBuyListener: OnBuyListener): CommonPurchseDialog {
        this.onBuyListener = onBuyListener
        return this
    }

    /**
     * The value is shown through PriceFormatter.formatCents and passed to the balance check. It
     * must be set before onActivityCreated to appear in the total row.
     */
    fun setUnitPrice(price: Long): CommonPurchseDialog {
        this.mFinalPrice = price
        return this
    }

    /**
     * Registering the listener here is what links the manager's chooser to this dialog's
     * pay-method row.
     */
    fun setPayManager(mPayManager: PayManager): CommonPurchseDialog {
        this.mPayManager = mPayManager
        mPayManager.setPayTypeListener(this)
        return this
    }

    fun setTitle(title: String): CommonPurchseDialog {
        this.mTitle = title
        return this
    }

    companion object {

        fun newInstance(): CommonPurchseDialog {
            val args = Bundle()
            val fragment = CommonPurchseDialog()
            fragment.arguments = args
            return fragment
        }
    }

}
