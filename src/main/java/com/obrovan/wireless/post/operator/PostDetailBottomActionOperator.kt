/*
 * Drives the bottom action bar of a post detail screen: an entry for writing a comment, a comment
 * counter that scrolls to the comments, a like button and a share button. initOperator binds the
 * views, and setBaseData paints the counts from the loaded post. Liking goes through voteUp, which
 * calls the server and then, through updateVoteUpView, flips is_liked and adjusts likes_count on
 * the held mData before redrawing. This keeps the local model and the view in step.
 * updateCommentCount lets callers adjust the comment counter the same way.
 */
package com.obrovan.wireless.post.operator

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.sybevik.jianshu.common.base.activity.BaseJianShuActivity
import com.sybevik.jianshu.common.rxjava.events.LikeStatusEvent
import com.sybevik.jianshu.common.widget.operator.BaseOperator
import com.sybevik.jianshu.core.http.HttpClientManager
import com.sybevik.jianshu.core.http.apiservices.GroupApiService
import com.sybevik.jianshu.core.http.callback.BaseResponseObserver
import com.sybevik.jianshu.core.http.error.Error
import com.sybevik.jianshu.core.http.models.PostDetailResp
import com.sybevik.jianshu.core.utils.LoginChecker
import com.obrovan.group.R
import com.obrovan.jshulib.widget.PersonalizedHintTextFactory
import com.obrovan.jshulib.widget.PersonalizedToastFactory
import com.obrovan.wireless.group.util.PostUtil
import com.obrovan.wireless.tracker.EventTracker
import com.obrovan.wireless.tracker.TrackingReporter
import jianshu.foundation.bus.BusinessBus
import jianshu.foundation.event.EventBus

/**
 * 帖子详情底部操作部分
 */
