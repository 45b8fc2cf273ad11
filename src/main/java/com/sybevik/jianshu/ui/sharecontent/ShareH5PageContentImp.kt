/*
 * Builds URL-type share data from optional H5 page arguments and fills in defaults when the
 * arguments or their fields are missing. The title and image pass through the private validators
 * below, and the content joins the chosen text with getUrl().
 */
package com.sybevik.jianshu.ui.sharecontent

import android.net.Uri
import android.text.TextUtils
import com.sybevik.jianshu.core.http.models.h5.ShareH5Obj
import haruki.jianshu.com.jsshare.share.model.ShareData

class ShareH5PageContentImp(var mArgs: ShareH5Obj.Args?) : ShareData {
    override fun getShareType(): String = "share_type_url"

    override fun getUrl(): String? = mArgs?.link ?: "http://www.inkpage.example"

    override fun getTitle(): String? = checkTitleValid(mArgs?.title)

    override fun getImage(): String? = checkImageUrlValid(mArgs?.imageUrl)

    override fun getThumbImage(): String? = checkImageUrlValid(mArgs?.imageUrl)

    override fun getDesc(): String? = mArgs?.description ?: ""

    override fun getContent(): Any? {
            // The description wins when it is non-empty, then the title, then an empty string; a
            // page with neither gives a leading space before the link.
            val desc = if (!TextUtils.isEmpty(mArgs?.description)) mArgs?.description else if (TextUtils.isEmpty(mArgs?.title)) "" else mArgs?.title
            return "$desc ${getUrl()}"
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
        // Null or empty input maps to an empty string, so the image getters never return null.
        return ""
    }

    override fun setChannel(channel: Int) {

    }

    override fun getAnalysisType(): String = "浏览器打开"
}
