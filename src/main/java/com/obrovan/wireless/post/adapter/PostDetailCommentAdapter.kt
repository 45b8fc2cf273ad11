/*
 * Runs a post detail page as a single RecyclerView list. Position 0 is always the post card, then
 * up to three featured comments framed by a header and an optional footer, then a comment header
 * followed by normal comments or an empty-comment row. Every item is an ArticleComment, and its
 * modelType picks the row layout; blank marker objects stand in for headers, footers and the empty
 * row. setPostData must come first, because it resets the list to the card placeholder and stores
 * the post that every comment is then linked to.
 */
package com.obrovan.wireless.post.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.sybevik.jianshu.common.base.adapter.BaseRecyclerViewAdapter.ThemeViewHolder
import com.sybevik.jianshu.common.rxjava.events.DataRefreshEvent
import com.sybevik.jianshu.core.http.callback.RequestState
import com.sybevik.jianshu.core.http.models.ArticleComment
import com.sybevik.jianshu.core.http.models.PostDetailResp
import com.sybevik.jianshu.core.user.UserSessionManager
import com.obrovan.group.R
import com.obrovan.jshulib.comment.view.WonderfulCommentFooterItemLayout
import com.obrovan.jshulib.comment.view.WonderfulCommentHeaderItemLayout
import com.obrovan.jshulib.widget.comment.BaseCommentListAdapter
import com.obrovan.jshulib.widget.comment.CommentItemLayout
import com.obrovan.wireless.post.view.PostCommentEmptyItemLayout
import com.obrovan.wireless.post.view.PostCommentHeaderItemLayout
import com.obrovan.wireless.post.view.PostDetailItemLayout
import io.reactivex.disposables.Disposable
import jianshu.foundation.event.EventBus
import jianshu.foundation.event.SafeConsumer

/**
 * Builds on the base comment adapter and uses its item list, its mWonderfulCommentList and
 * mNormalCommentList caches, and its addItems and removeItem helpers.
 */
class PostDetailCommentAdapter(context: Context) : BaseCommentListAdapter(context) {

    /** 当前列表展示的类型（普通评论、空评论） */
    var mCurrentViewType = COMMENT_VIEW_TYPE_NORMAL
    /** 专题信息卡片 */
    var mPostDetailInfoItem: PostDetailItemLayout? = null
    /** 专题数据 */
    var mPostData: PostDetailResp? = null
    /**
     * Handed to every normal comment row each time it binds, so it should be set before rows
     * appear; otherwise they receive null.
     */
    var mCommentListener: CommentItemLayout.OnCommentListener? = null
    /**
     * Copied onto the post card's follow button each time position 0 binds.
     */
    var mPostFollowBtnListener: () -> Unit = {}
    /** 空评论页面文字点击事件 */
    var mEmptyCommentClickListener: () -> Unit = {}
    /** 精华评论底部点击事件 */
    var mWonderfulFooterCommentClickListener: () -> Unit = {}
    /** 评论中用户评论列表中仅显示作者开关监听 */
    var onAdapterShowAuthorStatusChangedListener: (Boolean) -> Unit = {}
    /** 评论排序修改事件监听 */
    var onAdapterCommentOrderChangedListener: (newOrderType: String, useCount: Int) -> Unit = { _, _ -> }

    /** 专题信息，团体信息 **/
    var mGroupInfoView: View? = null

    /**
     * Both subscriptions are created in registerFollowEvent and released in unregisterEvent, and
     * they are null until registration.
     */
    private var mFollowEvent: Disposable? = null
    private var mJoinGroupEvent: Disposable? = null

