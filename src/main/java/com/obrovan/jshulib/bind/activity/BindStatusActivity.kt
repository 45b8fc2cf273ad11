/*
 * Runs a two-step page that helps a user settle an account-binding conflict described by a JSON
 * error payload. readIntent fills errorModel, provider and requestModel before any view is built,
 * and the step titles, the hidden option and the button state all come from them. In step one the
 * user authorises another third-party account through bindUnit and binds it with the target user
 * id and token from the payload. Success there switches the page to step two. Step two binds the
 * provider passed in, or the phone number, and on success returns RESULT_OK to the caller and
 * finishes.
 */
package com.obrovan.jshulib.bind.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.view.View
import android.widget.TextView
import com.sybevik.jianshu.common.base.activity.BaseJianShuActivity
import com.sybevik.jianshu.common.util.JsonUtil
import com.sybevik.jianshu.common.view.setting.CommonSettingItemView
import com.sybevik.jianshu.common.widget.ClickableLinkSpan
import com.sybevik.jianshu.common.widget.LinkTouchMovementMethod
import com.sybevik.jianshu.core.http.models.Accesses
import com.sybevik.jianshu.core.http.models.BindHelperErrorModel
import com.sybevik.jianshu.core.http.models.BindPhoneNumberRequestModel
import com.obrovan.jshulib.R
import com.obrovan.jshulib.bind.BindUnit
import com.obrovan.jshulib.bind.SnsBindUnit
import com.obrovan.jshulib.bind.view.BindSNSButton
import com.obrovan.jshulib.bind.widget.BindHelperDialog
import com.obrovan.jshulib.urlroute.UrlRouter
import haruki.jianshu.com.jsshare.wechat.shareinstance.WechatShareInstance

class BindStatusActivity : BaseJianShuActivity() {

    /**
     * Both launchers open the page for a result with request code 3001, putting the payload under
     * "KEY_DATA" and the provider under "KEY_DATA2". readIntent reads the same keys, so the two
     * must stay in step. A null activity starts nothing.
     */
    companion object Launcher {
        fun start(activity: Activity?, errorData: String, provider: String?) {
            val intent = Intent(activity, BindStatusActivity::class.java)
            intent.putExtra("KEY_DATA", errorData)
            intent.putExtra("KEY_DATA2", provider)
            activity?.startActivityForResult(intent, 3001)
        }

        /**
         * Adds the phone-number request under "KEY_DATA3". Only the "phone" branch of step two
         * reads it, and without it that branch does nothing.
         */
        fun startWithRequest(activity: Activity?, errorData: String, provider: String?, requestModel: BindPhoneNumberRequestModel?) {
            val intent = Intent(activity, BindStatusActivity::class.java)
            intent.putExtra("KEY_DATA", errorData)
            intent.putExtra("KEY_DATA2", provider)
            intent.putExtra("KEY_DATA3", requestModel)
            activity?.startActivityForResult(intent, 3001)
        }
    }

    /**
     * Null when the payload is absent; every nickname, target id and token read goes through ?.
     * and falls back.
     */
    private var errorModel: BindHelperErrorModel? = null
    private var requestModel: BindPhoneNumberRequestModel? = null
    private var bindUnit: BindUnit? = null
    private var snsBindUnit: SnsBindUnit? = null
    /**
     * Chooses which provider step two binds and which step-one option is hidden. It is null after
     * readIntent if the extra was missing.
     */
    private var provider: String? = ""


    /**
     * These step-one listeners are also handed to bindUnit from onActivityResult. Success moves to
     * step two, any failure closes the page whatever its code, and completion hides the progress
     * indicator.
     */
    private var successListener: (Accesses?) -> Unit = {
        showStepTwo(it)
    }
    private var failListener: (code: Int, msg: String?) -> Unit = { code, msg ->
        finish()
    }

    private var completeListener = {
        dismissLargeProgress()
    }

