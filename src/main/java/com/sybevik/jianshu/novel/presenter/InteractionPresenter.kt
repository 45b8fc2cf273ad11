/*
 * Loads pages of comments for a notebook and hands them to a DataLoadCallback. The public request
 * methods set the sort order and then call requestCommentData. That method builds the query, which
 * includes the ids already received, and skips the request while one is in flight or after the
 * data has run out. Each successful response adds its comment ids to mSeenCommentIds, so the next
 * page sends them as seen_ids.
 */
package com.sybevik.jianshu.novel.presenter

import android.text.TextUtils
import com.sybevik.jianshu.common.base.fragment.BaseJianShuFragment
import com.sybevik.jianshu.common.base.interfaces.DataLoadCallback
import com.sybevik.jianshu.core.http.ApiManager
import com.sybevik.jianshu.core.http.callback.DefaultHttpCallback
import com.sybevik.jianshu.core.http.models.ArticleComment
import com.sybevik.jianshu.core.http.models.Notebook

/**
 * 评论等交互数据处理
 */

class InteractionPresenter(iPresenterView: DataLoadCallback<List<ArticleComment>>?) {
    /**
     * Shared defaults: the two order strings are the values sent as the order parameter, and the
     * counts seed each instance's limits in init.
     */
    companion object {
        var ORDER_DESC = "desc"
        var ORDER_LIKES_COUNT = "likes_count"

        var DEFAULT_PAGE = 1
        var DEFAULT_CHILD_COUNT = 3 // 评论子项个数
        var DEFAULT_COMMENT_COUNT = 10 // 评论父评论个数
    }

    var iPresenterView: DataLoadCallback<List<ArticleComment>>? = null
    var mOrder: String // 评论排序 [最热排序、时间倒序]
    /**
     * Set before a request is sent and cleared in onSuccess or onFailure; while true,
     * requestCommentData returns at once.
     */
    var isRequesting: Boolean = false
    /**
     * Ids of every comment received since the last requestMostLikedComment, joined into the
     * seen_ids parameter.
     */
    var mSeenCommentIds: MutableList<String>
    /**
     * Set when a response holds an empty list; only requestMostLikedComment clears it.
     */
    var isDataEnd = false
    var mChildCommentCount: Int // 每条一级评论下返回的二级评论（回复评论）个数上限
    var mCommentCount: Int // 返回评论的个数上限
    var mInteractionFragment: BaseJianShuFragment? = null

    init {
        this.iPresenterView = iPresenterView

        mOrder = ORDER_DESC
        mChildCommentCount = DEFAULT_CHILD_COUNT
        mCommentCount = DEFAULT_COMMENT_COUNT
        mSeenCommentIds = ArrayList()

        // The progress indicator works only when the callback is itself a BaseJianShuFragment;
        // otherwise this is null and the show and hide calls are skipped.
        this.mInteractionFragment = iPresenterView as? BaseJianShuFragment

    }

    fun getCurrentOrder(): String {
        return mOrder
    }
    /**
     * 拼接评论数据的seen_ids字段
     */
    private fun createSeenIds(): String? {
        // A comma goes before every id, so ids 5 and 7 give ",5,7"; with no ids the result stays
        // the empty string.
        var seenIdsStr: String? = ""
        var commentIds = if (mSeenCommentIds.isEmpty()) null else mSeenCommentIds
        if (commentIds != null) {
            for (id in mSeenCommentIds) {
                seenIdsStr = "$seenIdsStr,$id"
            }
        }

        return seenIdsStr
    }

    /**
     * 请求评论数据
     */
    private fun requestCommentData(notebook: Notebook?, pageIndex: Int) {
        // A null notebook, a request in flight, or exhausted data makes the call do nothing, with
        // no callback.
        if (notebook == null || isRequesting || isDataEnd) {
            return
        }
        isRequesting = true

        val requestMap = HashMap<String, Any>()
        requestMap["count"] = mCommentCount
        requestMap["page"] = pageIndex
        requestMap["order"] = mOrder
        requestMap["with_children_count"] = mChildCommentCount

        val seenIds = createSeenIds()
        // seen_ids is sent only after at least one non-empty page has been recorded.
        if (!TextUtils.isEmpty(seenIds)) {
            requestMap["seen_ids"] = seenIds!!
        }

        ApiManager.getInstance().getArticleComments(notebook.id, requestMap, object : DefaultHttpCallback<List<ArticleComment>>() {
            // This hides progress but does not reset isRequesting.
            override fun onCompleted() {
                iPresenterView?.onGetDataCompleted()
                mInteractionFragment?.hideProgress()
            }

            override fun onFailure(code: Int, msg: String?) {
                isRequesting = false
                iPresenterView?.onGetDataFailed()
                super.onFailure(code, msg)
            }

            override fun onSuccess(model: List<ArticleComment>?) {
                // The ids are recorded and isRequesting is cleared before the view is notified, so
                // a next-page request made from onGetDataSuccessed is accepted and carries these
                // ids.
                restoreSeenIds(model)

                isRequesting = false
                // The second argument is true only for page 1.
                iPresenterView?.onGetDataSuccessed(model, if (pageIndex == 1) true else false)

                // Only an empty list ends paging; a null model leaves isDataEnd unchanged.
                if (model != null && model!!.isEmpty()) {
                    isDataEnd = true
                }

            }

        })
    }

    /**
     * 评论分页加载数据保留的id集合
     */
    private fun restoreSeenIds(model: List<ArticleComment>?) {
        val models = if (model == null || model!!.isEmpty()) null else model
        if (models != null) {
            for (commentModel in models!!) {
                mSeenCommentIds.add(commentModel.id.toString())
            }
        }
    }

    /**
     * 请求最热数据
     */
    fun requestMostLikedComment(notebook: Notebook?) {
        // Starts the most-liked list afresh at page 1, with no seen ids and paging re-enabled.
        isDataEnd = false
        mOrder = ORDER_LIKES_COUNT
        mSeenCommentIds.clear()
        mInteractionFragment?.showProgress()
        requestCommentData(notebook, DEFAULT_PAGE)
    }

    /**
     * 请求普通评论数据，非最热
     */
    fun requestNormalCommentData(notebook: Notebook?, pageIndex: Int) {
        // Keeps the seen ids and isDataEnd from earlier calls, so it continues from their state.
        mOrder = ORDER_DESC
        requestCommentData(notebook, pageIndex)
    }


}
