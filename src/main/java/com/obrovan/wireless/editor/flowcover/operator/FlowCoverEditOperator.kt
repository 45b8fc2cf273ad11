/*
 * Drives an editing screen where a cover is made from one or three images plus a short
 * description. It holds no view references: every method looks its widget up by id from the stored
 * activity and silently does nothing when the activity or widget is missing. initOperator wires
 * the type picker and the description field, onActivityResult uploads a picked image and places
 * it, and setBaseData fills the screen from a FlowTypeInofModel. Changes reach the preview
 * operator, which is looked up under the key "FlowCoverPreviewOperator" in the manager's operator
 * map and used only if it has that type.
 */
package com.obrovan.wireless.editor.flowcover.operator

import android.content.Intent
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.util.TypedValue
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import com.sybevik.jianshu.common.base.activity.BaseJianShuActivity
import com.sybevik.jianshu.common.util.SafeToast
import com.sybevik.jianshu.common.view.emoji.EmojiCenterAlignEditText
import com.sybevik.jianshu.common.widget.operator.BaseOperator
import com.sybevik.jianshu.core.http.models.FlowTypeInofModel
import com.sybevik.jianshu.core.http.models.ImageEntity
import com.sybevik.jianshu.jseditor.R
import com.obrovan.jshulib.imagepicker.AlbumManager
import com.obrovan.jshulib.utils.UploadPicManager
import com.obrovan.wireless.editor.flowcover.widget.FlowCoverMultiTypeView
import com.obrovan.wireless.editor.flowcover.widget.FlowCoverPickRootView
import com.obrovan.wireless.editor.flowcover.widget.FlowCoverPreviewView

class FlowCoverEditOperator(initActivity: BaseJianShuActivity?) : BaseOperator<FlowTypeInofModel>(initActivity) {
    companion object {
        const val CONST_DESC_NUM_LIMIT = 50
        const val CONST_ATTENTION_INFO_NORMAL = "(尺寸大小＞360*360，格式png、jpg)"
        const val CONST_ATTENTION_INFO_NEED_ENOUTH_PICS_SINGLE = "* 您需要上传满1张图哦～"
        const val CONST_ATTENTION_INFO_NEED_ENOUTH_PICS_TRIPLE = "* 您需要上传满3张图哦～"
        const val CONST_ATTENTION_TEXT_COLOR_NORMAL = "normal"
        const val CONST_ATTENTION_TEXT_COLOR_ALERT = "red"
    }

    /**
     * Set once from the constructor argument; when it is null every getter below returns its
     * fallback value.
     */
    var activity : BaseJianShuActivity? = null

    /**
     * Built lazily on the first upload, so no uploader exists until an image is picked.
     */
    private val mPicUploadManager : UploadPicManager by lazy {
        UploadPicManager(mActivity)
    }

    init {
        this.activity = initActivity
    }

    /**
     * 获得当前视图类型的图片资源url
     */
    fun getMutiImagesRes() : List<String> =
            this.activity?.findViewById<FlowCoverMultiTypeView>(R.id.flow_muti_type_root)?.run {
                // Returns the URLs for whichever view type the multi-type view currently shows, or
                // an empty list when the activity or view is missing.
                getViewImageUrls(mCurrentViewType)}?: mutableListOf()

    /**
     * -1 means the activity or the multi-type view could not be found.
     */
    fun getMutiTypeViewFlowType() : Int = this.activity?.findViewById<FlowCoverMultiTypeView>(R.id.flow_muti_type_root)?.mCurrentViewType?: -1

    //检查单图需要输入的简介内容是否正确
    fun getSingleDescStrAssertation() : Boolean {
        val activity = this.activity
        // A missing activity, field or text counts as length 0, which fails the check.
        val strLength = activity?.let {
            activity.findViewById<EmojiCenterAlignEditText>(R.id.edit_content)?.text?.length
        }?: 0
        // Passes only for 1 to 4 characters, e.g. "abcd" passes while "" or "abcde" fail.
        if (strLength in 1..4) {
            return true
        }
        return false
    }

    fun getSingleDescText() : String =
            this.activity?.findViewById<EmojiCenterAlignEditText>(R.id.edit_content)?.text.toString()

