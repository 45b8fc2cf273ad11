/*
 * Shows one post's detail at the top of a list, with similar posts below it. setPostData replaces
 * the items with a single Flow that wraps the PostDetailResp. addSimilarPosts then appends a blank
 * Flow for the related title, followed by the similar posts. getViewType fixes position 0 as the
 * detail row and position 1 as the title row, and leaves later positions to GroupPostListAdapter.
 * The bound detail view is kept so that refresh events received between registerEvent and
 * unregisterEvent can update its group info in place.
 */
package com.obrovan.wireless.post.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import com.sybevik.jianshu.common.base.adapter.BaseRecyclerViewAdapter.ThemeViewHolder
import com.sybevik.jianshu.common.rxjava.events.DataRefreshEvent
import com.sybevik.jianshu.core.http.models.PostDetailResp
import com.sybevik.jianshu.core.http.models.flow.Flow
import com.sybevik.jianshu.core.http.models.flow.FlowObject
import com.obrovan.group.R
import com.obrovan.wireless.post.view.PostMiddlePagePostDetailItemLayout

import io.reactivex.disposables.Disposable

import jianshu.foundation.event.EventBus
import jianshu.foundation.event.SafeConsumer

class PostRelatedMiddlePageAdapter : GroupPostListAdapter{
    var mContext: Context
    private var mInfalter: LayoutInflater

    companion object{
        const val CONST_TYPE_POST_DETAIL = 1001
        const val CONST_TYPE_RELATED_TITLE = 1002

        const val CONST_POSTION_TYPE_POST_DETAIL = 0
        const val CONST_POSTION_TYPE_RELATED_TITLE = 1
    }
    constructor(context: Context){
        mContext = context
        mInfalter = LayoutInflater.from(context)
    }

    /**
     * Each call replaces the whole list, so any similar posts already added are dropped.
     */
    fun setPostData(postData: PostDetailResp?){
        var flow = Flow()
        var flowObject = FlowObject()
        flowObject?.setData(postData)
        flow.flowObject = flowObject
        var flowList:MutableList<Flow> = mutableListOf()
        flowList.add(flow)
        setItems(flowList)
        notifyDataSetChanged()
    }

    private var mPostDetailData: PostDetailResp?=null

    fun addSimilarPosts(similarPosts:List<Flow>){
        val headerFooters:MutableList<Flow> = arrayListOf()
        // The blank Flow lands at position 1, the title row, only when setPostData has left
        // exactly one item before this call.
        addItem(Flow())
        addItems(similarPosts)
        addItems(headerFooters, 2)
        notifyDataSetChanged()
    }

    override fun getViewType(position: Int): Int {
        return when(position){

            CONST_POSTION_TYPE_POST_DETAIL ->{
                CONST_TYPE_POST_DETAIL
            }

            CONST_POSTION_TYPE_RELATED_TITLE ->{
                CONST_TYPE_RELATED_TITLE
            }

            else ->{
                super.getViewType(position)
            }
        }
    }

    private var mJoinGroupEvent: Disposable? = null

    fun registerEvent() {
        // The Disposable is kept for unregisterEvent. If registerEvent is called again, it is
        // overwritten, and only the latest subscription is released.
        mJoinGroupEvent = EventBus.getInstance().subscribeByType(DataRefreshEvent::class.java, object : SafeConsumer<DataRefreshEvent>() {
            public override fun consume(event: DataRefreshEvent) {
                // Before any detail row is bound, the field is null and the event is ignored.
                mPostDetailInfoItem?.updateGroupInfo(event.slug, event.isJoined())
            }
        })
    }

    private var mPostDetailInfoItem: PostMiddlePagePostDetailItemLayout?=null

    fun unregisterEvent() {
        EventBus.getInstance().unsubscribe(mJoinGroupEvent)
    }

    override fun onBindItemViewHolder(holder: ThemeViewHolder?, position: Int) {
        when(getViewType(position)){

            CONST_TYPE_POST_DETAIL ->{
                // Only position 0 has this type, so the field holds the most recently bound detail
                // view.
                mPostDetailInfoItem = holder?.itemView as PostMiddlePagePostDetailItemLayout
                // The safe cast hands null to bindData when the stored data is not a
                // PostDetailResp.
                mPostDetailInfoItem?.bindData(getItem(position)?.flowObject?.getData() as? PostDetailResp)
            }

            CONST_POSTION_TYPE_RELATED_TITLE ->{

            }

            else ->{
                // Rows not matched above are bound by GroupPostListAdapter.
                super.onBindItemViewHolder(holder, position)
            }
        }
    }

    override fun onCreateItemViewHolder(parent: ViewGroup?, viewType: Int): ThemeViewHolder? {
        when(viewType){

            CONST_TYPE_POST_DETAIL ->{
                val view = mInfalter.inflate(R.layout.item_post_middle_page_post,parent,false)
                return ThemeViewHolder(view)
            }

            CONST_TYPE_RELATED_TITLE ->{
                val view = mInfalter.inflate(R.layout.item_post_middle_page_related_title,parent,false)
                return ThemeViewHolder(view)
            }

            else ->{
                // Other view types come from GroupPostListAdapter.
                return super.onCreateItemViewHolder(parent, viewType)
            }
        }
    }
}
