/*
 * A FrameLayout that shows a cover image and drives its upload, switching among normal, loading,
 * reload and custom-error panels. setImageData shows the local image, then either starts the
 * upload through forwardUploading or shows the custom error. uploadImage may compress the file
 * before uploading it with progress, and its completion callback maps each failure to a panel.
 * Every panel change goes through switchViewType, which runs on the UI thread and records
 * mCurrentViewType. mItemData, mErrorText and the entity's hasUploaded and canUpload flags are
 * shared state that the upload callbacks change.
 */
package com.obrovan.wireless.editor.flowcover.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import com.sybevik.jianshu.common.glide.RoundedCornersTransformation
import com.sybevik.jianshu.common.util.DeviceUiUtils
import com.sybevik.jianshu.common.util.SafeToast
import com.sybevik.jianshu.core.http.models.ImageEntity
import com.sybevik.jianshu.jseditor.R
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.obrovan.jshulib.utils.UploadImageUtil
import com.obrovan.jshulib.widget.comment.CommentPicUploadProcessor
import com.obrovan.wireless.tracker.EventTracker
import com.obrovan.wireless.tracker.event.BroadcastActions
import com.obrovan.wireless.tracker.event.EventUploader
import f.j.a.c.h
import jianshu.foundation.util.FileUtils
import org.chromium.base.ThreadUtils
import org.json.JSONObject
import java.io.File
import kotlin.jvm.JvmOverloads

/**
 * 封面上传View
 */
