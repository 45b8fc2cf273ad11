/*
 * Routes calls that web page scripts send through the JS bridge to native actions on the app
 * contract. jsCallNative parses the JSON string into a JsBridgeMessage and picks a branch by its
 * func name. Most branches parse the same string again into a branch-specific object and post the
 * contract call to the handler, so the action runs later on that handler's thread. A few branches
 * return a string at once. All other paths return an empty string.
 */
package com.sybevik.jianshu.ui.h5.jsbridge

import android.os.Handler

import com.sybevik.jianshu.common.util.JsonUtils
import com.sybevik.jianshu.common.util.ViewUtils
import com.sybevik.jianshu.core.http.models.h5.BeiPayH5Obj
import com.sybevik.jianshu.core.http.models.h5.BindWechatAndPhoneH5Obj
import com.sybevik.jianshu.core.http.models.h5.BottomMenuH5Obj
import com.sybevik.jianshu.core.http.models.h5.ChangeAudioPlayStatusH5Obj
import com.sybevik.jianshu.core.http.models.h5.CommonBeiPayH5Obj
import com.sybevik.jianshu.core.http.models.h5.EventH5Obj
import com.sybevik.jianshu.core.http.models.h5.JsBridgeMessage
import com.sybevik.jianshu.core.http.models.h5.JsbHitPaymentH5Obj
import com.sybevik.jianshu.core.http.models.h5.JumpAndDismissH5Object
import com.sybevik.jianshu.core.http.models.h5.JumpToMainPageH5Obj
import com.sybevik.jianshu.core.http.models.h5.NativeViewH5Obj
import com.sybevik.jianshu.core.http.models.h5.NavBarTranslucentH5Obj
import com.sybevik.jianshu.core.http.models.h5.NavMenuH5Obj
import com.sybevik.jianshu.core.http.models.h5.OpenEditorH5Obj
import com.sybevik.jianshu.core.http.models.h5.RewardUserH5Object
import com.sybevik.jianshu.core.http.models.h5.RewardVideoAdH5Obj
import com.sybevik.jianshu.core.http.models.h5.SetAudioItemH5Obj
import com.sybevik.jianshu.core.http.models.h5.ShareH5Obj
import com.sybevik.jianshu.core.http.models.h5.ShowDialogH5Obj
import com.sybevik.jianshu.core.jsbridge.AbsJsBridge
import com.sybevik.jianshu.core.jsbridge.JsCallContract
import com.sybevik.jianshu.core.jsbridge.JsCallNativeFunsRegister
import com.sybevik.jianshu.core.jsbridge.util.JsHttpHeaderUtil
import com.sybevik.jianshu.ui.h5.interfaces.AppH5JsCallAppContract

import jianshu.foundation.util.GsonUtil
import jianshu.foundation.util.JsonUtil

import org.json.JSONException

/**
 * The handler and jsBridge arguments are passed to JsCallNativeFunsRegister. The handler used in
 * jsCallNative is therefore the inherited member, because plain constructor parameters are not
 * visible inside member functions.
 */
class H5JsCallRegistry(handler: Handler, jsBridge: AbsJsBridge) : JsCallNativeFunsRegister(handler, jsBridge) {

