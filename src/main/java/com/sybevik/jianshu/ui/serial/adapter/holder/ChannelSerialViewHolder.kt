/*
 * Binds one serial entry from the discovery feed into a list row, from either a SerialRespModel or
 * a SerialNewsModel, through two parallel bindData overloads that fill the same views by the same
 * rules. The constructor looks up every child view once through mViewBuilder and caches the cover
 * corner radius and a theme image resource, so binding only writes text, the cover image,
 * visibility and a click listener. Pricing follows the paid and member-free flags, and
 * showOriginPrice adds a struck-through original price. A click tags the pay tracking model with
 * the feed source and then opens the serial's notebook through NotebookOpener.
 */
package com.sybevik.jianshu.ui.serial.adapter.holder

import android.graphics.Paint
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.sybevik.jianshu.R
import com.sybevik.jianshu.common.base.adapter.BaseRecyclerViewAdapter
import com.sybevik.jianshu.common.glide.ImageLoader
import com.sybevik.jianshu.common.util.ActivityUtils
import com.sybevik.jianshu.common.util.ViewUtils
import com.sybevik.jianshu.core.http.models.novel.SerialNewsModel
import com.sybevik.jianshu.core.http.models.novel.SerialRespModel
import com.sybevik.jianshu.jspay.manager.PayTrackEventManager
import com.sybevik.jianshu.jspay.util.PriceFormatter
import com.obrovan.jshulib.manager.NotebookOpener
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import jianshu.foundation.util.ImageUrlUtil
import jianshu.foundation.util.ParseUtil

class ChannelSerialViewHolder(itemView: View) : BaseRecyclerViewAdapter.ThemeViewHolder(itemView) {

    /**
     * The child views are found once in init and reused on every bind; they are nullable vars but
     * are all assigned in the constructor.
     */
    private var tvTitle: TextView? = null
    private var tvDesc: TextView? = null
    private var tvAuthorAndChapter: TextView? = null
    private var ivCover: ImageView? = null
    private var tvPrice: TextView? = null
    private var tvOriginPrice: TextView? = null
    private var divider: View? = null

    private val radius: Int
    /**
     * Drawable resource resolved from the current theme's default_corner_image attribute; it is
     * passed to ImageLoader along with the cover URL.
     */
    private val defaultImageResId: Int

    init {
        // Each lookup follows the same order: set the view id, optionally set a theme text color
        // or background, then call build() and cast the result, so the id must be set before each
        // build().
        mViewBuilder.setUnusedAttr(R.id.tv_serial_title)
        mViewBuilder.setColor2fb1Text()
        tvTitle = mViewBuilder.build() as TextView
        mViewBuilder.setUnusedAttr(R.id.tv_desc)
        mViewBuilder.setGray500Text()
        tvDesc = mViewBuilder.build() as TextView
        mViewBuilder.setUnusedAttr(com.obrovan.haruki.R.id.tv_author_and_chapter)
        mViewBuilder.setTextColorAttr(R.attr.gray400)
        tvAuthorAndChapter = mViewBuilder.build() as TextView
        mViewBuilder.setUnusedAttr(R.id.iv_serial_cover)
        ivCover = mViewBuilder.build() as ImageView
        mViewBuilder.setUnusedAttr(com.obrovan.haruki.R.id.tv_price)
        tvPrice = mViewBuilder.build() as TextView
        mViewBuilder.setUnusedAttr(com.obrovan.haruki.R.id.tv_origin_price)
        mViewBuilder.setTextColorAttr(R.attr.gray400)
        tvOriginPrice = mViewBuilder.build() as TextView
        mViewBuilder.setUnusedAttr(R.id.divider)
        mViewBuilder.setListDividerBackground()
        divider = mViewBuilder.build() as View

        radius = itemView.context.resources.getDimensionPixelSize(R.dimen.spacing_5dp)
        // resolveAttribute with resolveRefs true follows the attribute to its final resource, and
        // that resource id is kept.
        val value = TypedValue()
        itemView.context.theme.resolveAttribute(R.attr.default_corner_image, value, true)
        defaultImageResId = value.resourceId
    }

