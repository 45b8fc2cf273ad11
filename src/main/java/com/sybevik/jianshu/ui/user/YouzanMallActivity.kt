/*
 * Shows a Youzan mall web page inside an activity and wires it into the app's login, sharing and
 * analytics. onCreate builds the toolbar, progress bar and a YouzanBrowser placed in the root
 * layout, subscribes handlers to the browser's events, loads the URL and then starts auth. Auth
 * fetches a token from the app's API and syncs it into both YouzanSDK and the browser. A logged-in
 * user gets a login token with cookie fields, and anyone else gets a bare access token. The
 * browser field is shared by all handlers and is nulled in onDestroy, so most handlers reach it
 * through safe calls.
 */
package com.sybevik.jianshu.ui.user

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.MenuItem
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import com.sybevik.jianshu.R
import com.sybevik.jianshu.common.base.activity.BaseJianShuActivity
import com.sybevik.jianshu.common.rxjava.events.LoginStatusEvent
import com.sybevik.jianshu.core.http.HttpClientManager
import com.sybevik.jianshu.core.http.callback.BaseResponseObserver
import com.sybevik.jianshu.core.http.models.TraceEventMessage
import com.sybevik.jianshu.core.http.models.youzan.YouzanAuthModel
import com.sybevik.jianshu.core.utils.LoginChecker
import com.sybevik.jianshu.ui.sharecontent.ShareBrowserPageContentImp
import com.sybevik.jianshu.util.YouzanManager
import com.obrovan.jshulib.ad.util.AdUrlResolver
import com.obrovan.wireless.tracker.EventTracker
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import com.sensorsdata.analytics.android.sdk.jsbridge.JSHookAop
import com.youzan.androidsdk.YouzanSDK
import com.youzan.androidsdk.YouzanToken
import com.youzan.androidsdk.basic.YouzanBrowser
import com.youzan.androidsdk.event.AbsAddToCartEvent
import com.youzan.androidsdk.event.AbsAddUpEvent
import com.youzan.androidsdk.event.AbsAuthEvent
import com.youzan.androidsdk.event.AbsBuyNowEvent
import com.youzan.androidsdk.event.AbsChooserEvent
import com.youzan.androidsdk.event.AbsPaymentFinishedEvent
import com.youzan.androidsdk.event.AbsShareEvent
import com.youzan.androidsdk.model.goods.GoodsOfCartModel
import com.youzan.androidsdk.model.goods.GoodsOfSettleModel
import com.youzan.androidsdk.model.goods.GoodsShareModel
import com.youzan.androidsdk.model.trade.TradePayFinishedModel

import haruki.jianshu.com.jsshare.share.ShareDialog
import haruki.jianshu.com.jsshare.share.ShareItemFactory

import jianshu.foundation.bus.BusinessBus

class YouzanMallActivity : BaseJianShuActivity(), View.OnClickListener {

    /**
     * Created in onCreate and torn down, then set to null, in onDestroy.
     */
    private var youzanBrowser: YouzanBrowser? = null
    private var mTitle: String? = null
    /**
     * The KEY_URL extra, or the mall address when that extra is absent.
     */
    private var mUrl: String? = null
    /**
     * Only its source is read, as the "from" value of the open-store analytics event.
     */
    private var mEvent: TraceEventMessage? = null
    /**
     * Starts disabled and is enabled once a page first reaches 100 percent progress.
     */
    private var tvShare: TextView? = null
    private var mProgressBar: ProgressBar? = null
    private var rootLayout: LinearLayout? = null

    /**
     * Handles the browser's auth request. A logged-in user gets a login token. A guest on a page
     * that needs login is routed to the login screen and no token is fetched here. Otherwise the
     * guest gets an anonymous token.
     */
    private fun callYouzanAuth(needLogin: Boolean) {
        if (LoginChecker.isLoggedIn()) {
            loginYouzan()
        } else {
            if (needLogin) {
                BusinessBus.post(this, "login/callCommonLoginActivity")
            } else {
                initYouzanToken()
            }
        }
    }

    /**
     * Fetches a token holding only an access token, with no cookie. A null model is ignored, so
     * the SDK and browser keep whatever token they had.
     */
    private fun initYouzanToken() {
        HttpClientManager.getApiService().fetchYouzanToken()
                .compose(bindUntilDestroy())
                .compose(HttpClientManager.wrapResponse())
                .subscribe(object : BaseResponseObserver<YouzanAuthModel>() {
                    override fun onSuccess(youzanAuthModel: YouzanAuthModel?) {
                        if (youzanAuthModel != null) {
                            val token = YouzanToken()
                            token.accessToken = youzanAuthModel.access_token
                            // The token goes to the SDK with the application context and to this
                            // browser. The browser may already be null if the response arrives
                            // after onDestroy.
                            YouzanSDK.sync(applicationContext, token)
                            youzanBrowser?.sync(token)
                        }
                    }
                })
    }

