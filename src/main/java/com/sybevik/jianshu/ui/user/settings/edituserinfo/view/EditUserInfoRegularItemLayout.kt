/*
 * A settings panel that shows the signed-in user's editable profile fields and sends each edit to
 * the server. updateData stores an EditMyInfoModel, and render copies it into the setting rows.
 * Each row's click handler opens a dialog, picker or activity, and confirmed values go out through
 * ApiManager or RetrofitManager update calls. On success the handlers patch the model and the
 * mUser snapshot, push mUser to UserManager.refreshUser, update the row text, and usually set
 * RESULT_OK on the host and post an EmptyEventH on EventBus. The context must be an Activity,
 * because several handlers cast it to one.
 */
package com.sybevik.jianshu.ui.user.settings.edituserinfo.view

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.os.Handler
import android.text.InputFilter
import android.text.InputType
import android.text.TextUtils
import android.util.AttributeSet
import android.util.Patterns
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.sybevik.jianshu.common.base.theme.ThemeBinding
import com.sybevik.jianshu.common.glide.ImageLoader
import com.sybevik.jianshu.common.util.DeviceUiUtils
import com.sybevik.jianshu.common.util.SafeToast
import com.sybevik.jianshu.common.view.setting.CommonSettingItemView
import com.sybevik.jianshu.common.widget.dialogs.DialogUtils
import com.sybevik.jianshu.core.http.ApiManager
import com.sybevik.jianshu.core.http.RetrofitManager
import com.sybevik.jianshu.core.http.callback.BaseResponseObserver
import com.sybevik.jianshu.core.http.callback.DefaultHttpCallback
import com.sybevik.jianshu.core.http.models.ChangeStatus
import com.sybevik.jianshu.core.http.models.EditMyInfoModel
import com.sybevik.jianshu.core.http.models.TraceEventMessage
import com.sybevik.jianshu.core.http.models.UserRB
import com.sybevik.jianshu.core.http.models.UserUpdateRequest
import com.sybevik.jianshu.core.user.UserManager
import com.sybevik.jianshu.core.utils.ApiUrls
import com.sybevik.jianshu.ui.user.settings.main.view.BaseSettingLinearLayout
import com.sybevik.jianshu.ui.user.userinfo.AvatarWidgetEditorActivity
import com.sybevik.jianshu.ui.user.userinfo.SetProfileActivity
import com.sybevik.jianshu.ui.user.userinfo.other.TimeWheel
import com.obrovan.haruki.R
import com.obrovan.jshulib.imagepicker.AlbumManager
import com.obrovan.jshulib.rxbus.events.EmptyEventH
import com.obrovan.jshulib.urlroute.UrlRouter
import com.obrovan.wireless.tracker.EventTracker
import picker.wheel.listener.TimeSelectListener
import jianshu.foundation.event.EventBus
import jianshu.foundation.util.LogUtil
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import java.io.File
import java.util.ArrayList

/**
 * Inflated from XML, so its rows are looked up by id only after inflation has finished.
 */
