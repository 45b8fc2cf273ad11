/*
 * Shows the current user's avatar full screen and lets the user replace it from the album, save it
 * to the device, or jump to avatar-widget editing. onCreate wires the four buttons and loads the
 * avatar into a pinch-zoom view, with a large progress indicator shown until Glide reports success
 * or failure. Changing the avatar runs from the album picker through onActivityResult to
 * startCommitAvatar, which uploads a multipart file and on success writes the new URL back into
 * mUser and refreshes UserManager. Saving runs from checkPermission to savePic, which downloads
 * the file through an Rx pipeline and reports the outcome with toasts and notifications. mUser is
 * read once, when the activity is constructed, and all of these paths share it.
 */
package com.obrovan.jshulib.imgrelative

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.sybevik.jianshu.common.base.activity.BaseJianShuActivity
import com.sybevik.jianshu.common.permission.PermissionRequester
import com.sybevik.jianshu.common.glide.ImageLoader
import com.sybevik.jianshu.common.util.DeviceUiUtils
import com.sybevik.jianshu.common.util.ImageFileUtils
import com.sybevik.jianshu.common.util.NotificationHelper
import com.sybevik.jianshu.common.util.SafeToast
import com.sybevik.jianshu.common.util.UriUtil
import com.sybevik.jianshu.common.widget.PinchImageView.PinchImageView
import com.sybevik.jianshu.common.widget.dialogs.DialogUtils
import com.sybevik.jianshu.core.http.models.UserRB
import com.sybevik.jianshu.core.user.UserManager
import com.sybevik.jianshu.core.http.ApiManager
import com.sybevik.jianshu.core.http.callback.DefaultHttpCallback
import com.obrovan.jshulib.R
import com.obrovan.jshulib.imagepicker.AlbumManager
import com.obrovan.jshulib.rxbus.events.EmptyEventH
import com.obrovan.jshulib.utils.DownloadUtil
import com.obrovan.wireless.tracker.EventTracker

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.observers.DefaultObserver