class PostDetailBottomActionOperator(activity: BaseJianShuActivity?) :
    BaseOperator<PostDetailResp>(activity) {

    /**
     * Kept so counts and selection can be redrawn after binding; stays null if the layout lacks
     * the view.
     */
    private var mVoteUp: TextView? = null
    private var mComment: TextView? = null

    companion object {
        const val TYPE_COMMENT = 1002
        const val CONT_LIKETYPE_LIKE = "like"
        const val CONT_LIKETYPE_DISLIKE = "dislike"
    }

    override fun initOperator(arg: Any?) {
        (mActivity?.findViewById<View>(R.id.tv_write_comment) as TextView)?.let {
            it.text = PersonalizedHintTextFactory.getCommentHintText()
            it.setOnClickListener {
                toComment()
            }
        }

        (mActivity?.findViewById<View>(R.id.tv_comment) as? TextView)?.let {
            mComment = it
            it.setOnClickListener {
                // Looks up the content operator by its registered name; if it is missing or of
                // another type, the tap does nothing.
                mManager?.mOperatorMap?.get("PostDetailContentOperator")?.let {
                    (it as? PostDetailContentOperator)?.scrollToComment()
                }
            }
        }
        (mActivity?.findViewById<View>(R.id.tv_vote_up) as? TextView)?.let {
            mVoteUp = it
            it.setOnClickListener {
                voteUp()
            }
        }
        mActivity?.findViewById<View>(R.id.tv_share)?.let {
            it.setOnClickListener {
                callShare()
            }
        }
    }

    fun toComment(parentId: Long = 0) {
        PostUtil.toComment(parentId, mData, mActivity)
    }

    /**
     * Toggles the like on mData: it sends like when is_liked is false or null, and dislike when it
     * is true. Logged-out users are sent to login instead, and no request is made. The button
     * stays disabled until the request ends, so repeated taps cannot stack requests.
     * voteUpSuccessListener runs only after a success.
     */
    fun voteUp(voteUpSuccessListener: (() -> Unit) = {}) {
        mData?.let { post ->
            if (!LoginChecker.isLoggedIn()) {
                BusinessBus.post(mActivity, "login/callCommonLoginActivity")
            } else {
                mVoteUp?.isEnabled = false
                HttpClientManager.getDefaultRetrofit()
                    .create(GroupApiService::class.java)
                    .requestLikePost(
                        post.slug ?: "",
                        if (post.is_liked != true) CONT_LIKETYPE_LIKE else CONT_LIKETYPE_DISLIKE
                    )
                    .compose(HttpClientManager.wrapResponse())
                    .subscribe(object : BaseResponseObserver<Any>() {

                        // is_liked still holds the value from before the toggle here. The event
                        // name, the like-only report and the toggled value for LikeStatusEvent
                        // must therefore all be computed before updateVoteUpView flips it.
                        override fun onSuccess(t: Any?) {
                            post.apply {
                                EventTracker.trackEvent(
                                    if (is_liked != true) "like_island_post" else "unlike_island_post",
                                    mutableListOf("origin", "island"),
                                    mutableListOf(mData?.fromPage, mData?.group?.name ?: "")
                                )

                                if (is_liked != true) {
                                    TrackingReporter.reportLikeOnItem(
                                        post.id
                                            ?: -1L, TrackingReporter.POST_TYPE
                                    )
                                    PersonalizedToastFactory.showLikeToast()
                                }
                                EventBus.getInstance().post(
                                    LikeStatusEvent(
                                        slug,
                                        !(is_liked ?: false)
                                    )
                                )
                                updateVoteUpView(!(is_liked ?: false))
                                voteUpSuccessListener()
                            }
                        }

                        override fun onError(
                            errorCode: Int,
                            errorMessage: String?,
                            errors: List<Error>?
                        ) {
                            super.onError(errorCode, errorMessage, errors)

                            // On failure only the button is re-enabled; is_liked and the count
                            // stay as they were.
                            mVoteUp?.isEnabled = true
                        }
                    })
            }
        }
    }

    /**
     * Writes the new state into mData and redraws. A null likes_count stays null and shows as 0.
     * For example, 4 likes with isLiked true becomes 5, and the button is selected and re-enabled.
     */
    fun updateVoteUpView(isLiked: Boolean) {
        mData?.apply {
            is_liked = isLiked
            likes_count?.let {
                likes_count = if (isLiked) it.plus(1) else it.minus(1)
            }
        }

        mVoteUp?.let {
            it.isSelected = isLiked

            it.isEnabled = true
            it.setCount(mData?.likes_count ?: 0, "赞")
        }
    }

    /**
     * Only "addcomment" and "deletecomment" change anything. A null count is treated as 0, so
     * adding to null gives 1.
     */
    fun updateCommentCount(action: String) {
        when (action) {
            "addcomment" -> {
                mData?.apply {
                    comments_count = (comments_count ?: 0) + 1
                }
                mComment?.setCount(mData?.comments_count ?: 0, "评论")
            }
            "deletecomment" -> {
                mData?.apply {
                    comments_count = (comments_count ?: 0) - 1
                }
                mComment?.setCount(mData?.comments_count ?: 0, "评论")
            }
        }
    }

    fun callShare() {
        PostUtil.callShare(mActivity, mData)
    }

    /**
     * Null data leaves the views untouched. The counts come from data, while the like button's
     * selected state comes from the held mData.
     */
    override fun setBaseData(data: PostDetailResp?) {
        data?.let {
            mVoteUp?.let {
                it.isSelected = mData?.is_liked ?: false
                it.setCount(data.likes_count ?: 0, "赞")
            }
            mComment?.let {
                it.setCount(data.comments_count ?: 0, "评论")
            }
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

    }

    /**
     * A zero count shows the label instead of a number: 0 likes reads as the like label, and 12
     * reads "12".
     */
    fun TextView.setCount(count: Int, defaultStr: String = "0") {
        text = if (count == 0) defaultStr else count.toString()
    }

    override fun clear() {
    }
}
