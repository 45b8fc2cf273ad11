/*
 * A centered dialog fragment that shows the dialog_edit_maimai_example layout, whose close icon
 * dismisses it.
 */
package com.sybevik.jianshu.ui.user.settings.edituserinfo.widget

import android.view.Gravity
import android.view.View
import android.widget.ImageView
import com.sybevik.jianshu.common.widget.dialogs.BaseDialogFragment
import com.obrovan.haruki.R

class EditMMExampleDialog : BaseDialogFragment() {
    override fun onActivityCreated() {
        setGravity(Gravity.CENTER)
        // view is non-null here because the layout has already been inflated; the close icon
        // dismisses the dialog.
        view!!.findViewById<ImageView>(R.id.iv_mm_dialog_close).setOnClickListener {
            dismiss()
        }
    }

    override fun getLayoutId(): Int = R.layout.dialog_edit_maimai_example

    override fun initViews(rootView: View?) {

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
