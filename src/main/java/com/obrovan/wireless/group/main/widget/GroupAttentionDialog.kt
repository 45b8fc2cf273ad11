/*
 * Builds a confirm-and-cancel dialog whose title, body text, button labels and click callbacks
 * live in private fields. The setters only store these fields. inflateMainView reads them when it
 * builds the views, so any value set after that point is not shown. The companion functions each
 * create a dialog, fill it through the setters and then call show().
 */
package com.obrovan.wireless.group.main.widget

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
import androidx.recyclerview.widget.RecyclerView
import com.sybevik.jianshu.common.widget.dialogs.AnimatedDialog
import com.sybevik.jianshu.common.widget.recyclerview.MaxHeightRecyclerView
import com.sybevik.jianshu.core.http.models.GroupInfoResp
import com.obrovan.group.R
import com.obrovan.wireless.group.main.adapter.GroupAttentionDialogAdapter

class GroupAttentionDialog(var mActivity: Activity) : AnimatedDialog(mActivity) {
    private var mTitle = ""
    private var mContent = ""

    private var mPositiveBtnClickListener:(()->Unit) = {}
    private var mNegativeBtnClickListener:(()->Unit) = {}
    private var mPositiveBtnText = "确认"
    /**
     * An empty or null value keeps the negative button hidden, so a dialog has one button until a
     * negative text is set.
     */
    private var mNegativeBtnText:String? = ""


    private var mPositiveBtn:TextView? = null
    private var mNegativeBtn:TextView? = null

    private var isTitleCenterGravity = false

    companion object {
        const val CONST_WELCOME_DIALOG_TITLE = "欢迎加入小岛"
        const val CONST_REMIND_DIALOG_TITLE = "温馨提示"
        const val CONST_LEAVE_DIALOG_TITLE = "是否退出小岛？"
        const val CONST_LEAVE_DIALOG_CONTENT = "退出小岛后，你将不能在小岛内发帖回帖和点赞了"

        const val CONT_POSITIVE_BTN_TEXT = "确认"
        const val CONT_NEGATIVE_BTN_TEXT = "取消"

        /**
         * If groupInfoResp is null, the fallback name is used and the count shows 1. If
         * members_count is 41, the text shows 42, which counts the joining user. An empty
         * regulation falls back to regulation_hint.
         */
        fun welcomeDialog(activity: Activity, groupInfoResp: GroupInfoResp?) {
            val dialog = GroupAttentionDialog(activity)
            dialog.setDialogTitle(CONST_WELCOME_DIALOG_TITLE)
            //显示欢迎词
            dialog.setDialogContent(dialog.mActivity.getString(R.string.group_dialog_welcome,
                    groupInfoResp?.name?:"小岛", (groupInfoResp?.members_count?:0)+1,
                    if(TextUtils.isEmpty(groupInfoResp?.regulation)){
                        groupInfoResp?.regulation_hint
                    }else
                        groupInfoResp?.regulation))
            dialog.setDialogPositiveBtnText("我知道了")
            dialog.show()
        }

        /**
         * No negative text is set here, so only the positive button shows. The default
         * positiveClick does nothing.
         */
        fun showManageExplainDialog(activity: Activity, title:String, message:String, positiveClick:(()->Unit) = {}) {
            val dialog = GroupAttentionDialog(activity)
            dialog.setDialogTitle(title)
            dialog.setDialogContent(message)
            dialog.setDialogPositiveBtnClickListener(positiveClick)
            dialog.setDialogPositiveBtnText("我知道了")
            dialog.show()
        }

        fun showRemindDialog(activity: Activity, positiveClick:(()->Unit) = {}) {
            val dialog = GroupAttentionDialog(activity)
            dialog.setDialogTitle(CONST_REMIND_DIALOG_TITLE)
            //显示加入提醒词
            dialog.setDialogContent("加入小岛后就能跟大家互动啦，快点加入吧～")
            dialog.setDialogPositiveBtnClickListener(positiveClick)
            dialog.setDialogPositiveBtnText("加入")
            dialog.setDialogNegativeBtnText("再想想")
            dialog.show()
        }
        fun showLeaveDialog(activity: Activity, positiveClick:(()->Unit) = {}) {
            val dialog = GroupAttentionDialog(activity)
            dialog.setDialogTitle(CONST_LEAVE_DIALOG_TITLE)
            dialog.setDialogContent(CONST_LEAVE_DIALOG_CONTENT)
            dialog.setDialogPositiveBtnText("退出")
            dialog.setDialogPositiveBtnClickListener(positiveClick)
            dialog.setDialogNegativeBtnText("再想想")
            dialog.show()
        }
        fun showDeletePostDialog(activity: Activity, positiveClick:(()->Unit) = {}) {
            val dialog = GroupAttentionDialog(activity)
            dialog.setDialogTitle(CONST_REMIND_DIALOG_TITLE)
            dialog.setDialogContent("是否真的要删除该帖？")
            dialog.setDialogPositiveBtnClickListener(positiveClick)
            dialog.setDialogPositiveBtnText("删除")
            dialog.setDialogNegativeBtnText("再想想")
            dialog.show()
        }
    }

