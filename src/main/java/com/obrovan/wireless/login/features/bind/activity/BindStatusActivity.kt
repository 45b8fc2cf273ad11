/*
 * Runs a two-step flow for binding a third-party or phone account to the user described by an
 * error payload. The launching screen passes that payload as JSON, plus a provider name and
 * sometimes a phone request model; onCreate parses them and then builds both step pages. In step
 * one, the user picks a social provider other than the one in the payload; that bind goes through
 * BindSnsAccountManager with mBindSuccessListener. On success the view switches to step two, whose
 * button re-binds the original provider and returns RESULT_OK to the caller. Both managers are
 * created in initBindUnit before any click handler can use them, and are destroyed in onDestroy.
 */
package com.obrovan.wireless.login.features.bind.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.view.View
import android.widget.TextView

import com.sybevik.jianshu.common.base.activity.BaseJianShuActivity
import com.sybevik.jianshu.common.util.JsonUtils
import com.sybevik.jianshu.common.widget.ColorClickableSpan
import com.sybevik.jianshu.common.widget.clickspan.ClickableSpanMovementMethod
import com.sybevik.jianshu.core.http.models.Accesses
import com.sybevik.jianshu.core.http.models.BindHelperErrorModel
import com.sybevik.jianshu.core.http.models.BindPhoneNumberRequestModel
import com.sybevik.jianshu.jslogin.R
import com.obrovan.jshulib.urlroute.UrlRouter
import com.obrovan.wireless.login.features.bind.BindPhoneManager
import com.obrovan.wireless.login.features.bind.BindSnsAccountManager
import com.obrovan.wireless.login.features.bind.widget.BindHelperDialog
import haruki.jianshu.com.jsshare.wechat.shareinstance.WechatAuthHelper
import kotlinx.android.synthetic.main.activity_bind_helper.*
import java.io.Serializable

class BindStatusActivity : BaseJianShuActivity() {
    private var mBindPhoneManager: BindPhoneManager? = null
    private var mBindSnsAccountManager: BindSnsAccountManager? = null
    /**
     * Parsed from the KEY_DATA JSON; its nickname, target_user_id and token feed the titles and
     * every bind request, with "" used for a missing nickname.
     */
    private var mErrorModel: BindHelperErrorModel? = null
    /**
     * Present only when the four-argument launch was used; the "phone" branch of
     * bindSNSAccountInstantly does nothing while it is null.
     */
    private var mRequestPhoneModel: BindPhoneNumberRequestModel? = null
    private var mProvider: String? = ""

    /**
     * Step-one success handler; it ignores the Accesses it receives and only flips the page to
     * step two.
     */
    private var mBindSuccessListener: (Accesses?) -> Unit = {
        switchToSetpTwo(it)
    }
    /**
     * Any step-one bind failure closes the activity, discarding the error code and message.
     */
    private var mBindFailListener: (Int, String?) -> Unit = { _, _ ->
        finish()
    }
    private var mBindCompelteListener: () -> Unit = {
        dismissLargeProgress()
    }

    companion object {
        const val STEP_ONE = "1/2"
        const val STEP_TWO = "2/2"

        /**
         * Puts the error JSON, provider and phone model under KEY_DATA, KEY_DATA2 and KEY_DATA3,
         * and starts for a result with request code 3001; a null activity makes this a no-op.
         */
        fun launch(activity: Activity?, errorData: String, provider: String?, requestModel: BindPhoneNumberRequestModel?) {
            val intent = Intent(activity, BindStatusActivity::class.java)
            intent.putExtra("KEY_DATA", errorData)
            intent.putExtra("KEY_DATA2", provider)
            // The cast selects the Serializable overload of putExtra so the model can be read back
            // with getSerializableExtra.
            intent.putExtra("KEY_DATA3", requestModel as Serializable?)
            activity?.startActivityForResult(intent, 3001)
        }

        /**
         * Same as the other launch but without KEY_DATA3, so a "phone" provider cannot complete
         * step two.
         */
        fun launch(activity: Activity?, errorData: String, provider: String?) {
            val intent = Intent(activity, BindStatusActivity::class.java)
            intent.putExtra("KEY_DATA", errorData)
            intent.putExtra("KEY_DATA2", provider)
            activity?.startActivityForResult(intent, 3001)
        }
    }

