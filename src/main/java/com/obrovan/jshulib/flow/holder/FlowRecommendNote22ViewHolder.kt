/*
 * Shows one entry of a ranked recommended-article list: a 1-based rank and the title followed by a
 * smaller, grey read count. Views are found by id when the holder is constructed, and bindData
 * fills them from the item's FlowNoteV2. A tap marks the article as read in ArticleClickedCache,
 * opens the detail page through BusinessBus with trace data from mType, and updates pay tracking
 * and click reporting. switchTheme re-resolves the press selector and divider backgrounds.
 */
package com.obrovan.jshulib.flow.holder

import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import com.sybevik.jianshu.core.http.models.FeedTraceEvent
import com.sybevik.jianshu.core.http.models.TraceEventMessage
import com.sybevik.jianshu.core.http.models.flow.Flow
import com.sybevik.jianshu.core.http.models.flow.FlowNoteV2
import com.sybevik.jianshu.jspay.manager.PayTrackEventManager
import com.obrovan.jshulib.R
import com.obrovan.jshulib.flow.util.IRemovedItemListener
import com.obrovan.jshulib.manager.ArticleClickedCache
import com.obrovan.wireless.tracker.TrackingReporter
import jianshu.foundation.bus.BusinessBus

/**
 * 推荐文章排行条目：序号、标题与阅读数
 */
class FlowRecommendNote22ViewHolder(
    type: FeedTraceEvent?,
    itemView: View
) : BaseFlowViewHolder(itemView) {
    private var mRemovedListener: IRemovedItemListener? = null
    /**
     * Its source and extraParam feed the click trace message and pay tracking, and they become
     * null when this is null.
     */
    private var mType: FeedTraceEvent? = null

    private var tvPosition: TextView = itemView.findViewById(R.id.tv_position)
    private var tvTitle: TextView = itemView.findViewById(R.id.tv_title)
    private var rootView: RelativeLayout = itemView.findViewById(R.id.root_view)
    private var bottomView: View = itemView.findViewById(R.id.bottom_line)

    init {
        mType = type
    }

    companion object {
        fun create(
            parent: ViewGroup,
            type: FeedTraceEvent?
        ): FlowRecommendNote22ViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(
                R.layout.adapter_flow_ad22,
                parent,
                false
            )
            return FlowRecommendNote22ViewHolder(type, view)
        }
    }

    private fun initUI(flowNoteV2: FlowNoteV2, flow: Flow?) {
        // Recycled holders re-read the read state on every bind, using the article id as a string
        // key.
        rootView.isSelected = ArticleClickedCache.getInstance().isClicked(flowNoteV2.id.toString())
        // The root stays selected after a tap, and markClicked keeps the article marked as read
        // for later binds.
        rootView.setOnClickListener {
            rootView.isSelected = true
            ArticleClickedCache.getInstance().markClicked(flowNoteV2.id.toString())
            BusinessBus.post(
                itemView.context, "article/callArticleDetailActivityWithTrace",
                flowNoteV2.id.toString(),
                TraceEventMessage().apply {
                    source = mType?.source
                    extraParam = mType?.extraParam
                }
            )

            PayTrackEventManager.mEventmodel?.buy_source = mType?.source
            PayTrackEventManager.mEventmodel?.source_title = flowNoteV2.title
            TrackingReporter.reportClick(flow)
        }
    }

    override fun bindData(flow: Flow?, position: Int) {
        super.bindData(flow, position)
        // Without a flowNoteV2 the rank, title and click listener are left as the previous bind
        // set them.
        flow?.flowObject?.flowNoteV2?.let {
            // The adapter position is zero-based, so position 0 shows "1".
            tvPosition.text = "${position + 1}"
            val context = itemView.context
            // Positions 0 to 2 (ranks 1 to 3) get the accent colour, and every later rank is grey.
            if (position >= 3) {
                tvPosition.setTextColor(context.resources.getColor(R.color.gray400))
            } else {
                tvPosition.setTextColor(context.resources.getColor(R.color.color_ea705c))
            }
            // The count follows the title after one space. For a 5-character title, start is 6 and
            // end is 6 plus the length of the formatted read_count text, so only the count is
            // styled.
            val spanBuilder = SpannableStringBuilder(it.title)
            spanBuilder.append(" ")
            val start = spanBuilder.length
            spanBuilder.append(
                context.getString(
                    R.string.read_count,
                    it.views_count
                )
            )
            val end = spanBuilder.length
            // The count is drawn at 80% of the title's text size. EXCLUSIVE_EXCLUSIVE keeps text
            // inserted at either edge from inheriting the style.
            spanBuilder.setSpan(RelativeSizeSpan(0.8f), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            spanBuilder.setSpan(
                ForegroundColorSpan(
                    context.resources.getColor(R.color.gray500)
                ), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            tvTitle.text = spanBuilder
            initUI(it, flow)
        }
    }

    fun setListener(listener: IRemovedItemListener) {
        mRemovedListener = listener
    }

    /**
     * Both backgrounds are re-resolved from the current theme, so a theme switch updates them
     * without rebinding.
     */
    override fun switchTheme(typedValue: TypedValue) {
        super.switchTheme(typedValue)
        val context = itemView.context
        val theme = context.theme

        theme.resolveAttribute(R.attr.press_selector, typedValue, true)
        rootView.setBackgroundResource(typedValue.resourceId)

        theme.resolveAttribute(R.attr.listview_divider, typedValue, true)
        bottomView.setBackgroundResource(typedValue.resourceId)
    }
}
