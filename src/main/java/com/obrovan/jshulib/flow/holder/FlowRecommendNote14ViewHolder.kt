/*
 * Binds one recommended-note feed item: a title, an optional description, interaction data and a
 * cover image, shown in one of two alternative layouts. The init block fetches the themed child
 * views through the inherited mViewBuilder, naming each view id with setUnusedAttr and any theme
 * attributes before calling build. bindData picks the layout from the note's description, fills in
 * the text, loads the image with Glide when allowed, and sets a click handler that marks the note
 * as read and opens its detail page through BusinessBus. switchTheme later re-resolves the
 * placeholder image and the read-state title colour.
 */
package com.obrovan.jshulib.flow.holder

import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.sybevik.jianshu.common.glide.NetworkConnectChangedManager
import com.sybevik.jianshu.common.glide.RoundedCornersTransformation
import com.sybevik.jianshu.common.util.DeviceUiUtils
import com.sybevik.jianshu.core.http.models.FeedTraceEvent
import com.sybevik.jianshu.core.http.models.TraceEventMessage
import com.sybevik.jianshu.core.http.models.flow.Flow
import com.sybevik.jianshu.core.http.models.flow.FlowNoteV2
import com.sybevik.jianshu.core.http.models.flow.FlowObject
import com.sybevik.jianshu.jspay.manager.PayTrackEventManager
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.obrovan.jshulib.R
import com.obrovan.jshulib.flow.util.IRemovedItemListener
import com.obrovan.jshulib.manager.ArticleClickedCache
import com.obrovan.jshulib.utils.SpanUtils
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import jianshu.foundation.bus.BusinessBus
import jianshu.foundation.util.ImageUrlUtil
import com.obrovan.wireless.tracker.TrackingReporter

/**
 * The FeedTraceEvent is kept in mType and is read only when the item is clicked, to fill the trace
 * message and the pay tracking source.
 */
class FlowRecommendNote14ViewHolder(type: FeedTraceEvent?, itemView: View) : BaseFlowViewHolder(itemView, type) {
    private var mContent: TextView? = null
    private var mCoverImg: ImageView? = null
    private var mTitle: TextView? = null

    /**
     * The same value is used for both the width and the height of the resized image URL, so the
     * cover is always requested as a square 80dp across.
     */
    private val mImageSize: Int = DeviceUiUtils.dpToPx(80.0f)

    private var mType: FeedTraceEvent? = null
    private var mRootView: View? = null

    private var mWithDescLayout: RelativeLayout? = null
    private var mWithoutDescLayout: RelativeLayout? = null
    private var tvArticleData: TextView? = null

    private var mCollectionFlag: TextView? = null

    /**
     * This is a val, so it must be assigned in init; it is the corner radius in pixels for the
     * rounded cover image.
     */
    private val mRadius: Int
    /**
     * This resource id is used as both the placeholder and the error image, and switchTheme
     * updates it when the theme changes.
     */
    private var mDefaultImageResId: Int = 0

    init {
        this.mType = type
        // The result of this build is discarded, so the bottom line only gets its themed
        // background and no reference is kept.
        mViewBuilder.setUnusedAttr(R.id.bottom_line)
        mViewBuilder.setBackgroundAttr(R.attr.bg_mine)
        mViewBuilder.build<View>()

        mViewBuilder.setUnusedAttr(R.id.item_root)
        mViewBuilder.setBackgroundAttr(R.attr.press_selector)
        mRootView = mViewBuilder.build() as View?

        mViewBuilder.setUnusedAttr(R.id.layout_with_desc)
        mWithDescLayout = mViewBuilder.build() as RelativeLayout?

        mViewBuilder.setUnusedAttr(R.id.layout_without_desc)
        mWithoutDescLayout = mViewBuilder.build() as RelativeLayout?

        mViewBuilder.setUnusedAttr(R.id.tv_article_data)
        mViewBuilder.setTextColorAttr(R.attr.gray500)
        tvArticleData = mViewBuilder.build() as TextView?

        mViewBuilder.setUnusedAttr(R.id.iv_more_action)
        // ivClose is not declared in this class; it is set here from the more-action icon.
        ivClose = mViewBuilder.build<View>() as ImageView?

        mViewBuilder.setUnusedAttr(R.id.collection_tag)
        mCollectionFlag = mViewBuilder.build() as TextView?

        mRadius = itemView.getResources().getDimensionPixelSize(R.dimen.spacing_4dp)

        val value = TypedValue()
        itemView.getContext().getTheme()
                .resolveAttribute(R.attr.default_image_load_place_holder, value, true)
        mDefaultImageResId = value.resourceId
    }

