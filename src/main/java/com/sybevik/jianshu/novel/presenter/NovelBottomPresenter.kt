/*
 * Sends the follow or unfollow request for a novel from the bottom bar and reports the outcome to
 * INovelBottomPresenterView. requestSubscribe chooses one of two ApiManager calls by the current
 * state. It blocks repeat calls with isSubscribeRequesting until the callback's onCompleted runs.
 * On success it posts a RequestState on EventBus and an analytics code on BusinessBus.
 */
package com.sybevik.jianshu.novel.presenter

import android.content.Context
import com.sybevik.jianshu.core.http.ApiManager
import com.sybevik.jianshu.core.http.callback.DefaultHttpCallback
import com.sybevik.jianshu.core.http.callback.RequestState
import com.sybevik.jianshu.core.http.models.NovelOrNoteBookSubscribeRB
import com.sybevik.jianshu.novel.presenter.ipresenter.INovelBottomPresenterView
import jianshu.foundation.bus.BusinessBus
import jianshu.foundation.event.EventBus

class NovelBottomPresenter(var mContext: Context, var iBottomView: INovelBottomPresenterView) {

    /**
     * Set true before a request and reset only in onCompleted of either callback.
     */
    private var isSubscribeRequesting: Boolean = false

    /**
     * enabled carries the new follow state and lastUpdated carries the notebook id.
     */
    private fun postFollowChangedEvent(isFollowed: Boolean, notebookId: Long) {
        // RequestState is used only as a carrier here; other subscribers must read the two fields
        // with the meanings above.
        val requestState = RequestState()
        requestState.enabled = isFollowed
        requestState.lastUpdated = notebookId
        EventBus.getInstance().post(requestState)
    }


    /**
     * 订阅或取消订阅，成功后发出关注状态变更通知
     */
    fun requestSubscribe(isSubscribed: Boolean, novelId: String) {
        // Repeat calls made while a request is pending are dropped silently.
        if (isSubscribeRequesting) {
            return
        }

        isSubscribeRequesting = true

        // With isSubscribed false, success reports subscribe success, posts followed = true and
        // code 3001; otherwise it reports the unsubscribe results, posts false and 3002.
        if (!isSubscribed) {
            ApiManager.getInstance().subscribeNotebook(novelId, object : DefaultHttpCallback<NovelOrNoteBookSubscribeRB>() {
                override fun onCompleted() {
                    isSubscribeRequesting = false
                }

                override fun onFailure(code: Int, msg: String) {
                    iBottomView.onSubScribeFailed()
                    super.onFailure(code, msg)
                }

                override fun onSuccess(model: NovelOrNoteBookSubscribeRB) {
                    super.onSuccess(model)

                    iBottomView.onSubScribeSuccessed(model)
                    // novelId must be numeric: Long.valueOf throws NumberFormatException
                    // otherwise, after the view has already been notified.
                    postFollowChangedEvent(true, java.lang.Long.valueOf(novelId).toLong())
                    BusinessBus.post(mContext, "novel/toPostAnalysisEvent", 3001)
                }
            })

        } else {
            ApiManager.getInstance().subscribeNovel(novelId, object : DefaultHttpCallback<NovelOrNoteBookSubscribeRB>() {

                // The flag is reset here, not in onSuccess or onFailure.
                override fun onCompleted() {
                    isSubscribeRequesting = false
                }

                override fun onFailure(code: Int, msg: String) {
                    iBottomView.onUnSubScribeFailed()
                    super.onFailure(code, msg)
                }

                override fun onSuccess(model: NovelOrNoteBookSubscribeRB) {
                    iBottomView.onUnSubScribeSuccessed(model)
                    // Same parsing of novelId as the subscribe branch, with followed = false.
                    postFollowChangedEvent(false, java.lang.Long.valueOf(novelId).toLong())
                    BusinessBus.post(mContext, "novel/toPostAnalysisEvent", 3002)
                }
            })
        }

    }


}
