/*
 * Shows a URL in an in-app web screen with a toolbar title and a close button. launch puts the URL
 * in an Intent extra, and onCreate reads it into startUrl, binds the views, then sets up the
 * toolbar and the WebView. The WebView and chrome clients keep the title in step with loading.
 * Downloads the page starts are passed to BRDownloadHelper.mBRNativeAdBloc when it is set.
 */
package com.welvodor.overseas.ad.impl.bradsdk.web

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.http.SslError
import android.os.Bundle
import android.webkit.SslErrorHandler
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.welvodor.overseas.R
import com.welvodor.overseas.ad.impl.bradsdk.provider.BRDownloadHelper
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.jsbridge.JSHookAop

import jianshu.foundation.util.LogUtil

class AdxWebActivity : AppCompatActivity() {
    private lateinit var mToolbar: Toolbar
    private lateinit var tvTitle: TextView
    private lateinit var ivNav: ImageView
    private lateinit var mWebView: AdxWebView
    /**
     * Starts as the Intent URL, then is replaced by the WebView's current URL each time a page
     * title arrives.
     */
    private var startUrl: String = ""
    private var readFrom: String? = null



    private fun createWebChromeClient(): AdxWebChromeClient {
        return object : AdxWebChromeClient(this) {
            override fun onReceivedTitle(webView: WebView?, title: String?) {
                super.onReceivedTitle(webView, title)
                if (webView != null) {
                    // A null URL is stored as an empty string, so startUrl never holds null.
                    startUrl = webView.url ?: ""
                }
                tvTitle.text = title
                if (LogUtil.isLogEnabled()) {
                    LogUtil.logInfo("LOG_TAG", "receiveTitle " + title)
                }
            }

        }
    }

    private fun initToolbar() {
        ivNav.setImageResource(R.drawable.zw_icon_close)
        ivNav.setOnClickListener {
            // The check stops a second tap from calling finish again while the screen is already
            // closing.
            if (!(this@AdxWebActivity).isFinishing) {
                (this@AdxWebActivity).finish()
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
    }

    private fun initWebView() {
        // Only url, mimetype and length are forwarded; nothing is forwarded while mBRNativeAdBloc
        // is null.
        mWebView.setDownloadListener { url, _, _, mimetype, length ->
            //系统级别下载监听
            if (BRDownloadHelper.mBRNativeAdBloc != null) {
                BRDownloadHelper.mBRNativeAdBloc!!.setDownLoadData(url, mimetype, length)
            }
        }
        mWebView.webViewClient = object : AdxWebViewClient() {
            override fun onReceivedSslError(
                view: WebView?,
                handler: SslErrorHandler?,
                error: SslError?,
            ) {
                // Cancelling makes the WebView stop loading a page whose certificate check failed.
                handler?.cancel()
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                // The loading text stays until onPageFinished or onReceivedTitle replaces it with
                // the page title.
                tvTitle.setText(R.string.adx_loading)
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                tvTitle.text = view?.title
                if (LogUtil.isLogEnabled()) {
                    LogUtil.logInfo("TAG", "onPageFinished with url " + url)
                }
            }

            // Both overloads defer to the base client, so the WebView keeps its default handling
            // of navigation.
            override fun shouldOverrideUrlLoading(webView: WebView?, webRequest: WebResourceRequest?): Boolean {
                return super.shouldOverrideUrlLoading(webView, webRequest)
            }

            override fun shouldOverrideUrlLoading(webView: WebView?, url: String?): Boolean {
                return super.shouldOverrideUrlLoading(webView, url)
            }
        }
        mWebView.webChromeClient = createWebChromeClient()
        mWebView.loadUrl(startUrl)
        JSHookAop.loadUrl(mWebView, startUrl)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.adx_web_browser)
        // A missing extra, or a null passed to launch, becomes an empty string here.
        startUrl = intent.getStringExtra(KEY_URL) ?: ""
        if (LogUtil.isLogEnabled()) {
            LogUtil.logFor(this, "startUrl " + startUrl)
        }
        mToolbar = findViewById(R.id.toolbar)
        tvTitle = findViewById(R.id.toolbar_tv)
        ivNav = findViewById(R.id.iv_nav)
        mWebView = findViewById(R.id.web_browser)
        // The lateinit views must be bound before these calls, because both set-up methods use
        // them at once.
        initToolbar()
        initWebView()
    }

    companion object {
        private const val KEY_URL = "KEY_URL"
        /**
         * Any Context is accepted, and the URL is passed on as given, including null.
         */
        fun launch(ctx: Context, url: String?) {
            val intent = Intent()
            intent.setClass(ctx, AdxWebActivity::class.java)
            intent.putExtra(KEY_URL, url)
            ctx.startActivity(intent)
        }
    }

}
