/*
 * Wires the post editor's bottom toolbar (picture picker, emoji panel, topic picker and title
 * switch) to the activity's views and to the content operator that shares the same manager.
 * initOperator registers the click handlers and a one-shot layout listener, which records the
 * visible content height the emoji popup later uses. The emoji popup is built lazily on the first
 * emoji tap, attached to whichever edit text currently has focus, and rebuilt when
 * updateEmojiPopup switches that target. clear dismisses and releases the popup and hides the
 * keyboard.
 */
package com.obrovan.wireless.post.operator

import android.content.Intent
import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView

import com.sybevik.jianshu.common.base.activity.BaseJianShuActivity
import com.sybevik.jianshu.common.view.emoji.EmojiCenterAlignEditText
import com.sybevik.jianshu.common.view.emoji.EmojiPopup
import com.sybevik.jianshu.common.widget.operator.BaseOperator
import com.sybevik.jianshu.core.http.models.GroupInfoResp
import com.obrovan.group.R
import com.obrovan.jshulib.imagepicker.AlbumManager
import com.obrovan.wireless.topic.activity.PickTopicActivity
import com.vanniktech.emoji.emoji.Emoji

import jianshu.foundation.util.KeyboardUtil
import jianshu.foundation.util.LogUtil

/**
 * Bound to GroupInfoResp, whose id and group_role are passed on when the topic picker is opened.
 */
class PostEditBottomActionOperator(activity: BaseJianShuActivity?) : BaseOperator<GroupInfoResp>(activity) {

    /**
     * Largest visible-frame bottom seen so far, in pixels; stays 0 if the popup is built before
     * the first layout pass.
     */
    private var mContentHeight = 0
    private var mEmojiPopup: EmojiPopup? = null
    private var mCurrentFocusView: EmojiCenterAlignEditText? = null
    private var mTvTitleSwitch: TextView? = null
    private var mTitleShown = false

    /**
     * Reads the visible display frame of the content view and keeps the larger of its bottom edge
     * and the stored value, so a smaller frame (for example with the keyboard up) never lowers it.
     */
    private fun computeContentHeight() {
        val r = Rect()
        val cnt = mActivity ?: return
        /** 可用显示大小的绘图区域  */
        val decorView = cnt.findViewById<View>(android.R.id.content)
        decorView?.getWindowVisibleDisplayFrame(r)

        val rawContentHeight = r.bottom
        mContentHeight = if (rawContentHeight > mContentHeight) {
            rawContentHeight
        } else {
            mContentHeight
        }
        // Unregisters itself, so the measurement runs only on the first global layout after
        // initOperator.
        decorView?.viewTreeObserver?.removeOnGlobalLayoutListener(mGlobalLayoutListener)
    }

    private val mGlobalLayoutListener = ViewTreeObserver.OnGlobalLayoutListener {
        computeContentHeight()
    }
    /**
     * Build the emoji Popup
     *
     * @return An instance of EmojiPopup
     */
    fun buildEmojiPup(): EmojiPopup {
        // The popup measures against the activity's content root; the icon swaps in the shown and
        // dismiss listeners show whether tapping it will open the keyboard or the emoji panel.
        val contentRoot = mActivity?.findViewById<View>(android.R.id.content)
        val emojiBuilder = EmojiPopup.Builder.fromRootView(contentRoot)
        emojiBuilder.setOnEmojiBackspaceClickListener { v: View? -> LogUtil.logInfo("PostingEditorActivity", "Clicked on Backspace") }
        emojiBuilder.setOnEmojiClickListener { emoji: Emoji? -> LogUtil.logInfo("PostingEditorActivity", "Clicked on emoji") }
        emojiBuilder.setOnEmojiPopupShownListener {
            (mActivity?.findViewById<View>(R.id.iv_emoji) as ImageView).setImageResource(R.drawable.icon_keybroad_grey)
        }
        emojiBuilder.setOnSoftKeyboardOpenListener { keyBoardHeight: Int -> LogUtil.logInfo("PostingEditorActivity", "Opened soft keyboard") }
        emojiBuilder.setOnEmojiPopupDismissListener {
            (mActivity?.findViewById<View>(R.id.iv_emoji) as ImageView).setImageResource(R.drawable.icon_emoji_smile)
        }
        // Closing the soft keyboard also closes the emoji panel, so the panel never lingers
        // without the keyboard space it replaced.
        emojiBuilder.setOnSoftKeyboardCloseListener { hideEmoji() }
        emojiBuilder.setKeyboardHeight(mContentHeight)
        return emojiBuilder.build(mCurrentFocusView)
    }

