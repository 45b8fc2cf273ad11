/*
 * Shows one cover option in the share-as-picture picker: either the photo picker entry or an image
 * cover with an optional selected mark. setData picks a branch by modelType and toggles child
 * views found by id. Nothing is inflated here, so those children must already be in this layout;
 * each lookup uses !! and throws if one is missing. Model types other than the three handled
 * change nothing and leave the previous visibility in place.
 */
package com.obrovan.wireless.articleV2.share.view

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.core.view.isVisible

import com.sybevik.jianshu.common.glide.ImageLoader
import com.sybevik.jianshu.common.util.DeviceUiUtils
import com.sybevik.jianshu.common.view.rounded_imageview.RoundedImageView
import com.sybevik.jianshu.core.http.models.ShareArticleCoverModel
import com.obrovan.article.R

import jianshu.foundation.util.ImageUrlUtil

/**
 * 用于分享文章为图片的封面图片view
 */
class ShareArticleCoverImgLayout @JvmOverloads constructor(
    private val mContext: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(mContext, attrs, defStyleAttr) {

    private lateinit var mItem: ShareArticleCoverModel

    private fun checkIsSelected(item: ShareArticleCoverModel) {
        // isSelected must be non-null for image covers, or the !! throws.
        val isSelected = item.isSelected!!
        findViewById<ImageView>(R.id.share_article_photo_selected)!!.isVisible = isSelected
    }

    private fun loadImagePicker(item: ShareArticleCoverModel) {
        findViewById<ImageView>(R.id.share_article_photo_takephoto)!!.isVisible = true
        findViewById<RoundedImageView>(R.id.share_article_photo_stencil)!!.isVisible = false
    }

    private fun loadLocalOrNetImg(item: ShareArticleCoverModel) {
        val url = item.url
        // The dpToPx result for 100 is used as both width and height below, both in the sized URL
        // and in the load call, so the image is requested square.
        val imgSize = DeviceUiUtils.dpToPx(100f)

        findViewById<ImageView>(R.id.share_article_photo_takephoto)!!.isVisible = false
        findViewById<RoundedImageView>(R.id.share_article_photo_stencil)!!.isVisible = true

        // With an empty URL the stencil is shown but nothing is loaded, so it keeps whatever image
        // it already had.
        if (!TextUtils.isEmpty(url)) {
            val imageUrl =
                ImageUrlUtil.sizedImageUrl(
                    ImageUrlUtil.ensureHttpsUrl(url), imgSize, imgSize
                )
            ImageLoader.loadImage(
                mContext,
                findViewById<ImageView>(R.id.share_article_photo_stencil),
                imageUrl,
                imgSize,
                imgSize,
                0,
                0
            )
        }
    }

    fun setData(item: ShareArticleCoverModel) {
        this.mItem = item

        // 3001: image picker entry; 3002 and 3003: image covers
        val viewType = mItem.modelType
        when (viewType) {
            3001 -> loadImagePicker(item)
            3002 -> loadLocalOrNetImg(item)
            3003 -> loadLocalOrNetImg(item)
        }

        // A second pass sets the selected mark: it is hidden on the picker entry and follows
        // isSelected on the covers.
        when (viewType) {
            3001 -> {
                findViewById<ImageView>(R.id.share_article_photo_selected)!!.isVisible = false
            }
            3002 -> checkIsSelected(item)
            3003 -> checkIsSelected(item)
        }
    }

}
