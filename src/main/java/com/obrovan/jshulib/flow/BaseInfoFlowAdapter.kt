/*
 * A RecyclerView adapter for feed Flow items. It maps each item's flowType to a view holder,
 * either from a holder factory or from an inflated layout. On bind it passes each holder its item,
 * a dislike callback that removes the row, and, for vendor ad holders with downloads, a shared
 * weak map of download listeners. Header and footer positions have no Flow item. updateLikeStatus
 * finds the item whose post matches a like event, updates its count and flag in place, and
 * refreshes that row, shifted by the header count.
 */
package com.obrovan.jshulib.flow

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.CallSuper
import com.sybevik.jianshu.common.base.adapter.AutoFlipOverRecyclerViewAdapter
import com.sybevik.jianshu.common.base.adapter.BaseRecyclerViewAdapter
import com.sybevik.jianshu.common.rxjava.events.LikeStatusEvent
import com.sybevik.jianshu.core.http.models.FeedTraceEvent
import com.sybevik.jianshu.core.http.models.PostDetailResp
import com.sybevik.jianshu.core.http.models.flow.Flow
import com.sybevik.jianshu.core.http.models.flow.FlowFeed
import com.sybevik.jianshu.core.http.models.flow.FlowPostInSquare
import com.bytedance.sdk.openadsdk.TTAppDownloadListener
import com.obrovan.jshulib.R
import com.obrovan.jshulib.flow.holder.BaseFlowViewHolder
import com.obrovan.jshulib.flow.holder.BaseVendorAdViewHolder
import com.obrovan.jshulib.flow.holder.FlowGroupCardListViewHolder
import com.obrovan.jshulib.flow.holder.FlowGroupListCardViewHolder
import com.obrovan.jshulib.flow.holder.FlowGroupTopicListViewHolder
import com.obrovan.jshulib.flow.holder.FlowGroupTopicViewHolder
import com.obrovan.jshulib.flow.holder.FlowPostInSquareViewHolder
import com.obrovan.jshulib.flow.holder.FlowSimplifiedPostInSquareViewHolder
import com.obrovan.jshulib.flow.holder.VendorGDTLargeImageAdViewHolder
import com.obrovan.jshulib.flow.holder.VendorGroupImageAdViewHolder
import com.obrovan.jshulib.flow.holder.VendorLargeImageAdViewHolder
import com.obrovan.jshulib.flow.holder.VendorSmallImageAdViewHolder
import com.obrovan.jshulib.flow.holder.VendorStencilADViewHolder
import com.obrovan.jshulib.flow.holder.VendorVideoAdViewHolder
import com.obrovan.jshulib.flow.util.IRemovedItemListener
import java.util.WeakHashMap

open class BaseInfoFlowAdapter : AutoFlipOverRecyclerViewAdapter<Flow>() {

    /**
     * Copied into every BaseFlowViewHolder on each bind, so a change takes effect the next time a
     * row binds.
     */
    var trackImpEnable = true
    /**
     * Passed to every holder this adapter creates.
     */
    var fromType: FeedTraceEvent? = null
    /**
     * 当一个View和一个listener fit时  map[view] = listener
     */
    private val mTTAppDownloadListenerMap = WeakHashMap<BaseVendorAdViewHolder, TTAppDownloadListener>()

    /**
     * 点击不喜欢广告
     */
    open fun getDislikeListener(holder: BaseRecyclerViewAdapter.ThemeViewHolder): IRemovedItemListener = object : IRemovedItemListener {
        override fun onItemRemoved() {
            // adapterPosition counts header rows, so the header count is subtracted to get the
            // data index; with 2 headers, a holder at position 5 removes data item 3.
            removeItem(holder.adapterPosition - headersCount)
        }
    }

    override fun getViewType(position: Int): Int {
        val item = getItem(position)
        // Header and footer positions have no item, so they get -1.
        return item?.flowType ?: -1
    }

