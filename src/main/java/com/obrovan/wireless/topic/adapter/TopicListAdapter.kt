/*
 * Shows a clickable list of topics, each row with a formatted title and a participation count.
 * onCreateItemViewHolder builds a TopicViewHolder through its companion create method. On each
 * bind, the row gets the item at that position, the position itself and the shared
 * itemClickedListener.
 */
package com.obrovan.wireless.topic.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.sybevik.jianshu.common.base.adapter.AutoFlipOverRecyclerViewAdapter
import com.sybevik.jianshu.common.base.adapter.BaseRecyclerViewAdapter
import com.sybevik.jianshu.common.base.adapter.BaseRecyclerViewAdapter.OnItemClickedListener
import com.sybevik.jianshu.core.http.models.TopicModel
import com.obrovan.group.R

class TopicListAdapter : AutoFlipOverRecyclerViewAdapter<TopicModel>() {

  var itemClickedListener: OnItemClickedListener? = null

  override fun onBindItemViewHolder(itemHolder: BaseRecyclerViewAdapter.ThemeViewHolder?, pos: Int) {
    super.onBindItemViewHolder(itemHolder, pos)
    val viewHolder = itemHolder as TopicListAdapter.TopicViewHolder
    viewHolder.bindData(getItem(pos) as TopicModel, pos, itemClickedListener)
  }

  override fun onCreateItemViewHolder(parent: ViewGroup?, viewType: Int): BaseRecyclerViewAdapter.ThemeViewHolder? {
    return TopicViewHolder.create(parent);
  }

  class TopicViewHolder(itemView: View) : BaseRecyclerViewAdapter.ThemeViewHolder(itemView) {

    private val tvTopicTitle: TextView
    private val tvMemberCount: TextView

    init {
      mViewBuilder.setUnusedAttr(R.id.tv_topic_title)
      tvTopicTitle = mViewBuilder.build()
      mViewBuilder.setUnusedAttr(R.id.tv_member_count)
      tvMemberCount = mViewBuilder.build()
    }

    fun bindData(topicModel: TopicModel, position: Int, listener: OnItemClickedListener?) {
      // A missing name is formatted as an empty string inside the topic_title template.
      tvTopicTitle.text = itemView.context.getString(R.string.topic_title, topicModel.name ?: "")
      // A missing count is shown as 0, so such a topic reads 0次参与.
      tvMemberCount.text = "${topicModel.count ?: 0}次参与"
      // The whole row is clickable, and the listener receives the row view and the position from
      // this bind; binding again replaces the handler.
      itemView.setOnClickListener { v ->
        listener?.onItemClicked(itemView, position)
      }
    }

    companion object {
      fun create(parent: ViewGroup?): TopicViewHolder? {
        // Returns null when there is no parent to inflate the row into.
        if (parent == null) return null
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_topic_list, parent, false)
        return TopicViewHolder(itemView)
      }
    }

  }

}
