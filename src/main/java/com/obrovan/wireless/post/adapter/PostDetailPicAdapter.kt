/*
 * Shows at most nine comment images, each in its own ImageMutiStatusPicView sized to a
 * three-column grid. The screen width and a 12 dp gap are read once, lazily, from the context.
 * Every bind hands one image model to its view. It also sets a tap handler that builds preview URL
 * lists from all images, including any beyond the ninth, and posts them with the tapped URL to the
 * image-preview bus route.
 */
package com.obrovan.wireless.post.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.sybevik.jianshu.common.base.adapter.AutoFlipOverRecyclerViewAdapter
import com.sybevik.jianshu.common.base.adapter.BaseRecyclerViewAdapter
import com.sybevik.jianshu.common.util.DeviceUiUtils
import com.sybevik.jianshu.core.http.models.ArticleComment
import com.obrovan.jshulib.utils.CommentImgUtil
import com.obrovan.jshulib.widget.comment.ImageMutiStatusPicView
import jianshu.foundation.bus.BusinessBus

class PostDetailPicAdapter(var mContext: Context) : AutoFlipOverRecyclerViewAdapter<ArticleComment.MutiStatusImageModel>() {

    /**
     * This is evaluated once per adapter, so a later change in screen width is not picked up.
     */
    private val wScreen: Int by lazy {
        mContext.resources.displayMetrics.widthPixels
    }

    private val mDP12: Int by lazy {
        DeviceUiUtils.dpToPx(12.toFloat())
    }

    companion object {
        const val CONST_MAX_IMAGE_COUNT = 9
    }

    override fun getItemCount(): Int {
        return when {
            // For example, 12 images show 9 cells, but the preview built in onBindItemViewHolder
            // still receives all 12.
            allItems.size <= CONST_MAX_IMAGE_COUNT -> allItems.size
            else -> CONST_MAX_IMAGE_COUNT
        }
    }

    override fun onCreateItemViewHolder(parent: ViewGroup?, viewType: Int): BaseRecyclerViewAdapter.ThemeViewHolder {
        val picView = ImageMutiStatusPicView(mContext)
        picView.maxContentWidth = wScreen - DeviceUiUtils.dpToPx(30.toFloat())
        // For example, with a 1080 px screen at density 3, maxContentWidth is 1080 - 90 = 990 and
        // imageSize is (990 - 36) / 3 = 318.
        val imageSize = (picView.maxContentWidth - mDP12) / 3
        picView.imageSize = imageSize
        return PostingDetailPicViewHolder(picView)
    }

    override fun onBindItemViewHolder(holder: BaseRecyclerViewAdapter.ThemeViewHolder?, position: Int) {
        // onCreateItemViewHolder only builds ImageMutiStatusPicView rows, so this cast matches
        // every holder it creates.
        val imvPoster = holder?.itemView as ImageMutiStatusPicView
        try {
            // The flag is true only when the whole list holds exactly one image. An exception here
            // is printed, and binding still goes on to set the tap handler.
            imvPoster.setItemData(getItem(position), allItems.size == 1)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // The handler is replaced on every bind, so a recycled view never keeps the handler of its
        // earlier position.
        imvPoster.mOnPicClickListener = {
            downUrl ->
            val previewImgsModel = CommentImgUtil.buildUrlsForPreview(allItems)
            if (null != previewImgsModel) {
                // This is posted only when preview models could be built. It sends the original
                // URLs, the resized URLs and the tapped URL.
                BusinessBus.post(mContext, "article/callArticleImagePreviewActivity", previewImgsModel.originalImgUrls, previewImgsModel.resizzeImgUrls, downUrl)
            }
        }
    }

    class PostingDetailPicViewHolder(itemView: View) : BaseRecyclerViewAdapter.ThemeViewHolder(itemView)


}
