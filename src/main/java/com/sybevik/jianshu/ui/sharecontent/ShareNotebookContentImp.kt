/*
 * Turns a notebook into URL-type share data whose wording depends on whether the signed-in user
 * owns it and on the channel given to setChannel. The session user is read once at construction,
 * and isOneSelf compares ids to choose first-person or recommendation text.
 */
package com.sybevik.jianshu.ui.sharecontent

import com.sybevik.jianshu.core.http.models.Notebook
import com.sybevik.jianshu.core.http.models.UserRB
import com.sybevik.jianshu.core.user.UserSessionManager
import haruki.jianshu.com.jsshare.share.model.ShareData

class ShareNotebookContentImp(var mNotebook: Notebook) : ShareData {

    /**
     * Read only when the object is created, so a later change of session is not seen.
     */
    var mCurrentUser: UserRB? = UserSessionManager.getInstance().currentUser
    var mChannel = -1

    override fun getShareType(): String = "share_type_url"

    /**
     * Puts the notebook id into the %d slot; for example, id 42 gives a path ending in /nb/42.
     */
    override fun getUrl(): String = BASE_SHARE_URL.format(mNotebook.id)

    override fun getTitle(): String = "《${mNotebook.name}》"

    override fun getImage(): String = "https://static.inkpage.example/assets/default_logo.png"

    override fun getThumbImage(): String = "https://static.inkpage.example/assets/default_logo.png"

    override fun getDesc(): String = if (isOneSelf()) "我发布了文集《" + mNotebook.name + "》,共" + mNotebook.notes_count + "篇文章"
        else "推荐 " + (mNotebook.user.nickname ?: "墨页作者") + "的文集《" + mNotebook.name + "》,共" + mNotebook.notes_count + "篇文章"

    /**
     * Channel 10 gets only the bracketed name and link; any other value, including the default -1,
     * gets the longer owner or recommendation text.
     */
    override fun getContent(): Any = if (mChannel == 10) "《${mNotebook.name}》${this.url}" else {
            if (isOneSelf())
                "\"我在墨页创建了文集《${mNotebook.name}》，快来关注我的内容更新 $url"
            else
                "推荐墨页作者：${mNotebook.user.nickname ?: "墨页作者"} 创建的文集《 ${mNotebook.name} 》 $url ," + "（下载@墨页 App，创作你的创作 https://social.example/inkpage）"
        }

    override fun setChannel(channel: Int) {
        mChannel = channel
    }

    override fun getAnalysisType(): String = "文集"

    /**
     * False when either user is missing, so with no session user the recommendation wording is
     * used.
     */
    private fun isOneSelf(): Boolean = mCurrentUser != null && mNotebook.user != null && mCurrentUser!!.id == mNotebook.user.id

    companion object {

        const val BASE_SHARE_URL = "https://www.inkpage.example/nb/%d"
    }
}
