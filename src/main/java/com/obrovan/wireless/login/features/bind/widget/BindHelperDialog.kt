/*
 * Dialog fragment with a close button, a button that opens a link through UrlRouter, and a
 * description formatted with a user name. Once the activity is created, it is styled as a
 * full-width bottom dialog.
 */
package com.obrovan.wireless.login.features.bind.widget

import android.view.View
import android.widget.TextView

import com.sybevik.jianshu.common.widget.dialogs.BaseDialogFragment
import com.sybevik.jianshu.jslogin.R
import com.obrovan.jshulib.urlroute.UrlRouter

class BindHelperDialog : BaseDialogFragment() {

    private var mName = ""

    override fun getLayoutId(): Int {
        return R.layout.dialog_bind_helper
    }

    override fun initViews(rootView: View?) {
        rootView?.findViewById<TextView>(R.id.bind_dialog_close)?.setOnClickListener {
            dismiss()
        }

        rootView?.findViewById<TextView>(R.id.bind_dialog_check_more)?.setOnClickListener {
            UrlRouter.openUrl(activity, "")
        }

        rootView?.findViewById<TextView>(R.id.bind_dialog_description)?.text = getString(R.string.bind_help_info, mName)
    }

    override fun onActivityCreated() {
        setBottomDialogStyle()
        setWidth(1f)
    }

    companion object {
        fun newInstance() = BindHelperDialog()
    }

    /**
     * Must be called before the view is built, because initViews reads mName only once. Returns
     * this so the call can be chained after newInstance.
     */
    fun setBindUser(name:String):BindHelperDialog {
        mName = name
        return this
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
