/*
 * Callback-based contract for wonderful-comment screens. Requests and posts report back through
 * lambdas that carry a success flag and nullable data, so the caller must handle a null list or
 * model even on success. initCommentEvent returns a nullable Disposable, which the caller keeps so
 * it can dispose of the event subscription. processSilenceUser alone has a default, empty body.
 */
package com.obrovan.jshulib.comment.iinterface

import com.sybevik.jianshu.core.http.models.ArticleComment
import io.reactivex.disposables.Disposable

/**
 * Unlike ICommentInterface, likes, deletes and reports here take nullable comments.
 */
interface IWonderfulnterface {

    /**
     * 请求数据,将请求完的数据回调给View层
     */
    fun processRequestWonderfulComments(id: String, listener: (result: Boolean, list: List<ArticleComment>?) -> Unit)

    /**
     * 发表评论
     *
     * @param commentContent      评论内容
     */
    fun processPostComment(parentId: Long, commentContent: String?, imgKeyList: ArrayList<String>, listener: (suc: Boolean, model: ArticleComment?) -> Unit)

    /**
     * 处理点赞或取消点赞
     */
    fun processLikeOrDislike(commentInfo: ArticleComment?, like: Boolean, listener: ((result: Boolean) -> Unit))

    /**
     * 处理删除评论
     */
    fun processDeleteComment(comment: ArticleComment?)

    /**
     * 屏蔽用户
     */
    fun processSilenceUser(comment: ArticleComment?) {}

    /**
     * 处理举报
     */
    fun processReport(commentInfo: ArticleComment?)

    /**
     * 从哪个页面点击回复评论
     */
    fun fromPage(): Int

    /**
     * 初始化通信的event
     */
    fun initCommentEvent(): Disposable?

    /**
     * 跳转到评论详情页面
     */
    fun processToCommentDetail(commentInfo: ArticleComment?)

    /**
     * 跳转到评论回复框
     */
    fun processToCommentDialogActivity(content: String, parentId: Long)

}
