/*
 * Shows topics as TextView chips inflated from item_group_topic, each reading "#" plus the topic
 * name. Every position has one view type. Clicking a chip opens the topic homepage for that
 * topic's slug with a fixed source string, then reports the click to Sensors analytics.
 */
package com.obrovan.wireless.group.main.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.sybevik.jianshu.common.base.adapter.AutoFlipOverRecyclerViewAdapter
import com.sybevik.jianshu.common.base.adapter.BaseRecyclerViewAdapter
import com.sybevik.jianshu.core.http.models.TopicModel
import com.obrovan.group.R
import com.obrovan.wireless.topic.activity.TopicHomepageActivity
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper

class GroupTopicAdapter(var mContext: Context) : AutoFlipOverRecyclerViewAdapter<TopicModel>() {

    /**
     * Lazy, so mContext is first read when the first holder is inflated.
     */
    private val mLayoutInflater by lazy {
        LayoutInflater.from(mContext)
    }

    override fun getViewType(position: Int): Int {
        return CONST_TYPE_GROUP_NORMAL
    }

    override fun onBindItemViewHolder(holder: BaseRecyclerViewAdapter.ThemeViewHolder?, position: Int) {
        // The root view of item_group_topic must be a TextView, or this cast throws.
        var itemView = holder?.itemView as TextView
        var data = getItem(position)
        // A null item skips binding, so a recycled view keeps its earlier text and click listener.
        if (data != null) {
            // The template writes a null name as the text "null". For example, a name of "Kotlin"
            // shows "#Kotlin".
            itemView.text = "#${data.name}"
            itemView.setOnClickListener {
                // Starts from the view's own context, not mContext.
                TopicHomepageActivity.start(itemView.context, data.slug, "小岛主页顶部")
                SensorsDataAutoTrackHelper.trackViewOnClick(it)
            }
        }

    }

    override fun onCreateItemViewHolder(parent: ViewGroup?, viewType: Int): BaseRecyclerViewAdapter.ThemeViewHolder {
        return when (viewType) {
            CONST_TYPE_GROUP_NORMAL -> {
                // The view is inflated with parent for layout params but not attached, because the
                // RecyclerView attaches it itself.
                var view = mLayoutInflater.inflate(R.layout.item_group_topic, parent, false)
                GroupTopicViewHolder(view)
            }
            else ->
                super.onCreateItemViewHolder(parent, viewType)
        }
    }

    companion object {
        const val CONST_TYPE_GROUP_NORMAL = 1001
    }

    class GroupTopicViewHolder(itemView: View) : BaseRecyclerViewAdapter.ThemeViewHolder(itemView)

}
