/*
 * Lets the user change the description of an existing topic, while the title is shown but
 * disabled. The topic property has to be set before initView, which fills both fields from its
 * name and intro. The publish action sends only the description through GroupApiService.editTopic.
 * On success the same TopicModel gets the new intro and is passed to the host's EditTopicCallback,
 * which onActivityCreated takes from the activity. isShouldBack links the request result and the
 * discard dialog to onBackPressed.
 */
package com.obrovan.wireless.topic.fragment

import android.app.Activity
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.EditText

import com.sybevik.jianshu.common.base.fragment.BaseJianShuFragment
import com.sybevik.jianshu.common.util.SafeToast
import com.sybevik.jianshu.common.view.FragmentTitleBar
import com.sybevik.jianshu.common.widget.dialogs.DialogUtils
import com.sybevik.jianshu.core.http.HttpClientManager
import com.sybevik.jianshu.core.http.apiservices.GroupApiService
import com.sybevik.jianshu.core.http.callback.BaseResponseObserver
import com.sybevik.jianshu.core.http.error.Error
import com.sybevik.jianshu.core.http.models.TopicModel
import com.obrovan.group.R
import com.obrovan.wireless.topic.contract.ManageTopicContract

import jianshu.foundation.util.KeyboardUtil

open class EditTopicFragment : BaseJianShuFragment() {
     private lateinit var etTopicTitle: EditText
     private lateinit var etTopicDesc: EditText
     /**
      * Must be set before initView runs; a null topic leaves both fields empty and makes editTopic
      * do nothing.
      */
     var topic: TopicModel? = null

     private lateinit var titleBar: FragmentTitleBar
     private lateinit var editTopicCallback: ManageTopicContract.EditTopicCallback
     private var isShouldBack = false
    private fun editTopic() {
        // A missing topic or id makes the tap do nothing, with no message, and the !! uses below
        // rely on this check.
        if (topic?.id == null) {
            return
        }
        showLargeProgress()
        val desc = etTopicDesc.text.toString()
       HttpClientManager.getDefaultRetrofit().create(GroupApiService::class.java)
                .editTopic(topic!!.id!!, desc)
                .compose(bindUntilDestroy())
                .compose(HttpClientManager.wrapResponse())
                .subscribe(object : BaseResponseObserver<Any>() {
                    override fun onError(errorCode: Int, errorMsg: String?, errorList: List<Error?>?) {
                        super.onError(errorCode, errorMsg, errorList)
                        dismissLargeProgress()
                    }

                    override fun onSuccess(t: Any?) {
                        isShouldBack = true
                        dismissLargeProgress()
                        SafeToast.showShort(context, getString(R.string.tips_edit_successful))
                        // The caller's TopicModel is changed in place, so any holder of this
                        // instance sees the new intro even before the callback runs.
                        topic!!.intro = desc
                        editTopicCallback.onEditSuccess(topic!!)
                    }
                })
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_add_or_edit_topic
    }

    override fun initView(rootView: View?) {
        super.initView(rootView)
        etTopicTitle = mViewBuilder.setUnusedAttr(R.id.et_topic_title).build<EditText>()
        etTopicDesc = mViewBuilder.setUnusedAttr(R.id.et_topic_desc).build<EditText>()
        // Both screens use the same layout, and this hint is made visible only here. The title
        // stays disabled because only the description is sent.
        mViewBuilder.setUnusedAttr(R.id.tv_edit_hint).build<View>()!!.visibility = View.VISIBLE
        etTopicTitle.isEnabled = false
        val topicDesc = topic?.name ?: ""
        etTopicTitle.setText(topicDesc)
        val topicContent = topic?.intro ?: ""
        etTopicDesc.setText(topicContent)
        val activity = activity ?: return
        titleBar = FragmentTitleBar(activity, rootView).apply {
            setTitle(R.string.title_edit_topic)
            setRightActionText(R.string.publish_topic)
            setRightActionTextColor(activity.resources.getColor(R.color.red_ea6f5a))
            setRightActionListener(View.OnClickListener { editTopic() })
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The host activity must implement EditTopicCallback, or this cast throws; the success
        // handler in editTopic uses this lateinit.
        editTopicCallback = activity as ManageTopicContract.EditTopicCallback
    }

    override fun onBackPressed(): Boolean {
        if (!isShouldBack) {
            // Only the description is checked, and it starts out as the existing intro. So with a
            // non-empty intro, back shows the dialog even when nothing was edited, while an empty
            // description lets back go through.
            if (!TextUtils.isEmpty(etTopicDesc.text)) {
                DialogUtils.showConfirmDialog(context, getString(R.string.tips_exit_edit), object : com.sybevik.jianshu.common.widget.dialogs.DialogUtils.PositiveCallback {
                    override fun onPositiveClicked() {
                        // Set before back is dispatched again, so a repeated call here returns
                        // true rather than reopening the dialog.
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
        }
        return true
    }
}
