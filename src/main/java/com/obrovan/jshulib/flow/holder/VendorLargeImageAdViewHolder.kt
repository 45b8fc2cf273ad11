/*
 * Shows one vendor ad as a large image across the screen width minus a 30dp spacing, with a height
 * that depends on the vendor. The width is fixed once in init. Each bindData runs the base binding
 * and the shared image-ad binding. Only when the flow carries a vendorAd does it resize and load
 * the image. create inflates the row without attaching it.
 */
package com.obrovan.jshulib.flow.holder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.sybevik.jianshu.common.glide.ImageLoader
import com.sybevik.jianshu.core.http.models.FeedTraceEvent
import com.sybevik.jianshu.core.http.models.flow.Flow
import com.bytedance.sdk.openadsdk.TTAppDownloadListener
import com.obrovan.jshulib.R
import com.obrovan.jshulib.flow.util.IRemovedItemListener
import jianshu.foundation.util.ScreenUtils
import java.util.WeakHashMap

class VendorLargeImageAdViewHolder(itemView: View, traceEvent: FeedTraceEvent?) : BaseVendorAdViewHolder(itemView, traceEvent) {

    private var imageWidth: Int = 0

    init {
        val space = itemView.context.resources.getDimensionPixelSize(R.dimen.spacing_30dp)
        imageWidth = ScreenUtils.getScreenWidth() - space
        ivImage?.layoutParams?.width = imageWidth
    }

    override fun bindData(flow: Flow?, position: Int, dislikeListener: IRemovedItemListener?, listenerMap: WeakHashMap<BaseVendorAdViewHolder, TTAppDownloadListener>) {
        super.bindData(flow, position, dislikeListener, listenerMap)

        bindImageAdCommonView(flow, listenerMap)

        if (flow?.flowObject?.vendorAd != null) {
            val vendorAd = flow!!.flowObject!!.vendorAd
            // If ivImage or its layoutParams is null, the height is left unchanged but the image
            // still loads.
            val layoutParams = ivImage?.layoutParams
            layoutParams?.let {
                // Vendor "lanren" uses the 1.78 ratio and every other vendor uses 2.75, so a 990px
                // width gives 556px or 360px after toInt truncation.
                it.height = (imageWidth / if (vendorAd?.vendor == "lanren") LARGE_IMAGE_RATE_TOUTIAO else LARGE_IMAGE_RATE_DEFAULT).toInt()
            }
            ImageLoader.loadImageWithSizes(vendorAd?.image, ivImage, radius, defaultImageResId)
        }
    }

    companion object {

        private val LARGE_IMAGE_RATE_DEFAULT = 2.75f// 普通视图的图片宽高比
        private val LARGE_IMAGE_RATE_TOUTIAO = 1.78f// 头条的视图宽高比

        fun create(parent: ViewGroup?, traceEvent: FeedTraceEvent?): VendorLargeImageAdViewHolder? {
            return if (parent == null) null else VendorLargeImageAdViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_vendor_large_image_ad, parent, false), traceEvent)

        }
    }
}
