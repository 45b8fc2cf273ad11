/*
 * Image-style dialog that shows a formatted amount, an explanation link, a remind toggle and
 * confirm and cancel controls. Callers get an instance from create() and store the amount with
 * setAmount. initViews binds the views and registers the dialog as click listener, and onViewReady
 * writes the stored amount and wires the explanation tap to a bus action. onClick dismisses before
 * forwarding cancel or confirm clicks, and it keeps the toggle state for isRemindChecked.
 */
package com.sybevik.jianshu.ui.user.newuser

import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.sybevik.jianshu.common.util.AmountTextFormatter
import com.sybevik.jianshu.ui.home.ImageDialog
import com.obrovan.haruki.R
import jianshu.foundation.bus.BusinessBus

class NewUserTakeJsdImageDialog : ImageDialog() {

    private var explainView: TextView? = null
    private var remindCheckView: TextView? = null
    private var amountView:TextView? = null
    private var cancelView:ImageView? =  null

    private var remindChecked:Boolean = false
    /**
     * Read only in onViewReady, so setAmount must run before that for the value to show.
     */
    private var amount:String? = ""

    override fun getLayoutId(): Int {
        return R.layout.dialog_new_user_take_diamond2
    }

    override fun initViews(view: View?) {
        explainView = view?.findViewById<TextView>(R.id.jsd_explain)
        this.setMessageView(view?.findViewById<TextView>(com.sybevik.jianshu.R.id.tv_message))
        amountView = view?.findViewById<TextView>(R.id.tv_take_jsd_amount)
        this.setConfirmView(view?.findViewById<TextView>(R.id.tv_ok))
        cancelView = view?.findViewById<ImageView>(R.id.iv_cancel)
        remindCheckView = view?.findViewById<TextView>(R.id.tv_remind_check)

        cancelView?.setOnClickListener(this)
        remindCheckView?.setOnClickListener(this)
    }

    override fun onViewReady() {
        super.onViewReady()

        amountView?.let {
            AmountTextFormatter.setAmountText(amount, it)
        }

        explainView?.run {
            setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    BusinessBus.post(activity, "mainApps/startActionUri", "https://www.articles.example/p/eac94a7ed362")
                }
            })
        }
    }

    /**
     * Returns this typed as ImageDialog, so chained calls see only base-class methods.
     */
    fun setAmount(amount:String?): ImageDialog{
        this.amount = amount
        return this
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return Dialog(context, com.sybevik.jianshu.R.style.CustomAlertDialogTransactionStyle)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_remind_check -> {
                // isSelected is non-null whenever the view exists, so each tap flips it (false →
                // true) and remindChecked copies the new value.
                remindCheckView?.isSelected?.let {
                    remindCheckView?.isSelected = !it
                    remindChecked = remindCheckView?.isSelected!!
                }
            }

            R.id.iv_cancel -> {
                // Dismisses first and then calls the listener only if one is set, so the listener
                // runs with the dialog already dismissed.
                dismiss()
                cancelClickListener()?.onClick(v)
            }

            R.id.tv_ok -> {
                dismiss()
                confirmClickListener()?.onClick(v)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

    fun isRemindChecked():Boolean {
        return remindChecked
    }

    companion object Factory{
        /**
         * Each call returns a new dialog, with its amount empty and its toggle unchecked.
         */
        fun create(): NewUserTakeJsdImageDialog{
            return NewUserTakeJsdImageDialog()
        }
    }
}
