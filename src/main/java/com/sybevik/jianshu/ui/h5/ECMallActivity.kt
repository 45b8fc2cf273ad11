/*
 * Hosts a shop page in an ECWebView that is created in code and added to the layout's root
 * container. onCreate reads an optional URL and trace event from the extras written by start. It
 * ties page-load progress to the progress bar and share button, and registers callbacks for token
 * failure and back navigation. It then loads either the given URL or the one built from signed
 * parameters in authorityUrl. Back presses walk the web history before closing, and onDestroy
 * detaches and destroys the web view.
 */
package com.sybevik.jianshu.ui.h5

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import com.sybevik.jianshu.common.base.activity.BaseJianShuActivity
import com.sybevik.jianshu.common.util.SafeToast
import com.sybevik.jianshu.core.http.models.TraceEventMessage
import com.sybevik.jianshu.core.user.UserManager
import com.belnezo.ecmall.ECWebView
import com.belnezo.ecmall.d
import com.belnezo.ecmall.e
import com.obrovan.haruki.R
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import com.sensorsdata.analytics.android.sdk.jsbridge.JSHookAop
import jianshu.foundation.debug.BuildTypeChecker
import jianshu.foundation.util.ThreadUtil

import java.math.BigInteger
import java.util.HashMap

/**
 * 在 ECWebView 中加载商城页面的 Activity
 */
class ECMallActivity : BaseJianShuActivity(), View.OnClickListener {
    private var mEvent: TraceEventMessage? = null
    private var mUrl: String? = null
    private var rootLayout: LinearLayout? = null
    private var mECWebView: ECWebView? = null
    private var mProgressBar: ProgressBar? = null
    private var tvShare: TextView? = null
    /**
     * Each read builds a fresh map with the current user's slug, the time in seconds, the client
     * id, a fixed type and the balance in hex. It passes the map to the web view together with the
     * token and the non-release flag. With no web view, the result is an empty string.
     */
    val authorityUrl: String?
        get() {
            val paramMap: MutableMap<String, Any> = HashMap()
            val userSlug = UserManager.getInstance().currentUser.slug
            val clientId: String
            val token: String
            // Debug and release builds differ only in client id and token; both branches read the
            // same balance field.
            val balance: String? = if (!BuildTypeChecker.isRelease()) {
                clientId = "YOUR_DEBUG_CLIENT_ID"
                token = "YOUR_DEBUG_CLIENT_SECRET"
                UserManager.getInstance().currentUser.jsb_amount18
            } else {
                clientId = "YOUR_RELEASE_CLIENT_ID"
                token = "YOUR_RELEASE_CLIENT_SECRET"
                UserManager.getInstance().currentUser.jsb_amount18
            }
            // A null or empty balance becomes zero, and a non-numeric one makes the BigInteger
            // constructor throw NumberFormatException.
            val jsbAmount = if (TextUtils.isEmpty(balance)) "0" else balance

            // 余额转16进制
            val jsbAmountBigInteger16 = BigInteger(jsbAmount, 10)
            // Converts decimal to lowercase hex, so 255 becomes ff and 0 stays 0.
            val jsbAmountBigInteger = jsbAmountBigInteger16.toString(16)
            val timestamp = System.currentTimeMillis() / 1000
            paramMap["uid"] = userSlug
            paramMap["timestamp"] = timestamp
            paramMap["client_id"] = clientId
            paramMap["type"] = "page.taolijin" // 跳转类型
            paramMap["balance"] = if (jsbAmountBigInteger == null) "" else jsbAmountBigInteger // 金额
            return if (mECWebView != null) mECWebView?.a(token, paramMap, !BuildTypeChecker.isRelease()) else ""
        }

    override fun onBackPressed() {
        // Steps back through the page history first, so back closes the activity only once the web
        // view cannot go back.
        if (mECWebView?.canGoBack() == true) {
            mECWebView?.goBack()
        } else {
            super.onBackPressed()
        }
    }

