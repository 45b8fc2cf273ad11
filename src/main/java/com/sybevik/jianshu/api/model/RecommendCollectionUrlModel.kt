/*
 * Handles the /recommendations/collections link, sending a signed-out user to login and a
 * signed-in user to the recommendation screen.
 */
package com.sybevik.jianshu.api.model

import android.content.Context
import android.net.Uri
import com.sybevik.jianshu.core.http.models.TraceEventMessage
import com.sybevik.jianshu.core.utils.LoginChecker
import com.sybevik.jianshu.ui.subscribe.addsubscribe.RecommendUserOrSubjectActivity
import com.obrovan.jshulib.urlroute.IJSUrlExecutor
import com.obrovan.jshulib.urlroute.UrlRouteField
import jianshu.foundation.bus.BusinessBus

class RecommendCollectionUrlModel : IJSUrlExecutor {
    override fun execute(context: Context, uri: Uri?, groups: ArrayList<String>, from: TraceEventMessage): Boolean {
        // The login state is read each time the link runs; the result of the login post is not
        // checked.
        if (!LoginChecker.isLoggedIn()) {
            BusinessBus.post(context, "login/callCommonLoginActivity")
        } else {
            // 2 selects the collection recommendations
            RecommendUserOrSubjectActivity.start(context, 2)
        }
        // True is returned on both branches, so the router never treats this link as unhandled.
        return true
    }

    companion object {
        @UrlRouteField
        const val FORMAT_RECOMMENDATIONS_COLLECTIONS = "/recommendations/collections"
    }

}
