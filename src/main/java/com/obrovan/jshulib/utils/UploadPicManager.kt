/*
 * Gets upload tokens from the server for a batch of local images, writes each token's key, token
 * and url onto the matching ImageEntity, and hands the updated list to a caller's callback. The
 * public request methods pick an endpoint by page type or screen, and most of them pass the
 * resulting Observable to requestPicToken; the cover and group-application methods subscribe
 * themselves. Every success path ends in fillterDataByToken, which pairs images with tokens by
 * index. mActivity is shared by all paths to show toasts and the large progress indicator and to
 * dismiss it.
 */
package com.obrovan.jshulib.utils

import android.text.TextUtils
import com.sybevik.jianshu.core.http.error.Error
import com.sybevik.jianshu.common.base.activity.BaseJianShuActivity
import com.sybevik.jianshu.common.util.SafeToast
import com.sybevik.jianshu.core.http.HttpClientManager
import com.sybevik.jianshu.core.http.apiservices.GroupApiService
import com.sybevik.jianshu.core.http.callback.BaseResponseObserver
import com.sybevik.jianshu.core.http.models.ImageEntity
import com.sybevik.jianshu.core.http.models.article.CommentToken
import com.sybevik.jianshu.core.http.models.editor.ImageTokenEntity
import io.reactivex.Observable

class UploadPicManager {

    /**
     * Nullable host screen; when it is null, the toasts get a null activity and the progress show
     * and dismiss calls are skipped.
     */
    var mActivity: BaseJianShuActivity? = null

    companion object {
        /**
         * Page-type codes: requestAddPic handles NOTE and BOOK, and requestAddGroupRelativePic
         * handles GROUP and POST_COMMENT.
         */
        const val COMMENT_PAGE_TYPE_NOTE: Int = 1001    // 简介页
        const val COMMENT_PAGE_TYPE_BOOK: Int = 1002    // 连载页
        const val COMMENT_PAGE_TYPE_GROUP: Int = 1003   // 小组发文,贴文
        const val COMMENT_PAGE_TYPE_POST_COMMENT: Int = 1004        // 贴文评论
    }

    constructor(mActivity: BaseJianShuActivity?) {
        this.mActivity = mActivity
    }

    /**
     * 连载文稿评论页，简介页，图片评论
     */
    fun requestAddPic(requestType: Int, imageList: ArrayList<ImageEntity>?, isUseOriginal: Boolean, onModelsSealedListener: (ArrayList<ImageEntity>?) -> Unit) {
        val params = HashMap<String, String>()
        var imageObservable: Observable<List<CommentToken>>? = null
        // The count is the number of images. A null list gives the string "null", but
        // requestPicToken then skips the request.
        params.put("count", imageList?.size.toString())

        // Book pages use the "books" path and note pages the "notes" path. Any other type leaves
        // the observable null, so no request is made and the callback never runs.
        when (requestType) {
            COMMENT_PAGE_TYPE_BOOK -> {
                imageObservable = HttpClientManager.getApiService().getCommentImageTokens("books", params)
            }
            COMMENT_PAGE_TYPE_NOTE -> {
                imageObservable = HttpClientManager.getApiService().getCommentImageTokens("notes", params)
            }
            else -> {
            }
        }

        requestPicToken(imageList, isUseOriginal, onModelsSealedListener, imageObservable)
    }

    /**
     * 专栏封面
     *
     */
    fun requestFlowCoverPic(imageList: ArrayList<ImageEntity>?, isUseOriginal: Boolean, onModelsSealedListener: (ArrayList<ImageEntity>?) -> Unit) {
        // Sends each image's data value with "https" and receives a map of ImageTokenEntity
        // values.
        HttpClientManager.getApiService()
                .getUploadImageTokens(imageList?.map { it1 -> it1.data } as ArrayList<String>?, "https")
                .compose(HttpClientManager.wrapResponse())
                .subscribe(object : BaseResponseObserver<Map<String, ImageTokenEntity>?>() {
                    override fun onSuccess(t: Map<String, ImageTokenEntity>?) {
                        mActivity?.dismissLargeProgress()
                        // A null map leaves the callback uncalled.
                        t?.run {
                            val list = ArrayList<CommentToken>()
                            // Copies each map value into a CommentToken so fillterDataByToken can
                            // be shared. The tokens follow the map's iteration order, and that
                            // order is paired by index with imageList.
                            values.forEach {
                                val token = CommentToken()
                                token.key = it.key
                                token.token = it.token
                                token.url = it.url
                                list.add(token)
                            }
                            onModelsSealedListener.invoke(fillterDataByToken(mActivity, imageList!!, list.toList(), isUseOriginal))
                        }
                    }
                })
    }

