/*
 * Holds a template-style vendor ad row whose inflated root must be a LinearLayout and is kept in
 * view. bindData takes no listener map and forwards only flow and position.
 */
package com.obrovan.jshulib.flow.holder

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout
import com.sybevik.jianshu.core.http.models.FeedTraceEvent
import com.sybevik.jianshu.core.http.models.flow.Flow
import com.obrovan.jshulib.R
import com.obrovan.jshulib.flow.util.IRemovedItemListener

/**
 * 模板广告
 */
class VendorStencilADViewHolder(var view: ViewGroup, traceEvent: FeedTraceEvent?) : BaseVendorAdViewHolder(view, traceEvent) {

    /**
     * dislikeListener is not passed on; binding goes through the two-argument bindData overload.
     */
    override fun bindData(flow: Flow?, position: Int, dislikeListener: IRemovedItemListener?) {
        bindData(flow, position)
        flow?.flowObject?.vendorAd?.vendor
    }

    companion object {
        fun create(parent: ViewGroup?, traceEvent: FeedTraceEvent?): VendorStencilADViewHolder? {
            return if (parent == null) null else {
                val layout = LayoutInflater.from(parent.context).inflate(R.layout.item_vendor_stencil_ad, parent, false)
                // The cast throws if the root of the inflated layout is not a LinearLayout.
                VendorStencilADViewHolder(layout as LinearLayout, traceEvent)
            }
        }
    }
}
