/*
 * Shows one order, named by a guid in the launching intent, and pays for it with a wallet
 * password. onCreate reads the id, builds the views and fetches the order. The fetched model is
 * kept in orderInfo, which feeds the texts on screen and decides whether paying can start. The pay
 * button first checks the password requirement, then opens a SetPasswordDialog whose finished
 * input calls pay, which encrypts the password and guid and submits them. Success sets RESULT_OK
 * and finishes; a wrong password goes through a retry dialog, and onActivityResult sends results
 * of request codes 11 and 109 back into the dialog flow.
 */
package com.sybevik.jianshu.jspay.pay

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.sybevik.jianshu.common.base.activity.BaseJianShuActivity
import com.sybevik.jianshu.common.glide.ImageLoader
import com.sybevik.jianshu.common.util.AESEncryptUtil
import com.sybevik.jianshu.common.util.SafeToast
import com.sybevik.jianshu.common.util.ViewUtils
import com.sybevik.jianshu.common.widget.dialogs.DialogUtils
import com.sybevik.jianshu.core.http.ApiManager
import com.sybevik.jianshu.core.http.HttpClientManager
import com.sybevik.jianshu.core.http.callback.BaseResponseObserver
import com.sybevik.jianshu.core.http.callback.DefaultHttpCallback
import com.sybevik.jianshu.core.http.models.BeiPayBean
import com.sybevik.jianshu.core.http.models.NeedWalletPassword
import com.sybevik.jianshu.core.http.models.SecureActive
import com.sybevik.jianshu.core.http.models.pay.BeiOrderModel
import com.sybevik.jianshu.core.user.UserManager
import com.sybevik.jianshu.core.utils.ApiUrls
import com.sybevik.jianshu.core.utils.TimeUtils2
import com.sybevik.jianshu.jspay.R
import com.sybevik.jianshu.jspay.password.SetPasswordDialog
import com.sybevik.jianshu.jspay.password.SetWalletPasswordActivity
import com.sybevik.jianshu.jspay.util.PriceFormatter
import jianshu.foundation.bus.BusinessBus
import jianshu.foundation.util.AuthSignUtils

class BeiPayActivity : BaseJianShuActivity(), View.OnClickListener {

    /**
     * Stays null when the KEY_ID extra is missing, and then loadOrderInfo and pay return before
     * sending any request.
     */
    private var guid: String? = null

    private var ivUserAvatar: ImageView? = null
    private var tvUserName: TextView? = null
    private var tvPayBeiCount: TextView? = null
    private var tvPayMethod: TextView? = null
    private var tvVendorName: TextView? = null
    private var tvOrderInfo: TextView? = null
    private var btnPay: TextView? = null

    /**
     * Null until the order loads; while its amount is null, checkPasswordSetting returns at once,
     * so the pay button does nothing.
     */
    private var orderInfo: BeiOrderModel? = null

    /**
     * Replaced with a new instance on each inputPayPassword call; onActivityResult,
     * showRetryPasswordDialog and onStop act on the latest one and do nothing while it is null.
     */
    private var passwordDlg: SetPasswordDialog? = null

    companion object {

        /**
         * Does nothing if either argument is null; the caller gets RESULT_OK for request code 5001
         * after a successful payment.
         */
        fun startForResult(activity: Activity?, guid: String?) {
            if (activity != null && guid != null) {
                val intent = Intent(activity, BeiPayActivity::class.java)
                intent.putExtra("KEY_ID", guid)
                activity.startActivityForResult(intent, 5001)
            }
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bei_pay)
        val intent = intent
        guid = intent?.getStringExtra("KEY_ID")

        setToolbarTitle(R.string.title_bei_pay)
        // The right toolbar button opens ApiUrls.articlePageFour through BusinessBus and logs an
        // event.
        setRightBtn(getString(R.string.see_details), R.color.red_ea6f5a, View.OnClickListener {
            BusinessBus.post(this, "mainApps/startActionUri", ApiUrls.articlePageFour)
            BusinessBus.post(this, "middle/onEvent", "shell_account_?")
        })

        // initView runs first because displayInfo writes into the fields it assigns; if they were
        // still null, the safe calls would skip the texts without any error.
        initView()
        loadOrderInfo()
    }

