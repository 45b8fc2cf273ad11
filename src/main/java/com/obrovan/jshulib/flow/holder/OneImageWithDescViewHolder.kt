/*
 * Extends the single-image row with a description line and adjusts two layout positions on each
 * bind. The interaction-data line gets an 8dp top margin only when the publish time is hidden. The
 * publish time is placed below the description when there is no cover image, and below the cover
 * otherwise.
 */
package com.obrovan.jshulib.flow.holder

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import com.sybevik.jianshu.common.util.ViewUtils
import com.sybevik.jianshu.core.http.models.flow.Flow
import com.obrovan.jshulib.R
import com.obrovan.jshulib.flow.util.ItemViewConfig

/**
 * 单图带描述
 */
class OneImageWithDescViewHolder(itemView: View,config: ItemViewConfig?) : OneImageWithoutDescViewHolder(itemView,config) {

    private var tvArticleDesc: TextView?=null

    private var dataMarginTop:Int?=null

    companion object {
        fun create(parent: ViewGroup?,config: ItemViewConfig?): OneImageWithDescViewHolder? {
            if (parent == null) {
                return null
            }
            val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_single_image_with_desc, parent, false)
            return OneImageWithDescViewHolder(itemView,config)
        }
    }

    init {
        // Runs after the parent's init, so tvPublishTime, tvArticleData and ivCover are already
        // set when bindData reads them.
        tvArticleDesc = mViewBuilder.run { setUnusedAttr(R.id.tv_article_desc); build<View>() } as TextView
        dataMarginTop=itemView.context.resources.getDimensionPixelSize(R.dimen.spacing_8dp)
    }

    override fun bindData(flow: Flow?, position: Int) {
        super.bindData(flow, position)
        ViewUtils.setTextOrEmpty(flow?.flowObject?.flowNoteV2?.desc,tvArticleDesc)
        // The publish time is GONE when the config disables it or first_shared_at is not positive,
        // and the margin then keeps the data line from sitting flush against the text above.
        if(tvPublishTime!=null&&tvPublishTime!!.visibility==View.GONE) {
            (tvArticleData?.layoutParams as ViewGroup.MarginLayoutParams).topMargin=dataMarginTop?:0
        }else{
            (tvArticleData?.layoutParams as ViewGroup.MarginLayoutParams).topMargin=0
        }
        // addRule with BELOW replaces the previous anchor, so a recycled row does not keep the old
        // one.
        if (TextUtils.isEmpty(flow?.flowObject?.flowNoteV2?.list_image)) {
            (tvPublishTime?.layoutParams as RelativeLayout.LayoutParams).addRule(RelativeLayout.BELOW, tvArticleDesc?.id ?: 0)
        } else {
            (tvPublishTime?.layoutParams as RelativeLayout.LayoutParams).addRule(RelativeLayout.BELOW, ivCover?.id ?: 0)
        }
    }

}
