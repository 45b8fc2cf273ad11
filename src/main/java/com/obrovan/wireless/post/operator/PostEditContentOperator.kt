/*
 * Runs the post editing screen: title and content fields, a topic label, a sync checkbox and a
 * picture grid, and keeps them as a local draft. initOperator binds the views from the activity
 * and wires length limits, counters and focus listeners. The emoji popup and picture picking go to
 * the PostEditBottomActionOperator found in the manager's operator map. Picked images come back
 * through onActivityResult, pass through UploadPicManager and land in PostPicAdapter. Draft saves
 * copy the editor state and the group fields of mData into one reused PostDraftUIModel and store
 * it asynchronously, keeping the returned id so later saves and deleteDBDraft use the same draft.
 */
package com.obrovan.wireless.post.operator

import android.app.Activity
import android.content.Intent
import android.os.Handler
import android.text.Editable
import android.text.InputFilter
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatCheckBox
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

import com.sybevik.jianshu.common.base.activity.BaseJianShuActivity
import com.sybevik.jianshu.common.util.SafeToast
import com.sybevik.jianshu.common.view.emoji.EmojiCenterAlignEditText
import com.sybevik.jianshu.common.widget.SimpleTextWatcher
import com.sybevik.jianshu.common.widget.operator.BaseOperator
import com.sybevik.jianshu.core.db.helper.PostDraftDaoHelper
import com.sybevik.jianshu.core.http.models.GroupInfoResp
import com.sybevik.jianshu.core.http.models.ImageEntity
import com.sybevik.jianshu.core.http.models.TopicModel
import com.sybevik.jianshu.core.http.models.group.post.PostDraftUIModel
import com.obrovan.group.R
import com.obrovan.jshulib.imagepicker.AlbumManager
import com.obrovan.jshulib.utils.UploadPicManager
import com.obrovan.wireless.post.adapter.PostPicAdapter
import com.obrovan.wireless.post.view.PostTagLabelItemLayout
import com.obrovan.wireless.post.widget.PostPicDragCallBack
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper

import jianshu.foundation.callback.ResultCallback
import jianshu.foundation.util.KeyboardUtil
import jianshu.foundation.util.LogUtil
import jianshu.foundation.util.ThreadUtil

/**
 * mData is a GroupInfoResp set through setBaseData; the draft's group id, slug, name and icon and
 * the content hint are read from it.
 */
class PostEditContentOperator(activity: BaseJianShuActivity?) : BaseOperator<GroupInfoResp>(activity) {
    //content and title
    internal var mEditRoot: RelativeLayout? = null

    /**
     * Title and content share the same emoji size and focus listener, so whichever field gains
     * focus becomes the emoji popup's target.
     */
    internal var mEditTitle: EmojiCenterAlignEditText? = null
    internal var mEditContent: EmojiCenterAlignEditText? = null
    //title view
    internal var mEditTitleRoot: FrameLayout? = null
    /**
     * Hidden until the title length reaches CONST_TITLE_NUM_VISIBLE_LIMIT.
     */
    internal var mTitleCounter: TextView? = null
    //count
    internal var mContentCounter: TextView? = null
    // label and checkbox
    private var mTopicModel: TopicModel? = null
    /**
     * Shown by addLabel and hidden again by removeLabel or its own delete click.
     */
    internal var mTagView: PostTagLabelItemLayout? = null
    internal var mCheckBox: AppCompatCheckBox? = null
    //images
    internal var mPicListRecycle: RecyclerView? = null
    /**
     * Built once in initOperator with 9, the same count addCommentPic checks free slots against.
     */
    internal var mPicAdapter: PostPicAdapter? = null
    /**
     * Lazy, so mActivity is read on first use rather than at construction.
     */
    private val mPicUploadManager by lazy {
        UploadPicManager(mActivity)
    }

