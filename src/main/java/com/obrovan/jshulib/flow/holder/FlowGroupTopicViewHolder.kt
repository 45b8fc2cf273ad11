/*
 * Binds a feed item that describes a group topic into a card. Child views are found through the
 * inherited view builder, which also applies text colours and backgrounds. Each bind fills in the
 * topic name, the source group, the post count and up to four member avatars. The join button asks
 * the business bus to open a post editor for the topic's group, and a tap on the card asks it to
 * open the topic homepage.
 */
package com.obrovan.jshulib.flow.holder

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.sybevik.jianshu.common.glide.ImageLoader
import com.sybevik.jianshu.core.http.models.FeedTraceEvent
import com.sybevik.jianshu.core.http.models.flow.Flow
import com.obrovan.jshulib.R
import com.obrovan.jshulib.flow.util.IRemovedItemListener
import jianshu.foundation.bus.BusinessBus
import jianshu.foundation.util.ImageUrlUtil

class FlowGroupTopicViewHolder(itemView: View, traceEvent: FeedTraceEvent?) : BaseFlowViewHolder(itemView, traceEvent) {

    /**
     * The shared builder looks each view up by id and applies its text colour. build() returns a
     * plain View, so each result is cast to its widget type.
     */
    private val tvTopicName: TextView = mViewBuilder.setId(R.id.tv_group_topic_title)
            .setGray900Text()
            .build() as android.widget.TextView
    private val tvFromGroup: TextView = mViewBuilder.setId(R.id.tv_sub_title)
            .setGray700Text()
            .build() as TextView
    private val ivMemberAvatar1: ImageView = mViewBuilder.setId(R.id.img_member_avatar1)
            .build() as ImageView
    private val ivMemberAvatar2: ImageView = mViewBuilder.setId(R.id.img_member_avatar2)
            .build() as ImageView
    private val ivMemberAvatar3: ImageView = mViewBuilder.setId(R.id.img_member_avatar3)
            .build() as ImageView
    private val ivMemberAvatar4: ImageView = mViewBuilder.setId(R.id.img_member_avatar4)
            .build() as ImageView
    private val tvInteractionCount: TextView = mViewBuilder.setId(R.id.tv_interaction_count)
            .setGray500Text()
            .build() as TextView
    private val btnJoinTopic: TextView = mViewBuilder.setId(R.id.tv_join_topic)
            .build() as TextView
    /**
     * Holds the avatar slots in display order, and its size of four caps how many avatars one bind
     * can show.
     */
    private val ivMemberAvatarList: List<ImageView> = ArrayList<ImageView>().apply {
        add(ivMemberAvatar1)
        add(ivMemberAvatar2)
        add(ivMemberAvatar3)
        add(ivMemberAvatar4)
    }

    /**
     * Stores the more-action view in the inherited ivClose field. The other builds only apply
     * backgrounds, and their results are discarded.
     */
    init {
        mViewBuilder.setId(R.id.iv_more_action)
            .build<View>().let {
                ivClose = it as ImageView?
            }

        mViewBuilder.setId(R.id.item_root_layout)
            .setCommonBgBackground()
            .build<View>()

        mViewBuilder.setId(R.id.card_view_topic)
            .setCommonBgBackground()
            .build<View>()

        mViewBuilder.setId(R.id.divider)
            .setBgMineBackground()
            .build<View>()

        mViewBuilder.setId(R.id.rl_group_topic_layout)
            .setBackgroundAttr(R.attr.img_home_topic_recommend)
            .build<View>()
    }

    override fun bindData(flow: Flow?, position: Int, dislikeListener: IRemovedItemListener?) {
        super.bindData(flow, position, dislikeListener)
        val groupTopic = flow?.flowObject?.groupTopic

        // When data is missing, the name shows as "#" alone, the group name as empty and the count
        // as 0.
        tvTopicName.text = "#${groupTopic?.group_topic?.name ?: ""}"
        tvFromGroup.text = itemView.context.getString(R.string.from_what_group, "${groupTopic?.group_topic?.group?.name ?: ""}")
        tvInteractionCount.text = itemView.context.getString(R.string.from_topic_post_count, groupTopic?.group_topic?.count ?: 0)

        // All slots are hidden first so a recycled holder drops the avatars of its previous item.
        // With two avatars, slots one and two show and three and four stay gone; with six, only
        // the first four are shown.
        ivMemberAvatarList.forEach { it.visibility = View.GONE }
        groupTopic?.avatars?.take(ivMemberAvatarList.size)?.forEachIndexed { index, avatar ->
            ivMemberAvatarList[index].visibility = View.VISIBLE
            ImageLoader.loadAvatar(itemView.context, ivMemberAvatarList[index], ImageUrlUtil.tinyAvatarUrl(avatar))
        }

        val flowTopic = groupTopic
        // Nothing is posted unless both the topic and its group are present. The context is cast
        // to Activity, so the card must sit in an Activity context.
        btnJoinTopic.setOnClickListener {
            flowTopic?.group_topic?.let { tp ->
                tp.group?.let { group ->
                    BusinessBus.post(itemView.context as Activity,
                            "group/startPostEditorForTopic/",
                            group, tp)
                }
            }
        }
        // Posts the topic id as a string, or an empty string when it is missing. The source is the
        // trace event's value, or "其他" when there is no trace event.
        itemView.setOnClickListener {
            BusinessBus.post(itemView.context,
                    "group/startTopicHomepage/",
                    flowTopic?.group_topic?.id?.toString() ?: "", traceEvent?.source ?: "其他")
        }
    }
}
