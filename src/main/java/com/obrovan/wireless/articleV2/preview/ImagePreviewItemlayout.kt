/*
 * Shows one image in a preview pager, first checking Glide's disk cache for the original so it can
 * load either the original or the thumbnail into a pinch-zoom view. checkImageCached(ImageInfo)
 * starts this, and displayImage runs the Glide request and updates the spinner, the retry panel
 * and the view-original label. Whether the original is on disk is kept in hasCached and
 * ImageInfo.isOriginDownloaded, and the long-press menu reads it. Saving and sharing both go
 * through downloadImage: saving notifies the user and adds the file to the gallery, while sharing
 * passes the file to the share dialog.
 */
package com.obrovan.wireless.articleV2.preview

import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Handler
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.sybevik.jianshu.common.base.activity.BaseJianShuActivity
import com.sybevik.jianshu.common.glide.interceptor.ImageProgressInterceptor
import com.sybevik.jianshu.common.util.AppInfoUtil
import com.sybevik.jianshu.common.util.ImageFileUtils
import com.sybevik.jianshu.common.util.NotificationHelper
import com.sybevik.jianshu.common.util.SafeToast
import com.sybevik.jianshu.common.util.UriUtil
import com.sybevik.jianshu.common.widget.PinchImageView.PinchImageView
import com.sybevik.jianshu.common.util.OpenGLCalculator
import com.sybevik.jianshu.common.permission.PermissionRequester
import com.sybevik.jianshu.core.http.models.ImageInfo
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.transition.Transition
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.target.Target
import com.obrovan.article.R
import com.obrovan.jshulib.utils.DownloadUtil
import com.obrovan.wireless.articleV2.preview.widget.ImagePreviewMorePopupWindow
import com.obrovan.wireless.articleV2.share.sharecontent.ShareArticleImgImp
import com.obrovan.wireless.tracker.EventTracker
import haruki.jianshu.com.jsshare.share.ShareController.AsyncImageCreator
import haruki.jianshu.com.jsshare.share.ShareDialog
import haruki.jianshu.com.jsshare.share.ShareItemFactory
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.observers.DefaultObserver
import jianshu.foundation.callback.ResultCallback
import jianshu.foundation.callback.SingleCallback
import jianshu.foundation.event.RxSchedulers
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Every child lookup goes through findViewById, so the layout with photoview,
 * progressBar_img_load, use_original, rl_retry and iv_download_img must already be attached before
 * setItemData is called. mContext is kept for Glide and is cast to FragmentActivity or
 * BaseJianShuActivity where dialogs are needed.
 */
