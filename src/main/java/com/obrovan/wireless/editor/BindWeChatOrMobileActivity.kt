/*
 * Lets the user bind a WeChat account and a phone number, showing each row either as bound or as a
 * clickable row that starts binding. Callers start it for a result with startWithData, passing a
 * JSON error model and a toast message, or with startWithPhone, passing the current phone and
 * WeChat name. onCreate turns either form into errorMsgModel before initViews builds the rows.
 * WeChat binding asks BindUnit for an auth code and then sends a bind request, while
 * onActivityResult handles a returned phone_number or Accesses. An enabled icon marks a bound row,
 * and once both icons are enabled the activity sets RESULT_OK and finishes.
 */
package com.obrovan.wireless.editor

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.sybevik.jianshu.common.base.activity.BaseJianShuActivity
import com.sybevik.jianshu.common.util.ToastUtil
import com.sybevik.jianshu.common.widget.dialogs.LoadingDialog
import com.sybevik.jianshu.core.http.models.Accesses
import com.sybevik.jianshu.core.http.models.BindSocialAccountRequestModel
import com.sybevik.jianshu.core.http.models.BindWeChatOrMobileErrorMsgModel
import com.sybevik.jianshu.jseditor.R
import com.obrovan.jshulib.bind.BindUnit
import com.obrovan.jshulib.urlroute.UrlRouter
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper

import haruki.jianshu.com.jsshare.wechat.shareinstance.WechatShareInstance
import jianshu.foundation.bus.BusinessBus
import jianshu.foundation.util.HandlerUtil
import jianshu.foundation.util.JsonUtil

/**
 * 绑定微信或手机号页面
 */
class BindWeChatOrMobileActivity : BaseJianShuActivity(), View.OnClickListener {
    private var loadingDialog: LoadingDialog? = null
    /**
     * Built in onCreate; its mobile_number and wechat decide which rows start out bound.
     */
    private var errorMsgModel: BindWeChatOrMobileErrorMsgModel? = null

    private var wechatText: TextView? = null
    private var phoneText: TextView? = null

    private var wechatIcon: ImageView? = null
    private var phoneIcon: ImageView? = null

    private var phoneLayout: ViewGroup? = null
    private var wechatLayout: ViewGroup? = null

    private var bindRequest: BindSocialAccountRequestModel? = null
    /**
     * Created with this activity; its bound callback sends success into showWechatBound, and
     * onDestroy releases it before the base class is destroyed.
     */
    private val bindHelper = BindUnit.create(this).apply {
        setOnBoundCallback { showWechatBound(it) }
    }

