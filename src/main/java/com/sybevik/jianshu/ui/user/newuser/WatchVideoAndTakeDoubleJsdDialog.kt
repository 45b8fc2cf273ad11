/*
 * A reward dialog built on ImageDialog from the dialog_watch_video_take_jsd layout, with an ok
 * button and a close icon. Optional ok text, reward icon, type and unit set on the public fields
 * are applied once in initViews, replacing the layout's own content. The amount from setJSDAmount
 * is applied later, in onActivityCreated, through ViewUtils.setTextOrGone. Both ok and close
 * dismiss the dialog first and then call the positive or negative listener. On Huawei channel
 * builds the ok button is hidden.
 */
package com.sybevik.jianshu.ui.user.newuser

import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.sybevik.jianshu.common.util.ViewUtils
import com.sybevik.jianshu.ui.home.ImageDialog
import com.obrovan.haruki.R
import jianshu.foundation.util.ChannelUtil

open class WatchVideoAndTakeDoubleJsdDialog : ImageDialog(){


    private var tvJsdDesc: TextView? = null
    private var tv_jsd_amount: TextView? = null
    /**
     * Holds the amount stored by setJSDAmount until onActivityCreated puts it on tv_jsd_amount.
     */
    private var jsdAmount: String? = ""
    private var ivCancel: ImageView? = null


    // 自定义领取文案和按钮文案
    var okText: String? = null
    /**
     * Like okText, this is read only in initViews, so it must be set before the dialog's views are
     * created; null keeps the layout's own icon.
     */
    var rewardIconResId: Int? = null // 奖励图标
    var rewardTypeText: String? = null // 奖励类型文案
    var rewardUnitText: String? = null // 奖励单位

    override fun getLayoutId(): Int {
        return R.layout.dialog_watch_video_take_jsd
    }

    override fun initViews(rootView: View?) {
        tv_jsd_amount = rootView?.findViewById(R.id.tv_jsd_amount)
        tvOk = rootView?.findViewById(R.id.tv_ok)
        // Hiding ok leaves the close icon as the only button, so the positive listener cannot be
        // reached on these builds.
        if (ChannelUtil.isHuawei()) {
            tvOk?.visibility = View.GONE
        }
        ivCancel = rootView?.findViewById(R.id.iv_cancel)
        // Close clicks are routed to this class's onClick, which dismisses and then calls the
        // negative listener.
        ivCancel?.setOnClickListener(this)
        okText?.let {
            tvOk?.text = it
        }
        rewardIconResId?.let {
            rootView?.findViewById<ImageView>(R.id.iv_reward_icon)?.setImageResource(it)
        }
        rewardTypeText?.let {
            rootView?.findViewById<TextView>(R.id.tv_reward_type)?.text = it
        }
        rewardUnitText?.let {
            rootView?.findViewById<TextView>(R.id.tv_reward_unit)?.text = it
        }
    }

    override fun onActivityCreated() {
        super.onActivityCreated()
        // The amount is applied here rather than in initViews. If initViews found no tv_jsd_amount
        // view, nothing is set.
        tv_jsd_amount?.let {
            ViewUtils.setTextOrGone(jsdAmount, it)
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Uses the style from the app module's R class rather than the imported one. context!!
        // throws if the fragment is not attached.
        val dialog = Dialog(context!!, com.sybevik.jianshu.R.style.CustomAlertDialogTransactionStyle)
        dialog.setCanceledOnTouchOutside(false)
        return dialog
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // Dismiss is requested before the positive listener runs, so a listener that opens
            // something else does so after the dialog has begun closing.
            R.id.tv_ok -> {
                dismiss()
                onPositiveListener?.onClick(v)
            }
            R.id.iv_cancel -> {
                dismiss()
                onNegativeListener?.onClick(v)
            }
        }
    }

    /**
     * Stores the string as given for display in onActivityCreated. Returns ImageDialog, so later
     * builder calls chain on the base type.
     */
    fun setJSDAmount(amount: String?): ImageDialog {
        jsdAmount = amount
        return this
    }

    companion object {

        fun newInstance(): WatchVideoAndTakeDoubleJsdDialog {
            return WatchVideoAndTakeDoubleJsdDialog()
        }
    }
}