    /**
     * 设置精华评论
     */
    override fun setWonderfulComments(wonderfulCommentList: List<ArticleComment>?) {
        // The view type is reset even when the list turns out to be null or empty and nothing is
        // added.
        mCurrentViewType = COMMENT_VIEW_TYPE_NORMAL
        // An empty list becomes null here, so nothing below runs. forEach returns Unit, so the
        // later apply receives Unit rather than the list and reads wonderfulCommentList directly.
        wonderfulCommentList?.takeIf {
            it.isNotEmpty()
        }?.forEach { comment ->
            comment.post = mPostData
            // Replies are linked to the same post as their parent comment.
            comment.child_comments?.forEach {
                it.post = mPostData
            }
        }?.apply {
            mWonderfulCommentList.clear()
            mWonderfulCommentList.addAll(wonderfulCommentList)
            // For example, five featured comments with featured_comments_count 5 add six rows:
            // header 1003, the first three comments, and footer 1004.
            addItems(buildWonderfulList(wonderfulCommentList))
        }
    }

    /**
     * Returns an empty list for null or empty input, so the caller adds no header.
     */
    private fun buildWonderfulList(list: List<ArticleComment>?): MutableList<ArticleComment> {
        list?.takeIf {
            it.isNotEmpty()
        } ?: return mutableListOf()
        val list1 = mutableListOf<ArticleComment>()
        list1.add(ArticleComment().apply {
            modelType = 1003
        })
        // Shows at most three comments. With two comments and a count of 2 the result is just the
        // header and two rows.
        val maxCount = if (list.size > 3) 3 else list.size
        (0 until maxCount).forEach {
            list1.add(list[it])
        }
        // The footer depends on the server count, not on the list size, so three comments with a
        // count of 10 still get a footer.
        if ((mPostData?.featured_comments_count ?: 0) > 3) {
            list1.add(ArticleComment().apply {
                modelType = 1004
            })
        }
        return list1
    }

    override fun setComments(normalCommentList: List<ArticleComment>?) {
        mCurrentViewType = COMMENT_VIEW_TYPE_NORMAL
        // An empty or null page leaves the list and the caches untouched.
        normalCommentList?.takeIf { it.isNotEmpty() }?.apply {
            forEach { comment ->
                comment.post = mPostData
                comment.child_comments?.forEach {
                    it.post = mPostData
                }
            }
            mNormalCommentList.clear()
            mNormalCommentList.addAll(normalCommentList)
            addItems(getCommentHeaderList().apply {
                addAll(normalCommentList)
            }, 8)
        }
    }

    /**
     * Has a side effect. For items [card, 1005 header, 1006 empty], it removes the 1006 row; the
     * tail is then a header, so it returns an empty list and no second header is added.
     */
    private fun getCommentHeaderList(): MutableList<ArticleComment> {
        // 如果末尾是空评论或错误项，则删除
        if (this.isEmptyOrErrorTail()) {
            this.removeItem(items.size - 1)
        }
        // 末尾不是评论头部时添加头部
        val headerList = mutableListOf<ArticleComment>()
        if (!this.isHeaderTail()) {
            headerList.add(ArticleComment().apply { modelType = 1005 })
        }
        return headerList
    }

    /**
     * 添加评论内容
     */
    override fun addComments(normalCommentList: List<ArticleComment>?) {
        // Paging append: no header is added, and null input is ignored.
        normalCommentList?.apply {
            forEach { comment ->
                comment.post = mPostData
                comment.child_comments?.forEach {
                    it.post = mPostData
                }
            }
            mNormalCommentList.addAll(normalCommentList)
            addItems(normalCommentList)
        }
    }

    fun setPostData(mData: PostDetailResp?) {
        // Null input changes nothing. Otherwise every existing row is replaced by one blank item
        // that only holds position 0 for the post card.
        mData?.run {
            this@PostDetailCommentAdapter.mPostData = mData
            setItems(mutableListOf(ArticleComment()))
        }
    }

    /**
     * 移除原有的普通评论，并添加空评论项
     */
    fun showEmptyComment() {
        mCurrentViewType = COMMENT_VIEW_TYPE_EMPTY
        // Normal comments are removed from the full item list by equality. Featured rows and any
        // existing header stay.
        allItems.removeAll(mNormalCommentList)
        mNormalCommentList.clear()
        val headerList = getCommentHeaderList().apply {
            add(ArticleComment().apply { modelType = 1006 })
        }
        // The result is the header, if one was not already last, followed by the 1006 empty row.
        addItems(headerList, 2)
    }

