/*
 * Lets a group manager lift silences and blocks on group members, starting from a GroupInfoResp
 * passed in the intent. The start helper puts the group under the "KEY_DATA" extra, onCreate reads
 * it back into mGroupInfo, and every presenter and request afterwards takes the group id from
 * there. A tap on an item's action button picks the silence or block flow by its punish action
 * code. That flow shows a dialog with an optional reason and, on confirm, sends a request; only a
 * successful reply removes the row and logs an analytics event. A tap elsewhere on an item opens
 * that user's page.
 */
package com.obrovan.wireless.group.main.activity

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.InputFilter
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.sybevik.jianshu.common.base.adapter.BaseRecyclerViewAdapter
import com.sybevik.jianshu.common.util.DeviceUiUtils
import com.sybevik.jianshu.common.util.SafeToast
import com.sybevik.jianshu.common.widget.dialogs.DialogUtils
import com.sybevik.jianshu.core.http.HttpClientManager
import com.sybevik.jianshu.core.http.apiservices.GroupApiService
import com.sybevik.jianshu.core.http.callback.BaseResponseObserver
import com.sybevik.jianshu.core.http.models.GroupInfoResp
import com.sybevik.jianshu.core.http.models.ResponseBean
import com.sybevik.jianshu.core.http.models.group.IPunishModel
import com.flyco.tablayout.listener.CustomTabEntity
import com.obrovan.group.R
import com.obrovan.wireless.group.main.presenter.ManagePunishListContract
import com.obrovan.wireless.group.main.presenter.ManagePunishUserPresenter
import com.obrovan.wireless.group.main.presenter.PunishUserRecordPresenter
import com.obrovan.wireless.group.main.widget.GroupAttentionDialog
import com.obrovan.wireless.topic.model.TabEntity
import com.obrovan.wireless.tracker.EventTracker
import jianshu.foundation.bus.BusinessBus

class ManagePunishUserActivity : BaseManagePunishActivity() {

    /**
     * Set in onCreate from the intent extra and read by both presenter getters and both requests,
     * so none of them may run before onCreate has assigned it.
     */
    private lateinit var mGroupInfo: GroupInfoResp

    override fun getOnActionBtnClickListener(): BaseRecyclerViewAdapter.OnItemClickedListener? {
        // Resolves the item by adapter position; a null item, or any action code other than the
        // two below, does nothing.
        return BaseRecyclerViewAdapter.OnItemClickedListener { _, position ->
            val item = getPunishItem(position) ?: return@OnItemClickedListener
            // 11: silenced user, 13: blocked user
            when (item.getPunishAction()) {
                11 -> cancelSilence(position, item)
                13 -> cancelBlock(position, item)
            }
        }
    }

    override fun getOnItemClickListener(): BaseRecyclerViewAdapter.OnItemClickedListener? {
        return BaseRecyclerViewAdapter.OnItemClickedListener { _, position ->
            getPunishItem(position)?.let {
                // Routes by bus path to the user's page; an item with no user still posts, with -1
                // as the id.
                BusinessBus.post(this, "mainApps/toUserCenter", it.getPunishUser()?.id ?: -1)
            }
        }
    }

    override fun getTabTitles(): ArrayList<CustomTabEntity> {
        // Two tabs, in this order: the list of users currently punished, then the management
        // record.
        return arrayListOf(TabEntity(getString(R.string.tab_block_user)), TabEntity(getString(R.string.tab_user_manage_record)))
    }

    /**
     * Each call builds a new presenter scoped to the current group through its id, the same as the
     * record presenter below.
     */
    override fun getManageListPresenter(): ManagePunishListContract.Presenter? {
        return ManagePunishUserPresenter().apply { groupId = mGroupInfo.id }
    }

