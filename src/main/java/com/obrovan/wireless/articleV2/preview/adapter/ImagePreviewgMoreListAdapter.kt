/*
 * Feeds a RecyclerView with the fixed button rows of an image preview's more menu: view original
 * (showing mImgMemoryCount), save, share and cancel. getViewType maps each position to a type
 * constant, and getItemCount follows the same mNeedOriginalItem flag, so when the flag is false
 * the original row is dropped and the rest move up one position. Binding then sets each row's
 * label, margin and click from that type. A click hands the type constant, not the position, to
 * mItemClickListener.
 */
package com.obrovan.wireless.articleV2.preview.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import com.sybevik.jianshu.common.base.adapter.AutoFlipOverRecyclerViewAdapter
import com.sybevik.jianshu.common.base.adapter.BaseRecyclerViewAdapter
import com.sybevik.jianshu.common.util.DeviceUiUtils
import com.obrovan.article.R
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper

class ImagePreviewgMoreListAdapter(mContext: Context) : AutoFlipOverRecyclerViewAdapter<Any>() {
    private val mInflater: LayoutInflater by lazy { LayoutInflater.from(mContext) }

    var mItemClickListener: ((Int) -> Unit) = {}
    /**
     * Read on every getViewType and getItemCount call, so after changing it the adapter must be
     * refreshed for the shown rows to match.
     */
    var mNeedOriginalItem: Boolean = true
    /**
     * Inserted into the view-original label at bind time, e.g. 查看原图(0KB) by default.
     */
    var mImgMemoryCount: String = "0KB"

    override fun getViewType(position: Int): Int {
        // With the flag on, position 1 is CONST_TYPE_SAVE; with it off, position 1 is
        // CONST_TYPE_SHARE.
        if (mNeedOriginalItem) {
            when (position) {
                0 -> return CONST_TYPE_ORIGINAL
                1 -> return CONST_TYPE_SAVE
                2 -> return CONST_TYPE_SHARE
                3 -> return CONST_TYPE_CANCLE
                else -> {
                    // 0 matches no type constant, so onBindItemViewHolder gives such a row the
                    // fallback label.
                    return 0
                }
            }
        } else {
            when (position) {
                0 -> return CONST_TYPE_SAVE
                1 -> return CONST_TYPE_SHARE
                2 -> return CONST_TYPE_CANCLE
                else -> {
                    return 0
                }
            }
        }
    }

    /**
     * Every row uses the same layout whatever the viewType; rows differ only in what
     * onBindItemViewHolder sets.
     */
    override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): BaseRecyclerViewAdapter.ThemeViewHolder? {
        return ImagePreviewMoreViewHolder(mInflater.inflate(R.layout.item_image_preview_more, parent, false))
    }

    override fun onBindItemViewHolder(holder: BaseRecyclerViewAdapter.ThemeViewHolder, position: Int) {
        val tv = holder.itemView.findViewById<View>(R.id.more_text_view) as TextView
        val type = getViewType(position)
        val text = when (type) {
            CONST_TYPE_ORIGINAL -> "查看原图($mImgMemoryCount)"
            CONST_TYPE_SAVE -> "保存图片"
            CONST_TYPE_SHARE -> "分享图片给好友"
            CONST_TYPE_CANCLE -> "取消"
            else -> "按钮"
        }
        tv.text = text

        val layoutParams = tv.layoutParams as RelativeLayout.LayoutParams
        // Only the cancel row gets a 6dp top gap, converted to pixels; every other row is set back
        // to 0 so a recycled view does not keep the gap.
        layoutParams.topMargin = if (type == CONST_TYPE_CANCLE) DeviceUiUtils.dpToPx(6F) else 0
        tv.layoutParams = layoutParams
        // The type is captured at bind time, and each bind replaces the previous listener on the
        // view.
        tv.setOnClickListener {
            mItemClickListener.invoke(type)
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
    }

    override fun getItemCount(): Int {
        return if (mNeedOriginalItem) CONST_ITEM_COUNT else CONST_ITEM_COUNT_WITHOUT_ORIGINAL
    }

    companion object {
        const val CONST_ITEM_COUNT = 4
        const val CONST_ITEM_COUNT_WITHOUT_ORIGINAL = 3
        const val CONST_TYPE_ORIGINAL = 1001
        const val CONST_TYPE_SAVE = 1002
        const val CONST_TYPE_SHARE = 1003
        const val CONST_TYPE_CANCLE = 1004
    }

    class ImagePreviewMoreViewHolder(itemView: View) : BaseRecyclerViewAdapter.ThemeViewHolder(itemView) {
    }
}