    /**
     * readIntent must run before initViews, because the titles, the hidden option and the button
     * status are all computed from the fields it sets.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bind_helper)
        readIntent()
        initTitleBar()
        initViews()
    }

    override fun onResume() {
        super.onResume()
        // Hides any large progress indicator still showing each time the page returns to the
        // foreground, so one left by an earlier bind attempt does not stay over the page.
        dismissLargeProgress()
    }

    override fun onDestroy() {
        // Both units are released before the superclass teardown.
        bindUnit?.destroy()
        snsBindUnit?.destroy()
        super.onDestroy()
    }

    private fun readIntent() {
        intent?.apply {
            // An error payload that cannot be parsed closes the page
            (getStringExtra("KEY_DATA"))
                    ?.let {
                        // If parsing yields null, finish() is requested, but the remaining extras
                        // are still read and onCreate still goes on to build the views.
                        JsonUtil.fromJson<BindHelperErrorModel?>(it, BindHelperErrorModel::class.java)?.apply {
                            errorModel = this
                        } ?: finish()
                    }
            provider = getStringExtra("KEY_DATA2")
            // A missing extra gives null, and the nullable cast does not throw then.
            requestModel = getSerializableExtra("KEY_DATA3") as BindPhoneNumberRequestModel?
        }
    }

    private fun initTitleBar() {
        findViewById<View>(R.id.titlebar_navigation).setOnClickListener { onBackPressed() }
        setTitleStep("1/2")
    }

    private fun initViews() {
        initBindUnits()
        initExplanation()
        initStepOne()
        initStepTwo()
    }

    private fun initExplanation() {
        initHelpText()
        findViewById<TextView>(R.id.bind_helper_explaination).setOnClickListener {
            BindHelperDialog.newInstance()
                    .setName(errorModel?.target_user_nickname ?: "用户")
                    .show(this@BindStatusActivity)
        }
    }

    private fun initStepOne() {
        // Without a nickname in the payload, the title uses the fixed fallback name, as the
        // explanation dialog does.
        findViewById<TextView>(R.id.bind_helper_step_one_title).text = getString(R.string.bind_helper_step_one_title, errorModel?.target_user_nickname ?: "用户")
        // Hides the step-one option for the provider that step two will bind, so step one offers
        // only the other services. "phone", "douban" or null hide nothing.
        when (provider) {
            "wechat" -> findViewById<CommonSettingItemView>(R.id.bind_helper_weixin).visibility = View.GONE
            "weibo" -> findViewById<CommonSettingItemView>(R.id.bind_helper_weibo).visibility = View.GONE
            "qq_connect" -> findViewById<CommonSettingItemView>(R.id.bind_helper_qq).visibility = View.GONE
        }
        findViewById<CommonSettingItemView>(R.id.bind_helper_weixin).setOnClickListener(WechatBindClickListener())
        findViewById<CommonSettingItemView>(R.id.bind_helper_weibo).setOnClickListener(WeiboBindClickListener())
        findViewById<CommonSettingItemView>(R.id.bind_helper_qq).setOnClickListener(QqBindClickListener())
    }

    private fun initStepTwo() {
        var providerName = "微信"
        // Defaults to the wechat name and status 1001, so a null or unlisted provider renders like
        // "wechat". The other statuses are weibo 1002, qq_connect 1003, douban 1004 and phone
        // 1005.
        var stepTwoBtnStatus = 1001
        when (provider) {
            "wechat" -> {
                providerName = "微信"
                stepTwoBtnStatus = 1001
            }
            "weibo" -> {
                providerName = "微博"
                stepTwoBtnStatus = 1002
            }
            "qq_connect" -> {
                providerName = "QQ"
                stepTwoBtnStatus = 1003
            }
            "phone" -> {
                providerName = "手机"
                stepTwoBtnStatus = 1005
            }
            "douban" -> {
                providerName = "豆瓣"
                stepTwoBtnStatus = 1004
            }
        }
        findViewById<TextView>(R.id.bind_helper_step_two_title).text = getString(R.string.bind_helper_step_two_title, errorModel?.target_user_nickname ?: "用户", providerName)
        findViewById<BindSNSButton>(R.id.bind_helper_btn).apply {
            setBtnStatus(stepTwoBtnStatus)
        }

        findViewById<BindSNSButton>(R.id.bind_helper_btn).setOnClickListener { bindSNSAccountInstantly(provider) }
    }

    /**
     * Each service branch of the step-two bind authorises first and then calls bindAccountFrom
     * with request code 1003 and no target user or payload token, unlike step one. Only wechat,
     * weibo, qq_connect and phone have branches, so for any other provider the tap starts nothing.
     */
    private fun bindSNSAccountInstantly(provider: String?) {
        bindUnit?.apply {
            when (provider) {
                "wechat" -> {
                    authWechat({ event ->
                        if (event != null) {
                            // A cancelled WeChat auth is recognised by its code, compared ignoring
                            // case, and only hides the progress. Any other code is sent as the
                            // auth code of the request.
                            if (event.getCode().equals("wechat_cancel", true)) {
                                this.getActivity()?.dismissLargeProgress()
                            } else {
                                this.bindAccountFrom(BindUnit.generateRequestModel("wechat", null, null, null, event.getCode(), null, null), 1003,
                                        {
                                            val activity = this.getActivity()
                                            // The result is returned under "KEY_DATA" only when it
                                            // is non-null; a null success value leaves the page
                                            // open. The weibo and QQ branches repeat this.
                                            it?.let {
                                                activity?.setResult(Activity.RESULT_OK, Intent().apply {
                                                    putExtra("KEY_DATA", it)
                                                })
                                                activity?.finish()
                                            }
                                        }, { code, msg ->
                                }, {
                                    this.getActivity()?.dismissLargeProgress()
                                }, "两步引导")
                            }
                        }
                    }, WechatShareInstance.APP_ID)
                }
                "weibo" -> {
                    authWeibo({
                        // The expiry is sent as text, so a numeric expiry of 7200 goes out as
                        // "7200".
                        this.bindAccountFrom(BindUnit.generateRequestModel("weibo", it.uid, it.token,
                                it.expiresTime.toString(), null, null, null), 1003, {
                            val activity = this.getActivity()
                            it?.let {
                                activity?.setResult(Activity.RESULT_OK, Intent().apply {
                                    putExtra("KEY_DATA", it)
                                })
                                activity?.finish()
                            }
                        }, { code, msg ->

                        }, {
                            this.getActivity()?.dismissLargeProgress()
                        }, "两步引导")
                    })
                }
                "qq_connect" -> {
                    authQQ({ accessToken, uid ->
                        this.bindAccountFrom(BindUnit.generateRequestModel("qq_connect", uid, accessToken, null, null, null, null), 1003, {
                            val activity = this.getActivity()
                            it?.let {
                                activity?.setResult(Activity.RESULT_OK, Intent().apply {
                                    putExtra("KEY_DATA", it)
                                })
                                activity?.finish()
                            }
                        }, { code, msg ->

                        }, {
                            this.getActivity()?.dismissLargeProgress()
                        }, "两步引导")
                    })
                }
                "phone" -> {
                    // This branch depends on requestModel from startWithRequest. It sets the
                    // model's code to an empty string and attaches the payload token, then calls
                    // bindPhoneNumber with code 1002. On success it returns RESULT_OK with no
                    // data.
                    requestModel?.also {
                        snsBindUnit?.apply {
                            it.code = ""
                            it.token = errorModel?.token
                            bindPhoneNumber(it, 1002, {
                                val activity = bindUnit?.getActivity()
                                activity?.setResult(Activity.RESULT_OK)
                                activity?.finish()
                            }, { code, msg ->
                            }, {
                                bindUnit?.getActivity()?.dismissLargeProgress()
                            }, "两步引导")
                        }
                    }
                }
            }
        }
    }

