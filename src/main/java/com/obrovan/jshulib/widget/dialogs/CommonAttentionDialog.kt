/*
 * A confirmation dialog that stores a title, a body text, two button labels and two click
 * callbacks set through its setters, then builds its view from them in inflateMainView. The stored
 * values are read only during inflation, so setters must be called before the dialog inflates its
 * view. Each button runs its callback first and then dismisses the dialog with animation. The body
 * text is shown as the single item of a CommonAttentionDialogAdapter inside a
 * MaxHeightRecyclerView.
 */
package com.obrovan.jshulib.widget.dialogs

import android.app.Activity
import android.graphics.Color
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.sybevik.jianshu.common.widget.dialogs.AnimatedDialog
import com.sybevik.jianshu.common.widget.recyclerview.MaxHeightRecyclerView
import com.obrovan.jshulib.R
import com.obrovan.jshulib.widget.CommonAttentionDialogAdapter

class CommonAttentionDialog(var mActivity: Activity) : AnimatedDialog(mActivity) {
    private var mPositiveBtnText = ""
    /**
     * Nullable, unlike the positive label; a null or empty value hides the negative button at
     * inflation.
     */
    private var mNegativeBtnText: String? = ""

    private var mTitle = ""
    private var mContent = ""

    /**
     * No-op defaults let the click handlers call the callbacks unconditionally, so a button with
     * no listener set still dismisses the dialog.
     */
    private var mPositiveBtnClickListener: (() -> Unit) = {}
    private var mNegativeBtnClickListener: (() -> Unit) = {}

    /**
     * Set only by setTitleCenterGravity; there is no way to clear it again.
     */
    private var isTitleCenterGravity = false
    /**
     * Kept after inflation but not read anywhere else in this class.
     */
    private var mPositiveBtn: TextView? = null
    private var mNegativeBtn: TextView? = null

    companion object {
        const val CONT_POSITIVE_BTN_TEXT = "确认"
        const val CONT_NEGATIVE_BTN_TEXT = "取消"
    }

    init {
        // The positive label starts as the default confirm text, so the positive button always
        // shows a label.
        mPositiveBtnText = CONT_POSITIVE_BTN_TEXT
    }


    override fun inflateMainView(container: ViewGroup?, inflater: LayoutInflater?): View? {
        // Inflating with container as the root attaches the layout to it, which is what lets the
        // findViewById calls below find the buttons and title inside container.
        inflater?.inflate(R.layout.layout_dialog_common_attention, container)
        container?.setBackgroundColor(Color.TRANSPARENT)

        val positiveBtn = container?.findViewById<TextView>(R.id.attention_dialog_getit)
        positiveBtn?.text = mPositiveBtnText
        positiveBtn?.setOnClickListener {
            // The callback runs before the dismissal starts, so it still sees the dialog as
            // showing.
            mPositiveBtnClickListener()
            dismissWithAnimation()
        }
        mPositiveBtn = positiveBtn

        val negativeBtn = container?.findViewById<TextView>(R.id.attention_dialog_cancle)
        // TextUtils.isEmpty is true for null and for empty text, so either value hides this
        // button.
        negativeBtn?.visibility = if (TextUtils.isEmpty(mNegativeBtnText)) View.GONE else View.VISIBLE
        negativeBtn?.text = mNegativeBtnText ?: CONT_NEGATIVE_BTN_TEXT
        negativeBtn?.setOnClickListener {
            mNegativeBtnClickListener()
            dismissWithAnimation()
        }
        mNegativeBtn = negativeBtn


        val titleTV = container?.findViewById<TextView>(R.id.dialog_title)
        // An empty title removes the title view from the layout rather than leaving a blank row.
        titleTV?.visibility = if (TextUtils.isEmpty(mTitle)) View.GONE else View.VISIBLE
        titleTV?.text = mTitle


        // The cast requires the title's parent in the layout to be a LinearLayout.
        if (titleTV != null && isTitleCenterGravity) {
            (titleTV.layoutParams as (LinearLayout.LayoutParams)).gravity = Gravity.CENTER_HORIZONTAL
        }


        val dialogContentRV = findViewById<MaxHeightRecyclerView>(R.id.dialog_content) as MaxHeightRecyclerView

        val attentionDialogAdapter = CommonAttentionDialogAdapter(mActivity)
        dialogContentRV.layoutManager = LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false)
        // The body is wrapped in a one-element list, so the recycler always shows exactly one
        // item.
        attentionDialogAdapter.setItems(mutableListOf(mContent), 2)

        dialogContentRV.adapter = attentionDialogAdapter

        return container
    }


    /**
     * 设置Dialog 的主体内容
     */
    fun setDialogContent(content: String): CommonAttentionDialog {
        // Returns this so the setter can be chained with setDialogTitle.
        mContent = content
        return this
    }

    fun setDialogNegativeBtnClickListener(negativeBtnClickListener: (() -> Unit)) {
        mNegativeBtnClickListener = negativeBtnClickListener
    }

    /**
     * 设置负向操作按钮的显示文本
     */
    fun setDialogNegativeBtnText(negativeBtnText: String?) {
        mNegativeBtnText = negativeBtnText
    }

    fun setDialogPositiveBtnClickListener(positiveBtnClickListener: () -> Unit) {
        mPositiveBtnClickListener = positiveBtnClickListener
    }

    /**
     * 设置正向操作按钮的显示文本
     */
    fun setDialogPositiveBtnText(positiveBtnText: String?) {

        // A null argument resets the label to the default confirm text instead of storing null.
        mPositiveBtnText = if (positiveBtnText == null) CONT_POSITIVE_BTN_TEXT else positiveBtnText

    }

    /**
     * 设置Dialog的标题
     */
    fun setDialogTitle(title: String): CommonAttentionDialog {
        mTitle = title
        return this
    }



    /**
     * 设置title的对齐为居中
     */
    fun setTitleCenterGravity() {
        isTitleCenterGravity = true
    }

}
