/*
 * Opens the top-article list for both trending routes. When a non-empty type segment is present,
 * it is passed on so the list starts on that ranking type. The bare "/trending/" route, or an
 * empty type, opens the list with its plain start call. Every path returns true.
 */
package com.sybevik.jianshu.api.model

import android.content.Context
import android.net.Uri
import android.text.TextUtils

import com.sybevik.jianshu.core.http.models.TraceEventMessage
import com.sybevik.jianshu.ui.discovery.views.TopArticleListActivity
import com.obrovan.jshulib.urlroute.IJSUrlExecutor
import com.obrovan.jshulib.urlroute.UrlRouteField

import java.util.ArrayList

class TrendingUrlModel : IJSUrlExecutor {
    companion object {
        @UrlRouteField
        const val FORMAT_TRENDING = "/trending/"
        @UrlRouteField
        const val FORMAT_TRENDING_TYPE = "/trending/:type/"
    }

    override fun execute(context: Context, dataUri: Uri?, params: ArrayList<String>, from: TraceEventMessage): Boolean {
        // A missing parameter and an empty-string parameter both end in the same plain start call.
        if (params.isNotEmpty()) {
            val rankType = params[0]
            if (TextUtils.isEmpty(rankType)) {
                TopArticleListActivity.start(context)
            } else {
                TopArticleListActivity.startWithType(context, rankType)
            }
        } else {
            TopArticleListActivity.start(context)
        }
        return true
    }
}
