/*
 * Opens the user's bookcase from /bookshelf/ links, choosing the starting tab from the optional
 * :type group. A plain /bookshelf/ link opens the default page without any login check. With a
 * type, a signed-in user gets the chosen tab, while a signed-out user is sent to login.
 */
package com.sybevik.jianshu.api.model

import android.content.Context
import android.net.Uri
import com.sybevik.jianshu.core.http.models.TraceEventMessage
import com.sybevik.jianshu.core.utils.LoginChecker
import com.sybevik.jianshu.ui.user.account.wallet.activity.MineBookCaseActivity
import com.obrovan.jshulib.urlroute.IJSUrlExecutor
import com.obrovan.jshulib.urlroute.UrlRouteField
import jianshu.foundation.bus.BusinessBus

class MineBookShelfUrlModel : IJSUrlExecutor {
    override fun execute(context: Context, uri: Uri?, groups: ArrayList<String>, from: TraceEventMessage): Boolean {
        // No group means the plain route matched, so the default page opens right away.
        if (groups.isEmpty()) {
            MineBookCaseActivity.launch(context)
            return true
        }

        // Tab index of the bookcase page: 0 followed, 1 bought books, 2 bought articles
        val type: Int
        // For /bookshelf/bought_book/ the group is bought_book, giving type 1; any unknown name,
        // such as abc, falls back to 0.
        when (groups[0]) {
            CONST_NAME_BOUGHT_ARTICLE -> type = 2
            CONST_NAME_BOUGHT_BOOK -> type = 1
            CONST_NAME_FOLLOWED -> type = 0
            else -> type = 0
        }

        if (!LoginChecker.isLoggedIn()) {
            // A non-null result from the bus means a login handler took the action, so nothing
            // else opens. A null result falls through to the default bookcase page below, and the
            // chosen type is lost.
            if ((BusinessBus.post(context, "login/callCommonLoginActivity") != null)) {
                return true
            }
        } else {
            MineBookCaseActivity.launch(context, type)
            return true
        }

        // Reached only when the user is signed out and the login post returned null.
        MineBookCaseActivity.launch(context)
        return true
    }

    companion object {
        const val CONST_NAME_BOUGHT_BOOK = "bought_book"
        const val CONST_NAME_BOUGHT_ARTICLE = "bought_article"
        const val CONST_NAME_FOLLOWED = "followed"

        @UrlRouteField
        const val FORMAT_MINE_BOOKSHELF = "/bookshelf/"

        @UrlRouteField
        const val FORMAT_MINE_BOOKSHELF_ACCURATE = "/bookshelf/:type/"
    }

}
