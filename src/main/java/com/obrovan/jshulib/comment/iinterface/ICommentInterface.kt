/*
 * Defines the operations a comment screen offers. Replying, posting and loading child comments
 * return Observables for the caller to subscribe to, and like or unlike reports its result through
 * a lambda. Report, delete and silence act on one comment. The other methods give the source page,
 * hand over loaded data and open the reply dialog. Only toSilenceUser has a default body, an empty
 * one, so implementers may leave it out.
 */
package com.obrovan.jshulib.comment.iinterface

import com.sybevik.jianshu.core.http.models.ArticleComment
import io.reactivex.Observable

/**
 * notifyAdd takes the parent comment and the new model, and returns a comment for the UI to show.
 */
interface ICommentInterface {

    /**
     * 回复评论
     * @return 返回的是回复成功后的评论的model
     * */
    fun getReplayCommentObservable(parentComemntId: Long, commentStr: String, imgKeyList: ArrayList<String>): Observable<ArticleComment>

    /**
     * @return 返回的是回复成功后的评论的model
     * */
    fun getCommentObservable(): Observable<ArticleComment>

    /**
     * 获取子评论
     * */
    fun getChildrenCommentsObservable(): Observable<List<ArticleComment>>

    /**
     * 点赞/取消点赞
     * @param listener 回调点赞或者取消点赞的结果
     * */
    fun likeOrDisLikeComment(commentInfo: ArticleComment, like: Boolean, listener: ((result: Boolean) -> Unit))

    /**
     * 举报某条评论
     * */
    fun reportComment(commentInfo: ArticleComment)


    /**
     * 删除评论
     * */
    fun deleteComment(comment: ArticleComment?)

    /**
     * 屏蔽用户
     * */
    fun toSilenceUser(comment: ArticleComment?) {}


    /**
     * 从哪个页面点击回复评论
     * */
    fun fromPage(): Int

    /**
     * 子评论数据
     * */
    fun handleChildrenData(childrenComments: List<ArticleComment>?)


    /**
     * 对话页面的数据
     * */
    fun handleConversationData(parentComment: ArticleComment?)


    /**
     * 跳转到评论回复框
     * */
    fun toCommentDialog(content: String, parentId: Long)


    /**
     * 添加评论，通知UI界面刷新。
     * @param parentComment  作为被评论的对象
     * */
    fun notifyAdd(parentComment: ArticleComment?, model: ArticleComment?): ArticleComment?


}
