/*
 * Opens the wallet screen for the "/wallet/" route, but only for a signed-in user. A signed-out
 * user instead gets the common-login request posted to the business bus. Nothing in the URI or
 * parameters is read, and true is returned whichever branch runs.
 */
package com.sybevik.jianshu.api.model

import android.content.Context
import android.net.Uri

import com.sybevik.jianshu.core.http.models.TraceEventMessage
import com.sybevik.jianshu.core.utils.LoginChecker
import com.sybevik.jianshu.ui.user.userinfo.UserWalletActivity
import com.obrovan.jshulib.urlroute.IJSUrlExecutor
import com.obrovan.jshulib.urlroute.UrlRouteField

import java.util.ArrayList

import jianshu.foundation.bus.BusinessBus

class UserWalletUrlModel : IJSUrlExecutor {
    override fun execute(context: Context, dataUri: Uri?, params: ArrayList<String>, from: TraceEventMessage): Boolean {
        if (!LoginChecker.isLoggedIn()) {
            BusinessBus.post(context, "login/callCommonLoginActivity")
        } else {
            UserWalletActivity.start(context)
        }
        return true
    }

    companion object {
        @UrlRouteField
        const val FORMAT_USER_WALLET = "/wallet/"
    }


}
