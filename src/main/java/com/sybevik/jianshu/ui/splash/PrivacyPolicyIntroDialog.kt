/*
 * Builds a consent dialog that cannot be cancelled and whose body is one styled string. The intro
 * string resource gets clickable spans on the agreement and policy titles and bold spans on the
 * listed permission phrases. It is then shown with link movement so the spans react to taps.
 * initViews binds both buttons to this fragment as their click handler, and onActivityCreated
 * sizes the dialog and builds the text. onClick dismisses the dialog, then passes the choice to
 * the listener registered through setOnDialogBtnClickListener.
 */
package com.sybevik.jianshu.ui.splash

import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.TextView
import com.sybevik.jianshu.common.util.DeviceUiUtils
import com.sybevik.jianshu.common.view.UrlClickSpan
import com.sybevik.jianshu.common.widget.dialogs.BaseDialogFragment
import com.sybevik.jianshu.common.widget.dialogs.BaseDialogFragment.OnDialogActionListener
import com.obrovan.haruki.R
import com.obrovan.jshulib.utils.SpanUtils
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented

class PrivacyPolicyIntroDialog : BaseDialogFragment(), View.OnClickListener {

    private var tvCancel: TextView? = null
    private var tvOk: TextView? = null
    private var tvPrivacyPolicyIntro: TextView? = null
    /**
     * Stays null until setOnDialogBtnClickListener is called; with no listener set, either button
     * only dismisses the dialog.
     */
    private var onDialogBtnClickListener: OnDialogActionListener? = null

    override fun getLayoutId(): Int {
        return R.layout.dialog_privacy_policy_intro
    }

    override fun initViews(rootView: View?) {
        // Each lookup yields null when the root view is null, so later calls use safe access and
        // skip a missing view instead of throwing; tv_cancel is resolved from a different R class
        // than the other two ids.
        this@PrivacyPolicyIntroDialog.tvOk = if (rootView == null) null else rootView.findViewById<View>(R.id.tv_ok) as TextView?
        this@PrivacyPolicyIntroDialog.tvCancel = if (rootView == null) null else rootView.findViewById<View>(com.sybevik.jianshu.R.id.tv_cancel) as TextView?
        this@PrivacyPolicyIntroDialog.tvPrivacyPolicyIntro = if (rootView == null) null else rootView.findViewById<View>(R.id.tv_privacy_policy_intro) as TextView?

        this@PrivacyPolicyIntroDialog.tvOk?.setOnClickListener(this@PrivacyPolicyIntroDialog)
        this@PrivacyPolicyIntroDialog.tvCancel?.setOnClickListener(this@PrivacyPolicyIntroDialog)
    }

    override fun onActivityCreated() {
        setHeight(DeviceUiUtils.dpToPx(360f))
        // Turning off both outside-touch and back-key cancellation leaves the two buttons as the
        // user's only way to close the dialog, so a user-driven close reaches the listener as a
        // confirm or cancel choice.
        dialog!!.setCanceledOnTouchOutside(false)
        dialog!!.setCancelable(false)

        val intro = getString(R.string.privacy_policy_intro)

        // 用户协议
        val content_user_agreement = "《简书用户协议》"
        val url_user_agreement = "https://www.community-notes.example/k/policy/user_agreement"

        // 隐私政策
        val content_privacy_policy = "《隐私政策》"
        val url_privacy_policy = "https://www.community-notes.example/k/policy/privacy_policy"

        // ‘用户协议’加点击
        val sb = SpanUtils.setClickable(intro, content_user_agreement, UrlClickSpan(url_user_agreement))
        // ‘隐私政策’加点击
        var i = 0
        // Walks every occurrence of the policy title: indexOf resumes at i, and moving i past the
        // match keeps the search from finding the same match again; e.g. with matches at 10 and 40
        // and a 6-character title, the loop marks 10, resumes at 16, marks 40, resumes at 46, then
        // gets -1 and exits.
        while (true) {
            i = intro.indexOf(content_privacy_policy, i)
            if (i != -1) {
                SpanUtils.setClickable(sb, content_privacy_policy, i, UrlClickSpan(url_privacy_policy))
                i += content_privacy_policy.length
            } else {
                break
            }
        }

        // '手机\电话权限\本机电话号码\短信'字体加粗
        val contentTelephonePermission = "手机\\电话权限\\本机电话号码\\短信"
        SpanUtils.setBold(sb, intro, contentTelephonePermission)
        // '存储'字体加粗
        val contentStorage = "存储"
        SpanUtils.setBold(sb, intro, contentStorage)
        // '地理位置信息'字体加粗
        val contentGeoInfo = "地理位置信息"
        SpanUtils.setBold(sb, intro, contentGeoInfo)
        // '访问本地存储、图片、音视频'字体加粗
        val contentLocal = "访问本地存储、图片、音视频"
        SpanUtils.setBold(sb, intro, contentLocal)
        // '通讯录、联系人'字体加粗
        val contentContact = "通讯录、联系人"
        SpanUtils.setBold(sb, intro, contentContact)
        // '日历'字体加粗
        val contentCalendar = "日历"
        SpanUtils.setBold(sb, intro, contentCalendar)


        // 'IMEI、IMSI、设备MAC地址、SUPI、SUCI'字体加粗
        val contentIMEI1 = "IMEI、IMSI、设备MAC地址、SUPI、SUCI"
        // Only the last occurrence of the identifier list is made bold, and its position comes
        // from lastIndexOf on the unstyled intro.
        SpanUtils.setBold(sb, contentIMEI1, intro.lastIndexOf(contentIMEI1))


        // '《隐私政策》,《用户协议》,《社区管理规则》'点击
        SpanUtils.setClickable(sb, content_privacy_policy, intro.lastIndexOf(content_privacy_policy), UrlClickSpan(url_privacy_policy))
        SpanUtils.setClickable(sb, content_user_agreement, intro.lastIndexOf(content_user_agreement), UrlClickSpan(url_user_agreement))

        val content_community_management = "《简书社区管理规则》"
        val url_community_management = "https://www.community-notes.example/k/policy/community_management"
        SpanUtils.setClickable(sb, intro, content_community_management, UrlClickSpan(url_community_management))


        // LinkMovementMethod passes taps on the text to the click spans; without it the spans
        // would be drawn but would not respond.
        tvPrivacyPolicyIntro?.text = sb
        tvPrivacyPolicyIntro?.movementMethod = LinkMovementMethod.getInstance()
    }

    @SensorsDataInstrumented
    override fun onClick(v: View?) {
        // The dialog closes first for either button, then the view id picks the listener callback;
        // a view with any other id is only dismissed and tracked.
        this@PrivacyPolicyIntroDialog.dismiss()
        when (v?.id) {
            R.id.tv_ok -> this@PrivacyPolicyIntroDialog.onDialogBtnClickListener?.onConfirmClick()
            com.sybevik.jianshu.R.id.tv_cancel -> this@PrivacyPolicyIntroDialog.onDialogBtnClickListener?.onCancelClick()
        }
        // The click is tracked last, after the dismissal and the listener callback.
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }

    fun setOnDialogBtnClickListener(onDialogBtnClickListener: OnDialogActionListener) {
        this@PrivacyPolicyIntroDialog.onDialogBtnClickListener = onDialogBtnClickListener
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
