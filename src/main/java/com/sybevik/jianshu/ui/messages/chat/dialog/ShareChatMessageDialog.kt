/*
 * Shows a dialog that previews a chat message to be shared with one user, along with that user's
 * name, avatar and a box for an extra note. The constructor only stores its arguments. onCreate
 * sets the layout, and then initView finds the views and wires the buttons. Pressing send
 * dismisses the dialog, shows a progress dialog and calls shareChatMessage, which posts the
 * message and then the note through send, one after the other. The toast and mCallback fire only
 * when every attempted send succeeds.
 */
package com.sybevik.jianshu.ui.messages.chat.dialog

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.sybevik.jianshu.R
import com.sybevik.jianshu.common.glide.ImageLoader
import com.sybevik.jianshu.common.util.DeviceUiUtils
import com.sybevik.jianshu.common.util.SafeToast
import com.sybevik.jianshu.common.widget.dialogs.ProgressDialogHelper
import com.sybevik.jianshu.core.http.ApiManager
import com.sybevik.jianshu.core.http.callback.DefaultHttpCallback
import com.sybevik.jianshu.core.http.models.ChatMessage

import java.util.HashMap

import jianshu.foundation.callback.SingleCallback
import jianshu.foundation.util.ImageUrlUtil
import jianshu.foundation.util.KeyboardUtil

class ShareChatMessageDialog(context: Context, msg: String?, userId: Long, userName: String?, userIcon: String?) :
        Dialog(context) {
    /**
     * This is the constructor's context. It is reused for the progress dialog, which casts it to
     * Activity, and for the success toast.
     */
    var mContent: Context
    var mSharechatMsg: String?
    var userName: String?
    var userIconUrl: String?
    var mUserId: Long
    var userIconTv: ImageView? = null
    var userNameTv: TextView? = null
    var chatMsgTv: TextView? = null
    var leaveMessageEt: EditText? = null
    var leaveMsg: String? = null
    var cancelTv: TextView? = null
    var sendMsgTv: TextView? = null
    var mDialogHelper: ProgressDialogHelper? = null
    /**
     * This callback is only ever told true, and only from toast. A failed send never calls it.
     */
    var mCallback: SingleCallback<Boolean>? = null

    init {
        mContent = context
        mSharechatMsg = msg
        this.userName = userName
        userIconUrl = userIcon
        mUserId = userId
    }

    fun setCallback(mCallback: SingleCallback<Boolean>?) {
        this.mCallback = mCallback
    }

    fun initView() {
        userIconTv = findViewById<ImageView>(R.id.icon)
        userNameTv = findViewById<TextView>(R.id.user_name)
        chatMsgTv = findViewById<TextView>(com.obrovan.haruki.R.id.tv_chat_message)
        leaveMessageEt = findViewById<EditText>(R.id.input_leave_message)
        cancelTv = findViewById<TextView>(R.id.tv_cancel)
        sendMsgTv = findViewById<TextView>(com.obrovan.haruki.R.id.tv_send)
        chatMsgTv?.text = mSharechatMsg
        userNameTv?.text = userName
        // 32 dp converted to pixels gives both thumbnail dimensions, so a square avatar thumbnail
        // is requested.
        val size = DeviceUiUtils.dpToPx(32f)
        ImageLoader.loadAvatar(context, userIconTv, ImageUrlUtil.thumbnailUrl(userIconUrl, size, size))
        cancelTv?.setOnClickListener {
            KeyboardUtil.hideKeyboard(leaveMessageEt)
            dismiss()
        }
        sendMsgTv?.setOnClickListener {
            dismiss()
            KeyboardUtil.hideKeyboard(leaveMessageEt)
            // A new helper is made on every send press and kept in a field, so that each branch of
            // shareChatMessage can hide it.
            mDialogHelper = ProgressDialogHelper()
            mDialogHelper?.showProgressDialog(mContent as Activity) //Use for progress Dialog
            shareChatMessage()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before initView runs, because initView's findViewById calls
        // search this content.
        setContentView(com.obrovan.haruki.R.layout.chat_share_chat_message_dialog_layout)
        initView()
    }

    /**
     * Posts one message to mUserId and reports the result to callback. For example, user id 42
     * with content "hi" becomes opposite_user_id "42" and content "hi". The content must be
     * non-null because of the !!, and both callers pass only non-empty text.
     */
    fun send(content: String?, callback: SingleCallback<Boolean>?) {
        val params = HashMap<String, String>()
        params.put("opposite_user_id", mUserId.toString())
        params.put("content", content!!)
        ApiManager.getInstance().sendChatMessage(params, object : DefaultHttpCallback<ChatMessage>() {
            // The inherited onFailure runs before the callback is told false.
            override fun onFailure(code: Int, msg: String?) {
                super.onFailure(code, msg)
                if (callback != null) {
                    callback.onCallback(false)
                }
            }

            override fun onSuccess(model: ChatMessage?) {
                if (callback != null) {
                    callback.onCallback(true)
                }
            }
        })
    }

    fun shareChatMessage() {
        // The note text is captured once here, before any request is made.
        leaveMsg = leaveMessageEt?.text?.toString()
        if(!mSharechatMsg.isNullOrEmpty()) {
            // The shared message goes first. The note is sent only inside its success callback, so
            // the note is never sent unless the shared message succeeded.
            send(mSharechatMsg, object : SingleCallback<Boolean> {
                override fun onCallback(isSuccess: Boolean) {
                    if (isSuccess) {
                        if (!leaveMsg.isNullOrEmpty()) {
                            send(leaveMsg, object : SingleCallback<Boolean> {
                                override fun onCallback(success: Boolean) {
                                    if (success) {
                                        toast()
                                    }
                                    // The progress dialog is hidden whether or not the note was
                                    // sent, but only a successful note leads to the toast.
                                    mDialogHelper?.hideProgressDialog()
                                }
                            })
                        } else {
                            mDialogHelper?.hideProgressDialog()
                            toast()
                        }
                    } else {
                        mDialogHelper?.hideProgressDialog()
                    }
                }
            })
        } else {
            // When there is nothing to share, no request is made and the progress dialog is simply
            // hidden.
            mDialogHelper?.hideProgressDialog()
        }
    }

    fun toast() {
        SafeToast.showShort(mContent, "发送成功")
        mCallback?.onCallback(true)
    }
}
