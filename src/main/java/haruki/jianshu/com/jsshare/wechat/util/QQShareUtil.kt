/*
 * Builds the parameter Bundle for Tencent's QQ SDK and passes it to a Tencent instance for three
 * kinds of share: a local image to QQ, a web link to QQ, and a web link to Qzone. The SDK reports
 * each result through the IUiListener passed in. The two link methods post the SDK call to the
 * main handler, while the image share calls the SDK on the caller's thread.
 */
package haruki.jianshu.com.jsshare.wechat.util

import android.app.Activity
import android.os.Bundle
import android.text.TextUtils
import com.tencent.connect.share.QQShare
import com.tencent.open.utils.ThreadManager
import com.tencent.tauth.IUiListener
import com.tencent.tauth.Tencent
import haruki.jianshu.com.jsshare.qq.QQInstanceModel

class QQShareUtil {
    companion object {
        fun shareToQQAsPic(mTencent: Tencent, mContext: Activity, model: QQInstanceModel, listener: IUiListener) {
            val params = Bundle()
            // Only the local file path is sent, so the file must still exist when QQ reads it.
            params.putString(QQShare.SHARE_TO_QQ_IMAGE_LOCAL_URL, model.imgFile.path)
            params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_IMAGE)
            mTencent.shareToQQ(mContext, params, listener)
        }

        fun shareToQQAsUrl(mTencent: Tencent, mContext: Activity, model: QQInstanceModel, listener: IUiListener) {
            val bundle = Bundle()
            //分享标题
            bundle.putString(QQShare.SHARE_TO_QQ_TITLE, model.title)
            //跳转URL
            bundle.putString(QQShare.SHARE_TO_QQ_TARGET_URL, model.url)
            //分享内容
            bundle.putString(QQShare.SHARE_TO_QQ_SUMMARY, model.desc)
            //分享图片
            if (TextUtils.isEmpty(model.image)) {
                // The fallback is written into the model itself, so the caller sees model.image
                // changed after the call.
                model.image = "https://static.example/assets/default_logo.png"
            }
            bundle.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, model.image)

            ThreadManager.getMainHandler().post(Runnable {
                mTencent?.shareToQQ(mContext, bundle, listener)
            })
        }

        fun shareToQzoneAsUrl(mTencent: Tencent, mContext: Activity, model: QQInstanceModel, listener: IUiListener) {
            val bundle = Bundle()
            //分享标题
            bundle.putString("title", model.title)
            //分享内容、跳转URL
            bundle.putString("summary", model.desc)
            bundle.putString("targetUrl", model.url)
            // Qzone takes a list of image URLs; an empty list gets the single default image, again
            // changing the model itself.
            if (model.thumbUrls.isEmpty()) {
                model.thumbUrls.clear()
                model.thumbUrls.add("https://static.example/assets/default_logo.png")
            }
            //分享图片
            bundle.putStringArrayList("imageUrl", model.thumbUrls as ArrayList<String>)
            ThreadManager.getMainHandler().post(Runnable {
                mTencent?.shareToQzone(mContext, bundle, listener)
            })
        }
    }
}
