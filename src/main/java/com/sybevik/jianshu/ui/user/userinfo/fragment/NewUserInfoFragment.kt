/*
 * Runs the profile setup screen for a newly registered user: it collects avatar, nickname, gender
 * and birthday and passes each choice to the hosting activity through ICompleteUserInfo, which
 * holds the values and later submits them. Views are found in initView, while listeners that need
 * the activity, theme colors and session data are attached in onActivityCreated, so that method
 * relies on initView having run first. The nickname field switches between a locked state, where
 * the edit icon shows, and an editable state, where it is hidden. editNickName unlocks it, and
 * closeEditNameState locks it again whenever another control is used. Hobby categories are fetched
 * once and stored on the host.
 */
package com.sybevik.jianshu.ui.user.userinfo.fragment

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioGroup
import android.widget.TextView
import com.sybevik.jianshu.MainActivity
import com.sybevik.jianshu.common.base.fragment.BaseJianShuFragment
import com.sybevik.jianshu.common.glide.ImageLoader
import com.sybevik.jianshu.common.util.DeviceUiUtils
import com.sybevik.jianshu.common.util.SafeToast
import com.sybevik.jianshu.core.http.HttpClientManager
import com.sybevik.jianshu.core.http.callback.BaseResponseObserver
import com.sybevik.jianshu.core.http.callback.DefaultHttpCallback
import com.sybevik.jianshu.core.http.models.HobbyModel
import com.sybevik.jianshu.core.http.models.UserRB
import com.sybevik.jianshu.core.user.UserSessionManager
import com.sybevik.jianshu.ui.user.userinfo.other.ICompleteUserInfo
import com.sybevik.jianshu.ui.user.userinfo.other.TimeWheel
import com.obrovan.jshulib.imagepicker.AlbumManager
import com.obrovan.jshulib.utils.UserAvatarUploader
import com.obrovan.wireless.tracker.EventTracker
import com.welvodor.overseas.R
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import jianshu.foundation.util.ImageUrlUtil
import jianshu.foundation.util.KeyboardUtil

class NewUserInfoFragment : BaseJianShuFragment(), View.OnClickListener {

    private var ivUserPortrait: ImageView? = null
    private var edtNickName: EditText? = null
    private var ivEdit: ImageView? = null
    private var timeWheel: TimeWheel? = null

    /**
     * Created in onActivityCreated, so an avatar tap or activity result before then does nothing.
     */
    private var userAvatarUploader: UserAvatarUploader? = null
    private var completeUserInfo: ICompleteUserInfo? = null
    private var loginNewUserStep: ICompleteUserInfo.LoginNewUserStep? = null

    override fun getLayoutId(): Int = com.obrovan.haruki.R.layout.fragment_new_user_info

    override fun initView(rootView: View?) {
        super.initView(rootView)
        setOnClick(rootView, R.id.iv_close)
        ivUserPortrait = rootView?.findViewById(com.obrovan.haruki.R.id.iv_user_portrait)
        ivUserPortrait?.setOnClickListener(this)
        edtNickName = rootView?.findViewById(com.obrovan.haruki.R.id.edt_nickname)
        ivEdit = rootView?.findViewById(com.obrovan.haruki.R.id.iv_edit)
        ivEdit?.setOnClickListener(this)

        // The wheel is built here but gets its colors, listener and first display only in
        // onActivityCreated.
        timeWheel = TimeWheel(rootView)

        setOnClick(rootView, com.obrovan.haruki.R.id.tv_next_step)

        val radioGroup = rootView?.findViewById<RadioGroup>(com.obrovan.haruki.R.id.rg_gender)
        // The boy option passes 1 and the girl option passes 2; any other id picks nothing but
        // still locks the nickname field and is still tracked.
        radioGroup?.setOnCheckedChangeListener { it, checkId ->
            when (checkId) {
                com.obrovan.haruki.R.id.rv_gender_boy -> completeUserInfo?.pickGender(1)
                com.obrovan.haruki.R.id.rv_gender_girl -> completeUserInfo?.pickGender(2)
            }
            closeEditNameState()
            SensorsDataAutoTrackHelper.trackRadioGroup(it, checkId)
        }

    }

