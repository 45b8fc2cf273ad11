/*
 * Adapts a string list into rows of link-enabled text: onCreateItemViewHolder inflates each row
 * from item_attention_dialog_text, and onBindItemViewHolder turns the string's HTML tag links into
 * styled, clickable text.
 */
package com.obrovan.jshulib.widget

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import com.sybevik.jianshu.common.base.adapter.AutoFlipOverRecyclerViewAdapter
import com.sybevik.jianshu.common.base.adapter.BaseRecyclerViewAdapter
import com.obrovan.jshulib.R
import com.obrovan.jshulib.utils.UrlLinkConvertUtil
import org.jetbrains.anko.linkTextColor

class CommonAttentionDialogAdapter(var mContext: Context) : AutoFlipOverRecyclerViewAdapter<String>(){
    /**
     * Fixed at 1 whatever the data holds, so only the item at position 0 is ever bound.
     */
    override fun getItemCount(): Int {
        return CONST_ITEM_COUNT
    }

    override fun onBindItemViewHolder(holder: BaseRecyclerViewAdapter.ThemeViewHolder?, position: Int) {
        super.onBindItemViewHolder(holder, position)

        // The row layout's root must be a TextView and mContext must be an Activity for the casts
        // here and below; otherwise binding throws ClassCastException.
        val textView = holder?.itemView as TextView

        textView.linkTextColor = mContext.resources.getColor(R.color.text_blue)

        textView.text = UrlLinkConvertUtil.parseHtmlTagLink(getItem(position))

        UrlLinkConvertUtil.addLinkToIntroDetail(textView, mContext as Activity)
    }

    override fun onCreateItemViewHolder(parent: ViewGroup?, viewType: Int): BaseRecyclerViewAdapter.ThemeViewHolder {
        return BaseRecyclerViewAdapter.ThemeViewHolder(mInflater.inflate(R.layout.item_attention_dialog_text,
                parent,false))
    }

    private val mInflater: LayoutInflater by lazy { LayoutInflater.from(mContext) }

    companion object {
        const val CONST_ITEM_COUNT = 1
    }

}
