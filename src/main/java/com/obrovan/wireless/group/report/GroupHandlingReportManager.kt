/*
 * Loads the moderation options for a report and sends moderation requests about reported group
 * content. To show the options, showReportActionDialog shows a progress dialog and fetches the
 * options through requestReportOptionsData. It then opens a GroupReportListDialog, which passes
 * the user's choice to a caller-supplied lambda. Each other method builds its own GroupApiService
 * and sends one request: hide a post, silence a user, banish a user, hide a comment, or resolve a
 * report. On success each one reports true to an optional callback and shows a toast. The class
 * keeps no state between calls, so it can be shared or created per use.
 */
package com.obrovan.wireless.group.report

import android.app.Dialog
import android.content.Context
import com.sybevik.jianshu.common.util.SafeToast
import com.sybevik.jianshu.common.widget.dialogs.ProgressDialogHelper
import com.sybevik.jianshu.core.http.HttpClientManager
import com.sybevik.jianshu.core.http.apiservices.GroupApiService
import com.sybevik.jianshu.core.http.callback.BaseResponseObserver
import com.sybevik.jianshu.core.http.models.ResponseBean
import com.sybevik.jianshu.core.http.models.group.report.GroupReportActionTypeModel
import com.obrovan.wireless.group.report.dialog.GroupReportListDialog
import jianshu.foundation.callback.ResultCallback
import jianshu.foundation.callback.SingleCallback
import jianshu.foundation.util.StringUtil
import java.util.HashMap

/**
 * Has no fields. Every method makes a fresh Retrofit service from HttpClientManager's default
 * instance, so calls are independent and need no set-up order.
 */
public class GroupHandlingReportManager {

    /**
     * 显示举报处理选项对话框
     */
    public fun showReportActionDialog(
            context: Context,
            reportType: Int,
            dialogTitle: String,
            positiveClick: (dialog: Dialog,
                            type: String,
                            actionTypeModel: GroupReportActionTypeModel?) -> Unit = { _, _, _ -> }) {
        // With the default no-op lambda, confirming in the dialog only closes it.
        showDialog(context, reportType, dialogTitle, positiveClick)
    }

    private fun showDialog(
            context: Context,
            reportType: Int,
            dialogTitle: String,
            positiveClick: (dialog: Dialog,
                            type: String,
                            actionTypeModel: GroupReportActionTypeModel?) -> Unit = { _, _, _ -> }) {
        // The helper is local to this call, so the success and fail branches each hide the
        // progress dialog this call opened.
        val dialogHelper = ProgressDialogHelper()
        dialogHelper.showProgressDialog(context)
        // The report type is sent to the server as the options hierarchy.
        requestReportOptionsData(reportType, object :
                ResultCallback<MutableList<GroupReportActionTypeModel>> {

            override fun success(t: MutableList<GroupReportActionTypeModel>?) {
                dialogHelper.hideProgressDialog()
                // The list may be null. It goes to the dialog unchanged.
                val reportListDialog = GroupReportListDialog(context, t, dialogTitle)
                // The caller's lambda runs first and the dialog is dismissed after it returns. The
                // lambda therefore sees the dialog still open and need not close it itself.
                reportListDialog.setDialogPositiveBtnClickListener { dialog, type, actionTypeModel ->
                    positiveClick(dialog, type, actionTypeModel)
                    reportListDialog.dismiss()
                }
                reportListDialog.show()
            }

            // On failure only the progress dialog is hidden and no option dialog is shown. Any
            // user-facing error comes from the observer's base error handling.
            override fun fail(t: MutableList<GroupReportActionTypeModel>?) {
                dialogHelper.hideProgressDialog()
            }
        })
    }

    /**
     * The callback is nullable. Without one the request is still sent, but its result is dropped.
     */
    public fun requestReportOptionsData(
            hierarchy: Int,
            resultCallback: ResultCallback<MutableList<GroupReportActionTypeModel>>?) {
        val retrofit = HttpClientManager.getDefaultRetrofit()
        val requestOptionsData = retrofit.create(GroupApiService::class.java)
                .requestReportActionOptionsData(hierarchy)
        // wrapResponse is composed before subscribing, so the observer gets the already unwrapped
        // option list and not the raw response.
        requestOptionsData
                .compose(HttpClientManager.wrapResponse())
                .subscribe(object : BaseResponseObserver<List<GroupReportActionTypeModel>>() {
                    override fun onSuccess(t: List<GroupReportActionTypeModel>?) {
                        // The list is copied into a mutable list to match the callback's type. A
                        // null body stays null.
                        resultCallback?.success(t?.toMutableList())
                    }

                    override fun onError(e: Throwable) {
                        // The base error handling runs first. fail gets null because no list
                        // exists on error.
                        super.onError(e)
                        resultCallback?.fail(null)
                    }
                })
    }

    /**
     * Sends a "hide" request for postId. The parameter naming is shifted: actionType is sent under
     * "action_option" and actionOption under "content".
     */
    public fun dismissPost(context: Context,
                           accusationId: Long?,
                           postId: String,
                           actionType: String?,
                           actionOption: String,
                           callback: SingleCallback<Boolean>?) {
        val retrofit = HttpClientManager.getDefaultRetrofit()
        val service = retrofit.create(GroupApiService::class.java)
        val params = HashMap<String, String>()
        params.put("accusation_id", StringUtil.toString(accusationId))
        // A null actionType is sent as an empty string, so the "action_option" key is always in
        // the request.
        params.put("action_option", actionType ?: "")
        params.put("content", actionOption)
        val observable = service.dismissPost(postId, "hide", params)
        observable
                .compose(HttpClientManager.wrapResponse())
                .subscribe(object : BaseResponseObserver<ResponseBean>() {
                    // The callback only ever gets true, and only here. On error it is never
                    // called, so callers must not wait on it to learn about failures.
                    override fun onSuccess(t: ResponseBean?) {
                        callback?.onCallback(true)
                        SafeToast.showShort(context, "帖子已隐藏")
                    }
                })
    }

