/*
 * Shows one vendor ad as a large image that spans the screen width minus a 30dp spacing. The width
 * is computed once in init and kept in imageWidth. Each bindData runs the base binding and the
 * shared image-ad binding, then sets the height from that width and loads the ad image. Rows are
 * built through create, which inflates the layout without attaching it to the parent.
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

class VendorGDTLargeImageAdViewHolder(itemView: View, traceEvent: FeedTraceEvent?) : BaseVendorAdViewHolder(itemView, traceEvent) {

    private var imageWidth: Int = 0

    init {
        val space = itemView.context.resources.getDimensionPixelSize(R.dimen.spacing_30dp)
        imageWidth = ScreenUtils.getScreenWidth() - space
        ivImage?.layoutParams?.width = imageWidth
    }

    override fun bindData(flow: Flow?, position: Int, dislikeListener: IRemovedItemListener?, listenerMap: WeakHashMap<BaseVendorAdViewHolder, TTAppDownloadListener>) {
        super.bindData(flow, position, dislikeListener, listenerMap)

        bindImageAdCommonView(flow, listenerMap)

        // Height is the width divided by the 1.78 ratio and truncated by toInt, so a 990px width
        // gives a 556px height.
        ivImage?.layoutParams?.height = (imageWidth / LARGE_IMAGE_RATE_DEFAULT).toInt()
        if (flow?.flowObject?.vendorAd != null) {
            ImageLoader.loadImageWithSizes(flow!!.flowObject!!.vendorAd!!.image, ivImage, radius, defaultImageResId)
        }
    }

    companion object {

        private val LARGE_IMAGE_RATE_DEFAULT = 1.78f

        fun create(parent: ViewGroup?, traceEvent: FeedTraceEvent?): VendorGDTLargeImageAdViewHolder? {
            return if (parent == null) null else VendorGDTLargeImageAdViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_vendor_gdt_large_image_ad, parent, false), traceEvent)

        }
    }
}
