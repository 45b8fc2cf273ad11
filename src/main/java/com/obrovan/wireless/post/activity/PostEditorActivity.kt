/*
 * Hosts the screen for writing a group post. onCreate reads the group, an optional topic and an
 * optional draft id from the launching Intent. It then builds a title bar with a close button and
 * a publish label, and has PostEditOperatorManager register operators, from whose map it takes the
 * content operator. requestPost sends the title, content, feed flag, uploaded file keys and topic
 * id to the group API. On success it deletes the stored draft and opens the new post.
 * isSendingPost links that success path to finish, which otherwise asks whether to keep a draft
 * before closing.
 */
package com.obrovan.wireless.post.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.sybevik.jianshu.common.base.activity.BaseJianShuActivity
import com.sybevik.jianshu.common.rxjava.events.DraftCloseEvent
import com.sybevik.jianshu.common.rxjava.events.PostRefreshEvent
import com.sybevik.jianshu.common.util.SafeToast
import com.sybevik.jianshu.common.widget.dialogs.DialogUtils
import com.sybevik.jianshu.core.db.helper.PostDraftDaoHelper
import com.sybevik.jianshu.core.http.HttpClientManager
import com.sybevik.jianshu.core.http.apiservices.GroupApiService
import com.sybevik.jianshu.core.http.callback.BaseResponseObserver
import com.sybevik.jianshu.core.http.models.GroupInfoResp
import com.sybevik.jianshu.core.http.models.ImageEntity
import com.sybevik.jianshu.core.http.models.PostDetailResp
import com.sybevik.jianshu.core.http.models.TopicModel
import com.obrovan.group.R
import com.obrovan.jshulib.widget.PersonalizedToastFactory
import com.obrovan.wireless.post.PostEditOperatorManager
import com.obrovan.wireless.post.operator.PostEditBottomActionOperator
import com.obrovan.wireless.post.operator.PostEditContentOperator
import com.obrovan.wireless.tracker.EventTracker
import jianshu.foundation.event.EventBus
import jianshu.foundation.util.KeyboardUtil
import java.util.ArrayList
import java.util.HashMap

class PostEditorActivity : BaseJianShuActivity() {
    /**
     * Main-looper handler that finish uses to hide the keyboard 100 ms after closing starts.
     */
    private val mHandler: Handler by lazy { Handler(Looper.getMainLooper()) }
    private var mTopicModel: TopicModel? = null
    /**
     * Id of a stored draft to restore. It is 0 when the Intent carried no KEY_ID, and only values
     * above 0 lead to a database lookup.
     */
    private var mPostDraftId: Long = 0
    /**
     * Set to true just before finish on a successful publish, so finish skips the draft prompt.
     */
    var isSendingPost: Boolean = false

    /**
     * Kept so that a restored draft can overwrite the group name shown in the title bar.
     */
    var mGroupTitleView: TextView? = null
    private var mPostEditOperatorManager: PostEditOperatorManager? = null

    /**
     * Taken from the operator manager's map in initOperators. It stays null if nothing is
     * registered under PostEditContentOperator's simple name, and then publishing and draft
     * restore do nothing.
     */
    var mPostEditContentOperator: PostEditContentOperator? = null
    var mGroupInfo: GroupInfoResp? = null
    /**
     * Slug of the group to post to. It is an empty string when the Intent had no group or the
     * group had no slug.
     */
    var mGroupSlug: String = ""

