/*
 * Shows a help dialog built from dialog_bind_helper, with a close button, a link that opens a help
 * page through UrlRouter, and a description that fills bind_help_info with the stored name. Both
 * clicks are reported to the analytics tracker after their action runs.
 */
package com.obrovan.jshulib.bind.widget

import android.view.View
import android.widget.TextView

import com.sybevik.jianshu.common.widget.dialogs.BaseDialogFragment
import com.obrovan.jshulib.R
import com.obrovan.jshulib.urlroute.UrlRouter
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper

class BindHelperDialog : BaseDialogFragment() {

    private var name = ""

    companion object {
        fun newInstance(): BindHelperDialog {
            return BindHelperDialog()
        }
    }

    override fun getLayoutId() = R.layout.dialog_bind_helper

    override fun initView(rootView: View?) {
        rootView?.findViewById<TextView>(R.id.bind_dialog_close)?.setOnClickListener {
            dismiss()
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }

        rootView?.findViewById<TextView>(R.id.bind_dialog_check_more)?.setOnClickListener {
            UrlRouter.openUrl(activity, "https://www.help-site.example/p/794b92192f62")
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }

        // The name goes in as the format argument, so setName has to be called before initView
        // runs for the text to include it.
        rootView?.findViewById<TextView>(R.id.bind_dialog_description)?.text = getString(R.string.bind_help_info ,name)
    }

    /**
     * @param name 显示在说明文字中的名字
     */
    fun setName(name: String) : BindHelperDialog {
        // Returns this so the call can chain after newInstance().
        this.name = name
        return this
    }

    override fun initWindow() {
        initStyle()
        setWidthRatio(1f)
    }
}
