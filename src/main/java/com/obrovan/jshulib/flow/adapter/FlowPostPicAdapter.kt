/*
 * Turns a post's images into picture cells for a feed item's RecyclerView. In a grid, more than
 * three images are cut to three cells, and the third cell shows a blurred overlay with the total
 * count. setData must run before binding, because the click handlers read the flow, post and
 * source page it stores. setItems marks the overlay image, getItemCount caps the count, and
 * onCreateItemViewHolder sizes each cell from the screen width. Clicking a normal image opens a
 * preview of all the post's images; clicking the overlay opens the post detail page.
 */
package com.obrovan.jshulib.flow.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.GridLayoutManager

import com.sybevik.jianshu.common.base.adapter.AutoFlipOverRecyclerViewAdapter
import com.sybevik.jianshu.common.base.adapter.BaseRecyclerViewAdapter.ThemeViewHolder
import com.sybevik.jianshu.common.util.DeviceUiUtils
import com.sybevik.jianshu.core.http.models.ArticleComment.MutiStatusImageModel
import com.sybevik.jianshu.core.http.models.PostDetailResp
import com.sybevik.jianshu.core.http.models.flow.Flow
import com.obrovan.jshulib.utils.CommentImgUtil
import com.obrovan.jshulib.widget.CommonInterceptEventRecycleView
import com.obrovan.jshulib.widget.comment.ImageMutiStatusPicView
import com.obrovan.wireless.tracker.TrackingReporter

import jianshu.foundation.bus.BusinessBus

class FlowPostPicAdapter(var mRecycleView: CommonInterceptEventRecycleView?, var mContext: Context) : AutoFlipOverRecyclerViewAdapter<MutiStatusImageModel>() {

    companion object {
        const val CONST_MAX_IMAGE_COUNT = 3
    }

    private var mFlow: Flow? = null

    private val wScreen: Int by lazy {
        mContext.resources.displayMetrics.widthPixels
    }
    private val mDP12 by lazy {
        DeviceUiUtils.dpToPx(12f)
    }

    private var mPost: PostDetailResp? = null
    private var fromPage: String? = null
    /**
     * Feeds the second argument of setItemData, which is true only for a lone image while this
     * flag is false.
     */
    private var mNeedInterceptImageSize = false

    fun setData(flow: Flow?, post: PostDetailResp?, from: String?, needInterceptImgSize: Boolean = false) {
        mFlow = flow
        mPost = post
        fromPage = from
        mNeedInterceptImageSize = needInterceptImgSize
    }

    /**
     * A null list counts as zero items. With five images under a non-grid layout manager this
     * returns false, so all five are shown.
     */
    private fun needShrinkImgList(items: List<MutiStatusImageModel>?): Boolean {
        if (items?.size ?: 0 > CONST_MAX_IMAGE_COUNT) {
            if (mRecycleView?.layoutManager is GridLayoutManager) {
                return true
            }
        }
        return false
    }

    override fun getItemCount(): Int {
        // Example: seven images in a grid give three cells, and the third shows an overlay count
        // of seven.
        return if (needShrinkImgList(getAllItems())) CONST_MAX_IMAGE_COUNT else getAllItems().size
    }

    override fun setItems(items: List<MutiStatusImageModel>?, footerState: Int) {
        if (needShrinkImgList(items) && items != null) {
            // The last visible image shows a blurred overlay with the total image count
            (items[2] as MutiStatusImageModel).needBlurText = true
            (items[2] as MutiStatusImageModel).blurImgCount = items.size
        }
        // The flags are set on the model objects in the given list before they are stored, so
        // binding later sees them.
        super.setItems(items, footerState)
    }

    override fun onBindItemViewHolder(viewHolder: ThemeViewHolder?, position: Int) {
        (viewHolder?.itemView as ImageMutiStatusPicView).apply {
            try {
                // The exception is caught so that the click listeners below are still attached
                // when binding fails.
                setItemData(getItem(position) as MutiStatusImageModel, !mNeedInterceptImageSize && getAllItems().size == 1)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            mOnPicClickListener = {
                val imgInfo = CommentImgUtil.buildUrlsForPreview(mPost?.images)
                BusinessBus.post(mContext, "article/startImagePreviewActivityForPost", imgInfo.originalImgUrls, imgInfo.resizzeImgUrls, it, mPost?.id ?: -1L)
                var clickPosition = -1
                mPost?.images?.forEachIndexed { i, image ->
                    if (it == image.url) {
                        // The index of the clicked URL among the post's images; the last match
                        // wins, and it stays -1 if nothing matches.
                        clickPosition = i
                    }
                }
                TrackingReporter.reportImageView(mFlow, clickPosition)
            }
            // A missing post id is sent as an empty string, and a missing source page falls back
            // to a fixed label.
            mOnBlurPicClickListener = {
                BusinessBus.post(mContext, "group/startPostDetailMiddlePage/", mPost?.id?.toString()
                        ?: "", fromPage ?: "其他")
                TrackingReporter.reportClick(mFlow)
            }
        }
    }

    override fun onCreateItemViewHolder(parent: ViewGroup?, viewType: Int): ThemeViewHolder {
        val itemView = ImageMutiStatusPicView(mContext)
        itemView.maxContentWidth = wScreen - DeviceUiUtils.dpToPx(30f)
        // Three cells share the content width less a 12dp gap. Example: on a 1080px screen at
        // density 3, the content width is 1080 - 90 = 990, and the cell size is (990 - 36) / 3 =
        // 318.
        itemView.imageSize = (itemView.maxContentWidth - mDP12) / 3
        return PostingDetailPicViewHolder(itemView)
    }

    class PostingDetailPicViewHolder(itemView: View) : ThemeViewHolder(itemView)
}
