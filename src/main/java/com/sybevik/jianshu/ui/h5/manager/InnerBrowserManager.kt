/*
 * Manages the in-app browser's context menu items and saving images from it. It exposes one shared
 * instance and one shared menu item builder. performDownloadImage asks PermissionRequester first
 * and starts downloadImage only on success. downloadImage shows a "saving" toast and notification
 * and then downloads the URL into a capture file inside an Observable composed with
 * RxSchedulers.ioToMain. On success it shows a toast, posts a notification whose tap opens the
 * image, and adds the file to the gallery. On failure it shows a toast and a notification.
 */
package com.sybevik.jianshu.ui.h5.manager

import android.content.Context
import android.content.Intent
import android.os.Build
import android.view.ContextMenu
import com.sybevik.jianshu.R
import com.sybevik.jianshu.common.permission.PermissionRequester
import com.sybevik.jianshu.common.util.DeviceUiUtils
import com.sybevik.jianshu.common.util.ImageFileUtils
import com.sybevik.jianshu.common.util.NotificationHelper
import com.sybevik.jianshu.common.util.SafeToast
import com.sybevik.jianshu.common.util.UriUtil
import com.sybevik.jianshu.ui.h5.view.ContextMenuItem
import com.obrovan.jshulib.urlroute.RoutesUtil
import com.obrovan.jshulib.utils.DownloadUtil
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.observers.DefaultObserver
import jianshu.foundation.callback.SingleCallback
import jianshu.foundation.event.RxSchedulers
import jianshu.foundation.util.LogUtil
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class InnerBrowserManager {

    companion object {
        // singleton
        val instance = InnerBrowserManager()
        /**
         * A single mutable builder shared by every caller. Because build() resets it, callers can
         * chain setters and build again from defaults.
         */
        var itemBuilder = ContextMenuItem.MenuItemBuilder()
    }

    private fun downloadImage(context: Context?, url: String?) {
        SafeToast.showResId(context, R.string.img_saving)
        NotificationHelper.showActivityNotification(context?.resources?.getString(R.string.img_saving), "",
                DeviceUiUtils.getNotificationIcon(), Intent(), context)
        val source = Observable.create(ObservableOnSubscribe<File> { emitter ->
            val dest = ImageFileUtils.getCaptureFile(
                    "IMG_" + SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date()) + ".jpg")
            var result = false
            // URLs that RoutesUtil accepts as routes go through downloadFromRoute, and all others
            // are fetched directly.
            if (RoutesUtil.isValidUrl(url)) {
                result = DownloadUtil.downloadFromRoute(url, dest)
            } else {
                result = DownloadUtil.downloadDirect(url, dest)
            }
            if (result) {
                emitter.onNext(dest)
            } else {
                // A false result becomes an error, so the observer shows the failure feedback
                // instead of calling onNext.
                emitter.onError(Throwable("download image failed"))
            }
            // After onError the create emitter is disposed, so this completion reaches the
            // observer only on success.
            emitter.onComplete()
        })
        source.compose(RxSchedulers.ioToMain())
                .subscribe(object : DefaultObserver<File>() {
                    // Nothing to do here: every piece of user feedback is given in onNext or
                    // onError.
                    override fun onComplete() {
                    }

                    override fun onError(e: Throwable) {
                        LogUtil.logVerbose("webview_error", "____" + e.message)
                        SafeToast.showResId(context, R.string.img_save_fail)
                        NotificationHelper.showActivityNotification(context?.resources?.getString(R.string.img_save_fail), "",
                                DeviceUiUtils.getNotificationIcon(), Intent(), context)
                    }

                    override fun onNext(file: File) {
                        SafeToast.showResId(context, R.string.img_save_success)
                        val intent = Intent(Intent.ACTION_VIEW)
                        // From Android N on, the app that opens this intent is granted read access
                        // to the file's URI.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                        }
                        intent.setDataAndType(UriUtil.parseFile(file), "image/*")

                        // The notification reads "Tap to view" with the saved file's absolute path
                        // as its body.
                        NotificationHelper.showActivityNotification("点击查看", "图片保存在：" + file.absolutePath,
                                DeviceUiUtils.getNotificationIcon(), intent, context)

                        ImageFileUtils.saveImageToGallery(file.absolutePath, context)
                    }
                })
    }

    /**
     * A null menu or item makes this a no-op. The order is clamped to at least 0, so an unset
     * order of -1 is added as 0, while group and item ids pass through unchanged.
     */
    fun buildContextMenu(menu: ContextMenu?, menuItem: ContextMenuItem?) {
        if (menu == null || menuItem == null) {
            return
        }
        val item = menu.add(menuItem.groupId, menuItem.itemId, menuItem.order.coerceAtLeast(0), menuItem.title)
        if (menuItem.itemClickListener != null) {
            item.setOnMenuItemClickListener(menuItem.itemClickListener)
        }
    }

    /**
     * The download starts only when the permission callback reports success. A denial does nothing
     * further.
     */
    fun performDownloadImage(context: Context?, url: String?) {
        PermissionRequester.request(context, object : SingleCallback<Boolean> {
            override fun onCallback(isSucceed: Boolean) {
                if (isSucceed) {
                    downloadImage(context, url)
                }
            }
        })
    }
}
