/*
 * Shows a vendor ad as three side-by-side images that together read as one strip with rounded
 * outer corners. init resolves a themed placeholder once. bindData runs the base binding and the
 * shared image-ad binding, then loads the first three entries of adImages through displayImage,
 * each with its own transformations. create inflates the row layout without attaching it.
 */
package com.obrovan.jshulib.flow.holder

import android.graphics.Bitmap
import android.text.TextUtils
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.sybevik.jianshu.common.glide.RoundedCornersTransformation
import com.sybevik.jianshu.core.http.models.FeedTraceEvent
import com.sybevik.jianshu.core.http.models.flow.Flow
import com.bumptech.glide.Glide
import com.bumptech.glide.load.Transformation
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bytedance.sdk.openadsdk.TTAppDownloadListener
import com.obrovan.jshulib.R
import com.obrovan.jshulib.flow.util.IRemovedItemListener
import java.util.WeakHashMap

class VendorGroupImageAdViewHolder(itemView: View, traceEvent: FeedTraceEvent?) : BaseVendorAdViewHolder(itemView, traceEvent) {

    /**
     * The casts assume the inflated layout holds ImageViews under these three ids; a missing id
     * makes construction throw.
     */
    private val ivImage1: ImageView = itemView.findViewById(R.id.iv_image1) as ImageView
    private val ivImage2: ImageView = itemView.findViewById(R.id.iv_image2) as ImageView
    private val ivImage3: ImageView = itemView.findViewById(R.id.iv_image3) as ImageView

    private var mDefaultImageResId: Int = 0

    init {
        val typedValue = TypedValue()
        val theme = itemView.context.theme
        theme.resolveAttribute(R.attr.default_image_load_place_holder, typedValue, true)
        // The resolved resource id is used as both the placeholder and the error image in
        // displayImage.
        mDefaultImageResId = typedValue.resourceId
    }

    private fun displayImage(imageUrl: String?, imageView: ImageView, vararg bitmapTransformation: Transformation<Bitmap>) {
        // A null or empty URL returns before any Glide request is made, leaving the view as it is.
        if (TextUtils.isEmpty(imageUrl)) return
        val requestBuilder = Glide.with(itemView.context)
                .load(imageUrl)
        // Transformations apply in the order passed, so callers crop first and round corners
        // afterwards.
        requestBuilder.transform(*bitmapTransformation)
        // RESOURCE caches the transformed bitmap, so the same URL with the same transformations
        // skips re-cropping.
        requestBuilder.diskCacheStrategy(DiskCacheStrategy.RESOURCE)
        requestBuilder.placeholder(mDefaultImageResId)
        requestBuilder.error(mDefaultImageResId)
        requestBuilder.dontAnimate()
        requestBuilder.into(imageView)
    }

    override fun bindData(flow: Flow?, position: Int, dislikeListener: IRemovedItemListener?, listenerMap: WeakHashMap<BaseVendorAdViewHolder, TTAppDownloadListener>) {
        super.bindData(flow, position, dislikeListener, listenerMap)

        bindImageAdCommonView(flow, listenerMap)

        if (flow?.flowObject?.vendorAd != null) {
            val vendorAd = flow!!.flowObject!!.vendorAd
            val images = vendorAd!!.adImages
            // Elvis binds tighter than >=, so a null list counts as size 0; with fewer than three
            // images, none of the three views is loaded.
            if (images?.size ?: 0 >= 3) {
                val image01 = images!![0]
                val image02 = images!![1]
                val image03 = images!![2]
                // An entry is shown only when isValid is true; null entries and a null isValid are
                // skipped.
                if (image01?.isValid == true) {
                    // Only the outer edges are rounded: left corners here, right corners on the
                    // third image, and none on the middle one.
                    displayImage(image01?.imageUrl, ivImage1,
                            CenterCrop(),
                            RoundedCornersTransformation(itemView.context, radius, 0, RoundedCornersTransformation.CornerType.LEFT))
                }

                if (image02?.isValid == true) {
                    displayImage(image02?.imageUrl, ivImage2,
                            CenterCrop())
                }

                if (image03?.isValid == true) {
                    displayImage(image03?.imageUrl, ivImage3,
                            CenterCrop(),
                            RoundedCornersTransformation(itemView.context, radius, 0, RoundedCornersTransformation.CornerType.RIGHT))
                }
            }
        }
    }

    companion object {
        fun create(parent: ViewGroup?, traceEvent: FeedTraceEvent?): VendorGroupImageAdViewHolder? {
            return if (parent == null) null else VendorGroupImageAdViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_vendor_group_image_ad, parent, false), traceEvent)

        }
    }
}
