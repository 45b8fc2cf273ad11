/*
 * Binds a recommended-article feed item with a title, summary, recommend reason, interaction data
 * and an optional rounded cover image. The views are resolved once in init, and each bindData call
 * then refills them from the item's FlowNoteV2. A tap marks the article as read in
 * ArticleClickedCache, opens the detail page through BusinessBus with trace data from mType, and
 * updates pay tracking and click reporting. switchTheme re-resolves theme attributes for the
 * background, the placeholder and the title colour without rebinding.
 */
package com.obrovan.jshulib.flow.holder

import android.text.TextUtils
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
import com.sybevik.jianshu.common.util.ViewUtils
import com.sybevik.jianshu.core.http.models.FeedTraceEvent
import com.sybevik.jianshu.core.http.models.TraceEventMessage
import com.sybevik.jianshu.core.http.models.flow.Flow
import com.sybevik.jianshu.core.http.models.flow.FlowNoteV2
import com.sybevik.jianshu.jspay.manager.PayTrackEventManager
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.obrovan.jshulib.R
import com.obrovan.jshulib.flow.util.IRemovedItemListener
import com.obrovan.jshulib.manager.ArticleClickedCache
import com.obrovan.jshulib.utils.SpanUtils
import com.obrovan.wireless.tracker.TrackingReporter
import jianshu.foundation.bus.BusinessBus
import jianshu.foundation.util.ImageUrlUtil

/**
 * 推荐文章条目：标题、摘要、封面图
 */