    /**
     * Returns a value to the script only for Apiheaders, GetLocation and GetUserInfo. Any other
     * path ends in an empty string, and so do an unknown func and JSON that fails the first parse.
     */
    override fun jsCallNative(contract: JsCallContract?, jsonString: String): String? {
        // When the envelope cannot be parsed, the let block is skipped and control reaches the
        // final return of an empty string.
        GsonUtil.fromJson5<JsBridgeMessage>(jsonString, JsBridgeMessage::class.java)?.let {
            // The cast is unconditional. It throws if contract is null or is not an
            // AppH5JsCallAppContract, so every caller must pass that contract type.
            val appContract = contract as AppH5JsCallAppContract
            // The first matching branch wins. Branches written with equals(..., true) ignore case,
            // while those comparing with == need an exact match. For example, "core.global.login"
            // reaches loginH5, but "core.instance.close" matches nothing and returns an empty
            // string.
            when {
                "Core.Global.Login".equals(it.func, true) -> {
                    // handler.post only queues the call. jsCallNative has already returned its
                    // empty string by the time loginH5 runs.
                    handler.post { appContract.loginH5(it) }
                }
                "Core.Global.BindMobileNumber".equals(it.func, true) -> {
                    handler.post { appContract.bindPhoneH5(it) }
                }
                "Core.Global.BindWechat".equals(it.func, true) -> {
                    handler.post { appContract.bindWechat(it) }
                }
                "Core.Global.BindMobilePhoneAndWechat".equals(it.func, true) -> {
                    // The whole jsonString is parsed again into the branch type, and the inner it
                    // shadows the message. If that parse yields null, nothing is posted.
                    JsonUtils.fromJsonOrNull(jsonString, BindWechatAndPhoneH5Obj::class.java)?.let {
                        handler.post { appContract.bindWechatAndPhone(it) }
                    }
                }
                "Core.Global.CompleteUserInfo".equals(it.func, true) -> {
                    handler.post { appContract.completeUserInfo(it) }
                }
                "Core.Global.Transfer".equals(it.func, true) -> {
                    // Ignore transfers triggered by rapid repeated taps
                    if (ViewUtils.isRapidClick()) {
                        // This leaves the outer let rather than the function, so control falls
                        // through to the empty-string return after the when.
                        return@let
                    }
                    JsonUtils.fromJsonOrNull(jsonString, NativeViewH5Obj::class.java)?.let {
                        handler.post { appContract.nativeShowH5(it) }
                    }
                }
                "Core.Instance.Share".equals(it.func, true) -> {
                    JsonUtils.fromJsonOrNull(jsonString, ShareH5Obj::class.java)?.let {
                        handler.post { appContract.shareH5(it) }
                    }
                }
                "Core.Global.OpenEditor".equals(it.func, true) -> {
                    val openEditorObj = JsonUtils.fromJsonOrNull<OpenEditorH5Obj>(jsonString, OpenEditorH5Obj::class.java)
                    // Unlike Share or ConfigNavBar, the parse result is posted even when it is
                    // null, so openEditorH5 must accept null.
                    handler.post { appContract.openEditorH5(openEditorObj) }
                }
                "Core.Instance.PageReady".equals(it.func, true) -> {
                    handler.post { appContract.pageReadyH5(it) }
                }
                "Core.Instance.ConfigNavBar".equals(it.func, true) -> {
                    JsonUtils.fromJsonOrNull(jsonString, NavMenuH5Obj::class.java)?.let {
                        handler.post { appContract.configNavBarH5(it) }
                    }
                }
                "Core.Instance.ConfigMoreItems".equals(it.func, true) -> {
                    JsonUtils.fromJsonOrNull(jsonString, BottomMenuH5Obj::class.java)?.let {
                        handler.post { appContract.addBottomItemsH5(it) }
                    }
                }
                "Core.Global.SecureSession".equals(it.func, true) -> {
                    handler.post { appContract.callSecureSession(it) }
                }
                "Core.Global.Apiheaders".equals(it.func, true) -> {
                    // Answers synchronously with the header JSON. Nothing is posted to the
                    // handler.
                    return JsHttpHeaderUtil.httpHeadersToJsonString()
                }
                "Core.Global.Feedback".equals(it.func, true) -> {
                    handler.post { appContract.feedback() }
                }
                it.func == "Core.Instance.Close" -> {
                    handler.post { appContract.closeWebviewWindows() }
                }
                it.func == "Core.Instance.ConfigNavBarItems" -> {
                    // This parses into the same BottomMenuH5Obj type as ConfigMoreItems but calls
                    // a different contract method.
                    JsonUtils.fromJsonOrNull(jsonString, BottomMenuH5Obj::class.java)?.let {
                        handler.post { appContract.configureNavBarItems(it) }
                    }
                }
                it.func == "Editor.Instance.DismissAndJump" -> {
                    val jumpObj = JsonUtils.fromJsonOrNull(jsonString, JumpAndDismissH5Object::class.java)
                    // Parsing happens on the calling thread, but the null check happens inside the
                    // posted runnable. A failed parse still queues a runnable that then does
                    // nothing.
                    handler.post { jumpObj?.let { appContract.jumpAndDismiss(it) } }
                }
                it.func == "Core.Global.RewardUser" -> {
                    handler.post {
                        // Here parsing runs inside the runnable on the handler's thread, and only
                        // the args field reaches the contract.
                        JsonUtils.fromJsonOrNull(jsonString, RewardUserH5Object::class.java)?.let {
                            appContract.RewarderUser(it.args)
                        }
                    }
                }
                it.func == "Core.Instance.ShareNoteGift" -> {
                    handler.post {
                        JsonUtil.parseJson(jsonString)?.let {
                            try {
                                // getJSONObject throws JSONException when "args" is missing or is
                                // not an object. That exception is caught and printed, so
                                // shareNoteGift is simply not called.
                                appContract.shareNoteGift(it.getJSONObject("args"))
                            } catch (e: JSONException) {
                                e.printStackTrace()
                            }
                        }
                    }
                }
                it.func == "Core.Instance.TrackEvent" -> {
                    JsonUtils.fromJsonOrNull(jsonString, EventH5Obj::class.java)?.let {
                        // Not posted, so trackEvent runs on whatever thread invoked jsCallNative.
                        appContract.trackEvent(it)
                    }
                }
                it.func == "Core.Instance.ShowPurchaseDialog" -> {
                    JsonUtils.fromJsonOrNull(jsonString, ShowDialogH5Obj::class.java)?.let {
                        // Also called directly on the calling thread rather than through the
                        // handler.
                        appContract.showPurchaseDialog(it)
                    }
                }
                it.func == "Core.Global.GetLocation" -> {
                    // The contract's return value goes straight back to the script as the result.
                    return appContract.getLocation()
                }
                it.func == "Core.Global.GetUserInfo" -> {
                    return appContract.getPersonalInfoList()
                }
                it.func == "Core.Global.JumpToAppPage" -> {
                    val obj = JsonUtils.fromJsonOrNull(jsonString, JumpToMainPageH5Obj::class.java)
                    handler.post {
                        obj?.let {
                            val type = obj.args?.type
                            // A missing args object or type becomes an empty string, so
                            // getJumpAppPage always receives a non-null value.
                            appContract.getJumpAppPage(type ?: "")
                        }
                    }
                }
                it.func == "Audio.Instance.SetAudioItem" -> {
                    // The parse result is passed to setAudioItem without a null check.
                    // changeAudioPlayStatus below does the same.
                    val setAudioItemObj = JsonUtils.fromJsonOrNull(jsonString, SetAudioItemH5Obj::class.java)
                    handler.post {
                        appContract.setAudioItem(setAudioItemObj)
                    }
                }
                it.func == "Audio.Instance.ChangeAudioPlayStatus" -> {
                    val changeAudioPlayStatusObj = JsonUtils.fromJsonOrNull(jsonString, ChangeAudioPlayStatusH5Obj::class.java)
                    handler.post {
                        appContract.changeAudioPlayStatus(changeAudioPlayStatusObj)
                    }
                }
                it.func == "Core.Global.JumpToMyPaidBooks" -> {
                    handler.post { appContract.jumpToMyPaidBooks() }
                }
                "Core.Instance.ShareImage".equals(it.func, true) -> {
                    // ShareImage and SaveImage both reuse ShareH5Obj as their payload type.
                    JsonUtils.fromJsonOrNull(jsonString, ShareH5Obj::class.java)?.let {
                        handler.post { appContract.shareImage(it) }
                    }
                }
                "Core.Instance.SaveImage".equals(it.func, true) -> {
                    JsonUtils.fromJsonOrNull(jsonString, ShareH5Obj::class.java)?.let {
                        handler.post { appContract.saveImage(it) }
                    }
                }
                "Core.Instance.GoBack".equals(it.func, true) -> {
                    handler.post { appContract.goBack() }
                }
                "Core.Instance.OpenRewardVideoAd".equals(it.func, true) -> {
                    handler.post {
                        // Parsing is deferred into the runnable, and the result reaches
                        // openRewardVideoAd without a null check.
                        val h5Obj = GsonUtil.fromJson5(jsonString, RewardVideoAdH5Obj::class.java)
                        appContract.openRewardVideoAd(h5Obj)
                    }
                }
                "Core.Instance.NavBarTranslucent".equals(it.func, true) -> {
                    // Parsed on the calling thread and posted without a null check. Compare
                    // JumpToMainPage just below, which posts only a non-null object.
                    val obj = GsonUtil.fromJson5(jsonString, NavBarTranslucentH5Obj::class.java)
                    handler.post { appContract.setNavBarTransparent(obj) }
                }
                "Core.Global.JumpToMainPage".equals(it.func, true) -> {
                    val obj = JsonUtils.fromJsonOrNull(jsonString, JumpToMainPageH5Obj::class.java)
                    obj?.let { handler.post { appContract.jumpToMainPageH5Obj(it) } }
                }
                "Core.Global.JianshuBeiPaymentPage".equals(it.func, true) -> {
                    val beiPayH5Obj = GsonUtil.fromJson5(jsonString, BeiPayH5Obj::class.java)
                    // Posting happens only when the parse succeeds. The runnable uses the captured
                    // beiPayH5Obj, which is the same value as it.
                    beiPayH5Obj?.let { handler.post { appContract.startBeiPay(beiPayH5Obj) } }
                }
                "Core.Global.JsbHitPayment".equals(it.func, true) -> {
                    val jsbHitPaymentH5Obj = GsonUtil.fromJson5(jsonString, JsbHitPaymentH5Obj::class.java)
                    jsbHitPaymentH5Obj?.let { handler.post { appContract.startJsbHitPayment(jsbHitPaymentH5Obj) } }
                }
                "Core.Global.PurchaseByJSB".equals(it.func, true) -> {
                    val commonBeiPayH5Obj = GsonUtil.fromJson5(jsonString, CommonBeiPayH5Obj::class.java)
                    commonBeiPayH5Obj?.let { handler.post { appContract.startJianShuBeiPaymentPage(commonBeiPayH5Obj) } }
                }
            }
            // Reached after any branch that did not return, including when no branch matched.
            return ""
        }
        // Reached only when the initial JsBridgeMessage parse yields null.
        return ""
    }
}
