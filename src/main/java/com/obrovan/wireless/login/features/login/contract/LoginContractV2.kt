/*
 * Defines the contract between the login screen and its presenter: the view forwards user actions
 * and third-party auth results to Presenter, and Presenter drives progress dialogs, fragment
 * switches and closing of the screen back through View.
 */
package com.obrovan.wireless.login.features.login.contract

import android.content.Intent
import com.sybevik.jianshu.common.base.activity.BaseJianShuActivity
import com.sybevik.jianshu.core.http.models.GetMobilePhoneCodeRequestModel
import com.sybevik.jianshu.core.http.models.ResponseBean

interface LoginContractV2 {
    interface Presenter {
        fun obtainSmsCode(request: GetMobilePhoneCodeRequestModel)

        fun loginBySmsCode(phone: String, vCode: String)

        fun loginBySmsCodeForOverseas(phoneNum: String, code: String, countryCode: String?)

        fun loginByAccount(account: String, password: String)

        /**
         * Takes the auth code that follows loginByWechat; in HarukiOneLoginActivity it arrives
         * through a WechatAuthEvent rather than through onActivityResult.
         */
        fun onWechatLoginResult(authCode: String?)

        fun loginByWechat()

        fun onWeiboLoginResult(requestCode: Int, resultCode: Int, data: Intent?)

        fun loginByWeibo()

        fun onQQLoginResult(requestCode: Int, resultCode: Int, data: Intent?)

        fun loginByQQ()
    }

    interface View {
        fun finishHarukiOneLoginActivity()
        fun showLoginFragment()
        fun showLastLoginFragment()
        fun showLoginQADialog()

        fun showProgressDialog()

        fun dismissProgressDialog()

        /**
         * Gives the presenter the hosting activity; HarukiOneLoginActivity returns itself.
         */
        fun getContext() : BaseJianShuActivity

        fun onObtainCodeError(errorMsg: String?)

        fun onObtainCodeSuccess(response: ResponseBean?)

        fun finishActivity()
    }
}