class FlowRecommendNote21ViewHolder(
    type: FeedTraceEvent?,
    itemView: View
) : BaseFlowViewHolder(itemView) {
    /**
     * Stored by setListener and read on each bind when it is passed to bindCloseIv, so it must be
     * set before bindData to take effect.
     */
    private var mRemovedListener: IRemovedItemListener? = null
    /**
     * Pixel size of 80dp, used as both the width and the height requested from ImageUrlUtil for
     * the cover.
     */
    private val mImageSize = DeviceUiUtils.dpToPx(80f)
    /**
     * When null, the click message and the pay tracking model receive null source and extraParam.
     */
    private var mType: FeedTraceEvent? = null

    private var mRootView: View? = null
    private var mTitle: TextView? = null
    private var mContent: TextView? = null
    private var mCoverImg: ImageView? = null
    private var mCollectionFlag: TextView? = null
    private var recommendReasonTv: TextView? = null
    private var tvArticleData: TextView? = null

    private val mRadius: Int

    private var mDefaultImageResId: Int = 0

    /**
     * Each view is set up as a group: a setUnusedAttr call with its id, any attribute setters,
     * then build(), whose result is kept except for bottom_line.
     */
    init {
        mType = type
        mViewBuilder.setUnusedAttr(R.id.bottom_line)
        mViewBuilder.setBackgroundAttr(R.attr.bg_mine)
        mViewBuilder.build<View>()
        mViewBuilder.setUnusedAttr(R.id.item_root)
        mViewBuilder.setBackgroundAttr(R.attr.press_selector)
        mRootView = mViewBuilder.build()
        mViewBuilder.setUnusedAttr(R.id.title)
        mViewBuilder.setTextColorAttr(R.attr.note_read_state_color)
        mTitle = mViewBuilder.build()
        mViewBuilder.setUnusedAttr(R.id.content)
        mViewBuilder.setTextColorAttr(R.attr.gray500)
        mContent = mViewBuilder.build()
        mViewBuilder.setUnusedAttr(R.id.image)
        mCoverImg = mViewBuilder.build()
        mViewBuilder.setUnusedAttr(R.id.iv_more_action)
        // ivClose belongs to the base class and is the view bindCloseIv wires to the removed-item
        // listener.
        ivClose = mViewBuilder.build()
        mViewBuilder.setUnusedAttr(R.id.collection_tag)
        mCollectionFlag = mViewBuilder.build()
        mViewBuilder.setUnusedAttr(R.id.tv_recommend_reason)
        mViewBuilder.setColor2fb1Text()
        recommendReasonTv = mViewBuilder.build()
        mViewBuilder.setUnusedAttr(R.id.tv_article_data)
        mViewBuilder.setTextColorAttr(R.attr.gray500)
        tvArticleData = mViewBuilder.build()

        // Corner radius in pixels for RoundedCornersTransformation, passed with a margin of 0.
        mRadius = itemView.resources.getDimensionPixelSize(R.dimen.spacing_3dp)

        // The placeholder and error drawable comes from the current theme; switchTheme refreshes
        // it so later loads follow a theme change.
        val value = TypedValue()
        itemView.context.theme.resolveAttribute(R.attr.default_image_load_place_holder, value, true)
        mDefaultImageResId = value.resourceId
    }

    companion object {
        fun create(
            parent: ViewGroup,
            type: FeedTraceEvent?
        ): FlowRecommendNote21ViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(
                R.layout.item_discovery_recommend_note_14,
                parent,
                false
            )
            return FlowRecommendNote21ViewHolder(type, view)
        }
    }

    private fun initUI(flowNoteV2: FlowNoteV2, flow: Flow?) {
        // The recommend reason is handled by ViewUtils.setTextOrGone rather than assigned
        // directly.
        ViewUtils.setTextOrGone(flowNoteV2.recommend_reason, recommendReasonTv)
        mTitle?.text = SpanUtils.getNoteTitle(flowNoteV2, flow?.flowObject?.hot_tag)
        mContent?.text = flowNoteV2.desc
        tvArticleData?.text = SpanUtils.getInteractionData(flowNoteV2)
        // Clickable spans in the interaction text only respond to taps when a LinkMovementMethod
        // is set.
        tvArticleData?.movementMethod = LinkMovementMethod.getInstance()
        // The cover is shown only when there is a connection and list_image is non-empty;
        // otherwise the image view is GONE and takes no space.
        if (NetworkConnectChangedManager.getInstance().isConnected() && !TextUtils.isEmpty(flowNoteV2.list_image)) {
            mCoverImg?.visibility = View.VISIBLE
            val coverImg =
                ImageUrlUtil.resizedImageUrl(flowNoteV2.list_image, mImageSize, mImageSize)
            val request = Glide.with(itemView.context)
                .load(coverImg)
            // CenterCrop runs first, so the corners are rounded on the already cropped square.
            request.transform(CenterCrop(),
                RoundedCornersTransformation(
                    itemView.context,
                    mRadius,
                    0,
                    RoundedCornersTransformation.CornerType.ALL
                )
            )
            // RESOURCE caches the transformed result, so later binds of the same URL skip the crop
            // and rounding.
            request.diskCacheStrategy(DiskCacheStrategy.RESOURCE)
            request.placeholder(mDefaultImageResId)
            request.error(mDefaultImageResId)
            request.dontAnimate()
            request.into(mCoverImg!!)
        } else {
            mCoverImg?.visibility = View.GONE
        }

        // Holders are recycled, so the read state is re-read on every bind, keyed by the id as a
        // string (id 123 becomes "123").
        mRootView?.isSelected =
            ArticleClickedCache.getInstance().isClicked(flowNoteV2.id.toString())
        // Selecting the title and root before posting lets the read colour show at once.
        // markClicked then keeps that state for later binds.
        mRootView?.setOnClickListener {
            mTitle?.isSelected = true
            mRootView?.isSelected = true
            ArticleClickedCache.getInstance().markClicked(flowNoteV2.id.toString())
            BusinessBus.post(
                itemView.context, "article/callArticleDetailActivityWithTrace",
                flowNoteV2.id.toString(),
                TraceEventMessage().apply {
                    source = mType?.source
                    extraParam = mType?.extraParam
                }
            )

            // Safe calls skip both assignments when mEventmodel is null.
            PayTrackEventManager.mEventmodel?.buy_source = mType?.source
            PayTrackEventManager.mEventmodel?.source_title = flowNoteV2.title
            TrackingReporter.reportClick(flow)
        }
    }

    override fun bindData(flow: Flow?, position: Int) {
        super.bindData(flow, position)

        // Without a flowNoteV2 nothing is updated, so the views keep whatever the previous bind
        // left.
        flow?.flowObject?.flowNoteV2?.let {
            initUI(it, flow)
            bindCloseIv(flow, mRemovedListener)
        }
    }

    fun setListener(listener: IRemovedItemListener) {
        mRemovedListener = listener
    }

    override fun switchTheme(typedValue: TypedValue) {
        super.switchTheme(typedValue)
        val context = itemView.context
        val theme = context.theme

        theme.resolveAttribute(R.attr.press_selector, typedValue, true)
        mRootView?.setBackgroundResource(typedValue.resourceId)

        // Only the stored id changes here, so an image that is already loaded keeps its current
        // placeholder until the next bind.
        if (mCoverImg != null) {
            theme.resolveAttribute(R.attr.default_image_load_place_holder, typedValue, true)
            mDefaultImageResId = typedValue.resourceId
        }

        if (mTitle != null && mRootView != null) {
            theme.resolveAttribute(R.attr.note_read_state_color, typedValue, true)
            // The root's selected state is copied to the title first, so the new colour state list
            // picks the read or unread colour to match.
            mTitle?.isSelected = mRootView!!.isSelected
            mTitle?.setTextColor(context.resources.getColorStateList(typedValue.resourceId))
        }
    }
}
