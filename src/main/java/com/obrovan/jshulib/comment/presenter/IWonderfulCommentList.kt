/*
 * Pairs the view and presenter of the wonderful comment list: the view supplies the page's
 * WonderfulListData, and the presenter reports, posts and deletes comments.
 */
package com.obrovan.jshulib.comment.presenter

import com.sybevik.jianshu.core.http.models.ArticleComment
import com.sybevik.jianshu.core.http.models.WonderfulListData
import jianshu.foundation.callback.ResultCallback

interface IWonderfulCommentList {

    /**
     * The data may be null before the page has loaded.
     */
    interface IView {
        /**
         * 获取页面的数据bean
         * @return WonderfulListData
         */
        val wonderfulListData: WonderfulListData?
    }

    /**
     * postComment reports its outcome through a ResultCallback rather than a return value.
     */
    interface IPresenter {

        /**
         * 举报某个评论
         * @param content 举报的描述
         * */
        fun reportComment(commentId: Long, type: String, content: String)

        /**
         * 添加评论
         * */
        fun postComment(parentCommentId: Long, content: String?, imgKeys: ArrayList<String>, listener: ResultCallback<ArticleComment>)


        /**
         * 删除某条评论
         * */
        fun deleteComment(comment: ArticleComment?)
    }


}
