/*
 * Lets the user pick a reward type for the target in mUser. Candy (type 1002) opens a RewardDialog
 * right away. Shell (type 1001) first fetches shell settings from the API and passes them to the
 * RewardDialog. Shell can be clicked only when the current user and the target both have WeChat
 * and phone bound; otherwise the shell entry is grayed out and a second action offers to bind
 * accounts or to message the target. Every forward shows the new dialog, posts an analytics event
 * and then hands the dialog to mOnForwardDiaglogListener.
 */
package com.sybevik.jianshu.jspay.reward

import android.app.Dialog
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.sybevik.jianshu.common.base.activity.BaseJianShuActivity
import com.sybevik.jianshu.core.http.HttpClientManager
import com.sybevik.jianshu.core.http.callback.BaseResponseObserver
import com.sybevik.jianshu.core.http.error.Error
import com.sybevik.jianshu.core.http.models.BaseResponseModel
import com.sybevik.jianshu.core.http.models.RewardShellResp
import com.sybevik.jianshu.core.http.models.UserRB
import com.sybevik.jianshu.core.http.models.article.RewardTargetModel
import com.sybevik.jianshu.core.user.UserManager
import com.sybevik.jianshu.core.utils.LoginChecker
import com.sybevik.jianshu.jspay.R
import jianshu.foundation.bus.BusinessBus

class ChooseRewardTypeDialog(var mActivity: BaseJianShuActivity, var mUser: RewardTargetModel?) : Dialog(mActivity, R.style.MySimpleDialog) {

    /**
     * Receives every RewardDialog this chooser opens, after it is already shown; by default it
     * does nothing.
     */
    var mOnForwardDiaglogListener: (RewardDialog) -> Unit = {}


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_reward_method)
        // This may return early without registering the shell click, which leaves the grayed shell
        // entry with no listener at all.
        initRewardRemindInfoUI()
        registerRewardCandyClickFun()
    }

    private fun initRewardRemindInfoUI() {
        val myInfo = UserManager.getInstance().currentUser
        // The current user's own binding is checked first, so when neither side is bound the bind
        // prompt wins over the remind prompt; a null current user skips this branch.
        if (myInfo != null && !myInfo.isBindWechatAndPhone()) {
            findViewById<TextView>(R.id.tv_bind_account).visibility = View.GONE
            findViewById<TextView>(R.id.tv_more_action).visibility = View.VISIBLE
            findViewById<TextView>(R.id.reward_shell).setTextColor(Color.parseColor("#888888"))
            findViewById<TextView>(R.id.reward_shell).setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_admire_shell_gray, 0, 0, 0)
            findViewById<TextView>(R.id.tv_more_action)?.let {
                it.text = mActivity.getText(R.string.bind_wechat_phone)
                it.setOnClickListener {
                    // Sends the user's phone number and WeChat nickname along the bind route, then
                    // closes the chooser.
                    BusinessBus.post(null, "login/callBindWeChatOrMobilActivityWithUserInfo", myInfo.mobile_number, myInfo.wechat_nickname)
                    dismiss()
                }
            }
            return
        }
        // 被打赏人未绑定微信和手机，提示用户
        if (null != mUser && !mUser!!.isBindWechatAndPhone()) {
            findViewById<TextView>(R.id.tv_bind_account).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_more_action).visibility = View.VISIBLE

            findViewById<TextView>(R.id.reward_shell).setTextColor(Color.parseColor("#888888"))
            findViewById<TextView>(R.id.reward_shell).setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_admire_shell_gray, 0, 0, 0)
            findViewById<TextView>(R.id.tv_more_action)?.let {
                it.text = mActivity.getText(R.string.send_msg_to_remind_he)
                it.setOnClickListener {
                    sendJianMsg()
                    dismiss()
                }
            }
            return
        }
        // Reached only when neither check returned, so shell is clickable only for fully bound
        // accounts.
        registerRewardShellClickFun()
    }

    private fun registerRewardShellClickFun() {
        findViewById<TextView>(R.id.reward_shell).setOnClickListener {
            requestJSShellSetting {
                // The fetched settings, possibly null, go to the shell dialog; dismiss runs only
                // on success, so a failed request leaves the chooser open.
                forwardToSpecificDialog(1001, it)
                dismiss()
            }
        }
    }

    private fun registerRewardCandyClickFun() {
        findViewById<TextView>(R.id.reward_candy).setOnClickListener {
            forwardToSpecificDialog(1002, null)
            dismiss()
        }
    }

    fun forwardToSpecificDialog(rewardType: Int, shellModel: RewardShellResp?) {
        // When shellModel is null, as for candy, the RewardDialog gets no shell settings.
        val dialog = RewardDialog(mActivity, 2, rewardType)
        if (null != shellModel) {
            dialog.setShellResp(shellModel)
        }

        dialog.show()

        // The event and the listener both run after show, so the listener always receives a
        // visible dialog.
        sendAnalysisEvent(rewardType)
        mOnForwardDiaglogListener.invoke(dialog)
    }

    fun sendAnalysisEvent(rewardType: Int) {
        // Nothing is sent without a target. For example, type 1002 on a "reward_article" target
        // posts click_reward_note_sugar with the article title, and any other target posts the
        // user event with the nickname; type 1001 for a non-article sends no value; other types
        // send nothing.
        val rewardTarget = mUser ?: return
        if (rewardType == 1002) {
            if (rewardTarget.getRewardTarget() == "reward_article") {
                BusinessBus.post(mActivity, "middle/send_analysis_envent", "click_reward_note_sugar", mUser?.getArticleTitle())
            } else {
                BusinessBus.post(mActivity, "middle/send_analysis_envent", "analysis_click_reward_user", mUser?.getNickname())
            }

        } else if (rewardType == 1001) {
            if (rewardTarget.getRewardTarget() == "reward_article") {
                BusinessBus.post(mActivity, "middle/send_analysis_envent", "click_reward_note_shell", mUser?.getArticleTitle())
            } else {
                BusinessBus.post(mActivity, "middle/send_analysis_envent", "analysis_reward_writer_shell")
            }
        }
    }

    internal fun requestJSShellSetting(successListener: (RewardShellResp?) -> Unit) {
        // The progress indicator is hidden in both the success and the error callbacks, so it
        // never stays on screen after the request ends.
        mActivity.showLargeProgress()
        HttpClientManager.getApiService().getRewardShellSetting().compose(HttpClientManager.wrapResponse<RewardShellResp>()).compose(mActivity.bindUntilDestroy<BaseResponseModel<RewardShellResp>>()).subscribe(object : BaseResponseObserver<RewardShellResp>() {
            override fun onSuccess(resp: RewardShellResp?) {
                mActivity.dismissLargeProgress()
                successListener.invoke(resp)
            }

            // On error only the base handling runs and successListener is never called.
            override fun onError(errorCode: Int, errorMessage: String?, errorList: List<Error>?) {
                super.onError(errorCode, errorMessage, errorList)
                mActivity.dismissLargeProgress()
            }
        })
    }

    private fun sendJianMsg() {
        // A user who is not logged in is sent to login instead of chat; a null mUser does nothing.
        if (!LoginChecker.isLoggedIn()) {
            BusinessBus.post(mActivity, "login/start_login")
            return
        }
        mUser?.let {
            // Only the target's id, nickname and avatar are copied for the chat route.
            val sendUser = UserRB()
            sendUser.id = it.getId()
            sendUser.nickname = it.getNickname()
            sendUser.avatar = it.getAvatar()

            BusinessBus.post(mActivity, "mainApps/callChatMessagesActivity", sendUser)
        }
    }
}