    /**
     * Shows one layout and hides the other, then points mTitle, mContent and mCoverImg at the
     * children of the visible layout. Because this runs on every bind, a recycled holder that
     * changes layout writes into the right views. Any other value leaves the fields as they were.
     */
    private fun renderLayoutType(layoutType: Int) {
        when (layoutType) {
            CONT_LAYOUT_TYPE_WITH_DESC -> {
                mWithDescLayout?.visibility = View.VISIBLE
                mWithoutDescLayout?.visibility = View.GONE
                mViewBuilder.setUnusedAttr(R.id.with_desc_title)
                mViewBuilder.setTextColorAttr(R.attr.gray900)
                mTitle = mViewBuilder.build() as TextView?
                mViewBuilder.setUnusedAttr(R.id.with_desc_content)
                mViewBuilder.setTextColorAttr(R.attr.gray700)
                mContent = mViewBuilder.build() as TextView?
                mViewBuilder.setUnusedAttr(R.id.with_desc_image)
                mCoverImg = mViewBuilder.build() as ImageView?
            }

            CONT_LAYOUT_TYPE_WITHOUT_DESC -> {
                mWithDescLayout?.visibility = View.GONE
                mWithoutDescLayout?.visibility = View.VISIBLE
                mViewBuilder.setUnusedAttr(R.id.no_desc_title)
                mViewBuilder.setTextColorAttr(R.attr.gray900)
                mTitle = mViewBuilder.build() as TextView?
                mContent = null
                mViewBuilder.setUnusedAttr(R.id.no_desc_image)
                mCoverImg = mViewBuilder.build() as ImageView?
            }
        }
    }

    /**
     * For example, a desc of null or an empty string selects CONT_LAYOUT_TYPE_WITHOUT_DESC, and a
     * desc of "abc" selects CONT_LAYOUT_TYPE_WITH_DESC.
     */
    private fun switchUIType(flowNoteV2: FlowNoteV2) {
        val desc: String? = flowNoteV2.desc
        var layoutType = if (!TextUtils.isEmpty(desc)) {
            CONT_LAYOUT_TYPE_WITH_DESC
        } else {
            CONT_LAYOUT_TYPE_WITHOUT_DESC
        }
        renderLayoutType(layoutType)
    }

