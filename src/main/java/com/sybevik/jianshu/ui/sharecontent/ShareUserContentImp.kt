/*
 * Produces URL-type share data for a user profile, with avatar thumbnails at two sizes and content
 * text chosen by channel and by whether the profile belongs to the signed-in user. For other
 * users, getContent first runs getUserWeiboInfo, which stores a linked-account nickname in a field
 * that the same call then reads.
 */
package com.sybevik.jianshu.ui.sharecontent

import android.text.TextUtils
import com.sybevik.jianshu.core.http.models.UserRB
import com.sybevik.jianshu.core.user.UserSessionManager
import haruki.jianshu.com.jsshare.share.model.ShareData
import jianshu.foundation.util.ImageUrlUtil

class ShareUserContentImp(var mUser: UserRB) : ShareData {
    /**
     * Written by getUserWeiboInfo during getContent; it keeps its earlier value when no matching
     * account is found.
     */
    var weiboNickname: String? = ""
    /**
     * Set by setChannel; until then -1 takes the non-10 branch.
     */
    var mChannel = -1

    override fun getShareType(): String = "share_type_url"

    override fun getUrl(): String = "https://www.inkpage.example/u/${mUser.slug}"

    override fun getTitle(): String = "推荐作者 : ${mUser.nickname}"

    override fun getImage(): String = ImageUrlUtil.thumbnailUrl(mUser.getAvatar(), 50, 50)

    override fun getThumbImage(): String = ImageUrlUtil.thumbnailUrl(mUser.getAvatar(), 85, 85)

    override fun getDesc(): String = "推荐墨页作者 ：" + mUser.nickname

    override fun getContent(): Any {
            val content = StringBuilder()
            if (mChannel == 10) {
                content.append("《" + mUser.getNickname() + "》")
                content.append(url)
            } else {
                // Compares against the session's current user id on each call instead of a value
                // cached at construction.
                if (mUser.id == UserSessionManager.getInstance().currentUserId) {
                    content.append("我正在使用墨页，我是墨页作者：")
                    content.append(mUser.getNickname())
                    content.append("，快来关注我的内容更新")
                    // Both non-10 branches add the same tracking query parameters after the
                    // profile link.
                    content.append(url).append("?utm_campaign=haruki&utm_content=user&utm_medium=reader_share")
                } else {
                    content.append("推荐墨页作者：")
                    content.append(mUser.getNickname())
                    getUserWeiboInfo(mUser)
                    // Only a non-empty nickname adds the "( @name )" part.
                    if (!TextUtils.isEmpty(weiboNickname)) {
                        content.append("( @")
                        content.append(weiboNickname)
                        content.append(" )")
                    }
                    content.append("，快来墨页关注TA的内容更新")
                    content.append(url).append("?utm_campaign=haruki&utm_content=user&utm_medium=reader_share")
                }
                // Channel 3 adds the download invitation after the link; channel 10 never reaches
                // here.
                if (mChannel == 3) {
                    content.append("（下载@墨页 App，创作你的创作 https://social.example/inkpage）")
                }
            }
            return content.toString()
        }

    override fun setChannel(channel: Int) {
        mChannel = channel
    }

    override fun getAnalysisType(): String = "用户"

    /**
     * Account names match "weibo" ignoring case; if several match, the last one's nickname is
     * kept.
     */
    private fun getUserWeiboInfo(userRB: UserRB) {
        userRB.public_snses.forEach {
            if (it.name?.equals("weibo", true) == true) {
                weiboNickname = it.nickname
            }
        }
    }
}
