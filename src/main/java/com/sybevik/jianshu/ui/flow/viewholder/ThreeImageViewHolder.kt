/*
 * Extends the one-image flow card to show up to three thumbnails from an article's triple_images
 * in three fixed image views. The thumbnail size is computed once per holder from the screen
 * width. Each URL is rewritten for that size and then loaded with the card's corner radius. create
 * inflates the three-image layout and returns null when no parent is given.
 */
package com.sybevik.jianshu.ui.flow.viewholder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.sybevik.jianshu.common.glide.ImageLoader
import com.sybevik.jianshu.common.util.DeviceUiUtils
import com.sybevik.jianshu.core.http.models.flow.FlowNoteV2
import com.obrovan.jshulib.R
import com.obrovan.jshulib.flow.holder.OneImageWithoutDescViewHolder
import com.obrovan.jshulib.flow.util.ItemViewConfig
import jianshu.foundation.util.ImageUrlUtil
import jianshu.foundation.util.ScreenUtils

class ThreeImageViewHolder(itemView: View, config: ItemViewConfig?) : OneImageWithoutDescViewHolder(itemView, config) {
    private var imageViews: MutableList<ImageView> = ArrayList()
    /**
     * Three equal columns after 30dp of total spacing. On a 1080 px screen where 30dp is 90 px,
     * each image is (1080 - 90) / 3 = 330 px wide.
     */
    private var mImgWidth = (ScreenUtils.getScreenWidth() - DeviceUiUtils.dpToPx(30f)) / 3
    private val mImgHeight = DeviceUiUtils.dpToPx(80f)
    private fun getThumbImageUrl(imgUrl: String): String {
        var imgUrl = imgUrl
        // A zero width skips resizing and keeps the original URL.
        if (mImgWidth != 0) {
            imgUrl = ImageUrlUtil.resizedImageUrl(imgUrl, mImgWidth, mImgHeight)
        }
        return imgUrl
    }

    override fun bindImage(article: FlowNoteV2) {
        super.bindImage(article)
        val tripleImages = article.triple_images ?: return
        val length = tripleImages.size
        // Only the first three URLs are used, because the loop stops at the view count. With fewer
        // URLs, the remaining views are not reloaded here.
        for (i in 0 until length) {
            val s = tripleImages[i]
            if (i >= imageViews.size) {
                break
            }
            val url = getThumbImageUrl(s)
            if (i >= imageViews.size) {
                continue
            }
            val imageView = imageViews[i]
            // Uses a radius of 8 when the inherited radius is null.
            ImageLoader.loadImageWithSizes(url, imageView, radius ?: 8, mDefaultImageResId)
        }
    }

    companion object {
        fun create(parent: ViewGroup?, config: ItemViewConfig?): ThreeImageViewHolder? {
            if (parent == null) {
                return null
            }
            val inflater = LayoutInflater.from(parent.context)
            val rootView = inflater.inflate(R.layout.item_three_image, parent, false)
            return ThreeImageViewHolder(rootView, config)
        }
    }

    init {
        mViewBuilder.setUnusedAttr(R.id.iv_image1)
        val imageView = mViewBuilder.build() as ImageView
        mViewBuilder.setUnusedAttr(R.id.iv_image2)
        val imageView1 = mViewBuilder.build() as ImageView
        mViewBuilder.setUnusedAttr(R.id.iv_image3)
        val imageView2 = mViewBuilder.build() as ImageView
        imageViews.add(imageView)
        imageViews.add(imageView1)
        imageViews.add(imageView2)
    }
}
