/*
 * Shows a member prompt dialog with a title, body text and one action button, all filled from
 * values the caller sets before showing it. Each chained setter stores its value both in a field
 * and in the fragment's argument bundle, so the text survives fragment re-creation.
 * onActivityCreated reads the bundle back into the fields and writes them to the three text views.
 * Clicking close dismisses the dialog. Clicking the button either opens the member web page or
 * hands the URL to the business bus, and then dismisses. The setters must run before the dialog is
 * shown, because the views are filled only once.
 */
package com.obrovan.jshulib.member

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import com.sybevik.jianshu.common.widget.dialogs.BaseDialogFragment
import com.sybevik.jianshu.core.utils.ApiUrls
import com.obrovan.jshulib.R
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import jianshu.foundation.bus.BusinessBus

class MemberCommonDialog : BaseDialogFragment(),View.OnClickListener{

    private var mTitle = ""
    private var mContent = ""
    private var mJump2Url = ""
    private var mBtnText = ""

    /**
     * Creates the argument bundle on the first call and reuses it afterwards, so all four keys end
     * up in one bundle even on a fresh instance.
     */
    private fun saveArg(key: String, value: String) {
        (arguments ?: Bundle().also { arguments = it }).putString(key, value)
    }

    companion object {
        fun newInstance():MemberCommonDialog{
            return MemberCommonDialog()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.jianshumain_dialog_member_common
    }

    override fun initViews(rootView: View?) {
        rootView?.findViewById<View>(R.id.iv_close)?.setOnClickListener(this)
        rootView?.findViewById<View>(R.id.tv_jump_over)?.setOnClickListener(this)
    }

    override fun onActivityCreated() {
        arguments?.let {
            // A missing key keeps the current field value, so with no setters called every view
            // shows the initial empty string.
            mTitle = it.getString("title") ?: mTitle
            mContent = it.getString("content") ?: mContent
            mJump2Url = it.getString("jumpUrl") ?: mJump2Url
            mBtnText = it.getString("btnText") ?: mBtnText
        }
        view!!.findViewById<TextView>(R.id.member_tv_content).text = mContent
        view!!.findViewById<TextView>(R.id.member_tv_title).text = mTitle
        view!!.findViewById<TextView>(R.id.tv_jump_over).text = mBtnText
    }

    @SensorsDataInstrumented
    override fun onClick(v: View?) {
        val tId = v?.id
        if(tId == R.id.iv_close){
            dismiss()
        }else if(tId == R.id.tv_jump_over){
            jumpToMemberPage()
        }
        // Click tracking runs after either branch, and also for a click on any other id.
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }

    private fun jumpToMemberPage() {
        mJump2Url?.run {
            // Only an exact match with ApiUrls.club opens the member page, tagged with the
            // MINE_DIALOG origin. Any other string is posted as an action URI.
            if (TextUtils.equals(this, ApiUrls.club)) {
                activity?.let { MemberManager.instance.jumpToMemberWebPage(it, MemberManager.MINE_DIALOG) }
            } else {
                BusinessBus.post(context, "mainApps/startActionUri", this)
            }
            // Dismisses in both branches, even when the activity is gone and no page was opened.
            dismiss()
        }
    }

    /**
     * The setters return this so they can be chained, as MemberManager.showMemberCommonDialog does
     * before show.
     */
    fun setTitle(title: String):MemberCommonDialog {
        mTitle = title
        saveArg("title", title)
        return this
    }

    fun setContent(content: String):MemberCommonDialog {
        mContent = content
        saveArg("content", content)
        return this
    }

    fun setJumpUrl(url: String):MemberCommonDialog {
        mJump2Url = url
        saveArg("jumpUrl", url)
        return this
    }

    fun setBtnText(btnText: String):MemberCommonDialog {
        mBtnText = btnText
        saveArg("btnText", btnText)
        return this
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
