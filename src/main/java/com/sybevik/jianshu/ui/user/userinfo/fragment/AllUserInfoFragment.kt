/*
 * Profile step for a newly registered user, covering avatar, nickname, gender and birth year. Each
 * choice is passed to the host activity, which acts as both UserInfoPresenter and
 * LoginStepListener. initView finds the views and sets the click and gender listeners first.
 * onActivityCreated then wires the presenter, time wheel and nickname watcher, and fills in any
 * existing nickname. Next saves the profile and, only on success, reports the step as complete.
 * The avatar result comes back through onActivityResult to AvatarUploader.
 */
package com.sybevik.jianshu.ui.user.userinfo.fragment

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioGroup

import com.sybevik.jianshu.MainActivity
import com.sybevik.jianshu.common.base.fragment.BaseJianShuFragment
import com.sybevik.jianshu.common.glide.GlideLoader
import com.sybevik.jianshu.common.util.ToastUtil
import com.sybevik.jianshu.core.user.UserManager
import com.sybevik.jianshu.core.http.callback.NoteListCallback
import com.sybevik.jianshu.core.http.models.UserRB
import com.sybevik.jianshu.ui.user.userinfo.profile.UserInfoPresenter.LoginStepListener
import com.sybevik.jianshu.ui.user.userinfo.profile.TimeWheelHelper
import com.sybevik.jianshu.ui.user.userinfo.profile.UserInfoPresenter
import com.obrovan.haruki.R
import com.obrovan.jshulib.imagepicker.ImagePicker
import com.obrovan.jshulib.analytics.TrackingHelper
import com.obrovan.jshulib.utils.AvatarUploader
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented

import jianshu.foundation.util.KeyboardUtil

