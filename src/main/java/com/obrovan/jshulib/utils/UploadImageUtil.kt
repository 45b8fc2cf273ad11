/*
 * Compresses and uploads images, collecting the id returned for each upload. uploadImageList can
 * first compress every UploadModel in sequence. It then builds one upload Observable per model and
 * runs them one after another with concat, appending each returned id to the shared mAttachmentIds
 * list and handing that list to the caller when all are done. Uploads go through the lazily
 * created uploadManager property, and instance gives one shared UploadImageUtil. A compression or
 * upload error shows a toast, and the completion callback is not invoked.
 */
package com.obrovan.jshulib.utils

import android.util.Log
import com.sybevik.jianshu.common.AppContext
import com.sybevik.jianshu.common.util.SafeToast
import com.sybevik.jianshu.core.http.models.splash.UploadModel
import com.obrovan.jshulib.manager.ImageCompressor
import f.j.a.c.g
import f.j.a.c.h
import f.j.a.c.i
import f.j.a.c.k
import f.j.a.c.l
import io.reactivex.Observable
import io.reactivex.observers.DefaultObserver
import java.io.File
import jianshu.foundation.util.LogUtil
import org.json.JSONException

/**
 *  上传图片
 */
class UploadImageUtil {
    /**
     * Shared by every uploadImageList call on this instance and cleared at the start of each call,
     * so a list handed to an earlier listener is the same object and is emptied too.
     */
    private var mAttachmentIds: List<String>? = null
    private var uploadImageManager: k? = null
    private var UPLOAD_TAG = UploadImageUtil::class.java.canonicalName

    /**
     * Created on first read and cached in uploadImageManager, so later uploads reuse one instance.
     */
    val uploadManager: k
        get() {
            var manager = uploadImageManager
            if (manager == null) {
                manager = k()
            }
            uploadImageManager = manager
            return manager
        }

    /**
     * On failure only a toast is shown and compressFinishListener is never called.
     */
    fun compressImage(filePath: String?, compressFinishListener: (String) -> Unit) {
        ImageCompressor.compressFile(filePath) { isSuccess, outfile, t ->
            if (isSuccess) {
                compressFinishListener(outfile)
            } else {
                SafeToast.showShort(AppContext.getContext(), "哎呀我去，图片压缩失败了～，请重新选择，或选择原图尺寸上传～")
            }
        }
    }


