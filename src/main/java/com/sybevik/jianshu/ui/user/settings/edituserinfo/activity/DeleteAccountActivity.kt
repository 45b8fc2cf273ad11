/*
 * Shows the account-deletion screen: two TextViews get paragraphs whose keywords are made
 * tappable, and a button opens a confirmation dialog. Those keywords open help URLs or the
 * notebook and wallet screens. Confirming calls requestDelete, which clears auth and login data
 * through LoginManager from the ApiManager success callback. launch puts a source-page string in
 * the intent. onCreate sets the layout, stores that string, then builds the views, so the
 * findViewById calls find the inflated layout.
 */
package com.sybevik.jianshu.ui.user.settings.edituserinfo.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.Toolbar

import com.sybevik.jianshu.common.base.activity.BaseJianShuActivity
import com.sybevik.jianshu.common.view.UrlClickSpan
import com.sybevik.jianshu.common.widget.ColorClickableSpan
import com.sybevik.jianshu.core.http.ApiManager
import com.sybevik.jianshu.core.http.callback.DefaultHttpCallback
import com.sybevik.jianshu.core.http.models.ResponseBean
import com.sybevik.jianshu.core.utils.ApiUrls
import com.sybevik.jianshu.ui.user.collection.MineCollectionAndNotebookActivity
import com.sybevik.jianshu.ui.user.userinfo.UserWalletActivity
import com.obrovan.haruki.R
import com.obrovan.jshulib.utils.SpanUtils
import com.obrovan.jshulib.widget.dialogs.CommonAttentionDialog
import com.obrovan.wireless.login.LoginManager
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented

/**
 * Account-deletion screen: two paragraphs of tappable help links, plus a button that asks for
 * confirmation before deleting the account and clearing login data.
 */
class DeleteAccountActivity : BaseJianShuActivity() {


    /**
     * Source page read from the POST_FROM_PAGE extra; it keeps "其他" when the extra is absent, the
     * same default that launch uses.
     */
    private var mFromPage = "其他"

    private fun initViews() {
        // as? yields null if the view is missing or is not a Toolbar, and the action bar is then
        // set to null rather than throwing.
        setSupportActionBar(findViewById(R.id.delete_account_toolbar) as? Toolbar)
        findViewById<TextView>(R.id.delete_account_btn).setOnClickListener(object :View.OnClickListener{
            @SensorsDataInstrumented
            override fun onClick(v: View?) {
                // A new dialog is built on each tap; only its positive button gets a listener
                // here, and that listener starts requestDelete.
                val dialog = CommonAttentionDialog(this@DeleteAccountActivity)
                dialog.setDialogTitle(CONST_DELETE_TITLE)
                dialog.setDialogContent(CONST_DELETE_CONTENT)
                dialog.setDialogPositiveBtnText(CONST_DELETE_SUBMIT)
                dialog.setDialogNegativeBtnText("取消")
                dialog.setDialogPositiveBtnClickListener { requestDelete() }
                dialog.show()
                // Tracking runs right after show, so the click is recorded whether or not deletion
                // is later confirmed.
                SensorsDataAutoTrackHelper.trackViewOnClick(v)
            }
        })


        val tvDeleteInfo = findViewById<TextView>(R.id.tv_delete_info)
        // Without LinkMovementMethod the TextView would not route taps to the ClickableSpans added
        // below.
        tvDeleteInfo.movementMethod = LinkMovementMethod.getInstance()
        val spannableStringBuilder = SpannableStringBuilder(
                "如果你不小心创建出了多余的帐号，或在绑定帐号的时候提示帐号被占用，你可以在 简书帐号绑定解绑相关问题汇总 中获得相关帮助。\n" +
                        "\n" +
                        "如果你对简书上的某些内容、功能或社区规则不满意，你可以在 帮助与反馈页 向我们提出。\n" +
                        "\n" +
                        "如果文章被锁定或封号，你可以在文章详情页或简信页面，申请快速解锁/解封。"
        )
        // The full text passed here is identical to the builder's contents, and each keyword
        // occurs once in it, so every span has exactly one place to go. Editing the paragraph
        // means editing all three copies alike.
        SpanUtils.setClickable(
                spannableStringBuilder,
                "如果你不小心创建出了多余的帐号，或在绑定帐号的时候提示帐号被占用，你可以在 简书帐号绑定解绑相关问题汇总 中获得相关帮助。\n" +
                        "\n" +
                        "如果你对简书上的某些内容、功能或社区规则不满意，你可以在 帮助与反馈页 向我们提出。\n" +
                        "\n" +
                        "如果文章被锁定或封号，你可以在文章详情页或简信页面，申请快速解锁/解封。",
                "帮助与反馈页",
                UrlClickSpan(ApiUrls.faqs)
        )
        SpanUtils.setClickable(
                spannableStringBuilder,
                "如果你不小心创建出了多余的帐号，或在绑定帐号的时候提示帐号被占用，你可以在 简书帐号绑定解绑相关问题汇总 中获得相关帮助。\n" +
                        "\n" +
                        "如果你对简书上的某些内容、功能或社区规则不满意，你可以在 帮助与反馈页 向我们提出。\n" +
                        "\n" +
                        "如果文章被锁定或封号，你可以在文章详情页或简信页面，申请快速解锁/解封。",
                "简书帐号绑定解绑相关问题汇总",
                UrlClickSpan(ApiUrls.articlePageSeven)
        )
        // Set only after both spans are added, so the TextView shows the finished, clickable text.
        tvDeleteInfo.text = spannableStringBuilder

        val tvAttentionInfo = findViewById<TextView>(R.id.tv_attention_info)
        tvAttentionInfo.movementMethod = LinkMovementMethod.getInstance()
        val attentionSpan = SpannableStringBuilder("删除帐号前，请确保:\n 1. 已经没有任何公开或私密文章(可点击「我的文集」，删除所有文集）。\n\n 2.「我的钱包」中的全部现金余额（不含简书币）已清零，若遇到问题，请点击 帮助文档。")
        // ColorClickableSpan subclasses open in-app screens rather than URLs; this one and the
        // wallet span below use the activity as context.
        SpanUtils.setClickable(
                attentionSpan,
                "删除帐号前，请确保:\n 1. 已经没有任何公开或私密文章(可点击「我的文集」，删除所有文集）。\n\n 2.「我的钱包」中的全部现金余额（不含简书币）已清零，若遇到问题，请点击 帮助文档。",
                "「我的文集」",
                object:ColorClickableSpan(){
                    @SensorsDataInstrumented
                    override fun onClick(widget: View) {
                        MineCollectionAndNotebookActivity.launchForIndex(this@DeleteAccountActivity, 2)
                        SensorsDataAutoTrackHelper.trackViewOnClick(widget)
                    }
                }
        )
        SpanUtils.setClickable(
                attentionSpan,
                "删除帐号前，请确保:\n 1. 已经没有任何公开或私密文章(可点击「我的文集」，删除所有文集）。\n\n 2.「我的钱包」中的全部现金余额（不含简书币）已清零，若遇到问题，请点击 帮助文档。",
                "「我的钱包」",
                object:ColorClickableSpan(){
                    @SensorsDataInstrumented
                    override fun onClick(widget: View) {
                        UserWalletActivity.start(this@DeleteAccountActivity)
                        SensorsDataAutoTrackHelper.trackViewOnClick(widget)
                    }
                }
        )
        // The help link is the only URL span in this paragraph; as above, the text repeats the
        // builder's contents exactly, and the keyword occurs once in it.
        SpanUtils.setClickable(
                attentionSpan,
                "删除帐号前，请确保:\n 1. 已经没有任何公开或私密文章(可点击「我的文集」，删除所有文集）。\n\n 2.「我的钱包」中的全部现金余额（不含简书币）已清零，若遇到问题，请点击 帮助文档。",
                "帮助文档",
                UrlClickSpan(ApiUrls.articlePageSix)
        )
        tvAttentionInfo.text = attentionSpan
    }