    /**
     * 更新专题数据
     */
    fun updatePostData(mData: PostDetailResp?) {
        // Unlike setPostData, this accepts null and keeps the rows. The full refresh rebinds the
        // card and headers so they pick up new counts.
        this.mPostData = mData
        notifyDataSetChanged()
    }

    /**
     * 将普通评论从列表中移除
     */
    fun removeComments() {
        // Only normal comments go; the header and featured rows remain.
        items.removeAll(mNormalCommentList)
        mNormalCommentList.clear()
        notifyDataSetChanged()
    }

    override fun onCreateItemViewHolder(parent: ViewGroup?, viewType: Int): ThemeViewHolder {
        return when (viewType) {
            COMMENT_VIEW_TYPE_NORMAL -> {
                val parentView = mInfalter.inflate(R.layout.item_novel_comment, parent, false)
                PostCommentViewHolder(parentView)
            }
            CONST_TYPE_POST_DETAIL -> {
                val parentView = mInfalter.inflate(R.layout.item_post_detail, parent, false)
                PostDetailViewHolder(parentView)
            }
            1003 -> {
                val parentView = mInfalter.inflate(R.layout.item_wonderful_comment_header, parent, false)
                PostWonderfulCommentHeaderViewHolder(parentView)
            }
            1004 -> {
                val parentView = mInfalter.inflate(R.layout.item_wonderful_comment_footer, parent, false)
                PostWonderfulCommentFooterViewHolder(parentView)
            }
            1005 -> {
                val parentView = mInfalter.inflate(R.layout.item_post_comment_header, parent, false)
                PostCommentHeaderViewHolder(parentView)
            }
            1006 -> {
                val parentView = mInfalter.inflate(R.layout.item_post_empty_comment, parent, false)
                PostCommentEmptyViewHolder(parentView)
            }
            else -> {
                super.onCreateItemViewHolder(parent, viewType)
            }
        }
    }

    override fun getViewType(position: Int): Int {
        return when (position) {
            // Position 0 is the card whatever item sits there, which is why setPostData puts a
            // blank item there.
            0 -> CONST_TYPE_POST_DETAIL
            else -> getItem(position)?.modelType ?: COMMENT_VIEW_TYPE_NORMAL
        }
    }

    /**
     * Each cast below matches the layout that onCreateItemViewHolder inflates for the same type; a
     * mismatch would throw ClassCastException.
     */
    override fun onBindItemViewHolder(holder: ThemeViewHolder?, position: Int) {
        val type = getViewType(position)
        when (type) {
            COMMENT_VIEW_TYPE_NORMAL -> {
                (holder?.itemView as CommentItemLayout).apply {
                    mFromType = 2003
                    setItemData(this@PostDetailCommentAdapter.getItem(position))
                    setOnCommentListener(this@PostDetailCommentAdapter.mCommentListener)
                }
            }
            CONST_TYPE_POST_DETAIL -> {
                (holder?.itemView as PostDetailItemLayout).apply {
                    // Keeps a reference to the bound card so that event callbacks can update it
                    // without rebinding.
                    mPostDetailInfoItem = this
                    setData(mPostData)
                    mFollowBtnListener = mPostFollowBtnListener
                    mGroupInfoView = groupInfoView
                }
            }
            1003 -> {
                (holder?.itemView as WonderfulCommentHeaderItemLayout).apply {
                    bindData(mPostData?.featured_comments_count ?: 0)
                }
            }
            1004 -> {
                (holder?.itemView as WonderfulCommentFooterItemLayout).apply {
                    onFooterClickerListener = mWonderfulFooterCommentClickListener
                    bindData()
                }
            }
            1005 -> {
                (holder?.itemView as PostCommentHeaderItemLayout).apply {
                    bindData(mPostData)
                    onShowAuthorStatusChangedListener = onAdapterShowAuthorStatusChangedListener
                    onCommentOrderChangedListener = onAdapterCommentOrderChangedListener
                }
            }
            1006 -> {
                (holder?.itemView as PostCommentEmptyItemLayout).apply {
                    // Passes true when the signed-in user is the post's author. A post without a
                    // user falls back to id 0.
                    bindData(UserSessionManager.getInstance().isUserId(mPostData?.user?.id ?: 0L))
                    onTextSpanClickListener = mEmptyCommentClickListener
                }
            }
        }
        // The base binding runs after the type-specific setup.
        super.onBindItemViewHolder(holder, position)
    }