    /**
     * 0 until a save callback stores the id returned by PostDraftDaoHelper; setPostDraftId sets it
     * when an existing draft is reopened.
     */
    private var mPostDraftId: Long = 0
    private var mIsUseOriginal = false
    /**
     * One instance reused for every save, so each save overwrites the previous field values.
     */
    private var mPostDraftModel = PostDraftUIModel()
    /**
     * Set by the text watchers and by activity results, and read through shouldSaveDraft.
     */
    private var mIsTitleOrContentChanged: Boolean = false //检查是否编辑，如果有变化才保存草稿
    /**
     * Starts true and changes only through updateCheckBoxStatus, which does nothing while
     * mCheckBox is null.
     */
    private var mNeedSyncToFriendCircle: Boolean = true

    val checkBoxStatus: Boolean
        get() = mNeedSyncToFriendCircle


    /**
     * Each limit pairs a hard cap with a lower threshold for showing the counter: title counter at
     * 40 of 50, content counter at 4900 of 5000. The minimum of 5 is enforced only by
     * isEditorNotEmpty.
     */
    companion object {
        const val CONST_CONTENT_NUM_LIMIT = 5000
        const val CONST_CONTENT_NUM_VISIBLE_LIMIT = 4900
        const val CONST_TITLE_NUM_LIMIE = 50
        const val CONST_TITLE_NUM_VISIBLE_LIMIT = 40
        const val CONST_CONTENT_MINIMUM_NUMS = 5
    }

