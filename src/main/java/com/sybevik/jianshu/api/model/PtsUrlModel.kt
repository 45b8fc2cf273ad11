/*
 * Handles the my-points route: logged-out users get the login-prompt activity, and logged-in users
 * get ArticleUrls.POINTS_URL in the in-app browser plus a tracking event.
 */
package com.sybevik.jianshu.api.model

import android.app.Activity
import android.content.Context
import android.net.Uri
import com.sybevik.jianshu.api.excutor.IJSUrlExecutor
import com.sybevik.jianshu.core.common.ArticleUrls
import com.sybevik.jianshu.core.common.LoginChecker
import com.sybevik.jianshu.core.http.models.TraceEventMessage
import com.sybevik.jianshu.ui.h5.BrowserActivity
import com.sybevik.jianshu.ui.user.userinfo.UnloginCommonActivity
import com.obrovan.jshulib.Analytics

/**
 * 我的积分URL处理
 */
class PtsUrlModel : IJSUrlExecutor {

    override fun execute(context: Context, uri: Uri?, params: ArrayList<String>, from: TraceEventMessage): Boolean {

        if (!LoginChecker.isLoggedIn()) {
            UnloginCommonActivity.start(context as Activity, "我的积分")
        } else {
            BrowserActivity.open(context, ArticleUrls.POINTS_URL)
            Analytics.track(context, "view_points_page")
        }
        // True on both branches, so callers treat the route as handled whatever the login state.
        return true
    }

    companion object {

        /**
         * This key is distinct from "/pts/mall", so the two routes map to separate classes.
         */
        const val FORMAT_PTS = "/pts/"
    }
}
