/*
 * Renders a single HTML-formatted text inside a dialog's list. getItemCount is fixed at one, so
 * only the first string in the data is shown, however many are set. Binding turns the string's
 * HTML link tags into text, colours the links blue and attaches the link handling, which needs an
 * Activity.
 */
package com.obrovan.wireless.group.main.adapter

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import com.sybevik.jianshu.common.base.adapter.AutoFlipOverRecyclerViewAdapter
import com.obrovan.group.R
import com.obrovan.jshulib.utils.UrlLinkConvertUtil
import org.jetbrains.anko.linkTextColor

class GroupAttentionDialogAdapter(mContext: Context) : AutoFlipOverRecyclerViewAdapter<String>() {

    companion object {
        /**
         * Returned by getItemCount in place of the data size.
         */
        const val CONST_ITEM_COUNT = 1
    }

    var mContext: Context = mContext
    private val mInflater: LayoutInflater by lazy {
        LayoutInflater.from(this.mContext)
    }

    override fun onBindItemViewHolder(holder: ThemeViewHolder?, position: Int) {
        super.onBindItemViewHolder(holder, position)
        val textView = holder?.itemView as TextView
        textView.linkTextColor = mContext.resources.getColor(R.color.text_blue)
        // The text has to be set before addLinkToIntroDetail runs on the same TextView.
        textView.text = UrlLinkConvertUtil.parseHtmlTagLink(getItem(position))
        // Precondition: the adapter must be built with an Activity context, or this cast throws
        // ClassCastException.
        UrlLinkConvertUtil.addLinkToIntroDetail(textView, mContext as Activity)
    }

    override fun onCreateItemViewHolder(parent: ViewGroup?, viewType: Int): ThemeViewHolder {
        return ThemeViewHolder(mInflater.inflate(R.layout.item_attention_dialog_text, parent, false))
    }

    override fun getItemCount(): Int {
        return CONST_ITEM_COUNT
    }

}
