/*
 * Binds a recommendation block from a flow item: a title, a nested RecyclerView whose adapter is
 * picked by the recommendation's item_type, a "view more" entry and an overflow menu. The
 * companion factories inflate either the card or the list layout. The constructor's type fixes the
 * nested list's orientation once per holder, and bindData reads the same mType to choose between
 * pull-left navigation and the "view more" row. Every path to the detail screen passes the
 * recommendation's item_type, and dislikes from the adapters and the menu all go to one
 * OnDislikeListener.
 */
package com.obrovan.jshulib.flow.holder

import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.sybevik.jianshu.common.base.adapter.PaddingItemDecoration
import com.sybevik.jianshu.common.view.pull_left_refresh.OnScrollListener
import com.sybevik.jianshu.common.view.pull_left_refresh.PullLeftToRefreshLayout
import com.sybevik.jianshu.core.http.models.flow.Flow
import com.sybevik.jianshu.ui.discovery.pluginview.flowrecommenddetail.FlowRecommendDetailActivity
import com.obrovan.jshulib.R
import com.obrovan.jshulib.flow.adapter.FlowAuthorCardAdapter
import com.obrovan.jshulib.flow.adapter.FlowCollectionCardAdapter
import com.obrovan.jshulib.flow.adapter.FlowSerialCardAdapter
import com.obrovan.jshulib.flow.util.FlowMenuHelper
import com.obrovan.jshulib.flow.util.IRemovedItemListener
import com.obrovan.jshulib.flow.util.OnDislikeListener

