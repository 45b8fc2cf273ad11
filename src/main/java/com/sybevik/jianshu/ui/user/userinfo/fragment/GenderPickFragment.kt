/*
 * Shows a boy/girl choice for a user who is not logged in and passes the picked gender to the
 * hosting activity, which is cast to both ICompleteUserInfo and its NotLoginStep. On creation it
 * fetches hobby categories and stores them on the activity. If that fails or returns an empty
 * list, the next-step button is restyled and the fragment records that there are no categories.
 * Next step then either submits directly or opens the category picker, and close, back and next
 * step each send a gender tracking event first.
 */
package com.sybevik.jianshu.ui.user.userinfo.fragment

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.sybevik.jianshu.MainActivity
import com.sybevik.jianshu.R
import com.sybevik.jianshu.common.base.fragment.BaseJianShuFragment
import com.sybevik.jianshu.common.util.ToastUtils
import com.sybevik.jianshu.core.http.callback.BaseResponseObserver
import com.sybevik.jianshu.core.http.error.Error
import com.sybevik.jianshu.core.http.models.HobbyModel
import com.sybevik.jianshu.core.http.HttpClientManager
import com.sybevik.jianshu.ui.user.userinfo.other.ICompleteUserInfo
import com.obrovan.wireless.tracker.EventTracker
import jianshu.foundation.util.CollectionUtils
import com.obrovan.haruki.R as jianshuR
import com.welvodor.overseas.R as overseasR

open class GenderPickFragment : BaseJianShuFragment(), View.OnClickListener {

    private var ivBoy: ImageView? = null
    private var tvBoy: TextView? = null
    private var ivGirl: ImageView? = null
    private var tvGirl: TextView? = null
    private var tvNextStep: TextView? = null

    /**
     * Both fields hold the same activity, cast in onActivityCreated; a non-null activity missing
     * either interface throws ClassCastException there.
     */
    private var notLoginStep: ICompleteUserInfo.NotLoginStep? = null
    private var completeUserInfo: ICompleteUserInfo? = null
    /**
     * Set only by updateNextStepBtnState and never reset; once true, startNextStep submits
     * directly instead of opening the category picker.
     */
    private var isEmptyCategories: Boolean = false

    override fun getLayoutId(): Int = jianshuR.layout.fragment_gender_pick

    override fun initView(rootView: View?) {
        super.initView(rootView)
        rootView?.findViewById<View>(overseasR.id.iv_close)?.setOnClickListener(this)
        tvNextStep = rootView?.findViewById(jianshuR.id.tv_next_step)
        tvNextStep?.setOnClickListener(this)
        rootView?.findViewById<View>(jianshuR.id.ll_boy)?.setOnClickListener(this)
        rootView?.findViewById<View>(jianshuR.id.ll_girl)?.setOnClickListener(this)
        ivBoy = rootView?.findViewById(jianshuR.id.iv_boy)
        tvBoy = rootView?.findViewById(jianshuR.id.tv_boy)
        ivGirl = rootView?.findViewById(jianshuR.id.iv_girl)
        tvGirl = rootView?.findViewById(jianshuR.id.tv_girl)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        notLoginStep = activity as ICompleteUserInfo.NotLoginStep?
        completeUserInfo = activity as ICompleteUserInfo?

        loadCategories()
    }

    override fun onBackPressed(): Boolean {
        setGenderEvent()
        return super.onBackPressed()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // Sends the gender event before leaving, then opens MainActivity and finishes the
            // hosting activity.
            overseasR.id.iv_close -> {
                setGenderEvent()
                MainActivity.start(context)
                completeUserInfo?.finishActivity()
            }
            jianshuR.id.ll_boy -> pickGender(1)
            jianshuR.id.ll_girl -> pickGender(2)
            jianshuR.id.tv_next_step -> {
                setGenderEvent()
                startNextStep(true)
            }
        }
    }

    /**
     * Values other than 1 and 2 leave both highlights unchanged but are still passed to the
     * activity.
     */
    protected open fun pickGender(genderNew: Int) {
        when {
            genderNew == 1 -> {
                ivBoy?.isSelected = true
                tvBoy?.isSelected = true
                ivGirl?.isSelected = false
                tvGirl?.isSelected = false
            }
            genderNew == 2 -> {
                ivBoy?.isSelected = false
                tvBoy?.isSelected = false
                ivGirl?.isSelected = true
                tvGirl?.isSelected = true
            }
        }
        completeUserInfo?.pickGender(genderNew)
    }

    private fun loadCategories() {
        HttpClientManager
                .getApiService()
                .getHobbyCategories()
                .compose(bindUntilDestroy())
                .compose(HttpClientManager.wrapResponse())
                .subscribe(object : BaseResponseObserver<List<HobbyModel>>() {
                    // Any error is handled like an empty category list, so the user can go on
                    // without picking hobbies.
                    override fun onError(errorCode: Int, errorMsg: String?, errorList: List<Error>?) {
                        updateNextStepBtnState()
                    }

                    override fun onSuccess(t: List<HobbyModel>?) {
                        // Stored even when null or empty; only the empty case changes the button.
                        completeUserInfo?.hobbies = t
                        if (CollectionUtils.isEmpty(t)) {
                            updateNextStepBtnState()
                        }
                    }
                })
    }

    /**
     * Sends nothing when completeUserInfo is null.
     */
    private fun setGenderEvent() {
        completeUserInfo?.let {
            EventTracker.newAnalysisParams("unlogin_set_gender")
                    .genderNew(it.pickedGenderText)
                    .send()
        }
    }

    /**
     * There are three outcomes. With no categories it submits directly. With hobbies loaded it
     * opens the category picker with no refresh and no dialog. While hobbies are still null or
     * empty, as when the request is pending, it only shows a short toast.
     */
    private fun startNextStep(isShowProgress: Boolean) {
        if (isEmptyCategories) {
            completeUserInfo?.submitNotLoginUserInfo(isShowProgress)
        } else {
            if (CollectionUtils.isNotEmpty(completeUserInfo?.hobbies)) {
                val isRefresh = false
                val isShowDialog = false
                notLoginStep?.showCategoryPickFragment(isRefresh, isShowDialog)
            } else {
                ToastUtils.showShort(context, "请稍后再试")
            }
        }
    }

    /**
     * Gives the button a solid red background, white text and the pick-finished label, and sets
     * the flag that makes next step submit directly.
     */
    private fun updateNextStepBtnState() {
        isEmptyCategories = true
        tvNextStep?.setBackgroundResource(R.drawable.shape_solid_red_corner_30)
        tvNextStep?.text = getString(jianshuR.string.enter_after_pick_finish)
        tvNextStep?.setTextColor(resources.getColor(R.color.white))
    }
}