    override fun initView() {
        super.initView()

        mViewBuilder.setUnusedAttr(R.id.iv_user_avatar)
        // The cast to a nullable type lets a null view through, but a view of another type throws
        // ClassCastException.
        ivUserAvatar = mViewBuilder.build() as ImageView?

        mViewBuilder.setUnusedAttr(R.id.tv_user_name)
        mViewBuilder.setColor2fb1Text()
        tvUserName = mViewBuilder.build() as TextView?

        mViewBuilder.setUnusedAttr(R.id.tv_pay_bei_count)
        mViewBuilder.setColor2fb1Text()
        tvPayBeiCount = mViewBuilder.build() as TextView?

        mViewBuilder.setUnusedAttr(R.id.tv_pay_method)
        mViewBuilder.setColor2fb1Text()
        tvPayMethod = mViewBuilder.build() as TextView?

        mViewBuilder.setUnusedAttr(R.id.tv_vendor_name)
        mViewBuilder.setColor2fb1Text()
        tvVendorName = mViewBuilder.build() as TextView?

        mViewBuilder.setUnusedAttr(R.id.tv_order_info)
        mViewBuilder.setColor2fb1Text()
        tvOrderInfo = mViewBuilder.build() as TextView?

        mViewBuilder.setUnusedAttr(R.id.btn_pay)
        mViewBuilder.setColor2fb1Text()
        btnPay = mViewBuilder.build() as TextView?
        btnPay?.setOnClickListener(this)

        // Avatar and nickname come from the signed-in user, not from the order.
        ImageLoader.loadAvatar(this, ivUserAvatar, UserManager.getInstance().getAvatar())
        ViewUtils.setTextOrEmpty(UserManager.getInstance().getNickname(), tvUserName)
    }

    private fun loadOrderInfo() {
        val id = guid ?: return
        HttpClientManager.getApiService()
                .getBeiOrder(id)
                .compose(bindUntilDestroy())
                .compose(HttpClientManager.wrapResponse())
                .subscribe(object: BaseResponseObserver<BeiOrderModel>() {
                    override fun onSuccess(t: BeiOrderModel?) {
                        // A null result is stored too, which keeps payment blocked; only a
                        // non-null model is displayed.
                        orderInfo = t
                        if (t != null) displayInfo(t)
                    }
                })
    }

    private fun displayInfo(beiOrderModel: BeiOrderModel) {
        tvPayBeiCount?.text = PriceFormatter.formatNullableCents(beiOrderModel.amount).toString()

        run {
            val str = getString(R.string.pay_method, "简书贝")
            formatText(tvPayMethod, str, "简书贝")
        }

        run {
            val str = getString(R.string.vendor_name, beiOrderModel.app_desc)
            // A null app_desc becomes an empty target, so formatText puts an empty span at index 0
            // and highlights nothing.
            formatText(tvVendorName, str, beiOrderModel.app_desc ?: "")
        }

        run {
            val vendor = getString(R.string.order_info, beiOrderModel.subject)
            formatText(tvOrderInfo, vendor, beiOrderModel.subject ?: "")
        }
    }

    /**
     * Colours only the first match of targetStr. For fullStr "Pay with ABC" and target "ABC",
     * start is 9 and end is 12. targetStr must occur in fullStr; otherwise start is -1 and setSpan
     * rejects the range.
     */
    private fun formatText(textView: TextView?, fullStr: String, targetStr: String) {
        val spannableStringBuilder = SpannableStringBuilder(fullStr)
        val start = fullStr.indexOf(targetStr)
        val end = start + targetStr.length
        val colorValue = TypedValue()
        // resolveRefs is true, so resourceId holds the colour resource that the theme attribute
        // points to.
        theme.resolveAttribute(R.attr.color_2f_b1, colorValue, true)
        spannableStringBuilder.setSpan(ForegroundColorSpan(resources.getColor(colorValue.resourceId)),
                start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)

        textView?.text = spannableStringBuilder
        textView?.movementMethod = LinkMovementMethod.getInstance()
    }