class FlowRecommendViewHolder(type: Int, itemView: View) :
    BaseFlowViewHolder(itemView) {

    /**
     * Set only at construction and compared with 13 in init, setRecyclerViewBg and bindData, so a
     * holder keeps one layout mode across every rebind.
     */
    private var mType: Int? = type
    private var tvRecommendTitle: TextView?
    private var ivMoreAction: ImageView?
    private var llViewMore: LinearLayout?
    private var rvRecommend: RecyclerView?
    private var pullLeftToRefreshLayout: PullLeftToRefreshLayout?
    private var authorPaddingLeft = 0

    init {
        tvRecommendTitle =
            mViewBuilder.setId(R.id.tv_recommend_title).setColor2fb1Text().build()
        ivMoreAction = mViewBuilder.setId(R.id.iv_more_action).build()
        llViewMore = mViewBuilder.setId(R.id.ll_view_more).build()
        rvRecommend = mViewBuilder.setId(R.id.rv_recommend).build()
        pullLeftToRefreshLayout =
            mViewBuilder.setId(R.id.pull_left_refresh_layout).build()
        // These views are styled once and not kept, because nothing touches them after
        // construction.
        mViewBuilder.setId(R.id.ll_title_bar).setBgMineBackground().build<View>()
        mViewBuilder.setId(R.id.divider).setBgMineBackground().build<View>()
        authorPaddingLeft =
            itemView.context.resources.getDimensionPixelSize(R.dimen.spacing_15dp)

        val padding = itemView.context.resources.getDimensionPixelSize(R.dimen.spacing_10dp)
        val itemDecoration = PaddingItemDecoration(padding, 0)
        // The orientation and decoration are set here in init rather than in bindData, so
        // rebinding never adds another decoration.
        rvRecommend?.run {
            // Type 13 lays the recommendations out as a horizontal row
            if (mType == 13) {
                addItemDecoration(itemDecoration)
                layoutManager = LinearLayoutManager(itemView.context, RecyclerView.HORIZONTAL, false)
            } else {
                removeItemDecoration(itemDecoration)
                layoutManager = LinearLayoutManager(itemView.context)
            }
        }
    }

    /**
     * Only author recommendations (item_type 1) in type 13 holders get the themed background;
     * every other case clears it. Holders are recycled, so a type 13 holder bound to item_type 1
     * and then to 2 ends with null backgrounds instead of keeping the old one.
     */
    private fun setRecyclerViewBg(itemType: Int) {
        if (itemType == 1 && mType == 13) {
            val value = TypedValue()
            // With resolveRefs true, value.resourceId holds the drawable resource that the theme
            // attribute points to.
            itemView.context.theme.resolveAttribute(R.attr.bg_mine, value, true)
            rvRecommend?.setBackgroundDrawable(
                itemView.context.resources.getDrawable(value.resourceId)
            )
            pullLeftToRefreshLayout?.setBackgroundDrawable(
                itemView.context.resources.getDrawable(value.resourceId)
            )
        } else {
            rvRecommend?.setBackgroundDrawable(null)
            pullLeftToRefreshLayout?.setBackgroundDrawable(null)
        }
    }

    /**
     * The menu opens only for a non-null anchor and a menu with at least one item. Its removal
     * callback reports the row position with -1 as the second argument.
     */
    private fun showMenu(
        flow: Flow,
        itemType: Int,
        view: View?,
        position: Int,
        onDislikeListener: OnDislikeListener
    ) {
        val menu = flow.menu
        if (menu != null && menu.items != null &&  menu.items.size!=0 && view != null) {
            FlowMenuHelper.showFlowMenu(menu, itemType, view,
                object : IRemovedItemListener {
                    override fun onItemRemoved() {
                        onDislikeListener.onDislike(position, -1)
                    }
                })
        }
    }

    /**
     * Calls the base bind first, then returns early if flowObject or flowRecommend is null.
     * Listeners, padding and visibility are set again in each branch because the holder may still
     * carry state from a previous item.
     */
    fun bindData(flow: Flow?, position: Int, onDislikeListener: OnDislikeListener) {
        bindData(flow, position)
        val flowObject = flow?.flowObject ?: return
        val flowRecommend = flowObject.flowRecommend ?: return
        if (mType == 13) {
            // Horizontal holders hide "view more" and open the detail screen through the pull-left
            // gesture instead.
            rvRecommend?.setPadding(authorPaddingLeft, 0, 0, 0)
            llViewMore?.visibility = View.GONE
            pullLeftToRefreshLayout?.run {
                setOnRefreshListener(object : PullLeftToRefreshLayout.OnRefreshListener {
                    override fun onRefresh() {
                        FlowRecommendDetailActivity.launch(
                            itemView.context,
                            flowRecommend.item_type
                        )
                    }

                })
            }
        } else {
            rvRecommend?.setPadding(0, 0, 0, 0)
            llViewMore?.run {
                // Shown only when isJumpClient is exactly true, so a null more_button_object hides
                // the row.
                visibility =
                    if (flowRecommend.more_button_object?.isJumpClient == true) View.VISIBLE else View.GONE
                setOnClickListener {
                    FlowRecommendDetailActivity.launch(itemView.context, flowRecommend.item_type)
                }
            }
        }
        setRecyclerViewBg(flowRecommend.item_type)

        // Item types other than 1, 2 and 3 match no branch, so the title text and adapter keep
        // whatever they held before.
        when (flowRecommend.item_type) {
            2 -> {
                tvRecommendTitle?.text = itemView.context.getString(
                    R.string.recommend_topic
                )
                val adapter =
                    FlowCollectionCardAdapter(mType, flowRecommend.collections)
                adapter.setRemoveCardListener(onDislikeListener)
                rvRecommend?.adapter = adapter
            }
            3 -> {
                tvRecommendTitle?.text = itemView.context.getString(
                    R.string.recommend_serial
                )
                val adapter = FlowSerialCardAdapter(mType, flowRecommend.serials)
                adapter.setRemoveCardListener(onDislikeListener)
                rvRecommend?.adapter = adapter
            }
            1 -> {
                tvRecommendTitle?.text = itemView.context.getString(
                    R.string.recommend_author
                )
                val adapter =
                    FlowAuthorCardAdapter(mType, flowRecommend.users)
                adapter.setRemoveCardListener(onDislikeListener)
                rvRecommend?.adapter = adapter
            }
        }
        // Set again on every bind so the click uses this bind's flow and position.
        ivMoreAction?.setOnClickListener {
            showMenu(flow, flowRecommend.item_type, it, position, onDislikeListener)
        }
    }

    companion object {
        /**
         * While the pull-left layout scrolls, the parent RecyclerView is asked not to intercept
         * touches, so the sideways pull is not taken over by the outer list.
         */
        fun createCard(parent: ViewGroup, type: Int): FlowRecommendViewHolder {
            val itemView =
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_discover_recommend_card, parent, false)
            val viewHolder = FlowRecommendViewHolder(type, itemView)
            viewHolder.pullLeftToRefreshLayout?.run {
                setOnScrollListener(object : OnScrollListener {
                    override fun onScrollChange(scrolling: Boolean) {
                        if (parent is RecyclerView) {
                            parent.requestDisallowInterceptTouchEvent(scrolling)
                        }
                    }
                })
            }
            return viewHolder
        }

        /**
         * The list layout gets no scroll listener and relies on the constructor's type for its
         * orientation.
         */
        fun createList(parent: ViewGroup, type: Int): FlowRecommendViewHolder {
            val itemView =
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_discover_recommend_list, parent, false)
            return FlowRecommendViewHolder(type, itemView)
        }
    }
}
