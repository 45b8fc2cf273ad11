/*
 * Shows a two-item share menu and, when an item is picked, shares an invitation link built from
 * the current user to QQ friends, Qzone, WeChat friends or WeChat Moments. The dialog's click
 * listener dismisses the dialog and formats the description with the user's nickname and the URL
 * with the user's slug. It then dispatches on the item code: it calls the caller's listener, posts
 * an analytics event through BusinessBus, and hands a channel-specific model to the QQ or WeChat
 * share singleton. Item codes come from intList, so they must match the SHARE_* constants for
 * anything to happen.
 */
package haruki.jianshu.com.jsshare.share.utils

import android.app.Activity
import android.app.Dialog
import android.content.Context

import com.sybevik.jianshu.common.util.SafeToast
import com.sybevik.jianshu.common.widget.dialogs.ContextMenuDialog
import com.sybevik.jianshu.common.widget.dialogs.DividerContextMenuDialog
import com.sybevik.jianshu.core.user.UserManager

import haruki.jianshu.com.jsshare.contant.JSShareConstant
import haruki.jianshu.com.jsshare.qq.QQInstanceModel
import haruki.jianshu.com.jsshare.qq.QQShareManager
import haruki.jianshu.com.jsshare.wechat.model.WeChatInstanceModel
import haruki.jianshu.com.jsshare.wechat.shareinstance.WechatShareInstance
import haruki.jianshu.com.lib_share.R

import jianshu.foundation.bus.BusinessBus

class ShareMenuUtil{

    companion object {
        /**
         * These are the menu item codes matched in the click handler. A code outside 1 to 4 falls
         * through the when and nothing is done.
         */
        const val SHARE_QQ_FRIEND_TYPE = 1
        const val SHARE_QQ_FRIEND_MOMENTS_TYPE = 2
        const val SHARE_WECHAT_FRIEND_TYPE = 3
        const val SHARE_WECHAT_FRIEND_MOMENTS_TYPE = 4

        const val shareTitle = "我在墨写创作，我在这里等你"
        /**
         * The %s placeholders in shareDesc and shareUrl are filled by String.format with the
         * user's nickname and slug respectively.
         */
        const val shareDesc = "我是%s，下载墨写App，订阅我的最新作品，和我一起创作，成为我的朋友吧。"
        const val shareUrl = "https://www.writing-app.example/mobile/u/%s/app_download"

        /**
         * 显示分享菜单对话框
         */
        fun showShareDialog(context : Context?, stringList: List<String>, intList: List<Int>, shareMenuListener:(shareType : Int) -> Unit = {}) {
            // A null context shows nothing and never calls the listener.
            if (context == null){
                return
            }

            val shareDialog : DividerContextMenuDialog = DividerContextMenuDialog(context, object : ContextMenuDialog.MenuClickListener {
                override fun onContextMenuItemClicked(menuItem: ContextMenuDialog.MenuItem2, dialog: Dialog) {
                    if (dialog.isShowing) {
                        dialog.dismiss()
                    }

                    // 获取用户信息
                    val user = UserManager.getInstance().currentUser
                    // 分享描述，包含用户昵称
                    val desc = String.format(shareDesc, user.nickname)
                    // The same avatar string serves as the QQ thumbnail, the only Qzone thumbnail
                    // and the WeChat thumbnail.
                    val thumbImg = user.avatar
                    val url = String.format(shareUrl, user.slug)

                    when (menuItem.code) {
                        // Each branch calls shareMenuListener before reporting and sharing. Every
                        // branch casts context to Activity, so the caller must pass an Activity
                        // context.
                        SHARE_QQ_FRIEND_TYPE -> {
                            shareMenuListener.invoke(menuItem.code)

                            // 上报统计数据
                            BusinessBus.post(context, "middle/send_analysis_envent", JSShareConstant.ANALYSIS_CLICK_ADD_FRIEND_CHANNEL, "QQ好友")

                            // QQ 好友
                            QQShareManager.getInstance(context as Activity).share(QQInstanceModel.toQQInstanceModel(shareTitle, url, desc, thumbImg))
                        }
                        SHARE_QQ_FRIEND_MOMENTS_TYPE -> {
                            shareMenuListener.invoke(menuItem.code)

                            // 上报统计数据
                            BusinessBus.post(context, "middle/send_analysis_envent", JSShareConstant.ANALYSIS_CLICK_ADD_FRIEND_CHANNEL, "QQ空间")
                            //QQ空间
                            QQShareManager.getInstance(context as Activity).share(QQInstanceModel.toQZoneInstanceModel(shareTitle, desc, url, arrayListOf(thumbImg)))
                        }

                        SHARE_WECHAT_FRIEND_TYPE -> {
                            shareMenuListener.invoke(menuItem.code)
                            BusinessBus.post(context, "middle/send_analysis_envent", JSShareConstant.ANALYSIS_CLICK_ADD_FRIEND_CHANNEL, "微信好友")

                            // The boolean passed to toWeChatShareModel is true here and false in
                            // the Moments branch. The toast shows only when shareAsUrl returns
                            // true.
                            val shareSuccess = WechatShareInstance.getInstance(context).shareAsUrl(WeChatInstanceModel.toWeChatShareModel(context as Activity, true, url, shareTitle, desc, thumbImg))
                            //分享成功提示
                            if (shareSuccess) {
                                SafeToast.showShort(context, context.getString(R.string.share_to_wechat))
                            }
                        }
                        SHARE_WECHAT_FRIEND_MOMENTS_TYPE -> {
                            shareMenuListener.invoke(menuItem.code)
                            BusinessBus.post(context, "middle/send_analysis_envent", JSShareConstant.ANALYSIS_CLICK_ADD_FRIEND_CHANNEL, "微信朋友圈")

                            val shareSuccess = WechatShareInstance.getInstance(context).shareAsUrl(WeChatInstanceModel.toWeChatShareModel(context as Activity, false, url, shareTitle, desc, thumbImg))
                            //分享成功提示
                           if (shareSuccess) {
                               SafeToast.showShort(context, context.getString(R.string.share_to_wechat_circle))
                           }
                        }
                    }
                }
            })

            // 菜单
            val menuList : ArrayList<ContextMenuDialog.MenuItem2> = arrayListOf()
            // Only the first two entries of each list are used. Fewer than two entries throws
            // IndexOutOfBoundsException, and extra entries are ignored. For example, intList [1,
            // 3] with matching titles offers QQ friends and WeChat friends.
            menuList.add(ContextMenuDialog.MenuItem2().apply {
                this.code = intList[0]
                this.title = stringList[0]
            })
            menuList.add(ContextMenuDialog.MenuItem2().apply {
                this.code = intList[1]
                this.title = stringList[1]
            })
            shareDialog.addItems(menuList)
            shareDialog.show()

        }
    }
}
