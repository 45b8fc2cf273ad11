/*
 * Handles the points-mall route. A logged-out user is sent to the login-prompt activity labelled
 * for the mall, while a logged-in user's mall URL is fetched through PointsRepository and opened
 * in the in-app browser.
 */
package com.sybevik.jianshu.api.model

import android.app.Activity
import android.content.Context
import android.net.Uri
import com.sybevik.jianshu.api.excutor.IJSUrlExecutor
import com.sybevik.jianshu.core.common.LoginChecker
import com.sybevik.jianshu.core.http.callback.SimpleCallback
import com.sybevik.jianshu.core.http.models.PtsModelRb
import com.sybevik.jianshu.core.http.models.TraceEventMessage
import com.sybevik.jianshu.ui.h5.BrowserActivity
import com.sybevik.jianshu.ui.user.userinfo.UnloginCommonActivity
import com.obrovan.jshulib.Analytics
import com.obrovan.jshulib.api.PointsRepository

/**
 * 积分商城URL处理
 */
class PtsMallUrlModel : IJSUrlExecutor {

    override fun execute(context: Context, uri: Uri?, params: ArrayList<String>, from: TraceEventMessage): Boolean {

        if (!LoginChecker.isLoggedIn()) {
            // The context must be an Activity here, or the cast throws ClassCastException.
            UnloginCommonActivity.start(context as Activity, "积分商城")
        } else {
            PointsRepository.fetchMallUrl(object : SimpleCallback<PtsModelRb>() {
                override fun onSuccess(ptsModelRb: PtsModelRb?) {
                    // A null response skips both opening the page and the tracking event.
                    if (ptsModelRb == null) return
                    BrowserActivity.open(context, ptsModelRb.url)
                    Analytics.track(context, "points_store")
                }
            })
        }
        // Returns true on both paths, before the async fetch has finished.
        return true
    }

    companion object {

        /**
         * Because the name starts with FORMAT, the manager maps "/pts/mall" to this class.
         */
        const val FORMAT_PTS_MALL = "/pts/mall"
    }
}