    /**
     * 上传多张图片
     */
    fun uploadImageList(list: MutableList<UploadModel>, uploadOriginal : Boolean, onUploadCompleteListener: (List<String>) -> Unit) {
        // Creates the backing list on first use and returns it cast to MutableList so ids can be
        // appended.
        fun getAttchMentList(): MutableList<String> {
            mAttachmentIds = mAttachmentIds ?: mutableListOf<String>()
            return mAttachmentIds as MutableList<String>
        }

        fun uploadSingle(model: UploadModel): Observable<String> {
            val file = File(model.filePath)
            val key = model.key
            val token = model.token

            // Nothing is uploaded until concat subscribes to this Observable, so uploads run one
            // at a time in list order.
            val observable = Observable.create<String> { emitter ->
                // 接收Qiniu的回调函数
                val completionHandler = h { k, info, res ->

                    Log.i(UPLOAD_TAG, "收到7牛回调：ResponseInfo = $info")
                    Log.i(UPLOAD_TAG, "收到7牛回调：JSONObject = $res")

                    // When info.e() is true, the id field of res is emitted. A missing id, or
                    // info.e() being false, fails this Observable, which stops concat and skips
                    // the remaining uploads.
                    if (info.e()){
                        try {
                            val getId = res.getString("id")
                            emitter.onNext(getId)
                        } catch (e: JSONException) {
                            e.printStackTrace()
                            emitter.onError(RuntimeException(info.e))
                        }

                    }else{
                        emitter.onError(RuntimeException(info.e))
                    }
                    emitter.onComplete()
                }

                // The progress lambda given here does nothing, and the g lambda always returns
                // false.
                uploadManager.a(file, key, token, completionHandler, l(null, null, false,
                         i { key, percent -> run {
                         }}
                , g { false }))

            }
            return observable
        }

        fun uploadList(models: MutableList<UploadModel>, listener : (List<String>) -> Unit) {
            val list = mutableListOf<Observable<String>>()
            models.mapTo(list) { uploadSingle(it) }

            // 并列顺序执行所有的上传操作
            Observable.concat(list).subscribe(object: DefaultObserver<String>(){
                // Reached only if every upload succeeded. The listener gets the shared
                // mAttachmentIds list, so three models give three ids in input order.
                override fun onComplete() {
                    Log.i(UPLOAD_TAG,"上传完成")

                    // 通知外部上传完成
                    listener(getAttchMentList())
                }

                override fun onNext(s: String) {
                    Log.i(UPLOAD_TAG, "上传完成：$s")

                    getAttchMentList().add(s)
                }

                // After an error concat emits nothing more, so the completion listener is not
                // called for this batch.
                override fun onError(e: Throwable) {
                    Log.w(UPLOAD_TAG, "上传7牛错误："+e.message)
                    SafeToast.showShort(AppContext.getContext() , "图片上传错误："+e.message)
                }
            })
        }

        // Compresses models one at a time. Each map stores the result in compressedFile and passes
        // the same model on, so models are emitted in input order.
        fun compressAll(models: List<UploadModel>): Observable<UploadModel> {
            val list = mutableListOf<Observable<UploadModel>>()
            models.forEach { uploadModel ->
                val compress = ImageCompressor.compress(uploadModel.originFile).map({
                    uploadModel.compressedFile = it
                    uploadModel
                })
                list.add(compress)
            }

            return Observable.concat(list)
        }

        // Reset before any upload so ids from a previous batch are not returned again.
        getAttchMentList().clear()
        if (uploadOriginal) {
            uploadList(list, onUploadCompleteListener)
        } else {
            val startTime = System.currentTimeMillis()
            compressAll(list).subscribe(object: DefaultObserver<UploadModel>(){
                var result: MutableList<UploadModel> = mutableListOf()
                override fun onComplete() {
                    Log.i(UPLOAD_TAG, "所有图片压缩完成，一共耗时：" + (System.currentTimeMillis() - startTime) + "ms")

                    uploadList(result, onUploadCompleteListener)
                }

                override fun onNext(file: UploadModel) {
                    if (LogUtil.isEnabled()) {
                        Log.i(UPLOAD_TAG, "压缩完成：" + file.originFile)
                        Log.i(UPLOAD_TAG, file.compressInfo)
                    }

                    result.add(file)
                }

                // A compression failure ends the chain here, so no upload starts and the listener
                // is not called.
                override fun onError(e: Throwable) {
                    Log.i(UPLOAD_TAG, "压缩出错：" + e.message)
                    SafeToast.showShort(AppContext.getContext(), "压缩出错")
                }
            })
        }
    }


    /**
     * Passes the caller's handler and options straight through to the shared manager.
     */
    fun uploadImageWithDefinition(file: File, key: String, token: String, handler: h, options: l) {
        val uploadManager = uploadManager
        uploadManager.a(file, key, token, handler, options)
    }

    /**
     * Same call shape as the internal upload, but each key and percent pair is forwarded to
     * progressListener.
     */
    fun uploadImageWithProgress(file: File, key: String, token: String, handler: h, progressListener: (String, Double) -> Unit) {
        uploadManager.a(file, key, token, handler, l(null, null, false,
                i { key, percent -> progressListener(key, percent) },
                g { false }))
    }

    companion object {

        private var mInstance: UploadImageUtil? = null

        /**
         * Created on first access and reused afterwards, so all callers share one uploadManager
         * and one mAttachmentIds list.
         */
        val instance: UploadImageUtil
            get() {
                if (mInstance == null) {
                    mInstance = UploadImageUtil()
                }
                return mInstance as UploadImageUtil
            }
    }
}