    companion object {


        /**
         * Both starters use request code 3002 and extra keys that onCreate reads back.
         */
        fun startWithData(context: Activity?, errorData: String?, errorMsg: String?) {
            val intent = Intent(context, BindWeChatOrMobileActivity::class.java)
            intent.putExtra("KEY_DATA", errorData)
            intent.putExtra("KEY_DATA2", errorMsg)
            context?.startActivityForResult(intent, 3002)
        }

        fun startWithPhone(context: Activity?, mobilePhone: String?, wechatNikName: String?) {
            val intent = Intent(context, BindWeChatOrMobileActivity::class.java)
            intent.putExtra("KEY_TITLE", mobilePhone)
            intent.putExtra("KEY_NAME", wechatNikName)
            context?.startActivityForResult(intent, 3002)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentViewWithTitlebar(R.layout.bind_wechat_or_mobile_layout)
        val errorData = intent.getStringExtra("KEY_DATA")
        val errorMsg = intent.getStringExtra("KEY_DATA2")
        val mobilePhone = intent.getStringExtra("KEY_TITLE")
        val wechatNikName = intent.getStringExtra("KEY_NAME")
        // A non-empty JSON string wins; otherwise the model is built from the phone and WeChat
        // name extras, either of which may be null.
        if (!TextUtils.isEmpty(errorData)) {
            errorMsgModel = JsonUtil.fromJson(errorData, BindWeChatOrMobileErrorMsgModel::class.java)
        } else {
            errorMsgModel = BindWeChatOrMobileErrorMsgModel(mobilePhone, wechatNikName)
        }
        initViews(errorMsg)
    }

    override fun onResume() {
        super.onResume()
        dismissLargeProgress()
    }

    override fun onDestroy() {
        bindHelper.release()
        super.onDestroy()
    }

    private fun initViews(errorMsg: String?) {
        phoneLayout = findViewById<ViewGroup>(R.id.ll_bind_mobile_phone)
        phoneText = findViewById<TextView>(R.id.tv_bind_phone)
        phoneIcon = findViewById<ImageView>(R.id.icon_phone)

        wechatLayout = findViewById<ViewGroup>(R.id.ll_bind_wechat)
        wechatText = findViewById<TextView>(R.id.tv_bind_wechat)
        wechatIcon = findViewById<ImageView>(R.id.icon_wechat)

        findViewById<View>(R.id.tv_help).setOnClickListener({
            UrlRouter.openUrl(this@BindWeChatOrMobileActivity, "https://www.help-site.example/p/794b92192f62")
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        })

        // An empty or missing phone leaves the icon disabled and the row clickable; the enabled
        // state of both icons later acts as the bound flag checked before finishing.
        if (errorMsgModel != null && !TextUtils.isEmpty(errorMsgModel?.mobile_number)) {
            phoneText?.text = errorMsgModel?.mobile_number
            phoneIcon?.setEnabled(true)
        } else {
            phoneIcon?.setEnabled(false)
            phoneLayout?.setOnClickListener(this)
        }

        if (errorMsgModel != null && !TextUtils.isEmpty(errorMsgModel?.wechat)) {
            wechatText?.text = errorMsgModel?.wechat
            wechatIcon?.setEnabled(true)
        } else {
            wechatIcon?.setEnabled(false)
            wechatLayout?.setOnClickListener(this)
        }
        // The toast is posted through the row with a 200 ms delay, and nothing is shown when the
        // message is empty.
        phoneLayout?.postDelayed({
            if (!TextUtils.isEmpty(errorMsg)) {
                ToastUtil.show(this@BindWeChatOrMobileActivity, errorMsg)
            }
        }, 200)
    }

    /**
     * Creates the dialog once, reuses it, and shows it only when it isn't already showing.
     */
    private fun showLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog(this)
        }
        if (loadingDialog != null) {
            if (!loadingDialog!!.isShowing()) {
                loadingDialog?.show()
            }
        }
    }

    private fun dismissLoadingDialog() {
        // Skips dismissal while the activity is finishing.
        if (isFinishing()) return
        loadingDialog?.dismiss()
    }

    private fun bindWeChatAccount(providerPram: String, authorizeCode: String?) {
        showLoadingDialog()
        // Only the provider and the authorization code are set; the other five arguments are null.
        val request = BindUnit.buildRequest(providerPram, null, null, null, authorizeCode, null, null)
        // Success goes to showWechatBound, the two-argument failure callback does nothing, and the
        // third lambda dismisses the loading dialog.
        bindHelper.bindSocialAccount(request, 1002, { showWechatBound(it) }, { _, _ -> }, { dismissLoadingDialog() })
        bindRequest = request
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ll_bind_mobile_phone -> {
                BusinessBus.post(this@BindWeChatOrMobileActivity, "login/callInputPhoneActivity", getString(R.string.bind_phone_number))
            }
            R.id.ll_bind_wechat -> {
                bindHelper.requestWechatAuth({
                    if (it != null) {
                        // A code equal to wechat_cancel, ignoring case, means the user cancelled
                        // and only dismisses the dialog; any other code is sent as the
                        // authorization code with provider wechat.
                        if (it.getCode().equals("wechat_cancel", true)) {

                            dismissLoadingDialog()

                        } else {
                            bindWeChatAccount("wechat",it.getCode())
                        }

                    }
                }, WechatShareInstance.api)
            }
        }
        // Every click is reported to analytics, including clicks whose id matches neither branch.
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }

    /**
     * A null Accesses does nothing; otherwise the row shows the username, the icon is enabled and
     * the row stops taking clicks, and the activity finishes only if the phone icon is already
     * enabled.
     */
    private fun showWechatBound(accesses: Accesses?) {
        accesses?.let {
            wechatText?.text = it.username
            wechatIcon?.setEnabled(true)
            wechatLayout?.setClickable(false)
            ToastUtil.show(this@BindWeChatOrMobileActivity, "成功绑定微信号")
            // 如果两个都绑定了 就finish
            if (phoneIcon?.isEnabled ?: false) {
                finishWithResult()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Handles only RESULT_OK: 2320 reads phone_number, marks the phone row bound the same way
        // showWechatBound marks WeChat, and finishes if WeChat is already bound, while 3001 passes
        // the Accesses serialized under KEY_DATA to showWechatBound.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                2320 -> data?.let {
                    val phoneNumber = data?.getStringExtra("phone_number")
                    phoneText?.text = phoneNumber
                    phoneIcon?.setEnabled(true)
                    phoneLayout?.setClickable(false)
                    ToastUtil.show(this@BindWeChatOrMobileActivity, "成功绑定手机号")
                    // 如果两个都绑定了 就finish
                    if (wechatIcon?.isEnabled ?: false) {
                        finishWithResult()
                    }
                }
                3001 -> data?.let {
                    showWechatBound(it.getSerializableExtra("KEY_DATA") as Accesses?)
                }
            }
        }
    }

    private fun finishWithResult() {
        // Finishing waits 500 ms after the success toast, and the isFinishing check keeps a second
        // call, such as when both rows complete close together, from finishing again.
        HandlerUtil.postDelayed(Runnable {
            if (!isFinishing()) {
                setResult(Activity.RESULT_OK)
                finish()
            }
        }, 500)
    }

}