class ImagePreviewItemlayout @JvmOverloads constructor(private val mContext: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : FrameLayout(mContext, attrs, defStyle) {
        /**
         * Created on the thread that builds the view and used only to post progress text, so label
         * updates run on that thread's looper.
         */
        private val mHandler = Handler()
        /**
         * Becomes true when the cache probe finds the original or an original load succeeds. The
         * long-press popup reads it to decide whether to offer viewing the original.
         */
        private var hasCached: Boolean = false
        /**
         * Defaults to a no-op and is called on a plain tap of the photo view.
         */
        var onItemClickListener: () -> Unit = { Unit }

        /**
         * The TYPE_ values are written into ImageInfo.loadType by this view: READY before a retry,
         * SUCCESS after a load and FAIL after an error.
         */
        companion object {
                const val IMG_SAVE_DIR = "jianshu"
                const val GIF = ".gif"
                const val TYPE_READY = 1
                const val TYPE_LOADING = 2
                const val TYPE_SUCCESS = 3
                const val TYPE_FAIL = 4
        }

        /**
         * Both branches store the probe's boolean in info.isOriginDownloaded and hasCached, then
         * load the matching URL. On a cache hit the original is shown straight from disk and the
         * label is hidden. On a miss the thumbnail is loaded and the label is shown so the user
         * can ask for the original.
         */
        private fun checkImageCached(info: ImageInfo) {
                checkImageCached(info.originalUrl ?: "", object : ResultCallback<Boolean> {
                        override fun fail(cashedFail: Boolean) {
                                info.isOriginDownloaded = cashedFail
                                hasCached = cashedFail
                                displayImage(info.isOriginDownloaded, info)
                                findViewById<TextView>(R.id.use_original)?.visibility = View.VISIBLE
                        }

                        override fun success(cashedSuccess: Boolean) {
                                info.isOriginDownloaded = cashedSuccess
                                hasCached = cashedSuccess
                                displayImage(info.isOriginDownloaded, info)
                                findViewById<TextView>(R.id.use_original)?.visibility = View.GONE
                        }
                })
        }

        /**
         * A null image does nothing. Otherwise it picks originalUrl or thumbUrl and shows the
         * spinner above the photo before the request starts. The listener then swaps the spinner
         * for either the image or the retry panel.
         */
        private fun displayImage(useOrigin: Boolean, image: ImageInfo?) {
                image?.let {
                        val url = if (useOrigin) it.originalUrl else it.thumbUrl
                        findViewById<View>(R.id.progressBar_img_load)?.visibility = View.VISIBLE
                        findViewById<View>(R.id.progressBar_img_load)?.bringToFront()
                        if (useOrigin) {
                                // The listener is keyed by originalUrl and is unregistered in both
                                // the failure and the ready callback. A reported progress of 42
                                // replaces the label text with "42%".
                                ImageProgressInterceptor.register(it.originalUrl, object : ImageProgressInterceptor.ProgressListener {
                                        override fun onProgress(progress: Int) {
                                                mHandler.post { findViewById<TextView>(R.id.use_original).text = "$progress%" }
                                        }
                                })
                        }
                        val c_ = Glide.with(mContext).load(url)
                        // DATA keeps the downloaded source bytes on disk, and checkImageCached
                        // probes with the same strategy, so the two calls must keep matching.
                        c_.diskCacheStrategy(DiskCacheStrategy.DATA)
                        c_.listener(object : RequestListener<Drawable> {
                                // Hides the spinner, marks the item FAIL and shows the retry
                                // panel. Returning false lets Glide still pass the failure on to
                                // the target.
                                override fun onLoadFailed(e: GlideException?, s: Any?, target: Target<Drawable>?, b: Boolean): Boolean {
                                        findViewById<View>(R.id.progressBar_img_load)?.visibility = View.GONE
                                        image.loadType = TYPE_FAIL
                                        findViewById<RelativeLayout>(R.id.rl_retry)?.visibility = View.VISIBLE
                                        if (useOrigin) {
                                                ImageProgressInterceptor.unregister(it.originalUrl)
                                        }
                                        return false
                                }

                                override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, b1: Boolean): Boolean {
                                        // The layer type is picked by OpenGLCalculator from the
                                        // drawable's intrinsic width and height, with 0 passed for
                                        // each when the resource is null.
                                        findViewById<PinchImageView>(R.id.photoview).setLayerType(OpenGLCalculator.getAcceleratorLayerType(resource?.intrinsicWidth ?: 0,resource?.intrinsicHeight ?: 0), null)
                                        findViewById<View>(R.id.progressBar_img_load)?.visibility = View.GONE
                                        image.loadType = TYPE_SUCCESS
                                        if (findViewById<RelativeLayout>(R.id.rl_retry)?.visibility == View.VISIBLE) {
                                                findViewById<RelativeLayout>(R.id.rl_retry)?.visibility = View.GONE
                                        }
                                        // After a successful original load the label is hidden and
                                        // hasCached is set, so the long-press menu stops offering
                                        // the original. A thumbnail load resets isOriginDownloaded
                                        // to false.
                                        if (useOrigin) {
                                                image.isOriginDownloaded = true
                                                findViewById<TextView>(R.id.use_original)?.visibility = View.GONE
                                                ImageProgressInterceptor.unregister(it.originalUrl)
                                                hasCached = true
                                        } else image.isOriginDownloaded = false
                                        return false
                                }
                        })
                        // Starting the load into the same PinchImageView replaces any earlier
                        // request on that view, so a retry or a view-original request supersedes
                        // the previous load.
                        c_.into(findViewById<PinchImageView>(R.id.photoview))
                }
        }

        /**
         * 下载图片：需要通知时提示并保存到图库，否则把生成的文件交给 fileCreateCallback
         */
        private fun downloadImage(url: String?, needNorification: Boolean = true, fileCreateCallback: (File) -> Unit = {}) {
                // A null url does nothing at all, not even the tracking event. With
                // needNorification true the result is announced and saved to the gallery. With
                // false it only goes to fileCreateCallback, which is the share path.
                url?.apply {
                        if (needNorification) {
                                SafeToast.showResId(mContext, R.string.img_saving)
                                NotificationHelper.showActivityNotification(mContext.resources.getString(R.string.img_saving), "", AppInfoUtil.getNotificationIcon(), Intent(), mContext)
                        }
                        // The file name comes from the current local date and time to the second,
                        // so two saves within one second produce the same name.
                        Observable.create(ObservableOnSubscribe<File> { s ->
                                val fileName = "IMG_" + SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date()) + ".jpg"
                                val file = ImageFileUtils.getCaptureFile(fileName)
                                // A false result from DownloadUtil.download is turned into
                                // onError, so the observer reports the failure.
                                if (DownloadUtil.download(url, file)) {
                                        s.onNext(file)
                                } else s.onError(Throwable("download image failed"))
                                s.onComplete()
                        })
                                .compose(RxSchedulers.ioToMainThread())
                                .subscribe(object : DefaultObserver<File>() {
                                        // The progress dialog is dismissed only when
                                        // needNorification is false, because only shareImg shows
                                        // it. The failure toast and notification appear in both
                                        // modes.
                                        override fun onError(t: Throwable) {
                                                if (!needNorification) hideProgress()
                                                SafeToast.showResId(mContext, R.string.img_save_fail)
                                                NotificationHelper.showActivityNotification(mContext.resources.getString(R.string.img_save_fail), "", AppInfoUtil.getNotificationIcon(), Intent(), mContext)
                                        }

                                        // In notification mode the notification opens the saved
                                        // file through ACTION_VIEW with an image MIME type, then
                                        // the file is copied to the gallery. In silent mode the
                                        // file goes only to the callback.
                                        override fun onNext(result: File) {
                                                if (needNorification) {
                                                        SafeToast.showResId(mContext, R.string.img_save_success)
                                                        val intent = Intent(Intent.ACTION_VIEW)
                                                        // From Android N a file URI needs a read grant for
                                                        // the viewing app, which is added here.
                                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                                                        }
                                                        intent.setDataAndType(UriUtil.parseFile(result), "image/*")
                                                        NotificationHelper.showActivityNotification("点击查看", "图片保存在：${result.absolutePath}", AppInfoUtil.getNotificationIcon(), intent, mContext)
                                                        ImageFileUtils.saveImageToGallery(result.absolutePath, mContext)
                                                } else {
                                                        fileCreateCallback.invoke(result)
                                                }
                                        }

                                        override fun onComplete() {}
                                })
                        // Logged as soon as the download is started, before its result is known,
                        // in both save and share mode.
                        EventTracker.trackEventAndLog(mContext, "save_note_image")
                }
        }

        /**
         * 关闭dialog
         */
        private fun hideProgress() {
                // Does nothing unless the context is a BaseJianShuActivity.
                val activity = mContext as? BaseJianShuActivity
                activity?.dismissLargeProgress()
        }

        /**
         * A retry always reloads the thumbnail, even when the failed load was the original. It
         * resets loadType to READY and hides the retry panel before loading.
         */
        private fun onReLoadImage(imageInfo: ImageInfo?) {
                imageInfo?.apply {
                        findViewById<RelativeLayout>(R.id.rl_retry)?.visibility = View.GONE
                        imageInfo.loadType = TYPE_READY
                        displayImage(false, this)
                }
        }

        /**
         * The context must be a FragmentActivity, or the cast throws. The image is fetched only
         * when the dialog calls createImage: a progress dialog covers a silent download of the
         * original, and the dialog gets the file once it arrives.
         */
        private fun shareImg(originUrl: String?) {
                val dialog = ShareDialog.newInstance()
                dialog.setItems(ShareItemFactory.getAllItemsA())
                dialog.setCallback(ShareArticleImgImp("图片预览"))
                dialog.setShareCompleteListener(mContext as FragmentActivity, object : AsyncImageCreator {
                        override fun createImage() {
                                showProgress()
                                downloadImage(originUrl, needNorification = false) { file ->
                                        hideProgress()
                                        dialog.setFile(file)
                                }
                        }
                })
                dialog.show(mContext as FragmentActivity)
        }

        /**
         * 展示dialog
         */
        private fun showProgress() {
                // Pairs with hideProgress, which the download callbacks call in share mode.
                val activity = mContext as? BaseJianShuActivity
                activity?.showLargeProgress()
        }

        /**
         * A null info leaves the view untouched. Listeners are wired first and the cache probe
         * runs last, because its callback starts the first image load.
         */
        fun setItemData(info: ImageInfo?) {
                info?.let {
                        findViewById<PinchImageView>(R.id.photoview)?.setOnClickListener {
                                onItemClickListener()
                        }
                        findViewById<PinchImageView>(R.id.photoview)?.setOnLongClickListener {
                                // Codes 1001, 1002 and 1003 map to view original, save and share.
                                // Returning true consumes the long press, so the tap listener does
                                // not also fire.
                                val imagePreviewMorePopupWindow = ImagePreviewMorePopupWindow()
                                imagePreviewMorePopupWindow.mNeedSeeOriginal = !hasCached
                                imagePreviewMorePopupWindow.mMemoryCount = AppInfoUtil.formatFileSize(info.imgSize.toDouble())
                                imagePreviewMorePopupWindow.mMoreItemClickListener = {
                                        when (it) {
                                                1001 -> {
                                                        displayImage(true, info)
                                                }
                                                1002 -> {
                                                        downloadImage(info.originalUrl)
                                                }
                                                1003 -> {
                                                        shareImg(info.originalUrl)
                                                }
                                        }
                                }
                                imagePreviewMorePopupWindow.show(mContext as FragmentActivity)
                                true
                        }
                        //保存图片
                        findViewById<ImageView>(R.id.iv_download_img)?.setOnClickListener {
                                // The download runs only when PermissionRequester reports the
                                // permission as granted. On a denial nothing happens.
                                PermissionRequester.request(mContext, object : SingleCallback<Boolean> {
                                        override fun onCallback(granted: Boolean) {
                                                if (granted) {
                                                        downloadImage(info.originalUrl)
                                                }
                                        }
                                })
                        }

                        // The size is formatted from info.imgSize, and the same label later shows
                        // download progress during an original load.
                        findViewById<TextView>(R.id.use_original)?.text = "查看原图 " + AppInfoUtil.formatFileSize(info.imgSize.toDouble())
                        findViewById<TextView>(R.id.use_original)?.setOnClickListener { displayImage(true, info) }

                        findViewById<RelativeLayout>(R.id.rl_retry)?.setOnClickListener { onReLoadImage(info) }
                        checkImageCached(info)
                }
        }

        /**
         * Decides whether the original is already on disk without any download: the request may
         * only be served from the cache, so only a disk cache hit can produce a resource.
         */
        private fun checkImageCached(s: String, callBack: ResultCallback<Boolean>) {
                // 加载器从不联网，只能命中磁盘缓存，以此判断原图是否已缓存
                val d1 = Glide.with(mContext).load(s)
                d1.onlyRetrieveFromCache(true)

                // This must stay the same strategy as in displayImage. Only DATA entries written
                // there can be found here.
                d1.diskCacheStrategy(DiskCacheStrategy.DATA)
                // The boolean matches the branch: fail(false) on a miss and success(true) on a
                // hit. The caller stores it directly, so a hit yields true for both
                // isOriginDownloaded and hasCached.
                d1.into(object : SimpleTarget<Drawable>() {
                        override fun onLoadFailed(errorDrawable: Drawable?) {
                                callBack.fail(false)
                        }

                        override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                                callBack.success(true)
                        }
                })
        }
}
