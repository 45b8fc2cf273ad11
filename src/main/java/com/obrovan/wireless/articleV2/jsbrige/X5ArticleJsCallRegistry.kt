/*
 * Routes JSON messages from an article web page to native code by the message's func name.
 * jsCallNative parses each message into an H5BaseObject and casts the contract to
 * ArticleJsBridgeCallback. Most branches post their callback call to the handler, and many first
 * drop repeated taps through ViewUtils.isRapidClick(). Device info is collected through an Rx
 * stream and sent back to the page by the message's callbackId. API headers are returned straight
 * to the caller as a string.
 */
package com.obrovan.wireless.articleV2.jsbrige

import android.os.Handler
import android.text.TextUtils
import com.sybevik.jianshu.common.util.ViewUtils
import com.sybevik.jianshu.core.http.models.article.H5BaseObject
import com.sybevik.jianshu.core.jsbridge.AbsJsBridge
import com.sybevik.jianshu.core.jsbridge.JsCallContract
import com.sybevik.jianshu.core.jsbridge.JsCallNativeFunsRegister
import com.sybevik.jianshu.core.jsbridge.util.JsHttpHeaderUtil
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import jianshu.foundation.bus.BusinessBus
import jianshu.foundation.event.RxObserver
import jianshu.foundation.event.RxSchedulers
import jianshu.foundation.util.DeviceUuidFactory
import jianshu.foundation.util.GsonUtil
import jianshu.foundation.util.NetworkUtil
import java.util.LinkedHashMap

/**
 * The handler passed here is the one every handler.post below uses, so deferred callback work runs
 * on that handler's thread.
 */
