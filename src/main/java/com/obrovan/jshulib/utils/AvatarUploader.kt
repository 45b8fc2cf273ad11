package com.obrovan.jshulib.utils

import android.content.Intent
import com.sybevik.jianshu.core.http.error.Error
import com.sybevik.jianshu.common.base.activity.BaseJianShuActivity
import com.sybevik.jianshu.common.util.SafeToast
import com.sybevik.jianshu.core.http.HttpClientManager
import com.sybevik.jianshu.core.http.callback.BaseResponseObserver
import com.sybevik.jianshu.core.http.models.QiniuImageToken
import com.obrovan.jshulib.imagepicker.AlbumManager
import io.reactivex.Observable
import java.io.File

/**
 * Picks one image from the album, fetches upload tokens from observable and uploads the image with
 * the first token.
 */
class AvatarUploader(
    var activity: BaseJianShuActivity,
    var observable: Observable<MutableList<QiniuImageToken>>) {

    var onUploadImageListener: OnUploadImageListener? = null

    fun onPickResult(requestCode: Int, resultCode: Int, data: Intent?, onPickOneImageListener: AlbumManager.OnPickOneImageListener?) {
        AlbumManager.onPickSingleResult(requestCode, resultCode, data, object : AlbumManager.OnPickOneImageListener {
            // The caller's listener hears every pick result, null included, but only a non-null
            // path starts an upload.
            override fun onPickOneImage(imagePath: String?) {
                onPickOneImageListener?.onPickOneImage(imagePath)
                imagePath?.let {
                    uploadImage(it)
                }
            }
        })
    }

    fun pickAvatar() {
        AlbumManager.pickSingleImage(activity)
    }

    fun uploadImage(imagePath: String) {
        // This progress is dismissed here only on a request error or an empty token list.
        activity.showLargeProgress()
        observable.compose(HttpClientManager.wrapResponse())
                .compose(activity.bindUntilDestroy())
                .subscribe(object : BaseResponseObserver<MutableList<QiniuImageToken>>() {
                    override fun onError(errorCode: Int, errorMsg: String?, errorList: List<Error?>?) {
                        super.onError(errorCode, errorMsg, errorList)
                        activity.dismissLargeProgress()
                    }

                    override fun onSuccess(imgTokens: MutableList<QiniuImageToken>?) {
                        if (imgTokens != null && imgTokens.isNotEmpty()) {
                            // Only the first token is used, and any others are ignored.
                            val token = imgTokens[0]
                            // The image is compressed before upload, and the upload then reads the
                            // file at the same path.
                            UploadImageUtil.getInstance().compressImage(imagePath) {
                                UploadImageUtil.getInstance().uploadImageWithProgress(File(imagePath), token.key ?: "", token.token ?: "", f.j.a.c.h { key, _, _ ->
                                    onUploadImageListener?.onUploadSuccess(key)
                                }, { _, _ ->

                                })
                            }
                        } else {
                            // A null or empty token list counts as a failure.
                            activity.dismissLargeProgress()
                            SafeToast.showShort(activity, "上传失败了，请稍后再试")
                        }

                    }
                })

    }

    /**
     * Receives the key reported by the upload callback after a successful upload.
     */
    interface OnUploadImageListener {
        fun onUploadSuccess(key: String)
    }
}
