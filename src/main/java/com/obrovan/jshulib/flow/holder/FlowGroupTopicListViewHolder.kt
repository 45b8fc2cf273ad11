/*
 * Shows a feed card of group topics three at a time in three fixed slots, and a change control
 * that steps through the pages. bindData counts the pages from the topic list, resets a page index
 * left over from an earlier bind, and fills the slots for the current page. A click on the change
 * icon or text calls changeGroupItems, which moves to the next page and wraps to the first,
 * refills the slots, spins the icon and sends a tracking event. The fields page and groupTotalPage
 * are shared by these methods. bindData must run first, because groupTotalPage stays 0 until then
 * and changeGroupItems returns early.
 */
package com.obrovan.jshulib.flow.holder

import android.animation.ObjectAnimator
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.sybevik.jianshu.common.util.NumberUtils
import com.sybevik.jianshu.core.http.models.FeedTraceEvent
import com.sybevik.jianshu.core.http.models.TopicModel
import com.sybevik.jianshu.core.http.models.flow.Flow
import com.obrovan.jshulib.R
import com.obrovan.jshulib.flow.util.IRemovedItemListener
import com.obrovan.wireless.tracker.EventTracker
import jianshu.foundation.bus.BusinessBus

class FlowGroupTopicListViewHolder(itemView: View, traceEvent: FeedTraceEvent?) : BaseFlowViewHolder(itemView, traceEvent) {

    /**
     * Zero-based index of the three-topic page now shown; the holder keeps it across binds.
     */
    private var page = 0
    /**
     * Number of three-topic pages in the bound list, rounded up; 0 until bindData sets it.
     */
    private var groupTotalPage = 0
    private val ivChangeTopics: ImageView
    private val tvChangeTopics: TextView
    private val rlHotTopic1: RelativeLayout
    private val rlHotTopic2: RelativeLayout
    private val rlHotTopic3: RelativeLayout
    private val tvTopicTitle1: TextView
    private val tvTopicTitle2: TextView
    private val tvTopicTitle3: TextView
    private val tvInteractionCount1: TextView
    private val tvInteractionCount2: TextView
    /**
     * The three slot lists are filled in order 1, 2, 3, so index 0..2 is the slot number that
     * showTopicItems gets from i % 3.
     */
    private val tvTopicTitleList: MutableList<TextView>
    private val tvInteractionCountList: MutableList<TextView>
    private val rlHotTopicList: MutableList<RelativeLayout>
    private val tvInteractionCount3: TextView

    /**
     * Created on the first change click and reused for each later one.
     */
    private var changeAnim: ObjectAnimator? = null

    init {
        mViewBuilder.setId(R.id.iv_change_topics)
        ivChangeTopics = mViewBuilder.build() as ImageView
        mViewBuilder.setId(R.id.tv_change_topics)
        mViewBuilder.setGray500Text()
        tvChangeTopics = mViewBuilder.build() as TextView
        mViewBuilder.setId(R.id.rl_hot_topic1)
        rlHotTopic1 = mViewBuilder.build() as RelativeLayout
        mViewBuilder.setId(R.id.rl_hot_topic2)
        rlHotTopic2 = mViewBuilder.build() as RelativeLayout
        mViewBuilder.setId(R.id.rl_hot_topic3)
        rlHotTopic3 = mViewBuilder.build() as RelativeLayout
        mViewBuilder.setId(R.id.tv_topic_title1)
        mViewBuilder.setGray900Text()
        tvTopicTitle1 = mViewBuilder.build() as TextView
        mViewBuilder.setId(R.id.tv_topic_title2)
        mViewBuilder.setGray900Text()
        tvTopicTitle2 = mViewBuilder.build() as TextView
        mViewBuilder.setId(R.id.tv_topic_title3)
        mViewBuilder.setGray900Text()
        tvTopicTitle3 = mViewBuilder.build() as TextView
        mViewBuilder.setId(R.id.tv_interaction_count1)
        mViewBuilder.setGray700Text()
        tvInteractionCount1 = mViewBuilder.build() as TextView
        mViewBuilder.setId(R.id.tv_interaction_count2)
        mViewBuilder.setGray700Text()
        tvInteractionCount2 = mViewBuilder.build() as TextView
        mViewBuilder.setId(R.id.tv_interaction_count3)
        mViewBuilder.setGray700Text()
        tvInteractionCount3 = mViewBuilder.build() as TextView

        tvTopicTitleList = mutableListOf<TextView>()
        tvTopicTitleList.add(tvTopicTitle1)
        tvTopicTitleList.add(tvTopicTitle2)
        tvTopicTitleList.add(tvTopicTitle3)

        tvInteractionCountList = mutableListOf<TextView>()
        tvInteractionCountList.add(tvInteractionCount1)
        tvInteractionCountList.add(tvInteractionCount2)
        tvInteractionCountList.add(tvInteractionCount3)

        rlHotTopicList = mutableListOf<RelativeLayout>()
        rlHotTopicList.add(rlHotTopic1)
        rlHotTopicList.add(rlHotTopic2)
        rlHotTopicList.add(rlHotTopic3)

        //分割线
        mViewBuilder.setId(R.id.divider)
        mViewBuilder.setBgMineBackground()
        // The built view is not kept; the call only applies the id and background set just above.
        mViewBuilder.build() as View

        //分类标题
        mViewBuilder.setId(R.id.tv_topic_category)
        mViewBuilder.setGray900Text()
        mViewBuilder.build() as View
    }

