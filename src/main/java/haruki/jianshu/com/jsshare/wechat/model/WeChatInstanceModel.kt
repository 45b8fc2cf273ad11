/*
 * Prepares the settings for a WeChat link share: the init block decides once, at construction,
 * whether the share goes out as a mini-program or as a plain friend or moments link. That choice
 * fixes the thumbnail byte limit, the compression format, the fallback image and the thumbnail
 * URL. The choice uses the constructor values and remote config from AppConfigManager. mImgBytes
 * starts empty and is filled later by whoever loads and compresses the thumbnail.
 */
package haruki.jianshu.com.jsshare.wechat.model

import android.app.Activity
import android.graphics.Bitmap
import android.text.TextUtils

import com.sybevik.jianshu.common.config.AppConfigManager
import com.sybevik.jianshu.core.http.models.article.ArticleDetailModel

import haruki.jianshu.com.jsshare.wechat.util.WechatShareUtil
import haruki.jianshu.com.lib_share.R

import jianshu.foundation.util.ImageUrlUtil

class WeChatInstanceModel(
        var activity: Activity,
        var isShareFriend: Boolean,
        var shareUrl: String,
        var shareDesc: String?,
        var shareTitle: String?,
        var thumbImage: String?,
        var content: Any?
) {

    companion object {
        const val WECHAT_SHARE_TYPE_FIREND = "firend"
        const val WECHAT_SHARE_TYPE_FIRENDCIRCLE = "firendcircle"
        const val WECHAT_SHARE_TYPE_MINIPROGRAM = "miniprogram"

        /**
         * Mini-program thumbnails may be up to 128 * 1024 = 131072 bytes, and normal ones up to
         * 4096 * 8 = 32768 bytes. Compressed bytes must come in strictly below these limits.
         */
        private const val WECHAT_IMAGESIZE_MINIPROGRAM = 128 * 1024
        private const val WECHAT_IMAGESIZE_NORMAL = 4096 * 8

        /**
         * Takes title before desc and reorders them into the constructor's desc-then-title order,
         * so callers must keep this argument order.
         */
        fun toWeChatShareModel(activity: Activity,
                               shareFriend: Boolean,
                               url: String,
                               title: String?,
                               desc: String?,
                               img: String?,
                               content: Any?): WeChatInstanceModel {
            return WeChatInstanceModel(activity, shareFriend, url, desc, title,
                    img, content)
        }

        /**
         * Non-null variant that leaves content null, so checkCanShareAsMiniProgram returns false
         * and the share is always a friend or moments link.
         */
        fun toWeChatShareModel(activity: Activity,
                               shareFriend: Boolean,
                               url: String,
                               title: String,
                               desc: String,
                               img: String): WeChatInstanceModel {
            return WeChatInstanceModel(activity, shareFriend, url, desc, title, img, null)
        }
    }

    /**
     * Stays null until the compressed thumbnail fits under mCurrentImageSize.
     */
    var mImgBytes: ByteArray? = null
    var mCurrentImageSize: Int
    var mCurrentCompressType: Bitmap.CompressFormat
    var mCurrentDefaultImg: String?
    var mCurrentShareType = WECHAT_SHARE_TYPE_FIREND
    var mCurrentImg: String?

    init {
        mCurrentImageSize = WECHAT_IMAGESIZE_NORMAL
        mCurrentCompressType = Bitmap.CompressFormat.PNG
        mCurrentDefaultImg = "https://static.sharesite.example/assets/default_logo.png"
        mCurrentShareType = WECHAT_SHARE_TYPE_FIREND
        // Mini-program shares use a larger JPEG thumbnail and a bundled default image
        if (checkCanShareAsMiniProgram()) {
            mCurrentImageSize = WECHAT_IMAGESIZE_MINIPROGRAM
            mCurrentCompressType = Bitmap.CompressFormat.JPEG
            // Builds an android.resource URI from the drawable's package, type and entry names, so
            // the bundled image can be loaded through the same URL-based image loader.
            mCurrentDefaultImg = "android.resource://${activity.resources.getResourcePackageName(R.drawable.mini_program_default_image)}" +
                    "/${activity.resources.getResourceTypeName(R.drawable.mini_program_default_image)}" +
                    "/${activity.resources.getResourceEntryName(R.drawable.mini_program_default_image)}"
            mCurrentImg = ImageUrlUtil.mediumImageUrl(thumbImage)
            mCurrentShareType = WECHAT_SHARE_TYPE_MINIPROGRAM
        } else {
            mCurrentImageSize = WECHAT_IMAGESIZE_NORMAL
            mCurrentCompressType = Bitmap.CompressFormat.PNG
            mCurrentDefaultImg = "https://static.sharesite.example/assets/default_logo.png"
            mCurrentImg = ImageUrlUtil.smallAvatarUrl(thumbImage)
            mCurrentShareType = if (isShareFriend) WECHAT_SHARE_TYPE_FIREND else WECHAT_SHARE_TYPE_FIRENDCIRCLE
        }
        // An empty URL becomes null so the elvis below swaps in the default image; for example, an
        // empty thumbImage result ends up as mCurrentDefaultImg.
        if (TextUtils.isEmpty(mCurrentImg)) {
            mCurrentImg = null
        }
        mCurrentImg = mCurrentImg ?: mCurrentDefaultImg
    }

    /**
     * Returns true only for a friend share of an article URL whose content is an
     * ArticleDetailModel, and only if the matching config flag is on. A note counts as free only
     * when it is unpaid and has no book. An unpaid note that belongs to a book uses the other-note
     * flag.
     */
    private fun checkCanShareAsMiniProgram(): Boolean {
        if (isShareFriend && WechatShareUtil.isShareArticle(shareUrl)) {
            if (content != null && content is ArticleDetailModel) {
                val mode = (content as ArticleDetailModel)
                val isFreeNote = !mode.isPaid && (mode.book == null)
                return if (isFreeNote) AppConfigManager.getInstance().isSharingFreeNoteAsMiniProgram else AppConfigManager.getInstance().isSharingOtherNoteAsMiniProgram
            }
        }
        return false
    }

}
