/*
 * Binds a single-image article row: title, interaction data, an optional publish time and a cover
 * image, plus a click handler that opens the article detail. The init block obtains each child
 * view from mViewBuilder and resolves the corner radius and placeholder image once per holder.
 * bindData then fills the views from the flow's flowNoteV2 and calls bindImage, which subclasses
 * can override. On click, the row walks the recent screen trace to credit the read to a user page
 * or a collection, then posts the open request and reports the click.
 */
package com.obrovan.jshulib.flow.holder

import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.sybevik.jianshu.common.base.adapter.BaseRecyclerViewAdapter
import com.sybevik.jianshu.common.glide.ImageLoader
import com.sybevik.jianshu.common.util.ActivityUtils
import com.sybevik.jianshu.common.util.AnalysisModel
import com.sybevik.jianshu.common.util.AnalysisTrace
import com.sybevik.jianshu.common.util.DeviceUiUtils
import com.sybevik.jianshu.common.util.ViewUtils
import com.sybevik.jianshu.core.http.models.Collection
import com.sybevik.jianshu.core.http.models.CommonUser
import com.sybevik.jianshu.core.http.models.UserRB
import com.sybevik.jianshu.core.http.models.flow.Flow
import com.sybevik.jianshu.core.http.models.flow.FlowNoteV2
import com.obrovan.jshulib.R
import com.obrovan.jshulib.flow.util.ItemViewConfig
import com.obrovan.jshulib.utils.SpanUtils
import com.obrovan.wireless.tracker.EventTracker
import com.obrovan.wireless.tracker.TrackingReporter
import jianshu.foundation.bus.BusinessBus
import jianshu.foundation.util.DateFormatUtil
import jianshu.foundation.util.ImageUrlUtil

/**
 * 单图不带描述
 */
open class OneImageWithoutDescViewHolder(itemView: View, private var config: ItemViewConfig?) : BaseFlowViewHolder(itemView) {

    var onLongClickListener: View.OnLongClickListener? = null

    private var rootLayout: View? = null

    protected var ivCover: ImageView? = null

    private var tvTitle: TextView? = null

    protected var tvArticleData: TextView? = null

    protected var tvPublishTime: TextView? = null

    /**
     * Corner radius in pixels for the cover, taken from 4dp in init; bindImage falls back to 8 if
     * it is null.
     */
    var radius: Int? = null

    /**
     * Placeholder drawable resource from the theme's default_image_load_place_holder attribute; it
     * stays 0 until init resolves it.
     */
    var mDefaultImageResId: Int = 0

