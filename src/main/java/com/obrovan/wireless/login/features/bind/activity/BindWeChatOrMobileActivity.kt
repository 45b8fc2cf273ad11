/*
 * Shows whether a phone number and a WeChat account are bound, and lets the user bind whichever is
 * missing. onCreate builds a BindWeChatOrMobileErrorMsgModel from the intent extras, then init
 * fills both rows from it. A phone binding comes back through onActivityResult with request code
 * 2320. A WeChat binding comes back through the manager's callbacks, or through request code 3001.
 * Each row's icon enabled state records whether that account is bound, and once both icons are
 * enabled the page returns RESULT_OK and closes.
 */
package com.obrovan.wireless.login.features.bind.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.sybevik.jianshu.common.base.activity.BaseJianShuActivity
import com.sybevik.jianshu.common.rxjava.events.WechatAuthEvent
import com.sybevik.jianshu.common.util.SafeToast
import com.sybevik.jianshu.common.widget.dialogs.CancelableProgressDialog
import com.sybevik.jianshu.core.http.models.Accesses
import com.sybevik.jianshu.core.http.models.BindSocialAccountRequestModel
import com.sybevik.jianshu.core.http.models.BindWeChatOrMobileErrorMsgModel
import com.sybevik.jianshu.jslogin.R
import com.obrovan.jshulib.urlroute.UrlRouter
import com.obrovan.wireless.login.features.bind.BindSnsAccountManager
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import haruki.jianshu.com.jsshare.wechat.shareinstance.WechatAuthHelper
import jianshu.foundation.bus.BusinessBus
import jianshu.foundation.util.GsonUtil
import jianshu.foundation.util.ThreadUtil

/**
 * 使用此页面去绑定手机和微信
 */
class BindWeChatOrMobileActivity : BaseJianShuActivity(), View.OnClickListener {

    /**
     * Assigned in the init block during construction, so it is ready before onCreate and any
     * click; destroyed in onDestroy.
     */
    private lateinit var mBindSnsManager: BindSnsAccountManager

    private var mBindPhoneLayout: ViewGroup? = null
    private var mBindPhoneTv: TextView? = null
    private var mIconPhone: ImageView? = null

    private var mBindWechatLayout: ViewGroup? = null
    private var mBindWeChatTv: TextView? = null
    private var mIconWechat: ImageView? = null

    /**
     * Set in onCreate before init reads it; a non-empty mobile_number or wechat field means that
     * account is already bound.
     */
    private var mErrorMsgModel: BindWeChatOrMobileErrorMsgModel? = null

    private var progressDialog: CancelableProgressDialog? = null
    private var mBindRequestModel: BindSocialAccountRequestModel? = null

    init {
        // The fast-click success listener uses the same handler as a normal bind, so both paths
        // update the WeChat row the same way.
        mBindSnsManager = BindSnsAccountManager.getInstance(this)
        mBindSnsManager.mFastClickSuccessListener = { accesses ->
            changeWeChatStatus(accesses)
        }
    }

    companion object {
        /**
         * Passes a JSON error payload and a message to show; onCreate prefers this JSON over the
         * KEY_TITLE and KEY_NAME extras.
         */
        fun callForResult(context: Activity?, errorData: String?, errorMsg: String?) {
            val intent = Intent(context, BindWeChatOrMobileActivity::class.java)
            intent.putExtra("KEY_DATA", errorData)
            intent.putExtra("KEY_DATA2", errorMsg)
            context?.startActivityForResult(intent, 3002)
        }

        /**
         * Passes the already-known phone and WeChat name instead of JSON; null or empty values
         * leave that row unbound and clickable.
         */
        fun callForResult2(context: Activity?, mobilePhone: String?, wechatNikName: String?) {
            val intent = Intent(context, BindWeChatOrMobileActivity::class.java)
            intent.putExtra("KEY_TITLE", mobilePhone)
            intent.putExtra("KEY_NAME", wechatNikName)
            context?.startActivityForResult(intent, 3002)
        }

    }

    private fun bindWeChatAccount(providerPram: String, authorizeCode: String?) {
        showProgress()
        // Only the provider and the authorize code are filled in; every other field of the request
        // is null.
        val bindRequestModel = BindSnsAccountManager.toCheckBindAccountModel(
            providerPram, null, null, null, authorizeCode, null, null
        )
        // On success the WeChat row is updated; the error callback does nothing; the last callback
        // hides the progress dialog.
        mBindSnsManager.requestBindSocialAccount(bindRequestModel,
            1002, { accesses ->
                changeWeChatStatus(accesses)
            }, { _, _ ->

            }, {
                hideProgress()
            })
        mBindRequestModel = bindRequestModel
    }

    private fun closeActivity() {
        // The 500 ms delay lets the success toast show first, and the isFinishing check stops a
        // second finish if both bindings end close together.
        ThreadUtil.postDelayed({
            if (!isFinishing) {
                setResult(Activity.RESULT_OK)
                finish()
            }
        }, 500)
    }