    /**
     * The layout is inflated into contentView itself, so the buttons and title are looked up from
     * contentView. That view is also the one returned.
     */
    override fun inflateMainView(contentView: ViewGroup?, inflater: LayoutInflater?): View? {
        inflater?.inflate(R.layout.layout_dialog_group_attention, contentView)
        contentView?.setBackgroundColor(Color.TRANSPARENT)

        mPositiveBtn = contentView?.let{
            it.findViewById(R.id.attention_dialog_getit)
        }
        mPositiveBtn?.text = mPositiveBtnText
        // The callback runs before the dismiss animation starts. A click always closes the dialog,
        // whatever the callback does.
        mPositiveBtn?.setOnClickListener {
                mPositiveBtnClickListener()
                dismissWithAnimation()
        }

        mNegativeBtn = contentView?.let{
            it.findViewById(R.id.attention_dialog_cancle)
        }
        mNegativeBtn?.let{
            it.visibility = if(TextUtils.isEmpty(mNegativeBtnText)) View.GONE else View.VISIBLE
            it.text = mNegativeBtnText ?: CONT_NEGATIVE_BTN_TEXT
            it.setOnClickListener {
                mNegativeBtnClickListener()
                dismissWithAnimation()
            }
        }

        var mDialogTitle = contentView?.let{ it.findViewById<TextView>(R.id.dialog_title)}
        mDialogTitle?.let{
            // An empty mTitle hides the title view instead of showing a blank line.
            it.visibility = if(!TextUtils.isEmpty(mTitle)) View.VISIBLE else View.GONE
            it.text = mTitle

            // The cast assumes the title's parent is a LinearLayout. The gravity is changed on the
            // existing params object, so nothing is reassigned.
            if(isTitleCenterGravity) {
                val params = it.layoutParams as LinearLayout.LayoutParams
                params.gravity = Gravity.CENTER_HORIZONTAL
            }
        }

        // This lookup goes through the dialog's own findViewById, unlike the lookups above, which
        // search contentView.
        val recyclerView = findViewById<MaxHeightRecyclerView>(R.id.dialog_content)


        val adapter = GroupAttentionDialogAdapter(mActivity)
        recyclerView.layoutManager = LinearLayoutManager(adapter.mContext, RecyclerView.VERTICAL, false)
        // The body is shown as a one-item list in a MaxHeightRecyclerView.
        adapter.setItems(mutableListOf(mContent),
                2)
        recyclerView.adapter = adapter

        // This returns null when contentView is null. In that case none of the lookups above run.
        return contentView;
    }

    /**
     * Returns this so it can be chained with setDialogTitle.
     */
    fun setDialogContent(content: String):GroupAttentionDialog {
        mContent = content
        return this
    }

    fun setDialogNegativeBtnClickListener(listener: () -> Unit) {
        mNegativeBtnClickListener = listener
    }

    fun setDialogNegativeBtnText(text:String?){
        mNegativeBtnText =text
    }

    fun setDialogPositiveBtnClickListener(listener: () -> Unit){
        this.mPositiveBtnClickListener = listener
    }

    fun setDialogPositiveBtnText(text:String?){
        // Passing null restores the default positive label instead of leaving the button blank.
        mPositiveBtnText =text?:CONT_POSITIVE_BTN_TEXT
    }

    fun setDialogTitle(title: String): GroupAttentionDialog {
        mTitle = title
        return this
    }

    /**
     * This only takes effect if it is called before inflateMainView runs. No method turns it back
     * off.
     */
    fun setTitleCenterGravity(){
        isTitleCenterGravity = true
    }

}
