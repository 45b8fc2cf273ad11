/*
 * Lets the user reorder or remove topics by dragging rows. Each row is a SortTopicViewHolder that
 * shows the topic name and a handle. Pressing the handle asks onStartDragListener to start a drag.
 * onItemMove and onItemDismiss, from ItemTouchAdapter, change the items list and notify the
 * RecyclerView of the change.
 */
package com.obrovan.wireless.topic.adapter

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.sybevik.jianshu.common.base.adapter.AutoFlipOverRecyclerViewAdapter
import com.sybevik.jianshu.common.base.adapter.BaseRecyclerViewAdapter
import com.sybevik.jianshu.common.view.dragrecyclerviewhelper.ItemTouchAdapter
import com.sybevik.jianshu.common.view.dragrecyclerviewhelper.OnStartDragListener
import com.sybevik.jianshu.core.http.models.TopicModel
import com.obrovan.group.R

import java.util.Collections

class SortTopicListAdapter : AutoFlipOverRecyclerViewAdapter<TopicModel>(), ItemTouchAdapter {

  /**
   * Set this before rows are bound; each bind passes its current value to the row's handle.
   */
  var onStartDragListener: OnStartDragListener? = null

  override fun onItemDismiss(position: Int) {
    items.removeAt(position)
    notifyItemRemoved(position)
  }

  override fun onItemMove(fromPosition: Int, toPosition: Int): Boolean {

    // Positions are treated as adapter positions that include header rows, so headersCount is
    // subtracted to index items; with one header, a move from 3 to 4 swaps items 2 and 3.
    Collections.swap(items, fromPosition - headersCount, toPosition - headersCount)
    notifyItemMoved(fromPosition, toPosition)
    return true
  }

  override fun onBindItemViewHolder(itemHolder: BaseRecyclerViewAdapter.ThemeViewHolder?, pos: Int) {
    super.onBindItemViewHolder(itemHolder, pos)
    val viewHolder = itemHolder as SortTopicListAdapter.SortTopicViewHolder
    viewHolder.bindData(getItem(pos), onStartDragListener)
  }

  override fun onCreateItemViewHolder(parent: ViewGroup?, viewType: Int): BaseRecyclerViewAdapter.ThemeViewHolder? {
    return SortTopicViewHolder.create(parent)
  }

  class SortTopicViewHolder(itemView: View) : BaseRecyclerViewAdapter.ThemeViewHolder(itemView) {

    private val ivSort: ImageView
    private val tvTitle: TextView

    init {
      mViewBuilder.setUnusedAttr(R.id.iv_sort)
      ivSort = mViewBuilder.build()
      mViewBuilder.setUnusedAttr(R.id.tv_topic_title)
          .setColor2fb1Text()
      tvTitle = mViewBuilder.build()
    }

    fun bindData(topic: TopicModel?, onStartDragListener: OnStartDragListener?) {

      if (topic == null) return

      tvTitle.text = topic.name
      // A new touch listener on every bind replaces the one from the row's earlier topic.
      ivSort?.setOnTouchListener(object : View.OnTouchListener {
        @SuppressLint("ClickableViewAccessibility")
        override fun onTouch(v: View?, event: MotionEvent): Boolean {
          if (MotionEvent.ACTION_DOWN == event.action) {
            // 拖拽的关键代码
            onStartDragListener?.onStartDrag(this@SortTopicViewHolder)
          }
          // Returning false leaves the event unconsumed, so the handle's own touch handling still
          // runs; only ACTION_DOWN starts a drag, which begins as soon as the handle is pressed.
          return false
        }
      })
    }

    companion object {
      fun create(parent: ViewGroup?): SortTopicViewHolder? {
        if (parent == null) return null
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_sort_topic_list, parent, false)
        return SortTopicViewHolder(itemView)
      }
    }

  }
}
