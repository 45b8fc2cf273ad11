/*
 * Binds a recommended-article feed item to its layout: a title, a line of interaction data and a
 * row of three cover images. The init block looks up each child view through the inherited
 * mViewBuilder, which also registers theme attributes for backgrounds and text colours. It also
 * computes the image size, corner radius and placeholder once. bindData fills the text, loads the
 * three images with Glide only when the device is online and at least three URLs exist, and sets
 * up the click that marks the article read and opens it. switchTheme re-resolves the themed
 * background, placeholder and title colour, and create inflates the layout and builds the holder.
 */
package com.obrovan.jshulib.flow.holder

import android.text.method.LinkMovementMethod
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.sybevik.jianshu.common.glide.NetworkConnectChangedManager
import com.sybevik.jianshu.common.glide.RoundedCornersTransformation
import com.sybevik.jianshu.common.util.DeviceUiUtils
import com.sybevik.jianshu.core.http.models.FeedTraceEvent
import com.sybevik.jianshu.core.http.models.TraceEventMessage
import com.sybevik.jianshu.core.http.models.flow.Flow
import com.sybevik.jianshu.jspay.manager.PayTrackEventManager
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.obrovan.jshulib.R
import com.obrovan.jshulib.flow.util.IRemovedItemListener
import com.obrovan.jshulib.manager.ArticleClickedCache
import com.obrovan.jshulib.utils.SpanUtils

import jianshu.foundation.bus.BusinessBus
import jianshu.foundation.util.ImageUrlUtil
import jianshu.foundation.util.ScreenUtils
import com.obrovan.wireless.tracker.TrackingReporter

/**
 * 推荐——文章（三图）
 */