    @SensorsDataInstrumented
    override fun onClick(v: View?) {
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_youzan_mall)
        mEvent = intent?.getSerializableExtra("KEY_DATA") as TraceEventMessage?
        mUrl = intent?.getStringExtra("KEY_URL")
        val toolbar = findViewById<View>(com.sybevik.jianshu.R.id.toolbar)
        toolbar.visibility = View.GONE
        mViewBuilder.setUnusedAttr(com.sybevik.jianshu.R.id.toolbar_add)
        tvShare = mViewBuilder.build() as TextView?
        if (tvShare != null) {
            tvShare?.setTextSize(14f)
            tvShare?.setText(getString(R.string.share))
            tvShare?.setVisibility(View.VISIBLE)
            tvShare?.setOnClickListener(this)
            tvShare?.setEnabled(false)
        }
        mViewBuilder.setUnusedAttr(com.sybevik.jianshu.R.id.progress_bar)
        mViewBuilder.setCommonBgBackground()
        mProgressBar = mViewBuilder.build() as ProgressBar?
        mECWebView = ECWebView(this)
        mViewBuilder.setUnusedAttr(com.obrovan.group.R.id.root_layout)
        mViewBuilder.setCommonBgBackground()
        rootLayout = mViewBuilder.build() as LinearLayout?
        if (rootLayout != null) {
            rootLayout?.addView(
                mECWebView, LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
            )
        }
        val iYouzan = d(this)
        mECWebView?.a(iYouzan)
        mECWebView?.setWebChromeClient(object : WebChromeClient() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                if (newProgress == 100) {
                    mProgressBar?.setVisibility(View.GONE)
                    tvShare?.setEnabled(true)
                } else {
                    mProgressBar?.setVisibility(View.VISIBLE)
                    mProgressBar?.setProgress(newProgress)
                }
                super.onProgressChanged(view, newProgress)
            }

            override fun onReceivedTitle(view: WebView?, title: String?) {
                super.onReceivedTitle(view, title)
            }
        })
        iYouzan.a(object : e {
            override fun consumeSuccess() {
                mECWebView?.b()
            }

            override fun fail(errocode: Int) {
                // Only error code 1 shows a toast; other codes are ignored.
                if (errocode == 1) {
                    SafeToast.showToast(this@ECMallActivity, "token失效了", Toast.LENGTH_SHORT)
                }
            }

            override fun goBack() {
                // Posted to the main thread so that the back handling and web view calls run
                // there, whatever thread the callback arrives on.
                ThreadUtil.runOnMainThread {
                    onBackPressed()
                }
            }

            override fun earnGold() {}
        })
        // A non-empty URL extra is loaded first; otherwise a null authorityUrl loads an empty URL.
        val targetUrl = if (!TextUtils.isEmpty(mUrl)) mUrl ?: "" else authorityUrl ?: ""
        mECWebView?.apply {
            loadUrl(targetUrl)
            // Passes the same URL to the analytics JS bridge hook after the real load.
            JSHookAop.loadUrl(this, targetUrl)
        }
    }

    override fun onDestroy() {
        // The view is removed from the layout before it is destroyed. The field is then cleared,
        // so authorityUrl returns an empty string afterwards.
        rootLayout?.removeView(mECWebView)
        mECWebView?.destroy()
        mECWebView = null
        super.onDestroy()
    }

    companion object {
        const val VENDOR = "福利"
        /**
         * Opens the activity with no URL, so onCreate falls back to authorityUrl.
         */
        fun start(context: Context?) {
            start(context, null, null)
        }

        /**
         * A null context does nothing. An empty URL or a null event is left out of the intent, and
         * onCreate then reads null for that extra.
         */
        fun start(context: Context?, url: String?, event: TraceEventMessage?) {
            if (context != null) {
                val intent = Intent(context, ECMallActivity::class.java)
                if (!TextUtils.isEmpty(url)) {
                    intent.putExtra("KEY_URL", url)
                }
                if (event != null) {
                    intent.putExtra("KEY_DATA", event)
                }
                context.startActivity(intent)
            }
        }
    }
}