import jianshu.foundation.bus.BusinessBus
import jianshu.foundation.callback.SingleCallback
import jianshu.foundation.event.EventBus
import jianshu.foundation.event.RxSchedulers
import jianshu.foundation.util.SettingsPrefs

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class PreviewSelfAvatarActivity : BaseJianShuActivity() {

    /**
     * Null when no user is signed in. In that case savePic returns early and onCreate loads
     * nothing, while startCommitAvatar and its success callback dereference it with !!.
     */
    private var mUser: UserRB? = UserManager.getInstance().currentUser

    /**
     * The picked image comes back through onActivityResult, not through a return value here. The
     * "set_avatar" event is tracked as soon as the picker opens.
     */
    fun changeAvatar() {
        AlbumManager.pickSingleImage(this)

        EventTracker.trackEventAndLog(this, "set_avatar")
    }

    fun checkPermission() {
        // Wrapped in a lambda so the dialog's confirm button and the direct path both start the
        // same request. savePic runs only when the callback reports the permission granted.
        val onStartActivity = {
            PermissionRequester.requestPermission(this, SingleCallback<Boolean> { granted -> if (granted) savePic() })
        }

        // Explain the permission in a dialog the first time only
        if (!SettingsPrefs.getBoolean3("first_open_readPhone_permission", false)) {
            DialogUtils.showConfirmDialog(this,
                getString(R.string.dialog_title_tv),
                getString(R.string.dialog_read_phone_tv),
                getString(R.string.que_ren),
                getString(R.string.qu_xiao),
                DialogUtils.PositiveCallback {
                    // The flag is set only on confirm, so cancelling leaves it false and the
                    // explanation dialog appears again on the next save attempt.
                    SettingsPrefs.setBoolean("first_open_readPhone_permission", true)
                    onStartActivity()
                },
                DialogUtils.NegativeCallback { SafeToast.showShort(this@PreviewSelfAvatarActivity, getString(R.string.open_camera)) })
        } else {
            onStartActivity()
        }
    }

    fun savePic() {
        // With no avatar URL this returns silently, with no toast or notification.
        val url = mUser?.avatar ?: return
        SafeToast.showResId(this, R.string.img_saving)
        // A progress notification with an empty Intent, so tapping it opens nothing.
        NotificationHelper.showActivityNotification(resources.getString(R.string.img_saving),
            "",
            DeviceUiUtils.getNotificationIcon(),
            Intent(),
            this)

        Observable.create(ObservableOnSubscribe<File> {
            // The name is built from the time down to the second, so two saves within the same
            // second target the same file name.
            val file = ImageFileUtils.getCaptureFile("IMG_" + SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date()) + ".jpg")
            // The file is emitted only if the download succeeds; otherwise an error goes to the
            // observer's onError.
            if (DownloadUtil.downloadToFile(url, file)) {
                it.onNext(file)
            } else {
                it.onError(Throwable("download image failed"))
            }
            // After onError the emitter is already disposed, so this completion reaches the
            // observer only on the success path.
            it.onComplete()
        })
            .compose(RxSchedulers.applySchedulers())
            .subscribe(object : DefaultObserver<File>() {
                override fun onNext(file: File) {
                    SafeToast.showResId(this@PreviewSelfAvatarActivity, R.string.img_save_success)
                    val intent = Intent(Intent.ACTION_VIEW)
                    // Grants read access to whichever app handles the view Intent, so it can open
                    // the saved image from the notification.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    }
                    intent.setDataAndType(UriUtil.parseFile(file), "image/*")
                    NotificationHelper.showActivityNotification("点击查看",
                        "图片保存在：" + file.absolutePath,
                        DeviceUiUtils.getNotificationIcon(),
                        intent,
                        this@PreviewSelfAvatarActivity)

                    // Also registers the file with the device gallery, in addition to the
                    // tap-to-view notification.
                    ImageFileUtils.saveImageToGallery(file.absolutePath, this@PreviewSelfAvatarActivity)
                }

                override fun onError(e: Throwable) {
                    SafeToast.showResId(this@PreviewSelfAvatarActivity, R.string.img_save_fail)
                    NotificationHelper.showActivityNotification(resources.getString(R.string.img_save_fail),
                        "",
                        DeviceUiUtils.getNotificationIcon(),
                        Intent(),
                        this@PreviewSelfAvatarActivity)
                }

                override fun onComplete() {

                }
            })

        // Tracked as soon as the download is started, not when it succeeds.
        EventTracker.trackEventAndLog(this, "save_note_image")
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every activity result is passed to AlbumManager; only a callback with a non-empty path
        // leads to an upload.
        AlbumManager.onPickSingleResult(requestCode, resultCode, data, object : AlbumManager.OnPickOneImageListener {
            override fun onPickOneImage(imagePath: String?) {
                // The explicit null check lets Kotlin smart-cast imagePath to String for
                // startCommitAvatar; TextUtils.isEmpty then rejects "".
                if (imagePath == null || TextUtils.isEmpty(imagePath)) {
                    SafeToast.showShort(this@PreviewSelfAvatarActivity, "获取图片路径失败，请换一张图片！")
                    return
                }

                startCommitAvatar(imagePath)
            }
        })

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_preview_self_avatar)

        findViewById<LinearLayout>(R.id.ll_avatar_widget)
            .setOnClickListener {
                // Hands off to the widget editor through a BusinessBus route and closes this
                // preview rather than staying under it.
                BusinessBus.post(this@PreviewSelfAvatarActivity,
                    "user/startAvatarWidgetEdit/")
                finish()
            }

        findViewById<TextView>(R.id.tv_change_avatar)
            .setOnClickListener(View.OnClickListener { changeAvatar() })
        findViewById<TextView>(R.id.tv_save_pic)
            .setOnClickListener(View.OnClickListener { checkPermission() })
        findViewById<TextView>(R.id.tv_cancel)
            .setOnClickListener(View.OnClickListener {
                finish()
            })

        // Falls back to an empty string when there is no user or no avatar, so the check below
        // skips loading and the progress indicator is never shown.
        val avatarUrl = mUser?.avatar ?: ""

        // Both loaders are local functions so they can capture the activity and the target view.
        fun previewGif(photoUrl: String) {
            Glide.with(this)
                .asGif()
                .load(photoUrl)
                .placeholder(R.drawable.image_list)
                .listener(object : RequestListener<GifDrawable> {
                    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<GifDrawable>, isFirstResource: Boolean): Boolean {
                        dismissLargeProgress()
                        // Returning false lets Glide carry on with its normal handling of the
                        // target, such as keeping the placeholder on failure. The progress
                        // indicator is dismissed either way.
                        return false
                    }

                    override fun onResourceReady(resource: GifDrawable?, model: Any?, target: Target<GifDrawable>,
                                                 dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                        dismissLargeProgress()
                        return false
                    }
                })
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .into(findViewById<PinchImageView>(R.id.photo_avatar))

        }

        fun previewImage(photoUrl: String) {
            Glide.with(this)
                .asBitmap()
                .load(photoUrl)
                .placeholder(R.drawable.image_list)
                .listener(object : RequestListener<Bitmap> {
                    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Bitmap>, isFirstResource: Boolean): Boolean {
                        dismissLargeProgress()
                        return false
                    }

                    override fun onResourceReady(resource: Bitmap?, model: Any?, target: Target<Bitmap>,
                                                 dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                        dismissLargeProgress()
                        return false
                    }

                })
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .into(findViewById<PinchImageView>(R.id.photo_avatar))

        }

        if (!TextUtils.isEmpty(avatarUrl)) {
            showLargeProgress()
            // This is a plain substring test, so "a.gif?x=1" is treated as a GIF, and so is any
            // URL containing ".gif" anywhere in it.
            if (avatarUrl.contains(".gif")) {
                previewGif(avatarUrl)
            } else {
                previewImage(avatarUrl)
            }
        }

    }

    fun startCommitAvatar(imagePath: String) {
        val file = File(imagePath)
        // Declared as image/jpeg whatever the picked file's real format is. The file itself is
        // read when the request body is written.
        val requestBody = RequestBody.create(MediaType.parse("image/jpeg"), file)
        // The server receives the file under the form field "upload_avatar", with the file's own
        // name.
        val part = MultipartBody.Part.createFormData("upload_avatar", file.name, requestBody)

        ApiManager.getInstance().uploadAvatar(mUser!!.id.toString(), part, object : DefaultHttpCallback<UserRB>() {
            // Failures get only the base callback's handling; nothing here changes the preview or
            // mUser.
            override fun onFailure(code: Int, msg: String) {
                super.onFailure(code, msg)
            }

            override fun onSuccess(userRB: UserRB?) {
                // A response without an avatar URL leaves mUser, the view and the bus untouched,
                // and shows no success toast.
                if (userRB?.avatar == null) return

                mUser?.avatar = userRB.avatar
                // mUser was mutated in place just above, so the refreshed user carries the new
                // avatar URL.
                UserManager.getInstance().refreshUser(mUser!!)

                // The view is reloaded from the local picked file, not from the URL returned by
                // the server.
                ImageLoader.loadImageNoCache(this@PreviewSelfAvatarActivity, findViewById<PinchImageView>(R.id.photo_avatar), imagePath, 0, 0)
                // The empty event lets other subscribers know the avatar changed.
                EventBus.getInstance().post(EmptyEventH())
                SafeToast.showResId(this@PreviewSelfAvatarActivity, R.string.set_success)
            }

        })
    }

    companion object {
        /**
         * Opens the preview with a fade. overridePendingTransition must follow startActivity to
         * apply to this transition.
         */
        fun launch(activity: Activity) {
            activity.startActivity(Intent(activity, PreviewSelfAvatarActivity::class.java))
            activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
        }
    }
}
