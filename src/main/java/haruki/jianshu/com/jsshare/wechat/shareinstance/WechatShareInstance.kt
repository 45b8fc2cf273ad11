/*
 * Checks network and WeChat availability, then sends images or link shares to WechatShareUtil.
 * Link shares run asynchronously: the thumbnail loads, is compressed and is checked against the
 * model's size limit. If that fails, the default image is loaded and tried. The share is sent from
 * those callbacks, after shareAsUrl has already returned.
 */
package haruki.jianshu.com.jsshare.wechat.shareinstance

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Build
import android.text.TextUtils

import com.sybevik.jianshu.common.AppContext
import com.sybevik.jianshu.common.glide.ImageLoader
import com.sybevik.jianshu.common.util.SafeToast
import com.bumptech.glide.request.transition.Transition
import com.bumptech.glide.request.target.SimpleTarget

import haruki.jianshu.com.jsshare.share.utils.ImageUtils
import haruki.jianshu.com.jsshare.wechat.model.WeChatInstanceModel
import haruki.jianshu.com.jsshare.wechat.util.WechatShareUtil
import haruki.jianshu.com.lib_share.R

import java.io.File

import jianshu.foundation.callback.ResultCallback
import jianshu.foundation.util.NetworkUtil

class WechatShareInstance(var mActivity: Context) {

    companion object {
        /**
         * A single cached instance, reused only while callers pass the same context object.
         */
        private var mWCInstance: WechatShareInstance? = null

        /**
         * Returns the cached instance, building a new one whenever a different context is passed in.
         */
        fun getInstance(acticity: Context): WechatShareInstance {
            var instance = mWCInstance
            // Compares by reference, so a different Context object always replaces the cached
            // instance, even one equal to the old one.
            if (instance == null || instance.mActivity !== acticity) {
                instance = WechatShareInstance(acticity)
            }
            mWCInstance = instance
            return instance
        }
    }

    /**
     * Returns false after a toast when there is no network or WeChat is missing. Only the
     * installed check can return true.
     */
    fun isNetWorkEnvironmentEnable(): Boolean {
        var flag = false
        if (!NetworkUtil.isNetworkAvailable()) {
            SafeToast.showResId(mActivity, R.string.network_not_connected)
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R || WechatAuthHelper().checkWechatInstalled(mActivity,
                        WechatAuthHelper().createApi(AppContext.getContext(), false), null)) {
            return true
        } else {
            SafeToast.showShort(mActivity, "当前系统未安装微信，请您安装后再次分享")
        }
        return flag
    }

    fun shareAsPic(shareType: String, imgFile: File) {
        if (isNetWorkEnvironmentEnable()) {
            // Only WECHAT_SHARE_TYPE_FIREND sends true; any other string, including the circle or
            // mini-program types, sends false.
            WechatShareUtil.callWechatImageSDK(imgFile, TextUtils.equals(shareType, WeChatInstanceModel.WECHAT_SHARE_TYPE_FIREND))
        }
    }

    /**
     * The return value means the thumbnail load was started, not that the share finished. It
     * returns false for a null model or a failed environment check.
     */
    fun shareAsUrl(wechatModel: WeChatInstanceModel?): Boolean {
        // Shares with the default image when the thumbnail cannot be used
        val fallbackShare = { activity: Activity, model: WeChatInstanceModel ->
            ImageLoader.loadBitmapAsync(activity, model.mCurrentDefaultImg, object : ResultCallback<Bitmap> {
                override fun success(bitmap: Bitmap) {
                    // The fallback attaches the default image only if its compressed size is under
                    // the limit. Either way the share is still sent, without a thumbnail in the
                    // oversized case.
                    val temp = ImageUtils.compressBitmap(bitmap, true, model.mCurrentCompressType)
                    if (temp.size < model.mCurrentImageSize) {
                        model.mImgBytes = temp
                        WechatShareUtil.callWeChatShareAsUrlSDK(activity, model)
                    } else {
                        WechatShareUtil.callWeChatShareAsUrlSDK(activity, model)
                    }
                }

                override fun fail(t: Bitmap?) {
                    WechatShareUtil.callWeChatShareAsUrlSDK(activity, model)
                }
            }
            )
        }
        wechatModel?.let {
            if (isNetWorkEnvironmentEnable()) {
                // Loads mCurrentImg, which the model has already replaced with the default image
                // when the thumbnail URL was empty.
                ImageLoader.loadBitmapWithTarget(wechatModel.activity, wechatModel.mCurrentImg, object
                : SimpleTarget<Bitmap>() {
                    override fun onLoadFailed(errorDrawable: Drawable?) {
                        fallbackShare(wechatModel.activity, wechatModel)
                    }

                    override fun onResourceReady(bitmap: Bitmap, transition: Transition<in Bitmap>?) {
                        if (bitmap != null) {
                            val temp = ImageUtils.compressBitmap(bitmap, true, wechatModel.mCurrentCompressType)
                            // With a normal limit of 32768, a 40000-byte result is not accepted
                            // and goes to the default-image fallback. A 20000-byte result is
                            // stored and shared straight away.
                            if (temp.size < wechatModel.mCurrentImageSize) {
                                wechatModel.mImgBytes = temp
                                WechatShareUtil.callWeChatShareAsUrlSDK(wechatModel.activity, wechatModel)
                            } else {
                                fallbackShare(wechatModel.activity, wechatModel)
                            }
                        } else {
                            fallbackShare(wechatModel.activity, wechatModel)
                        }
                    }
                })
                return true
            }
        }
        return false
    }

}
