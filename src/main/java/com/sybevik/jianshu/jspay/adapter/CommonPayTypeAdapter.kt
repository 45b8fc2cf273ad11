/*
 * Binds pay-type models to selection views in a paged recycler list and reports item taps by
 * position through a replaceable callback. Every row inflates the same layout, and binding copies
 * label placement, label text, amount, pay text and selected state from the model at that
 * position.
 */
package com.sybevik.jianshu.jspay.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.sybevik.jianshu.common.base.adapter.AutoFlipOverRecyclerViewAdapter
import com.sybevik.jianshu.core.http.models.CommonPayTypeModel
import com.sybevik.jianshu.jspay.R
import com.sybevik.jianshu.jspay.widget.PaySelectionView

class CommonPayTypeAdapter(
        var mContext: Context) : AutoFlipOverRecyclerViewAdapter<CommonPayTypeModel>() {

    private val mInflater: LayoutInflater = LayoutInflater.from(mContext)

    /**
     * Defaults to a no-op so rows can be bound and tapped before any listener is assigned; callers
     * replace it to react to a tap.
     */
    var mPayTypeViewClickListener: (position: Int) -> Unit = {}

    override fun onCreateItemViewHolder(parent: ViewGroup?, viewType: Int): ThemeViewHolder {
        val itemView = mInflater.inflate(R.layout.item_common_paytype, parent, false)
        return PayTypeAdapterViewHolder(itemView)
    }

    override fun onBindItemViewHolder(holder: ThemeViewHolder?, position: Int) {
        // If the row's root view is not a PaySelectionView, the as? cast yields null and the row
        // is left unbound.
        val view = holder?.itemView as? PaySelectionView
        view?.let { itemView ->
            val model = getItem(position)
            itemView.setLabelLocation(model.labelLocation)
            itemView.setLabelText(model.labelText)
            itemView.setPayNum(model.payAmount)
            itemView.setPayText(model.payText)
            itemView.setSelection(model.isSlected)
            itemView.setOnClickListener {
                // The position is captured at bind time, so it is the row's index as of its last
                // bind.
                mPayTypeViewClickListener.invoke(position)
            }
        }
    }

    class PayTypeAdapterViewHolder(itemView: View) : ThemeViewHolder(itemView)
}
