/*
 * Shows a single post, reading the post id and options from the launching intent and fetching the
 * post detail over HTTP, while operator work goes through PostDetailOperatorManager. onCreate
 * creates the manager and registers its operators before the request is sent, so the response
 * handed to setData reaches operators that already exist. The title-bar and content operators are
 * looked up by string key in the manager's operator map for the menu action, the follow-button
 * refresh and read tracking. onResume stamps a start time, and onPause reports the seconds spent
 * since then.
 */
package com.obrovan.wireless.post.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import com.sybevik.jianshu.common.base.activity.BaseJianShuActivity
import com.sybevik.jianshu.core.http.HttpClientManager
import com.sybevik.jianshu.core.http.apiservices.GroupApiService
import com.sybevik.jianshu.core.http.callback.BaseResponseObserver
import com.sybevik.jianshu.core.http.callback.RequestState
import com.sybevik.jianshu.core.http.error.Error
import com.sybevik.jianshu.core.http.models.PostDetailResp
import com.sybevik.jianshu.core.user.UserSessionManager
import com.obrovan.group.R
import com.obrovan.jshulib.manager.ReaderCacheManager
import com.obrovan.jshulib.urlroute.UrlRouter
import com.obrovan.wireless.post.PostDetailOperatorManager
import com.obrovan.wireless.post.operator.PostDetailContentOperator
import com.obrovan.wireless.post.operator.PostDetailTitleBarOperator
import com.obrovan.wireless.tracker.EventTracker
import com.obrovan.wireless.tracker.TrackingReporter
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import jianshu.foundation.event.SafeConsumer
import jianshu.foundation.util.KeyboardUtil

class PostDetailActivity : BaseJianShuActivity() {
    /**
     * Null until the request succeeds; meanwhile the more action is not handled here and read
     * reports use the id -1.
     */
    var mData: PostDetailResp? = null

    var mPostId: String? = null

    /**
     * Taken from the "KEY_BOOLEAN" extra, which launchForComment sets to true.
     */
    var mDirectToComment = false

    var mPostDetailOperatorManager: PostDetailOperatorManager? = null

    /**
     * Stays zero until the first onResume, so a pause before any resume sends no read report.
     */
    private var mStartReadTime = 0L

    /**
     * Default origin label, also used when the extra is absent; it goes into tracking and is
     * copied onto the response.
     */
    var mFromPage: String? = "其他"

    private fun initViews() {
        // Operators are registered before requestPostDetail runs, so setData in onSuccess has
        // operators to reach.
        mPostDetailOperatorManager = PostDetailOperatorManager(this).also {
            it.registerOperators()
        }
        requestPostDetail()
    }

    override fun finish() {
        KeyboardUtil.hideKeyboard(this)
        super.finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // If the manager has not been created yet, the result is dropped.
        mPostDetailOperatorManager?.dispatchActivityResult(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_post_detail)
        // Every RequestState event refreshes the follow button; if the key is missing or maps to
        // another type, the as? cast yields null and nothing runs.
        registerRxBusEvent(RequestState::class.java, object : SafeConsumer<RequestState>() {
            override fun consume(state: RequestState) {
                val op: PostDetailTitleBarOperator? =
                    mPostDetailOperatorManager?.mOperatorMap?.get("PostDetailTitleOperator") as? PostDetailTitleBarOperator
                op?.updateFollowBtn()
            }
        })
        // When opened from a url, the post id is the last non-empty path segment
        mPostId = if (UrlRouter.isMatchedUrl(intent.data?.toString(), this)) {
            intent.data?.let { uri ->
                val parts = (uri.path ?: uri.toString()).split("/".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                parts[parts.size - 1]
            }
        } else {
            intent.getStringExtra("KEY_ID")
        }
        mDirectToComment = intent.getBooleanExtra("KEY_BOOLEAN", false)
        // A missing extra falls back to the same default as the field.
        mFromPage = intent.getStringExtra("POST_FROM_PAGE") ?: "其他"
        initViews()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater = menuInflater
        inflater.inflate(R.menu.menu_post_detail, menu)
        return true
    }

    override fun onDestroy() {
        mPostDetailOperatorManager?.unregisterOperators()
        // Runs after the operators are unregistered and before super.onDestroy.
        ReaderCacheManager.getInstance().release()
        super.onDestroy()
    }

    @SensorsDataInstrumented
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Until data has loaded, every item falls through to the default handling.
        val ret = if (mData != null) {
            if (item.itemId == R.id.action_more) {
                (mPostDetailOperatorManager?.mOperatorMap?.get("PostDetailTitleOperator") as? PostDetailTitleBarOperator)?.showToolbarPopMenu()
                true
            } else {
                super.onOptionsItemSelected(item)
            }
        } else {
            super.onOptionsItemSelected(item)
        }
        // Tracking runs for every item, whichever branch produced the result.
        SensorsDataAutoTrackHelper.trackMenuItem(this, item)
        return ret
    }

