/*
 * Shows one comment image inside an inflated layout, sized from the image's pixel width and
 * height. setItemData classifies the image with obtainImgViewType as single or multi, and as
 * normal or long. It then sizes the root and image views, picks a scale type, shows a GIF or
 * long-image tag and an optional overlay with the count of further images, and loads a URL resized
 * to the computed box. Width budgets are computed once from the screen width in init, and the
 * three listener properties are called from the click handlers that setItemData installs.
 */
package com.obrovan.jshulib.widget.comment

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.sybevik.jianshu.common.glide.ImageLoader
import com.sybevik.jianshu.common.util.DeviceUiUtils
import com.sybevik.jianshu.core.http.models.ArticleComment
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.obrovan.jshulib.R
import jianshu.foundation.util.ImageUrlUtil
import jianshu.foundation.util.ScreenUtils

class ImageMutiStatusPicView @JvmOverloads constructor(
        private val mContext: Context,
        attributes: AttributeSet? = null,
        defStyleAttr: Int = 0
) :
        FrameLayout(mContext, attributes, defStyleAttr) {

    companion object {
        /**
         * 条目图片类型：单张普通图片
         */
        const val CONST_IMG_TYPE_SINGLE_NORMAL = 1003

        /**
         * 条目图片类型：单张长图
         */
        const val CONST_IMG_TYPE_SINGLE_LONG = 1004

        /**
         * 条目图片类型：多图普通图片
         */
        const val CONST_IMG_TYPE_MULTI_NORMAL = 1001

        /**
         * 条目图片类型：多图长图
         */
        const val CONST_IMG_TYPE_MULTI_LONG = 1002

        const val CONST_IMAGE_TYPE_SINGLE_IMAGE = 1

        const val CONST_IMAGE_TYPE_FOUR_IMAGES = 4

        const val CONST_NORMAL_SPAN_COUNT = 3

        const val CONST_FOURIMAGE_SPAN_COUNT = 2

        const val IMAGE_TAG_LONG = "长图"

        const val IMAGE_TAG_GIF = "GIF"

        /**
         * True when height is at least three times width under integer division, using the
         * single-image rules; e.g. 300x900 gives 3 and is long, while 300x899 gives 2 and is not.
         */
        fun isLongImg(width: Int, height: Int): Boolean {
            return obtainImgViewType(true, width, height) == CONST_IMG_TYPE_SINGLE_LONG
        }

        /**
         * Width 0 is checked first so there is no division by zero, and it always yields a normal
         * type. Single and multi images share the same threshold; only the returned code differs.
         */
        fun obtainImgViewType(isSingleImg: Boolean, width: Int, height: Int): Int {
            return if (isSingleImg) {
                //单图
                if (width != 0 && ((height / width) >= 3)) CONST_IMG_TYPE_SINGLE_LONG else CONST_IMG_TYPE_SINGLE_NORMAL
            } else {
                //多图
                if (width != 0 && ((height / width) >= 3)) CONST_IMG_TYPE_MULTI_LONG else CONST_IMG_TYPE_MULTI_NORMAL
            }
        }
    }

    /**
     * Must stay above the init block, because Kotlin runs initializers in declaration order and
     * init inflates the layout through this inflater.
     */
    private val mInfalter: LayoutInflater = LayoutInflater.from(mContext)

    /**
     * Defaults are no-ops. The click handlers read these properties at tap time, so callers can
     * replace them after setItemData.
     */
    var mOnPicLongClickListener: () -> Unit = {}

    var mOnPicClickListener: (String) -> Unit = {}

    var mOnBlurPicClickListener: () -> Unit = {}

    var maxContentWidth: Int = 0

    var imageSize: Int = 0

    init {
        // Horizontal budget is screen width minus 80dp; e.g. a 1080px screen at 3x density gives
        // 1080 - 240 = 840.
        maxContentWidth = ScreenUtils.getScreenWidth() - DeviceUiUtils.dpToPx(80f)
        // Three grid cells sharing 10dp of gaps: (840 - 30) / 3 = 270px each.
        imageSize = (maxContentWidth - DeviceUiUtils.dpToPx(10f)) / 3
        initDefaultValues()
    }

    private fun initDefaultValues() {
        // Attaching to this FrameLayout is what lets the findViewById lookups in setItemData
        // resolve.
        mInfalter.inflate(R.layout.view_comment_show_pic, this, true)
    }

    private fun isGif(type: String?) = "gif".equals(type, true)

    /**
     * Text is always set to GIF but shown only when the format is gif, ignoring case.
     */
    private fun setImageTag(image: TextView, imageType: String?) {
        image.visibility = if (isGif(imageType)) View.VISIBLE else View.GONE
        image.text = IMAGE_TAG_GIF
    }

    /**
     * Null data leaves every view, size and listener as an earlier call set them. Each branch
     * rewrites layout params because the same view can be rebound with a different image type.
     */
    fun setItemData(itemData: ArticleComment.MutiStatusImageModel?, isSingleImg: Boolean) {
        // These stay 0 when no branch sizes the image, e.g. height 0 in the single-normal case,
        // and are then still passed as the resize target.
        var mSimpleDraweeWidth = 0
        var mSimpleDraweeHeight = 0
        itemData?.let { data ->
            when (obtainImgViewType(isSingleImg, data.width, data.height)) {
                CONST_IMG_TYPE_SINGLE_NORMAL -> {
                    // Root wraps its child, which undoes a fixed size left by an earlier long or
                    // multi binding.
                    findViewById<FrameLayout>(R.id.item_root).layoutParams = LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    // Width divided by height, or null when height is 0; in that case the image
                    // view keeps its previous size.
                    val imgAspectRatio = data.width.takeIf { data.height != 0 }?.let { it.toFloat() / data.height }
                    imgAspectRatio?.let {
                        // Wide images (ratio above 1.32) get 66% of the content width; with 840
                        // and ratio 2 that is 554 x 277.
                        if (it > 1.32) {
                            mSimpleDraweeWidth = (maxContentWidth * 0.66).toInt()
                            mSimpleDraweeHeight = (mSimpleDraweeWidth / it).toInt()
                            findViewById<ImageView>(R.id.item_img).apply {
                                maxWidth = mSimpleDraweeWidth
                                layoutParams = FrameLayout.LayoutParams(mSimpleDraweeWidth, mSimpleDraweeHeight)
                                scaleType = ImageView.ScaleType.CENTER_CROP
                            }
                        } else {
                            // Narrower images are half the content width tall; with 840 and ratio
                            // 0.75 that is 315 x 420.
                            mSimpleDraweeHeight = (maxContentWidth * 0.5).toInt()
                            mSimpleDraweeWidth = (mSimpleDraweeHeight * it).toInt()
                            findViewById<ImageView>(R.id.item_img).apply {
                                maxHeight = mSimpleDraweeHeight
                                layoutParams = FrameLayout.LayoutParams(mSimpleDraweeWidth, mSimpleDraweeHeight)
                                scaleType = ImageView.ScaleType.FIT_START
                            }
                        }
                    }
                    setImageTag(findViewById(R.id.image_tag), data.fmt)
                    // Writes the classification back into the model, where other code can read it.
                    data.isLargeImg = false
                }
                CONST_IMG_TYPE_SINGLE_LONG -> {
                    // A long single image gets a fixed portrait box, 277 x 420 for an 840 content
                    // width, and the image fills it cropped.
                    mSimpleDraweeHeight = (maxContentWidth * 0.5).toInt()
                    mSimpleDraweeWidth = (maxContentWidth * 0.33).toInt()
                    findViewById<FrameLayout>(R.id.item_root).layoutParams = FrameLayout.LayoutParams(mSimpleDraweeWidth, mSimpleDraweeHeight)
                    findViewById<ImageView>(R.id.item_img).apply {
                        layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                        scaleType = ImageView.ScaleType.CENTER_CROP
                    }
                    findViewById<TextView>(R.id.image_tag).run {
                        visibility = View.VISIBLE
                        // The tag shows for every long image, and the GIF label takes precedence
                        // over the long label.
                        text = if (isGif(data.fmt)) IMAGE_TAG_GIF else IMAGE_TAG_LONG
                    }
                    data.isLargeImg = true
                }
                CONST_IMG_TYPE_MULTI_NORMAL -> {
                    // Each grid cell is square, using the width computed in init.
                    mSimpleDraweeWidth = imageSize
                    mSimpleDraweeHeight = mSimpleDraweeWidth
                    findViewById<FrameLayout>(R.id.item_root).layoutParams = FrameLayout.LayoutParams(mSimpleDraweeWidth, mSimpleDraweeHeight)
                    findViewById<ImageView>(R.id.item_img).apply {
                        // FIT_XY stretches the image to the square without keeping its aspect
                        // ratio.
                        scaleType = ImageView.ScaleType.FIT_XY
                    }
                    setImageTag(findViewById(R.id.image_tag), data.fmt)
                    data.isLargeImg = false
                }
                CONST_IMG_TYPE_MULTI_LONG -> {
                    mSimpleDraweeWidth = imageSize
                    mSimpleDraweeHeight = mSimpleDraweeWidth
                    findViewById<FrameLayout>(R.id.item_root).layoutParams = FrameLayout.LayoutParams(mSimpleDraweeWidth, mSimpleDraweeHeight)
                    findViewById<ImageView>(R.id.item_img).apply {
                        scaleType = ImageView.ScaleType.CENTER_CROP
                    }
                    findViewById<TextView>(R.id.image_tag).run {
                        visibility = View.VISIBLE
                        text = if (isGif(data.fmt)) IMAGE_TAG_GIF else IMAGE_TAG_LONG
                    }
                    data.isLargeImg = true
                }
                else -> {
                }
            }

            // When needBlurText is false, this view is hidden.
            if (data.needBlurText) {
                // Overlay shows how many further images there are and forwards taps to
                // mOnBlurPicClickListener.
                findViewById<TextView>(R.id.item_blur_imgcount).apply {
                    text = "共${data.blurImgCount}张图"
                    visibility = if (data.needBlurText) {
                        View.VISIBLE
                    } else {
                        View.GONE
                    }
                    setOnClickListener {
                        mOnBlurPicClickListener()
                    }
                }
            } else {
                findViewById<TextView>(R.id.item_blur_imgcount).visibility = View.GONE
            }
            // Images 30000px or more on a side, or with exactly that pixel product, load from the
            // original URL; all others request a copy sized to the computed box.
            val url =
                if (data.width >= 30000 || data.height >= 30000 || data.width * data.height == 150000000) data.url
                else ImageUrlUtil.resizedImageUrl(data.url, mSimpleDraweeWidth, mSimpleDraweeHeight)
            // Glide's DATA strategy keeps the retrieved source data in the disk cache.
            ImageLoader.loadImageWithStrategy(url, findViewById(R.id.item_img), 5, 0, DiskCacheStrategy.DATA)

            // A tap passes the original URL, not the resized one. Anything the listener throws is
            // caught and printed, so it does not propagate out of the click.
            setOnClickListener {
                try {
                    mOnPicClickListener(data.url)
                } catch (e: Throwable) {
                    e.printStackTrace()
                }
            }
            // Returning true consumes the long press, so a click is not also delivered.
            setOnLongClickListener {
                mOnPicLongClickListener()
                true
            }
        }
    }
}