    override fun initOperator(any: Any?) {
        // 视图类型：1001 为单图，1002 为三图
        fun toPreProcessViewType(viewType : Int) =
                when (viewType) {
                    1001 -> 1001
                    1002 -> 1002
                    else -> 1001
                }

        // Unknown types map to status 1003 for the preview, e.g. 1005 becomes 1003 while 1001 and
        // 1002 pass through.
        fun toStatusViewType(viewType: Int) =
                when (viewType) {
                    1001 -> 1001
                    1002 -> 1002
                    else -> 1003
                }

        // Everything below is wired only when an activity is present, so calling this before the
        // activity is set leaves the screen unwired.
        this.activity?.let {
            activity ->
            activity.findViewById<FlowCoverPickRootView>(R.id.flow_img_type_root).mOnTypeSelectedListener = {
                viewType ->
                toPreProcessViewType(viewType)
                val statusType = toStatusViewType(viewType)
                val mutiView = activity.findViewById<FlowCoverMultiTypeView>(R.id.flow_muti_type_root)
                mutiView.switchViewType(viewType)
                updateAttentionInfo(FlowCoverEditOperator.CONST_ATTENTION_INFO_NORMAL)
                activity.findViewById<FlowCoverPreviewView>(R.id.flow_preview).updateViewStatus(statusType)
                activity.findViewById<RelativeLayout>(R.id.rl_single_introduction).visibility = if (viewType == 1001) View.VISIBLE else View.GONE
            }

            // The length filter caps input at the limit, so the toast fires when the text reaches
            // exactly 50 characters.
            val editAction : (String) -> Unit = {
                text ->
                if (text.length>= CONST_DESC_NUM_LIMIT) SafeToast.showShort(mActivity,"摘要字数不能超过50字哦")
                mManager?.mOperatorMap?.get("FlowCoverPreviewOperator")?.let {opertor ->
                    if (opertor is FlowCoverPreviewOperator) {
                        opertor.updateSingleImgDesc(text)
                    }
                }
            }

            // The text watcher is added on each call, so calling initOperator twice sends every
            // edit to the preview twice.
            activity.findViewById<EmojiCenterAlignEditText>(R.id.edit_content)?.let {
                editText ->
                editText.setFilters(arrayOf(InputFilter.LengthFilter(CONST_DESC_NUM_LIMIT)));
                editText.addTextChangedListener(object : TextWatcher {
                    override fun afterTextChanged(s: Editable?) {
                         // Reads the field itself rather than s, and runs for programmatic setText
                         // too, so updateSingleDescInfo also refreshes the preview.
                         editAction(editText.text.toString())
                    }

                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                    }
                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                    }
                })
            }
        }
    }

    fun isAllImgUploaded() : Boolean =
            this.activity?.findViewById<FlowCoverMultiTypeView>(R.id.flow_muti_type_root)?.run {
                // False when the activity or multi-type view is missing.
                isAllImgUplaoded(mCurrentViewType)}?: false

    override fun onActivityResult(requestCode : Int, resultCode: Int, intentData: Intent?) {

        // The listener fires only when AlbumManager recognises the request as a single-image pick;
        // the chosen path is uploaded before any view changes.
        AlbumManager.onPickSingleResult(requestCode, resultCode, intentData, object : AlbumManager.OnPickOneImageListener{
            override fun onPickOneImage(imagePath: String?) {
                mPicUploadManager.requestFlowCoverPic(arrayListOf(ImageEntity().apply { data = imagePath }), true) {
                    data ->
                    if (!data.isNullOrEmpty()) {
                        activity?.let {
                            activity ->
                            activity.findViewById<FlowCoverMultiTypeView>(R.id.flow_muti_type_root)?.updateImage(data[0])
                            // The view type is read when the upload finishes, not when the image
                            // was picked, so a type switch in between changes where the image
                            // goes.
                            when (activity.findViewById<FlowCoverMultiTypeView>(R.id.flow_muti_type_root)?.mCurrentViewType) {
                                1001 -> {
                                    mManager?.mOperatorMap?.get("FlowCoverPreviewOperator")?.let {
                                        opertor ->
                                        if (opertor is FlowCoverPreviewOperator) {
                                            opertor.updateSingleImg(data[0].data)
                                        }
                                    }
                                }

                                // Only slot indices 2001 to 2003 are forwarded with the uploaded
                                // data; any other index skips the preview update.
                                1002 -> {
                                    // 三图中当前选中的位置：2001、2002、2003
                                    activity.findViewById<FlowCoverMultiTypeView>(R.id.flow_muti_type_root)?.mCurrentThreeViewIndex?.let {
                                        index ->
                                        val reVal =
                                                when (index) {
                                                    2001 -> 2001
                                                    2002 -> 2002
                                                    2003 -> 2003
                                                    else -> null
                                                }
                                        reVal?.let {
                                            idx ->
                                            mManager?.mOperatorMap?.get("FlowCoverPreviewOperator")?.let {
                                                opertor ->
                                                if (opertor is FlowCoverPreviewOperator) {
                                                    opertor.updateThreeImgRes(Pair(idx, data[0].data))
                                                }
                                            }
                                        }
                                    }
                                }
                                else -> {}
                            }
                        }
                    }
                }
            }
        })
    }


    fun updateAttentionInfo(textInfo : String, colorType : String = CONST_ATTENTION_TEXT_COLOR_NORMAL) {
        //更新提示信息，colorType 为 red 时使用警示色
        this.activity?.let {
            activity ->
            activity.findViewById<TextView>(R.id.tv_attention_info)?.let {
                textView ->
                val color =
                        if (colorType == CONST_ATTENTION_TEXT_COLOR_ALERT) textView.resources.getColor(R.color.red_ea6f5a) else {
                            val value = TypedValue()
                            // The attribute must resolve to a colour resource, because its
                            // resourceId is passed straight to getColor.
                            activity.theme?.resolveAttribute(R.attr.gray500, value, true)
                            textView.resources.getColor(value.resourceId)
                        }
                textView.setTextColor(color)
                textView?.text = textInfo
            }
        }
    }

    fun updatePickViewType(viewType: Int) {
        this.activity?.let { activity->
            activity.findViewById<FlowCoverPickRootView>(R.id.flow_img_type_root)?.updateViewType(viewType)
        }
    }

    fun updateSingleDescInfo(descStr: String) {
        // Cuts text to the first 50 characters, e.g. a 60-character abbr keeps characters 0 to 49,
        // matching the field's length filter.
        val tmpStr = if (descStr.length > CONST_DESC_NUM_LIMIT) descStr.substring(0, CONST_DESC_NUM_LIMIT) else descStr
        this.activity?.findViewById<EmojiCenterAlignEditText>(R.id.edit_content)?.let {
            textView ->
            textView.setText(tmpStr)
            // Puts the cursor after the last character of the text that was set.
            textView.setSelection(tmpStr.length)
        }
    }

    override fun setBaseData(data: FlowTypeInofModel?) {
        // flow_type 14 对应单图(1001)，16 对应三图(1002)
        fun getPreViewTypeIconMappingType(flowType : Int?) = when(flowType) {
            14 -> 1001
            16 -> 1002
            else -> null
        }

        fun notifyPics(infoData : Pair<Int, List<String>>) {
            when (infoData.first) {
                1001 -> {
                    // Single type shows only the first URL; callers guarantee a non-empty list.
                    activity?.findViewById<FlowCoverMultiTypeView>(R.id.flow_muti_type_root)?.updateSingViewImg(infoData.second[0])
                }
                1002 -> {
                    // Triple type hands over the whole list regardless of its size.
                    activity?.findViewById<FlowCoverMultiTypeView>(R.id.flow_muti_type_root)?.updateTripleViewImg(infoData.second)
                }
            }
        }

        data?.let {
            data ->
            getPreViewTypeIconMappingType(data.flow_type)?.let {updateType ->
                updatePickViewType(updateType)
            }

            // Only flow_type 14 loads the description, a null abbr becoming an empty field.
            if (data.flow_type == 14) {
                val tmpInfo = data.abbr?: ""
                updateSingleDescInfo(tmpInfo)
            }

            data.cover_image_urls?.let {
                imgList ->
                if (imgList.isNotEmpty())  getPreViewTypeIconMappingType(data.flow_type)?.let { viewType ->
                    notifyPics(Pair(viewType, imgList))
                }
            }
        }

    }

    override fun clear() {

    }

}
