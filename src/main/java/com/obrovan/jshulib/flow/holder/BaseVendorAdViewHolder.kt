/*
 * Binds one third-party feed ad item in a flow list: it fills the title, description, ad mark and
 * action label from the Flow's vendorAd and sets up click handling. That handling is either a
 * touch listener that records the gesture and opens the ad, or registration with the TTFeedAd SDK.
 * It also shows download progress on the action label and progress bar. The constructor resolves
 * views, sizes and colors once, and switchTheme reapplies the theme-dependent drawables. A
 * caller-owned WeakHashMap links each holder to its latest download listener, so that listeners
 * from earlier binds stop touching the views.
 */
package com.obrovan.jshulib.flow.holder

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import com.sybevik.jianshu.common.base.adapter.BaseRecyclerViewAdapter
import com.sybevik.jianshu.common.base.theme.ThemeManager
import com.sybevik.jianshu.common.util.AppPreferences
import com.sybevik.jianshu.common.util.ViewUtils
import com.sybevik.jianshu.common.widget.dialogs.DialogUtils
import com.sybevik.jianshu.core.http.models.FeedTraceEvent
import com.sybevik.jianshu.core.http.models.ad.VendorAdModel
import com.sybevik.jianshu.core.http.models.flow.Flow
import com.sybevik.jianshu.core.utils.ApiUrls
import com.bytedance.sdk.openadsdk.TTAppDownloadListener
import com.bytedance.sdk.openadsdk.TTFeedAd
import com.bytedance.sdk.openadsdk.TTNativeAd
import com.obrovan.jshulib.R
import com.obrovan.jshulib.ad.FlowAdManager
import com.obrovan.jshulib.flow.adapter.FlowMenuManager
import com.obrovan.jshulib.flow.util.IRemovedItemListener
import com.obrovan.jshulib.urlroute.UrlRouter
import com.obrovan.wireless.tracker.EventTracker
import com.obrovan.wireless.tracker.TrackingReporter
import jianshu.foundation.util.GsonUtil
import jianshu.foundation.util.LogUtil
import java.util.WeakHashMap

open class BaseVendorAdViewHolder : BaseFlowViewHolder {
    var ivImage: ImageView? = null
    private var ivDislike: ImageView? = null
    var tvTitle: TextView? = null
    var tvDesc: TextView? = null
    private var tvAction: TextView? = null
    private var progressBar: ProgressBar? = null
    private var tvAdMark: TextView? = null
    protected var radius: Int = 0
    protected var defaultImageResId: Int = 0
    private var textPadding: Int = 0
    private var viewSpace: View? = null

    private var textColorGray500: Int = 0
    private var textColorWhite: Int = 0
    /**
     * Filled by the touch listener under the __DOWN_X__, __DOWN_Y__, __UP_X__, __UP_Y__, __WIDTH__
     * and __HEIGHT__ keys. The same map instance is reused across binds and handed to the ad model
     * on each ACTION_UP, so its values are whatever the latest gesture wrote.
     */
    internal var clickLocation = mutableMapOf<String, Int>()

    /**
     * With no trace event, the click tracking below reports the fallback origin literal instead of
     * a source.
     */
    constructor(itemView: View) : this(itemView, null)

