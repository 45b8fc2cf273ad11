/*
 * Loads one post's detail and then its similar posts, and hands both to operators held by an
 * operator manager. onCreate registers bus listeners for like and comment events, reads the post
 * id and source page from the intent, then builds the manager and requests the detail. Similar
 * posts are requested only after the detail succeeds. Operators are fetched from the manager's map
 * by string key and cast with as?, so a missing key or wrong type turns each call into a silent
 * no-op.
 */
package com.obrovan.wireless.post.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import com.sybevik.jianshu.common.base.activity.BaseJianShuActivity
import com.sybevik.jianshu.common.rxjava.events.LikeStatusEvent
import com.sybevik.jianshu.core.http.HttpClientManager
import com.sybevik.jianshu.core.http.apiservices.GroupApiService
import com.sybevik.jianshu.core.http.callback.BaseResponseObserver
import com.sybevik.jianshu.core.http.error.Error
import com.sybevik.jianshu.core.http.models.PostDetailResp
import com.sybevik.jianshu.core.http.models.flow.Flow
import com.sybevik.jianshu.core.http.models.flow.Mon
import com.sybevik.jianshu.core.http.models.flow.TrackingData
import com.obrovan.group.R
import com.obrovan.jshulib.rxbus.events.RxBusPostPostCommentEvent
import com.obrovan.wireless.post.PostRelativeMiddlePageOperatorManager
import com.obrovan.wireless.post.operator.PostRelativeMiddlePageContentOperator
import com.obrovan.wireless.post.operator.PostRelativeMiddlePageTitleBarOperator
import com.obrovan.wireless.tracker.EventTracker
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import jianshu.foundation.event.SafeConsumer
import jianshu.foundation.util.ParseUtil2

class PostRelativeMiddlePageActivity : BaseJianShuActivity() {

    companion object {

        /**
         * With a null context the intent is built but nothing is started; fromPage defaults to the
         * same text that mFromPage falls back to.
         */
        fun launch(context: Context?, s: String, fromPage: String = "其他") {
            val intent = Intent(context, PostRelativeMiddlePageActivity::class.java)
            intent.putExtra("KEY_ID", s)
            intent.putExtra("POST_FROM_PAGE", fromPage)
            context?.startActivity(intent)
        }

    }

    var mPostRelativeMiddlePageOperatorManager: PostRelativeMiddlePageOperatorManager? = null
    var mSimilarPostList: List<Flow>? = null

    var mPostId: String? = null
    var mData: PostDetailResp? = null
    /**
     * Kept when the intent carries no POST_FROM_PAGE extra.
     */
    var mFromPage: String? = "其他"

    private fun initViews() {
        // The manager must exist before requestPostDetail, because onSuccess passes the response
        // to it through setData.
        mPostRelativeMiddlePageOperatorManager = PostRelativeMiddlePageOperatorManager(this@PostRelativeMiddlePageActivity).apply {
            registerOperators()
        }

        requestPostDetail()
    }

    private fun requestPostDetail() {
        // This progress indicator is dismissed in both onError and onSuccess.
        showLargeProgress()
        HttpClientManager.getDefaultRetrofit()
                .create(GroupApiService::class.java)
                .requestPostDetail(mPostId.toString(), mapOf(Pair("with_comment", 1)))
                .compose(HttpClientManager.wrapResponse())
                .subscribe(object : BaseResponseObserver<PostDetailResp>() {
                    override fun onError(errorCode: Int, errorMsg: String?, errorList: MutableList<Error>?) {
                        super.onError(errorCode, errorMsg, errorList)
                        dismissLargeProgress()
                    }

                    override fun onSuccess(postData: PostDetailResp?) {
                        // The source page is written onto the response before anything else reads
                        // it; a null response leaves mData null.
                        mData = postData?.apply {
                            this.fromPage = mFromPage
                        }
                        // Keys and values pair up by position: origin gets mFromPage and island
                        // gets the group name, or "" when there is no group.
                        EventTracker.trackListEvent("view_island_post_transition_page" , mutableListOf("origin","island") , mutableListOf(mFromPage , mData?.group?.name ?: ""))
                        mPostRelativeMiddlePageOperatorManager?.setData(postData)
                        // Similar posts are chained here, so they are never requested when the
                        // detail request fails.
                        requestPostRelatedPost()
                        dismissLargeProgress()
                    }
                })
    }

