/*
 * Handles the recommended-notes route. A signed-out user gets the common-login request posted to
 * the business bus. A signed-in user gets the article list opened for one fixed category. The URI,
 * path parameters and trace message are never read.
 */
package com.sybevik.jianshu.api.model

import android.content.Context
import android.net.Uri

import com.sybevik.jianshu.core.http.models.SortRB
import com.sybevik.jianshu.core.http.models.TraceEventMessage
import com.sybevik.jianshu.core.utils.LoginChecker
import com.sybevik.jianshu.ui.discovery.views.ArticleListActivity
import com.obrovan.jshulib.urlroute.IJSUrlExecutor
import com.obrovan.jshulib.urlroute.UrlRouteField

import java.util.ArrayList

import jianshu.foundation.bus.BusinessBus

class RecommendNoteUrlModel : IJSUrlExecutor {
    override fun execute(context: Context, dataUri: Uri?, params: ArrayList<String>, from: TraceEventMessage): Boolean {
        if (!LoginChecker.isLoggedIn()) {
            BusinessBus.post(context, "login/callCommonLoginActivity")
        } else {
            // Only id 56 and the name "新上榜" are set, so this route always opens that same
            // category.
            var sortRB = SortRB()
            sortRB.id = 56
            sortRB.name = "新上榜"
            ArticleListActivity.start(context, sortRB)
        }
        // True is returned on both branches, even when only the login request was posted.
        return true
    }

    companion object {
        @UrlRouteField
        const val FORMAT_RECOMMENDATIONS_NOTES = "/recommendations/notes"
    }
}