    constructor(itemView: View, traceEvent: FeedTraceEvent?) : super(itemView, traceEvent) {
        ivImage = itemView.findViewById(R.id.iv_ad_img)
        ivDislike = itemView.findViewById(R.id.iv_dislike)
        // Each builder chain targets one view id, attaches its theme attributes and returns that
        // view, cast to a nullable type because the layout may lack it.
        tvTitle = mViewBuilder.setUnusedAttr(R.id.tv_ad_title).setTextColorAttr(R.attr.gray900).build() as TextView?
        tvDesc = mViewBuilder.setUnusedAttr(R.id.tv_desc).setGray700Text().build() as TextView?
        tvAction = mViewBuilder.setUnusedAttr(R.id.tv_ad_action).setGray500Text().build() as TextView?
        progressBar = mViewBuilder.setUnusedAttr(R.id.progressBar).build() as ProgressBar?
        mViewBuilder.setUnusedAttr(R.id.bottom_line).setBackgroundAttr(R.attr.bg_mine).build<View>()

        tvAdMark = mViewBuilder.setUnusedAttr(R.id.tv_ad_mark).setGray500Text().build() as TextView?

        viewSpace = itemView.findViewById(R.id.view_space)
        textPadding = itemView.context.resources.getDimensionPixelSize(R.dimen.spacing_5dp)

        radius = itemView.context.resources.getDimensionPixelSize(R.dimen.spacing_4dp)
        // One TypedValue is reused for two lookups, so each resourceId is read before the next
        // resolveAttribute overwrites it.
        val value = TypedValue()
        itemView.context.theme.resolveAttribute(R.attr.default_corner_image, value, true)
        defaultImageResId = value.resourceId

        itemView.context.theme.resolveAttribute(R.attr.gray500, value, true)
        textColorGray500 = itemView.context.resources.getColor(value.resourceId)

        textColorWhite = itemView.context.resources.getColor(R.color.white)
        // The progress drawable is chosen here from the theme in effect at creation, and is chosen
        // again whenever switchTheme runs.
        switchProgressBarTheme()
    }


    /**
     * Installs a fresh listener on the ad and then records it as this holder's current one in the
     * shared map. Callbacks only update the views while that map entry still points at this
     * listener.
     */
    private fun bindDownloadListener(listenerMap: WeakHashMap<BaseVendorAdViewHolder, TTAppDownloadListener>, ttFeedAd: TTFeedAd) {
        val currentListener = object : TTAppDownloadListener {

            // 只有当前绑定在该 holder 上的监听才更新界面
            private fun isValid(): Boolean {
                // Identity comparison: once the holder is rebound, or its entry is removed in
                // registerTTViewForInteraction, callbacks from the old listener fail here and
                // leave the views alone.
                return listenerMap[this@BaseVendorAdViewHolder] === this
            }

            @SuppressLint("SetTextI18n")
            override fun onDownloadActive(totalBytes: Long, currBytes: Long, fileName: String?, appName: String?) {
                if (!isValid()) return

                val tmpTotalBytes = totalBytes
                val tmpCurrBytes = currBytes
                var progress: Long = 0
                // Percent is an integer: total 2,000,000 and current 500,000 give 25. A total of 0
                // or less keeps 0, which avoids dividing by zero.
                if (tmpTotalBytes > 0) progress = tmpCurrBytes * 100 / tmpTotalBytes
                tvAction?.text = "$progress%"
                tvAction?.setTextColor(textColorWhite)
                progressBar?.progress = progress.toInt()
                progressBar?.visibility = View.VISIBLE
            }

            @SuppressLint("SetTextI18n")
            override fun onDownloadPaused(totalBytes: Long, currBytes: Long, fileName: String?, appName: String?) {
                if (!isValid()) return

                val tmpTotalBytes = totalBytes
                val tmpCurrBytes = currBytes
                var progress: Long = 0
                if (tmpTotalBytes > 0) progress = tmpCurrBytes * 100 / tmpTotalBytes

                // A paused download keeps the bar visible at its last percent while the label
                // switches to the resume text.
                tvAction?.text = "继续下载"
                tvAction?.setTextColor(textColorWhite)
                progressBar?.progress = progress.toInt()
                progressBar?.visibility = View.VISIBLE
            }

            override fun onDownloadFinished(totalBytes: Long, fileName: String?, appName: String?) {
                if (!isValid()) return
                tvAction?.text = "点击安装"
                tvAction?.setTextColor(textColorGray500)
                // Finished, idle and installed states all hide the bar and reset it to 0 so that a
                // later download starts from an empty bar.
                resetProgressBar()
            }

            override fun onIdle() {
                if (!isValid()) return
                tvAction?.text = "立即下载"
                tvAction?.setTextColor(textColorGray500)
                resetProgressBar()
            }

            // On failure only the label changes; the bar keeps its last progress and visibility.
            override fun onDownloadFailed(totalBytes: Long, currBytes: Long, fileName: String?, appName: String?) {
                if (!isValid()) return
                tvAction?.text = "重新下载"
                tvAction?.setTextColor(textColorWhite)
            }

            override fun onInstalled(fileName: String?, appName: String?) {
                if (!isValid()) return
                tvAction?.text = "点击打开"
                tvAction?.setTextColor(textColorGray500)
                resetProgressBar()
            }
        }
        ttFeedAd.setDownloadListener(currentListener)
        listenerMap[this@BaseVendorAdViewHolder] = currentListener
    }


