/*
 * Shows either one or three cover image slots, each sized from the screen width, and hands the
 * image picked for a slot back to that slot. Tapping a slot records it as the pending target along
 * with its slot index, then opens the album cover picker on the hosting activity. The caller later
 * passes the chosen ImageEntity to updateImage, which lands on whichever slot was tapped last.
 * switchViewType decides which group is visible, while getViewImageUrls and isAllImgUplaoded read
 * the slots of the group named by their argument, not necessarily the visible one.
 */
package com.obrovan.wireless.editor.flowcover.widget

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import com.sybevik.jianshu.common.base.activity.BaseJianShuActivity
import com.sybevik.jianshu.core.http.models.ImageEntity
import com.sybevik.jianshu.jseditor.R
import com.obrovan.jshulib.imagepicker.AlbumManager
import jianshu.foundation.util.ScreenUtils
import kotlin.collections.mutableListOf

class FlowCoverMultiTypeView @JvmOverloads constructor(
        private val mContext: Context, var attributes: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(mContext, attributes, defStyleAttr) {
    private var mInfalter: LayoutInflater = LayoutInflater.from(mContext)

    /**
     * Integer math, multiplying first: a 1080-pixel-wide screen gives 1080 * 111 / 375 = 319
     * pixels, about 30% of the width.
     */
    private val mWidth = (ScreenUtils.getScreenWidth()) * 111 / 375//根据750px宽度计算得出的像素宽度

    var mCurrentViewType = CONST_VIEW_TYPE_SINGLE_IMG
    /**
     * One of the CONST_THREE_VIEW_INDEX values for the last tapped slot of the three-image group,
     * or -1 when the single slot was tapped or nothing has been tapped yet.
     */
    var mCurrentThreeViewIndex = -1
    /**
     * Target for the next updateImage; stays null until a slot is tapped, and afterwards keeps the
     * last tapped slot.
     */
    private var mCurrentClickToPickView: FlowCoverUploadImageView? = null

    init {
        mInfalter.inflate(R.layout.view_flow_cover_multi_type, this, true)

        val listPickViews = mutableListOf<FlowCoverUploadImageView>(
                findViewById(R.id.flow_pick_single),
                findViewById(R.id.flow_pick_first),
                findViewById(R.id.flow_pick_second),
                findViewById(R.id.flow_pick_third)
        )

        // Every slot, single and triple, gets the same computed width and the same tap handler.
        for (view in listPickViews) {
            val params = view.getLayoutParams()
            params.width = mWidth
            view.setLayoutParams(params)
            view.mClickToAddPickListener = {
                mCurrentThreeViewIndex = when (it.id) {
                    R.id.flow_pick_first -> CONST_THREE_VIEW_INDEX_FIRST
                    R.id.flow_pick_second -> CONST_THREE_VIEW_INDEX_SECOND
                    R.id.flow_pick_third -> CONST_THREE_VIEW_INDEX_THIRD
                    else -> -1
                }
                mCurrentClickToPickView = it
                AlbumManager.toPicCover(mContext as BaseJianShuActivity)
            }
        }

        // Starts with the single-image group shown and the three-image group hidden.
        switchViewType(mCurrentViewType)
    }

    /**
     * Collects the non-empty urls of the named group in slot order, so the list has 0 to 3
     * entries, and an unknown type yields an empty list.
     */
    fun getViewImageUrls(viewType: Int): List<String> {
        val list = arrayListOf<String>()
        when (viewType) {
            CONST_VIEW_TYPE_SINGLE_IMG -> findViewById<FlowCoverUploadImageView>(R.id.flow_pick_single).mItemData?.run {
                this.url?.let { if (!TextUtils.isEmpty(it)) list.add(it) }
            }
            CONST_VIEW_TYPE_THREE_IMG -> {
                // A missing item or null url becomes an empty string and then null, so each slot
                // is added only when its url has text.
                var url: String? = findViewById<FlowCoverUploadImageView>(R.id.flow_pick_first).mItemData?.url ?: ""
                if (TextUtils.isEmpty(url)) {
                    url = null
                }
                url?.let { list.add(it) }

                url = findViewById<FlowCoverUploadImageView>(R.id.flow_pick_second).mItemData?.url ?: ""
                if (TextUtils.isEmpty(url)) {
                    url = null
                }
                url?.let { list.add(it) }

                url = findViewById<FlowCoverUploadImageView>(R.id.flow_pick_third).mItemData?.url ?: ""
                if (TextUtils.isEmpty(url)) {
                    url = null
                }
                url?.let { list.add(it) }
            }
        }
        return list
    }

    /**
     * A slot with no item data counts as not uploaded; the three-image case is true only when all
     * three slots report uploaded, and an unknown type gives false.
     */
    fun isAllImgUplaoded(viewType: Int): Boolean {
        var allUploaded: Boolean
        when (viewType) {
            CONST_VIEW_TYPE_SINGLE_IMG ->
                allUploaded = findViewById<FlowCoverUploadImageView>(R.id.flow_pick_single).mItemData?.hasUploaded ?: false
            CONST_VIEW_TYPE_THREE_IMG ->
                allUploaded = (findViewById<FlowCoverUploadImageView>(R.id.flow_pick_first).mItemData?.hasUploaded ?: false)
                        && (findViewById<FlowCoverUploadImageView>(R.id.flow_pick_second).mItemData?.hasUploaded ?: false)
                        && (findViewById<FlowCoverUploadImageView>(R.id.flow_pick_third).mItemData?.hasUploaded ?: false)
            else -> allUploaded = false
        }

        return allUploaded
    }

    fun switchViewType(viewType: Int) {
        mCurrentViewType = viewType
        // Both groups are hidden first so at most one is visible afterwards; an unknown type
        // leaves both hidden.
        findViewById<LinearLayout>(R.id.ll_single_img).visibility = View.GONE
        findViewById<LinearLayout>(R.id.ll_three_img).visibility = View.GONE
        when (mCurrentViewType) {
            CONST_VIEW_TYPE_SINGLE_IMG -> findViewById<LinearLayout>(R.id.ll_single_img).visibility = View.VISIBLE
            CONST_VIEW_TYPE_THREE_IMG -> findViewById<LinearLayout>(R.id.ll_three_img).visibility = View.VISIBLE
        }
    }

    fun updateImage(model: ImageEntity) {
        // Has no effect if no slot has been tapped yet.
        mCurrentClickToPickView?.setImageData(model)
    }

    fun updateSingViewImg(imgRes: String) {
        findViewById<FlowCoverUploadImageView>(R.id.flow_pick_single).setImageRes(imgRes)
    }

    fun updateTripleViewImg(imgsRes: List<String>?) {
        // A list that is null or not exactly three long is ignored entirely, so no slot is ever
        // partly updated.
        val urls = if (imgsRes?.size == 3) imgsRes else null
        urls?.run {
            findViewById<FlowCoverUploadImageView>(R.id.flow_pick_first).setImageRes(urls[0])
            findViewById<FlowCoverUploadImageView>(R.id.flow_pick_second).setImageRes(urls[1])
            findViewById<FlowCoverUploadImageView>(R.id.flow_pick_third).setImageRes(urls[2])
        }
    }

    companion object {
        /**
         * Same values as FlowCoverPickRootView's type constants, so a type reported there matches
         * the types checked here.
         */
        const val CONST_VIEW_TYPE_SINGLE_IMG = 1001
        const val CONST_VIEW_TYPE_THREE_IMG = 1002

        const val CONST_THREE_VIEW_INDEX_FIRST = 2001
        const val CONST_THREE_VIEW_INDEX_SECOND = 2002
        const val CONST_THREE_VIEW_INDEX_THIRD = 2003
    }

}