    /**
     * 禁言此用户
     */
    public fun silenceThisGuy(context: Context,
                              accusationId: Long?,
                              groupId: Long,
                              userId: Long,
                              actionType: String?,
                              actionOption: String,
                              callback: SingleCallback<Boolean>?) {
        val retrofit = HttpClientManager.getDefaultRetrofit()
        val service = retrofit.create(GroupApiService::class.java)
        val params = HashMap<String, String>()
        params.put("accusation_id", StringUtil.toString(accusationId))
        params.put("group_id", StringUtil.toString(groupId))
        params.put("user_id", StringUtil.toString(userId))
        params.put("action_option", actionType ?: "")
        params.put("content", actionOption)
        // "silence" is the action sent with the silenceAuthor call.
        val observable = service.silenceAuthor("silence", params)
        observable
                .compose(HttpClientManager.wrapResponse())
                .subscribe(object : BaseResponseObserver<ResponseBean>() {

                    // The toast uses the passed context, so an Activity context must still be
                    // valid when the response arrives.
                    override fun onSuccess(t: ResponseBean?) {
                        callback?.onCallback(true)
                        SafeToast.showShort(context, "已禁言用户")
                    }
                })
    }

    /**
     * 拉黑此用户
     */
    public fun banishedThisGuy(context: Context,
                               accusationId: Long?,
                               groupId: Long,
                               userId: Long,
                               actionType: String?,
                               actionOption: String,
                               callback: SingleCallback<Boolean>?) {
        val retrofit = HttpClientManager.getDefaultRetrofit()
        val service = retrofit.create(GroupApiService::class.java)
        val params = HashMap<String, String>()
        params.put("accusation_id", StringUtil.toString(accusationId))
        params.put("group_id", StringUtil.toString(groupId))
        params.put("user_id", StringUtil.toString(userId))
        params.put("action_option", actionType ?: "")
        params.put("content", actionOption)
        // "banish" is the action sent with inBlackList.
        val observable = service.inBlackList("banish", params)
        observable
                .compose(HttpClientManager.wrapResponse())
                .subscribe(object : BaseResponseObserver<ResponseBean>() {

                    override fun onSuccess(t: ResponseBean?) {
                        callback?.onCallback(true)
                        SafeToast.showShort(context, "已拉黑用户")
                    }
                })
    }

    /**
     * 隐藏评论
     */
    public fun dismissedPostComment(context: Context,
                                    accusationId: Long?,
                                    commentId: Long?,
                                    actionType: String?,
                                    actionOption: String,
                                    callback: SingleCallback<Boolean>?) {
        val retrofit = HttpClientManager.getDefaultRetrofit()
        val service = retrofit.create(GroupApiService::class.java)
        // The single comment id becomes the commentIds string passed to requestDismissedComment.
        val commentIds = StringUtil.toString(commentId)
        val params = HashMap<String, String>()
        params.put("accusation_id", StringUtil.toString(accusationId))
        params.put("action_option", actionType ?: "")
        params.put("content", actionOption)
        val requestDismissedComment = service.requestDismissedComment(commentIds, params)
        requestDismissedComment
                .compose(HttpClientManager.wrapResponse())
                .subscribe(object : BaseResponseObserver<ResponseBean>() {

                    override fun onSuccess(t: ResponseBean?) {
                        callback?.onCallback(true)
                        SafeToast.showShort(context, "评论已隐藏")
                    }
                })
    }

    /**
     * Unlike the other actions, this builds no parameter map. The nullable accusation id, type and
     * option go to handelGroupReport as they are, with no empty-string default for a null
     * actionType.
     */
    public fun handelReport(context: Context,
                            accusationId: Long?,
                            actionType: String?,
                            actionOption: String?,
                            callback: SingleCallback<Boolean>?) {
        val retrofit = HttpClientManager.getDefaultRetrofit()
        val service = retrofit.create(GroupApiService::class.java)
        val handelGroupReport = service.handelGroupReport(accusationId, actionType, actionOption)
        handelGroupReport
                .compose(HttpClientManager.wrapResponse())
                .subscribe(object : BaseResponseObserver<ResponseBean>() {
                    // Success shows a generic "report handled" toast after the callback is told
                    // true.
                    override fun onSuccess(t: ResponseBean?) {
                        callback?.onCallback(true)
                        SafeToast.showShort(context, "举报已处理")
                    }
                })
    }

    /**
     * Holds shared constants for callers. None of them are read inside this class.
     */
    companion object {

        /**
         * These three string values filter reports by their state.
         */
        public const val STATE_RESOLVED: String = "resolved"
        public const val STATE_UNRESOLVED: String = "unresolved"
        public const val STATE_ALL: String = "all"


        /**
         * These are the integer action codes. Each value is distinct, so callers can tell the
         * actions apart by code.
         */
        public const val HIDE_POST: Int = 1
        public const val SILENCE_AUTHOR: Int = 11
        public const val BANISHED_AUTHOR: Int = 13
        public const val DISCOMMENTABLE: Int = 5
        public const val DISMISSED_POST_COMMENT: Int = 15
        public const val REPORT_POST_OR_COMMENT: Int = 16
        public const val HANDLE_REPORT: Int = 17
    }
}