    private fun normalADDataProcessing(flow: Flow?) {
        flow?.takeIf { it.flowObject != null }?.flowObject?.vendorAd?.let { vendorAd ->
            itemView.isClickable = true
            // The touch listener is attached only when the flow carries a vendorAd; otherwise the
            // itemView keeps any listener set earlier.
            itemView.setOnTouchListener(object : View.OnTouchListener {
                override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                    when (event?.action) {
                        MotionEvent.ACTION_DOWN -> {
                            // Coordinates are relative to the item view and truncated to ints.
                            clickLocation["__DOWN_X__"] = event.x.toInt()
                            clickLocation["__DOWN_Y__"] = event.y.toInt()
                        }
                        MotionEvent.ACTION_UP -> {
                            // On release the full gesture and the view size are stored, then the
                            // map is handed to the model before the ad is opened, so openAd can
                            // read them.
                            clickLocation["__UP_X__"] = event.x.toInt()
                            clickLocation["__UP_Y__"] = event.y.toInt()
                            clickLocation["__WIDTH__"] = itemView.width
                            clickLocation["__HEIGHT__"] = itemView.height
                            vendorAd.clickLocation = clickLocation
                            startVendorAd(vendorAd, flow)
                            EventTracker.newAnalysisParams("thirdparty_ad_flow_click").vendor(vendorAd.vendor)
                                    .type("${flow.flowObject.type}")
                                    .origin(traceEvent?.source ?: "其他")
                                    .send()
                        }
                    }
                    LogUtil.logInfo("VendorAdViewHolder", "clickLocation:" + GsonUtil.toJson6(clickLocation))
                    // Returning false does not consume the event, so the view's normal touch and
                    // click handling still runs.
                    return false
                }
            })
        }
    }

    private fun resetProgressBar() {
        progressBar?.progress = 0
        progressBar?.visibility = View.GONE
    }

    private fun switchAdTextTheme() {
        // The adapter's shared TypedValue is overwritten here; its resourceId is only valid until
        // the next lookup on it.
        val typedValue = BaseRecyclerViewAdapter.mGlobalTypedValue
        itemView.context.theme.resolveAttribute(R.attr.frame_gray_corner_small, typedValue, true)
        // The plain mark gets the framed background and the action label goes transparent; an
        // advertiser-named mark swaps the two. The choice depends on the mark text, so it must run
        // after bindData sets that text.
        if (tvAdMark?.text == "广告") {
            tvAdMark?.setBackgroundResource(typedValue.resourceId)
            tvAction?.setBackgroundResource(R.color.transaction)
        } else {
            tvAdMark?.setBackgroundResource(R.color.transaction)
            tvAction?.setBackgroundResource(typedValue.resourceId)
        }
    }

    private fun switchProgressBarTheme() {
        if (currentTheme == ThemeManager.THEME.NIGHT) {
            progressBar?.progressDrawable = itemView.context.resources.getDrawable(R.drawable.night_progress_horizontal_red)
        } else {
            progressBar?.progressDrawable = itemView.context.resources.getDrawable(R.drawable.progress_horizontal_red)
        }
    }

    /**
     * Runs the base binding first, then styles the ad mark by whether an advertiser name exists
     * and wires the dislike button.
     */
    open fun bindData(flow: Flow?, position: Int, dislikeListener: IRemovedItemListener?, listenerMap: WeakHashMap<BaseVendorAdViewHolder, TTAppDownloadListener>) {
        bindData(flow, position)

        flow?.takeIf { it.flowObject != null }?.flowObject?.vendorAd?.let { vendorAd ->
            val advertiser = vendorAd.advertiser
            // A null or empty advertiser falls to the else branch, which shows the spacer and the
            // padded plain mark.
            if (advertiser != null && advertiser.isNotEmpty()) {
                viewSpace?.visibility = View.GONE
                tvAdMark?.textSize = 12f
                tvAction?.textSize = 10f
                tvAdMark?.text = "${vendorAd.advertiser}的广告"
                tvAdMark?.setPadding(0, 0, 0, 0)
            } else {
                viewSpace?.visibility = View.VISIBLE
                tvAdMark?.textSize = 11f
                tvAction?.textSize = 11f
                tvAdMark?.text = "广告"
                tvAdMark?.setPadding(textPadding, 0, textPadding, 0)
            }
            switchAdTextTheme()
            ivDislike?.setOnClickListener {
                // The flow's mon value is copied onto the menu before it is shown. Without a menu
                // the item is removed directly through the listener.
                flow.menu?.apply { flowMon = flow.mon }
                if (flow.menu != null) {
                    FlowMenuManager.showMenu(itemView.context, flow.menu, dislikeListener)
                } else {
                    dislikeListener?.onItemRemoved()
                }
                // The membership prompt follows both dislike paths; it returns at once if the user
                // opted out earlier.
                showMemberRemoveGuideDialog(itemView.context)
            }
        }
    }

    /**
     * Title and description go through setTextOrEmpty before click handling is wired.
     */
    protected fun bindImageAdCommonView(flow: Flow?, listenerMap: WeakHashMap<BaseVendorAdViewHolder, TTAppDownloadListener>) {
        flow?.takeIf { it.flowObject != null }?.flowObject?.vendorAd?.let { vendorAd ->
            ViewUtils.setTextOrEmpty(vendorAd.title, tvTitle)
            ViewUtils.setTextOrEmpty(vendorAd.desc, tvDesc)

            when (vendorAd.vendor) {
                else -> normalADDataProcessing(flow)
            }

        }
    }


    /**
     * Registers the whole item as the click view and the action label as the creative view, so SDK
     * callbacks report clicks. It also sets the action label from the ad's interaction type.
     */
    protected fun registerTTViewForInteraction(flow: Flow?, listenerMap: WeakHashMap<BaseVendorAdViewHolder, TTAppDownloadListener>) {
        flow?.takeIf { it.flowObject != null }?.flowObject?.vendorAd?.let { vendorAd ->
            val clickViews = ArrayList<View>()
            clickViews.add(itemView)

            //set创意点击View
            val creativeViews = java.util.ArrayList<View>()
            creativeViews.add(tvAction!!)
            vendorAd.ttFeedAd?.registerViewForInteraction(itemView as ViewGroup, clickViews, creativeViews, object : TTNativeAd.AdInteractionListener {
                override fun onAdClicked(view: View?, ad: TTNativeAd?) {
                    LogUtil.logInfo("VendorAdViewHolder", "onAdClicked")
                    trackClick(flow)
                }

                override fun onAdCreativeClick(view: View?, ad: TTNativeAd?) {
                    LogUtil.logInfo("VendorAdViewHolder", "onAdCreativeClick")
                    trackClick(flow)
                }

                override fun onAdShow(ad: TTNativeAd?) {
                    LogUtil.logInfo("VendorAdViewHolder", "onAdShow")
                }
            })

            // The bar is cleared and this holder's old listener dropped before the new type is
            // read, so a holder reused for a non-download ad stops reacting to a previous
            // download.
            resetProgressBar()
            listenerMap.remove(this@BaseVendorAdViewHolder)
            // 4：下载，5：拨打电话，3、2：查看详情
            when (vendorAd.ttFeedAd?.interactionType) {
                4 -> {
                    if (itemView.context is Activity) {
                        // The download activity is set only when the view's context is an
                        // Activity.
                        vendorAd.ttFeedAd.setActivityForDownloadApp(itemView.context as Activity)
                    }
                    tvAction?.visibility = View.VISIBLE
                    tvAction?.text = "立即下载"
                    bindDownloadListener(listenerMap, vendorAd.ttFeedAd)
                }
                5 -> {
                    tvAction?.visibility = View.VISIBLE
                    tvAction?.text = "立即拨打"
                }
                3, 2 -> {
                    tvAction?.visibility = View.VISIBLE
                    tvAction?.text = "查看详情"
                }
                else -> tvAction?.visibility = View.GONE
            }
        }
    }

    /**
     * Marks the title selected, opens the ad through FlowAdManager and reports the click for the
     * flow.
     */
    protected fun startVendorAd(vendorAdModel: VendorAdModel?, flow: Flow?) {
        tvTitle?.isSelected = true
        FlowAdManager.instance.openAd(itemView.context, vendorAdModel)
        TrackingReporter.reportClick(flow)
    }

    override fun switchTheme(typedValue: TypedValue) {
        super.switchTheme(typedValue)
        switchProgressBarTheme()
        switchAdTextTheme()
    }

    /**
     * Used by both SDK click callbacks: it reports the click and sends the same analytics event as
     * the touch path. This happens only when the flow has a vendorAd.
     */
    fun trackClick(flow: Flow) {
        tvTitle?.isSelected = true
        flow.flowObject?.vendorAd?.apply {
            TrackingReporter.reportClick(flow)
            EventTracker.newAnalysisParams("thirdparty_ad_flow_click").vendor(vendor)
                    .type("${flow.flowObject?.type}")
                    .origin(traceEvent?.source ?: "其他")
                    .send()
        }
    }

    companion object {

        private const val MEMBER_GUIDE_REMIND_TEXT = "开通会员，即可去除APP及网页端广告！"

        /**
         * The preference is true once the user has ticked the dialog checkbox, and then the dialog
         * is skipped. Every toggle writes the preference immediately. The positive button opens
         * the club flow URL and dismisses, and the negative callback does nothing.
         */
        fun showMemberRemoveGuideDialog(context: Context) {
            val isShowMemberGuideAfterRemove = AppPreferences.isShowMemberGuideAfterRemove()
            if (isShowMemberGuideAfterRemove) return
            DialogUtils.showCustomViewDialog(context, MEMBER_GUIDE_REMIND_TEXT,
                    R.layout.dialog_checkout, "去开通会员", "取消", object : DialogUtils.CustomViewCallback {
                override fun onCustomViewListener(view: View) {
                    val checkBox = view.findViewById<View>(R.id.checkbox) as AppCompatCheckBox
                    checkBox.isChecked = false
                    checkBox.setOnCheckedChangeListener { buttonView, isChecked ->
                        com.sybevik.jianshu.common.util.AppPreferences.setShowMemberGuideAfterRemove(isChecked)
                    }
                }
            }, DialogUtils.DialogShowCallback { dialog ->
                val aboutToMember = dialog.getButton(DialogInterface.BUTTON_POSITIVE)
                aboutToMember.setOnClickListener {
                    UrlRouter.openUrl(context, ApiUrls.clubFlow)
                    dialog.dismiss()
                }
            }, DialogUtils.NegativeCallback {
            }
            )
        }
    }

}