    private fun requestPostRelatedPost() {
        HttpClientManager.getDefaultRetrofit()
                .create(GroupApiService::class.java)
                .requestSimilarPost(mPostId.toString())
                .compose(HttpClientManager.wrapResponse())
                .subscribe(object : BaseResponseObserver<List<Flow>>() {
                    // A null list leaves mSimilarPostList and the operator untouched.
                    override fun onSuccess(mSimilarPosts: List<Flow>?) {
                        mSimilarPosts?.let {
                            // The operator gets it, not the returned list, but both hold the same
                            // Flow objects, which addMonToFlowList already tagged in place.
                            mSimilarPostList = addMonToFlowList(it)
                            (mPostRelativeMiddlePageOperatorManager?.mOperatorMap?.get("PostRelativeMiddlePageContentOperator") as? PostRelativeMiddlePageContentOperator)?.setSimilarPostList(it)
                        }
                    }
                })
    }

    // Attaches "similar_posts" tracking info to every flow item
    private fun addMonToFlowList(flowList: List<Flow>): List<Flow> {
        // A new list is built, but each Flow is changed in place, so callers holding the input
        // list see the new mon too.
        val result = arrayListOf<Flow>()

        flowList.forEach { flow ->
            val mon = Mon()
            // For example, slug "abc" gives uuid "similar_postsabc"; with no post the result is
            // "similar_postsnull".
            mon.uuid = "similar_posts" + flow.flowObject?.post?.slug
            // Each item gets its own random uuid; a missing post id is sent as -1.
            mon.tracking_data = TrackingData.createForPost(ParseUtil2.randomUuid(), "similar_posts", flow.flowObject?.post?.id
                    ?: -1)
            flow.mon = mon
            result.add(flow)
        }
        return result
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Results are forwarded only to the operators through the manager and are dropped if the
        // manager is still null.
        mPostRelativeMiddlePageOperatorManager?.dispatchActivityResult(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_post_realtive_middle_page)

        // Registered before initViews creates the manager, so events that arrive earlier do
        // nothing, because of the safe calls.
        registerRxBusEvent(LikeStatusEvent::class.java, object : SafeConsumer<LikeStatusEvent>() {
            override fun consume(likeStatusEvent: LikeStatusEvent?) {
                (mPostRelativeMiddlePageOperatorManager?.mOperatorMap?.get("PostRelativeMiddlePageContentOperator") as? PostRelativeMiddlePageContentOperator)?.updateLikeStatus(likeStatusEvent)
            }
        })

        registerRxBusEvent(RxBusPostPostCommentEvent::class.java, object : jianshu.foundation.event.SafeConsumer<RxBusPostPostCommentEvent>() {
            override fun consume(event: RxBusPostPostCommentEvent?) {
                (mPostRelativeMiddlePageOperatorManager?.mOperatorMap?.get("PostRelativeMiddlePageContentOperator") as? PostRelativeMiddlePageContentOperator)?.updateComment(event)
            }
        })

        // This must run before initViews, since requestPostDetail reads mPostId and onSuccess
        // reads mFromPage.
        intent.apply {
            mPostId = getStringExtra("KEY_ID")
            mFromPage = getStringExtra("POST_FROM_PAGE") ?: "其他"
        }

        initViews()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_post_detail, menu)
        return true
    }

    @SensorsDataInstrumented
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val handled: Boolean
        // This is true only when detail has loaded and the item is action_more; in every other
        // case super handles the item.
        if (mData != null && (if (item.itemId == R.id.action_more) mData else null) != null) {
            (mPostRelativeMiddlePageOperatorManager?.mOperatorMap?.get("PostRelativeMiddlePageTitleOperator") as? PostRelativeMiddlePageTitleBarOperator)?.showToolbarPopMenu()
            handled = true
        } else {
            handled = super.onOptionsItemSelected(item)
        }
        // Every selection is tracked, whether or not this activity handled it.
        SensorsDataAutoTrackHelper.trackMenuItem(this, item)
        return handled
    }
}
