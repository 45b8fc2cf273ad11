/*
 * Shows topics as list rows whose text is built as a span. The name is followed by a feature icon
 * tag, and the formatted participation count is drawn smaller and in the theme's gray400 color.
 * Every position has the single type GROUP_TOPIC_NORMAL, inflated from item_group_topic_list.
 * Tapping the text opens that topic's homepage and reports the click to Sensors analytics.
 */
package com.obrovan.wireless.group.main.adapter

import android.content.Context
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.sybevik.jianshu.common.base.adapter.AutoFlipOverRecyclerViewAdapter
import com.sybevik.jianshu.common.base.adapter.BaseRecyclerViewAdapter
import com.sybevik.jianshu.core.http.models.TopicModel
import com.obrovan.group.R
import com.obrovan.jshulib.utils.SpanUtils
import com.obrovan.wireless.topic.activity.TopicHomepageActivity
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import jianshu.foundation.util.NumberFormatUtil

class GroupTopicListAdapter(var mContext: Context) : AutoFlipOverRecyclerViewAdapter<Any>() {

    private var mInflater: LayoutInflater = LayoutInflater.from(mContext)

    override fun getViewType(position: Int): Int {
        return GROUP_TOPIC_NORMAL
    }

    override fun onBindItemViewHolder(holder: BaseRecyclerViewAdapter.ThemeViewHolder?, position: Int) {
        // getViewType returns GROUP_TOPIC_NORMAL for every position, so each row takes this
        // branch.
        if (getViewType(position) == GROUP_TOPIC_NORMAL) {
            val itemView = holder?.itemView as ViewGroup
            val featureView = itemView.findViewById<TextView>(R.id.topic_content)
            // A null item or one that is not a TopicModel returns early and leaves the recycled
            // row as it was.
            val data = getItem(position) as? TopicModel ?: return
            val pair = Pair(
                    (data.name ?: "") + " ",
                    NumberFormatUtil.format((data.count ?: 0).toLong()) + "次参与"
            )
            // This gives two spaces between name and count. For example, name "AB" and a formatted
            // count of "12" give second = "12次参与" (6 chars) and content = "AB  12次参与" (9 chars).
            val content = pair.first + " " + pair.second
            val builder = SpanUtils.getFeatureTag(content, mutableListOf(R.drawable.icon_topicpage_red))
            // The span starts at content.length minus second.length, which is 3 in the example,
            // and ends at content.length + 2, which is 11. setSpan throws unless the builder from
            // getFeatureTag is at least two characters longer than content.
            builder.setSpan(RelativeSizeSpan(0.7f), content.length - pair.second.length,
                    content.length + 2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            val color = TypedValue()
            // The theme must define gray400 as a color resource reference, because only resourceId
            // is read below.
            mContext.theme.resolveAttribute(R.attr.gray400, color, true)
            builder.setSpan(ForegroundColorSpan(mContext.resources.getColor(color.resourceId)),
                    content.length - pair.second.length, content.length + 2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            featureView.text = builder
            featureView.setOnClickListener {
                // Unlike GroupTopicAdapter, this passes only the slug, with no source string.
                TopicHomepageActivity.start(mContext, data.slug)
                SensorsDataAutoTrackHelper.trackViewOnClick(it)
            }
        }
    }

    override fun onCreateItemViewHolder(parent: ViewGroup?, viewType: Int): BaseRecyclerViewAdapter.ThemeViewHolder? {
        return when (viewType) {
            GROUP_TOPIC_NORMAL -> {
                val view = mInflater.inflate(R.layout.item_group_topic_list, parent, false)
                GroupTopicListViewHolder(view)
            }
            else -> {
                // Any other view type yields no holder. getViewType never returns another type, so
                // this branch is not reached from this adapter's own types.
                null
            }
        }
    }

    companion object {
        const val GROUP_TOPIC_NORMAL = 1001
    }

    class GroupTopicListViewHolder(itemView: View) : BaseRecyclerViewAdapter.ThemeViewHolder(itemView)

}