    override fun initOperator(t: Any?) {
        mActivity?.findViewById<View>(android.R.id.content)?.run { this.viewTreeObserver?.addOnGlobalLayoutListener(mGlobalLayoutListener) }
        // An empty listener still makes the bar clickable, so taps on its background are consumed
        // rather than reaching views beneath it.
        mActivity?.findViewById<View>(R.id.rl_bottom_root)?.setOnClickListener {
        }

        mActivity?.findViewById<View>(R.id.iv_choose_pic)?.setOnClickListener {
            pickMultiPic()
        }

        mActivity?.findViewById<View>(R.id.iv_emoji)?.setOnClickListener {
            // Hiding the soft input before toggling keeps the keyboard from reopening over the
            // emoji panel.
            if (null != mActivity && null != mActivity!!.window) {
                mActivity!!.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
            }
            getEmojiPopup()?.toggle()
        }

        mActivity?.findViewById<View>(R.id.iv_topic)?.setOnClickListener {
            PickTopicActivity.start(mActivity,mData?.id,mData?.group_role)

        }

        mTvTitleSwitch = mActivity?.findViewById<View>(R.id.text_comment_switch) as TextView?
        mTvTitleSwitch?.setOnClickListener {
            hideEmoji()
            setTitleDisplay(!mTitleShown)
        }
        // Assigned last; any popup built later, on the first emoji tap, attaches to this edit
        // text.
        mCurrentFocusView = mActivity?.findViewById<View>(R.id.edit_content) as EmojiCenterAlignEditText
    }

    /**
     * The flag is stored even if no PostEditContentOperator is registered, but the label and title
     * area then stay unchanged.
     */
    fun setTitleDisplay(isShow: Boolean) {
        mTitleShown = isShow
        (mManager?.mOperatorMap?.get("PostEditContentOperator") as? PostEditContentOperator)?.let {operator->
            mTvTitleSwitch?.text = when {
                isShow -> operator.mActivity?.resources?.getString(R.string.hide_title)
                else -> operator.mActivity?.resources?.getString(R.string.add_title)
            }
            operator.switchTitleShownStatus(isShow)
        }
    }

    /**
     * Hides the current panel first, then builds a fresh popup for the newly focused field.
     */
    fun updateEmojiPopup(editText: EmojiCenterAlignEditText) {
        hideEmoji()
        mCurrentFocusView = editText
        mEmojiPopup = buildEmojiPup()
    }

    override fun clear() {
        mEmojiPopup?.run {
            this.dismiss()
            this.release()
        }
        KeyboardUtil.hideKeyboard(mActivity)
    }

    fun pickMultiPic() {
        hideEmoji()
        // Falls back to 0 pictures when the content operator is missing; with 3 pictures already
        // inserted the album gets 3 with a limit of 9.
        val curCount = (mManager?.mOperatorMap?.get("PostEditContentOperator") as? PostEditContentOperator)?.getCurrentPicCount()?:0
         AlbumManager.toPicComment(mActivity, curCount, 9)
    }

    fun getEmojiPopup(): EmojiPopup? {
        // Builds on first use and caches the popup for later calls.
        val popup = mEmojiPopup ?: buildEmojiPup()
        mEmojiPopup = popup
        return popup
    }

    //表情收起
    fun hideEmoji() {
        // Dismisses only a visible popup; a null or hidden popup is left untouched.
        mEmojiPopup?.run {
            if (this.isShowing) this else null
        }?.dismiss()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    }
}
