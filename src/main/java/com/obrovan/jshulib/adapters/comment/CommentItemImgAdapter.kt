/*
 * Lists the images under a comment, each in an ImageMutiStatusPicView built in code. When
 * shrinking is requested, there are more than three images and the recycler uses a
 * GridLayoutManager, only three cells are reported and the third is flagged with a blur overlay
 * carrying the total count. Click, long-click and blur-click lambdas are reassigned to each view
 * on every bind.
 */
package com.obrovan.jshulib.adapters.comment

import android.content.Context
import android.view.View
import android.view.ViewGroup

import com.sybevik.jianshu.common.base.adapter.AutoFlipOverRecyclerViewAdapter
import com.sybevik.jianshu.common.base.adapter.BaseRecyclerViewAdapter
import com.sybevik.jianshu.core.http.models.ArticleComment
import com.obrovan.jshulib.widget.CommonInterceptEventRecycleView
import com.obrovan.jshulib.widget.comment.ImageMutiStatusPicView

/**
 * 评论下的说说图片
 */
class CommentItemImgAdapter(var mContext: Context,
                            var mRecycleView: CommonInterceptEventRecycleView?,
                            var needShortListImgs: Boolean) : AutoFlipOverRecyclerViewAdapter<ArticleComment.MutiStatusImageModel>() {

    var imageLongClickListener: () -> Unit = {}
    var imageClickListener: (url: String) -> Unit = {}
    var onBlurPicClickListener: () -> Unit = {}

    /**
     * Five images in a grid give true; three images, or any non-grid layout manager, give false.
     */
    private fun needShrinkImgList(items: MutableList<ArticleComment.MutiStatusImageModel>?): Boolean {
        return needShortListImgs && items != null && items.size > 3 &&
                mRecycleView?.layoutManager is androidx.recyclerview.widget.GridLayoutManager
    }

    override fun getItemCount(): Int {
        // Only the count is capped; allItems keeps every image.
        return if (needShrinkImgList(allItems)) 3 else allItems.size
    }

    override fun setItems(newItems: MutableList<ArticleComment.MutiStatusImageModel>?, footerState: Int) {
        // The layout manager must already be set when this runs, or no item is flagged. With five
        // images the third item gets needBlurText and blurImgCount 5; the flags are written onto
        // the caller's own items.
        if (needShrinkImgList(newItems) && newItems != null) {
            newItems[2].needBlurText = true
            newItems[2].blurImgCount = newItems.size
        }

        super.setItems(newItems, footerState)
    }

    override fun onBindItemViewHolder(holder: ThemeViewHolder?, position: Int) {
        super.onBindItemViewHolder(holder, position)
        val view = holder?.itemView as ImageMutiStatusPicView
        try {
            // The second argument tells the view whether the list holds exactly one image; a
            // failure is only logged, and the listeners below are still assigned.
            view.setItemData(getItem(position), allItems.size == 1)
        }catch (e:Exception){
            e.printStackTrace()
        }

        view.mOnPicLongClickListener = imageLongClickListener
        view.mOnPicClickListener = imageClickListener
        view.mOnBlurPicClickListener = onBlurPicClickListener
    }

    override fun onCreateItemViewHolder(parent: ViewGroup?, viewType: Int): ThemeViewHolder {
       // The parent isn't used, so the view is created without parent-derived layout params.
       return CommentItemImgViewHolder(ImageMutiStatusPicView(mContext))
    }

    class CommentItemImgViewHolder(itemView: View) : ThemeViewHolder(itemView){

    }

}
