/*
 * Binds ImageEntity items to CommonUploadPicView rows built with the stored context, and passes
 * each row's delete click on to mOnCommentPicDeleteListener.
 */
package com.obrovan.jshulib.widget.comment

import android.content.Context
import android.view.View
import android.view.ViewGroup

import com.sybevik.jianshu.common.base.adapter.AutoFlipOverRecyclerViewAdapter
import com.sybevik.jianshu.core.http.models.ImageEntity

class CommentPicAdapter(var mContext: Context) : AutoFlipOverRecyclerViewAdapter<ImageEntity>() {

    override fun onCreateItemViewHolder(parent: ViewGroup?, viewType: Int): ThemeViewHolder {
        return CommentPicViewHolder(CommonUploadPicView(mContext))
    }

    override fun onBindItemViewHolder(holder: ThemeViewHolder?, position: Int) {
        super.onBindItemViewHolder(holder, position)
        (holder?.itemView as CommonUploadPicView).apply {
            setImageData(getItem(position))
            setImagePosition(position)
            // This lambda is called with the row's position and whether itemCount is zero.
            // itemCount is read when the delete click fires, not when the row is bound.
            mOnDeleteClickListener = { _, mPosition ->
                mOnCommentPicDeleteListener(mPosition, itemCount == 0)
            }
        }
    }

    /**
     * The default lambda ignores both values, so deletes do nothing until a caller assigns this
     * listener.
     */
    var mOnCommentPicDeleteListener: (Int, Boolean) -> Unit = { _, _ -> }

    class CommentPicViewHolder(itemView: View) : ThemeViewHolder(itemView)
}