class X5ArticleJsCallRegistry(handler: Handler, absJsBridge: AbsJsBridge)
    : JsCallNativeFunsRegister(handler, absJsBridge) {

    /**
     * Returns the empty string for every func except Core.Global.Apiheaders. A missing, unknown or
     * throttled func also yields the empty string.
     */
    override fun jsCallNative(jsCallContract: JsCallContract?, json: String): String {
        // Parsing happens before the func check, so every message must be H5BaseObject-shaped
        // JSON.
        val baseH5Obj = GsonUtil.fromJson5<H5BaseObject>(json, H5BaseObject::class.java)
        // The contract must be an ArticleJsBridgeCallback. A null or any other type makes this
        // cast throw before any func is looked at.
        val callback = jsCallContract as ArticleJsBridgeCallback

        val func = baseH5Obj.func
        // Both null and "" count as empty here, so a message without func gets an empty reply and
        // calls nothing.
        if (TextUtils.isEmpty(func)) {
            return ""
        }

        when (func) {
            "Note.Instance.Buy" -> {
                // When a tap is judged rapid, the message is dropped and no callback runs.
                if (ViewUtils.isRapidClick()) return ""
                handler.post { callback.copyArticleLink() }
            }
            "Note.Instance.Share" -> {
                // The args check runs inside the posted block, so a message with null args or an
                // empty channel still posts a task that does nothing.
                handler.post {
                    if (baseH5Obj.args != null && !TextUtils.isEmpty(baseH5Obj.args.channel)) {
                        callback.share(baseH5Obj.args.channel)
                    }
                }
            }
            "Note.Instance.ViewImage" -> {
                // This branch does not post, so showImageList runs on the thread that called
                // jsCallNative.
                if (ViewUtils.isRapidClick()) return ""

                // Both the full list and the resized list are passed unchanged, and only a
                // non-empty src lets the call through.
                if (baseH5Obj.args != null && !TextUtils.isEmpty(baseH5Obj.args.src)) {
                    callback.showImageList(baseH5Obj.args.view_image_all, baseH5Obj.args.view_image_all_resize, baseH5Obj.args.src)
                }
            }
            "Note.Instance.Follow" -> {
                if (ViewUtils.isRapidClick()) return ""
                handler.post {
                    if (baseH5Obj.args != null) {
                        callback.followAuthor(baseH5Obj.args.type)
                    }
                }
            }
            "Note.Instance.Like" -> {
                handler.post {
                    // Missing args or a missing isLongTap both fall back to false, so a plain like
                    // is the default.
                    val isLongTap = baseH5Obj.args?.isLongTap ?: false
                    callback.setLikeState(isLongTap)
                }
            }
            "Note.Instance.FreeTrials" -> {
                if (ViewUtils.isRapidClick()) return ""
                handler.post { callback.openPreviewImage() }

            }
            "Note.Instance.SubscribeBook" -> {
                if (ViewUtils.isRapidClick()) return ""

                handler.post { callback.openRewardPanel() }
            }
            "Note.Instance.ViewBoughtUsers" -> {
                if (ViewUtils.isRapidClick()) return ""
                handler.post { callback.reportArticle() }
            }
            "Note.Instance.LuckyPrizeSdkInit" -> {
                // This runs directly, not through the handler, like the ViewImage, Login and
                // PageReady branches.
                callback.onWebContentReady()
            }
            "Note.Instance.BookChapters" -> {
                if (ViewUtils.isRapidClick()) return ""
                handler.post { callback.playAudio() }
            }
            "Note.Instance.Advertisement" -> {
                if (ViewUtils.isRapidClick()) return ""
                handler.post {
                    if (baseH5Obj.args != null &&
                            !TextUtils.isEmpty(baseH5Obj.args.adCode)) {
                        callback.setArticleUrl(baseH5Obj.args.adCode)
                    }
                }
            }
            "Note.Instance.Dislike" -> {
                handler.post {
                    val isLongTap = baseH5Obj.args?.isLongTap ?: false
                    callback.onLikeClick(isLongTap)
                }
            }
            "Note.Instance.BuyBook" -> {
                if (ViewUtils.isRapidClick()) return ""
                handler.post { callback.refreshArticle() }
            }
            "Core.Global.DeviceInfo" -> {
                // Returns at once with the empty string; the device data reaches the page later
                // through the callbackId.
                sendDeviceInfoToJS(baseH5Obj)
            }
            "Core.Global.Apiheaders" -> return JsHttpHeaderUtil.httpHeadersToJsonString()
            "Note.Instance.PaidNoteConfig" -> {
                if (ViewUtils.isRapidClick()) return ""
                handler.post { callback.openAuthorProfile() }
            }
            "Note.Instance.FastComment" -> {
                handler.post {
                    if (baseH5Obj.args != null) {
                        callback.setAuthorName(baseH5Obj.args.fastCommentContent)
                    }
                }
            }
            "Core.Global.Login" ->
                callback.pauseAudio()
            "Note.Instance.Reward" -> {
                if (ViewUtils.isRapidClick()) return ""
                handler.post { callback.onReward() }
            }
            "Note.Instance.BookPageDown" -> {
                if (ViewUtils.isRapidClick()) return ""
                handler.post { callback.openComments() }
            }
            "Note.Instance.BookPageUp" -> {
                if (ViewUtils.isRapidClick()) return ""
                handler.post { callback.showShareMenu() }
            }
            "Note.Instance.MoreCollection" -> {
                if (ViewUtils.isRapidClick()) return ""
                handler.post { callback.onPageFinished() }
            }
            "Note.Instance.ViewRewardedUsers" -> {
                if (ViewUtils.isRapidClick()) return ""
                handler.post { callback.closeWebPage() }
            }
            "Note.Instance.Selection" -> handler.post {
                if (baseH5Obj.args != null) {
                    callback.setFollowState(baseH5Obj.args.isSelecting)
                }
            }
            "Core.Global.Transfer" -> {
                if (ViewUtils.isRapidClick()) return ""
                handler.post { callback.showH5Object(baseH5Obj) }
            }
            "Core.Global.ClickAD" -> handler.post {
                if (baseH5Obj.args != null) {
                    // Only ads flagged isAdYouDao open clickURL through BusinessBus. With the flag
                    // false, the posted task does nothing.
                    if (baseH5Obj.args.isAdYouDao) {
                        BusinessBus.post(javaScriptNativeBridge.mContext, "mainApps/startActionUri", baseH5Obj.args.clickURL)
                    }
                }
            }
            "Core.Instance.PageReady" -> if (baseH5Obj.args != null) {
                callback.showTags(baseH5Obj.args.all)
            }
            "Note.Instance.ItemImpression" -> handler.post {
                if (baseH5Obj.args != null) {
                    callback.updateMonInfo(baseH5Obj.args.mon)
                }
            }
            "Note.Instance.ItemClick" -> handler.post {
                if (baseH5Obj.args != null) {
                    callback.showMonInfo(baseH5Obj.args.mon)
                }
            }
            "Note.Instance.RewarderAvatarShown" -> handler.post { callback.showLoading() }
            "Note.Instance.ChangeAudioPlayStatus" -> handler.post {
                if (baseH5Obj.args != null) {
                    callback.onChangeAudioPlayStatus(baseH5Obj.args.status)
                }
            }
            else -> {
            }
        }

        // Reached after every branch that did not return early, including funcs that match no
        // case.
        return ""
    }

    /**
     * 把设备id+网络连接状态传给js
     */
    private fun sendDeviceInfoToJS(baseH5Obj: H5BaseObject?) {
        // Builds a one-item stream whose single value is a map holding the udid and the network
        // type.
        Observable.create(ObservableOnSubscribe<Any> { e ->
            val map = LinkedHashMap<String, Any>()
            val udid = DeviceUuidFactory.getDeviceUID()
            // LinkedHashMap keeps insertion order, so udid is serialised before network.
            map["udid"] = udid
            map["network"] = NetworkUtil.getNetworkType()
            e.onNext(map)
            e.onComplete()
        }).compose(RxSchedulers.applySchedulers())
                .subscribe(object : RxObserver<Any>() {
                    // The map arrives here after the schedulers from
                    // RxSchedulers.applySchedulers() are applied.
                    override fun onNext(value: Any) {
                        super.onNext(value)
                        // The page is only answered when the original message object exists; its
                        // callbackId picks which JS callback receives the map.
                        if (baseH5Obj != null) {
                            javaScriptNativeBridge.executeJsCallbackByCallbackId(value, baseH5Obj.callbackId)
                        }
                    }
                })
    }
}