    /**
     * Asks the server to delete the account. Only once it has, clears auth data first, then login
     * data, both through the shared LoginManager for this context.
     */
    internal fun requestDelete() {
        // Only onSuccess is overridden here, and this callback clears data without closing the
        // screen.
        ApiManager.deleteAllRecycledNotes(object : DefaultHttpCallback<ResponseBean>() {
            override fun onSuccess(result: ResponseBean?) {
                val loginManager = LoginManager.instance()
                loginManager.clearAuthData(this@DeleteAccountActivity)
                loginManager.cleanLoginData(this@DeleteAccountActivity)
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before initViews, whose findViewById calls would otherwise find
        // no views.
        setContentView(R.layout.activity_delete_account)
        val postFromPage = intent.getStringExtra("POST_FROM_PAGE")
        // getStringExtra returns null when the extra is missing, for example when the activity is
        // started by a plain Intent, so the default is applied here.
        mFromPage = postFromPage ?: "其他"
        initViews()
    }

    companion object {

        /**
         * A null context is accepted: the Intent is still built, but startActivity is skipped by
         * the safe call. Callers that omit fromPage send "其他".
         */
        fun launch(context: Context?,fromPage:String = "其他") {
            val intent = Intent(context, DeleteAccountActivity::class.java)
            intent.putExtra("POST_FROM_PAGE",fromPage)
            context?.startActivity(intent)
        }

        private const val CONST_ATTENTION_INFO = "删除帐号前，请确保:\n 1. 已经没有任何公开或私密文章(可点击「我的文集」，删除所有文集）。\n\n 2.「我的钱包」中的全部现金余额（不含简书币）已清零，若遇到问题，请点击 帮助文档。"
        private const val CONST_ATTENTION_KEY_HELP = "帮助文档"
        private const val CONST_ATTENTION_KEY_NOTEBOOK = "「我的文集」"
        private const val CONST_ATTENTION_KEY_WALLET = "「我的钱包」"
        /**
         * The dialog title, content and submit texts are public, unlike the paragraph and keyword
         * texts, which initViews repeats inline.
         */
        const val CONST_DELETE_CONTENT = "删除账号是不可逆的操作，删除后将无法恢复。"
        private const val CONST_DELETE_INFO = "如果你不小心创建出了多余的帐号，或在绑定帐号的时候提示帐号被占用，你可以在 简书帐号绑定解绑相关问题汇总 中获得相关帮助。\n\n如果你对简书上的某些内容、功能或社区规则不满意，你可以在 帮助与反馈页 向我们提出。\n\n如果文章被锁定或封号，你可以在文章详情页或简信页面，申请快速解锁/解封。"
        private const val CONST_DELETE_KEY_BIND = "简书帐号绑定解绑相关问题汇总"
        private const val CONST_DELETE_KEY_HELP_FEEDBACK = "帮助与反馈页"
        const val CONST_DELETE_SUBMIT = "确认删除"
        const val CONST_DELETE_TITLE = "确定永久删除账号吗"
    }

}