    override fun showNavigationIcon(): Boolean {
        // Wires the custom iv_nav view to onBackPressed and returns false from the override.
        val imageView = findViewById<View>(R.id.iv_nav)
        imageView.setOnClickListener {
            onBackPressed()
        }
        return false
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request 11 with RESULT_OK opens the password dialog. For request 109, RESULT_OK starts
        // password setup with true, and any other result shows the existing dialog again.
        if (requestCode == 11) {
            if (resultCode == Activity.RESULT_OK) {
                inputPayPassword()
            }

        } else if (requestCode == 109) {
            if (resultCode == Activity.RESULT_OK) {
                SetWalletPasswordActivity.startSetPassword(this, true)
            } else
                passwordDlg?.show()
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()

        BusinessBus.post(this, "middle/onEvent", "shell_account_x")
    }

    override fun onClick(v: View?) {
        if (v?.id == R.id.btn_pay) {
            // The event is posted even when checkPasswordSetting returns early because no order is
            // loaded.
            checkPasswordSetting()
            BusinessBus.post(this, "middle/onEvent", "shell_account_entre")
        }
    }

    private fun checkPasswordSetting() {
        if (orderInfo?.amount == null) return
        HttpClientManager.getApiService()
                .checkNeedWalletPassword(0)
                .compose(HttpClientManager.wrapResponse())
                .compose(bindUntilDestroy())
                .subscribe(object : BaseResponseObserver<NeedWalletPassword>() {
                    // The NeedWalletPassword body is ignored; any successful response goes
                    // straight to password entry.
                    override fun onSuccess(t: NeedWalletPassword?) {
                        inputPayPassword()
                    }

                    override fun onError(errorCode: Int, errorMsg: String?, errorList: List<com.sybevik.jianshu.core.http.error.Error>?) {
                        super.onError(errorCode, errorMsg, errorList)
                        // Only error 2203 starts password setup with false; other errors get only
                        // the base observer's handling.
                        if (errorCode == 2203) {
                            SetWalletPasswordActivity.startSetPassword(this@BeiPayActivity, false)
                        }
                    }

                })
    }

    private fun inputPayPassword() {
        // A new dialog is built each time; an earlier instance is only replaced in the field, not
        // dismissed here.
        passwordDlg = SetPasswordDialog(this)
        passwordDlg?.setInputListener(object : SetPasswordDialog.OnInputFinishListener {
            override fun onInputFinish(password: String) {
                pay(password)
            }
        })
        passwordDlg?.setOnDismissListener {
        }
        passwordDlg?.show()
        // The pay text and configure are applied after show.
        passwordDlg?.setPayText(getString(R.string.pay_method_bei))

        // The formatted amount gets the 贝 suffix appended, and the result is shown in the dialog.
        val payCount = PriceFormatter.formatNullableCents(orderInfo?.amount) + "贝"
        passwordDlg?.configure(getString(R.string.please_enter_password), R.drawable.pic_pay_password, payCount)
    }

    fun pay(password: String) {
        // A local copy that shadows the field, so the lambda below cannot see a later change to
        // the field.
        val guid = this.guid ?: return
        // password and order id are encrypted with a key derived from the timestamp
        val timestamp = TimeUtils2.currentTimestamp()
        val sessionKey = AESEncryptUtil.deriveAESKey(timestamp)
        // The password and order id are joined with '+', so password "123456" and guid "abc"
        // become "123456+abc".
        val rawString = password + "+" + guid
        val encryptedPassword: String = AESEncryptUtil.aesEncrypt(rawString, AuthSignUtils.encodeKey(sessionKey))
        // The timestamp that produced the key is sent with the request.
        HttpClientManager.getApiService()
                .payWithBei(timestamp, guid, encryptedPassword)
                .compose(bindUntilDestroy())
                .compose(HttpClientManager.wrapResponse())
                .subscribe(object : BaseResponseObserver<BeiPayBean>() {
                    override fun onSuccess(t: BeiPayBean?) {
                        // A null body still counts as success: the event is logged, RESULT_OK is
                        // set and the activity finishes.
                        if (t != null) {
                            SafeToast.showShort(this@BeiPayActivity, t.message)

                            // The browser opens only when redirect_url is neither null nor empty.
                            if (!t.redirect_url.isNullOrEmpty())
                                BusinessBus.post(this@BeiPayActivity, "mainApps/startBrowser", t.redirect_url)
                        }

                        BusinessBus.post(this@BeiPayActivity, "middle/onEvent", "shell_account_success")
                        setResult(Activity.RESULT_OK)
                        finish()

                    }

                    override fun onError(errorCode: Int, errorMsg: String?, errorList: List<com.sybevik.jianshu.core.http.error.Error>?) {
                        super.onError(errorCode, errorMsg, errorList)
                        // 815: wrong wallet password
                        if (errorCode == 815) {
                            showRetryPasswordDialog()
                        } else {
                            // Other errors only hide the dialog, keeping its state for a later
                            // show().
                            passwordDlg?.hide()
                        }
                    }
                })
    }

    private fun showRetryPasswordDialog() {
        // The entered digits are cleared before hiding, so a retry starts empty. The positive
        // button leads to resetPassword, and the negative one shows the same dialog again.
        passwordDlg?.resetPassword()
        passwordDlg?.hide()
        DialogUtils.showConfirmDialog(this, getString(R.string.password_error),
                getString(R.string.wallet_password_incorrectly_please_retry),
                getString(R.string.lost_wallet_password), getString(R.string.retry),
                DialogUtils.PositiveCallback { resetPassword() },
                DialogUtils.NegativeCallback { passwordDlg?.show() },
                null)
    }

    private fun resetPassword() {
        ApiManager.getInstance().getSecureActive(object : DefaultHttpCallback<SecureActive>() {
            override fun onSuccess(model: SecureActive?) {
                // A null model is ignored. Users already in a secure session go to the verify
                // route; all others go to password setup with true.
                if (model == null) return
                if (model.in_secure_session) {
                    BusinessBus.post(this@BeiPayActivity, "mainApps/to_sercurity_verify")
                } else {
                    SetWalletPasswordActivity.startSetPassword(this@BeiPayActivity, true)
                }
            }
        })
    }

    override fun onStop() {
        super.onStop()
        // Only when the activity is finishing is a dialog that is still showing dismissed, so its
        // window does not outlive the activity.
        if (isFinishing) {
            if (passwordDlg?.isShowing == true) {
                passwordDlg?.dismiss()
            }
        }
    }
}
