package com.obrovan.jshulib.member

import android.widget.ImageView
import com.sybevik.jianshu.core.http.models.CommonUser

/**
 * Shows a user's member badge (see MemberBadgeUtil).
 */
class MemberBadgeHelper {
    companion object {
        @JvmStatic
        fun showBadge(badgeImageView: ImageView, user: CommonUser?) {
            if (user != null) {
                MemberBadgeUtil.initMemberBadge(badgeImageView, user)
            }
        }
    }
}
