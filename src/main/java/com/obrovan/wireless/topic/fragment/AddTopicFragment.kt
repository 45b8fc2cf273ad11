/*
 * Lets the user create a topic in the host's group. The title bar's publish action checks the
 * title and sends the title and description for the group id to GroupApiService.addTopic. On
 * success it notifies the host callback and posts an OnTopicChangeEvent. initView must run first,
 * because it takes both the group data and the callback from the host activity and wires up the
 * inputs and the publish action. The isShouldBack flag links the request result and the discard
 * dialog to onBackPressed.
 */
package com.obrovan.wireless.topic.fragment

import android.app.Activity
import android.text.InputFilter
import android.text.TextUtils
import android.view.View
import android.widget.EditText

import com.sybevik.jianshu.common.base.fragment.BaseJianShuFragment
import com.sybevik.jianshu.common.rxjava.events.OnTopicChangeEvent
import com.sybevik.jianshu.common.util.SafeToast
import com.sybevik.jianshu.common.view.FragmentTitleBar
import com.sybevik.jianshu.common.widget.dialogs.DialogUtils
import com.sybevik.jianshu.core.http.HttpClientManager
import com.sybevik.jianshu.core.http.apiservices.GroupApiService
import com.sybevik.jianshu.core.http.callback.BaseResponseObserver
import com.sybevik.jianshu.core.http.error.Error
import com.sybevik.jianshu.core.http.models.TopicModel
import com.obrovan.group.R
import com.obrovan.wireless.topic.contract.IGroupData
import com.obrovan.wireless.topic.contract.ManageTopicContract
import com.obrovan.wireless.tracker.EventTracker

import jianshu.foundation.event.EventBus
import jianshu.foundation.util.KeyboardUtil

class AddTopicFragment : BaseJianShuFragment() {
    private var etTopicTitle: EditText? = null
    private var etTopicDesc: EditText? = null
    /**
     * Assigned only in initView, which is also where the publish action that reads groupId is
     * wired.
     */
    private lateinit var mData: IGroupData

    private lateinit var titleBar: FragmentTitleBar
    private var mCallback: ManageTopicContract.Callback? = null
    /**
     * Becomes true after a successful publish or a confirmed discard, and from then on
     * onBackPressed skips the discard dialog.
     */
    private var isShouldBack = false

    private fun addTopic() {
        val editTopicName: String? = etTopicTitle?.text?.toString()
        // TextUtils.isEmpty is true for both null and "", so past this point the title is
        // non-null, which the !! below relies on. The description has no such check and may be
        // sent empty or null.
        if (TextUtils.isEmpty(editTopicName)) {
            SafeToast.showShort(context, getString(R.string.tips_write_topic_title))
            return
        }
        showLargeProgress()
        val editTopicContent: String? =  etTopicDesc?.text?.toString()
        HttpClientManager.getDefaultRetrofit().create(GroupApiService::class.java)
            .addTopic(mData.groupId, editTopicName!!, editTopicContent)
            .compose(bindUntilDestroy())
            .compose(HttpClientManager.wrapResponse())
            .subscribe(object : BaseResponseObserver<TopicModel>() {
                override fun onError(errorCode: Int, errorMsg: String?, errorList: List<Error?>?) {
                    super.onError(errorCode, errorMsg, errorList)
                    dismissLargeProgress()
                }

                override fun onSuccess(topic: TopicModel?) {
                    isShouldBack = true
                    dismissLargeProgress()
                    SafeToast.showShort(context, getString(R.string.tips_add_topic_successful))
                    // The host is told only about a non-null topic, but the change event below is
                    // posted even when the topic is null.
                    if (topic != null && mCallback != null) {
                        mCallback!!.onAddTopicSuccess(topic)
                    }
                    EventBus.getInstance().post(OnTopicChangeEvent(true, true, topic))
                    EventTracker.newAnalysisParams("add_island_topic").track()
                }
            })
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_add_or_edit_topic
    }

    override fun initView(rootView: View?) {
        super.initView(rootView)
        // The host activity has to implement IGroupData and ManageTopicContract.Callback, or these
        // casts throw.
        mData = activity as IGroupData
        mCallback = activity as ManageTopicContract.Callback?
        etTopicTitle = rootView?.findViewById(R.id.et_topic_title)
        etTopicDesc = rootView?.findViewById(R.id.et_topic_desc)
        // The input filters cap titles at 20 characters and descriptions at 200.
        etTopicTitle?.filters = arrayOf(InputFilter.LengthFilter(20))
        etTopicDesc?.filters = arrayOf(InputFilter.LengthFilter(200))
        // With no attached activity, the title bar and its publish action are never set up.
        val activity = activity ?: return
        titleBar =  FragmentTitleBar(activity, rootView).apply {
            setTitle(R.string.title_add_topic)
            setRightActionText(R.string.publish_topic)
            setRightActionTextColor(activity.resources.getColor(R.color.red_ea6f5a))
            setRightActionListener(View.OnClickListener { addTopic() })
        }
    }

    override fun onBackPressed(): Boolean {
        // For example, before publishing, an empty title with description "x" shows the dialog and
        // returns false. After a successful publish, the flag makes this return true at once.
        if (!isShouldBack && (!TextUtils.isEmpty(etTopicTitle?.text) || !TextUtils.isEmpty(etTopicDesc?.text))) {
            val title = getString(R.string.dialog_title_exit_edit)
            val message = getString(R.string.dialog_message_exit_edit)
            val positiveLabel = getString(R.string.give_up)
            DialogUtils.showConfirmDialog(context, title, message, positiveLabel, object : com.sybevik.jianshu.common.widget.dialogs.DialogUtils.PositiveCallback {
                override fun onPositiveClicked() {
                    // The flag is set before activity.onBackPressed(), so if that back press
                    // reaches this method again, it returns true instead of reopening the dialog.
                    isShouldBack = true
                    KeyboardUtil.hideKeyboard(context)
                    val activity: Activity? = activity
                    if (activity != null) {
                        activity.onBackPressed()
                    }
                }
            }, object : DialogUtils.NegativeCallback {
                override fun onNegativeCallback() {
                }
            })
            return false
        }
        return true
    }
}