    override fun bindData(flow: Flow?, position: Int, dislikeListener: IRemovedItemListener?) {
        super.bindData(flow, position, dislikeListener)

        // If the flow, its flowObject or its flowNoteV2 is null, binding stops here after the base
        // bind, and the views keep whatever the previous bind left in them.
        if (flow == null) return
        val flowObject: FlowObject = flow.flowObject ?: return
        val flowNoteV2 = flowObject.flowNoteV2 ?: return
        // This has to run before any view is written, because it reassigns the title, content and
        // cover fields.
        switchUIType(flowNoteV2)

        mTitle?.text = SpanUtils.getNoteTitle(flowNoteV2, flow.flowObject?.hot_tag)
        mContent?.text = flowNoteV2.desc
        tvArticleData?.text = SpanUtils.getInteractionData(flowNoteV2)
        // Without this movement method, clickable spans in the interaction text would not respond
        // to taps.
        tvArticleData?.movementMethod = LinkMovementMethod.getInstance()

        // The cover is shown only when the network manager allows image loading and list_image is
        // non-empty; otherwise it is hidden and no request is made.
        if (NetworkConnectChangedManager.getInstance().canLoadImage() && !TextUtils.isEmpty(flowNoteV2.list_image)) {
            mCoverImg?.visibility = View.VISIBLE
            val imgUrl: String? = ImageUrlUtil.resizedImageUrl(
                    flowNoteV2.list_image,
                    mImageSize,
                    mImageSize)
            val request = Glide.with(itemView.context).load(imgUrl)
            request.transform(CenterCrop(),
                    RoundedCornersTransformation(itemView.context,
                            mRadius,
                            0,
                            RoundedCornersTransformation.CornerType.ALL))
            request.diskCacheStrategy(DiskCacheStrategy.RESOURCE)
            request.placeholder(mDefaultImageResId)
            request.error(mDefaultImageResId)
            request.dontAnimate()
            request.into(mCoverImg!!)
        } else {
            mCoverImg?.visibility = View.GONE
        }

        // The read state comes from ArticleClickedCache, keyed by the note id as a string, which
        // is the same key that markClicked uses below.
        mRootView?.setSelected(ArticleClickedCache.getInstance().isClicked(flowNoteV2.id.toString()))
        // The listener is replaced on every bind, so it always captures the current note and flow.
        mRootView?.setOnClickListener(object : View.OnClickListener {
            @SensorsDataInstrumented
            override fun onClick(view: View) {
                // Mark the note as read before opening its detail page
                mTitle?.setSelected(true)
                mRootView?.setSelected(true)
                ArticleClickedCache.getInstance().markClicked(flowNoteV2.id.toString())

                // The trace message carries the source and extraParam of the FeedTraceEvent given
                // at construction, and it is posted with the note id to the article detail route.
                val message = TraceEventMessage()
                message.source = mType?.source
                message.extraParam = mType?.extraParam
                BusinessBus.post(itemView.context,
                        "article/callArticleDetailActivityWithTrace",
                        flowNoteV2.id.toString(),
                        message)

                // If mEventmodel is null, these assignments are skipped.
                PayTrackEventManager.mEventmodel?.buy_source = mType?.source
                PayTrackEventManager.mEventmodel?.source_title = flowNoteV2.title
                TrackingReporter.reportClick(flow)
                SensorsDataAutoTrackHelper.trackViewOnClick(view)
            }
        })
    }

    /**
     * The passed typedValue is reused as scratch space and overwritten. mTitle is set only by
     * renderLayoutType, so before the first bind the title colour is not updated. The title copies
     * the root's selected state, so the read-state colour list shows whether the note was read.
     */
    override fun switchTheme(typedValue: TypedValue) {
        super.switchTheme(typedValue)

        val mContext = itemView.context
        val mTheme = mContext.getTheme()
        if (mCoverImg != null) {
            mTheme.resolveAttribute(R.attr.default_image_load_place_holder, typedValue, true)
            mDefaultImageResId = typedValue.resourceId
        }
        if (mTitle != null && mRootView != null) {
            mTheme.resolveAttribute(R.attr.note_read_state_color, typedValue, true)
            mTitle?.isSelected = mRootView!!.isSelected()
            mTitle?.setTextColor(mContext.getResources().getColorStateList(typedValue.resourceId))
        }
    }

    companion object {

        /**
         * The item is inflated with parent for layout params but is not attached to it; attaching
         * is left to the caller.
         */
        fun create(parent: ViewGroup, type: FeedTraceEvent?): FlowRecommendNote14ViewHolder {
            val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_discovery_recommend_note_14, parent, false)
            return FlowRecommendNote14ViewHolder(type, view)
        }

        /**
         * These constants are only used as keys that switchUIType and renderLayoutType compare
         * against.
         */
        const val CONT_LAYOUT_TYPE_WITH_DESC = 1001
        const val CONT_LAYOUT_TYPE_WITHOUT_DESC = 1002
    }
}