    override fun getManageRecordPresenter(): ManagePunishListContract.Presenter? {
        return PunishUserRecordPresenter().apply { groupId = mGroupInfo.id }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must come before initView so the presenter getters find a group id; the cast fails if
        // the extra is missing or of another type, and start always stores a GroupInfoResp under
        // this key.
        mGroupInfo = intent.getSerializableExtra("KEY_DATA") as GroupInfoResp
        setToolbarTitle(R.string.title_manage_user)
        // The safe call skips wiring the back action when the layout has no iv_nav view.
        findViewById<View>(R.id.iv_nav)?.setOnClickListener { onBackPressed() }
        initView()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.action_explain) {
            val title = getString(R.string.dialog_title_manage_user_explain)
            val message = getString(R.string.dialog_content_manage_user_explain)
            GroupAttentionDialog.showManageExplainDialog(this, title, message) {}
        }
        // The explain item still falls through to super, so its result is what the caller gets.
        return super.onOptionsItemSelected(item)
    }

    private fun cancelSilence(position: Int, punishModel: IPunishModel) {
        val title = getString(R.string.dialog_title_cancel_silence)
        val confirm = getString(R.string.que_ding)
        val cancel = getString(R.string.qu_xiao)
        // Declared outside the callbacks so the confirm and cancel handlers can reach the field
        // that the custom view callback finds; if that callback has not run, it stays null and an
        // empty reason is sent.
        var etReason: EditText? = null

        DialogUtils.showCustomViewDialog(this, title, R.layout.dialog_cancel_punish, confirm, cancel, object : DialogUtils.CustomViewCallback {
            override fun onCustomViewListener(customDialogView: View) {
                etReason = customDialogView.findViewById(R.id.et_reason)
                // Caps the reason at MAX_REASON_COUNT characters; pasting 250 characters keeps
                // only the first 200.
                etReason?.filters = arrayOf(InputFilter.LengthFilter(MAX_REASON_COUNT))
                // A user without a nickname is named as an empty string in the message.
                customDialogView.findViewById<TextView>(R.id.tv_message).text = getString(R.string.dialog_message_cancel_silence, punishModel.getPunishUser()?.nickname
                        ?: "")
            }
        }, object : DialogUtils.DialogShowCallback {
            override fun onDialogShowListener(dialog: AlertDialog) {
                // Setting this listener replaces AlertDialog's automatic dismiss on the positive
                // button, which is why dismiss is called by hand after hiding the keyboard and
                // starting the request.
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener {
                    DeviceUiUtils.toggleKeyboardForView(etReason, false)
                    requestCancelSilence(position, punishModel, etReason)
                    dialog.dismiss()
                }
            }
        }, object : DialogUtils.NegativeCallback {
            override fun onNegativeCallback() {
                // Only hides the keyboard; no request is made and the list is left as it was.
                DeviceUiUtils.toggleKeyboardForView(etReason, false)
            }
        })
    }

    /**
     * Same dialog flow as cancelSilence, with the block title and message, and its confirm leads
     * to requestCancelBlock instead.
     */
    private fun cancelBlock(position: Int, punishModel: IPunishModel) {
        val title = getString(R.string.dialog_title_cancel_block)
        val confirm = getString(R.string.que_ding)
        val cancel = getString(R.string.qu_xiao)
        var etReason: EditText? = null

        DialogUtils.showCustomViewDialog(this, title, R.layout.dialog_cancel_punish, confirm, cancel, object : DialogUtils.CustomViewCallback {
            override fun onCustomViewListener(customDialogView: View) {
                etReason = customDialogView.findViewById(R.id.et_reason)
                etReason?.filters = arrayOf(InputFilter.LengthFilter(MAX_REASON_COUNT))
                customDialogView.findViewById<TextView>(R.id.tv_message).text = getString(R.string.dialog_message_cancel_block, punishModel.getPunishUser()?.nickname
                        ?: "")
            }
        }, object : DialogUtils.DialogShowCallback {
            override fun onDialogShowListener(dialog: AlertDialog) {
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener {
                    DeviceUiUtils.toggleKeyboardForView(etReason, false)
                    requestCancelBlock(position, punishModel, etReason)
                    dialog.dismiss()
                }
            }
        }, object : DialogUtils.NegativeCallback {
            override fun onNegativeCallback() {
                DeviceUiUtils.toggleKeyboardForView(etReason, false)
            }
        })
    }

    private fun requestCancelSilence(position: Int, punishModel: IPunishModel, etReason: EditText?) {
        // Sends the cancel_silence operation with the group id, the user id (or -1 when the item
        // has no user) and the typed reason (empty when there is none), all as strings.
        HttpClientManager.getDefaultRetrofit().create(GroupApiService::class.java)
                .silenceAuthor("cancel_silence", mapOf("group_id" to mGroupInfo.id.toString(), "user_id" to (punishModel.getPunishUser()?.id
                        ?: -1L).toString(), "content" to (etReason?.text?.toString() ?: "")))
                .compose(HttpClientManager.wrapResponse())
                .subscribe(object : BaseResponseObserver<ResponseBean>() {
                    // There is no failure override here, so the row is removed only on a
                    // successful reply, at the position captured when the dialog opened.
                    override fun onSuccess(t: ResponseBean?) {
                        SafeToast.showShort(this@ManagePunishUserActivity, "已取消禁言")
                        removePunishItem(position)
                        //是否取消禁言成功
                        val params = EventTracker.newAnalysisParams("cancel_banned_island_user")
                        params.putParam("island", mGroupInfo.name)
                        params.send()
                    }
                })
    }

    private fun requestCancelBlock(position: Int, punishModel: IPunishModel, etReason: EditText?) {
        // Same shape as requestCancelSilence, but lifts a block through the inBlackList call with
        // the free operation and logs its own event name.
        HttpClientManager.getDefaultRetrofit().create(GroupApiService::class.java)
                .inBlackList("free", mapOf("group_id" to mGroupInfo.id.toString(), "user_id" to (punishModel.getPunishUser()?.id
                        ?: -1L).toString(), "content" to (etReason?.text?.toString() ?: "")))
                .compose(HttpClientManager.wrapResponse())
                .subscribe(object : BaseResponseObserver<ResponseBean>() {
                    override fun onSuccess(t: ResponseBean?) {
                        SafeToast.showShort(this@ManagePunishUserActivity, "已解除拉黑")
                        removePunishItem(position)
                        //是否解除拉黑成功
                        val params = EventTracker.newAnalysisParams("cancel_blacklist_island_user")
                        params.putParam("island", mGroupInfo.name)
                        params.send()
                    }
                })
    }

    companion object {
        /**
         * Upper bound, in characters, for the reason typed in either dialog.
         */
        const val MAX_REASON_COUNT = 200

        fun start(context: Context, groupInfo: GroupInfoResp?) {
            // A null group opens nothing and shows no error.
            if (groupInfo == null) {
                return
            }
            val intent = Intent(context, ManagePunishUserActivity::class.java)
            intent.putExtra("KEY_DATA", groupInfo)
            context.startActivity(intent)
        }
    }
}
