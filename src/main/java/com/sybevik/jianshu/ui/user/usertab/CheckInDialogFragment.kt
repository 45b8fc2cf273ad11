/*
 * Shows the check-in prompt as a full-screen dialog with a transparent background. Its close
 * button dismisses the dialog, and its "sign now" button opens the check-in web page and then
 * dismisses. Every dismissal, whichever way it happens, is passed on to the one optional
 * OnDismissListener.
 */
package com.sybevik.jianshu.ui.user.usertab

import android.app.DialogFragment
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import com.sybevik.jianshu.core.constants.ArticleUrls
import com.sybevik.jianshu.ui.h5.H5Activity
import com.obrovan.haruki.R

class CheckInDialogFragment : DialogFragment(), View.OnClickListener{
    companion object DialogFactory {
        /**
         * Takes no arguments, so the fragment carries no state beyond the listener that the caller
         * sets later.
         */
        fun create(): CheckInDialogFragment{
            return CheckInDialogFragment()
        }
    }



    /**
     * Holds one listener; calling setDismissListener again replaces the earlier one.
     */
    private var dismissListener : OnDismissListener?=null

    fun setDismissListener(onDismissListener : OnDismissListener){
        dismissListener = onDismissListener
    }

    /**
     * The window is styled here, after super has created the dialog, so the transparent background
     * and the full-screen size apply to that dialog.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        dialog.window!!.run {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT)
        }
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater?.inflate(R.layout.dialog_fragment_sign, container)
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        this.view!!.run {
            findViewById<ImageView>(R.id.iv_close).setOnClickListener(this@CheckInDialogFragment)
            findViewById<TextView>(R.id.tv_sign_now).setOnClickListener(this@CheckInDialogFragment)
        }
    }

    /**
     * Runs for both buttons and for any other dismissal, so the listener cannot tell which way the
     * dialog was closed.
     */
    override fun onDismiss(dialog: DialogInterface?) {
        super.onDismiss(dialog)
        dismissListener?.onDismissed()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            com.sybevik.jianshu.novel.R.id.iv_close -> {
                dismiss()
            }
            // The page is opened before dismissing, while the fragment still has its activity to
            // start from.
            R.id.tv_sign_now ->{
                H5Activity.start(activity, ArticleUrls.CHECK_IN_PAGE)
                dismiss()
            }
        }
    }

    interface OnDismissListener{
        fun onDismissed()
    }
}
