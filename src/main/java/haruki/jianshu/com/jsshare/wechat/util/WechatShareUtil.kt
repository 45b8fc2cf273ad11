/*
 * Sends share requests to WeChat through its open SDK: a web page to a chat or to Moments, a mini
 * program card to a chat, or a local image. Each path builds a media object, wraps it in a
 * WXMediaMessage and sets the scene on a SendMessageToWX.Req. It then sends the request through a
 * new API object from WechatAuthHelper, using the context from JSContextHolder.
 * callWeChatShareAsUrlSDK picks its branch from the model's share type string, and isShareArticle
 * is a separate URL check.
 */
package haruki.jianshu.com.jsshare.wechat.util

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.text.TextUtils
import androidx.core.content.FileProvider
import com.sybevik.jianshu.common.JSContextHolder
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import haruki.jianshu.com.jsshare.wechat.model.WeChatInstanceModel
import haruki.jianshu.com.jsshare.wechat.shareinstance.WechatAuthHelper
import java.io.File

class WechatShareUtil {
    companion object {
        /**
         * 按 wechatModel.mCurrentShareType 分享："firend" 好友、"firendcircle" 朋友圈、"miniprogram" 小程序
         */
        fun callWeChatShareAsUrlSDK(activity: Activity, wechatModel: WeChatInstanceModel) {
            val shareToWechatFriend = { activity: Activity, wechatModel: WeChatInstanceModel ->
                val wxUrl = WXWebpageObject()
                wxUrl.run {
                    webpageUrl = wechatModel.shareUrl
                }

                val msg = WXMediaMessage(wxUrl)
                msg.run {
                    // A null title leaves msg.title unset. A title over 100 characters is cut to
                    // its first 100 and given "...", so a 150-character title becomes 103
                    // characters.
                    when (wechatModel.shareTitle) {
                        null -> {
                        }
                        else -> {
                            val size = wechatModel.shareTitle!!.length
                            if (size > 100) {
                                title = wechatModel.shareTitle!!.substring(0, 100) + "..."
                            } else {
                                title = wechatModel.shareTitle
                            }
                        }
                    }
                    description = wechatModel.shareDesc
                    thumbData = wechatModel.mImgBytes
                }
                val req = SendMessageToWX.Req()
                req.run {
                    message = msg
                    // The scene comes from isShareFriend, not from the share type, so
                    // "firendcircle" still goes to a chat if isShareFriend is true.
                    scene = if (wechatModel.isShareFriend) {
                        SendMessageToWX.Req.WXSceneSession
                    } else {
                        SendMessageToWX.Req.WXSceneTimeline
                    }
                }
                WechatAuthHelper().createApi(JSContextHolder.getContext(), false).sendReq(req)
            }
            val shareToWechatMiniProgram = { _: Activity, wechatModel: WeChatInstanceModel ->

                // 获取 slug：url 最后一段中 '?' 之前的字符串
                val slugUrl = wechatModel.shareUrl.split("/".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                val slug = if (wechatModel.shareUrl.indexOf("?") < 0) slugUrl.last() else slugUrl.last().replace(wechatModel.shareUrl.substring(wechatModel.shareUrl.indexOf("?"), wechatModel.shareUrl.length), "")
                val miniProgramPath = String.format("/pages/note?slug=%s&from=android", slug)

                val miniProgramObj = WXMiniProgramObject()
                miniProgramObj.run {
                    webpageUrl = wechatModel.shareUrl
                    // 正式版
                    miniprogramType = 0
                    path = miniProgramPath
                    userName = "YOUR_MINI_PROGRAM_ID"
                }

                val msg = WXMediaMessage(miniProgramObj)
                msg.run {
                    title = wechatModel.shareTitle
                    description = wechatModel.shareDesc
                    thumbData = wechatModel.mImgBytes
                }

                val req = SendMessageToWX.Req()
                req.run {
                    message = msg
                    // Mini program cards are always sent to a chat, whatever isShareFriend says.
                    scene = SendMessageToWX.Req.WXSceneSession
                }
                WechatAuthHelper().createApi(JSContextHolder.getContext(), false).sendReq(req)
            }

            // 好友与朋友圈都按网页分享，场景由 isShareFriend 决定
            when (wechatModel.mCurrentShareType) {
                "firend" -> {
                    // A share type other than these three strings matches no branch, so nothing is
                    // sent.
                    shareToWechatFriend(activity, wechatModel)
                }
                "firendcircle" -> {
                    shareToWechatFriend(activity, wechatModel)
                }
                "miniprogram" -> {
                    shareToWechatMiniProgram(activity, wechatModel)
                }
            }
        }

        fun callWechatImageSDK(imgFile: File, isWechatFriend: Boolean) {
            // getUriForFile needs a provider with authority packageName + ".fileProvider" whose
            // paths cover imgFile, otherwise it throws IllegalArgumentException.
            val transcationUri = {
                val path = FileProvider.getUriForFile(JSContextHolder.getContext(),
                        JSContextHolder.getContext().packageName + ".fileProvider",
                        imgFile)

                JSContextHolder.getContext().grantUriPermission("com.tencent.mm", path, Intent.FLAG_GRANT_READ_URI_PERMISSION)
                path.toString()
            }
            // From Android 7.0 (API 24), the image goes to WeChat as a FileProvider content URI,
            // with read permission granted to the com.tencent.mm package. Older versions get the
            // plain file path.
            val isNewVersion = { Build.VERSION.SDK_INT >= Build.VERSION_CODES.N }


            val req = SendMessageToWX.Req()
            req.run {
                scene = if (isWechatFriend) {
                    SendMessageToWX.Req.WXSceneSession
                } else {
                    SendMessageToWX.Req.WXSceneTimeline
                }
            }

            val msg = WXMediaMessage()
            msg.run {
                mediaObject = WXImageObject().apply {
                    imagePath = when (isNewVersion()) {
                        true -> transcationUri()
                        false -> imgFile.path
                    }
                }
            }

            req.message = msg
            WechatAuthHelper().createApi(JSContextHolder.getContext(), false).sendReq(req)
        }

        /**
         * True only for a non-empty URL that contains "/p/" and does not contain "comments". A URL
         * ending in /p/abc gives true, and one ending in /p/abc/comments/1 gives false.
         */
        fun isShareArticle(url: String): Boolean {
            return (!TextUtils.isEmpty(url)
                    && url.contains("/p/")
                    && !url.contains("comments"))
        }
    }
}
