/*
 * Runs a multi-step flow that collects gender, birthday, nickname and hobby picks in fragments it
 * swaps in and out, then submits them. onCreate reads three intent extras and the login state to
 * choose the first step. Each show* method creates its fragment once and passes it to
 * showFragment, which adds or shows it, hides the previous one and records it in lastFragment,
 * which back handling also uses. The pick* setters store choices in nullable fields.
 * submitLoginUserInfo sends gender, birthday and a changed nickname for the current user, while
 * submitNotLoginUserInfo turns hobby positions into keys and posts them with the gender.
 */
package com.sybevik.jianshu.ui.user.userinfo

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils

import com.sybevik.jianshu.common.base.activity.BaseJianShuActivity
import com.sybevik.jianshu.common.base.fragment.BaseJianShuFragment
import com.sybevik.jianshu.common.util.ViewUtils
import com.sybevik.jianshu.common.widget.dialogs.CancelableProgressDialog
import com.sybevik.jianshu.core.http.HttpClientManager
import com.sybevik.jianshu.core.http.callback.BaseResponseObserver
import com.sybevik.jianshu.core.http.callback.DefaultHttpCallback
import com.sybevik.jianshu.core.http.error.Error
import com.sybevik.jianshu.core.http.models.HobbyModel
import com.sybevik.jianshu.core.http.models.UserRB
import com.sybevik.jianshu.core.http.models.UserUpdateRequest
import com.sybevik.jianshu.core.user.UserSessionManager
import com.sybevik.jianshu.core.utils.LoginChecker
import com.sybevik.jianshu.ui.user.userinfo.fragment.CategoryPickFragment
import com.sybevik.jianshu.ui.user.userinfo.fragment.GenderAgePickFragment
import com.sybevik.jianshu.ui.user.userinfo.fragment.GenderPickFragment
import com.sybevik.jianshu.ui.user.userinfo.fragment.NewUserInfoFragment
import com.sybevik.jianshu.ui.user.userinfo.fragment.RecommendSubjectFragment
import com.sybevik.jianshu.ui.user.userinfo.fragment.RecommendUserFragment
import com.sybevik.jianshu.ui.user.userinfo.other.ICompleteUserInfo
import com.obrovan.group.R
import com.obrovan.jshulib.rxbus.events.FlagHolder
import com.obrovan.wireless.tracker.EventTracker
import jianshu.foundation.bus.BusinessBus
import jianshu.foundation.event.EventBus
import jianshu.foundation.util.GsonUtil
import jianshu.foundation.util.LogUtil
import jianshu.foundation.util.SettingsPrefs