    override fun getItem(position: Int): Flow? {
        // Header and footer rows are not in the data list, so asking the superclass for them would
        // give the wrong item.
        if (isHeaderPosition(position) || isFooterPosition(position)) {
            // 如果是header或者是footer直接返回null
            return null
        }
        return super.getItem(position)
    }

    /**
     * Returns true only for the listed flowType codes; it is open so subclasses can widen or
     * narrow the set.
     */
    open fun isSupportType(type: Int?): Boolean {
        return type == 51
                || type == 50
                || type == 52
                || type == 53
                || type == 54
                || type == 55
                || type == 56
                || type == 40
                || type == 45
                || type == 36
                || type == 38
                || type == 39
                || type == 37
                || type == 19
                || type == 20
    }


    /**
     * 更新listItem点赞状态
     *
     * @param event
     */
    fun updateLikeStatus(event: LikeStatusEvent?) {
        // A like adds one to the post's count and an unlike removes one.
        val changeLikesCount = fun(isLiked: Boolean, inPost: PostDetailResp?) {
            /**
             * 点赞后更新点赞数
             *
             *  isLiked [true]:点赞  [false]:取消点赞
             */
            if (isLiked) {
                // A null count counts as 0, so liking a post with no count sets it to 1.
                val count = inPost?.likes_count ?: 0
                inPost?.likes_count = count + 1
            } else {
                // A null count counts as 1 here, so it becomes 0; a count of 5 becomes 4.
                inPost?.likes_count = (inPost?.likes_count ?: 1) - 1
            }
        }

        /**
         * 取得Flow 中的post
         */
        val findPost = fun(it: Flow): PostDetailResp? {
            // Three data shapes can carry a post: a square post wrapper, a bare post, and a feed
            // whose target holds a post; any other shape has none.
            return when (val data = it.flowObject.data) {
                is FlowPostInSquare -> data.post
                is PostDetailResp -> data
                is FlowFeed -> data.target?.post
                else -> null
            }
        }
        // 找出对应的Flow
        val flow = allItems?.firstOrNull {
            // TextUtils.equals treats two null slugs as equal, so a null event slug matches the
            // first post that also has a null slug.
            findPost(it)?.let { post -> TextUtils.equals(post.slug, event?.slug) } ?: false
        }

        // Only the first matching item is changed; indexOf then locates it again, and the header
        // count is added to give the adapter position.
        flow?.let {
            // 取出Post
            val post = findPost(flow) ?: return
            // 修改点赞数
            changeLikesCount(event?.liked == true, post)
            // 更新点赞状态
            post.is_liked = event?.liked
            // 刷新dateList
            allItems?.indexOf(it)?.takeIf { idx -> idx >= 0 }?.let { idx -> notifyItemChanged(idx + headersCount) }
        }

    }

