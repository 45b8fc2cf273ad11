/*
 * Shows a vendor ad with a small fixed-size image, sized 110dp by 75dp from dimension resources in
 * init. Each bindData runs the base binding and the shared image-ad binding, then loads the ad
 * image into ivImage.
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
import java.util.WeakHashMap

class VendorSmallImageAdViewHolder(itemView: View, traceEvent: FeedTraceEvent?) : BaseVendorAdViewHolder(itemView, traceEvent) {
    init {
        val weight = itemView.context.resources.getDimensionPixelSize(R.dimen.spacing_110dp)
        val height = itemView.context.resources.getDimensionPixelSize(R.dimen.spacing_75dp)

        // weight holds the 110dp value and is applied as the width; the size is set once per
        // holder, not on each bind.
        ivImage?.layoutParams?.width = weight
        ivImage?.layoutParams?.height = height
    }

    override fun bindData(flow: Flow?, position: Int, dislikeListener: IRemovedItemListener?, listenerMap: WeakHashMap<BaseVendorAdViewHolder, TTAppDownloadListener>) {
        super.bindData(flow, position, dislikeListener, listenerMap)
        bindImageAdCommonView(flow, listenerMap)

        // Unlike the large-image holders, this has no vendorAd check, so a missing ad or image
        // passes null to loadImageWithSizes.
        val poster = flow?.flowObject?.vendorAd?.image
        ImageLoader.loadImageWithSizes(poster, ivImage, radius, defaultImageResId)
    }

    companion object {
        fun create(parent: ViewGroup?, traceEvent: FeedTraceEvent?): VendorSmallImageAdViewHolder? {
            return if (parent == null) null else VendorSmallImageAdViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_vendor_small_image_ad, parent, false), traceEvent)

        }
    }


}