    /**
     * Same flow as initYouzanToken, but it also copies the cookie key and value so the mall
     * session carries the user's login.
     */
    private fun loginYouzan() {
        HttpClientManager.getApiService().fetchYouzanLoginToken()
                .compose(bindUntilDestroy())
                .compose(HttpClientManager.wrapResponse())
                .subscribe(object : BaseResponseObserver<YouzanAuthModel>() {
                    override fun onSuccess(youzanAuthModel: YouzanAuthModel?) {
                        if (youzanAuthModel != null) {
                            val token = YouzanToken()
                            token.accessToken = youzanAuthModel.access_token
                            token.cookieKey = youzanAuthModel.cookie_key
                            token.cookieValue = youzanAuthModel.cookie_value
                            YouzanSDK.sync(applicationContext, token)
                            youzanBrowser?.sync(token)
                        }
                    }
                })
    }

    /**
     * Runs once at the end of onCreate, before the page raises any auth event. Unlike
     * callYouzanAuth, it never routes to the login screen.
     */
    private fun preCallYouzanAuth() {
        if (LoginChecker.isLoggedIn()) {
            loginYouzan()
        } else {
            initYouzanToken()
        }
    }

    /**
     * A null model opens nothing. The dialog uses the default share items and takes its content
     * from the model's link, title, description and image.
     */
    private fun share(shareModel: GoodsShareModel?) {
        if (shareModel != null) {
            val shareItems = ShareItemFactory.getDefaultItems()
            val imp = ShareBrowserPageContentImp(shareModel.link, shareModel.title, shareModel.desc, shareModel.imgUrl)
            val shareDialog = ShareDialog.newInstance()
            shareDialog.setItems(shareItems)
            shareDialog.setShareHandler(imp)
            shareDialog.show(this)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only successful results reach the browser, so a cancelled file pick is dropped here. The
        // request code is the one passed in through AbsChooserEvent.
        if (resultCode == RESULT_OK)
            youzanBrowser?.receiveFile(requestCode, data)
    }

    override fun onBackPressed() {
        // pageGoBack returning false means there is no page history, so the activity closes. If
        // the browser is null, null is not equal to false and the press is consumed.
        if (youzanBrowser?.pageGoBack() == false) {
            super.onBackPressed()
        }
    }

    @SensorsDataInstrumented
    override fun onClick(v: View?) {
        when (v?.id) {
            // toolbar_add is the share text view built in onCreate.
            R.id.toolbar_add -> youzanBrowser?.sharePage()
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(com.obrovan.haruki.R.layout.activity_youzan_mall)
        mUrl = intent?.getStringExtra("KEY_URL") ?: YouzanManager.getMallAddress()
        // A missing extra casts to null, and then the analytics source falls back to the default
        // label.
        mEvent = intent?.getSerializableExtra("KEY_DATA") as TraceEventMessage?
        val ivNav = findViewById<View>(R.id.iv_nav)
        ivNav.visibility = View.GONE
        val tvTitle = findViewById<View>(R.id.toolbar_tv) as TextView
        mViewBuilder.setUnusedAttr(R.id.toolbar_add)
        // The view built for toolbar_add becomes the share button.
        tvShare = mViewBuilder.build() as TextView?
        tvShare?.run {
            textSize = 14f
            text = getString(com.obrovan.haruki.R.string.share)
            visibility = View.VISIBLE
            setOnClickListener(this@YouzanMallActivity)
            // Shares are blocked until the first page finishes loading.
            isEnabled = false
        }
        mViewBuilder.setUnusedAttr(R.id.progress_bar)
        mViewBuilder.setCommonBgBackground()
        mProgressBar = mViewBuilder.build() as ProgressBar?

        youzanBrowser = YouzanBrowser(this)
        mViewBuilder.setUnusedAttr(com.obrovan.group.R.id.root_layout)
        mViewBuilder.setCommonBgBackground()
        rootLayout = mViewBuilder.build() as LinearLayout?
        rootLayout?.addView(youzanBrowser, LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT))

        youzanBrowser?.subscribe(object : AbsAuthEvent() {
            override fun call(context: Context?, needLogin: Boolean) {
                callYouzanAuth(needLogin)
            }
        })
        youzanBrowser?.subscribe(object : AbsShareEvent() {
            override fun call(context: Context?, goodsShareModel: GoodsShareModel?) {
                share(goodsShareModel)
            }
        })
        // This and the next three handlers ignore their payloads and send only an event name with
        // VENDOR.
        youzanBrowser?.subscribe(object : AbsAddToCartEvent() {
            override fun call(context: Context?, goodsOfCartModel: GoodsOfCartModel?) {
                val params = EventTracker.createAnalysisParams()
                params.eventName("store_add_cart")
                params.vendor(VENDOR)
                params.send()
            }
        })
        youzanBrowser?.subscribe(object : AbsBuyNowEvent() {
            override fun call(context: Context?, goodsOfCartModel: GoodsOfCartModel?) {
                val params = EventTracker.createAnalysisParams()
                params.eventName("store_buy_now")
                params.vendor(VENDOR)
                params.send()
            }
        })
        youzanBrowser?.subscribe(object : AbsAddUpEvent() {
            override fun call(context: Context?, goodsList: MutableList<GoodsOfSettleModel>?) {
                val params = EventTracker.createAnalysisParams()
                params.eventName("store_pay_now")
                params.vendor(VENDOR)
                params.send()
            }
        })
        youzanBrowser?.subscribe(object : AbsPaymentFinishedEvent() {
            override fun call(context: Context?, tradePayFinishedModel: TradePayFinishedModel?) {
                val params = EventTracker.createAnalysisParams()
                params.eventName("store_pay_success")
                params.vendor(VENDOR)
                params.send()
            }
        })
        youzanBrowser?.subscribe(object : AbsChooserEvent() {
            override fun call(context: Context?, intent: Intent?, requestCode: Int) {
                // The result returns through onActivityResult with this same request code.
                startActivityForResult(intent, requestCode)
            }
        })
        youzanBrowser?.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                // Once enabled, the share button is never disabled again. The progress bar
                // reappears for any later load below 100.
                if (newProgress == 100) {
                    mProgressBar?.visibility = View.GONE//加载完网页进度条消失
                    tvShare?.isEnabled = true
                } else {
                    mProgressBar?.visibility = View.VISIBLE//开始加载网页时显示进度条
                    mProgressBar?.progress = newProgress
                }
                super.onProgressChanged(view, newProgress)
            }

            override fun onReceivedTitle(view: WebView?, title: String?) {
                super.onReceivedTitle(view, title)
                // A title that is an HTTP URL is ignored, so the toolbar keeps the previous title.
                // A null title that passes the check shows the shopping mall string.
                if (!AdUrlResolver.isHttpUrl(title)) {
                    mTitle = title ?: getString(com.obrovan.haruki.R.string.shopping_mall)
                    tvTitle.text = mTitle
                }
            }
        }

