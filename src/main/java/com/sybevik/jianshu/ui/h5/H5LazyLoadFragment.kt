/*
 * Loads the page URL only once the view exists and the fragment is visible to the user, and
 * refreshes the page on later visible checks. initData prepares mLink and, for app H5 URLs or
 * debug builds, attaches the JS bridge to the web view without loading anything. onActivityCreated
 * makes the first visibility check, and refreshAtUserVisible then does either the first load or a
 * refresh. isLoadData tells those two cases apart. progressFirstLoad is shown for the first load
 * and for retries, and is hidden when loading finishes.
 */
package com.sybevik.jianshu.ui.h5

import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.util.SparseArray
import android.view.View
import com.sybevik.jianshu.core.http.models.TraceEventMessage
import com.sybevik.jianshu.core.jsbridge.util.JsBridgeUtil
import com.sybevik.jianshu.ui.h5.bridge.JsBridgeCaller
import com.sybevik.jianshu.ui.h5.jsbridge.H5JsBridge
import com.obrovan.haruki.R
import com.sensorsdata.analytics.android.sdk.jsbridge.JSHookAop
import fr.castorflex.android.circularprogressbar.CircularProgressBar
import jianshu.foundation.debug.BuildTypeChecker

/**
 * 页面对用户可见时才加载链接的H5Fragment
 */

class H5LazyLoadFragment : H5Fragment() {

    /**
     * Becomes true only after a non-empty link has been handed to the web view; while it is false,
     * each visible check tries the first load again instead of refreshing.
     */
    private var isLoadData = false
    private var progressFirstLoad: CircularProgressBar? = null

    companion object {
        /**
         * A null url is stored as an empty string; showToolBar goes under KEY_BOOLEAN and
         * fromMainActivity under KEY_BOOLEAN2.
         */
        fun newInstance(url: String?, showToolBar: Boolean, fromMainActivity: Boolean): H5LazyLoadFragment {
            return H5LazyLoadFragment().apply {
                val bundle = Bundle()
                bundle.putString("KEY_URL", url ?: "")
                bundle.putSerializable("KEY_DATA", TraceEventMessage())
                bundle.putBoolean("KEY_BOOLEAN", showToolBar)
                bundle.putBoolean("KEY_BOOLEAN2", fromMainActivity)
                this.arguments = bundle
            }
        }
    }

    override fun initData() {
        startTime = System.currentTimeMillis()
        mLink = urlAppendReadMode(mLink)
        if (TextUtils.isEmpty(mLink)) {
            return
        }
        // The bridge is set up for app H5 URLs, or for any URL in debug builds; activity!! means
        // this must run while the fragment is attached.
        if (JsBridgeUtil.isJianshuAppH5Url(mLink) || BuildTypeChecker.isDebug()) {
            mCallbackIdMap = SparseArray<String>()
            mJavaScriptNativeBridge = H5JsBridge(activity!!, Handler(), this, mWebView)
            mWebView?.addJavascriptInterface(mJavaScriptNativeBridge, JsBridgeUtil.BRIDGE_NAME)
            mAppCallJsPresenter = JsBridgeCaller(this, mJavaScriptNativeBridge)
        }
    }

    override fun initView(rootView: View?) {
        super.initView(rootView)
        progressFirstLoad = rootView?.findViewById(R.id.progress_first_load)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        refreshAtUserVisible()
    }

    override fun onRetryClicked() {
        progressFirstLoad?.visibility = View.VISIBLE
        super.onRetryClicked()
    }

    override fun onWebViewLoadFinished() {
        super.onWebViewLoadFinished()
        if (this.isActive) {
            progressFirstLoad?.visibility = View.GONE
        }
    }

    override fun refreshAtUserVisible() {
        // Does nothing until the view is initialized and the fragment is visible to the user.
        if (isViewInitialized && userVisibleHint) {
            if (isLoadData) {
                onRefreshPage()
            } else {
                mLink = urlAppendReadMode(mLink)
                if (!TextUtils.isEmpty(mLink)) {
                    progressFirstLoad?.visibility = View.VISIBLE
                    mWebView?.run {
                        this.loadUrl(mLink)
                        JSHookAop.loadUrl(this, mLink)
                    }

                    isLoadData = true
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }
}
