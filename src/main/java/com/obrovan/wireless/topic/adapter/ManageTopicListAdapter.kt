/*
 * Shows topics for management, each row with a title, a creator line, a joined-member count and an
 * action icon. The adapter builds one TopicManageViewHolder per row through its companion create
 * method. On each bind it hands that holder the item at the position, the position itself and the
 * shared onMoreActionClickedListener. updateTopic changes an item already in the list in place and
 * then redraws the whole list.
 */
package com.obrovan.wireless.topic.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.sybevik.jianshu.common.base.adapter.AutoFlipOverRecyclerViewAdapter
import com.sybevik.jianshu.common.base.adapter.BaseRecyclerViewAdapter
import com.sybevik.jianshu.common.base.adapter.BaseRecyclerViewAdapter.OnItemClickedListener
import com.sybevik.jianshu.core.http.models.TopicModel
import com.obrovan.group.R

class ManageTopicListAdapter : AutoFlipOverRecyclerViewAdapter<TopicModel>() {

  /**
   * Receives taps on a row's action icon together with that row's position; set it before rows are
   * bound, because each bind reads its current value.
   */
  var onMoreActionClickedListener: OnItemClickedListener? = null

  /**
   * Finds the first item whose id matches and copies only its intro, leaving every other field as
   * it was; if no id matches, nothing changes and no redraw happens.
   */
  fun updateTopic(topicModel: TopicModel) {

    for (topic in items) {

      if (topic.id == topicModel.id) {
        topic.intro = topicModel.intro
        notifyDataSetChanged()
        break
      }

    }

  }

  override fun onBindItemViewHolder(itemHolder: BaseRecyclerViewAdapter.ThemeViewHolder?, pos: Int) {
    super.onBindItemViewHolder(itemHolder, pos)
    // Depends on onCreateItemViewHolder producing TopicManageViewHolder rows for this adapter.
    val viewHolder = itemHolder as ManageTopicListAdapter.TopicManageViewHolder
    viewHolder.bindData(getItem(pos), pos, onMoreActionClickedListener)
  }

  override fun onCreateItemViewHolder(parent: ViewGroup?, viewType: Int): BaseRecyclerViewAdapter.ThemeViewHolder? {
    return TopicManageViewHolder.create(parent)
  }

  class TopicManageViewHolder(itemView: View) : BaseRecyclerViewAdapter.ThemeViewHolder(itemView) {

    private val ivTopicAction: ImageView
    private val tvTitle: TextView
    private val tvCreator: TextView
    private val tvJoinMemberCount: TextView
    private val context: Context = itemView.context

    init {
      mViewBuilder.setUnusedAttr(R.id.iv_topic_action)
      ivTopicAction = mViewBuilder.build()
      mViewBuilder.setUnusedAttr(R.id.tv_topic_title)
          .setColor2fb1Text()
      tvTitle = mViewBuilder.build()
      mViewBuilder.setUnusedAttr(R.id.tv_creator)
          .setGray500Text()
      tvCreator = mViewBuilder.build()
      mViewBuilder.setUnusedAttr(R.id.tv_join_count)
          .setTextColorAttr(R.attr.color_b1_71)
      tvJoinMemberCount = mViewBuilder.build()
    }

    fun bindData(topic: TopicModel?, position: Int, onMoreActionListener: OnItemClickedListener?) {

      if (topic == null) return

      tvTitle.text = topic.name
      // A missing creator or count is formatted as an empty name or as 0.
      tvCreator.text = context.resources.getString(R.string.topic_creator, topic.user?.nickname ?: "")
      tvJoinMemberCount.text = context.resources.getString(R.string.topic_join_member_count, topic.count ?: 0)

      // Setting the listener on every bind replaces the one from the row's earlier topic, so the
      // reported position comes from the latest bind.
      ivTopicAction.setOnClickListener { v ->
        onMoreActionListener?.onItemClicked(v, position)
      }
    }

    companion object {
      fun create(parent: ViewGroup?): TopicManageViewHolder? {
        if (parent == null) return null
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_manage_topic_list, parent, false)
        return TopicManageViewHolder(itemView)
      }
    }

  }
}
