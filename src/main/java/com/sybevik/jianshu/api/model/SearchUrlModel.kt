/*
 * Opens the search screen for the search route, prefilled with the URI's "q" query parameter when
 * it is non-empty. Only the prefilled case logs a search-click event, tagged "其他", before the
 * screen opens. Otherwise search starts with an empty string.
 */
package com.sybevik.jianshu.api.model

import android.content.Context
import android.net.Uri
import android.text.TextUtils

import com.sybevik.jianshu.core.http.models.TraceEventMessage
import com.obrovan.jshulib.urlroute.IJSUrlExecutor
import com.obrovan.jshulib.urlroute.UrlRouteField
import com.obrovan.wireless.search.SearchActivity
import com.obrovan.wireless.tracker.EventTracker

import java.util.ArrayList

class SearchUrlModel : IJSUrlExecutor {
    override fun execute(context: Context, dataUri: Uri?, params: ArrayList<String>, from: TraceEventMessage): Boolean {
        // Stays null when the URI is null, has no "q", or has an empty "q". For example,
        // "/search?q=" takes the unprefilled branch without tracking.
        var keywords: String? = null
        @Suppress("FoldInitializerAndIfToElvis")
        if (dataUri != null) {
            keywords = dataUri.getQueryParameter("q")
            if (keywords == null) {
                keywords = null
            } else if (TextUtils.isEmpty(keywords)) {
                keywords = null
            }
        }
        if (keywords == null) {
            SearchActivity.start(context, "")
        } else {
            EventTracker.trackSearchClick(context, "其他")
            SearchActivity.start(context, keywords)
        }

        return true;
    }

    companion object {
        @UrlRouteField
        const val FORMAT_SEARCH = "/search"
    }
}