    val editContentOperator: PostEditContentOperator?
        get() = mPostEditContentOperator

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_posting_editor)
        // Extras are read before initViews and initOperators, because both use the group info,
        // topic and draft id set here.
        intent?.let {
            mGroupInfo = it.getSerializableExtra("KEY_DATA") as? GroupInfoResp
            mTopicModel = it.getSerializableExtra("KEY_DATA2") as? TopicModel
            mGroupSlug = mGroupInfo?.slug ?: ""
            mPostDraftId = it.getLongExtra("KEY_ID", 0)
        }
        // initViews must run first: initPostDraftDataFromDB, reached through initOperators, writes
        // into mGroupTitleView, and only initViews assigns that view.
        initViews()
        initOperators()
    }

    private fun initViews() {
        (findViewById<View>(R.id.titlebar_navigation) as? ImageView)?.let { backBtn ->
            backBtn.setImageResource(R.drawable.icon_group_close)
            // Goes through the overridden finish, so closing may show the draft dialog instead of
            // closing at once.
            backBtn.setOnClickListener {
                finish()
            }
        }
        (findViewById<View>(R.id.titlebar_navigation_title) as? TextView)?.apply {
            text = mGroupInfo?.name
            mGroupTitleView = this
        }

        (findViewById<View>(R.id.linear_menu_container) as? LinearLayout)?.let { container ->
            val tv = TextView(this)
            // Publish button built in code and appended to the menu container.
            tv.text = "发布"
            tv.setTextColor(tv.resources.getColor(R.color.red_100))
            tv.textSize = 15f
            tv.setOnClickListener {

                requestPost()
            }
            container.addView(tv)
        }
    }

    private fun requestPost() {
        // Nothing happens unless the editor has content and every image has finished uploading, so
        // a tap during an upload is ignored without feedback.
        if (mPostEditContentOperator == null || !mPostEditContentOperator!!.isEditorNotEmpty() || mPostEditContentOperator == null || !mPostEditContentOperator!!.isAllImageUploaded()) {
            return
        } else {

            // The progress shown here is dismissed in both onError and onSuccess.
            showLargeProgress()
            editContentOperator?.let { editor ->
                val apiService = HttpClientManager.getDefaultRetrofit().create(GroupApiService::class.java)
                apiService.requestForPost(mGroupSlug, editor.getUploadedFileKey(), editor.getTopicId(), HashMap<String, String>().apply {
                    put("title", editor.getEditTitle())
                    put("content", editor.getEditContent())
                    // The flag is inverted: a checked box sends without_feed=0, and an unchecked
                    // box sends 1.
                    put("without_feed", if (editor.checkBoxStatus) "0" else "1")
                })
                    .compose(HttpClientManager.wrapResponse())
                    .subscribe(object : BaseResponseObserver<PostDetailResp>() {
                        override fun onError(errorCode: Int, errorMsg: String?, errorList: List<com.sybevik.jianshu.core.http.error.Error>?) {
                            super.onError(errorCode, errorMsg, errorList)
                            dismissLargeProgress()
                        }

                        override fun onSuccess(postInfo: PostDetailResp) {
                            PersonalizedToastFactory.showPostToast()
                            // The stored draft is deleted and the changed flag cleared, so the
                            // published post no longer counts as an unsaved draft.
                            editContentOperator?.deleteDBDraft()
                            editContentOperator?.setTitleOrContentChanged(false)
                            dismissLargeProgress()

                            //流量池埋点
                            val subjectList = mutableListOf<String>("island")
                            val valueList = mutableListOf(postInfo.group?.name)
                            EventTracker.trackListEvent("publish_island_post", subjectList, valueList)

                            EventBus.getInstance().post(PostRefreshEvent(postInfo?.topic))
                            PostDetailActivity.launch(editor.mActivity,
                                postInfo.slug ?: "", "我发布的帖子")
                            // Must be set before finish below, or finish would offer to save a
                            // draft of the post just published.
                            isSendingPost = true
                            this@PostEditorActivity.finish()
                        }
                    })
            }

        }
    }

    override fun finish() {
        // A draft is offered unless publishing succeeded. When the content operator is null the
        // elvis falls back to true, so the dialog still appears.
        val isNeedSaveDraft = !isSendingPost && (editContentOperator?.shouldSaveDraft() ?: true)
        mHandler.postDelayed({
            KeyboardUtil.hideKeyboard(this)
        }, 100)
        if (isNeedSaveDraft) {
            DialogUtils.showConfirmDialog(this@PostEditorActivity, "是否保存为草稿？",
                "存为草稿后，可以在我的-我的帖子里面找到当前草稿，若你卸载App，草稿将丢失，请注意。", "保存", "不保存", object : DialogUtils.PositiveCallback {
                override fun onPositiveClicked() {
                    editContentOperator?.apply {
                        saveDraftImmediately()
                    }
                    // DraftCloseEvent is posted with a 100 ms delay on both dialog choices, before
                    // the activity closes.
                    EventBus.getInstance().postDelayed(DraftCloseEvent(), 100)
                    SafeToast.showShort(this@PostEditorActivity, "帖子草稿已保存！")
                    // Calls the base finish directly, because calling this finish again would
                    // rerun the check and show the dialog a second time.
                    super@PostEditorActivity.finish()
                }
            }, object : DialogUtils.NegativeCallback {
                override fun onNegativeCallback() {
                    EventBus.getInstance().postDelayed(DraftCloseEvent(), 100)
                    super@PostEditorActivity.finish()
                }
            })
        } else {
            // No draft is needed, so the activity closes without a prompt.
            super.finish()
        }
    }

    fun initOperators() {
        mPostEditOperatorManager = PostEditOperatorManager(this).apply {
            registerOperators()
            setData(mGroupInfo)
            // Operators are looked up by class simple name, so this key must match the one the
            // manager registered under.
            mPostEditContentOperator = mOperatorMap?.get(PostEditContentOperator::class.java.simpleName) as? PostEditContentOperator
        }
        mPostEditContentOperator?.setPostDraftId(mPostDraftId)
        initPostDraftDataFromDB()
        // The topic from the Intent is added after the draft restore, so it comes after any label
        // the draft held.
        mTopicModel?.let {
            mPostEditContentOperator?.addLabel(it)
        }
    }

    fun initPostDraftDataFromDB() {
        // Every branch registers the title and content text watchers once. In the restore branch
        // this happens only after the title and content are filled in from the draft.
        if (mPostDraftId > 0) {
            val postDraftUIModel = PostDraftDaoHelper.getPostDataFromDBByDraftId(mPostDraftId)
            if (postDraftUIModel != null) {
                mGroupTitleView?.apply {
                    text = if (TextUtils.isEmpty(postDraftUIModel.groupTitle)) "" else postDraftUIModel.groupTitle
                }
                editContentOperator?.apply {
                    setEditTitle(postDraftUIModel.postTitle)
                    if (!TextUtils.isEmpty(postDraftUIModel.postTitle)) {
                        // A stored title also turns on the bottom action operator's title display;
                        // an empty title leaves it as it is.
                        mPostEditOperatorManager?.mOperatorMap?.get(PostEditBottomActionOperator::class.java.simpleName)
                            ?.let {
                                (it as? PostEditBottomActionOperator)?.setTitleDisplay(true)
                            }
                    }
                    setEditContent(postDraftUIModel.postContent)
                    addLabel(postDraftUIModel.topic)
                    // Copies the stored image list into a new ArrayList; a null list passes null
                    // to addCommentPic.
                    addCommentPic(postDraftUIModel.postImageList?.let {
                        val images = ArrayList<ImageEntity>()
                        for (imageEntity in it) {
                            images.add(imageEntity)
                        }
                        images
                    }, postDraftUIModel.useOriginal)
                    registerPostTitleAndContentTextWatcher()
                    updateCheckBoxStatus(postDraftUIModel.createFeed)
                }
            } else {
                editContentOperator?.registerPostTitleAndContentTextWatcher()
            }
        } else {
            editContentOperator?.registerPostTitleAndContentTextWatcher()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Results go to the operator manager, which passes them on; they are not passed to super.
        mPostEditOperatorManager?.dispatchActivityResult(requestCode, resultCode, data)
    }

    override fun onDestroy() {
        // Operators are unregistered before the base class tears down the activity.
        mPostEditOperatorManager?.unregisterOperators()
        super.onDestroy()
    }

    companion object {
        const val MAX_PIC_COUNT = 9
        const val CONST_SPAN_COUNT = 3

        /**
         * Starts the editor for a new post in a group with no topic, so KEY_ID defaults to 0 and
         * no draft is loaded.
         */
        fun launch(context: Context, groupInfo: GroupInfoResp) {
            context.startActivity(Intent(context, PostEditorActivity::class.java)
                .apply {
                    putExtra("KEY_DATA", groupInfo)
                })
        }


        /**
         * A null topicModel is still put under KEY_DATA2; it reads back as null, so no label is
         * added.
         */
        fun launchFromTopicPage(context: Context, groupInfo: GroupInfoResp, topicModel: TopicModel?) {
            context.startActivity(Intent(context, PostEditorActivity::class.java)
                .apply {
                    putExtra("KEY_DATA", groupInfo)
                    putExtra("KEY_DATA2", topicModel)
                })
        }

        /**
         * Opens a stored draft, which initPostDraftDataFromDB restores only when postDraftId is
         * above 0.
         */
        fun launch(context: Context, postDraftId: Long, groupInfo: GroupInfoResp) {
            context.startActivity(Intent(context, PostEditorActivity::class.java)
                .apply {
                    putExtra("KEY_DATA", groupInfo)
                    putExtra("KEY_ID", postDraftId)
                })
        }
    }
}
