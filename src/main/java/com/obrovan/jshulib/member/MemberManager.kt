/*
 * Opens the membership club page and its prompt dialog through one shared instance. Both jump
 * methods first log a "vipclub_page_from" event carrying the origin, then open ApiUrls.club. One
 * routes through UrlRouter with a trace message whose source is that origin. The other starts a
 * browser for a result through the business bus. The companion constants are origin labels, such
 * as MINE_DIALOG, which MemberCommonDialog passes in.
 */
package com.obrovan.jshulib.member

import android.app.Activity
import android.content.Context
import androidx.fragment.app.FragmentActivity
import com.sybevik.jianshu.core.http.models.TraceEventMessage
import com.sybevik.jianshu.core.utils.ApiUrls
import com.obrovan.jshulib.urlroute.UrlRouter
import com.obrovan.wireless.tracker.EventTracker
import jianshu.foundation.bus.BusinessBus

class MemberManager {

    fun jumpToMemberWebPage(
        context: Context,
        origin: String?
    ) {

        EventTracker.trackContextListEvent(
                context, "vipclub_page_from",
                EventTracker.toStringList("origin"),
                EventTracker.toList(origin)
        )
        UrlRouter.openUrlWithTrace(context, ApiUrls.club, TraceEventMessage().apply {
            source = origin
        })
    }

    fun jumpToMemberWebPageForResult(
        activity: Activity,
        requestCode: Int,
        origin: String
    ) {
        EventTracker.trackContextListEvent(
                activity, "vipclub_page_from",
                EventTracker.toStringList("origin"),
                EventTracker.toList(origin)
        )
        // The result returns to this activity under requestCode. Here the origin reaches only the
        // tracking event, not a trace message.
        BusinessBus.post(
                activity, "mainApps/startBrowserForResult",
                ApiUrls.club, requestCode
        )
    }

    fun showMemberCommonDialog(
        dialogTitle: String,
        dialogContent: String,
        dialogJumpUrl: String,
        btnText:String,
        activity: FragmentActivity
    ) {
        // All setters run before show, because the dialog copies its arguments into its views only
        // when its activity is created.
        MemberCommonDialog.newInstance()
            .setTitle(dialogTitle)
            .setContent(dialogContent)
            .setJumpUrl(dialogJumpUrl)
            .setBtnText(btnText)
            .show(activity)
    }

    companion object{
        const val MINE_ENTRANCE = "我的页面固定入口"
        const val MINE_AVATAR = "我的页面头像旁"
        const val MINE_USER_CENTER_AVATAR = "用户中心头像旁"
        const val MINE_DIALOG = "弹框触发"
        const val SHARE_ARTICLE_AS_PIC = "文章图片分享"
        const val MINE_NOVEL_FREE_MEMBER = "连载页会员免费读"

        /**
         * Always returns the single instance built when the companion is initialised.
         */
        val instance:MemberManager
            get() = mMemberManager

        private var mMemberManager = MemberManager()
    }
}
