/*
 * Declares the native operations an H5 page can invoke through the JS bridge, together with the
 * string names those calls use. Each method takes the model object parsed for its call, or takes
 * nothing. Only getLocation and getPersonalInfoList return a value, as String?.
 * JsCallAppFunctionName holds the call names and JsCallAppItemFunction holds shorter action
 * strings; both keep them as constants in the companions of otherwise empty interfaces.
 */
package com.sybevik.jianshu.ui.h5.interfaces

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
import com.sybevik.jianshu.core.jsbridge.JsCallContract
import org.json.JSONObject

/**
 * Extends JsCallContract. Most parameters are nullable, so implementations must cope with null;
 * the exceptions are jumpToMainPageH5Obj, openEditorH5 and showPurchaseDialog, whose arguments are
 * non-null.
 */
interface AppH5JsCallAppContract : JsCallContract {

    /**
     * 用于获取地理位置信息
     */
    fun getLocation(): String?

    fun pageReadyH5(baseH5Obj: JsBridgeMessage?)

    /** 微信登录接口*/
    fun loginH5(baseH5Obj: JsBridgeMessage?)

    /** 微信授权 */
    fun bindWechat(baseH5Obj: JsBridgeMessage?)

    /**新增关联手机号 */
    fun bindPhoneH5(baseH5Obj: JsBridgeMessage?)

    /** 微信授权 + 手机号码*/
    fun bindWechatAndPhone(h5obj: BindWechatAndPhoneH5Obj?)


    fun getPersonalInfoList(): String?

    fun completeUserInfo(jsMsg: JsBridgeMessage?)

    /**
     * H5页面跳转回APP页面
     */
    fun getJumpAppPage(type: String?)

    /**
     * 设置H5页面的导航栏
     */
    fun configNavBarH5(h5Obj: NavMenuH5Obj?)

    /**
     * 设置原生空View
     */
    fun nativeShowH5(h5Obj: NativeViewH5Obj?)

    /**
     * 设置导航栏透明
     */
    fun setNavBarTransparent(navBarTranslucentH5Obj: NavBarTranslucentH5Obj?)

    /**
     * 添加导航栏的子项
     */
    fun configureNavBarItems(h5Obj: BottomMenuH5Obj?)

    /**
     * 增加底栏Item
     */
    fun addBottomItemsH5(h5Obj: BottomMenuH5Obj?)

    /**
     * goBack, closeWebviewWindows, jumpToMyPaidBooks and feedback take no arguments.
     */
    fun goBack()

    fun closeWebviewWindows()

    fun jumpToMainPageH5Obj(h5Obj: JumpToMainPageH5Obj)

    fun jumpToMyPaidBooks()


    /** 跳转到原生编辑器*/
    fun openEditorH5(h5Obj: OpenEditorH5Obj)

    /**
     * 分享
     */
    fun shareH5(h5Obj: ShareH5Obj?)

    /** 分享图片 */
    fun shareImage(h5Obj: ShareH5Obj?)

    /** 保存图片 */
    fun saveImage(h5Obj: ShareH5Obj?)

    /**
     * Takes a raw JSONObject rather than a parsed model type like the other share calls.
     */
    fun shareNoteGift(args: JSONObject?)

    /**关闭并跳转到我写的文章页面 */
    fun jumpAndDismiss(h5Object: JumpAndDismissH5Object?)

    /* * 打赏用户 */
    fun RewarderUser(rewardUserH5Object: RewardUserH5Object.RewardUserRb?)

    fun feedback()

    /**
     * Takes the generic JsBridgeMessage, as do pageReadyH5, loginH5, bindWechat, bindPhoneH5 and
     * completeUserInfo.
     */
    fun callSecureSession(baseH5Obj: JsBridgeMessage?)

    /**
     * Each of the three payment entries takes its own model: BeiPayH5Obj here, then
     * CommonBeiPayH5Obj and JsbHitPaymentH5Obj below.
     */
    fun startBeiPay(beiPayH5Obj: BeiPayH5Obj?)

    fun startJianShuBeiPaymentPage(beiPayH5Obj: CommonBeiPayH5Obj?)

    fun startJsbHitPayment(jsbHitPaymentH5Obj: JsbHitPaymentH5Obj?)

    fun trackEvent(eventH5Obj: EventH5Obj?)

    fun openRewardVideoAd(rewardVideoAdH5Obj: RewardVideoAdH5Obj?)

    fun showPurchaseDialog(baseH5Obj: ShowDialogH5Obj)

    fun setAudioItem(audioItemH5Obj: SetAudioItemH5Obj?)

    fun changeAudioPlayStatus(changeAudioPlayStatusH5Obj: ChangeAudioPlayStatusH5Obj?)