    override fun initOperator(any: Any?) {
        mEditRoot = mActivity?.findViewById(R.id.edit_root) as RelativeLayout?

        mEditTitle = (mActivity?.findViewById(R.id.edit_title) as EmojiCenterAlignEditText?)?.apply {
            setEmojiSize(this.resources.getDimensionPixelSize(R.dimen.text_size_18sp))
            setOnFocusChangeListener { view, hasFocus ->
                if (hasFocus) {
                    // Looked up by string key; if nothing is registered under it, the safe cast
                    // yields null and focus changes do nothing.
                    val postEditBottomActionOperator: PostEditBottomActionOperator? = mManager?.mOperatorMap?.get("PostEditBottomActionOperator") as? PostEditBottomActionOperator
                    postEditBottomActionOperator?.updateEmojiPopup(view as EmojiCenterAlignEditText)
                }
            }
        }

        mEditContent = (mActivity?.findViewById(R.id.edit_content) as EmojiCenterAlignEditText?)?.apply {
            setEmojiSize(this.resources.getDimensionPixelSize(R.dimen.text_size_18sp))
            setOnFocusChangeListener { view, hasFocus ->
                if (hasFocus) {
                    val postEditBottomActionOperator: PostEditBottomActionOperator? = mManager?.mOperatorMap?.get("PostEditBottomActionOperator") as? PostEditBottomActionOperator
                    postEditBottomActionOperator?.updateEmojiPopup(view as EmojiCenterAlignEditText)
                }
            }
        }

        mEditTitleRoot = mActivity?.findViewById(R.id.edit_title_root) as FrameLayout?
        mTitleCounter = mActivity?.findViewById(R.id.edit_title_counter) as TextView?
        mContentCounter = mActivity?.findViewById(R.id.edit_content_counter) as TextView?

        mTagView = mActivity?.findViewById(R.id.tag_flow_layout) as PostTagLabelItemLayout?
        mPicListRecycle = mActivity?.findViewById(R.id.recycle_content_pic) as RecyclerView?
        mCheckBox = (mActivity?.findViewById(R.id.acb_checkbox) as AppCompatCheckBox).apply {
            // updateCheckBoxStatus writes isChecked back with the same value; CompoundButton does
            // not call its listener when the state is unchanged, so this does not loop.
            setOnCheckedChangeListener { buttonView, isChecked ->
                updateCheckBoxStatus(isChecked)
                SensorsDataAutoTrackHelper.trackViewOnClick(buttonView)
            }
        }

        mActivity?.let { activity ->
            mPicListRecycle?.apply {
                // Pictures are laid out in three columns.
                layoutManager = GridLayoutManager(activity, 3)
                // The null check keeps an existing adapter and its pictures if initOperator runs
                // again.
                if (null == mPicAdapter) {
                    mPicAdapter = PostPicAdapter(activity, 9).apply {
                        // Removes the model object from the adapter's list and redraws the whole
                        // grid; position is not used.
                        mOnCommentPicDeleteListener = { model, position ->
                            mPicAdapter?.let {
                                it.getAllItems()?.remove(model)
                                it.notifyDataSetChanged()
                            }
                        }
                        // The empty add cell hands picking to the bottom action operator.
                        mEmptyAddClickListener = {
                            val postEditBottomActionOperator: PostEditBottomActionOperator? = mManager?.mOperatorMap?.get("PostEditBottomActionOperator") as? PostEditBottomActionOperator
                            postEditBottomActionOperator?.pickMultiPic()
                        }
                    }
                }
                adapter = mPicAdapter
                // Lets the user drag pictures to reorder them; getUploadedFileKey follows the list
                // order.
                ItemTouchHelper(PostPicDragCallBack()).attachToRecyclerView(this)
            }
        }


        // For a title of 45 characters the counter shows "45/50" in gray; at exactly 50 it turns
        // red. If the activity is gone the color falls back to 0.
        val updateTitleCounter: (Int) -> Unit = {
            mTitleCounter?.apply {
                visibility = if (it >= CONST_TITLE_NUM_VISIBLE_LIMIT) View.VISIBLE else View.GONE
                text = "$it/$CONST_TITLE_NUM_LIMIE"
                setTextColor(mActivity?.resources?.getColor(if (it == CONST_TITLE_NUM_LIMIE) R.color.color_ea705c else R.color.gray250) ?: 0)
            }
        }
        val updateContentCounter: (Int) -> Unit = {
            mContentCounter?.apply {
                visibility = if (it >= CONST_CONTENT_NUM_VISIBLE_LIMIT) View.VISIBLE else View.GONE
                text = "$it/$CONST_CONTENT_NUM_LIMIT"
                setTextColor(mActivity?.resources?.getColor(if (it == CONST_CONTENT_NUM_LIMIT) R.color.color_ea705c else R.color.gray250) ?: 0)
            }
        }


        // LengthFilter cuts input beyond limitNum, so the reported length never exceeds the limit.
        // changeAction runs after every edit, including setText.
        fun addFilterAndListener(text: EditText?, limitNum: Int, changeAction: (Int) -> Unit) {
            text?.apply {
                filters = arrayOf<InputFilter>(InputFilter.LengthFilter(limitNum))
                addTextChangedListener(object : TextWatcher {
                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                    }

                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                    }

                    override fun afterTextChanged(s: Editable?) {
                        // this@apply is the EditText, so the length is that of the whole field,
                        // not the edited span.
                        changeAction(this@apply.text.length)
                    }

                })
            }
        }

        addFilterAndListener(mEditTitle, CONST_TITLE_NUM_LIMIE) {
            // The filter caps the title at 50, so this only matches at the limit, and the toast
            // repeats on each edit made there.
            if (it >= 50) {
                SafeToast.showShort(mActivity, "标题字数不能超过50字哦")
            }
            updateTitleCounter(it)
        }
        addFilterAndListener(mEditContent, CONST_CONTENT_NUM_LIMIT) {
            // Same as the title check: only matches when the content sits exactly at 5000.
            if (it >= 5000) {
                SafeToast.showShort(mActivity, "内容字数不能超过5000字哦")
            }
            updateContentCounter(it)
        }


        // Tapping the area around the editors focuses the content field and toggles the keyboard
        // after 200 ms.
        mEditRoot?.apply {
            setOnClickListener {
                mHandler.postDelayed(Runnable {
                    mEditContent?.requestFocus()
                    KeyboardUtil.toggleKeyboard(mActivity)
                }, 200)
                SensorsDataAutoTrackHelper.trackViewOnClick(it)
            }
        }

    }

    fun switchTitleShownStatus(isShowTitle: Boolean) {
        mEditTitleRoot?.apply {
            visibility = if (isShowTitle) View.VISIBLE else View.GONE
        }
    }


    fun getEditTitle(): String {
        return mEditTitle?.text?.toString() ?: ""
    }

    fun getEditContent(): String {
        return mEditContent?.text?.toString() ?: ""
    }

    fun setEditTitle(text: String?) {
        this.mEditTitle?.setText(text)
    }

    fun setEditContent(text: String?) {
        this.mEditContent?.setText(text)
    }

    /**
     * Despite the name, returns true only when the content has at least 5 characters, spaces
     * included; for "abcd" it toasts and returns false. The title is not checked.
     */
    fun isEditorNotEmpty(): Boolean {
        val isEmptyContent = getEditContent().length >= CONST_CONTENT_MINIMUM_NUMS
        if (!isEmptyContent) {
            SafeToast.showShort(mActivity, "发帖内容不能少于5个字～")
        }
        return isEmptyContent
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            // 8001 returns a TopicModel under "KEY_DATA". The changed flag is set even when the
            // user cancels.
            8001 -> {
                if (Activity.RESULT_OK == resultCode && data != null) {
                    addLabel(data.getSerializableExtra("KEY_DATA") as? TopicModel)
                }
                mIsTitleOrContentChanged = true
            }

            else -> AlbumManager.onPickMultiImagesResult(requestCode, resultCode, data, object : AlbumManager.OnPickMultiListener {
                override fun onPickMulti(isUseOriginal: Boolean, list: ArrayList<ImageEntity>?) {
                    addCommentPic(list, isUseOriginal)
                    mIsTitleOrContentChanged = true
                }
            })
        }
    }


    /**
     * The model is stored even when its name is empty, so getTopicId can return its id; in that
     * case the tag view is left as it was.
     */
    fun addLabel(model: TopicModel?) {
        this.mTopicModel = model
        mTagView?.takeIf { !TextUtils.isEmpty(model?.name) }?.apply {
            setLabelData(mTopicModel)
            visibility = View.VISIBLE
            mDeleteClickListener = {
                removeLabel()
            }
        }
    }

    /**
     * Clears the topic so getTopic and getTopicId return null in the next draft save.
     */
    fun removeLabel() {
        this.mTopicModel = null
        mTagView?.visibility = View.GONE
    }


    /**
     * Handler() binds to the looper of the thread that first reads this, the main thread when it
     * is created from a click.
     */
    private val mHandler by lazy { Handler() }
    /**
     * The upload callback adds a batch only if it fits the free slots. With 6 pictures there are 3
     * free: a batch of 3 is added, a batch of 4 is dropped entirely.
     */
    fun addCommentPic(list: ArrayList<ImageEntity>?, isOriginal: Boolean) {
        mIsUseOriginal = isOriginal
        val slug = mData?.slug ?: ""
        mPicUploadManager.requestAddGroupRelativePic(slug, 1003, list, isOriginal) {
            it?.let {
                val items = if (it.isEmpty() || it.size > 9 - getCurrentPicCount()) null else it
                items?.apply {
                    mPicAdapter?.addItems(items, 2)
                }
            }
        }
    }


    /**
     * Returns null when there is no adapter, otherwise one key per picture in grid order.
     */
    fun getUploadedFileKey(): List<String>? {
        val fileKeys: ArrayList<String> = ArrayList()
        val itemList = mPicAdapter?.getAllItems() ?: return null
        for (model in itemList) {
            fileKeys.add(model.key)
        }
        return fileKeys
    }

    fun getTopicId(): Long? {
        return mTopicModel?.id
    }

    fun getUseOriginalPic(): Boolean {
        return mIsUseOriginal
    }

    fun getImageUploadModels(): List<ImageEntity>? {
        return mPicAdapter?.getAllItems()
    }

    fun getTopic(): TopicModel? {
        return mTopicModel
    }

    /**
     * Returns true when there is no adapter; the first picture not yet uploaded shows a toast and
     * stops the loop.
     */
    fun isAllImageUploaded(): Boolean {
        for (model in getImageUploadModels() ?: return true) {
            if (!model.hasUploaded) {
                SafeToast.showShort(mActivity, "请等待图片上传完成哦～")
                return false
            }
        }
        return true
    }

    fun getCurrentPicCount(): Int {
        return mPicAdapter?.getAllItems()?.size ?: 0
    }


    fun setPostDraftId(draftId: Long) {
        mPostDraftId = draftId
    }


    /**
     * Synchronized because calls come both directly and from the ThreadUtil delayed runnable, and
     * all of them write the shared mPostDraftModel.
     */
    @Synchronized
    private fun saveDraft2DB(needResetUpload: Boolean = true) {
        mPostDraftModel.apply {
            postDraftId = mPostDraftId
            groupId = mData?.id ?: 0
            groupSlug = mData?.slug
            groupTitle = mData?.name ?: ""
            groupIcon = mData?.image ?: ""
            postTitle = getEditTitle()
            postContent = getEditContent()
            // map sets hasUploaded to false on the same ImageEntity objects the adapter holds, so
            // after an immediate save isAllImageUploaded reports false for them.
            postImageList = if (!needResetUpload) getImageUploadModels() else getImageUploadModels()?.map {
                it.hasUploaded = false
                it
            }
            useOriginal = getUseOriginalPic()
            topic = getTopic()
            createFeed = checkBoxStatus
        }
        // success and fail both store the returned id, so later saves and deleteDBDraft use it.
        PostDraftDaoHelper.asyncSave(mPostDraftModel, object : ResultCallback<Long> {
            override fun success(id: Long) {
                mPostDraftId = id
                mPostDraftModel.postDraftId = id
            }

            override fun fail(id: Long) {
                mPostDraftId = id
                mPostDraftModel.postDraftId = id
            }

        })
    }

    /**
     * Uses the default needResetUpload of true, clearing the upload flags of the listed pictures.
     */
    fun saveDraftImmediately() {
        saveDraft2DB()
    }

    /**
     * Keeps upload flags as they are. Each call schedules its own save, so fast typing produces
     * one save per keystroke.
     */
    fun saveDraftDelayed() {
        ThreadUtil.postDelayed(object : Runnable {
            override fun run() {
                saveDraft2DB(false)
            }

        }, 100)
    }

    /**
     * Apart from the counter listeners; registering after restoring draft text keeps those setText
     * calls from marking the draft changed and scheduling a save.
     */
    fun registerPostTitleAndContentTextWatcher() {

        mEditTitle?.addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable?) {
                mIsTitleOrContentChanged = true
                saveDraftDelayed()
                LogUtil.logVerbose("PostEditor", "post title text = ${s?.toString()}")
            }
        })

        mEditContent?.addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable?) {
                mIsTitleOrContentChanged = true
                saveDraftDelayed()
                LogUtil.logVerbose("PostEditor", "post content text = ${s?.toString()}")
            }
        })


    }

    /**
     * Deletes by the current mPostDraftId, which is 0 if no save or setPostDraftId has run.
     */
    fun deleteDBDraft() {
        PostDraftDaoHelper.asyncDeletePostDraftByDraftId(mPostDraftId)
    }


    /**
     * The content hint comes from the group's post placeholder and is cleared when data is null.
     */
    override fun setBaseData(data: GroupInfoResp?) {
        super.setBaseData(data)
        mEditContent?.hint = data?.getPostPlaceholder()
    }

    fun updateCheckBoxStatus(isChecked: Boolean) {
        mCheckBox?.let {
            it.isChecked = isChecked
            mNeedSyncToFriendCircle = isChecked
        }
    }

    /**
     * Declared nullable but always returns the non-null flag.
     */
    fun shouldSaveDraft(): Boolean? = mIsTitleOrContentChanged

    fun setTitleOrContentChanged(isTitleOrContentChanged: Boolean) {
        mIsTitleOrContentChanged = isTitleOrContentChanged
    }


    /**
     * Nothing is released here.
     */
    override fun clear() {

    }
}
