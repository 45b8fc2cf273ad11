/*
 * Binds a list header that shows the article count and a spinner of sort options read from a
 * string array resource. The spinner's adapter is built once when the holder is constructed. The
 * selection listener is copied onto the spinner on every bindData call, so a listener assigned to
 * onItemSelectedListener reaches the spinner only at the next bind. Theme switches refresh the
 * spinner's popup background.
 */
package com.sybevik.jianshu.ui.flow.viewholder

import android.util.TypedValue
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView

import com.sybevik.jianshu.common.base.adapter.BaseRecyclerViewAdapter
import com.sybevik.jianshu.common.util.ViewUtils
import com.sybevik.jianshu.jsuser.R

class HeaderViewHolder(itemView: View) : BaseRecyclerViewAdapter.ThemeViewHolder(itemView) {
    private val noteCountView: TextView?
    private val arrowView: ImageView?
    private val spinner: Spinner?
    fun bindData(count: Int) {
        // The count fills the format argument of the string resource, so a count of 12 yields that
        // string with 12 inserted.
        ViewUtils.setTextOrEmpty(itemView.context.getString(R.string.x_pian_wen_zhang, count), noteCountView)
        spinner?.onItemSelectedListener = onItemSelectedListener
    }

    override fun switchTheme(typedValue: TypedValue) {
        super.switchTheme(typedValue)
        // The popup background is re-resolved from the current theme attribute each time the theme
        // changes, so the dropdown follows the new theme.
        spinner?.setPopupBackgroundResource(getResourceId(R.attr.card_corner_frame))
    }

    var onItemSelectedListener: AdapterView.OnItemSelectedListener? = null

    init {
        // Each build() result is cast to the view type for the id set just before it, so every
        // setUnusedAttr/build pair must stay adjacent and in this order.
        mViewBuilder.setUnusedAttr(R.id.text_note_count)
        noteCountView = mViewBuilder.build() as TextView?
        mViewBuilder.setUnusedAttr(R.id.spinner_arrow)
        arrowView = mViewBuilder.build() as ImageView?
        mViewBuilder.setUnusedAttr(R.id.spinner_note_order_by)
        spinner = mViewBuilder.build() as Spinner?
        val items = itemView.context.resources.getStringArray(R.array.note_sort)
        val arrayAdapter = ArrayAdapter(itemView.context, R.layout.textview1, items)
        arrayAdapter.setDropDownViewResource(R.layout.textview2)
        spinner?.adapter = arrayAdapter
    }
}
