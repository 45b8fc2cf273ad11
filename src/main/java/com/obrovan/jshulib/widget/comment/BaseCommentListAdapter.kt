/*
 * Base adapter for comment lists that keeps a featured list and a normal list beside the adapter's
 * own items, and applies like, delete and add events to all of them in place. updateComment picks
 * a branch by whether the changed comment is a parent and by the action string. Each branch builds
 * a small lambda and runs it once per list. The lambda calls updateCommentList, which finds the
 * matching parent (and child) and hands them to a callback that mutates them. When a local edit is
 * not enough, mNeedRefreshCommentListener is invoked so the owner reloads the whole list.
 */
package com.obrovan.jshulib.widget.comment

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater

import com.sybevik.jianshu.common.base.adapter.AutoFlipOverRecyclerViewAdapter
import com.sybevik.jianshu.core.http.models.ArticleComment

/**
 * 跟评论相关的adapter的基类
 */
abstract class BaseCommentListAdapter(var mContext: Context) : AutoFlipOverRecyclerViewAdapter<ArticleComment>() {
    /**
     * 当需要刷新整个评论列表时，需要通知该监听事件
     */
    var mNeedRefreshCommentListener = {}
    /**
     * Has no initializer, so it is assigned in the init block from mContext; subclasses can use it
     * to inflate item views.
     */
    protected var mInfalter: LayoutInflater
    /**
     * 精选评论列表
     */
    var mWonderfulCommentList: MutableList<ArticleComment> = arrayListOf<ArticleComment>()

    var mNormalCommentList: MutableList<ArticleComment> = arrayListOf<ArticleComment>()

    /**
     * Expected to be one of the ADAPTER_* constants; while it stays -1, isCommentListEmpty always
     * returns false.
     */
    var adapterType: Int = -1

    companion object {
        /**
         * Values accepted as the commentAaction argument of updateComment; any other string
         * changes nothing.
         */
        const val ACTION_UPDATECOMMENT = "updatecomment"
        const val ACTION_DELETECOMMENT = "deletecomment"
        const val ACTION_ADDCOMMENT = "addcomment"
        /**
         * 匹配到父评论时执行操作
         */
        const val UPDATE_EQUALS_PARENT_COMMENTID = "update_equals_parent_commentid"
        /**
         * 匹配到父评论下的子评论时执行操作
         */
        const val UPDATE_EQUALS_CHILD_COMMENTID = "update_equals_child_commentid"

        /**
         * 动态中的评论列表
         */
        const val ADAPTER_INTERACTION = 1001
        /**
         * 精选评论列表
         */
        const val ADAPTER_WONDERfULLIST = 1002
        /**
         * 文章列表中的评论列表
         */
        const val ADAPTER_ARTICLELIST = 1003

    }

    init {
        mInfalter = LayoutInflater.from(mContext)
    }

    /**
     * 重置评论列表
     */
    abstract fun setComments(normalCommentList: List<ArticleComment>?)

    /**
     * 增加更多评论列表
     */
    abstract fun addComments(normalCommentList: List<ArticleComment>?)


    /**
     * 重置精选评论列表
     */
    abstract fun setWonderfulComments(wonderfulCommentList: List<ArticleComment>?)

    /**
     * 增加更多精选评论列表
     */
    abstract fun addWonderfulComments(wonderfulCommentList: List<ArticleComment>?)

    /**
     * 根据评论列表的类型判断评论列表是否为空
     */
    fun isCommentListEmpty(): Boolean{
        // Defaults to false, so an adapterType outside the three constants is reported as not
        // empty.
        var result: Boolean = false
        when(adapterType){
            ADAPTER_INTERACTION -> result = mNormalCommentList.isEmpty() && mWonderfulCommentList.isEmpty()
            ADAPTER_WONDERfULLIST -> result = mWonderfulCommentList.isEmpty()
            ADAPTER_ARTICLELIST ->  result = mNormalCommentList.isEmpty()
        }
        return result
    }

    /**
     * Scans commentsList for the parent whose id equals the target id. With
     * UPDATE_EQUALS_PARENT_COMMENTID it runs excutor(parent, null) on the first match and returns.
     * With UPDATE_EQUALS_CHILD_COMMENTID it also looks in that parent's child_comments for
     * updatedComment.id and runs excutor(parent, child). Stopping right after excutor matters,
     * because callers remove the matched element from the collection being iterated.
     */
    private fun updateCommentList(updatedComment:ArticleComment, excutorType:String, isParentComment: Boolean, commentsList: MutableList<ArticleComment>?,  excutor: (ArticleComment, ArticleComment?) -> Unit){
        // With no list to search, the change cannot be applied locally, so a full reload is
        // requested instead.
        if(commentsList == null){
            mNeedRefreshCommentListener.invoke()
            return
        }
        for(comment in commentsList){
            // A parent is matched by its own id and a child by its parentId. For example, a child
            // with parentId 7 matches the list entry whose id is 7.
            val commentId = if(isParentComment) updatedComment.id else updatedComment.parentId
            if(commentId != comment?.id){
                continue
            }

            if(TextUtils.equals(excutorType, UPDATE_EQUALS_PARENT_COMMENTID)){
                excutor(comment, null)
                return
            }

            val child_comments = comment?.child_comments
            // A matched parent with no child list cannot hold the child, so the scan moves on.
            if (child_comments == null) continue
            for (commentBean in child_comments) {
                if(updatedComment.id != commentBean?.id){
                    continue
                }
                if(TextUtils.equals(excutorType, UPDATE_EQUALS_CHILD_COMMENTID)){
                    excutor(comment, commentBean)
                    break
                }
            }
        }
    }