    /**
     * Featured comments enter the list only through setWonderfulComments, never by paging.
     */
    override fun addWonderfulComments(wonderfulCommentList: List<ArticleComment>?) {
        //DO NOTHING
    }

    companion object {
        /**
         * Kept apart from the marker types 1003 to 1006 so that getViewType and
         * onCreateItemViewHolder can tell every row kind apart.
         */
        const val COMMENT_VIEW_TYPE_EMPTY = 1002
        const val COMMENT_VIEW_TYPE_NORMAL = 1001
        const val CONST_TYPE_POST_DETAIL = 2001
    }

    /**
     * True only when the last item is non-null and is a 1005 comment header.
     */
    private fun isHeaderTail(): Boolean {
        if (items.isNullOrEmpty()) {
            return false
        }
        items[items.size - 1]?.takeIf {
            it.modelType == 1005
        } ?: return false
        return true
    }

    /**
     * Treats both 1006 and 1007 tails as removable, and this class itself never creates a 1007
     * item.
     */
    private fun isEmptyOrErrorTail(): Boolean {
        if (items.isNullOrEmpty()) {
            return false
        }
        items[items.size - 1]?.takeIf {
            it.modelType == 1006
                    || it.modelType == 1007
        } ?: return false
        return true
    }

    /**
     * 订阅事件
     */
    fun registerFollowEvent() {
        // Every RequestState event refreshes the follow button. Before the first bind the card is
        // null and the event is skipped.
        mFollowEvent = EventBus.getInstance().subscribeByType(RequestState::class.java, object : SafeConsumer<RequestState>() {
            override fun consume(requestState: RequestState) {
                mPostDetailInfoItem?.updateFollowBtn()
            }
        })
        mJoinGroupEvent = EventBus.getInstance().subscribeByType(DataRefreshEvent::class.java, object : SafeConsumer<DataRefreshEvent>() {
            override fun consume(refreshEvent: DataRefreshEvent) {
                // Only a join or leave of this post's own island changes its card.
                if (refreshEvent.slug != mPostData?.group?.slug) return
                mPostDetailInfoItem?.updateGroupInfo(refreshEvent.isJoined())
            }
        })
    }

    /**
     * 取消订阅事件
     */
    fun unregisterEvent() {
        // Call this when the page goes away so the card is no longer touched by later events.
        EventBus.getInstance().unsubscribe(mFollowEvent)
        EventBus.getInstance().unsubscribe(mJoinGroupEvent)
    }

    /**
     * 布局来自group模块
     */
    class PostDetailViewHolder(itemView: View) : ThemeViewHolder(itemView)

    /**
     * The holders carry no state; the item layouts do all the binding.
     */
    class PostCommentViewHolder(itemView: View) : ThemeViewHolder(itemView)

    class PostCommentHeaderViewHolder(itemView: View) : ThemeViewHolder(itemView)

    class PostCommentEmptyViewHolder(itemView: View) : ThemeViewHolder(itemView)

    class PostWonderfulCommentHeaderViewHolder(itemView: View) : ThemeViewHolder(itemView)

    class PostWonderfulCommentFooterViewHolder(itemView: View) : ThemeViewHolder(itemView)
}