    private fun initBindUnits() {
        // Both units get a success listener that closes the page. Each bind call also passes its
        // own listeners.
        bindUnit = BindUnit.create(this).apply {
            setBindSuccessListener { finish() }
        }
        snsBindUnit = SnsBindUnit.create(this).apply {
            setBindSuccessListener { finish() }
        }
    }

    /**
     * Turns part of the help text into a link. The span starts at the first "点" and ends just
     * after the first "助". For example, with those at indices 4 and 9, setSpan gets 4 and 10,
     * covering characters 4 through 9. If either character is missing or the view is absent, the
     * text stays plain.
     */
    private fun initHelpText() {
        val helpInfo = getText(R.string.find_help)
        val startIndex = helpInfo.indexOf("点")
        val endIndex = helpInfo.indexOf("助")
        val help = findViewById<TextView>(R.id.bind_helper_help)
        if (startIndex != -1 && endIndex != -1 && help != null) {
            val spannable = SpannableStringBuilder(helpInfo)
            spannable.setSpan(object : ClickableLinkSpan() {
                override fun onClick(widget: View) {
                    UrlRouter.route(this@BindStatusActivity, "https://www.help.example/p/794b92192f62")
                }

            }, startIndex, endIndex + 1, 0)
            help.text = spannable
            // This movement method is what lets a tap on the span reach its onClick.
            help.movementMethod = LinkTouchMovementMethod.getInstance()
        }
    }