    internal fun changeGroupItems(groups: List<TopicModel>) {
        // With one page or none there is nothing to switch to; for example, 3 topics give
        // groupTotalPage 1.
        if (groupTotalPage <= 1) return
        // For 7 topics there are 3 pages, so page goes 0, 1, 2, then back to 0.
        page += 1
        if (page == groupTotalPage) {
            page = 0
        }
        // All slots are hidden first, so slots left unused by a short last page stay hidden;
        // INVISIBLE keeps the card's height fixed.
        hideTopicItems()
        showTopicItems(groups)
        if (changeAnim == null) {
            changeAnim = ObjectAnimator.ofFloat(ivChangeTopics, "rotation", 0f, 360f).setDuration(300)
        }
        changeAnim?.start()

        val params = EventTracker.newAnalysisParams("click_flow_topic_change")
        params.type(36.toString())
        params.send()
    }

    private fun hideTopicItems() {
        for (layout in rlHotTopicList) {
            layout.visibility = View.INVISIBLE
        }
    }

    private fun showTopicItems(topicList: List<TopicModel>) {
        // Example: 7 topics on page 2 give startIndex 6 and endIndex 7, so only slot 0 is filled.
        val startIndex = page * 3
        // the last page shows whatever is left; never read past the list
        val endIndex = minOf(if (page + 1 == groupTotalPage) topicList.size else startIndex + 3, topicList.size)
        for (i in startIndex until endIndex) {
            val topic = topicList[i]
            // startIndex is a multiple of 3, so this maps each topic on the page to slot 0, 1 or
            // 2.
            val pos = i % 3
            rlHotTopicList[pos].visibility = View.VISIBLE
            tvTopicTitleList[pos].text = topic.name ?: ""
            tvInteractionCountList[pos].text =
                itemView.context.getString(
                    R.string.flow_topic_join_count,
                    NumberUtils.formatCount(topic.count ?: 0)
                )
            // The listener captures this topic and replaces the one set by an earlier page or
            // bind.
            rlHotTopicList[pos].setOnClickListener {
                BusinessBus.post(
                    itemView.context,
                    "group/startTopicHomepage/",
                    topic.id?.toString() ?: "",
                    traceEvent?.source ?: "其他"
                )
            }
        }
    }


    override fun bindData(flow: Flow?, position: Int, dislikeListener: IRemovedItemListener?) {
        super.bindData(flow, position, dislikeListener)
        val group_topics = flow?.flowObject?.groupTopicListModel?.group_topics
        // Slots are hidden before the null check, so a flow with no topics shows no rows left from
        // an earlier bind.
        hideTopicItems()
        if (group_topics == null) {
            ivChangeTopics.visibility = View.GONE
            tvChangeTopics.visibility = View.GONE
            return
        }
        // Rounds the page count up: 7 topics give 3, 6 give 2, and an empty list gives 0.
        groupTotalPage = if (group_topics.size % 3 == 0) {
            group_topics.size / 3
        } else {
            group_topics.size / 3 + 1
        }
        // a recycled holder may still carry a page of an earlier, longer list
        if (page >= groupTotalPage) {
            page = 0
        }
        showTopicItems(group_topics)
        // The change control is shown only when there is more than one page, which matches the
        // groupTotalPage <= 1 check in changeGroupItems.
        if (group_topics.size > 3) {
            ivChangeTopics.visibility = View.VISIBLE
            tvChangeTopics.visibility = View.VISIBLE

            // The listeners capture this bind's list, so each change click pages through the list
            // bound here.
            ivChangeTopics.setOnClickListener { changeGroupItems(group_topics) }
            tvChangeTopics.setOnClickListener { changeGroupItems(group_topics) }
        } else {
            ivChangeTopics.visibility = View.GONE
            tvChangeTopics.visibility = View.GONE
        }
    }
}
