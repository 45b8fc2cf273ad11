/*
 * Receives named business requests from the bus and routes each one to the matching screen launch.
 * It reads each request's arguments by position from the vararg array and casts them to the types
 * that screen needs. Most branches return null, and only the title-filter request returns a value.
 * The topic-editor branch ties in joinGroup: a guest is shown a reminder dialog whose action joins
 * the group. Joining first requires login and then, on success, posts a refresh event and updates
 * the group's role in place. The URL and async entry points do nothing.
 */
package com.obrovan.wireless

import android.app.Activity
import android.content.Context

import com.sybevik.jianshu.common.rxjava.events.DataRefreshEvent
import com.sybevik.jianshu.core.http.HttpClientManager
import com.sybevik.jianshu.core.http.apiservices.GroupApiService
import com.sybevik.jianshu.core.http.callback.BaseResponseObserver
import com.sybevik.jianshu.core.http.models.GroupInfoResp
import com.sybevik.jianshu.core.http.models.ResponseBean
import com.sybevik.jianshu.core.http.models.TopicModel
import com.sybevik.jianshu.core.utils.LoginChecker
import com.obrovan.wireless.group.main.activity.GroupMainPageActivity
import com.obrovan.wireless.group.main.widget.GroupAttentionDialog
import com.obrovan.wireless.group.my.group.MyMangerGroupActivity
import com.obrovan.wireless.group.my.post.MyLikedPostsActivity
import com.obrovan.wireless.group.my.post.MyPostsActivity
import com.obrovan.wireless.group.recommend.AllGroupsActivity
import com.obrovan.wireless.group.util.GroupUtil
import com.obrovan.wireless.post.activity.PostCommentDetailActivity
import com.obrovan.wireless.post.activity.PostDetailActivity
import com.obrovan.wireless.post.activity.PostEditorActivity
import com.obrovan.wireless.post.activity.PostRelativeMiddlePageActivity
import com.obrovan.wireless.topic.activity.PickTopicActivity
import com.obrovan.wireless.topic.activity.TopicHomepageActivity
import com.obrovan.wireless.tracker.EventTracker

import jianshu.foundation.bus.BusinessBus
import jianshu.foundation.bus.BusinessBusObject
import jianshu.foundation.event.EventBus

class GroupModuleBusAcceptor(host: String) : BusinessBusObject(host) {
    /**
     * Unknown or null names match no branch and fall through to return null. Every cast assumes
     * the caller passes arguments in the expected order and types. A wrong type throws
     * ClassCastException, and too few arguments throw an index error.
     */
    override fun doBusinessJob(context: Context?, bizName: String?, vararg param: Any): Any? {
        when (bizName) {
            "group/startPostDetail/" -> {
                (param[0] as String?)?.let {
                    PostDetailActivity.launch(context, it, param[1] as String)
                }
            }
            "group/startPostEditorForDraft/" -> {
                // Launching the editor needs an Activity, so any other context, including null,
                // does nothing.
                if (context is Activity) {
                    PostEditorActivity.launch(context, param[0] as Long, param[1] as GroupInfoResp)
                }
            }
            "group/startPostEditorForTopic/" -> {
                if (context is Activity) {
                    val group = param[0] as GroupInfoResp
                    val topic = param[1] as TopicModel
                    // Non-guests go straight to the editor, while guests must join first through
                    // the dialog's callback.
                    if (!group.isGuest()) {
                        PostEditorActivity.launchFromTopicPage(context, group, topic)
                    } else {
                        GroupAttentionDialog.showRemindDialog(context) {
                            joinGroup(context, group)
                        }
                    }
                }
            }
            "group/startGroupDetail/" -> {
                (param[0] as String?)?.let {
                    val name = param[1] as String
                    // The third argument is optional and defaults to true when only two arguments
                    // are passed.
                    val param2 = if (param.size > 2) param[2] as Boolean else true
                    if (null != context) {
                        GroupMainPageActivity.launch(context, it, name, param2)
                    }
                }
            }
            "group/startMyPostsActivity/" ->
                if (context is Activity) {
                    MyPostsActivity.launch(context, param[0] as String?, param[1] as String?)
                }
            "group/startMyMangerGroupActivity/" -> {
                if (context is Activity) {
                    MyMangerGroupActivity.launch(context, param[0] as String?)
                }
            }
            "group/startPostCommentDetailActivity/" -> {
                if (context is Activity) {
                    PostCommentDetailActivity.startForResult(context,
                        param[0] as Long, param[1] as String?)
                }
            }
            "group/startMyLikedPosts/" -> {
                if (context is Activity) {
                    MyLikedPostsActivity.start(context, param[0] as Long)
                }
            }
            "group/startTopicHomepage/" -> {
                TopicHomepageActivity.start(context, param[0] as String?, param[1] as String?)
            }
            "group/startPickTopic/" -> {
                // Arguments are cast before the Activity check, so bad arguments throw even when
                // nothing would launch.
                val id = param[0] as Long?
                val code = param[1] as Int
                if (context is Activity) {
                    PickTopicActivity.start(context, id, code)
                }
            }
            "group/startAllGroup/" -> {
                // Launches the screen and records the analytics event without checking the
                // context.
                AllGroupsActivity.start(context)
                EventTracker.newAnalysisParams("click_island_all")
                    .track()
            }
            "group/filterRepeatedTitle/" -> {
                // This is the only branch that returns a value, and as? makes a non-String
                // argument reach the filter as null rather than throw.
                return GroupUtil.filterRepeatedTitle(param[0] as? String)
            }
            "group/startPostDetailForComment/" -> {
                (param[0] as String?)?.let {
                    PostDetailActivity.launchForComment(context, it, param[1] as String)
                }
            }
            "group/startPostDetailMiddlePage/" -> {
                (param[0] as String?)?.let {
                    PostRelativeMiddlePageActivity.launch(context, it, param[1] as String)
                }
            }
        }
        return null
    }

    override fun doAsyncURLJob(context: Context?, url: String?, resultListener: BusinessBusObject.AsyncCallResultListener?) {

    }

    override fun doAsyncBusinessJob(context: Context?, bizName: String?, resultListener: BusinessBusObject.AsyncCallResultListener?, vararg param: Any) {

    }

    /**
     * Returns an empty string rather than null, unlike the default result of doBusinessJob.
     */
    override fun doURLJob(context: Context?, url: String?): Any {
        return ""
    }

    private fun joinGroup(activity: Activity, groupInfo: GroupInfoResp?) {
        // Without a login, the login screen is requested through the bus and no join request is
        // sent.
        if (!LoginChecker.isLoggedIn()) {
            BusinessBus.post(activity, "login/callCommonLoginActivity")
            return
        }
        val apiService = HttpClientManager.getDefaultRetrofit().create(GroupApiService::class.java)
        // A null group sends an empty slug.
        apiService.requestJoinGroup(groupInfo?.slug ?: "")
                .compose(HttpClientManager.wrapResponse<ResponseBean>())
                .subscribe(object : BaseResponseObserver<ResponseBean>() {
                    override fun onSuccess(t: ResponseBean?) {
                        if (null != groupInfo) {
                            EventBus.getInstance().post(DataRefreshEvent(groupInfo.slug, true))
                            // Sets the role on the caller's own GroupInfoResp object, so code
                            // holding that object sees the change without a reload.
                            groupInfo.group_role = 3
                        }
                    }

                })
    }
}