    /**
     * Does nothing if rootView is null or the id is not found in it.
     */
    private fun setOnClick(rootView: View?, id: Int) {
        rootView?.findViewById<View>(id)?.setOnClickListener(this)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Both casts require the host activity to implement these interfaces; otherwise a
        // ClassCastException is thrown here.
        completeUserInfo = activity as ICompleteUserInfo?
        loginNewUserStep = activity as ICompleteUserInfo.LoginNewUserStep?

        userAvatarUploader = UserAvatarUploader(activity)

        // resolveAttribute with resolveRefs true fills resourceId, which getColor below reads to
        // color the wheel's center and outer text.
        val typedGray700 = TypedValue()
        activity?.theme?.resolveAttribute(com.sybevik.jianshu.R.attr.gray700, typedGray700, true)
        val typedGray500 = TypedValue()
        activity?.theme?.resolveAttribute(com.sybevik.jianshu.R.attr.gray500, typedGray500, true)

        timeWheel?.setTextColorCenter(resources.getColor(typedGray700.resourceId))
        timeWheel?.setTextColorOut(resources.getColor(typedGray500.resourceId))
        timeWheel?.setOnTimeSelectChangeListener {
            completeUserInfo?.pickBirthday(it)
            closeEditNameState()
        }

        // Called last, after the colors and listener are set, so the first display already uses
        // them.
        timeWheel?.showTimeWheel()

        // Returning false leaves the touch to the EditText, so focus and cursor placement still
        // work after the keyboard is toggled.
        edtNickName?.setOnTouchListener { _, event ->
            if (event?.action == MotionEvent.ACTION_UP) {
                KeyboardUtil.toggleKeyboard(context)
            }
            false
        }

        edtNickName?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // The hint is cleared while there is text and restored when the field becomes
                // empty.
                if (!s.isNullOrEmpty()) {
                    edtNickName?.hint = ""
                    if (edtNickName?.isEnabled == false) {
                        // 如果输入框修改之后在不可编辑的状态下显示编辑的icon
                        ivEdit?.visibility = View.VISIBLE
                    }
                } else {
                    edtNickName?.hint = getString(com.obrovan.haruki.R.string.hint_pick_good_name)
                }
                // Every change, including clearing the field, is forwarded; a null Editable sends
                // null.
                completeUserInfo?.pickNickName(s?.toString())
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })

        // Only the Done action is consumed by returning true, and other actions fall through to
        // default handling.
        edtNickName?.setOnEditorActionListener(TextView.OnEditorActionListener { v, actionId, event ->
            //设置输入法完成键的响应
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                closeEditNameState()
                KeyboardUtil.hideKeyboardFor(context, edtNickName)
                return@OnEditorActionListener true
            }
            false
        })

        if (!TextUtils.isEmpty(UserSessionManager.getInstance().avatar)) {
            val avatarDimensions = DeviceUiUtils.dpToPx(100f)
            val url = ImageUrlUtil.thumbnailUrl(UserSessionManager.getInstance().avatar, avatarDimensions, avatarDimensions)
            ImageLoader.loadAvatar(context, ivUserPortrait, url)
        }
        // Runs after the TextWatcher is attached, so setText here also sends the session nickname
        // to the host and shows the edit icon.
        if (TextUtils.isEmpty(UserSessionManager.getInstance().nickname)) {
            ivEdit?.visibility = View.GONE
            edtNickName?.isEnabled = true
        } else {
            ivEdit?.visibility = View.VISIBLE
            edtNickName?.isEnabled = false
            edtNickName?.setText(UserSessionManager.getInstance().nickname)
        }
        loadCategories()
        EventTracker.newAnalysisParams("new_register_set_profile_page").send()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The uploader handles the result; the portrait is reloaded from a local path only when
        // the listener receives a non-null one.
        userAvatarUploader?.onPickResult(requestCode, resultCode, data, object : AlbumManager.OnPickOneImageListener {
            override fun onPickOneImage(imagePath: String?) {
                imagePath?.let {
                    ImageLoader.loadAvatar(context, ivUserPortrait, it)
                }
            }
        })
    }

    /**
     * Click tracking below runs for every click, including ids that match no branch.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            // Opens the main screen first, then asks the host to finish, which leaves this setup
            // flow.
            R.id.iv_close -> {
                MainActivity.start(context)
                completeUserInfo?.finishActivity()
            }
            com.obrovan.haruki.R.id.iv_edit -> {
                editNickName()
            }
            com.obrovan.haruki.R.id.iv_user_portrait -> {
                userAvatarUploader?.pickAvatar()
            }
            com.obrovan.haruki.R.id.tv_next_step -> {
                startNextStep()
            }
            else -> {
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }

    /**
     * Unlocks the field and moves the cursor to the end; for example, with text "abc" the
     * selection becomes 3.
     */
    private fun editNickName() {
        edtNickName?.let {
            it.isEnabled = true
            it.requestFocus()
            val text = it.text
            if (text != null) {
                it.setSelection(text.toString().length)
            }
        }
        ivEdit?.visibility = View.GONE
        KeyboardUtil.toggleKeyboard(context)
    }

    /**
     * Acts only while the field is editable, so repeated calls change nothing. Clearing focus
     * before disabling ends the edit, and the icon comes back so the user can unlock the field
     * again.
     */
    fun closeEditNameState() {
        if (edtNickName?.isEnabled == true) {
            edtNickName?.clearFocus()
            edtNickName?.isEnabled = false
            ivEdit?.visibility = View.VISIBLE
        }
    }

    /**
     * An empty nickname shows a toast and stops here. Only the field is checked, not the value
     * stored on the host.
     */
    private fun startNextStep() {
        if (TextUtils.isEmpty(edtNickName?.text)) {
            SafeToast.showShort(context, "起个响亮的名字吧")
            return
        }
        completeUserInfo?.let {
            it.submitLoginUserInfo(true, object : DefaultHttpCallback<UserRB>() {
                // On success the session nickname is taken from the response before the host moves
                // on to the next step; failures are left to DefaultHttpCallback.
                override fun onSuccess(model: UserRB?) {
                    super.onSuccess(model)
                    UserSessionManager.getInstance().updateNickname(model?.nickname)
                    loginNewUserStep?.showSubjectOrCategory()
                }
            })
            // The event is sent right after the submit call, without waiting for the response. The
            // year is the first four characters, so "1995-06-01" gives "1995"; a null birthday
            // falls back to a fixed text.
            val year = it.pickedBirthday?.substring(0, 4) ?: "未填写"
            val ea = EventTracker.newAnalysisParams("new_register_set_profile_next")
            ea.genderNew(it.pickedGenderText)
            ea.putParam("year", year)
            ea.send()
        }

    }

    private fun loadCategories() {
        // bindUntilDestroy ties the request to this fragment's lifecycle, so a result that arrives
        // after destroy is not delivered.
        HttpClientManager.getApiService().getHobbyCategories().compose(this.bindUntilDestroy())
                .compose(HttpClientManager.wrapResponse())
                .subscribe(object : BaseResponseObserver<List<HobbyModel>>() {
                    override fun onSuccess(list: List<HobbyModel>?) {
                        completeUserInfo?.hobbies = list
                    }

                    // Errors are ignored, so the host's hobbies keep whatever value they had
                    // before.
                    override fun onError(errorCode: Int, errorMsg: String?, errors: MutableList<com.sybevik.jianshu.core.http.error.Error>?) {
                        // don't nothings
                    }
                })
    }
}
