/*
 * Handles the /group_application/ link. A signed-out user is sent to the login screen, and a
 * signed-in user gets the group application welcome page, launched with a fixed source label; true
 * is returned either way.
 */
package com.sybevik.jianshu.api.model

import android.content.Context
import android.net.Uri
import com.sybevik.jianshu.core.http.models.TraceEventMessage
import com.sybevik.jianshu.core.utils.LoginChecker
import com.obrovan.jshulib.urlroute.IJSUrlExecutor
import com.obrovan.jshulib.urlroute.UrlRouteField
import com.obrovan.wireless.group.main.activity.GroupApplicationWelcomeActivity
import jianshu.foundation.bus.BusinessBus

class GroupApplicationUrlModel : IJSUrlExecutor {
    override fun execute(context: Context, uri: Uri?, groups: ArrayList<String>, from: TraceEventMessage): Boolean {
        // Unlike the mall route, the negated check puts the login branch first; both routes behave
        // the same.
        if (!LoginChecker.isLoggedIn()) {
            BusinessBus.post(context, "login/callCommonLoginActivity")
        } else {
            // The source label is a constant here and not from.source, so this page never sees
            // where the link came from.
            GroupApplicationWelcomeActivity.launch(context, "链接跳转")
        }
        return true
    }

    companion object {
        @UrlRouteField
        const val FORMAT_GROUP_APPLICATION = "/group_application/"
    }

}