    /**
     * The accesses from step one are not used; only the title and the visible section change.
     */
    private fun showStepTwo(accesses: Accesses?) {
        setTitleStep("2/2")
        findViewById<View>(R.id.step_one).visibility = View.GONE
        findViewById<View>(R.id.step_two).visibility = View.VISIBLE
    }

    /**
     * Shows the step counter, "1/2" or "2/2", in the centre of the title bar.
     */
    private fun setTitleStep(step: String) {
        findViewById<TextView>(R.id.titlebar_center_title).apply {
            visibility = View.VISIBLE
            text = step
        }

    }

    /**
     * Every result is forwarded to bindUnit together with the step-one listeners, so whatever it
     * reports through them follows the step-one rules.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        bindUnit?.apply {
            handleActivityResult(requestCode, resultCode, data, successListener, failListener, completeListener)
        }
    }

    /**
     * Each step-one listener authorises with its service and calls bindAccount with request code
     * 1001, the payload's target user id and token, and the shared step-one listeners.
     */
    inner class WechatBindClickListener : View.OnClickListener {
        override fun onClick(v: View?) {
            bindUnit?.apply {
                authWechat({ event ->
                    if (event != null) {
                        if (event.getCode().equals("wechat_cancel", true)) {
                            dismissLargeProgress()
                        } else {
                            bindAccount(BindUnit.generateRequestModel("wechat", null, null, null, event.getCode(),
                                    errorModel?.target_user_id.toString(), errorModel?.token), 1001,
                                    successListener, failListener, completeListener)
                        }
                    }
                }, WechatShareInstance.APP_ID)
            }
        }
    }

    inner class WeiboBindClickListener : View.OnClickListener {
        override fun onClick(v: View?) {
            bindUnit?.apply {
                // Weibo supplies the uid, token and expiry used in the request.
                authWeibo({
                    bindAccount(BindUnit.generateRequestModel("weibo", it.uid, it.token,
                            it.expiresTime.toString(), null, errorModel?.target_user_id.toString(), errorModel?.token), 1001,
                            successListener, failListener, completeListener)
                })
            }
        }
    }

    inner class QqBindClickListener : View.OnClickListener {
        override fun onClick(v: View?) {
            bindUnit?.apply {
                // QQ passes the access token first and the uid second, and the request takes them
                // in the opposite order.
                authQQ({ accessToken, uid ->
                    bindAccount(BindUnit.generateRequestModel("qq_connect", uid, accessToken, null, null,
                            errorModel?.target_user_id.toString(), errorModel?.token), 1001,
                            successListener, failListener, completeListener)
                })
            }
        }
    }


}
