package com.sybevik.jianshu.ui.sharecontent

import android.net.Uri
import android.text.TextUtils
import com.sybevik.jianshu.core.http.models.h5.ShareH5Obj
import haruki.jianshu.com.jsshare.share.model.ShareData

class ShareH5PageContentImp(var mArgs: ShareH5Obj.Args?) : ShareData {
    override val shareType: String
        get() = "share_type_url"

    /**
     * A null args object or null link falls back to the fixed site address, so this never returns
     * null.
     */
    override val url: String?
        get() = mArgs?.link ?: "http://www.inkpage.example"

    override val title: String?
        get() = checkTitleValid(mArgs?.title)

    override val image: String?
        get() = checkImageUrlValid(mArgs?.imageUrl)

    override val thumbImage: String?
        get() = checkImageUrlValid(mArgs?.imageUrl)

    override val desc: String?
        get() = mArgs?.description ?: ""

    override val content: Any?
        get() {
            // Uses the description first, then the title, and an empty string when both are empty.
            val desc = if (!TextUtils.isEmpty(mArgs?.description)) mArgs?.description else if (TextUtils.isEmpty(mArgs?.title)) "" else mArgs?.title
            return "$desc ${mArgs?.link}"
        }

    private fun checkTitleValid(title: String?): String? = if (TextUtils.isEmpty(title)) "墨页" else title

    private fun checkImageUrlValid(shareUrl: String?): String {
        if (!TextUtils.isEmpty(shareUrl)) {
            val uri = Uri.parse(shareUrl)
            if (TextUtils.isEmpty(uri.scheme)) {
                return "http:$shareUrl"
            }
            return shareUrl ?: ""
        }
        return ""
    }

    override fun setChannel(channel: Int) {

    }

    override val analysisType: String
        get() = "浏览器打开"
}
