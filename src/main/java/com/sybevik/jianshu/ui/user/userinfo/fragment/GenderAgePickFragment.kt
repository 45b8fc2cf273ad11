/*
 * Extends the gender picker with a birthday wheel and passes each gender or date choice to the
 * hosting activity through ICompleteUserInfo. The isNeedSelectAll flag is set in the arguments by
 * newInstance and read in onActivityCreated. It decides whether both choices are needed before
 * next step is enabled, which label analytics get, and how a successful submit ends. On next step
 * the choices are summarised into a tracking event, then submitted through the activity, whose
 * callback finishes the activity.
 */
package com.sybevik.jianshu.ui.user.userinfo.fragment

import android.os.Bundle
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.widget.TextView
import com.sybevik.jianshu.R
import com.sybevik.jianshu.common.rxjava.events.OnCompleteUserInfo
import com.sybevik.jianshu.common.util.ToastUtils
import com.sybevik.jianshu.core.http.callback.DefaultHttpCallback
import com.sybevik.jianshu.core.http.models.UserRB
import com.sybevik.jianshu.ui.user.userinfo.other.ICompleteUserInfo
import com.sybevik.jianshu.ui.user.userinfo.other.TimeWheel
import com.obrovan.wireless.tracker.EventTracker
import picker.wheel.listener.TimeSelectListener
import jianshu.foundation.event.EventBus
import com.obrovan.haruki.R as jianshuR
import com.welvodor.overseas.R as overseasR

class GenderAgePickFragment : GenderPickFragment() {

    private var tvNextStep: TextView? = null
    private var timeWheel: TimeWheel? = null
    internal var isNeedSelectAll: Boolean = false
    internal var completeUserInfo: ICompleteUserInfo? = null

    override fun getLayoutId(): Int = jianshuR.layout.fragment_gender_age_pick

    override fun initView(rootView: View?) {
        super.initView(rootView)
        // Theme attributes are resolved to resource ids here and turned into colours below: the
        // wheel's centre row gets gray700 and the outer rows get gray500.
        val colorPrimary = TypedValue()
        activity?.theme?.resolveAttribute(R.attr.gray700, colorPrimary, true)
        val colorGrey = TypedValue()
        activity?.theme?.resolveAttribute(R.attr.gray500, colorGrey, true)

        tvNextStep = rootView?.findViewById(jianshuR.id.tv_next_step)
        tvNextStep?.setOnClickListener(this)
        timeWheel = TimeWheel(rootView)
        timeWheel?.textColorCenter = resources.getColor(colorPrimary.resourceId)
        timeWheel?.textColorOut = resources.getColor(colorGrey.resourceId)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Defaults to false when no arguments were set, so a fragment built without newInstance
        // enables the button on any pick.
        isNeedSelectAll = arguments?.getBoolean("IS_NEED_SELECT_ALL") ?: false
        // The cast throws if the activity is non-null but does not implement ICompleteUserInfo.
        completeUserInfo = activity as ICompleteUserInfo?
        timeWheel?.showTimeWheel()
        // Each date change is stored on the activity before the button check, so enableNextStepBtn
        // sees the new birthday.
        timeWheel?.setOnTimeSelectChangeListener(object : TimeSelectListener {
            override fun onTimeSelectChanged(date: String) {
                completeUserInfo?.pickBirthday(date)
                enableNextStepBtn()
            }
        })
        EventTracker.createAnalysisParams()
                .eventName("login_set_profile_page")
                .from(if (isNeedSelectAll) "做任务时" else "启动时")
                .send()
    }

    /**
     * Replaces the base click handling, so close here finishes the activity without the base
     * gender event or the MainActivity launch.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            overseasR.id.iv_close -> completeUserInfo?.finishActivity()
            jianshuR.id.ll_boy -> pickGender(1)
            jianshuR.id.ll_girl -> pickGender(2)
            jianshuR.id.tv_next_step -> submitUserInfo()
        }
    }

    override fun pickGender(genderNew: Int) {
        super.pickGender(genderNew)
        enableNextStepBtn()
    }

    companion object {

        fun newInstance(isNeedSelectAll: Boolean): GenderAgePickFragment {
            val fragment = GenderAgePickFragment()
            val args = Bundle()
            args.putBoolean("IS_NEED_SELECT_ALL", isNeedSelectAll)
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Only ever enables the button. With isNeedSelectAll true, a gender pick alone leaves the
     * button unchanged until a birthday also exists. With false, the first pick of either enables
     * it.
     */
    private fun enableNextStepBtn() {
        if (isNeedSelectAll) {
            if (completeUserInfo?.pickedGender != null && completeUserInfo?.pickedBirthday != null) {
                tvNextStep?.isEnabled = true
                tvNextStep?.alpha = 1.0f
            }
        } else {
            tvNextStep?.isEnabled = true
            tvNextStep?.alpha = 1.0f
        }
    }

    private fun submitUserInfo() {
        // isFillAll needs both a non-empty gender text and a non-empty birthday. Otherwise the
        // label falls through gender-only, birthday-only and neither, so gender 1 with no birthday
        // gives the gender-only label.
        completeUserInfo?.let { completeUserInfo ->
            val isFillAll = !TextUtils.isEmpty(completeUserInfo.pickedGender?.let { it.toString() })
                    && !TextUtils.isEmpty(completeUserInfo.pickedBirthday)
            val result: String = if (isFillAll) {
                "都填写了"
            } else if (!TextUtils.isEmpty(completeUserInfo.pickedGender?.let { it.toString() })) {
                "选了性别"
            } else {
                if (!TextUtils.isEmpty(completeUserInfo.pickedBirthday)) {
                    "填写了生日"
                } else {
                    "都没填写"
                }
            }
            // Keeps the unfilled label when no birthday was picked.
            var year: String = "未填写"
            // The birthday string starts with the four-digit year
            completeUserInfo.pickedBirthday?.run { year = substring(0, 4) }
            EventTracker.createAnalysisParams()
                    .eventName("login_set_profile_next")
                    .result(result)
                    .genderNew(completeUserInfo.pickedGenderText)
                    .putParam("year", year)
                    .from(if (isNeedSelectAll) "做任务时" else "启动时")
                    .send()
            // On success it posts OnCompleteUserInfo if isNeedSelectAll is set, otherwise shows a
            // toast only when both fields were filled, and in either case finishes the activity.
            // Failures are left to DefaultHttpCallback.
            completeUserInfo.submitLoginUserInfo(true, object : DefaultHttpCallback<UserRB>() {
                override fun onSuccess(userRB: UserRB?) {
                    super.onSuccess(userRB)
                    if (isNeedSelectAll) {
                        EventBus.getInstance().post(OnCompleteUserInfo())
                    } else if (isFillAll) {
                        ToastUtils.showLong(context, "恭喜你完成任务！可以去任务中心领取墨页钻奖励哦！")
                    }
                    this@GenderAgePickFragment.completeUserInfo?.finishActivity()
                }
            })
        }
    }
}