    /**
     * Subclasses that override must call super, so the base binding and the holder wiring below
     * both run.
     */
    @CallSuper
    override fun onBindItemViewHolder(holder: BaseRecyclerViewAdapter.ThemeViewHolder?, position: Int) {
        super.onBindItemViewHolder(holder, position)
        // Header and footer rows stop here after the superclass binds them.
        val item = getItem(position) ?: return
        if (holder is BaseFlowViewHolder) {
            holder.tackImpEnable = trackImpEnable
        }
        // Five of the vendor ad holders also receive the shared download-listener map. The stencil
        // ad holder and the post and group holders get only the dislike callback. Any other holder
        // gets only the superclass binding.
        when (holder) {
            is VendorSmallImageAdViewHolder -> {
                // The map holds holders as weak keys, so an entry goes away once its holder is no
                // longer referenced elsewhere.
                holder.bindData(item, position, getDislikeListener(holder), mTTAppDownloadListenerMap)
            }
            is VendorLargeImageAdViewHolder -> {
                holder.bindData(item, position, getDislikeListener(holder), mTTAppDownloadListenerMap)
            }
            is VendorGDTLargeImageAdViewHolder -> {
                holder.bindData(item, position, getDislikeListener(holder), mTTAppDownloadListenerMap)
            }
            is VendorGroupImageAdViewHolder -> {
                holder.bindData(item, position, getDislikeListener(holder), mTTAppDownloadListenerMap)
            }
            is VendorVideoAdViewHolder -> {
                holder.bindData(item, position, getDislikeListener(holder), mTTAppDownloadListenerMap)
            }
            is VendorStencilADViewHolder -> {
                holder.bindData(item, position, getDislikeListener(holder))
            }
            is FlowPostInSquareViewHolder -> {
                holder.bindData(item, position, getDislikeListener(holder))
            }
            is FlowSimplifiedPostInSquareViewHolder -> {
                holder.bindData(item, position, getDislikeListener(holder))
            }
            is FlowGroupTopicListViewHolder -> {
                holder.bindData(item, position, getDislikeListener(holder))
            }
            is FlowGroupCardListViewHolder -> {
                holder.bindData(item, position, getDislikeListener(holder))
            }
            is FlowGroupListCardViewHolder -> {
                holder.bindData(item, position, getDislikeListener(holder))
            }
            is FlowGroupTopicViewHolder -> {
                holder.bindData(item, position, getDislikeListener(holder))
            }
        }
    }

    /**
     * The viewType codes are the flowType values from getViewType. Any code without a branch,
     * including -1, gives a null holder.
     */
    override fun onCreateItemViewHolder(parent: ViewGroup?, viewType: Int): BaseRecyclerViewAdapter.ThemeViewHolder? {
        return when (viewType) {
            // The ad holders are built by their own create factories; the post and group holders
            // below are inflated here.
            51 -> {
                VendorSmallImageAdViewHolder.create(parent, fromType)
            }
            50 -> {
                VendorLargeImageAdViewHolder.create(parent, fromType)
            }
            56 -> {
                VendorGDTLargeImageAdViewHolder.create(parent, fromType)
            }
            52 -> {
                VendorGroupImageAdViewHolder.create(parent, fromType)
            }
            53 -> {
                VendorVideoAdViewHolder.create(parent, fromType)
            }
            55 -> {
                VendorStencilADViewHolder.create(parent, fromType)
            }
            40 -> {
                val inflater = LayoutInflater.from(parent?.context)
                // attachToRoot is false because RecyclerView adds the item view to the parent
                // itself.
                val view: View = inflater.inflate(R.layout.item_flow_post_in_square, parent, false)
                FlowPostInSquareViewHolder(view, fromType)
            }
            45 -> {
                val inflater = LayoutInflater.from(parent?.context)
                val view: View = inflater.inflate(R.layout.item_simplified_flow_post_in_square, parent, false)
                FlowSimplifiedPostInSquareViewHolder(view, fromType)
            }
            36 -> {
                val inflater = LayoutInflater.from(parent?.context)
                val view: View = inflater.inflate(R.layout.item_flow_group_topic_list, parent, false)
                FlowGroupTopicListViewHolder(view, fromType)
            }
            38 -> {
                val inflater = LayoutInflater.from(parent?.context)
                val view: View = inflater.inflate(R.layout.item_flow_group_card_list_new, parent, false)
                // This holder is the only one that is also given the parent view.
                FlowGroupCardListViewHolder(view, parent, fromType)
            }
            39 -> {
                val inflater = LayoutInflater.from(parent?.context)
                val view: View = inflater.inflate(R.layout.item_flow_group_card_list, parent, false)
                FlowGroupListCardViewHolder(view, fromType)
            }
            37 -> {
                val inflater = LayoutInflater.from(parent?.context)
                val view: View = inflater.inflate(R.layout.item_flow_group_topic, parent, false)
                FlowGroupTopicViewHolder(view, fromType)
            }
            else -> null
        }
    }
}
