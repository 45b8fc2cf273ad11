/*
 * Shows one picked image as a tile, uploads it with live progress, and switches overlay panels
 * according to the result. Construction picks a layout type, optionally from XML attributes,
 * inflates the matching layout, binds its child views and wires the close button. setImageData
 * loads the thumbnail through Glide and, when the entity may be uploaded and has not been, starts
 * uploadImage, whose callbacks drive setProgeress and switchViewType. mCurrentViewType, mErrorText
 * and the entity's hasUploaded and canUpload flags are the state these paths share. The delete
 * callback receives whatever index setImagePosition last stored, or -1 if it was never called.
 */
package com.obrovan.jshulib.widget.comment

import android.app.Activity
import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.sybevik.jianshu.common.glide.RoundedCornersTransformation
import com.sybevik.jianshu.common.util.DeviceUiUtils
import com.sybevik.jianshu.common.util.SafeToast
import com.sybevik.jianshu.core.http.models.ImageEntity
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.obrovan.jshulib.R
import com.obrovan.jshulib.imgrelative.PreviewAvatarActivity
import com.obrovan.jshulib.utils.UploadImageUtil
import com.obrovan.wireless.tracker.EventTracker
import com.obrovan.wireless.tracker.event.BroadcastActions
import com.obrovan.wireless.tracker.event.EventUploader
import f.j.a.c.h
import jianshu.foundation.util.FileUtil
import jianshu.foundation.util.ImageUrlUtil
import jianshu.foundation.util.ScreenUtils
import jianshu.foundation.util.ThreadUtil
import java.io.File

/**
 * mLayoutType defaults to the comment layout; init may replace it from the uploadViewType XML
 * attribute before any layout is inflated.
 */
