/*
 * Opens the profile-editing screen for the settings-profile route. The screen is started for a
 * result, so the result returns to the Activity that context refers to. A signed-out user instead
 * gets the common-login request posted to the business bus. True is returned in both cases.
 */
package com.sybevik.jianshu.api.model

import android.app.Activity
import android.content.Context
import android.net.Uri

import com.sybevik.jianshu.core.http.models.TraceEventMessage
import com.sybevik.jianshu.core.utils.LoginChecker
import com.sybevik.jianshu.ui.user.settings.edituserinfo.activity.EditUserInfoActivityNew
import com.obrovan.jshulib.urlroute.IJSUrlExecutor
import com.obrovan.jshulib.urlroute.UrlRouteField

import java.util.ArrayList

import jianshu.foundation.bus.BusinessBus

class UserEditInfoUrlModel : IJSUrlExecutor {
    override fun execute(context: Context, dataUri: Uri?, params: ArrayList<String>, from: TraceEventMessage): Boolean {
        if (!LoginChecker.isLoggedIn()) {
            BusinessBus.post(context, "login/callCommonLoginActivity")
        } else {
            // The cast means this route needs an Activity context when the user is signed in.
            EditUserInfoActivityNew.launchForResult(context as Activity)
        }
        return true
    }

    companion object {
        @UrlRouteField
        const val FORMAT_USER_EDITINFO = "/settings/profile/"
    }
}