    private fun changeWeChatStatus(accesses: Accesses?) {
        // A null result is ignored, so the row stays unbound and clickable.
        if (accesses == null) return
        mBindWeChatTv?.text = accesses.username ?: ""
        mIconWechat?.isEnabled = true
        // Turning off clicks stops a second bind attempt once WeChat is bound.
        mBindWechatLayout?.isClickable = false
        SafeToast.showShort(this, "成功绑定微信号")
        // Closes only when the phone is bound too, for example when the phone came from the intent
        // and WeChat was just bound.
        if (mIconPhone?.isEnabled == true) {
            closeActivity()
        }
    }

    private fun init(errorMsg: String?) {
        mBindPhoneLayout = findViewById(R.id.ll_bind_mobile_phone)
        mBindPhoneTv = findViewById(R.id.tv_bind_phone)
        mIconPhone = findViewById(R.id.icon_phone)

        mBindWechatLayout = findViewById(R.id.ll_bind_wechat)
        mBindWeChatTv = findViewById(R.id.tv_bind_wechat)
        mIconWechat = findViewById(R.id.icon_wechat)
        findViewById<View>(R.id.tv_help).setOnClickListener {
            UrlRouter.openUrl(this, "")
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }

        // Bound rows show their value and get no click listener; unbound rows disable the icon and
        // become clickable.
        if (mErrorMsgModel != null && !TextUtils.isEmpty(mErrorMsgModel!!.mobile_number)) {
            mBindPhoneTv?.text = mErrorMsgModel!!.mobile_number
            mIconPhone?.isEnabled = true
        } else {
            mIconPhone?.isEnabled = false
            mBindPhoneLayout?.setOnClickListener(this)
        }

        if (mErrorMsgModel != null && !TextUtils.isEmpty(mErrorMsgModel!!.wechat)) {
            mBindWeChatTv?.text = mErrorMsgModel!!.wechat
            mIconWechat?.isEnabled = true
        } else {
            mIconWechat?.isEnabled = false
            mBindWechatLayout?.setOnClickListener(this)
        }

        // The 200 ms delay shows the message after the layout has been posted; an empty message
        // shows nothing.
        mBindPhoneLayout?.postDelayed({
            if (!TextUtils.isEmpty(errorMsg)) {
                SafeToast.showShort(this@BindWeChatOrMobileActivity, errorMsg)
            }
        }, 200)

    }

    protected override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Any result other than RESULT_OK, or a null intent, leaves both rows unchanged.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 3001 && data != null) {
                // The WeChat result arrives as a serialized Accesses under KEY_DATA and goes
                // through the same handler as a direct bind.
                val accesses = data.getSerializableExtra("KEY_DATA") as Accesses?
                changeWeChatStatus(accesses)
            } else if (requestCode == 2320 && data != null) {
                //绑定手机成功
                val phoneNumber = data.getStringExtra("phone_number")
                mBindPhoneTv?.text = phoneNumber ?: ""
                mIconPhone?.isEnabled = true
                mBindPhoneLayout?.isClickable = false
                SafeToast.showShort(this, "成功绑定手机号")
                // Mirrors the WeChat path: the page closes only when the WeChat row is already
                // bound.
                if (mIconWechat?.isEnabled == true) {
                    closeActivity()
                }
            }
        }

    }

    private fun showProgress() {
        // Shows the dialog only when one exists and is not already showing, so repeated binds do
        // not stack dialogs.
        if (progressDialog != null && !progressDialog!!.isShowing)
            progressDialog!!.show()
    }

    private fun hideProgress() {
        // Skipped while finishing, so no dismiss runs during teardown.
        if (isFinishing) return
        progressDialog?.dismiss()
    }

    @SensorsDataInstrumented
    override fun onClick(v: View?) {
        if (R.id.ll_bind_mobile_phone == v?.id) {
            BusinessBus.post(this, "login/callInputPhoneActivity", getString(R.string.bind_phone_number))
        } else if (R.id.ll_bind_wechat == v?.id) {
            mBindSnsManager.bindWeChat({ event: WechatAuthEvent? ->
                if (event != null) {
                    // The auth message is either the cancel marker, compared ignoring case, or an
                    // authorize code that is sent to the server; a null event is ignored.
                    if (event.message.equals("wechat_cancel", true)) {
                        hideProgress()
                    } else {
                        bindWeChatAccount("wechat", event.message)
                    }
                }
            }, WechatAuthHelper.bindWechatPhonePage)
        }
        // Runs after either branch so the analytics click is recorded for both rows.
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentViewWithTitlebar(R.layout.bind_wechat_or_mobile_layout)
        val dataJson = intent.getStringExtra("KEY_DATA")
        val errorMsg = intent.getStringExtra("KEY_DATA2")
        val mobile = intent.getStringExtra("KEY_TITLE")
        val wechatName = intent.getStringExtra("KEY_NAME")
        // An empty or missing KEY_DATA falls back to building the model from the phone and WeChat
        // name extras.
        if (!TextUtils.isEmpty(dataJson)) {
            mErrorMsgModel = GsonUtil.fromJson5(dataJson, BindWeChatOrMobileErrorMsgModel::class.java)
        } else {
            mErrorMsgModel = BindWeChatOrMobileErrorMsgModel(mobile, wechatName)
        }
        init(errorMsg)
    }

    override fun onDestroy() {
        // Releases the manager before the base class tears down the activity.
        mBindSnsManager.destroy()
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        // Calls the base class's dismissLargeProgress each time the page resumes, for example
        // after coming back from the phone-input screen.
        dismissLargeProgress()
    }

}