class CommonUploadPicView @JvmOverloads constructor(private val mContext: Context, attrs: AttributeSet?,
                                                    defStyle: Int, var mLayoutType: Int = CONST_LAYOUT_TYPE_COMMENT) : FrameLayout(mContext, attrs, defStyle) {


    private val mInfalter: LayoutInflater = LayoutInflater.from(mContext)

    private var mCloseView: View? = null
    private var mBaseRoot: View? = null
    private var mLoadingRoot: View? = null
    private var mReloadingRoot: View? = null
    private var mErrorRoot: View? = null
    private var mIndexView: TextView? = null
    private var mImageView: ImageView? = null
    private var mErrorInfo: TextView? = null
    private var mLoadingProgress: ProgressBar? = null
    /**
     * Holds one of the CONST_VIEW_TYPE_* values and is assigned only inside switchViewType's
     * UI-thread block.
     */
    var mCurrentViewType = CommonUploadPicView.CONST_VIEW_TYPE_NORMAL

    /**
     * These values are computed on first read; wScreen is used only to size the group tile.
     */
    private val wScreen: Int by lazy { mContext.resources.displayMetrics.widthPixels }
    private val mDP4: Int by lazy { DeviceUiUtils.dip2px(4f) }
    private val mDP5: Int by lazy { DeviceUiUtils.dip2px(5f) }
    private val mDP2: Int by lazy { DeviceUiUtils.dip2px(2f) }
    private val mDP45: Int by lazy { DeviceUiUtils.dip2px(45f) }


    var mItemData: ImageEntity? = null
        set
    var mOnDeleteClickListener: (ImageEntity?, Int) -> Unit = { _: ImageEntity?, _: Int -> }
    /**
     * Stays -1 until setImagePosition is called; imagePosition returns it to the delete listener.
     */
    var currentViewPositon = -1
    /**
     * Text shown by the DEFINED overlay. Upload failures overwrite it and it is never reset, so a
     * later DEFINED state reuses the last text set.
     */
    var mErrorText = CONST_DEDIED_TEXT_DEFAULT

    val imagePosition: Int
        get() = currentViewPositon

    /**
     * Builds the view from code without attributes, so init keeps the viewType passed here.
     */
    constructor(context: Context, viewType: Int = CONST_LAYOUT_TYPE_COMMENT) : this(context, null, 0, viewType) {

    }

    /**
     * XML inflation entry point; the layout type comes from attrs or falls back to the comment
     * default.
     */
    constructor(context: Context, attrs: AttributeSet) : this(context, attrs, 0)

    /**
     * The order matters: the attribute override must run before initDefaultValues picks the
     * layout, initView needs the inflated children, and initViewFunction needs mCloseView.
     */
    init {
        if (attrs != null) {
            val a: TypedArray = mContext.obtainStyledAttributes(attrs, R.styleable.CommonUploadPicView)
            // -1 marks the attribute as absent, which keeps the constructor's value.
            val viewType: Int = a.getInt(R.styleable.CommonUploadPicView_uploadViewType, -1)
            if (viewType != -1)
                this.mLayoutType = viewType
            a.recycle()
        }
        initDefaultValues()
        initView()
        initViewFunction()
    }


    /**
     * Any unknown layout type falls back to the comment layout. Inflating with attachToRoot true
     * adds the children directly to this frame.
     */
    private fun initDefaultValues() {
        val resId: Int
        when (mLayoutType) {
            CONST_LAYOUT_TYPE_COMMENT -> resId = R.layout.view_comment_upload_pic
            CONST_LAYOUT_TYPE_GROUP -> resId = R.layout.view_group_upload_pic
            CONST_LAYOUT_TYPE_GROUP_APPLICATION -> resId = R.layout.view_group_application_upload_pic
            else -> resId = R.layout.view_comment_upload_pic
        }
        mInfalter.inflate(resId, this, true)
    }

    private fun initView() {
        mCloseView = findViewById(R.id.close_root)
        mBaseRoot = findViewById(R.id.base_root)
        mErrorRoot = findViewById(R.id.error_root)
        mLoadingRoot = findViewById(R.id.loading_root)
        mReloadingRoot = findViewById(R.id.reload_root)
        mIndexView = findViewById(R.id.index_tv)
        mImageView = findViewById(R.id.img_base)
        mErrorInfo = findViewById(R.id.error_info)
        mLoadingProgress = findViewById(R.id.loading_progress)
        if (mLayoutType == CONST_LAYOUT_TYPE_GROUP) {
            // three tiles share the screen width in the group layout
            val params: android.view.ViewGroup.LayoutParams? = mBaseRoot?.getLayoutParams()
            if (params != null) {
                // Example: if the screen is 1080px wide and 45dp converts to 135px, each tile is
                // (1080 - 135) / 3 = 315px wide, and it is mDP5 taller than wide.
                params.width = (wScreen - mDP45) / 3
                params.height = params.width + mDP5
            }

        }
    }

    private fun initViewFunction() {
        // Passes the current mItemData, which may be null before setImageData, together with the
        // stored position.
        mCloseView?.setOnClickListener({ v ->
            mOnDeleteClickListener.invoke(mItemData, imagePosition)
        })
    }

    /**
     * Always switches to the loading overlay first. Out-of-range values such as -1 or 101 fall
     * back to NORMAL; a reported fraction of 0.42 arrives here as 42.
     */
    internal fun setProgeress(progress: Int) {
        switchViewType(CONST_VIEW_TYPE_LOADING)
        if (progress <= 100 && progress >= 0) {
            mLoadingProgress?.setProgress(progress)
        } else {
            switchViewType(CONST_VIEW_TYPE_NORMAL)
        }
    }

    /**
     * Hides all three overlays, then shows only the one matching the new type. NORMAL and unknown
     * values leave all of them hidden, which exposes the bare image. DEFINED reads mErrorText when
     * the block runs, so set the text before calling.
     */
    internal fun switchViewType(viewType: Int) {
        ThreadUtil.runOnUiThread ({
           mCurrentViewType = viewType
           mLoadingRoot?.visibility = View.GONE
           mReloadingRoot?.visibility = View.GONE
           mErrorRoot?.visibility = View.GONE
           when (mCurrentViewType) {
                CONST_VIEW_TYPE_LOADING -> mLoadingRoot?.visibility = View.VISIBLE
                CONST_VIEW_TYPE_RELOAD -> mReloadingRoot?.visibility = View.VISIBLE
                CONST_VIEW_TYPE_DEFINED -> {
                    mErrorRoot?.visibility = View.VISIBLE
                    mErrorInfo?.text = mErrorText
                }
            }
        })
    }

    /**
     * A null entity is ignored, so the previous image and state stay in place.
     */
    fun setImageData(itemData: ImageEntity?) {
        // An entity already marked hasUploaded goes straight to NORMAL with no network call;
        // otherwise the tile shows loading at 0 and the upload starts.
        fun forwardUploading(data: ImageEntity?) {
            data?.let { itemData ->
                if (!itemData.hasUploaded) {
                    switchViewType(CONST_VIEW_TYPE_LOADING)
                    setProgeress(0)
                    uploadImage(itemData)
                } else {
                    switchViewType(CONST_VIEW_TYPE_NORMAL)
                }
            }
        }

        // The corner radius is 4dp for the group layout and 2dp for every other layout.
        val getmRadius = {
            when (mLayoutType) {
                CONST_LAYOUT_TYPE_GROUP -> mDP4
                CONST_LAYOUT_TYPE_COMMENT -> mDP2
                else -> mDP2
            }
        }
        if (itemData != null) {
            mItemData = itemData
            mImageView?.let { view ->
                val loader = Glide.with(context).load(itemData.data)
                loader.transform(CenterCrop(), RoundedCornersTransformation(context, getmRadius.invoke(), 0, RoundedCornersTransformation.CornerType.ALL))
                loader.dontAnimate()
                loader.placeholder(R.drawable.placeholder_card)
                loader.error(R.drawable.image_list)
                loader.diskCacheStrategy(DiskCacheStrategy.NONE)
                loader.into(view)
                // Tapping the whole tile opens a preview using a square thumbnail URL sized to the
                // screen width. mContext is cast to Activity, so the view must be created with an
                // Activity context.
                setOnClickListener({
                    PreviewAvatarActivity.start(mContext as Activity, ImageUrlUtil.thumbnailUrl(itemData.data, ScreenUtils.getScreenWidth(), ScreenUtils.getScreenWidth()))
                })
            }
            // An entity that may not be uploaded shows the DEFINED overlay with the current
            // mErrorText.
            if (itemData.canUpload) {
                forwardUploading(itemData)
            } else {
                switchViewType(CONST_VIEW_TYPE_DEFINED)
            }
            // Retries the same entity. forwardUploading checks hasUploaded again but does not
            // check canUpload.
            mReloadingRoot?.setOnClickListener({
                forwardUploading(itemData)
            })
        }
    }

    /**
     * The label is one-based: index 0 shows "1". An index of -1 gives realIndex 0, so the position
     * is stored but the label is left unchanged.
     */
    fun setImagePosition(index: Int) {
        this.currentViewPositon = index
        val realIndex = index + 1
        if (realIndex > 0) {
            mIndexView?.text = realIndex.toString()
        }
    }

    fun uploadImage(model: ImageEntity) {
        fun upload(realPath: String?, model: ImageEntity) {
            // Sends the file with the entity's key and token. The first callback handles
            // completion, the second reports progress as a fraction.
            UploadImageUtil.instance.uploadImageWithProgress(File(realPath), model.key, model.token,
                    h { _, info: com.qiniu.android.http.h, _ ->
                        if (info.e()) {
                            // When info.e() is true, the entity is marked hasUploaded so that
                            // later setImageData or reload calls skip the upload.
                            switchViewType(CONST_VIEW_TYPE_NORMAL)
                            model.hasUploaded = true
                        } else {
                            mContext?.let {
                                // Records the failure with the completion info rendered as a
                                // string.
                                EventTracker.trackContextListEvent(it, "comment_pic_error", EventTracker.toStringList("error"), EventTracker.toList(info.toString()))
                            }
                            fun updateErrorInfo() {
                                // CommentPicUploadProcessor maps the info to a CONST_DENIED_TYPE_*
                                // code. A network error shows the reload overlay and leaves
                                // mErrorText unchanged. Size, format and default errors set their
                                // text and show DEFINED. Any other code shows DEFINED with
                                // whatever text was set before.
                                when (CommentPicUploadProcessor.instance.process(info)) {
                                    CommonUploadPicView.CONST_DENIED_TYPE_SIZE_ERROR -> {
                                        mErrorText = CommonUploadPicView.CONST_DEDIED_TEXT_SIZE
                                        switchViewType(CommonUploadPicView.CONST_VIEW_TYPE_DEFINED)
                                    }
                                    CommonUploadPicView.CONST_DENIED_TYPE_FORMAT_ERROR -> {
                                        mErrorText = CommonUploadPicView.CONST_DEDIED_TEXT_FORMAT
                                        switchViewType(CommonUploadPicView.CONST_VIEW_TYPE_DEFINED)
                                    }
                                    CommonUploadPicView.CONST_DENIED_TYPE_NET_ERROR -> {
                                        switchViewType(CommonUploadPicView.CONST_VIEW_TYPE_RELOAD)
                                    }
                                    CommonUploadPicView.CONST_DENIED_TYPE_DEFAULT_ERROR -> {
                                        mErrorText = CommonUploadPicView.CONST_DEDIED_TEXT_DEFAULT
                                        switchViewType(CommonUploadPicView.CONST_VIEW_TYPE_DEFINED)
                                    }
                                    else -> {
                                        switchViewType(CommonUploadPicView.CONST_VIEW_TYPE_DEFINED)
                                    }
                                }
                            }
                            // If mapping the error throws, the user gets a toast, the tile shows
                            // DEFINED, and the info and stack trace are logged.
                            try {
                                updateErrorInfo()
                            } catch (e: Exception) {
                                SafeToast.showShort(mContext, "请换一张新的图片哦～😘")
                                switchViewType(CommonUploadPicView.CONST_VIEW_TYPE_DEFINED)
                                EventUploader.getInstance().logKeyValue(BroadcastActions.UPLOAD_COMMENT_IMG_MSG,
                                        "UpLoad_IMG_Error_QINIU_Precheck_Error: " + info.toString() + " -------; Exception: " + Log.getStackTraceString(e))
                            }
                            // Every failure, network errors included, sets canUpload to false, so
                            // a later setImageData with this entity shows DEFINED instead of
                            // uploading.
                            model.canUpload = false
                        }

                    }, { _, percent ->
                setProgeress((percent * 100).toInt())
            })
        }

        // A local file that exists and is not marked isUseOriginal goes through
        // compressImage first; every other case uploads model.data as the path unchanged.
        if (FileUtil.isFileExists(File(model.data)) && !model.isUseOriginal) {
            // The compressed file's path replaces the original path for the upload.
            UploadImageUtil.instance.compressImage(model.data) { realPath ->
                upload(realPath, model)
            }
        } else {
            upload(model.data, model)
        }
    }

    companion object {

        const val CONST_LAYOUT_TYPE_COMMENT = 3001
        const val CONST_LAYOUT_TYPE_GROUP = 3002
        const val CONST_LAYOUT_TYPE_GROUP_APPLICATION = 3003

        const val CONST_VIEW_TYPE_NORMAL = 1001
        const val CONST_VIEW_TYPE_LOADING = 1002
        const val CONST_VIEW_TYPE_RELOAD = 1003
        const val CONST_VIEW_TYPE_DEFINED = 1004


        const val CONST_DEDIED_TEXT_SIZE = "尺寸错误"
        const val CONST_DEDIED_TEXT_DEFAULT = "上传出错"
        const val CONST_DEDIED_TEXT_FORMAT = "格式错误"


        const val CONST_DENIED_TYPE_FORMAT_ERROR = 2001
        const val CONST_DENIED_TYPE_SIZE_ERROR = 2002
        const val CONST_DENIED_TYPE_NET_ERROR = 2003
        const val CONST_DENIED_TYPE_DEFAULT_ERROR = 2004
    }


}