    /**
     * An empty interface that only groups the constants in its companion; they are read as
     * JsCallAppItemFunction.ACTION_AUDIO and so on.
     */
    interface JsCallAppItemFunction {
        companion object {
            /**
             * Holds a single word, unlike the dotted call names; the two share actions both hold
             * names starting with clickShare.
             */
            const val ACTION_AUDIO = "emit"

            const val ACTION_SAFARI = "clickShareSafari"

            const val ACTION_REFRESH = "clickShareRefresh"
        }
    }

    /**
     * Every name has three dot-separated parts: a Core, Editor or Audio prefix, then Global or
     * Instance, then the action.
     */
    interface JsCallAppFunctionName {
        companion object {
            const val PAGEREADY = "Core.Instance.PageReady"
            const val LOGIN = "Core.Global.Login"//微信登录
            const val BINDWECHAT = "Core.Global.BindWechat"// 微信授权
            const val BINDWECHAT_AND_PHONE = "Core.Global.BindMobilePhoneAndWechat" //微信授权+手机号
            const val BINDMOBILENUMBER = "Core.Global.BindMobileNumber"//绑定手机号码
            /**
             * APIHEADERS and TRANSFER have no method with a matching name in this interface.
             */
            const val APIHEADERS = "Core.Global.Apiheaders"//顶栏右边的按钮样式
            const val JS_PERSONAL_INFO_LIST = "Core.Global.GetUserInfo"//获取个人信息
            const val COMPLETE_USER_INFO = "Core.Global.CompleteUserInfo"
            const val JS_JUMP_TO_APP_PAGE = "Core.Global.JumpToAppPage"//H5页面跳转回APP页面
            const val CONFIGNAVBAR = "Core.Instance.ConfigNavBar"
            const val CONFIGNAVBARITEMS = "Core.Instance.ConfigNavBarItems"//动态配置导航栏的子项
            const val CONFIGMOREITEMS = "Core.Instance.ConfigMoreItems"//动态添加底栏
            const val CLOSE_WEBVIEW_WINDOWS = "Core.Instance.Close"
            const val JUMP_TO_MAINPAGE = "Core.Global.JumpToMainPage"
            const val JUMP_TO_MY_PAID_BOOKS = "Core.Global.JumpToMyPaidBooks"

            const val OPENEDITOR = "Core.Global.OpenEditor"//跳转到原生编辑器
            /**
             * The only name with the Editor prefix.
             */
            const val DISSANDJUMP = "Editor.Instance.DismissAndJump"//关闭并跳转到我写的页面
            const val SHARE = "Core.Instance.Share"//原生分享
            const val SHARE_IMAGE = "Core.Instance.ShareImage" // 分享图片
            const val SAVE_IMAGE = "Core.Instance.SaveImage" // 保存图片
            const val SHARE_NOTE_GIFT = "Core.Instance.ShareNoteGift"
            const val REWAREUSER = "Core.Global.RewardUser"// 打赏用户
            const val SECURESESSION = "Core.Global.SecureSession" // 登录 SDK 获取 SecureSession
            /**
             * Constant names do not follow their values: START_BEI_PAY holds
             * JianshuBeiPaymentPage, while JIAN_SHU_BEI_PAYMENT_PAGE holds PurchaseByJSB.
             */
            const val START_BEI_PAY = "Core.Global.JianshuBeiPaymentPage" // 启动用户微信支付宝打赏
            const val START_JSB_HIT_PAYMENT = "Core.Global.JsbHitPayment" // 启动字贝打赏
            const val NAVBAR_TRANSPARENT = "Core.Instance.NavBarTranslucent"
            const val GET_LOCATION = "Core.Global.GetLocation" //获取地理位置
            const val FEEDBACK = "Core.Global.Feedback" // 反馈
            const val JIAN_SHU_BEI_PAYMENT_PAGE = "Core.Global.PurchaseByJSB" //H5支付接口
            const val TRACK_EVENT = "Core.Instance.TrackEvent"//埋一个点
            const val OPEN_REWARD_VIDEO_AD = "Core.Instance.OpenRewardVideoAd"//用于浏览视频获取字贝
            const val SHOW_PURCHASE_DIALOG = "Core.Instance.ShowPurchaseDialog"
            const val CHANGE_AUDIO_PLAY_STATUS = "Audio.Instance.ChangeAudioPlayStatus"
            /**
             * The value ends in SetAudioItem, matching setAudioItem, although the constant is
             * named SET_AUDIO_ID.
             */
            const val SET_AUDIO_ID = "Audio.Instance.SetAudioItem"
            const val TRANSFER = "Core.Global.Transfer"

            const val GO_BACK = "Core.Instance.GoBack"

        }
    }
}
