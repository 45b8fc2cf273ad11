/*
 * Runs phone binding and phone verification for the login screens. It sends bind or transfer
 * requests, answers certain server error codes with confirmation dialogs, and runs a Geetest
 * challenge before asking for an SMS code. The nullable activity is shared by dialogs, lifecycle
 * binding and tracking, and destroy() clears it. A 1109 error from bingPhone leads back into
 * bingPhone as a fast bind that uses the three mFastClick listeners. A 106 error from
 * verifyPhoneNum leads back into verifyPhoneNum with forced flags and no-op listeners.
 */
package com.obrovan.wireless.login.features.bind

import android.text.TextUtils
import com.sybevik.jianshu.common.base.activity.BaseJianShuActivity
import com.sybevik.jianshu.common.util.JsonUtils
import com.sybevik.jianshu.common.widget.dialogs.DialogUtils
import com.sybevik.jianshu.core.http.HttpClientManager
import com.sybevik.jianshu.core.http.callback.BaseResponseObserver
import com.sybevik.jianshu.core.http.error.Error
import com.sybevik.jianshu.core.http.models.BindHelperErrorModel
import com.sybevik.jianshu.core.http.models.BindPhoneNumberRequestModel
import com.sybevik.jianshu.core.http.models.GeetestReqModel
import com.sybevik.jianshu.core.http.models.GetMobilePhoneCodeRequestModel
import com.sybevik.jianshu.core.http.models.ResponseBean
import com.sybevik.jianshu.core.http.models.SendCodeWithGeetestReqModel
import com.sybevik.jianshu.jslogin.R
import com.obrovan.wireless.login.features.bind.activity.BindStatusActivity
import com.obrovan.wireless.login.widget.geetest.GeetestWrapper
import com.obrovan.wireless.tracker.EventTracker

/**
 * Each instance keeps only the activity and the fast-bind listeners; every request builds its own
 * observer, so calls share no other state.
 */