class AllUserInfoFragment : BaseJianShuFragment(), View.OnClickListener {
    private var ivUserPortrait: ImageView? = null
    private var edtNickName: android.widget.EditText? = null
    private var ivEdit: ImageView? = null
    private var timeWheel: TimeWheelHelper? = null
    /**
     * The host activity, cast in onActivityCreated. Until then it is null, so gender changes made
     * earlier are dropped by the safe calls.
     */
    private var completeUserInfo: UserInfoPresenter? = null
    private var loginNewUserStep: LoginStepListener? = null
    private var userAvatarUploader: AvatarUploader? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_all_user_info
    }

    override fun initView(rootView: View?) {
        super.initView(rootView)
        rootView?.findViewById<View>(R.id.iv_close)?.setOnClickListener(this)
        ivUserPortrait = rootView?.findViewById(R.id.iv_user_portrait)
        ivUserPortrait?.setOnClickListener(this)
        edtNickName = rootView?.findViewById(R.id.edt_nickname)
        ivEdit = rootView?.findViewById(R.id.iv_edit)
        ivEdit?.setOnClickListener(this)
        timeWheel = TimeWheelHelper(rootView)
        rootView?.findViewById<View>(R.id.tv_next_step)?.setOnClickListener(this)
        rootView?.findViewById<RadioGroup>(R.id.rg_gender)?.setOnCheckedChangeListener { group, checkedId ->
            when (checkedId) {
                // Boy maps to 1 and girl to 2. Any other checked id leaves the gender unchanged.
                R.id.rv_gender_boy -> completeUserInfo?.setGender(1)
                R.id.rv_gender_girl -> completeUserInfo?.setGender(2)
                else -> {
                }
            }
            SensorsDataAutoTrackHelper.trackRadioGroup(group, checkedId)
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // These casts throw ClassCastException if a non-null activity does not implement the
        // interface. The nullable type only allows a null activity.
        completeUserInfo = activity as UserInfoPresenter?
        loginNewUserStep = activity as LoginStepListener?
        userAvatarUploader = AvatarUploader(activity)
        // The gray700 and gray500 theme attributes are resolved to resource ids, then to colors
        // for the wheel's centre and outer rows.
        val centerType = TypedValue()
        activity?.theme?.resolveAttribute(com.sybevik.jianshu.R.attr.gray700, centerType, true)
        val outType = TypedValue()
        activity?.theme?.resolveAttribute(com.sybevik.jianshu.R.attr.gray500, outType, true)
        timeWheel?.setCenterColor(resources.getColor(centerType.resourceId))
        timeWheel?.setOuterColor(resources.getColor(outType.resourceId))
        // The selected value goes to the presenter as given; startNextStep later reads back only
        // its first four characters.
        timeWheel?.setOnSelectListener { completeUserInfo?.setYear(it) }
        timeWheel?.setup()
        // A touch-up hides the keyboard. Returning false leaves the event to the EditText's own
        // handling.
        edtNickName?.setOnTouchListener { _, event ->
            if (event?.action == MotionEvent.ACTION_UP) {
                KeyboardUtil.hide(context)
            }
            false
        }
        edtNickName?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Non-empty text clears the hint and, while the field is still locked, shows the
                // edit icon; empty text restores the hint. Every change, including an empty one,
                // is passed to the presenter as the nickname.
                if (!TextUtils.isEmpty(s)) {
                    edtNickName?.hint = ""
                    if (edtNickName?.isEnabled == false) {
                        ivEdit?.visibility = View.VISIBLE
                    }
                } else {
                    edtNickName?.hint = getString(R.string.hint_pick_good_name)
                }
                completeUserInfo?.setNickName(s?.toString())
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })
        // An existing nickname locks the field and shows the edit icon. Because setText runs after
        // the watcher is added, the watcher also passes this name to the presenter.
        if (!TextUtils.isEmpty(UserManager.getInstance().nickName)) {
            ivEdit?.visibility = View.VISIBLE
            edtNickName?.isEnabled = false
            edtNickName?.setText(UserManager.getInstance().nickName)
        } else {
            ivEdit?.visibility = View.GONE
            edtNickName?.isEnabled = true
        }
        TrackingHelper.getInstance().event("new_register_set_profile_page").send()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        userAvatarUploader?.onActivityResult(requestCode, resultCode, data, object : ImagePicker.Callback {
            override fun onImagePicked(imageUri: Uri?) {
                GlideLoader.load(context, ivUserPortrait, imageUri?.path)
            }
        })
    }

    private fun editNickName() {
        edtNickName?.isEnabled = true
        // Moves the cursor to the end of the current text, so editing continues after the existing
        // name.
        edtNickName?.text?.let { edtNickName?.setSelection(it.toString().length) }
        ivEdit?.visibility = View.GONE
        KeyboardUtil.hide(context)
    }

    private fun startNextStep() {
        // An empty nickname stops the save and shows a toast instead.
        if (TextUtils.isEmpty(edtNickName?.text)) {
            ToastUtil.show(context, "起个响亮的名字吧")
            return
        }
        completeUserInfo?.let {
            // Only a successful save stores the returned nickname in UserManager and moves on to
            // the next step.
            it.saveProfile(true, object : NoteListCallback<UserRB>() {
                override fun onSuccess(model: UserRB?) {
                    super.onSuccess(model)
                    UserManager.getInstance().nickName = model?.nickname
                    loginNewUserStep?.onStepComplete()
                }
            })
            // For example, "1995-06" gives "1995", and no year gives "未填写". The event is sent
            // right away, without waiting for the save result.
            val year = it.getYear()?.substring(0, 4) ?: "未填写"
            TrackingHelper.getInstance().event("new_register_set_profile_next")
                    .setUserId(it.getUserId())
                    .put("year", year)
                    .send()
        }

    }

    @SensorsDataInstrumented
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_user_portrait -> {
                userAvatarUploader?.open()
            }
            R.id.iv_edit -> {
                editNickName()
            }
            R.id.tv_next_step -> {
                startNextStep()
            }
            // Close opens the main activity and then asks the presenter to exit.
            R.id.iv_close -> {
                MainActivity.start(context)
                completeUserInfo?.exit()
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
}