class CompleteUserInfoActivity : BaseJianShuActivity(), ICompleteUserInfo,
    ICompleteUserInfo.NotLoginStep,
    ICompleteUserInfo.LoginOldUserStep,
    ICompleteUserInfo.LoginNewUserStep {

    /**
     * Each step fragment is created on its first show* call and then reused, so its state survives
     * moving between steps; the isInitialized checks stop reads before creation.
     */
    private lateinit var genderPickFragment: GenderPickFragment
    private lateinit var categoryPickFragment: CategoryPickFragment
    private lateinit var newUserInFragment: NewUserInfoFragment
    private lateinit var genderAgePickFragment: GenderAgePickFragment
    private lateinit var recommendUserFragment: RecommendUserFragment
    private lateinit var subjectFragment: RecommendSubjectFragment
    /**
     * The fragment currently visible; showFragment hides it on the next switch, and onBackPressed
     * offers it the back press first.
     */
    private var lastFragment: BaseJianShuFragment? = null
    /**
     * Created by showProgress on first need and reused for every later show and dismiss.
     */
    private var progressDialog: CancelableProgressDialog? = null
    /**
     * Copied from the launch intent in onCreate; isNeedSelectAll is only handed on to
     * GenderAgePickFragment.
     */
    private var isNewUser: Boolean = false
    private var isNeedSelectAll: Boolean = false
    private var isForCategoryChosen: Boolean = false


    /**
     * Choices collected by the steps; each stays null until set, and the submit methods read
     * whatever is present when they run.
     */
    private var pickedGender: Int? = null
    private var pickedBirthday: String? = null
    /**
     * Positions into hobbies, not keys; submitNotLoginUserInfo converts them, so they only make
     * sense against the list stored by setHobbies.
     */
    private var pickedHobbyPosSet: Set<Int>? = null
    private var hobbies: List<HobbyModel>? = null
    private var pickedNickName: String? = null


    override fun getReplaceableViewId(): Int {
        return R.id.root_layout
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(com.obrovan.haruki.R.layout.activity_complete_user_info)
        isNewUser = intent.getBooleanExtra("is_new_user", false)
        isNeedSelectAll = intent.getBooleanExtra("IS_NEED_SELECT_ALL", false)
        isForCategoryChosen = intent.getBooleanExtra("IS_FOR_CATEGORY_CHOSEN", false)
        // The category-only flag takes priority over login state. Otherwise a logged-in new user
        // starts on NewUserInfoFragment, a logged-in existing user on the gender-age step, and a
        // logged-out user on the gender step.
        if (isForCategoryChosen) {
            showOnlyPickCategoryFragment()
        } else if (LoginChecker.isLoggedIn() && isNewUser) {
            showNewUserInfoFragment()
        } else if (LoginChecker.isLoggedIn() && !isNewUser) {
            showGenderAgePickFragment()
        } else if (!LoginChecker.isLoggedIn()) {
            showGenderPickFragment()
        }
    }


    override fun getHobbies(): List<HobbyModel>? {
        return hobbies
    }

    override fun setHobbies(hobbies: MutableList<HobbyModel>?) {
        this.hobbies = hobbies
    }

    override fun pickGender(gender: Int?) {
        this.pickedGender = gender
        LogUtil.logInfo("CompleteUserInfoActivity", "gender:$pickedGender")
    }

    override fun getPickedGender(): Int? {
        return this.pickedGender
    }

    override fun pickBirthday(birthday: String?) {
        this.pickedBirthday = birthday
        LogUtil.logInfo("CompleteUserInfoActivity", "birthday:$pickedBirthday")
    }

    /**
     * Maps 1 and 2 to their two labels; null or any other number, e.g. 0, gives the third label.
     */
    override fun getPickedGenderText(): String {

        return if (pickedGender == 1) {
            "男"
        } else if (pickedGender == 2) {
            "女"
        } else {
            "未填写"
        }
    }

    override fun getPickedBirthday(): String? {
        return this.pickedBirthday
    }

    override fun pickHobbyPosSet(posSet: Set<Int>?) {
        this.pickedHobbyPosSet = posSet
    }

    override fun pickNickName(nickName: String?) {
        this.pickedNickName = nickName
    }

    private fun showFragment(fragment: BaseJianShuFragment?) {
        // When isRapidClick reports true, the switch is dropped and lastFragment is left as it
        // was.
        if (ViewUtils.isRapidClick()) return
        if (fragment == null) return
        try {
            val ft = supportFragmentManager.beginTransaction()
            // A fragment is added only if it is neither attached nor registered under its TAG;
            // otherwise it is just shown, which avoids adding it twice.
            if (!fragment.isAdded && supportFragmentManager.findFragmentByTag(fragment.TAG) == null) {
                ft.add(R.id.root_layout, fragment, fragment.TAG)
            } else {
                ft.show(fragment)
            }
            // The previous fragment is hidden, not removed, so it keeps its state for when the
            // flow returns to it.
            if (lastFragment?.isAdded == true) {
                ft.hide(lastFragment!!)
            }
            lastFragment = fragment
            // commitAllowingStateLoss lets the switch go through even after the activity state has
            // been saved; any exception in the transaction is posted to BusinessBus instead of
            // propagating.
            ft.commitAllowingStateLoss()
        } catch (e: Exception) {
            BusinessBus.post(null, "mainApps/postException2Bugly", e)
        }
    }

    override fun showNewUserInfoFragment() {
        if (!this::newUserInFragment.isInitialized) {
            newUserInFragment = NewUserInfoFragment()
        } else {
            // On reuse, closeEditNameState is called before the fragment is shown again.
            newUserInFragment.closeEditNameState()
        }
        showFragment(newUserInFragment)
    }

    override fun showGenderPickFragment() {
        if (!this::genderPickFragment.isInitialized) {
            genderPickFragment = GenderPickFragment()
        }
        showFragment(genderPickFragment)
    }

    override fun showGenderAgePickFragment() {
        if (!this::genderAgePickFragment.isInitialized) {
            genderAgePickFragment = GenderAgePickFragment.Companion.newInstance(isNeedSelectAll)
        }
        showFragment(genderAgePickFragment)
    }

    // ProgressDialog
    override fun showProgress(show: Boolean) {
        // Does nothing when show is false, so callers pass their own isShowProgress flag straight
        // through.
        if (show.not()) return
        if (progressDialog == null) {
            progressDialog = CancelableProgressDialog(this, false)
        }
        progressDialog?.show()
    }

    override fun hideProgress(show: Boolean) {
        // Takes the same flag as showProgress, so a call made without progress also skips the
        // dismiss; nothing happens if the dialog was never built.
        if (show.not()) return
        progressDialog?.dismiss()
    }

    override fun onBackPressed() {
        // The visible step gets the back press first; the activity handles it normally only when
        // there is no step or the step returns false.
        if (lastFragment == null || lastFragment?.onBackPressed() == false) {
            super.onBackPressed()
        }
    }

    override fun showCategoryPickFragment(isNewUser: Boolean, isOnlyFroCategoryChosen: Boolean) {
        if (!this::categoryPickFragment.isInitialized) {
            categoryPickFragment = CategoryPickFragment()
        }
        // Both flags are written on every call, so a reused fragment takes the values from the
        // latest call.
        categoryPickFragment.isNewUser = isNewUser
        categoryPickFragment.isOnlyFroCategoryChosen = isOnlyFroCategoryChosen
        showFragment(categoryPickFragment)
    }

    override fun submitLoginUserInfo(isShowProgress: Boolean) {
        submitLoginUserInfo(isShowProgress, null)
    }

    /**
     * Sends gender and birthday as picked, nulls included, for the current user id. With no
     * callback, the activity finishes on success; with one, the result goes to the callback and
     * the activity stays open.
     */
    override fun submitLoginUserInfo(isShowProgress: Boolean, apiCallback: DefaultHttpCallback<UserRB>?) {
        showProgress(isShowProgress)
        val request = UserUpdateRequest()
        request.gender = pickedGender
        request.birthdate = pickedBirthday
        // The nickname is sent only when it is non-empty and differs from the session's current
        // nickname; otherwise the field is left unset.
        if (!TextUtils.isEmpty(pickedNickName)) {
            if (!pickedNickName.equals(UserSessionManager.getInstance().nickname)) { // 用户名没更改则不更新用户名
                request.nickname = pickedNickName
            }
        }
        HttpClientManager.getApiService().updateUser(UserSessionManager.getInstance().currentUserId, request)
            .compose(HttpClientManager.wrapResponse())
            .subscribe(object : BaseResponseObserver<UserRB>() {
                override fun onSuccess(UserRB: UserRB?) {
                    LogUtil.logInfo("CompleteUserInfoActivity", "UserRB:${GsonUtil.toJson6(UserRB)}")
                    hideProgress(isShowProgress)
                    if (apiCallback == null) {
                        finish()
                    } else {
                        apiCallback.onSuccess(UserRB)
                    }
                }

                override fun onError(code: Int, message: String?, backbone: MutableList<Error>?) {
                    super.onError(code, message, backbone)
                    hideProgress(isShowProgress)
                    if (apiCallback == null) {
                        // Without a callback, a failure closes the activity only in the silent
                        // case; when progress was shown, the user stays on the screen.
                        if (!isShowProgress) finish()
                    } else {
                        apiCallback.onFailure(code, message)
                    }
                }
            })
    }

    override fun submitNotLoginUserInfo(isShowProgress: Boolean) {
        showProgress(isShowProgress)
        // An unpicked gender is sent as 0.
        val gender = pickedGender ?: 0
        val keys = ArrayList<String>()
        // Each picked position is looked up in hobbies and its key collected, skipping null
        // entries and null keys; e.g. positions {0, 2} over hobbies with keys a, b, c give [a, c].
        // If hobbies is null, keys stays empty.
        pickedHobbyPosSet?.forEach {
            val pos = it
            hobbies?.let {
                it.get(pos)?.let {
                    it.key?.let {
                        keys.add(it)
                    }
                }
            }
        }
        LogUtil.logInfo("CategoryPickFragment", "gender:$gender keys${GsonUtil.toJson6(keys)}")
        val apiService = HttpClientManager.getApiService()
        apiService.selectHobbiesByGender(keys, gender)
            .compose(HttpClientManager.wrapResponse())
            .subscribe(object : BaseResponseObserver<Any>() {
                override fun onSuccess(result: Any?) {
                    hideProgress(isShowProgress)
                    // A FlagHolder(true) is posted on the event bus before the activity finishes.
                    FlagHolder(true).let {
                        EventBus.getInstance().post(it)
                    }
                    finish()
                }

                override fun onError(code: Int, message: String?, backbone: MutableList<Error>?) {
                    super.onError(code, message, backbone)
                    hideProgress(isShowProgress)
                    if (!isShowProgress) finish()
                }
            })
        // Tracking runs right after subscribing, whatever the request's outcome, and only when at
        // least one key was collected.
        if (keys.isNotEmpty()) {
            EventTracker.newAnalysisParams("unlogin_user_follow_category").track()
        }
    }

    override fun finishActivity() {
        finish()
    }

    override fun showSubjectOrCategory() {
        // Opens the category step as a new user, not in category-only mode.
        showCategoryPickFragment(true, false)
    }

    override fun showRecommendUser(recommendUserIds: ArrayList<String>) {
        if (!this::recommendUserFragment.isInitialized) {
            // The id list is passed in on first creation; later calls refresh the existing
            // fragment with the new list.
            recommendUserFragment = RecommendUserFragment.newInstance(recommendUserIds)
        } else {
            recommendUserFragment.refresh(recommendUserIds)
        }
        showFragment(recommendUserFragment)
    }

    override fun showRecommendSubject() {
        if (!this::subjectFragment.isInitialized) {
            subjectFragment = RecommendSubjectFragment()
        }
        showFragment(subjectFragment)
    }

    fun showOnlyPickCategoryFragment() {
        // Used by the category-only launch: hobbies are fetched first, with the subscription
        // composed through bindUntilDestroy.
        showLargeProgress()
        HttpClientManager.getApiService().hobbies
            .compose(bindUntilDestroy())
            .compose(HttpClientManager.wrapResponse())
            .subscribe(object : BaseResponseObserver<List<HobbyModel>>() {
                override fun onSuccess(t: List<HobbyModel>?) {
                    dismissLargeProgress()
                    // Hobbies are stored before the category step opens with isNewUser false and
                    // category-only true; a failed fetch closes the activity instead.
                    setHobbies(t?.toMutableList())
                    showCategoryPickFragment(false, true)
                }

                override fun onError(code: Int, message: String?, backbone: MutableList<Error>?) {
                    super.onError(code, message, backbone)
                    dismissLargeProgress()
                    finish()
                }

            })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results are forwarded only to NewUserInfoFragment, and only after it has been created.
        if (this::newUserInFragment.isInitialized) {
            newUserInFragment.onActivityResult(requestCode, resultCode, data)
        }
    }

    companion object {

        fun start(context: Context?, isNewUser: Boolean, isNeedSelectAll: Boolean, isForCategoryChosen: Boolean = false) {
            // A null context launches nothing. All three flags travel as boolean extras, which
            // onCreate reads back under the same keys.
            context ?: return
            val intent = Intent(context, CompleteUserInfoActivity::class.java)
            intent.putExtra("is_new_user", isNewUser)
            intent.putExtra("IS_NEED_SELECT_ALL", isNeedSelectAll)
            intent.putExtra("IS_FOR_CATEGORY_CHOSEN", isForCategoryChosen)
            context.startActivity(intent)
        }

        fun startForCategory(context: Context?) {
            // Launches the category-only flow at most once while the category_chosen preference
            // stays true, because the flag is set before launching; logged-out users are skipped
            // without setting it.
            val isShowCategory = SettingsPrefs.getBoolean4("category_chosen")
            if (LoginChecker.isLoggedIn() && !isShowCategory) {
                SettingsPrefs.setBoolean("category_chosen", true)
                CompleteUserInfoActivity.start(context, false, false, true)
                EventTracker.trackEvent("click_order_category")
            }
        }

        fun startSelectAll(context: Context?, isNeedSelectAll: Boolean) {
            // These overloads fill in false for isNewUser, isNeedSelectAll and isForCategoryChosen
            // where they are not given.
            start(context, false, isNeedSelectAll)
        }

        fun start(context: Context?, isNewUser: Boolean) {
            start(context, isNewUser, false)
        }

        fun start(context: Context?) {
            start(context, false)
        }

    }

    override fun isSupportSwipeBack(): Boolean {
        return false
    }
}