    fun updateComment(updatedComment: ArticleComment?, commentAaction: String) {

        // A null event is ignored without any refresh.
        if(updatedComment == null){
            return
        }
        // 父评论
        if(updatedComment.isParentComment) {
            when (commentAaction) {
                BaseCommentListAdapter.ACTION_DELETECOMMENT -> {
                    // Only the call with refresh true notifies the adapter, shows the loading
                    // footer and requests a reload. That keeps those side effects to once per
                    // delete.
                    val commentAction: (MutableList<ArticleComment>, Boolean)->Unit = {commentList, refresh ->
                        updateCommentList(updatedComment, UPDATE_EQUALS_PARENT_COMMENTID, true, commentList){comment, commentbean ->
                            commentList?.remove(comment)
                            // By the time the last call runs, both backing lists have already lost
                            // the comment, so an empty result here means nothing is left to show.
                            if(isCommentListEmpty()){
                                commentList?.clear()
                                if(refresh){
                                    showFooterViewAsLoading()
                                    mNeedRefreshCommentListener.invoke()
                                }
                            }
                            if(refresh)notifyDataSetChanged()
                        }
                    }
                    commentAction(mWonderfulCommentList, false)
                    commentAction(mNormalCommentList, false)
                    // getAllItems() is updated last so the check above sees the featured and
                    // normal lists after the removal.
                    commentAction(getAllItems(), true)
                }
                BaseCommentListAdapter.ACTION_UPDATECOMMENT -> {
                    // The new like state is the inverse of the incoming flag. For example,
                    // is_liked false gives isLiked true, and a matched comment's likes_count goes
                    // from 10 to 11.
                    val isLiked = !updatedComment.is_liked

                    val commentAction: (MutableList<ArticleComment>, Boolean, Boolean) -> Unit = { commentList, isLiked, notifyChanged->
                        updateCommentList(updatedComment, UPDATE_EQUALS_PARENT_COMMENTID, true, commentList){comment, commentbean->
                            comment.is_liked = isLiked
                            var likeNum = comment.likes_count
                            if (isLiked) {
                                likeNum++
                            }else {
                                likeNum--
                            }
                            comment.likes_count = likeNum
                            if(notifyChanged)notifyDataSetChanged()
                        }
                    }
                    commentAction(mWonderfulCommentList, isLiked, true)
                    commentAction(mNormalCommentList, isLiked, true)
                }
                BaseCommentListAdapter.ACTION_ADDCOMMENT -> {
                    // New parent comments are not inserted locally; the owner reloads the list.
                    mNeedRefreshCommentListener.invoke()
                }
            }

        }else{// 子评论
            when (commentAaction) {
                BaseCommentListAdapter.ACTION_DELETECOMMENT -> {
                    // The first pass finds the parent through parentId and decrements
                    // child_comments_count. The second pass removes the child from that parent's
                    // child_comments. The count drops whenever the parent is found, even when the
                    // child is not in child_comments.
                    val commentAction: (MutableList<ArticleComment>, Boolean) -> Unit = { commentList, notifyChanged ->
                        updateCommentList(updatedComment, UPDATE_EQUALS_PARENT_COMMENTID, false, commentList) { comment, commentbean ->
                            comment.child_comments_count--
                        }
                        updateCommentList(updatedComment, UPDATE_EQUALS_CHILD_COMMENTID, false, commentList) { comment, commentBean ->
                            comment.child_comments?.remove(commentBean)
                        }
                        if (notifyChanged) notifyDataSetChanged()
                    }
                    // Unlike parent deletion, getAllItems() is not edited here and no emptiness
                    // check is made.
                    commentAction(mWonderfulCommentList, true)
                    commentAction(mNormalCommentList, true)
                }
                BaseCommentListAdapter.ACTION_ADDCOMMENT -> {
                    val commentAction: (MutableList<ArticleComment>, Boolean) -> Unit = { commentList, notifyChanged ->
                        updateCommentList(updatedComment, UPDATE_EQUALS_PARENT_COMMENTID, false, commentList) { comment, commentbean ->
                            comment.child_comments?.add(0, updatedComment)
                            comment.child_comments_count++
                            if (notifyChanged) notifyDataSetChanged()
                        }
                    }
                    // The adapter is notified inside the callback, so only when a matching parent
                    // is found in that list.
                    commentAction(mWonderfulCommentList, true)
                    commentAction(mNormalCommentList, true)
                }
            }
        }
    }

}