    /**
     * 按 provider 强制绑定对应的账号
     */
    private fun bindSNSAccountInstantly(provider: String?) {
        // Only a non-null Accesses sets RESULT_OK with it under KEY_DATA and finishes; a null
        // result leaves the activity open.
        val success: (Accesses?, BaseJianShuActivity?) -> Unit = { it, activity ->
            it?.let {
            activity?.apply {
                val data = Intent()
                data.putExtra("KEY_DATA", it)
                setResult(Activity.RESULT_OK, data)
            }
                activity?.finish()
            }
        }
        // Used for the phone bind, whose success value is not returned to the caller.
        val forceFinish: (BaseJianShuActivity?) -> Unit = { activity ->
            activity?.setResult(Activity.RESULT_OK)
            activity?.finish()
        }
        // Inside run, `activity` and the bind calls resolve against the manager, so a null manager
        // or provider skips the whole bind.
        provider?.let { provider ->
            mBindSnsAccountManager?.run {
                when (provider) {
                    "wechat" -> {
                        bindWeChat({
                            it?.let {
                                // A message equal to "wechat_cancel", in any case, only hides the
                                // progress; any other message is sent as the WeChat bind value.
                                if (it.message.equals("wechat_cancel", true)) {
                                    activity?.dismissLargeProgress()
                                } else {
                                    // Failure callbacks here are empty, so a failed forced bind
                                    // leaves the user on step two.
                                    requestBindSocialAccount(BindSnsAccountManager.toBindAccountModel("wechat", null, null, null, it.message, null, null), 1003,
                                            { success(it, activity) },
                                            { _, _ -> },
                                            { activity?.dismissLargeProgress() },
                                            ""
                                    )
                                }
                            }
                        }, WechatAuthHelper.bindStatusPage)
                    }
                    "weibo" -> {
                        bindWeiBo({
                            requestBindSocialAccount(BindSnsAccountManager.toBindAccountModel("weibo", it.uid, it.token, it.expiresTime.toString(), null, null, null), 1003,
                                    { success(it, activity) },
                                    { _, _ -> },
                                    { activity?.dismissLargeProgress() },
                                    ""
                            )
                        })
                    }
                    "qq_connect" -> {
                        bindQQ({ token, uid ->
                            requestBindSocialAccount(BindSnsAccountManager.toBindAccountModel("qq_connect", uid, token, null, null, null, null), 1003,
                                    { success(it, activity) },
                                    { _, _ -> },
                                    { activity?.dismissLargeProgress() },
                                    ""
                            )
                        })
                    }
                    "phone" -> {
                        mRequestPhoneModel?.let {
                            mBindPhoneManager?.let {
                                // The SMS code is cleared and the token is replaced by the one
                                // from the error payload before the phone bind is sent.
                                mRequestPhoneModel!!.code = ""
                                mRequestPhoneModel!!.token = mErrorModel?.token
                                it.bingPhone(mRequestPhoneModel!!, 1002, {
                                    forceFinish(activity)
                                },
                                        { _, _ -> },
                                        { activity?.dismissLargeProgress() },
                                        "")
                            }
                        }
                    }
                    else -> {
                    }
                }
            }
        }
    }

    private fun changeStepNum(num: String) {
        (findViewById<View>(R.id.titlebar_center_title) as TextView).apply {
            visibility = View.VISIBLE
            text = num
        }
    }

    /**
     * If KEY_DATA is present but does not parse, finish() is called, yet onCreate still builds the
     * views with a null mErrorModel; if it is absent nothing is finished.
     */
    private fun getDataFromIntent() {
        intent?.run {
            getStringExtra("KEY_DATA")?.let {
                JsonUtils.fromJsonOrNull(it, BindHelperErrorModel::class.java)?.let {
                    mErrorModel = it
                } ?: finish()
            }
            mProvider = getStringExtra("KEY_DATA2")
            // Any non-null KEY_DATA3 must be a BindPhoneNumberRequestModel, or the cast throws.
            mRequestPhoneModel = if (getSerializableExtra("KEY_DATA3") != null) getSerializableExtra("KEY_DATA3") as BindPhoneNumberRequestModel else null
        }
    }

    private fun initActionBar() {
        findViewById<View>(R.id.titlebar_navigation).setOnClickListener {
            onBackPressed()
        }
        // The title starts as "1/2"; switchToSetpTwo changes it to "2/2".
        changeStepNum(STEP_ONE)
    }

    private fun initBindUnit() {
        mBindSnsAccountManager = BindSnsAccountManager.getInstance(this)
        // Each manager gets a listener that finishes the activity; when it fires is decided inside
        // the managers.
        mBindSnsAccountManager!!.mFastClickSuccessListener = {
            finish()
        }
        mBindPhoneManager = BindPhoneManager.getInstance(this)
        mBindPhoneManager!!.mFastClickSuccessListener = {
            finish()
        }
    }

    private fun initRootPage() {
        initToHelp()
        bind_helper_explaination.setOnClickListener {
            BindHelperDialog.newInstance().setBindUser(mErrorModel?.target_user_nickname ?: "").show(this)
        }
    }

