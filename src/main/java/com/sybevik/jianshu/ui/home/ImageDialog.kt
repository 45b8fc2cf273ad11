/*
 * Shows a dialog fragment with an optional image, a title, a message and two buttons. The set
 * methods only store values and return the same dialog for chaining. initViews looks the views up,
 * and onActivityCreated later copies the stored values onto them, so settings must be made before
 * that point to appear. A click on either button dismisses the dialog, then passes the click to
 * the matching listener.
 */
package com.sybevik.jianshu.ui.home

import android.app.Dialog
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.sybevik.jianshu.common.util.ViewUtils
import com.sybevik.jianshu.common.widget.dialogs.BaseDialogFragment
import com.lenovo.sdk.R

/**
 * Dialog带message,取消,确定按钮
 */
open class ImageDialog : BaseDialogFragment(), View.OnClickListener {

    /**
     * Any view that initViews cannot find in this layout stays null and is skipped by the safe
     * calls below.
     */
    override fun getLayoutId(): Int = com.obrovan.haruki.R.layout.dialog_exchange_success

    protected var title: String? = null
    protected var message: String? = null
    protected var onPositiveListener: View.OnClickListener? = null
    protected var onNegativeListener: View.OnClickListener? = null
    protected var tvTitle: TextView? = null
    protected var tvMessage: TextView? = null
    protected var tvOk: TextView? = null
    protected var tvCancel: TextView? = null
    protected var ivImg: ImageView? = null
    /**
     * String resource ids; null keeps the button text the layout already has.
     */
    protected var positiveBtnName: Int? = null        // 默认的确定按钮的名字
    protected var negativeBtnName: Int? = null  // 默认的取消按钮的名字
    private var imgResId: Int? = null  //图片资源id
    /**
     * A theme attribute id, resolved against the activity theme to a drawable resource in
     * onActivityCreated.
     */
    private var imgAttrResId: Int? = null

    /**
     * 替换确认按钮字样
     */
    fun setPositiveBtnName(res: Int): ImageDialog {
        positiveBtnName = res
        return this
    }

    /**
     * 替换取消按钮字样
     */
    fun setNegativeBtnName(res: Int): ImageDialog {
        negativeBtnName = res
        return this
    }

    /**
     * 设置图片
     */
    fun setImgRes(res: Int): ImageDialog {
        imgResId = res
        return this
    }

    /**
     * 设置图片
     */
    fun setImgAttrRes(res: Int): ImageDialog {
        imgAttrResId = res
        return this
    }

    /**
     * A null view leaves every view field null.
     */
    override fun initViews(view: View?) {
        if (view != null) {
            tvTitle = view.findViewById(R.id.tv_title)
            tvMessage = view.findViewById(com.sybevik.jianshu.R.id.tv_message)
            tvOk = view.findViewById(com.obrovan.haruki.R.id.tv_ok)
            tvCancel = view.findViewById(com.sybevik.jianshu.R.id.tv_cancel)
            ivImg = view.findViewById(com.sybevik.jianshu.R.id.iv_img)
        }
    }

    /**
     * Passes the flag to the fragment's setCancelable and returns this for chaining.
     */
    fun isCancelable(isCancelable: Boolean): ImageDialog {
        setCancelable(isCancelable)
        return this
    }

    override fun onActivityCreated() {
        // When both image sources are set, the attribute image is applied first and imgResId then
        // replaces it.
        if (imgAttrResId != null) {
            val typedValue = TypedValue()
            activity?.theme?.resolveAttribute(imgAttrResId!!, typedValue, true)
            ivImg?.setImageResource(typedValue.resourceId)
        }
        if (imgResId != null) {
            ivImg?.setImageResource(imgResId!!)
        }
        // A null title leaves the layout's title untouched, while the message is always passed on,
        // null included.
        if (title != null) {
            ViewUtils.setTextOrGone(title, tvTitle)
        }
        ViewUtils.setTextOrEmpty(message, tvMessage)
        if (positiveBtnName != null) {
            ViewUtils.setTextOrGone(getString(positiveBtnName!!), tvOk)
        }
        if (negativeBtnName != null) {
            ViewUtils.setTextOrGone(getString(negativeBtnName!!), tvCancel)
        }
        // Both buttons route to onClick even when no listener was given.
        tvOk?.setOnClickListener(this)
        tvCancel?.setOnClickListener(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    fun setMessage(message: String?): ImageDialog {
        this.message = message
        return this
    }

    fun setTitle(title: String?): ImageDialog {
        this.title = title
        return this
    }

    override fun onClick(v: View?) {
        // The dialog is dismissed whether or not a listener is set, before the listener runs;
        // clicks on any other id do nothing.
        when (v?.id) {
            com.obrovan.haruki.R.id.tv_ok -> {
                dismiss()
                if (onPositiveListener != null) {
                    onPositiveListener?.onClick(v)
                }
            }
            com.sybevik.jianshu.R.id.tv_cancel -> {
                dismiss()
                if (onNegativeListener != null) {
                    onNegativeListener?.onClick(v)
                }
            }
            else -> {
            }
        }
    }

    /**
     * With a null listener the positive button only dismisses.
     */
    fun setOnPositiveListener(onPositiveListener: View.OnClickListener?): ImageDialog {
        this.onPositiveListener = onPositiveListener
        return this
    }

    fun setOnNegativeListener(onNegativeListener: View.OnClickListener?): ImageDialog {
        this.onNegativeListener = onNegativeListener
        return this
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Requires an attached context; without one a NullPointerException is thrown instead of a
        // dialog being built.
        return context?.let { Dialog(it, com.sybevik.jianshu.R.style.CustomAlertDialogStyle) }
                ?: throw NullPointerException()
    }

    companion object {

        /**
         * Returns a fresh dialog with nothing set, to be configured through the chained setters.
         */
        fun newInstance(): ImageDialog {
            return ImageDialog()
        }
    }
}
