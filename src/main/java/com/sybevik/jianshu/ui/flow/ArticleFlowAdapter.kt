/*
 * Turns a list of flow items into RecyclerView rows: one header row, plus item rows whose holder
 * is chosen by view type (single image with description, single image without description, or
 * three images), with anything else left to the base adapter. The optional config goes to each
 * holder factory and decides whether long clicks are reported through onItemLongClickListener with
 * the row position. removeItem and the two lookups work on the same items list.
 */
package com.sybevik.jianshu.ui.flow

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView

import com.sybevik.jianshu.common.base.adapter.BaseRecyclerViewAdapter
import com.sybevik.jianshu.core.http.models.flow.FlowNoteV2
import com.sybevik.jianshu.core.http.models.flow.FlowObject
import com.sybevik.jianshu.jsuser.R
import com.sybevik.jianshu.ui.flow.viewholder.HeaderViewHolder
import com.sybevik.jianshu.ui.flow.viewholder.ThreeImageViewHolder
import com.obrovan.jshulib.flow.BaseInfoFlowAdapter
import com.obrovan.jshulib.flow.holder.OneImageWithDescViewHolder
import com.obrovan.jshulib.flow.holder.OneImageWithoutDescViewHolder
import com.obrovan.jshulib.flow.util.ItemViewConfig

class ArticleFlowAdapter : BaseInfoFlowAdapter() {

    /**
     * Copied into each header holder when it is created, so a later assignment does not reach
     * holders that already exist.
     */
    var onItemSelectedListener: AdapterView.OnItemSelectedListener? = null
    var onItemLongClickListener: OnItemLongClickListener? = null

    /**
     * Read at holder creation and on every bind; while null, no long-click listener is ever set.
     */
    var config: ItemViewConfig? = null

    override fun onCreateHeaderViewHolder(parent: ViewGroup?, viewType: Int): BaseRecyclerViewAdapter.ThemeViewHolder? {
        val view = LayoutInflater.from(parent?.context)
                .inflate(R.layout.layout_notelist_order_header, parent, false)
        return HeaderViewHolder(view).apply {
            onItemSelectedListener = this@ArticleFlowAdapter.onItemSelectedListener
        }
    }

    override fun onCreateItemViewHolder(parent: ViewGroup?, viewType: Int): BaseRecyclerViewAdapter.ThemeViewHolder? {
        return when {
            FlowObject.isSingleImageWithDesc(viewType) -> OneImageWithDescViewHolder.create(parent, config)
            FlowObject.isSingleImageWithoutDesc(viewType) -> OneImageWithoutDescViewHolder.create(parent, config)
            FlowObject.isThreeImage(viewType) -> ThreeImageViewHolder.create(parent, config)
            else -> super.onCreateItemViewHolder(parent, viewType)
        }
    }

    /**
     * Both casts require a HeaderViewHolder and an Int header value, otherwise they throw.
     */
    override fun onBindHeaderViewHolder(holder: BaseRecyclerViewAdapter.ThemeViewHolder?, position: Int) {
        super.onBindHeaderViewHolder(holder, position)
        (holder as HeaderViewHolder).bindData(header as Int)
    }

    override fun onBindItemViewHolder(holder: BaseRecyclerViewAdapter.ThemeViewHolder?, position: Int) {
        super.onBindItemViewHolder(holder, position)
        // Holders of other types get only the base adapter's binding.
        val flowObject = getItem(position)
        when (holder) {
            is OneImageWithDescViewHolder -> holder.bindData(flowObject, position)
            is ThreeImageViewHolder -> holder.bindData(flowObject, position)
            is OneImageWithoutDescViewHolder -> holder.bindData(flowObject, position)
        }
        config?.let {
            if (it.enableLongClick) {
                // The listener captures the position from this bind, so it reports that index
                // until the row is bound again.
                holder?.itemView?.setOnLongClickListener(object : View.OnLongClickListener {
                    override fun onLongClick(view: View?): Boolean {
                        onItemLongClickListener?.onItemLongClick(position)
                        // Returning true consumes the long press.
                        return true
                    }
                })
            }
        }
    }

    override fun getViewType(position: Int): Int {
        if (isHeaderPosition(position)) {
            // Header rows take this type before the base adapter is asked.
            return -2
        }
        return super.getViewType(position)
    }

    override fun isSupportType(type: Int?): Boolean {
        // A null type is checked as -1 here, while super still receives the original null.
        return FlowObject.isSingleImageWithDesc(type ?: -1) ||
                FlowObject.isSingleImageWithoutDesc(type ?: -1) ||
                FlowObject.isThreeImage(type ?: -1) ||
                super.isSupportType(type)
    }

    interface OnItemLongClickListener {
        fun onItemLongClick(position: Int)
    }

    fun removeItem(noteV2: FlowNoteV2?) {

        // The whole list is scanned, so with duplicate ids only the last match is removed; a null
        // noteV2 matches items whose note id is null.
        var removeIndex: Int? = null
        items.forEachIndexed { index, flow ->
            if (noteV2?.id == flow?.flowObject?.flowNoteV2?.id) {
                removeIndex = index
            }
        }
        removeIndex?.let {
            items.removeAt(it)
            // Redraws the whole list instead of signalling a single removal.
            notifyDataSetChanged()
        }
    }

    fun getFlowNoteV2(position: Int): FlowNoteV2? {
        // Null when the position has no item or the item carries no note.
        return getItem(position)?.flowObject?.flowNoteV2
    }

    fun isVendorAd(position: Int): Boolean {
        return getItem(position)?.flowObject?.isVendorAd ?: false
    }
}
