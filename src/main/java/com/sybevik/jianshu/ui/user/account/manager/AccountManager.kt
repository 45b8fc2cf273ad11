package com.sybevik.jianshu.ui.user.account.manager

import com.sybevik.jianshu.core.http.ApiManager
import com.sybevik.jianshu.core.http.callback.DefaultHttpCallback
import com.sybevik.jianshu.core.http.models.UserRB
import com.sybevik.jianshu.core.user.UserSessionManager

/**
 * Keeps the signed-in user's stored account data fresh after something changed it on the server
 * (a payment from the balance, for example).
 */
object AccountManager {

    /**
     * Reloads the signed-in user and merges the answer into the stored user. Does nothing when
     * nobody is signed in.
     */
    fun refresh() {
        if (UserSessionManager.getInstance().currentUser == null) {
            return
        }
        ApiManager.getInstance().getCurrentUser(object : DefaultHttpCallback<UserRB>() {
            override fun onSuccess(userRB: UserRB?) {
                if (userRB == null) {
                    return
                }
                val finalUser = UserSessionManager.getInstance().currentUser?.mergeMyInfoData(userRB) ?: userRB
                UserSessionManager.getInstance().refreshUser(finalUser)
            }
        })
    }
}
