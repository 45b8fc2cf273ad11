/*
 * Lets the user view and change a group's post hint, the placeholder text stored as
 * post_placeholder on the GroupInfoResp passed in through start. onCreate shows the stored hint,
 * and the edit link opens a dialog whose EditText is kept in etPostHintInDialog. The dialog's
 * positive button calls submitPostHint, which reads that field, so submitPostHint only works after
 * the dialog view has been built. A successful save updates mPostHint and the screen, posts an
 * OnEditGroupInfoEvent carrying the new hint on the EventBus and records an analytics event.
 */
package com.obrovan.wireless.group.main.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.InputFilter
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.sybevik.jianshu.common.base.activity.BaseJianShuActivity
import com.sybevik.jianshu.common.rxjava.events.OnEditGroupInfoEvent
import com.sybevik.jianshu.common.util.DeviceUiUtils
import com.sybevik.jianshu.common.util.SafeToast
import com.sybevik.jianshu.common.widget.dialogs.DialogUtils
import com.sybevik.jianshu.core.http.HttpClientManager
import com.sybevik.jianshu.core.http.apiservices.GroupApiService
import com.sybevik.jianshu.core.http.callback.BaseResponseObserver
import com.sybevik.jianshu.core.http.error.Error
import com.sybevik.jianshu.core.http.models.GroupInfoResp
import com.obrovan.group.R
import com.obrovan.wireless.tracker.EventTracker
import jianshu.foundation.event.EventBus

class GroupPostHintActivity : BaseJianShuActivity(), View.OnClickListener {

    /**
     * Last hint shown on screen; it also prefills the edit dialog.
     */
    private var mPostHint: String? = null

    private lateinit var mGroupInfo: GroupInfoResp

    private lateinit var tvPostHint: TextView
    private lateinit var tvEditPostHint: TextView

    private lateinit var etPostHintInDialog: EditText

    private fun showPostHint(hint: String?) {
        mPostHint = hint
        // A null or empty hint shows the default_post_hint string, formatted with a sample phrase,
        // while mPostHint keeps the empty value so the dialog opens blank.
        tvPostHint.text = if (mPostHint != null && mPostHint!!.isNotEmpty()) mPostHint else
            getString(R.string.default_post_hint, "今天有什么有趣日常？")
    }

    private fun showEditDialog() {
        val title = getString(R.string.title_modify_post_hint)
        val okText = getString(R.string.que_ding)
        val cancelText = getString(R.string.qu_xiao)
        DialogUtils.showCustomViewDialog(this, title, R.layout.dialog_edit_group_post_hint,
                okText, cancelText,
                object : DialogUtils.CustomViewCallback {
                    override fun onCustomViewListener(view: View) {
                        (view.findViewById<View>(R.id.et_content) as EditText).run {
                            setText(mPostHint ?: "")
                            setSelection(length())
                            requestFocus()
                            // The length filter is set after setText, so a stored hint longer than
                            // MAX_LENGTH is kept as it is, and only later edits are capped at 20
                            // characters.
                            filters = arrayOf(InputFilter.LengthFilter(MAX_LENGTH))
                            // Kept in a field because the button callbacks and submitPostHint read
                            // this view after this callback has returned.
                            etPostHintInDialog = this
                            DeviceUiUtils.toggleKeyboardForView(etPostHintInDialog, true)
                        }
                    }
                },
                object : DialogUtils.DialogShowCallback {
                    override fun onDialogShowListener(dialog: AlertDialog) {
                        // The positive button's listener is replaced once the dialog is shown, so
                        // confirming hides the keyboard, submits and then dismisses the dialog
                        // explicitly.
                        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
                            DeviceUiUtils.toggleKeyboardForView(etPostHintInDialog, false)
                            submitPostHint()
                            dialog.dismiss()
                        }
                    }
                },
                object : DialogUtils.NegativeCallback {
                    override fun onNegativeCallback() {
                        // Cancelling only hides the keyboard; nothing is sent and the shown hint
                        // stays as it was.
                        DeviceUiUtils.toggleKeyboardForView(etPostHintInDialog, false)
                    }
                })
    }

    fun submitPostHint() {
        // The hint is read before the request and reused in onSuccess, so the screen shows what
        // was sent rather than anything from the response.
        val hint = etPostHintInDialog.text.toString()
        showLargeProgress()
        HttpClientManager.getDefaultRetrofit().create(GroupApiService::class.java)
                .editGroupInfo(mGroupInfo.slug ?: "", mapOf("post_placeholder" to hint))
                .compose(HttpClientManager.wrapResponse<GroupInfoResp>())
                .subscribe(object : BaseResponseObserver<GroupInfoResp>() {
                    override fun onError(errorCode: Int, errorMsg: String?, errorList: MutableList<Error>?) {
                        // The base observer reports the failure, and the displayed hint stays
                        // unchanged.
                        super.onError(errorCode, errorMsg, errorList)
                        dismissLargeProgress()
                    }
                    override fun onSuccess(t: GroupInfoResp?) {
                        dismissLargeProgress()
                        SafeToast.showShort(this@GroupPostHintActivity, "修改成功")
                        showPostHint(hint)
                        EventBus.getInstance().post(OnEditGroupInfoEvent(OnEditGroupInfoEvent.EDIT_POST_HINT, hint))
                        EventTracker.newAnalysisParams("set_island_post_hint").track()
                    }
                })
    }

    override fun onClick(v: View?) {
        // Only the edit link opens the dialog; clicks on the hint text itself match no branch.
        when (v?.id) {
            R.id.tv_edit_post_hint -> showEditDialog()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_post_hint)
        // start refuses a null groupInfo, so this cast expects the activity to have been opened
        // through start.
        mGroupInfo = intent?.getSerializableExtra("KEY_DATA") as GroupInfoResp
        setToolbarTitle(R.string.title_group_post_hint)
        findViewById<View>(R.id.iv_nav)?.setOnClickListener { onBackPressed() }

        tvPostHint = mViewBuilder.setId(R.id.tv_post_hint).build()
        tvEditPostHint = mViewBuilder.setId(R.id.tv_edit_post_hint).build()
        tvPostHint.setOnClickListener(this)
        tvEditPostHint.setOnClickListener(this)
        showPostHint(mGroupInfo.post_placeholder)
    }

    /**
     * The base navigation icon is off; the layout's iv_nav view, wired in onCreate, handles back
     * instead.
     */
    override fun showNavigationIcon() = false

    companion object {

        const val MAX_LENGTH = 20

        fun start(context: Context?, groupInfo: GroupInfoResp?) {
            // Returns without starting anything when either argument is null.
            if (context == null || groupInfo == null) {
                return
            }
            val intent = Intent(context, GroupPostHintActivity::class.java)
            intent.putExtra("KEY_DATA", groupInfo)
            context.startActivity(intent)
        }
    }
}