    override fun onPause() {
        super.onPause()
        if (mStartReadTime > 0) {
            // Integer division truncates, so 2500 ms since resume is reported as 2 seconds.
            val readTime = (System.currentTimeMillis() - mStartReadTime) / 1000
            // Counts as not complete when the content operator is missing or of another type.
            val isReadComplete = (mPostDetailOperatorManager
                ?.mOperatorMap?.get("PostDetailContentOperator") as? PostDetailContentOperator)
                ?.isReadComplete
                ?: false
            TrackingReporter.reportRead(
                mData?.id ?: -1L,
                readTime,
                isReadComplete,
                TrackingReporter.POST_TYPE
            )
        }
    }

    override fun onResume() {
        super.onResume()
        mStartReadTime = System.currentTimeMillis()
    }

    companion object {
        /**
         * With a null context the intent is built but no activity starts.
         */
        fun launch(
            context: Context?,
            postId: String,
            fromPage: String = "其他"
        ) {
            val intent = Intent(context, PostDetailActivity::class.java)
            intent.putExtra("KEY_ID", postId)
            intent.putExtra("POST_FROM_PAGE", fromPage)
            context?.startActivity(intent)
        }

        /**
         * Same as launch, but also sets "KEY_BOOLEAN" to true.
         */
        fun launchForComment(
            context: Context?,
            postId: String,
            fromPage: String = "其他"
        ) {
            val intent = Intent(context, PostDetailActivity::class.java)
            intent.putExtra("KEY_ID", postId)
            intent.putExtra("KEY_BOOLEAN", true)
            intent.putExtra("POST_FROM_PAGE", fromPage)
            context?.startActivity(intent)
        }
    }

    fun requestPostDetail() {
        // The progress shown here is dismissed on both the error path and the success path.
        showLargeProgress()
        HttpClientManager.getDefaultRetrofit()
            .create(GroupApiService::class.java)
            .run {
                requestPostDetail(mPostId.toString())
            }
            .compose(HttpClientManager.wrapResponse<PostDetailResp>())
            .subscribe(object : BaseResponseObserver<PostDetailResp>() {
                override fun onError(errorCode: Int, errorMsg: String?, errorList: List<Error>?) {
                    super.onError(errorCode, errorMsg, errorList)
                    dismissLargeProgress()
                }

                override fun onSuccess(postData: PostDetailResp?) {
                    // The origin label is copied onto the response before it is stored and handed
                    // to the manager.
                    postData?.fromPage = mFromPage
                    mData = postData
                    mPostDetailOperatorManager?.setData(postData)
                    // The four keys pair by position with the four values below; any value can be
                    // null if the response lacks that part.
                    EventTracker.trackEvent(
                        "view_island_post",
                        mutableListOf("author", "status", "origin", "island"),
                        mutableListOf(
                            postData?.user?.nickname,
                            if (UserSessionManager.getInstance().isCurrentUser(postData?.user?.id ?: 0L)) {
                                "自己的帖子"
                            } else {
                                "他人的帖子"
                            },
                            mFromPage,
                            postData?.group?.name
                        )
                    )
                    dismissLargeProgress()
                }
            })
    }
}
