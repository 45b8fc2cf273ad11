/*
 * Drives the input area of a group application screen: it styles the labels, caps the title
 * length, runs the image pick-and-upload flow, and wires the category dialog and the rules
 * checkbox. initOperator must run first, because it installs every listener on the host activity's
 * views. onActivityResult then receives the picker result those listeners started and uploads the
 * image. The public getters read views or fields at call time, so callers get whatever has been
 * entered so far, with an empty string or -1 when nothing is set.
 */
package com.obrovan.wireless.group.main.operator.application

import android.content.Intent
import android.text.Editable
import android.text.InputFilter
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.sybevik.jianshu.common.base.activity.BaseJianShuActivity
import com.sybevik.jianshu.common.base.theme.ThemeManager
import com.sybevik.jianshu.common.util.SafeToast
import com.sybevik.jianshu.common.view.emoji.EmojiCenterAlignEditText
import com.sybevik.jianshu.common.widget.operator.BaseOperator
import com.sybevik.jianshu.core.http.models.ImageEntity
import com.sybevik.jianshu.core.utils.ApiUrls
import com.obrovan.group.R
import com.obrovan.jshulib.imagepicker.AlbumManager
import com.obrovan.jshulib.urlroute.UrlRouter
import com.obrovan.jshulib.utils.UploadPicManager
import com.obrovan.jshulib.widget.comment.CommonUploadPicView
import com.obrovan.wireless.group.main.widget.GroupApplicationTypeSelectionDialog

/**
 * 小岛申请描述/选择区
 */
class GroupApplicationDescActionOperator(activity: BaseJianShuActivity?) : BaseOperator<Any>(activity) {

    var activity: BaseJianShuActivity? = activity

    /**
     * Key from the upload view's item data; empty when the activity is null, the view is missing,
     * or nothing has been uploaded yet.
     */
    val imageKey: String
        get() = if (activity == null) "" else activity!!.findViewById<CommonUploadPicView>(R.id.upload_img)?.mItemData?.key ?: ""

    /**
     * Returns the text typed into the title edit box (edit_group_title), or an empty string when
     * the activity is null.
     */
    val categoryName: String
        get() = activity?.findViewById<EmojiCenterAlignEditText>(R.id.edit_group_title)?.text?.toString() ?: ""

    /**
     * Flipped by each tap on the bottom checkbox; starts false, so the rules count as not accepted
     * until the first tap.
     */
    private var mRuleAccepted = false
    /**
     * Created on first access, which happens on the first picked image in onActivityResult.
     */
    private val mPicUploadManager by lazy { UploadPicManager(activity) }
    /**
     * Stays -1 until the category dialog reports a choice, so -1 means no category has been
     * picked.
     */
    private var mSelectedCategoryId: Long = -1

    val introInfo: String
        get() = activity?.findViewById<EmojiCenterAlignEditText>(R.id.edit_group_desc)?.text?.toString() ?: ""


    val categoryId: Long
        get() = mSelectedCategoryId

