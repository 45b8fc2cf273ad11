/*
 * Handles group membership checks before post actions, and strips a trailing CONST_GROUP_TEXT from
 * group names. isGroupGuest treats role 0 as a guest and shows a dialog whose confirm button calls
 * joinGroup. joinGroup either asks for confirmation first or joins directly, then checks login and
 * sends one network request at a time. The shared isRequesting flag is reset in both observer
 * callbacks.
 */
package com.obrovan.wireless.group.util

import android.app.Activity
import com.sybevik.jianshu.common.AppContext
import com.sybevik.jianshu.common.base.activity.BaseJianShuActivity
import com.sybevik.jianshu.common.rxjava.events.DataRefreshEvent
import com.sybevik.jianshu.core.http.HttpClientManager
import com.sybevik.jianshu.core.http.apiservices.GroupApiService
import com.sybevik.jianshu.core.http.callback.BaseResponseObserver
import com.sybevik.jianshu.core.http.error.Error
import com.sybevik.jianshu.core.http.models.PostDetailResp
import com.sybevik.jianshu.core.http.models.ResponseBean
import com.sybevik.jianshu.core.utils.LoginChecker
import com.obrovan.group.R
import com.obrovan.wireless.group.main.widget.GroupAttentionDialog
import jianshu.foundation.bus.BusinessBus
import jianshu.foundation.event.EventBus

class GroupUtil {
    companion object {
        val CONST_GROUP_TEXT = "小岛"
        /**
         * Shared by every caller; it is true from when a join request is sent until its observer
         * reports success or error.
         */
        var isRequesting = false

        // Drops a trailing CONST_GROUP_TEXT from the group name
        fun filterRepeatedTitle(groupName: String?): String? {
            val title = groupName
                ?.run {
                    // The length > 1 check matters because a one-character name makes lastIndexOf
                    // return -1, which equals length - 2 and would match by mistake.
                    if (length > 1 && lastIndexOf(CONST_GROUP_TEXT) == length - CONST_GROUP_TEXT.length) this else null
                }
            // dropLast(2) removes the two-character CONST_GROUP_TEXT, so a name that equals it
            // becomes empty; a name without the suffix is returned unchanged.
            return title?.dropLast(2) ?: groupName
        }

        fun isGroupGuest(type: Int, activity: Activity?, postInfo: PostDetailResp?): Boolean {
            val role = postInfo?.group?.group_role
            // Returns true even when activity is null and no dialog appears, so callers still
            // stop.
            if (role != null && role == 0) {
                activity?.let {
                    val dialog = GroupAttentionDialog(it).apply {
                        setDialogTitle(it.getString(R.string.dialog_attention))
                        setDialogContent(when (type) {
                            // Type 1002 selects the members-only comment message; any other type
                            // leaves the content empty.
                            1002 -> AppContext.getContext()?.getString(R.string.only_member_comment) ?: ""
                            else -> ""
                        })
                        setDialogPositiveBtnText(it.getString(R.string.join_in))
                        setDialogPositiveBtnClickListener { joinGroup(activity as BaseJianShuActivity, postInfo) }
                        setDialogNegativeBtnText(it.getString(R.string.think_about_it))
                    }
                    dialog.show()
                }
                return true
            }
            return false
        }

        fun joinGroup(activity: BaseJianShuActivity?, detailInfo: PostDetailResp?) {
            fun requestJoin(postDetailResp: PostDetailResp) {
                if (!LoginChecker.isLoggedIn()) {
                    BusinessBus.post(activity, "login/callCommonLoginActivity")
                } else {
                    // Ignores taps while an earlier join is still pending.
                    if (isRequesting) {
                        return
                    }
                    isRequesting = true

                    (activity as BaseJianShuActivity).showLargeProgress()
                    // A missing group slug is sent as an empty string.
                    HttpClientManager.getDefaultRetrofit().create(GroupApiService::class.java).requestJoinGroup(
                            postDetailResp.group?.slug ?: "").compose(HttpClientManager.wrapResponse<ResponseBean>())?.subscribe(
                            object : BaseResponseObserver<ResponseBean>() {
                                override fun onSuccess(t: ResponseBean?) {
                                    (activity as? BaseJianShuActivity)?.dismissLargeProgress()
                                    isRequesting = false
                                    postDetailResp.group?.run {
                                        // Listeners are told to refresh the joined group; this is
                                        // skipped when the group is null.
                                        EventBus.getInstance().post(DataRefreshEvent(slug, true))
                                    }
                                }

                                override fun onError(errorCode: Int, errorMsg: String?, errorList: MutableList<Error>?) {
                                    // Base handling runs first, then the progress view and the
                                    // flag are reset so a later join can proceed.
                                    super.onError(errorCode, errorMsg, errorList)
                                    (activity as? BaseJianShuActivity)?.dismissLargeProgress()
                                    isRequesting = false
                                }
                            }
                    )
                }
            }

            detailInfo?.run {
                when (group?.group_role) {
                    // Roles 1, 2 and 3 go through the leave dialog, which calls requestJoin only
                    // on confirm; a null or other role does nothing.
                    3, 1, 2 -> {
                        GroupAttentionDialog.showLeaveDialog(activity as Activity) { requestJoin(detailInfo) }
                    }
                    // 0 is a guest of the group
                    0 -> {
                        requestJoin(detailInfo)
                    }
                }
            }
        }
    }
}