    /**
     * The provider already named in the payload is hidden from step one. For example, "weibo"
     * hides the Weibo option and leaves WeChat and QQ.
     */
    private fun initStepOnePage() {
        bind_helper_step_one_title.text = getString(R.string.bind_helper_step_one_title, mErrorModel?.target_user_nickname
                ?: "")
        mProvider?.apply {
            when (this) {
                "wechat" -> bind_helper_weixin.visibility = View.GONE
                "weibo" -> bind_helper_weibo.visibility = View.GONE
                "qq_connect" -> bind_helper_qq.visibility = View.GONE
                else -> {
                }
            }
        }
        bind_helper_weixin.setOnClickListener {
            mBindSnsAccountManager?.run {
                bindWeChat({
                    it?.let {
                        if (it.message.equals("wechat_cancel", true)) {
                            dismissLargeProgress()
                        } else {
                            // Step-one requests carry the target user id and token from the
                            // payload and use mBindSuccessListener, so success advances the page
                            // instead of finishing.
                            requestBindSocialAccount(BindSnsAccountManager.toBindAccountModel("wechat", null, null, null, it.message, mErrorModel?.target_user_id.toString(), mErrorModel?.token), 1001, mBindSuccessListener, mBindFailListener, mBindCompelteListener)
                        }
                    }
                }, WechatAuthHelper.bindStatusPage)
            }
        }
        bind_helper_weibo.setOnClickListener {
            mBindSnsAccountManager?.run {
                bindWeiBo({
                    requestBindSocialAccount(BindSnsAccountManager.toBindAccountModel("weibo", it.uid, it.token, it.expiresTime.toString(), null, mErrorModel?.target_user_id.toString(), mErrorModel?.token), 1001, mBindSuccessListener, mBindFailListener, mBindCompelteListener)
                })
            }
        }
        bind_helper_qq.setOnClickListener {
            mBindSnsAccountManager?.run {
                bindQQ({ token, uid ->
                    requestBindSocialAccount(BindSnsAccountManager.toBindAccountModel("qq_connect", uid, token, null, null, mErrorModel?.target_user_id.toString(), mErrorModel?.token), 1001, mBindSuccessListener, mBindFailListener, mBindCompelteListener)
                })
            }
        }
    }

    private fun initStepTwoPage() {
        // The provider picks a button status and a title fragment. For example, "qq_connect" gives
        // Pair(1003, "QQ"), so the title gets "QQ" and the button gets status 1003. Null or
        // unknown providers fall back to Pair(1001, "").
        val target = mProvider?.run {
            when (this) {
                "wechat" -> Pair(1001, "")
                "weibo" -> Pair(1002, "")
                "qq_connect" -> Pair(1003, "QQ")
                "douban" -> Pair(1004, "")
                "phone" -> Pair(1005, "")
                else -> Pair(1001, "")
            }
        } ?: Pair(1001, "")
        bind_helper_step_two_title.text = getString(R.string.bind_helper_step_two_title, mErrorModel?.target_user_nickname
                ?: "", target.second)
        bind_helper_btn.setBtnStatus(target.first)

        bind_helper_btn.setOnClickListener {
            bindSNSAccountInstantly(mProvider)
        }
    }

    /**
     * The span is applied only when both indexOf lookups find a match, so the help text otherwise
     * stays plain.
     */
    private fun initToHelp() {
        val text = getText(R.string.find_help)
        val spanStart = text.indexOf("")
        val spanEnd = text.indexOf("")
        bind_helper_help.takeIf { spanStart != -1 && spanEnd != -1 }?.let {
            val textSpan = SpannableStringBuilder(text)
            textSpan.setSpan(object : ColorClickableSpan() {
                override fun onClick(widget: View) {
                    UrlRouter.openUrl(this@BindStatusActivity, "")
                }
            }, spanStart, spanEnd + 1, 0)
            it.text = textSpan
            // Without this movement method the clickable span would not receive taps.
            it.movementMethod = ClickableSpanMovementMethod.getInstance()
        }
    }

    /**
     * Both managers must exist before the page click handlers run, so initBindUnit comes first.
     */
    private fun initViewFunction() {
        initBindUnit()
        initRootPage()
        initStepOnePage()
        initStepTwoPage()
    }

    /**
     * The Accesses argument is not used; only visibility and the step label change.
     */
    private fun switchToSetpTwo(accesses: Accesses?) {
        changeStepNum(STEP_TWO)
        step_one.visibility = View.GONE
        step_two.visibility = View.VISIBLE
    }

    /**
     * Results from provider auth screens are handed to the manager with the step-one listeners, so
     * a completed auth there also advances to step two.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (mBindSnsAccountManager != null) {
            mBindSnsAccountManager!!.processActivityResult(requestCode, resultCode, data, mBindSuccessListener, mBindFailListener, mBindCompelteListener)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bind_helper)
        // The intent is parsed before any view is initialised, because the titles and hidden
        // options read mErrorModel and mProvider.
        getDataFromIntent()
        initActionBar()
        initViewFunction()
    }

    /**
     * Both managers are destroyed before super.onDestroy, and null checks cover an activity
     * destroyed before initBindUnit ran.
     */
    override fun onDestroy() {
        if (mBindSnsAccountManager != null) {
            mBindSnsAccountManager!!.destroy()
        }
        if (mBindPhoneManager != null) {
            mBindPhoneManager!!.destroy()
        }
        super.onDestroy()
    }

    /**
     * Clears any large progress still showing when the activity becomes visible again, for example
     * after returning from a provider's auth screen.
     */
    override fun onResume() {
        super.onResume()
        dismissLargeProgress()
    }
}