    companion object {
        /**
         * Returns null when there is no parent to inflate into; the row is inflated with
         * attachToRoot false, as RecyclerView requires.
         */
        fun create(parent: ViewGroup?, config: ItemViewConfig?): OneImageWithoutDescViewHolder? {
            if (parent == null) {
                return null
            }
            val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_single_image_without_desc, parent, false)
            return OneImageWithoutDescViewHolder(itemView, config)
        }
    }

    init {
        rootLayout = mViewBuilder.run { setUnusedAttr(R.id.item_root_layout); setPressBackground(); build<View>() } as View
        tvPublishTime = mViewBuilder.run { setUnusedAttr(R.id.tv_publish_time); setTextColorAttr(R.attr.color_b1_71); build<View>() } as TextView
        tvTitle = mViewBuilder.run { setUnusedAttr(R.id.tv_article_title); setTextColorAttr(R.attr.note_read_state_color); build<View>() } as TextView
        tvArticleData = mViewBuilder.run { setUnusedAttr(R.id.tv_article_data); setGray500Text(); build<View>() } as TextView
        ivCover = mViewBuilder.run { setUnusedAttr(R.id.iv_article_cover); build<View>() } as ImageView
        mViewBuilder.run { setUnusedAttr(R.id.bottom_line); setListDividerBackground(); build<View>() }
        radius = itemView.context.resources.getDimensionPixelSize(R.dimen.spacing_4dp)
        // mGlobalTypedValue is a shared static buffer, so its resourceId must be read right after
        // resolveAttribute fills it, before any other resolve reuses it.
        itemView.context.theme.resolveAttribute(R.attr.default_image_load_place_holder, BaseRecyclerViewAdapter.mGlobalTypedValue, true)
        mDefaultImageResId = BaseRecyclerViewAdapter.mGlobalTypedValue.resourceId
    }

    override fun bindData(flow: Flow?, position: Int) {
        super.bindData(flow, position)
        // When the flow has no flowObject or no flowNoteV2, nothing beyond the base class binding
        // is done.
        if (null != flow && null != flow.flowObject) {
            val article = flow.flowObject.flowNoteV2
            if ( null != article) {
                tvTitle?.text = SpanUtils.getNoteTitle(article,flow.flowObject?.hot_tag)
                // The nickname and reward parts stay off unless the config enables them, and a
                // null config disables both.
                tvArticleData?.text = SpanUtils.getInteractionData(article, config?.enableNickName?:false, config?.enableReward?:false)
                // Needed so that clickable spans in the interaction text react to taps.
                tvArticleData?.movementMethod = LinkMovementMethod.getInstance()
                // Example: with enablePublishTime true but first_shared_at 0, the time is still
                // hidden.
                if (config?.enablePublishTime == true && article.first_shared_at > 0) {
                    tvPublishTime?.visibility = View.VISIBLE
                    ViewUtils.setTextOrEmpty(DateFormatUtil.formatTime(article.first_shared_at), tvPublishTime)
                } else {
                    tvPublishTime?.visibility = View.GONE
                }
                bindImage(article)
                rootLayout?.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        var note_url: String? = ""
                        // The selected state marks the title as read; its text color comes from
                        // the note_read_state_color attribute.
                        tvTitle?.isSelected = true
                        //判断是否从用户主页或专题进入详情
                        val list: MutableList<AnalysisModel> = AnalysisTrace.instance.dataList.asReversed()
                        var user: CommonUser? = null
                        var collection: Collection? = null
                        for (model in list) {
                            if (model.activityName.contains("UserCenterActivity") || model.activityName.contains("UserPushingDetailActivity")) {
                                if (model.data is UserRB) {
                                    user = model.data as UserRB
                                    note_url = model.origin
                                    EventTracker.trackReadNoteFromUser(itemView.context, user.nickname, note_url)
                                }
                                // The loop stops at the first matching activity even when its data
                                // is not of the expected type, and note_url then stays empty.
                                break
                            } else if (model.activityName.contains("CollectionActivity")) {
                                if (model.data is Collection) {
                                    collection = model.data as Collection
                                    note_url = model.origin
                                    EventTracker.trackReadNoteFromCollection(itemView.context, collection.title, note_url)
                                }
                                break
                            }
                        }
                        // Opens the article detail for a result through a bus route, passing the
                        // article id and the origin URL, which is empty when no source was found.
                        BusinessBus.post(ActivityUtils.getActivity(view.context), "article/callArticleDetailActivityForResult", article.id.toString(), note_url ?: "")
                        TrackingReporter.reportClick(flow)
                    }
                })
            }
        }
    }

    /**
     * 加载图片
     */
    open fun bindImage(article: FlowNoteV2) {
        if (TextUtils.isEmpty(article.list_image)) {
            ivCover?.visibility = View.GONE
        } else {
            ivCover?.visibility = View.VISIBLE
            // The cover is requested as a 90dp square converted to pixels, and the URL is sized to
            // match before loading with rounded corners and the placeholder.
            val coverSize = DeviceUiUtils.dpToPx(90f)
            val imageUrl: String = ImageUrlUtil.fittedImageUrl(article.list_image,  coverSize, coverSize)
            ImageLoader.loadImageWithSizes(imageUrl, ivCover, radius?:8, mDefaultImageResId)
        }
    }

}