    override fun initOperator(extra: Any?) {
        activity?.run {
            // colorStarString recolors the last two characters of each label in red; for example,
            // a label of length 6 has characters 4 and 5 recolored.
            findViewById<TextView>(R.id.tv_upload_text).text = colorStarString(findViewById<TextView>(R.id.tv_upload_text).text.toString())
            findViewById<TextView>(R.id.tv_group_island_text).text = colorStarString(findViewById<TextView>(R.id.tv_group_island_text).text.toString())
            findViewById<TextView>(R.id.tv_group_type_text).text = colorStarString(findViewById<TextView>(R.id.tv_group_type_text).text.toString())

            findViewById<FrameLayout>(R.id.empty_add).setOnClickListener {
                //启动图片选择器
                AlbumManager.pickSingleImage(this)
            }

            // Tapping delete on the shown image opens the picker again, so the next pick replaces
            // the old image through onActivityResult.
            findViewById<CommonUploadPicView>(R.id.upload_img).mOnDeleteClickListener = { _, _ ->
                AlbumManager.pickSingleImage(this)
            }

            // The length filter stops input at 10 characters, so the count never goes above 10 and
            // the toast shows whenever an edit leaves exactly 10.
            addFilterAndListener(findViewById(R.id.edit_group_title), CONST_TITLE_NUM_LIMIT) {
                if (it >= CONST_TITLE_NUM_LIMIT) {
                    SafeToast.showShort(mActivity, "小岛名称字数不能超过10字哦")
                }
            }

            //底部项目须知
            findViewById<TextView>(R.id.tv_bottom_text).apply {
                val textStr = this.text.toString()
                // Characters from index 2 to the end are recolored, in the blue variant that
                // matches the night or day theme; the first two keep their original color.
                val startIndex = 2
                val stringBuilder = SpannableStringBuilder(textStr)
                stringBuilder.setSpan(
                    ForegroundColorSpan(this@GroupApplicationDescActionOperator.activity?.resources?.getColor(if (ThemeManager.isNightTheme()) R.color.blue_3194D0 else R.color.color_blue_475B95)
                        ?: 0), startIndex, this.text.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                )
                this.text = stringBuilder

                // The whole text is clickable and routes to ApiUrls.articlePageNine.
                setOnClickListener {
                    UrlRouter.openUrl(this@GroupApplicationDescActionOperator.activity, ApiUrls.articlePageNine)
                }
            }

            //小岛分类
            findViewById<FrameLayout>(R.id.fl_group_type_root).setOnClickListener {
                val dialog = GroupApplicationTypeSelectionDialog.newInstance().apply {
                    // The id is kept for categoryId, and the name is shown in tv_group_type.
                    mTypeSelectedIdChangeListener = { id, name ->
                        mSelectedCategoryId = id
                        activity?.findViewById<TextView>(R.id.tv_group_type)?.text = name
                    }
                }
                dialog.show(this@GroupApplicationDescActionOperator.activity)
            }

            //底部须知 checkbox
            findViewById<ImageView>(R.id.ck_bottom_checkbox).apply {
                this.setOnClickListener {
                    // The accepted flag is mirrored on the view's activated state.
                    mRuleAccepted = !mRuleAccepted
                    this.isActivated = mRuleAccepted
                }
            }

        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intentData: Intent?) {
        // Hands the result to AlbumManager, which calls onPickOneImage with the chosen path.
        AlbumManager.onPickSingleResult(requestCode, resultCode, intentData, object : AlbumManager.OnPickOneImageListener {
            override fun onPickOneImage(imagePath: String?) {
                //上传图片
                mPicUploadManager?.requestGroupApplicationGroupPic(arrayListOf(ImageEntity().apply {
                    data = imagePath
                }), true) {
                    activity?.findViewById<CommonUploadPicView>(R.id.upload_img)?.apply {
                        this.visibility = View.VISIBLE
                        this.setImageData(it?.get(0))
                    }
                }
            }
        })
    }

    private fun colorStarString(str: String): SpannableStringBuilder {
        return SpannableStringBuilder(str).apply {
            // Starts two characters before the end; for example, a length of 5 recolors indices 3
            // and 4. The color falls back to 0 when the activity is null.
            val startIndex = str.length - 2
            setSpan(
                ForegroundColorSpan(activity?.resources?.getColor(R.color.red_ea6f5a) ?: 0), startIndex, this.length,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            )
        }
    }

    private fun addFilterAndListener(editText: EditText?, limitNum: Int, changeAction: (Int) -> Unit) {
        editText?.run {
            // Replaces any existing filters with a single cap of limitNum characters.
            this.filters = arrayOf(InputFilter.LengthFilter(limitNum))
            addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    // Reports the length after every change, read from the EditText itself rather
                    // than from s.
                    changeAction(editText.text.length)
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }

            })
        }
    }

    override fun clear() {

    }

    companion object {
        /**
         * Maximum title length, used both as the input filter cap and as the toast threshold.
         */
        const val CONST_TITLE_NUM_LIMIT = 10
    }
}