    /**
     * Rows are recycled, so every branch below sets the visibility of both price views and nothing
     * from a previous item survives; isLast hides the bottom divider.
     */
    fun bindData(serialModel: SerialRespModel, isLast: Boolean) {
        ViewUtils.setTextOrEmpty(serialModel.name, tvTitle)
        ViewUtils.setTextOrEmpty(serialModel.intro, tvDesc)
        ViewUtils.setTextOrEmpty(serialModel.userName + " · 更新至" + serialModel.notes_count + "章", tvAuthorAndChapter)
        // The image URL gets an https prefix, is turned into its medium-size variant, and is
        // loaded with corners of radius pixels.
        ImageLoader.loadImageWithSizes(ImageUrlUtil.mediumImageUrl(ImageUrlUtil.withHttpsPrefix(serialModel.image)), ivCover, radius, defaultImageResId)

        // Unpaid serials hide both prices. Member-free serials show a fixed label plus the
        // original price if it is positive. Otherwise the retail price is shown, and the original
        // price only when it is higher: retail 600 with original 900 shows 900 struck through,
        // while retail 600 with original 600 hides it.
        if (serialModel.isPaid) {
            tvPrice?.visibility = View.VISIBLE
            if (serialModel.isMember_free) {
                tvPrice?.text = "会员免费"
                showOriginPrice(serialModel)
            } else {
                tvPrice?.text = PriceFormatter.formatYuan(serialModel.retail_price)
                if (serialModel.original_price > serialModel.retail_price) {
                    showOriginPrice(serialModel)
                } else {
                    tvOriginPrice?.visibility = View.GONE
                }
            }
        } else {
            tvPrice?.visibility = View.GONE
            tvOriginPrice?.visibility = View.GONE
        }
        divider?.visibility = if (isLast) View.GONE else View.VISIBLE
        // The listener is replaced on each bind, so a click always uses the model now bound to
        // this recycled row.
        itemView.setOnClickListener(object : View.OnClickListener {
            @SensorsDataInstrumented
            override fun onClick(view: View) {
                // Rapid repeat clicks are dropped, but the analytics click is still reported
                // before returning.
                if (ViewUtils.isRapidClick()) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(view)
                    return
                }
                // The shared tracking model is tagged with the feed as purchase source only when
                // it exists, and this happens before the notebook opens.
                PayTrackEventManager.mEventmodel?.let {
                    it.buy_source = "发现页信息流"
                }
                // The notebook id is converted to a string and opened from the activity behind the
                // item's context, with a fixed page label.
                NotebookOpener.openNotebook(ActivityUtils.getActivity(itemView.context), ParseUtil.longToString(serialModel.notebook_id), "发现页-连载")
                SensorsDataAutoTrackHelper.trackViewOnClick(view)
            }
        })
    }

    /**
     * Callers decide whether the original price applies at all; this only shows it when it is
     * above zero and hides it otherwise.
     */
    private fun showOriginPrice(serialModel: SerialRespModel) {
        if (serialModel.original_price > 0) {
            tvOriginPrice?.visibility = View.VISIBLE
            tvOriginPrice?.text = PriceFormatter.formatYuan(serialModel.original_price)
            tvOriginPrice?.paint?.flags = Paint.STRIKE_THRU_TEXT_FLAG
            // Assigns the whole flag set, so the text is drawn anti-aliased and crossed out.
            tvOriginPrice?.paint?.flags = Paint.ANTI_ALIAS_FLAG or Paint.STRIKE_THRU_TEXT_FLAG
        } else {
            tvOriginPrice?.visibility = View.GONE
        }
    }

    /**
     * Applies the same rules as the SerialRespModel overload to a SerialNewsModel, including the
     * price branches, divider and click handling.
     */
    fun bindData(serialModel: SerialNewsModel, isLast: Boolean) {
        ViewUtils.setTextOrEmpty(serialModel.name, tvTitle)
        ViewUtils.setTextOrEmpty(serialModel.intro, tvDesc)
        ViewUtils.setTextOrEmpty(serialModel.userName + " · 更新至" + serialModel.notes_count + "章", tvAuthorAndChapter)
        ImageLoader.loadImageWithSizes(ImageUrlUtil.mediumImageUrl(ImageUrlUtil.withHttpsPrefix(serialModel.image)), ivCover, radius, defaultImageResId)

        if (serialModel.isPaid) {
            tvPrice?.visibility = View.VISIBLE
            if (serialModel.isMember_free) {
                tvPrice?.text = "会员免费"
                showOriginPrice(serialModel)
            } else {
                tvPrice?.text = PriceFormatter.formatYuan(serialModel.retail_price)
                if (serialModel.original_price > serialModel.retail_price) {
                    showOriginPrice(serialModel)
                } else {
                    tvOriginPrice?.visibility = View.GONE
                }
            }
        } else {
            tvPrice?.visibility = View.GONE
            tvOriginPrice?.visibility = View.GONE
        }
        divider?.visibility = if (isLast) View.GONE else View.VISIBLE
        itemView.setOnClickListener(object : View.OnClickListener {
            @SensorsDataInstrumented
            override fun onClick(view: View) {
                if (ViewUtils.isRapidClick()) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(view)
                    return
                }
                PayTrackEventManager.mEventmodel?.let {
                    it.buy_source = "发现页信息流"
                }
                NotebookOpener.openNotebook(ActivityUtils.getActivity(itemView.context), ParseUtil.longToString(serialModel.notebook_id), "发现页-连载")
                SensorsDataAutoTrackHelper.trackViewOnClick(view)
            }
        })
    }

    private fun showOriginPrice(serialModel: SerialNewsModel) {
        if (serialModel.original_price > 0) {
            tvOriginPrice?.visibility = View.VISIBLE
            tvOriginPrice?.text = PriceFormatter.formatYuan(serialModel.original_price)
            tvOriginPrice?.paint?.flags = Paint.STRIKE_THRU_TEXT_FLAG
            tvOriginPrice?.paint?.flags = Paint.ANTI_ALIAS_FLAG or Paint.STRIKE_THRU_TEXT_FLAG
        } else {
            tvOriginPrice?.visibility = View.GONE
        }
    }

    companion object {
        /**
         * Inflates the row without attaching it to parent, because RecyclerView adds the view
         * itself.
         */
        fun newInstance(parent: ViewGroup?): ChannelSerialViewHolder {
            val view = LayoutInflater.from(parent?.context)
                    .inflate(com.obrovan.haruki.R.layout.item_channel_serial, parent, false)
            return ChannelSerialViewHolder(view)
        }
    }

}
