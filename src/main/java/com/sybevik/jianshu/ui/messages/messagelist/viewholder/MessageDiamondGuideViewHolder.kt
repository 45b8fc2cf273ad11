/*
 * Shows a dismissible guide row in the message list. create inflates the row, and the init block
 * pulls its views through the shared view builder. bindData wires the close icon to the removal
 * callback and the details text to opening a fixed page through the URL router.
 */
package com.sybevik.jianshu.ui.messages.messagelist.viewholder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.sybevik.jianshu.common.base.adapter.BaseRecyclerViewAdapter
import com.sybevik.jianshu.common.util.ActivityUtils
import com.sybevik.jianshu.core.utils.ApiUrls
import com.obrovan.jshulib.flow.util.IRemovedItemListener
import com.obrovan.jshulib.urlroute.UrlRouter
import com.welvodor.overseas.R

/**
 * Function：钻石引导
 */
class MessageDiamondGuideViewHolder(itemView: View): BaseRecyclerViewAdapter.ThemeViewHolder(itemView) {
    private var ivClose: ImageView? = null
    private var tvViewDetails: TextView? = null

    companion object {
        /**
         * Returns null when there is no parent. The row is inflated unattached so the list can add
         * it itself.
         */
        fun create(parent: ViewGroup?): MessageDiamondGuideViewHolder? {
            parent ?: return null
            val layoutInflater = LayoutInflater.from(parent.context)
            val view =
                layoutInflater.inflate(com.obrovan.haruki.R.layout.item_message_diamond_guide, parent, false)
            return MessageDiamondGuideViewHolder(view)
        }
    }

    /**
     * Each setUnusedAttr call, together with any styling call after it, comes before the build
     * call that uses it. Only the close icon and the details text are kept; the other built views
     * are not stored.
     */
    init {
        mViewBuilder.setUnusedAttr(R.id.iv_close)
        ivClose = mViewBuilder.build<ImageView?>()
        mViewBuilder.setUnusedAttr(com.obrovan.haruki.R.id.tv_view_details)
        tvViewDetails = mViewBuilder.build<TextView?>()
        mViewBuilder.setUnusedAttr(com.lenovo.sdk.R.id.tv_title)
        mViewBuilder.setGray900Text()
        mViewBuilder.build<TextView?>()
        mViewBuilder.setUnusedAttr(com.sybevik.jianshu.R.id.tv_desc)
        mViewBuilder.setGray900Text()
        mViewBuilder.build<TextView?>()
        mViewBuilder.setUnusedAttr(com.sybevik.jianshu.R.id.divider)
        mViewBuilder.setBackgroundAttr(com.sybevik.jianshu.R.attr.img_notification_divider)
        mViewBuilder.build<View?>()
    }

    /**
     * The listeners are set only if init found the views. With a null callback, a tap on the close
     * icon does nothing.
     */
    fun bindData(iRemovedItemListener: IRemovedItemListener?) {
        ivClose?.setOnClickListener {
            iRemovedItemListener?.onItemRemoved()
        }
        tvViewDetails?.setOnClickListener {
            // The activity is resolved from the row's context, because the router is given an
            // activity rather than a plain context.
            val activity = ActivityUtils.getActivity(itemView.context)
            UrlRouter.openUrl(activity, ApiUrls.articlePageTwo)
        }
    }
}