class BindPhoneManager(
    var activity: BaseJianShuActivity?
) {

    /** 快捷换绑回调 **/
    var mFastClickSuccessListener: (responseBean: ResponseBean?) -> Unit = { }
    /**
     * The default ignores both arguments, so a fast bind started from the 1109 dialog reports
     * nothing unless a caller assigns these listeners first.
     */
    var mFastClickFailListener: (errorCode: Int, errorMsg: String?) -> Unit = { i: Int, s: String? -> }
    /**
     * The three mFastClick listeners are read only when the 1109 dialog's positive button starts
     * the fast bind.
     */
    var mFastClickCompelteListener: () -> Unit = { }

    /**
     * 绑定手机号或一键账号换绑
     *
     * 后端返回code为1108时，代表手机号已经被绑定需要进行两步换绑
     * 后端返回code为1109时，代表手机号已经被绑定需要进行快捷换绑
     */
    fun bingPhone(
        requestModel: BindPhoneNumberRequestModel?,
        requstType: Int,    // 是绑定还是换绑
        successListener: (responseBean: ResponseBean?) -> Unit,
        failListener: (errorCode: Int, errorMsg: String?) -> Unit,
        completeListener: () -> Unit,
        pageFrom: String?
    ) {

        // Tracks only while the activity is set and pageFrom is non-empty; the dialog-triggered
        // fast bind passes "弹窗" and so is always tracked.
        fun sendBindAnalysisEvent(isSuccess: Boolean) {
            activity?.apply {
                if (!TextUtils.isEmpty(pageFrom)) {
                    EventTracker.trackContextListEvent(
                        this,
                        "click_unbind_then_bind",
                        EventTracker.toStringList("origin", "result", "page_from"),
                        EventTracker.toList("手机号", if (isSuccess) "成功" else "失败", pageFrom)
                    )
                }
            }
        }


        // Each call builds a fresh observer that captures requestModel and the three listeners
        // given to this bingPhone call.
        fun callback(): BaseResponseObserver<ResponseBean?> {
            return object : BaseResponseObserver<ResponseBean?>() {
                override fun onSuccess(accesses: ResponseBean?) {
                    successListener(accesses)
                    completeListener()
                    sendBindAnalysisEvent(true)
                }

                /**
                 * The helper dialog is shown before failListener runs, so caller failure handling
                 * runs while the dialog is already up; completeListener still fires on both paths.
                 */
                override fun onError(errorCode: Int, errorMsg: String?, errorList: MutableList<Error?>?) {
                    super.onError(errorCode, errorMsg, errorList)
                    showBindPhoneHelperDialog(requestModel, errorCode, errorMsg, errorList)
                    failListener(errorCode, errorMsg)
                    completeListener()
                    sendBindAnalysisEvent(false)
                }

            }
        }

        // A requstType other than the two constants sends nothing and calls no listener, so
        // completeListener never fires.
        if (requstType == REQUEST_TYPE_BIND_PHONE) {
            HttpClientManager.getApiService()
                .updateMobileNumber(requestModel).compose(HttpClientManager.wrapResponse())
                .compose(activity?.bindUntilDestroy())
                .subscribe(callback())

        } else if (requstType == REQUEST_TYPE_FAST_BIND) {
            HttpClientManager.getApiService()
                .transferMobilePhone(requestModel).compose(HttpClientManager.wrapResponse())
                .compose(activity?.bindUntilDestroy())
                .subscribe(callback())

        }
    }


    /**
     * Responses arriving afterwards still reach the listeners, but every activity?-guarded step,
     * such as tracking and dismissing progress, is skipped.
     */
    fun destroy() {
        this.activity = null
    }

    /**
     * 显示引导换绑弹窗
     */
    fun showBindPhoneHelperDialog(
        requestModel: BindPhoneNumberRequestModel?,
        errorCode: Int, errorMsg: String?, errorList: MutableList<Error?>?
    ) {
        // Unlike the bind event, this is tracked whatever pageFrom is; result records which guided
        // flow the error code triggered.
        fun sendBindAnalysisEvent(result: String?) {
            activity?.apply {
                EventTracker.trackContextListEvent(
                    this,
                    "bind_account_occupy",
                    EventTracker.toStringList("origin", "result"),
                    EventTracker.toList("手机号", result)
                )
            }
        }

        // 1108 leads to the two-step unbind screen, 1109 offers a one-tap fast bind, and every
        // other code is only tracked as "其他".
        when (errorCode) {
            1108 -> {

                // The dialog and its tracking appear only when the first error entry carries data;
                // that data is handed on to the next screen.
                errorList?.get(0)?.data?.apply {
                    DialogUtils.showConfirmDialog(
                        activity,
                        "手机号已被占用",
                        errorMsg,
                        "立即解绑",
                        object : DialogUtils.PositiveCallback {
                            override fun onPositiveClicked() {
                                // this@apply is the first error's data; it goes to the status
                                // screen with "phone" and the unchanged request model.
                                BindStatusActivity.launch(activity, this@apply, "phone", requestModel)
                                EventTracker.trackContextListEvent(
                                    activity,
                                    "click_bind_account _occupy_next",
                                    EventTracker.toStringList("origin"),
                                    EventTracker.toList("手机号")
                                )
                            }
                        }, object : DialogUtils.NegativeCallback {
                            override fun onNegativeCallback() {
                                // Cancelling only hides the progress indicator and leaves the bind
                                // unfinished.
                                activity?.dismissLargeProgress()

                            }
                        })

                    sendBindAnalysisEvent("触发引导两步换绑")
                }
            }
            // This dialog and its tracking do not depend on errorList, unlike the 1108 case.
            1109 -> {
                DialogUtils.showConfirmDialog(activity, "手机号已被占用", errorMsg,
                    "一键绑定", object : DialogUtils.PositiveCallback {
                        override fun onPositiveClicked() {
                            // With no request model the positive button does nothing.
                            if (requestModel != null) {
                                if (errorList != null) {
                                    // Changes the caller's own model: the token comes from the
                                    // server's error data and code is cleared, so a model with
                                    // code "123456" is resent with code "" and that token.
                                    errorList[0]?.data?.run {
                                        requestModel.token = JsonUtils.fromJson3(this, BindHelperErrorModel::class.java).token
                                        requestModel.code = ""
                                    }
                                }
                                // Reuses bingPhone as a fast bind, so a second 1108 or 1109 error
                                // on this request shows its dialog again.
                                bingPhone(
                                    requestModel,
                                    REQUEST_TYPE_FAST_BIND,
                                    mFastClickSuccessListener,
                                    mFastClickFailListener,
                                    mFastClickCompelteListener,
                                    "弹窗"
                                )
                            }

                        }
                    }, object : DialogUtils.NegativeCallback {
                        override fun onNegativeCallback() {
                            activity?.dismissLargeProgress()
                        }
                    })

                sendBindAnalysisEvent("触发引导一键换绑")

            }
            else -> {
                sendBindAnalysisEvent("其他")
            }
        }
    }

    /**
     * 校验手机号码失败
     */
    fun showVerifyPhoneNumFailDialog(
        verifyModel: GetMobilePhoneCodeRequestModel?,
        errorCode: Int,
        errorMsg: String?,
        errorList: MutableList<Error?>?
    ) {
        // Only code 106 is handled; other verification errors show no dialog here.
        if (errorCode == 106) {
            DialogUtils.showConfirmDialog(activity, activity?.getString(R.string.tel_is_take_up), activity?.getString(R.string.tel_is_take_up_reminder),
                activity?.getString(R.string.verify),
                object : DialogUtils.PositiveCallback {
                    override fun onPositiveClicked() {
                        verifyModel?.apply {
                            // Retries with the user forced to exist; a model already sent with
                            // these flags reversed is changed in place.
                            force_user_exist = true
                            force_user_nonexist = false
                            // The retry runs a new Geetest challenge with default no-op listeners,
                            // so the original caller's listeners, including onStartGeetest, are
                            // not told about it.
                            verifyPhoneNum(verifyModel)
                        }
                    }
                }, object : DialogUtils.NegativeCallback {
                    override fun onNegativeCallback() {
                        // Declining leaves the current screen.
                        activity?.onBackPressed()
                    }
                })

        }
    }

    /**
     * 校验手机号，先进行极验验证再发送验证码
     */
    fun verifyPhoneNum(
        verifyModel: GetMobilePhoneCodeRequestModel?,
        onStartGeetestListener: () -> Unit = {},
        successListener: (responseBean: ResponseBean?) -> Unit = { },
        failListener: (errorCode: Int, errorMsg: String?) -> Unit = { i: Int, s: String? -> },
        completeListener: () -> Unit = { },
        verifyType: Int = REQUEST_TYPE_VERIFY_GEETEST
    ) {


        val mCallBack = object : BaseResponseObserver<ResponseBean?>() {
            override fun onSuccess(responseBean: ResponseBean?) {
                successListener(responseBean)
                completeListener()
            }

            // Here failListener runs before the 106 dialog, the opposite order to bingPhone's
            // observer.
            override fun onError(errorCode: Int, errorMsg: String?, errorList: MutableList<Error?>?) {
                super.onError(errorCode, errorMsg, errorList)
                failListener(errorCode, errorMsg)
                showVerifyPhoneNumFailDialog(verifyModel, errorCode, errorMsg, errorList)
                completeListener()
            }
        }

        // A new wrapper is created on every call, so each verification gets its own challenge and
        // listener.
        val geetestWrapper = GeetestWrapper.create(activity)
        geetestWrapper.setListener(object : GeetestWrapper.WrapperCallback {
            override fun onGeetestWrapperResult(geetestReqModel: GeetestReqModel?) {
                if (verifyModel == null) return
                // A request is sent only for the default verifyType and a
                // SendCodeWithGeetestReqModel; any other model or verifyType drops the Geetest
                // result, and no listener is called.
                if (verifyType == REQUEST_TYPE_VERIFY_GEETEST)
                    (verifyModel as? SendCodeWithGeetestReqModel)?.let {
                        HttpClientManager.getApiService()
                            .sendCodeWithGeetest(it.apply {
                                // The challenge result is written into the caller's model before
                                // sending, replacing any geetest value set by
                                // toGeetestPhoneVerifyModel.
                                geetest = geetestReqModel
                            }).compose(HttpClientManager.wrapResponse())
                            .compose(activity?.bindUntilDestroy())
                            .subscribe(mCallBack)
                    }
            }

            override fun onStartGeetest() {
                onStartGeetestListener()
            }
        })
        // The SMS code request is sent only from the result callback registered above.
        geetestWrapper.startVerification()
    }

    companion object {
        /**
         * verifyPhoneNum uses 2002 as verifyType; bingPhone uses 1001 and 1002 as requstType.
         */
        const val REQUEST_TYPE_VERIFY_GEETEST = 2002   // 一般的校验手机号的方法，需要使用到极验验证
        const val REQUEST_TYPE_BIND_PHONE = 1001      // 绑定手机号
        const val REQUEST_TYPE_FAST_BIND = 1002    // 快速绑定手机号

        /**
         * Returns a new instance on each call, so managers are never shared between callers.
         */
        fun getInstance(
            activity: BaseJianShuActivity?
        ): BindPhoneManager {
            return BindPhoneManager(activity)
        }

        /**
         * The token may be null for an ordinary bind; the 1109 flow later replaces it and clears
         * code.
         */
        fun toBindPhoneModel(
            phoneNum: String?, identifyCode: String?,
            countryCode: String?, tokenCode: String?
        ): BindPhoneNumberRequestModel {
            return BindPhoneNumberRequestModel().apply {
                this.mobile_number = phoneNum
                this.code = identifyCode
                this.country_iso_code = countryCode
                this.token = tokenCode
            }
        }


        /**
         * The return type is the base type, but the object is a SendCodeWithGeetestReqModel, which
         * the cast in verifyPhoneNum needs in order to send it.
         */
        fun toGeetestPhoneVerifyModel(phoneNumber: String?, countryIsoCode: String?,
                                      forceUserExist: Boolean,
                                      forceUserNoExist: Boolean,
                                      channelType: String?,
                                      geetestModel: GeetestReqModel?=null): GetMobilePhoneCodeRequestModel {
            return SendCodeWithGeetestReqModel().apply {
                mobile_number = phoneNumber
                country_iso_code = countryIsoCode
                force_user_exist = forceUserExist
                force_user_nonexist = forceUserNoExist
                channel = channelType
                geetest =geetestModel
            }
        }

        /**
         * A plain model from here is never sent by verifyPhoneNum with its default verifyType,
         * because the Geetest subtype cast fails.
         */
        fun toPhoneVerifyModel(
            phoneNumber: String?, countryIsoCode: String?,
            forceUserExist: Boolean,
            forceUserNoExist: Boolean,
            channelType: String?
        ): GetMobilePhoneCodeRequestModel {

            return GetMobilePhoneCodeRequestModel().apply {
                mobile_number = phoneNumber
                country_iso_code = countryIsoCode
                force_user_exist = forceUserExist
                force_user_nonexist = forceUserNoExist
                channel = channelType
            }
        }
    }
}