class EditUserInfoRegularItemLayout @JvmOverloads constructor(
    mContext: Context, attributes: AttributeSet? = null, defStyleAttr: Int = 0
) : BaseSettingLinearLayout(mContext, attributes, defStyleAttr) {

    /**
     * Used only to delay showing the avatar upload progress dialog, so that finishCommitAvatar can
     * cancel it.
     */
    private val mHandler: Handler
    /**
     * Snapshot of UserManager's user, taken in init; every successful edit mutates this object and
     * hands it back to refreshUser.
     */
    private var mUser: UserRB?
    private var mEditMyInfoModel: EditMyInfoModel? = null
    /**
     * Homepage EditText kept from the dialog's view callback so the positive-button handler, set
     * up in a different callback, can read it.
     */
    private var mEtDialog: EditText? = null

    /**
     * Nickname EditText, kept for the same reason as mEtDialog but for the nickname dialog.
     */
    private var mEtChangeNickname: EditText? = null
    private val taskCount: Int
    private var mLastAvatarFilePath: String? = null

    /**
     * Returns a new empty list, so no views are reported for the logged-out case.
     */
    override fun getItemsWhenLogout(): List<View> {
        return ArrayList()
    }

    override fun getUnSatisfiedItems(): MutableList<View> {
        return mutableListOf()
    }

    override fun updateExtraThemeView(bb: ThemeBinding.Builder?) {}

    /**
     * Listeners are attached here rather than in init because findViewById needs the inflated
     * children.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        initViewAction()
    }

    /**
     * Handles a picked image path; a null or empty path only shows a toast and starts no upload.
     */
    fun onActivityResult(imagePath: String?) {
        if (!TextUtils.isEmpty(imagePath)) {
            // The progress dialog is posted 100 ms later, so an upload that finishes sooner
            // removes the post in finishCommitAvatar and no dialog ever appears.
            mHandler.postDelayed({ showProgressDialog() }, 100)
            startCommitAvatar(imagePath!!)
        } else {
            SafeToast.showShort(mContext, "获取图片路径失败，请换一张图片！")
        }
    }

    /**
     * Replaces the model and redraws every row; passing null keeps the old row contents, because
     * render skips a null model.
     */
    fun updateData(editInfo: EditMyInfoModel?) {
        mEditMyInfoModel = editInfo
        render()
    }

    @SuppressLint("SetTextI18n")
    private fun render() {
        mEditMyInfoModel?.let { model ->
            findViewById<CommonSettingItemView>(R.id.regular_nickname).setRightText(model.nickname ?: "")
            findViewById<CommonSettingItemView>(R.id.regular_homepage).setRightText(model.homepage ?: "")
            findViewById<CommonSettingItemView>(R.id.regular_description).setRightText(model.intro ?: "")
            findViewById<CommonSettingItemView>(R.id.regular_gender).setRightText(model.genderText)
            findViewById<CommonSettingItemView>(R.id.regular_birthday).setRightText(model.birthdate ?: "请选择")

            ImageLoader.loadAvatar(mContext, findViewById<CommonSettingItemView>(R.id.regular_avatar).getRightImgView(), model?.avatar
                    ?: "")

            LogUtil.dumpObject(mEditMyInfoModel)
        }
    }

    @SuppressLint("CheckResult")
    private fun initViewAction() {
        // 头像修改
        findViewById<CommonSettingItemView>(R.id.regular_avatar).setOnClickListener {
            // The avatar, homepage and intro rows do nothing until updateData has supplied a
            // non-null model.
            if (mEditMyInfoModel != null) {
                AlbumManager.pickSingleImage(mContext as Activity)
                EventTracker.trackEventAndLog(mContext, "set_avatar")
            }
        }

        // 昵称修改
        findViewById<CommonSettingItemView>(R.id.regular_nickname).setOnClickListener {
            // Nickname editing first asks the server how many changes are left, so the dialog only
            // opens after that response.
            getChangeNickNameStatus()
        }

        // 首页修改
        findViewById<CommonSettingItemView>(R.id.regular_homepage).setOnClickListener {
            if (mEditMyInfoModel != null) {
                DialogUtils.showCustomViewDialog(mContext, mContext.getString(R.string.modify_homepage), com.sybevik.jianshu.R.layout.dialog_edit,
                        mContext.getString(com.sybevik.jianshu.R.string.que_ding), mContext.getString(com.sybevik.jianshu.R.string.qu_xiao),
                    DialogUtils.CustomViewCallback { view ->
                        val editText = view.findViewById<View>(com.sybevik.jianshu.R.id.et_dialog) as EditText
                        // The field is prefilled with the current homepage, and the cursor is
                        // moved to its end so the user can append or delete.
                        editText.inputType = InputType.TYPE_CLASS_TEXT
                        editText.setText(mEditMyInfoModel?.homepage ?: "")
                        editText.hint = "http://example.com"
                        editText.setSelection(editText.text.length)
                        // Shows the keyboard when the field gains focus and hides it when focus
                        // leaves.
                        editText.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
                            DeviceUiUtils.toggleKeyboardForView(editText, hasFocus)
                        }
                        mEtDialog = editText
                    }, object : DialogUtils.DialogShowCallback {
                    override fun onDialogShowListener(dialog: AlertDialog) {
                        // Replacing the positive button's listener after show removes
                        // AlertDialog's automatic dismiss, so the dialog stays open on bad input
                        // and closes only through the dismiss call below.
                        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(object : View.OnClickListener {
                            override fun onClick(v: View) {
                                var homepage = mEtDialog?.text.toString()
                                LogUtil.logFor(this, "homepage = $homepage")
                                // An empty entry is accepted and sent as "", which clears the
                                // homepage; a non-empty entry must match Patterns.WEB_URL or a
                                // toast is shown and nothing is sent.
                                if (TextUtils.isEmpty(homepage)) {
                                    homepage = ""
                                } else if (!Patterns.WEB_URL.matcher(homepage).matches()) {
                                    SafeToast.showShort(mContext, mContext.getString(com.sybevik.jianshu.R.string.wrong_format))
                                    return
                                }
                                // The commit is asynchronous, so the dialog closes before the
                                // server answers and the row updates only in commitHomepage's
                                // onSuccess.
                                commitHomepage(homepage)
                                DeviceUiUtils.toggleKeyboardForView(mEtDialog, false)
                                dialog.dismiss()
                            }
                        })
                    }
                }, object : DialogUtils.NegativeCallback {
                    // Cancelling only hides the keyboard; no request is made.
                    override fun onNegativeCallback() {
                        DeviceUiUtils.toggleKeyboardForView(mEtDialog, false)
                    }
                })
                EventTracker.trackEventAndLog(mContext, "set_homepage")
            }
        }

        // 个人简介修改
        findViewById<CommonSettingItemView>(R.id.regular_description).setOnClickListener {
            if (mEditMyInfoModel != null) {
                // The intro is edited in a separate activity that starts from the current intro
                // text.
                SetProfileActivity.start(mContext as Activity?, mEditMyInfoModel?.intro)
                EventTracker.trackEventAndLog(mContext, "set_description")
            }
        }

        // 性别
        findViewById<CommonSettingItemView>(R.id.regular_gender).setOnClickListener {
            // Works without a model too; the genderText fallback "" then preselects index 0.
            showGenderPicker(mEditMyInfoModel?.genderText ?: "")
        }

        // 生日
        findViewById<CommonSettingItemView>(R.id.regular_birthday).setOnClickListener {
            // The picker starts from mUser's birthdate, not from the model's.
            showTimeWheel()
        }

        // 头像挂件
        findViewById<CommonSettingItemView>(R.id.regular_avatar_widget).setOnClickListener {
            // Opens without checking the model, unlike the avatar and homepage rows.
            AvatarWidgetEditorActivity.launch(mContext as Activity)
            EventTracker.trackEventAndLog(mContext, "set_avatar_widget")
        }
    }

    /**
     * Maps list positions to the numeric codes noted on changeGender: index 0 sends 3, index 1
     * sends 2 and index 2 sends 1.
     */
    private fun showGenderPicker(genderText: String){
        val genderList = arrayOf<String>("保密", "女", "男")
        var mGenderId = 0
        // A label that is not in the list gives -1 and falls back to index 0.
        mGenderId = genderList.indexOf(genderText)
        if (mGenderId == -1) {
            mGenderId = 0
        }
        // Holds the latest tapped choice; if the user confirms without tapping, the preselected
        // index is sent again.
        var tempGenderId:Int = mGenderId
        DialogUtils.showSingleChoiceDialog(mContext, "请选择性别",
                genderList, mGenderId,mContext.getString(com.sybevik.jianshu.R.string.que_ding),mContext.getString(com.sybevik.jianshu.R.string.qu_xiao),
                DialogUtils.SingleChoiceCallback { dialog, which -> 
                    tempGenderId = which
                },DialogUtils.PositiveCallback {
                    // Example: tapping "女" at index 1 sets tempGenderId to 1, and confirming sends
                    // gender 2 with label "女".
                    val gender = when(tempGenderId){
                        0->{
                            3
                        }
                        1 ->{
                            2
                        }
                        2->{
                            1
                        }
                        else->{
                            0
                        }
                    }
                    changeGender(gender, genderList[tempGenderId])
                }, DialogUtils.NegativeCallback {
                    
                })
    }

    /**
     * Builds a date wheel inside a plain dialog; only its confirm callback triggers
     * changeBirthday.
     */
    private fun showTimeWheel() {
        val timePickerView = LayoutInflater.from(mContext).inflate(R.layout.view_time_wheel, null)
        // Filled only by the wheel's change listener, so confirming without scrolling passes null
        // and changeBirthday sends no request.
        var birthday: String? = null
        val timeWheel = TimeWheel(timePickerView)
        // The centre and outer text colours come from the gray700 and gray500 theme attributes,
        // resolved to resource ids so they follow the current theme.
        val typedValue1 = TypedValue()
        mContext.theme?.resolveAttribute(com.sybevik.jianshu.R.attr.gray700, typedValue1, true)
        val typedValue2 = TypedValue()
        mContext.theme?.resolveAttribute(com.sybevik.jianshu.R.attr.gray500, typedValue2, true)
        timeWheel.setTextColorCenter(resources.getColor(typedValue1.resourceId))
        timeWheel.setTextColorOut(resources.getColor(typedValue2.resourceId))
        timeWheel.setSelectDate(mUser?.birthdate)
        timeWheel.setOnTimeSelectChangeListener(object : TimeSelectListener {
            override fun onTimeSelectChanged(date: String?) {
                birthday = date
            }
        })
        timeWheel.showTimeWheel()
        // The trailing lambda is the dialog's confirm handler; it reads birthday at click time, so
        // it sees the last value the wheel reported.
        DialogUtils.showViewDialog(mContext, "请选择生日", timePickerView) { dialog, which ->
            changeBirthday(birthday)
        }
    }

    /**
     * Sends the model's id and the new homepage through ApiManager; the row, model and mUser
     * change only on success.
     */
    internal fun commitHomepage( homepage: String?) {
        ApiManager.getInstance().getUserByAccount(mEditMyInfoModel?.id.toString(), homepage, object : DefaultHttpCallback<UserRB>() {
            override fun onSuccess(model: UserRB) {
                findViewById<CommonSettingItemView>(R.id.regular_homepage).setRightText( homepage)
                // Both the model and the mUser snapshot are updated so a later render and the
                // shared UserManager user agree.
                mEditMyInfoModel?.homepage = homepage
                mUser?.homepage = homepage
                UserManager.getInstance().refreshUser(mUser!!)
                SafeToast.showResId(mContext, com.sybevik.jianshu.R.string.set_success)
                (mContext as Activity).setResult(Activity.RESULT_OK)
            }

            override fun onCompleted() {}
        })
    }

    /**
     * Skips the request when mUser is null or the nickname equals the current one, so an unchanged
     * confirm does nothing and shows no toast.
     */
    @SuppressLint("CheckResult")
    internal fun commitNickname(nickname: String?) {
        if (mUser != null && mUser?.nickname != nickname) {
            ApiManager.getInstance().updateUserProfile(mUser!!.id.toString(), nickname, object : DefaultHttpCallback<UserRB>() {
                override fun onFailure(code: Int, msg: String) {
                    super.onFailure(code, msg)
                    // On failure the helper is called with false, which only passes the old
                    // nickname through and leaves the row unchanged.
                    finishCommitUsername(false, mUser?.nickname ?: "")
                }

                override fun onSuccess(model: UserRB) {
                    // mUser is updated before refreshUser so the manager receives the new
                    // nickname.
                    mUser?.nickname = nickname
                    UserManager.getInstance().refreshUser(mUser!!)
                    finishCommitUsername(true, mUser?.nickname ?: "")
                }
            })
        }
    }

    /**
     * Uploads the image file as a multipart form field; the request is marked image/jpeg whatever
     * the file's actual format.
     */
    @SuppressLint("CheckResult")
    fun startCommitAvatar(imagePath: String) {
        val file = File(imagePath)
        val requestBody = RequestBody.create(MediaType.parse("image/jpeg"), file)
        // The part is named "upload_avatar" and carries the file's own name, for example "a.jpg"
        // for "/sdcard/a.jpg".
        val part = MultipartBody.Part.createFormData("upload_avatar", file.name, requestBody)
        ApiManager.getInstance().uploadAvatar(mUser!!.id.toString(), part, object : DefaultHttpCallback<UserRB>() {
            override fun onFailure(code: Int, msg: String) {
                super.onFailure(code, msg)
                finishCommitAvatar(false, imagePath)
            }

            override fun onSuccess(model: UserRB?) {
                // A response without an avatar URL skips the refresh and is finished as a
                // failure, so the avatar view is not updated.
                if (model?.avatar != null) {
                    if (mUser != null) mUser?.avatar = model.avatar
                    UserManager.getInstance().refreshUser(mUser!!)
                    finishCommitAvatar(true, imagePath)
                } else {
                    finishCommitAvatar(false, imagePath)
                }
            }
        })
    }

    /**
     * Runs on both success and failure, so it always cancels the delayed progress dialog and hides
     * any dialog already shown.
     */
    fun finishCommitAvatar(isSuccess: Boolean, imagePath: String) {
        mHandler.removeCallbacksAndMessages(null)
        hideProgressDialog()
        if (isSuccess) {
            // The row shows the local file that was uploaded, not the URL returned by the server.
            ImageLoader.loadAvatar(mContext, findViewById<CommonSettingItemView>(R.id.regular_avatar).getRightImgView(), imagePath)
            EventBus.getInstance().post(EmptyEventH())
            (mContext as Activity).setResult(Activity.RESULT_OK)
            SafeToast.showResId(mContext, com.sybevik.jianshu.R.string.set_success)
        }
    }

    /**
     * Does nothing when isSuccess is false; on success it sets the row text, host result, toast
     * and event.
     */
    fun finishCommitUsername(isSuccess: Boolean, nickname: String) {
        if (isSuccess) {
            findViewById<CommonSettingItemView>(R.id.regular_nickname).setRightText(nickname)
            (mContext as Activity).setResult(Activity.RESULT_OK)
            SafeToast.showResId(mContext, com.sybevik.jianshu.R.string.set_success)
            EventBus.getInstance().post(EmptyEventH())
        }
    }

    /**
     * Sends only the birthdate field of a UserUpdateRequest; a null or empty birthday skips the
     * request but still sends the tracking event.
     */
    @SuppressLint("CheckResult")
    private fun changeBirthday(birthday: String?) {
        if (!TextUtils.isEmpty(birthday)) {
            val userUpdateRequest = UserUpdateRequest()
            userUpdateRequest.birthdate = birthday
            RetrofitManager.getApiService().updateUser(UserManager.getInstance().currentUserId, userUpdateRequest)
                    .compose(RetrofitManager.wrapResponse<UserRB>())
                    .subscribe(object : BaseResponseObserver<UserRB>() {
                        override fun onSuccess(t: UserRB?) {
                            SafeToast.showResId(mContext, com.sybevik.jianshu.R.string.set_success)
                            // The server's returned birthdate and birthdate_intro overwrite mUser,
                            // while the row shows the value the user picked.
                            mUser?.birthdate = t?.birthdate
                            mUser?.birthdate_intro = t?.birthdate_intro
                            UserManager.getInstance().refreshUser(mUser!!)
                            findViewById<CommonSettingItemView>(R.id.regular_birthday).setRightText(birthday)
                            EventBus.getInstance().post(EmptyEventH())
                        }
                    })
        }
        // The tracked year is the first four characters of the picked value, so a value starting
        // with "1990" records "1990"; with no value it records "未填写".
        val year = if (TextUtils.isEmpty(birthday)) "未填写" else birthday!!.substring(0, 4)
        val params = EventTracker.createAnalysisParams()
        params.eventName("set_birth")
        params.putParam("year", year)
        params.send()
    }

    /**
     * Sends only the gender code; the row text comes from the requested code through
     * EditMyInfoModel.getGenderText, while the model and mUser take the code the server returns.
     */
    @SuppressLint("CheckResult")
    private fun changeGender(newGender: Int, genderText: String) {//2-女 1_男 3_保密
        val userUpdateRequest = UserUpdateRequest()
        userUpdateRequest.gender = newGender
        RetrofitManager.getApiService().updateUser(UserManager.getInstance().currentUserId, userUpdateRequest)
                .compose(RetrofitManager.wrapResponse<UserRB>())
                .subscribe(object : BaseResponseObserver<UserRB>() {
                    override fun onSuccess(t: UserRB?) {
                        SafeToast.showResId(mContext, com.sybevik.jianshu.R.string.set_success)
                        mUser?.gender = t?.gender
                        // A null gender in the response is stored in the model as 0.
                        mEditMyInfoModel?.gender = t?.gender ?: 0
                        UserManager.getInstance().refreshUser(mUser!!)
                        findViewById<CommonSettingItemView>(R.id.regular_gender).setRightText(EditMyInfoModel.getGenderText(newGender))
                        EventBus.getInstance().post(EmptyEventH())
                        // The tracking event is sent only after a successful update, unlike the
                        // birthday event.
                        val params = EventTracker.createAnalysisParams()
                        params.eventName("set_gender")
                        params.genderNew(genderText)
                        params.send()
                    }
                })
    }

    /**
     * Decides which nickname dialog to show from the server's remaining change count.
     */
    @SuppressLint("CheckResult")
    private fun getChangeNickNameStatus() {
        RetrofitManager.getApiService().nicknameChangeStatus
                .compose(RetrofitManager.wrapResponse<ChangeStatus>())
                .subscribe(object : BaseResponseObserver<ChangeStatus>() {
                    override fun onSuccess(status: ChangeStatus?) {
                        // A missing status or a count_left of 0 opens the limit dialog; any other
                        // value opens the edit dialog, so the status is non-null on that branch.
                        if ((status?.count_left ?: 0) == 0) {
                            showChangeNickNameLimitDialog()
                        } else {
                            showChangeNickNameDialog(status!!)
                        }
                    }
                })
    }

    /**
     * Its confirm button opens ApiUrls.club with a trace source and records the
     * morediamond_nickname event; cancel does nothing.
     */
    private fun showChangeNickNameLimitDialog() {
        DialogUtils.showConfirmDialog(mContext, mContext.getString(R.string.update_nickname), mContext.getString(R.string.change_nickname_limit),
            "去开通会员", "取消",
                DialogUtils.PositiveCallback {
                    UrlRouter.openUrlWithTrace(mContext, ApiUrls.club, TraceEventMessage().apply {
                        this.source = "昵称修改次数"
                    })
                    val params = EventTracker.createAnalysisParams()
                    params.eventName("morediamond_nickname")
                    params.send()
                },
                DialogUtils.NegativeCallback { }
        )
    }

    /**
     * Needs a loaded model; with none, the status request has run but no dialog appears.
     */
    @SuppressLint("SetTextI18n")
    private fun showChangeNickNameDialog(status: ChangeStatus) {
        if (mEditMyInfoModel != null) {
            EventTracker.trackEventAndLog(mContext, "set_nickname")
            DialogUtils.showCustomViewDialog(mContext, mContext.getString(R.string.update_nickname), com.sybevik.jianshu.R.layout.dialog_edit,
                    mContext.getString(com.sybevik.jianshu.R.string.que_ding), mContext.getString(com.sybevik.jianshu.R.string.qu_xiao),
                    DialogUtils.CustomViewCallback { view ->
                        val editText = view.findViewById<View>(com.sybevik.jianshu.R.id.et_dialog) as EditText
                        editText.setText(mEditMyInfoModel?.nickname ?: "")
                        editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
                        // Input is capped at MAX_LENGTH characters while typing, so the checks
                        // below only have to enforce the lower bound and the allowed characters.
                        editText.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(MAX_LENGTH))
                        editText.hint = mContext.getString(com.sybevik.jianshu.R.string.nickname_hint)
                        editText.setSelection(editText.text.length)
                        editText.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus -> DeviceUiUtils.toggleKeyboardForView(editText, hasFocus) }
                        mEtChangeNickname = editText
                        val tvReminder = view.findViewById<TextView>(com.sybevik.jianshu.R.id.tv_reminder_text)

                        // A count_left of -1 hides the reminder; any other value is shown, for
                        // example 3 displays "今年你还可以修改3次".
                        if (status.count_left != -1)
                        {
                            tvReminder?.visibility = View.VISIBLE
                            tvReminder?.text = "今年你还可以修改${status.count_left}次"
                        } else {
                            tvReminder?.visibility = View.GONE
                        }
                    },
                    object : DialogUtils.DialogShowCallback {
                        override fun onDialogShowListener(dialog: AlertDialog) {
                            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
                                // The keyboard is hidden before validation, so it also closes when
                                // a toast rejects the input and the dialog stays open.
                                DeviceUiUtils.toggleKeyboardForView(mEtChangeNickname, false)
                                val nickname = mEtChangeNickname?.text.toString()
                                // Names shorter than 2 characters are rejected before the
                                // DeviceUiUtils.isValidUsername check.
                                if (nickname.length < 2) {
                                    SafeToast.showShort(mContext, mContext.getString(com.sybevik.jianshu.R.string.nickname_too_short))
                                    return@setOnClickListener
                                }
                                if (!DeviceUiUtils.isValidUsername(nickname)) {
                                    SafeToast.showShort(mContext, mContext.getString(com.sybevik.jianshu.R.string.nickname_illegal))
                                    return@setOnClickListener
                                }

                                // The dialog closes right away, and commitNickname then drops the
                                // request if the name is unchanged.
                                commitNickname(mEtChangeNickname?.text.toString())
                                dialog.dismiss()
                            }
                        }
                    },
                    object : DialogUtils.NegativeCallback {
                        override fun onNegativeCallback() {
                            DeviceUiUtils.toggleKeyboardForView(mEtChangeNickname, false)
                        }
                    })
        }
    }

    companion object {
        /**
         * Upper bound for the nickname length filter.
         */
        const val MAX_LENGTH = 15
    }

    /**
     * Runs at construction, so mUser reflects UserManager's user at that moment and no later.
     */
    init {
        mUser = UserManager.getInstance().user
        mHandler = Handler()
        taskCount = 1
    }
}