        youzanBrowser?.let {
            // If mUrl is null, an empty string is loaded.
            val url = mUrl ?: ""
            it.loadUrl(url)
            JSHookAop.loadUrl(it, url)
        }
        // Starts auth right after the load begins, without waiting for the page to request it.
        preCallYouzanAuth()
        // TextUtils.isEmpty treats null as empty, so the !! is only reached with a non-empty
        // source. A source of "" or null sends the fixed fallback label.
        val from = if (TextUtils.isEmpty(mEvent?.source)) "其他" else mEvent?.source!!
        val params = EventTracker.createAnalysisParams()
        params.eventName("open_js_store")
        params.from(from)
        params.send()
    }

    override fun onDestroy() {
        // Steps run in order: detach from the layout, stop loading, turn off JavaScript, clear
        // history, load a blank page, remove child views, and then destroy.
        youzanBrowser?.run {
            rootLayout?.removeView(this)
            stopLoading()
            val settings = settings
            settings.javaScriptEnabled = false
            clearHistory()
            loadUrl("about:blank")
            JSHookAop.loadUrl(this, "about:blank")
            removeAllViews()
            destroy()
        }
        // Cleared before super.onDestroy so later callbacks find no browser through their safe
        // calls.
        youzanBrowser = null

        super.onDestroy()
    }

    override fun onLoginStatusChange(event: LoginStatusEvent?) {
        // Only an event whose first is true fetches the login token. Any other event leaves the
        // current token in place.
        if (event?.first == true) {
            loginYouzan()
        }
    }

    @SensorsDataInstrumented
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Home finishes the activity and returns true without calling super, tracking the item
            // first.
            android.R.id.home -> {
                finish()
                SensorsDataAutoTrackHelper.trackMenuItem(this, item)
                return true
            }
        }

        // Other items go to super, and the click is tracked after that result is taken.
        val handled = super.onOptionsItemSelected(item)
        SensorsDataAutoTrackHelper.trackMenuItem(this, item)
        return handled
    }

    companion object {
        /**
         * The vendor label attached to every store analytics event sent from this activity.
         */
        const val VENDOR = "有赞"

        fun start(context: Context?) {
            // With no URL and no event, the activity opens the default mall address.
            start(context, null, null)
        }

        /**
         * A null context does nothing. An empty URL is not put into the intent, so the activity
         * falls back to the mall address.
         */
        fun start(context: Context?, url: String?, event: TraceEventMessage?) {
            if (context == null) {
                return
            }
            val intent = Intent(context, YouzanMallActivity::class.java)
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