    /**
     * 小组申请加入页面，图片
     */
    fun requestGroupApplicationGroupPic(imageList: ArrayList<ImageEntity>?, isUseOriginal: Boolean, onModelsSealedListener: (ArrayList<ImageEntity>?) -> Unit) {
        SafeToast.showLong(mActivity, "图片处理中～")
        mActivity?.showLargeProgress()
        var imageObservable: Observable<CommentToken>? = null
        // This endpoint returns a single token with no count, so the image list is expected to
        // hold one image. fillterDataByToken reads the tokens by image index.
        imageObservable = HttpClientManager.getDefaultRetrofit().create(GroupApiService::class.java).requestGroupApplicationImageTokens()
        imageObservable.compose(HttpClientManager.wrapResponse())
                .subscribe(object : BaseResponseObserver<CommentToken>() {
                    override fun onSuccess(token: CommentToken) {
                        onModelsSealedListener.invoke(fillterDataByToken(mActivity, imageList!!, mutableListOf(token), isUseOriginal))
                        mActivity?.dismissLargeProgress()
                    }

                    // On failure the default handling runs first, then a toast appears and the
                    // progress is dismissed. The callback is not called.
                    override fun onError(errorCode: Int, errorMsg: String?, errorList: List<Error?>?) {
                        super.onError(errorCode, errorMsg, errorList)
                        SafeToast.showShort(mActivity, "哎呀呀，上传图片失败啦～\uD83D\uDE2D");
                        mActivity?.dismissLargeProgress()
                    }
                })
    }

    /**
     * 小组发文，贴文评论 图片
     */
    fun requestAddGroupRelativePic(slug: String, requestType: Int, imageList: ArrayList<ImageEntity>?, isUseOriginal: Boolean, onModelsSealedListener: (ArrayList<ImageEntity>?) -> Unit) {
        val params = HashMap<String, String>()
        var imageObservable: Observable<List<CommentToken>>? = null
        params.put("count", imageList?.size.toString())

        when (requestType) {
            // Both group post types share one endpoint, keyed by the group slug.
            COMMENT_PAGE_TYPE_GROUP, COMMENT_PAGE_TYPE_POST_COMMENT -> {
                imageObservable = HttpClientManager.getDefaultRetrofit().create(GroupApiService::class.java).requestGroupPostImageTokens(slug, params)
            }
            else -> {
            }
        }

        requestPicToken(imageList, isUseOriginal, onModelsSealedListener, imageObservable)
    }

    /**
     * Shared path for list-token endpoints. If the observable is null or the list is null or
     * empty, nothing happens: no toast, no progress and no callback. Otherwise it shows progress,
     * subscribes, passes the tokens through fillterDataByToken to the callback, and dismisses the
     * progress on success or failure.
     */
    private fun requestPicToken(imageList: ArrayList<ImageEntity>?, isUseOriginal: Boolean, onModelsSealedListener: (ArrayList<ImageEntity>?) -> Unit, imageObservable: Observable<List<CommentToken>>?) {
        imageObservable?.run {
            if (!imageList.isNullOrEmpty()) {
                SafeToast.showLong(mActivity, "图片处理中～")
                mActivity?.showLargeProgress()
                compose(HttpClientManager.wrapResponse())
                        .subscribe(object : BaseResponseObserver<List<CommentToken>>() {
                            override fun onSuccess(tokens: List<CommentToken>) {
                                // imageList cannot be null here because of the emptiness check
                                // above. The callback runs before the progress is dismissed.
                                onModelsSealedListener.invoke(fillterDataByToken(mActivity, imageList!!, tokens, isUseOriginal))
                                mActivity?.dismissLargeProgress()
                            }

                            override fun onError(errorCode: Int, errorMsg: String?, errorList: List<Error?>?) {
                                super.onError(errorCode, errorMsg, errorList)
                                SafeToast.showShort(mActivity, "哎呀呀，上传图片失败啦～\uD83D\uDE2D");
                                mActivity?.dismissLargeProgress()
                            }
                        })
            }
        }
    }

    // 返回用真实token更新本地图片数组数据
    fun fillterDataByToken(mActivity: BaseJianShuActivity?,
                           imageList: ArrayList<ImageEntity>,
                           tokens: List<CommentToken>?,
                           isUseOriginal: Boolean): ArrayList<ImageEntity>? {

        // A null or empty token list shows a toast and returns null, so the callback receives
        // null.
        if (!tokens.isNullOrEmpty()) {
            // Image i takes tokens[i], so tokens must have at least as many entries as imageList.
            for (index in 0..(imageList.size - 1)) {
                imageList.get(index).run entity@{
                    tokens[index].run {
                        this@entity.isUseOriginal = isUseOriginal
                        // HEIC images never keep the original. For example, data "a.heic" with
                        // isUseOriginal true ends with false.
                        if (!TextUtils.isEmpty(this@entity.data) && this@entity.data.contains(".heic")) {
                            this@entity.isUseOriginal = false
                        }
                        // An entry with a blank key or token is marked canUpload = false and shows
                        // one toast per bad entry. The other entries are still filled, and the
                        // list is still returned.
                        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(token)) {
                            SafeToast.showShort(mActivity, "哎呀呀，图片上传失败啦～\uD83D\uDE2D")
                            this@entity.canUpload = false
                        } else {
                            this@entity.key = key
                            this@entity.token = token
                            this@entity.url = url
                        }
                    }
                }
            }
            // Returns the same list instance, changed in place.
            return imageList

        } else {
            SafeToast.showShort(mActivity, "哎呀呀，图片上传失败啦～\uD83D\uDE2D");
        }
        return null
    }
}