class FlowRecommendNotePicture3ViewHolder(
        private val type: FeedTraceEvent?,
        itemView: View
) : BaseFlowViewHolder(itemView, type) {

    /**
     * Width of one of three equal columns, in pixels. For example, a 1080px screen minus 30dp at
     * density 3 (90px) gives 990 / 3 = 330px.
     */
    private val mImgWidth: Int
    private val mImgHeight = DeviceUiUtils.dpToPx(80f)

    private var mRootView: View? = null
    private var mTitle: TextView? = null// 标题
    private var mCoverImg1: ImageView? = null
    private var mCoverImg2: ImageView? = null
    private var mCoverImg3: ImageView? = null
    private var mCollectionFlag: TextView? = null// 收藏视图
    private var tvArticleData: TextView? = null// 文章简略数据
    /**
     * Drawable id used as both placeholder and error image. It is resolved from the theme in init
     * and again in switchTheme.
     */
    private var mDefaultImageResId: Int = 0
    /**
     * Applied only to the outer corners of the first and third images.
     */
    private val mRadius: Int                 // Glide 载入的圆角半径

    init {
        // The bottom line is not kept in a field; it is built only so its themed background is
        // registered.
        mViewBuilder
                .setUnusedAttr(R.id.bottom_line)
                .setBackgroundAttr(R.attr.bg_mine)
                .build<View>()
        mRootView = mViewBuilder
                .setUnusedAttr(R.id.item_root)
                .setBackgroundAttr(R.attr.press_selector)
                .build()
        mTitle = mViewBuilder
                .setUnusedAttr(R.id.title)
                .setTextColorAttr(R.attr.note_read_state_color)
                .build()
        mCoverImg1 = mViewBuilder
                .setUnusedAttr(R.id.image1)
                .build()
        mCoverImg2 = mViewBuilder
                .setUnusedAttr(R.id.image2)
                .build()
        mCoverImg3 = mViewBuilder
                .setUnusedAttr(R.id.image3)
                .build()
        // ivClose is inherited from the base class and is assigned here like the local views.
        ivClose = mViewBuilder
                .setUnusedAttr(R.id.iv_more_action)
                .build()
        mCollectionFlag = mViewBuilder
                .setUnusedAttr(R.id.collection_tag)
                .build()
        tvArticleData = mViewBuilder
                .setUnusedAttr(R.id.tv_article_data)
                .setTextColorAttr(R.attr.gray500)
                .build()

        mImgWidth = (ScreenUtils.getScreenWidth() - DeviceUiUtils.dpToPx(30f)) / 3
        mRadius = itemView.resources.getDimensionPixelSize(R.dimen.spacing_4dp)

        val typedValue = TypedValue()
        itemView.context.theme.resolveAttribute(R.attr.default_image_load_place_holder, typedValue, true)
        mDefaultImageResId = typedValue.resourceId
    }

    /**
     * Returns the URL unchanged when the width is 0; otherwise ImageUrlUtil produces a URL sized
     * to mImgWidth by mImgHeight.
     */
    private fun getThumbImageUrl(imgUrl: String): String {
        var imgUrl = imgUrl
        if (mImgWidth != 0) {
            imgUrl = ImageUrlUtil.resizedImageUrl(imgUrl, mImgWidth, mImgHeight)
        }
        return imgUrl
    }

    /**
     * The base binding runs first. The method returns early on a null flow or a missing
     * flowNoteV2, and in that case none of the fields below are updated.
     */
    override fun bindData(flow: Flow?, position: Int, dislikeListener: IRemovedItemListener?) {
        super.bindData(flow, position, dislikeListener)
        if (flow == null) {
            return
        }
        val flowNoteV2 = flow.flowObject?.flowNoteV2 ?: return

        mTitle?.text = SpanUtils.getNoteTitle(flowNoteV2, flow.flowObject?.hot_tag)

        if (tvArticleData != null) {
            tvArticleData!!.text = SpanUtils.getInteractionData(flowNoteV2)
        }
        // Clickable spans in the interaction text only respond to taps with LinkMovementMethod
        // set.
        tvArticleData?.movementMethod = LinkMovementMethod.getInstance()

        // The size check alone guarantees that indices 0 to 2 exist. When offline or given fewer
        // than three URLs, all three images are hidden instead of loaded.
        if (NetworkConnectChangedManager.getInstance().isConnected
                && flowNoteV2.triple_images != null
                && flowNoteV2.triple_images?.isNotEmpty() == true
                && flowNoteV2.triple_images.size >= 3) {
            var imgUrl = flowNoteV2.triple_images[0]
            val thumbImageUrl = getThumbImageUrl(imgUrl)

            imgUrl = flowNoteV2.triple_images[1]
            val thumbImageUrl2 = getThumbImageUrl(imgUrl)

            imgUrl = flowNoteV2.triple_images[2]
            val thumbImageUrl3 = getThumbImageUrl(imgUrl)

            // The left image rounds only its left corners, the middle one none, and the right one
            // its right corners, so the row reads as one rounded strip. CenterCrop runs before
            // rounding, and RESOURCE caches the transformed result on disk.
            Glide.with(itemView.context)
                    .load(thumbImageUrl)
                    .transform(CenterCrop(), RoundedCornersTransformation(itemView.context, mRadius, 0, RoundedCornersTransformation.CornerType.LEFT))
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .placeholder(mDefaultImageResId)
                    .error(mDefaultImageResId)
                    .dontAnimate()
                    .into(mCoverImg1!!)

            Glide.with(itemView.context)
                    .load(thumbImageUrl2)
                    .transform(CenterCrop())
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .placeholder(mDefaultImageResId)
                    .error(mDefaultImageResId)
                    .dontAnimate()
                    .into(mCoverImg2!!)

            Glide.with(itemView.context)
                    .load(thumbImageUrl3)
                    .transform(CenterCrop(), RoundedCornersTransformation(itemView.context, mRadius, 0, RoundedCornersTransformation.CornerType.RIGHT))
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .placeholder(mDefaultImageResId)
                    .error(mDefaultImageResId)
                    .dontAnimate()
                    .into(mCoverImg3!!)

            mCoverImg1?.visibility = View.VISIBLE
            mCoverImg2?.visibility = View.VISIBLE
            mCoverImg3?.visibility = View.VISIBLE
        } else {
            mCoverImg1?.visibility = View.GONE
            mCoverImg2?.visibility = View.GONE
            mCoverImg3?.visibility = View.GONE
        }
        // Restores the read state from ArticleClickedCache by article id, since a recycled holder
        // would otherwise keep the previous item's selection.
        mRootView?.isSelected = ArticleClickedCache.getInstance()
                .isClicked(flowNoteV2.id.toString())
        // On tap, the title and root are selected so the read colour shows at once, and the id is
        // stored so later binds keep that state. The detail route is then posted with the holder's
        // source and extraParam. Source and title are copied into the pay tracking model if one
        // exists, and the click is reported.
        mRootView?.setOnClickListener {
            mTitle?.isSelected = true
            mRootView?.isSelected = true

            ArticleClickedCache.getInstance().markClicked(flowNoteV2.id.toString())
            BusinessBus.post(itemView.context, "article/callArticleDetailActivityWithTrace", flowNoteV2.id.toString(), TraceEventMessage().apply {
                source = type?.source
                extraParam = type?.extraParam
            })
            PayTrackEventManager.mEventmodel?.buy_source = type?.source
            PayTrackEventManager.mEventmodel?.source_title = flowNoteV2.title
            TrackingReporter.reportClick(flow)
        }
    }

    /**
     * The caller's TypedValue is reused for each lookup, so each resourceId is read right after
     * its own resolveAttribute call.
     */
    override fun switchTheme(typedValue: TypedValue) {
        super.switchTheme(typedValue)
        val theme = itemView.context.theme
        theme.resolveAttribute(R.attr.press_selector, typedValue, true)
        mRootView?.setBackgroundResource(typedValue.resourceId)

        // The new placeholder only affects images loaded by later bindData calls.
        if (mCoverImg1 != null) {
            theme.resolveAttribute(R.attr.default_image_load_place_holder, typedValue, true)
            mDefaultImageResId = typedValue.resourceId
        }

        if (mTitle != null && mRootView != null) {
            theme.resolveAttribute(R.attr.note_read_state_color, typedValue, true)
            // The title's selection is copied from the root so the colour state list shows the
            // matching read or unread colour.
            mTitle?.isSelected = mRootView!!.isSelected
            mTitle?.setTextColor(itemView.context.resources.getColorStateList(typedValue.resourceId))
        }
    }

    companion object {
        fun create(parent: ViewGroup, type: FeedTraceEvent?): FlowRecommendNotePicture3ViewHolder {
            // The parent supplies layout parameters, while attaching the view is left to the list.
            val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_discovery_recommend_note_picture3, parent, false)
            return FlowRecommendNotePicture3ViewHolder(type, itemView)
        }
    }
}
