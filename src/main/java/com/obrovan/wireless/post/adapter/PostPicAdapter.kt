/*
 * Lists ImageEntity pictures as upload views and, while fewer than mMaxPicCount pictures are held,
 * adds one extra "add" cell after the last picture. getItemCount and getViewType both test
 * items.size < mMaxPicCount, so the extra cell is counted and typed the same way.
 * onCreateItemViewHolder builds the view for each type, and onBindItemViewHolder passes the two
 * listener fields to those views. itemMove reorders the list by adjacent swaps, then notifies the
 * move.
 */
package com.obrovan.wireless.post.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.sybevik.jianshu.common.base.adapter.AutoFlipOverRecyclerViewAdapter
import com.sybevik.jianshu.common.base.adapter.BaseRecyclerViewAdapter.ThemeViewHolder
import com.sybevik.jianshu.core.http.models.ImageEntity
import com.obrovan.group.R
import com.obrovan.jshulib.widget.comment.CommonUploadPicView
import com.obrovan.wireless.post.view.PostEmptyAddItemLayout

import java.util.Collections

class PostPicAdapter : AutoFlipOverRecyclerViewAdapter<ImageEntity>{

    companion object{
        const val CONST_TYPE_EMPTY_ADD = 1001
        const val CONST_TYPE_POSTING_NORMAL = 1002
    }

    var mOnCommentPicDeleteListener:(imageInfo: ImageEntity?, position: Int) ->Unit= {_,_ ->}
    var mEmptyAddClickListener:()->Unit = {}

    /**
     * Lazy, so mContext is read only on the first inflation, after the constructor body has
     * assigned it.
     */
    private val mLayoutInflater by lazy {
        LayoutInflater.from(mContext)
    }
    /**
     * 数据最大容纳的数量
     */
    var mMaxPicCount = 0

    var mContext: Context
    constructor(context: Context, maxCount: Int):super(){
        mContext = context
        mMaxPicCount = maxCount
    }

    override fun getItemCount(): Int {
        // With mMaxPicCount 9 and 3 pictures, this returns 4 and position 3 becomes the add cell.
        // At 9 pictures the add cell is gone and the base count is used.
        if(items.size < mMaxPicCount){
            return items.size + 1
        }
        return super.getItemCount()
    }

    override fun getViewType(position: Int): Int {
        return if(items.size < mMaxPicCount && position == items.size){
            CONST_TYPE_EMPTY_ADD
        } else{
            CONST_TYPE_POSTING_NORMAL
        }
    }

    fun hasAddView():Boolean{
        return items.size < mMaxPicCount
    }

    /**
     * The item is moved by swapping neighbours one step at a time, so the items between the two
     * positions shift by one. From 1 to 4 the swaps are (1,2), (2,3), (3,4). From 4 to 1 they are
     * (4,3), (3,2), (2,1). Equal positions swap nothing.
     */
    fun itemMove(fromPosition: Int, toPosition: Int) {
        if (fromPosition < toPosition) {
            for (i in fromPosition until toPosition) {
                Collections.swap(allItems, i, i + 1)
            }
        } else {
            if (fromPosition>=toPosition+1){
                for (i in fromPosition downTo toPosition + 1) {
                    Collections.swap(allItems, i, i - 1)
                }
            }
        }
        notifyItemMoved(fromPosition, toPosition)
    }

    override fun onBindItemViewHolder(holder: ThemeViewHolder?, position: Int) {
        when(getViewType(position)){
            CONST_TYPE_EMPTY_ADD ->{
                val cpItemLayout = holder?.itemView as PostEmptyAddItemLayout
                // This takes the listener's value at bind time, so a later reassignment applies
                // only after a rebind.
                cpItemLayout?.mItemClickListener = mEmptyAddClickListener
                cpItemLayout?.setEmptyData()
            }

            CONST_TYPE_POSTING_NORMAL ->{
                val postPicView = holder?.itemView as CommonUploadPicView
                postPicView?.setImageData(getItem(position))
                postPicView?.setImagePosition(position)

                // The lambda reads mOnCommentPicDeleteListener when it is called, and passes on
                // the position reported by the view.
                postPicView?.mOnDeleteClickListener = {imageInfo, position ->
                    mOnCommentPicDeleteListener(imageInfo,position)
                }

            }
        }
    }

    override fun onCreateItemViewHolder(parent: ViewGroup?, viewType: Int): ThemeViewHolder {
        return when(viewType){

            CONST_TYPE_EMPTY_ADD ->{
                val view =  mLayoutInflater.inflate(R.layout.item_posting_empty_add,parent,false)
                PostingEmptyAddViewHolder(view)
            }

            CONST_TYPE_POSTING_NORMAL ->{
                val view = CommonUploadPicView(mContext,3002)
                PostingPicViewHolder(view)
            }

            else ->{
                // Any other view type is created by the base adapter.
                return super.onCreateItemViewHolder(parent, viewType)
            }
        }
    }

    class PostingPicViewHolder : ThemeViewHolder{
        constructor(itemView: View):super(itemView)

    }

    class PostingEmptyAddViewHolder: ThemeViewHolder{
        constructor(itemView: View):super(itemView)

    }

}
