/*
 * Differs from H5Fragment only in supplying a NestedScrollWebView as its web view, and builds its
 * own arguments.
 */
package com.sybevik.jianshu.ui.h5

import android.os.Bundle
import com.sybevik.jianshu.core.http.models.TraceEventMessage
import com.sybevik.jianshu.ui.h5.view.AppH5WebView
import com.sybevik.jianshu.ui.h5.view.NestedScrollWebView

/**
 * 使用嵌套滚动机制的H5Fragment
 */
class NestedScrollH5Fragment : H5Fragment() {

    override fun createWebView(): AppH5WebView = NestedScrollWebView(activity)

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        /**
         * Always stores false under KEY_BOOLEAN and stores a null url as an empty string;
         * closeTypeSoftware goes under KEY_LAYER_TYPE_SOFTWARE, which newInstance in
         * H5LazyLoadFragment does not set.
         */
        fun create(url: String?, isFromMain: Boolean, closeTypeSoftware: Boolean): NestedScrollH5Fragment {
            return NestedScrollH5Fragment().apply {
                val bundle = Bundle()
                bundle.putString("KEY_URL", url ?: "")
                bundle.putSerializable("KEY_DATA", TraceEventMessage())
                bundle.putBoolean("KEY_BOOLEAN", false)
                bundle.putBoolean("KEY_BOOLEAN2", isFromMain)
                bundle.putBoolean("KEY_LAYER_TYPE_SOFTWARE", closeTypeSoftware)
                this.arguments = bundle
            }
        }
    }
}
