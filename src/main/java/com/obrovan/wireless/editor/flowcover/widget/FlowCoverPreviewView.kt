/*
 * Renders a cover preview in one of two layouts: a single-image card or a three-image row.
 * updateViewStatus switches between them by hiding both roots and showing the one matching a type
 * constant. Callers push the title, author, description and image URLs through the update methods.
 * Images load through ImageLoader, with a 4dp value converted to pixels passed along. The view
 * starts in the single-image layout.
 */
package com.obrovan.wireless.editor.flowcover.widget

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.sybevik.jianshu.common.glide.ImageLoader
import com.sybevik.jianshu.common.util.DeviceUiUtils
import com.sybevik.jianshu.jseditor.R
import kotlinx.android.synthetic.main.view_flow_cover_preview.view.*

class FlowCoverPreviewView@JvmOverloads constructor(private val mContext: Context, var attributes: AttributeSet?, defStyleAttr: Int) : FrameLayout(mContext, attributes, defStyleAttr) {

    private var mInfalter = LayoutInflater.from(mContext)

    // This is only read in init to pick the starting layout. Assigning it later does not switch
    // layouts; updateViewStatus does that.
    var mCurrentPreviewType: Int = CONST_PREVIEW_VIEWTYPE_SINGLE

    fun updateSingleImage(singleImgRes: String?) {
        // Null and empty URLs both leave the current image unchanged. The return inside let exits
        // the whole method.
        singleImgRes?.let {
            if (TextUtils.isEmpty(singleImgRes)) {
                return
            }
            ImageLoader.loadImageWithPlaceholder(singleImgRes, iv_single_img_image, DeviceUiUtils.dpToPx(4f))
        }

    }

    /**
     * @param resParams 第一参数指代哪张图，第二个指代参数图片的url
     */
    fun updateThreeImageRes(resParams: Pair<Int, String>) {
        var targetImg: ImageView? = null
        // A first value outside the three 200x constants leaves targetImg null, so nothing loads.
        // For example, Pair(2002, url) loads into the second slot.
        when (resParams.first) {
            CONST_PREVIEW_THREE_IMAGE_UPDATE_TYPE_FIRST -> {
                targetImg = iv_three_type_first_img

            }

            CONST_PREVIEW_THREE_IMAGE_UPDATE_TYPE_SECOND -> {
                targetImg = iv_three_type_second_img
            }

            CONST_PREVIEW_THREE_IMAGE_UPDATE_TYPE_THIRD -> {
                targetImg = iv_three_type_third_img
            }

        }
        targetImg?.apply {
            ImageLoader.loadImageWithPlaceholder(resParams.second, this, DeviceUiUtils.dpToPx(4f))

        }
    }

    fun updateTitle(title: String) {
        // The title goes to both layouts' title views, so it is correct whichever layout is
        // visible.
        mutableListOf(tv_single_img_title, tv_three_img_title).forEach {
            it.text = title
        }
    }

    fun updateSingleAuthorName(authorName: String) {
        tv_single_img_author.text = authorName
    }

    fun updateSingleDesc(descInfo: String) {
        // TextUtils.equals compares by characters, so an identical description is not assigned
        // again.
        if (!TextUtils.equals(descInfo, tv_single_img_desc?.text)) {
            tv_single_img_desc.text = descInfo
        }
    }

    /**
     * 展示类型变化
     * ，对于FlowCover
     */
    fun updateViewStatus(type: Int) {
        // Both roots are hidden first, so a type matching neither branch, such as
        // CONST_PREVIEW_VIEWTYPE_SYSTEM, leaves nothing visible.
        rl_single_img_root.visibility = View.GONE
        ll_three_img_root.visibility = View.GONE


        when (type) {
            CONST_PREVIEW_VIEWTYPE_SINGLE -> rl_single_img_root.visibility = View.VISIBLE
            CONST_PREVIEW_VIEWTYPE_THREE -> ll_three_img_root.visibility = View.VISIBLE
        }

    }

    constructor(context: Context) : this(context, null, 0)
    constructor(context: Context, attrs: AttributeSet) : this(context, attrs, 0)

    init {
        // Inflation must precede updateViewStatus, which reads the two inflated root views.
        mInfalter.inflate(R.layout.view_flow_cover_preview, this, true)
        updateViewStatus(mCurrentPreviewType)

    }

    companion object {
        /**
         * These are the layout types accepted by updateViewStatus.
         */
        const val CONST_PREVIEW_VIEWTYPE_SINGLE = 1001
        const val CONST_PREVIEW_VIEWTYPE_THREE = 1002
        const val CONST_PREVIEW_VIEWTYPE_SYSTEM = 1003

        /**
         * These are the slot selectors for the first element of the pair passed to
         * updateThreeImageRes.
         */
        const val CONST_PREVIEW_THREE_IMAGE_UPDATE_TYPE_FIRST = 2001
        const val CONST_PREVIEW_THREE_IMAGE_UPDATE_TYPE_SECOND = 2002
        const val CONST_PREVIEW_THREE_IMAGE_UPDATE_TYPE_THIRD = 2003

    }


}