class FlowCoverUploadImageView @JvmOverloads constructor(
    internal val mContext: Context,
    var attributes: AttributeSet? = null,
    defStyle: Int = 0
) : FrameLayout(mContext, attributes, defStyle) {

    // 点击添加图片回调
    var mClickToAddPickListener: (FlowCoverUploadImageView) -> Unit = {}

    private var mInfalter: LayoutInflater = LayoutInflater.from(mContext)
    /**
     * Starting at PLACE_HOLDER means an early call to switchViewType(CONST_VIEW_TYPE_PLACE_HOLDER)
     * returns at once, leaving the visibilities set by the layout.
     */
    private var mCurrentViewType: Int = CONST_VIEW_TYPE_PLACE_HOLDER
    var mItemData: ImageEntity? = null

    companion object {

        /**
         * View-type values compared in switchViewType; the 2001–2004 error codes below are matched
         * against the Int returned by CommentPicUploadProcessor.process.
         */
        const val CONST_VIEW_TYPE_PLACE_HOLDER = 1001          // 占位图
        const val CONST_VIEW_TYPE_NORMAL = 1002                 //普通ing
        const val CONST_VIEW_TYPE_LOADING = 1003                // 加载
        const val CONST_VIEW_TYPE_RELOAD = 1004                 // 重新上传
        const val CONST_VIEW_TYPE_DEFINED = 1005                // 定制

        //上传错误码
        const val CONST_DENIED_TYPE_FORMAT_ERROR = 2001
        const val CONST_DENIED_TYPE_SIZE_ERROR = 2002
        const val CONST_DENIED_TYPE_NET_ERROR = 2003
        const val CONST_DENIED_TYPE_DEFAULT_ERROR = 2004

        //定制化提示信息
        const val CONST_DEDIED_TEXT_SIZE = "*图片尺寸错误"
        const val CONST_DEDIED_TEXT_FORMAT = "*图片格式错误"
        const val CONST_DEDIED_TEXT_DEFAULT = "*图片上传出错"
    }

    init {
        // Inflates with attachToRoot true, so the findViewById calls below and elsewhere resolve
        // inside this view.
        mInfalter.inflate(R.layout.view_flow_cover_upload, this, true)

        val clickableViews = mutableListOf<View>(
            findViewById(R.id.fl_place_holder_root), // 占位View
            findViewById(R.id.fl_img_normal_root),   // 普通图片
            findViewById(R.id.tv_error_info)         // 错误提示
        )
        for (view in clickableViews) {
            // The lambda reads mClickToAddPickListener when clicked, so a listener assigned after
            // construction still takes effect.
            view.setOnClickListener{
                mClickToAddPickListener(this)
            }
        }
    }

    //显示界面
    fun setImageData(itemData: ImageEntity?) {
        // A null entity is ignored: no panel change and mItemData keeps its old value.
        if (itemData != null) {
            mItemData = itemData
            val data = itemData.data
            //显示图片
            displayImage(data)
            //发送七牛
            if (itemData.canUpload) {
                // canUpload true starts the upload; false shows the custom error with whatever
                // mErrorText currently holds.
                forwardUploading(itemData)
            } else {// 定制化错误提示
                switchViewType(CONST_VIEW_TYPE_DEFINED)
            }

            val rlReloadRoot = findViewById<RelativeLayout>(R.id.rl_reload_root)
            // Each call replaces the reload listener, so a retry always uploads the entity given
            // most recently; forwardUploading does not check canUpload, so a retry works after a
            // failure.
            rlReloadRoot.setOnClickListener {
                forwardUploading(itemData)
            }
        }
    }

    private fun forwardUploading(entity: ImageEntity?) {
        if (entity != null) {
            // An entity already marked hasUploaded goes straight to the normal panel with no
            // second upload.
            if (!entity.hasUploaded) {
                switchViewType(CONST_VIEW_TYPE_LOADING)
                // Resets the bar so a retry does not start from the last attempt's percentage.
                setProgeress(0)
                uploadImage(entity)
            } else {
                switchViewType(CONST_VIEW_TYPE_NORMAL)
            }
        }
    }

    /**
     * For an image already uploaded: the new entity has hasUploaded true, so a later
     * forwardUploading with it only shows the normal panel.
     */
    fun setImageRes(data: String) {
        switchViewType(CONST_VIEW_TYPE_NORMAL)
        displayImage(data)
        val entity = ImageEntity()
        entity.hasUploaded = true
        entity.url = data
        mItemData = entity
    }

    //封面图片显示
    private fun displayImage(data: String) {
        val request = Glide.with(context).load(data)
        // Rounds all four corners by 4dp; disk caching is off, so each display loads the source
        // again.
        request.transform(RoundedCornersTransformation(mContext, DeviceUiUtils.dpToPx(4f), 0, RoundedCornersTransformation.CornerType.ALL))
        request.dontAnimate()
        request.placeholder(R.drawable.placeholder_card)
        request.error(R.drawable.image_list)
        request.diskCacheStrategy(DiskCacheStrategy.NONE)
        request.into(findViewById<ImageView>(R.id.img_base))
    }


    //设置进度条
    internal fun setProgeress(progress: Int) {
        // The loading panel is requested first; an out-of-range value then switches to normal. For
        // example, 37 sets the bar to 37, while 101 or -1 ends on the normal panel because the two
        // UI updates run in call order.
        switchViewType(CONST_VIEW_TYPE_LOADING)

        if (progress in 0..100) {
            val proProgress = findViewById<ProgressBar>(R.id.pro_loading_progress)
            proProgress.progress = progress
        } else {
            switchViewType(CONST_VIEW_TYPE_NORMAL)
        }
    }


    /**
     * 内部View模式切换逻辑
     */
    fun switchViewType(viewType: Int) {
        // mCurrentViewType is assigned only inside the UI-thread block, so a call made before an
        // earlier block has run compares against the older value.
        if (mCurrentViewType == viewType) {
            return
        } else {
            //切到UI线程更新
            ThreadUtils.runOnUiThread {
                mCurrentViewType = viewType
                //一开始先都关闭
                findViewById<FrameLayout>(R.id.fl_img_normal_root).visibility = View.GONE
                findViewById<LinearLayout>(R.id.ll_loading_root).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.rl_reload_root).visibility = View.GONE
                findViewById<TextView>(R.id.tv_error_info).visibility = View.GONE

                when (mCurrentViewType) {
                    CONST_VIEW_TYPE_NORMAL -> findViewById<FrameLayout>(R.id.fl_img_normal_root).visibility = View.VISIBLE //普通

                    CONST_VIEW_TYPE_LOADING -> findViewById<LinearLayout>(R.id.ll_loading_root).visibility = View.VISIBLE

                    CONST_VIEW_TYPE_RELOAD -> {
                        val rlReloadRoot = findViewById<RelativeLayout>(R.id.rl_reload_root)
                        rlReloadRoot?.visibility = View.VISIBLE
                    }

                    CONST_VIEW_TYPE_DEFINED -> { //定制错误提示
                        val tvErroInfo = findViewById<TextView>(R.id.tv_error_info)
                        tvErroInfo.visibility = View.VISIBLE
                        // The text is read when the block runs, so mErrorText must be set before
                        // switchViewType is called, as the upload callback does.
                        tvErroInfo.text = mErrorText
                    }
                }
            }
        }
    }

    /**
     * The value persists across uploads: after a format error, a later unmatched code still shows
     * the format text, because the else branch leaves it unchanged.
     */
    internal var mErrorText = CONST_DEDIED_TEXT_DEFAULT

    /**
     * 真正的上传
     */
    fun uploadImage(model: ImageEntity) {

        //开始真正上传
        val uploadBlock = fun(data: String?, entity: ImageEntity) {
            // data is the compressed or original path; the entity supplies the key and token.
            // Progress arrives as a fraction, for example 0.5 becomes 50 in setProgeress.
            UploadImageUtil.instance.uploadImageWithProgress(File(data), entity.key, entity.token,
                object : h {
                    override fun complete(s: String?, info: com.qiniu.android.http.h, response: JSONObject?) {
                        // info.e() true is taken as success: the normal panel is shown and
                        // hasUploaded stops forwardUploading from uploading again.
                        if (info.e()) {
                            switchViewType(CONST_VIEW_TYPE_NORMAL)
                            entity.hasUploaded = true
                        } else {
                            //打点
                            if (mContext != null) {
                                EventTracker.trackContextListEvent(mContext, "comment_pic_error", EventTracker.toStringList("error"), EventTracker.toList(info.toString()))
                            }
                            //tag acc error
                            try {
                                // process turns the failure info into one of the 2001–2004 codes;
                                // if it throws, the catch below handles it.
                                val errorDesc = CommentPicUploadProcessor.instance.process(info)
                                when (errorDesc) {
                                    CONST_DENIED_TYPE_FORMAT_ERROR -> {
                                        mErrorText = CONST_DEDIED_TEXT_FORMAT
                                        switchViewType(CONST_VIEW_TYPE_DEFINED)
                                    }
                                    CONST_DENIED_TYPE_SIZE_ERROR -> {
                                        mErrorText = CONST_DEDIED_TEXT_SIZE
                                        switchViewType(CONST_VIEW_TYPE_DEFINED)
                                    }
                                    CONST_DENIED_TYPE_NET_ERROR -> {
                                        // A network error shows the reload panel, whose listener
                                        // from setImageData retries the same entity.
                                        switchViewType(CONST_VIEW_TYPE_RELOAD)
                                    }
                                    CONST_DENIED_TYPE_DEFAULT_ERROR -> {
                                        mErrorText = CONST_DEDIED_TEXT_DEFAULT
                                        switchViewType(CONST_VIEW_TYPE_DEFINED)
                                    }
                                    else -> {
                                        // Any other code shows the custom panel with the last
                                        // mErrorText.
                                        switchViewType(CONST_VIEW_TYPE_DEFINED)
                                    }
                                }
                            } catch (e: Exception) {
                                // The exception path shows a toast, shows the custom panel and
                                // logs both the info and the exception.
                                SafeToast.showShort(mContext, "请换一张新的图片哦～\uD83D\uDE18")
                                switchViewType(CONST_VIEW_TYPE_DEFINED)
                                e.printStackTrace()
                                EventUploader.getInstance().logKeyValue(BroadcastActions.UPLOAD_COMMENT_IMG_MSG, "UpLoad_IMG_Error_QINIU_Precheck_Error: $info -------; Exception: $e")
                            }

                            // Any failure sets canUpload to false, so passing this entity to
                            // setImageData again shows the custom error instead of uploading.
                            entity.canUpload = false
                        }
                    }
                }, { _, percent ->
                    setProgeress((percent * 100).toInt()) //设置进度条
                })
        }
        //先压缩
        //判断文件是否存在
        val localFile = File(model.data)
        // Compression runs only when a file exists at model.data and isUseOriginal is false.
        // Otherwise the path is uploaded as it is.
        if (FileUtils.exists(localFile) && !model.isUseOriginal) {
            // The callback receives the compressed file's path, which is uploaded instead of
            // model.data.
            UploadImageUtil.instance.compressImage(model.data) { data ->
                //压缩回调
                uploadBlock(data, model)
            }
        } else {
            uploadBlock(model.data, model)
        }
    }
}
