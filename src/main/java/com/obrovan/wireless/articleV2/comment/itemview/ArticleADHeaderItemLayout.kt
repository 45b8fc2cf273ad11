/*
 * Fills a vendor feed ad layout from a VendorAdModel: title, an advertiser line or a detail
 * fallback, an action label and a banner image 150dp high. It registers the root view with the
 * feed ad SDK so that clicks reach onADClickListener. For interaction type 4 it also shows
 * download progress on the action label and progress bar. bindData must run after the child views
 * exist, because every view is found by id. The colors it resolves are read later by the download
 * callbacks.
 */
package com.obrovan.wireless.articleV2.comment.itemview

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import com.sybevik.jianshu.common.util.DeviceUiUtils
import com.sybevik.jianshu.core.http.models.ad.VendorAdModel
import com.bumptech.glide.Glide
import com.bytedance.sdk.openadsdk.TTAppDownloadListener
import com.bytedance.sdk.openadsdk.TTFeedAd
import com.bytedance.sdk.openadsdk.TTNativeAd
import com.obrovan.article.R
import com.obrovan.jshulib.flow.holder.BaseVendorAdViewHolder
import com.obrovan.jshulib.urlroute.UrlRouter
import jianshu.foundation.util.ImageUrlUtil
import jianshu.foundation.util.ScreenUtils

class ArticleADHeaderItemLayout : RelativeLayout {
    /**
     * Banner height in pixels, computed from 150dp on first use and passed to the image URL
     * fitter.
     */
    private val adHeight by lazy {
        DeviceUiUtils.dpToPx(150f)
    }
    /**
     * Subtracted from the screen width to get the banner width: on a 1080px screen at density 3,
     * 1080 - 90 = 990px.
     */
    private val mDP30 by lazy {
        DeviceUiUtils.dpToPx(30f)
    }
    /**
     * Defaults to no-op lambdas, so the host may set only the callbacks it needs.
     */
    var onADCloseListener: () -> Unit = {}
    var onADClickListener: () -> Unit = {}

    /**
     * Holds the construction context, which is used for theme lookups, resources and Glide, and is
     * cast to Activity for downloads.
     */
    lateinit var mContext: Context
    /**
     * These colors are only filled in bindData when adData is non-null; the download callbacks
     * read them when they fire and see 0 until then.
     */
    private var textColorGray500: Int = 0
    private var textColorWhite: Int = 0
    /**
     * Drawable resource id resolved from a theme attribute and used as the action label
     * background.
     */
    private var mCornnerFrame: Int = 0

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(context, attrs, defStyleAttr) {
        mContext = context
    }


    /**
     * Null data does nothing. Data with null adData skips the content and click setup but still
     * wires the close and VIP buttons and applies the theme colors.
     */
    fun bindData(data: VendorAdModel?) {
        if (data != null) {
            if (data.adData != null) {
                val theme = mContext.theme
                val tmpValue = TypedValue()
                // With resolveRefs true, resourceId holds the referenced color resource; the same
                // TypedValue is overwritten at the frame lookup below.
                theme.resolveAttribute(R.attr.gray500, tmpValue, true)
                textColorGray500 = mContext.resources.getColor(tmpValue.resourceId)
                textColorWhite = mContext.resources.getColor(R.color.white)
                theme.resolveAttribute(R.attr.frame_gray_corner_small, tmpValue, true)
                mCornnerFrame = tmpValue.resourceId

                //标题
                findViewById<TextView>(R.id.ad_title).apply {
                    // A null or empty title hides the view.
                    visibility = if (TextUtils.isEmpty(data.adData?.ADTitle)) GONE else VISIBLE
                    text = data.adData?.ADTitle
                }

                //来源为空 则显示查看详情，否则来源+广告，彼此互斥
                findViewById<TextView>(R.id.ad_source).apply {
                    // The advertiser line and the check-detail view use the same emptiness test,
                    // so exactly one of them is visible; the text is assigned even when hidden.
                    visibility = if (TextUtils.isEmpty(data.adData?.advertiser)) GONE else VISIBLE
                    text = "${data.adData?.advertiser}的广告"
                }
                findViewById<TextView>(R.id.ad_check_detail_sub).apply {
                    visibility = if (TextUtils.isEmpty(data.adData?.advertiser)) VISIBLE else GONE
                }

                //操作：
                findViewById<TextView>(R.id.ad_label).apply {
                    setBackgroundResource(mCornnerFrame)
                    text = getButtonTextFor(data.ttFeedAd)
                }

                // The image URL is fitted to banner width by 150dp; adData was checked non-null
                // above.
                Glide.with(mContext)
                    .load(ImageUrlUtil.fittedImageUrl(data.adData!!.ADMainImage, (ScreenUtils.getScreenWidth() - mDP30),
                        adHeight))
                    .into(findViewById<ImageView>(R.id.ad_banner))

                // Click and download setup runs after the views are filled, so the label text set
                // above is what the download listener later replaces.
                handleClickEvent(data)
            }

            //close
            findViewById<ImageView>(R.id.ad_close).apply {
                setOnClickListener {
                    // The dialog is shown before the host close callback runs.
                    BaseVendorAdViewHolder.showMemberRemoveGuideDialog(mContext);
                    if (onADCloseListener != null) {
                        onADCloseListener.invoke()
                    }
                }
            }

            findViewById<TextView>(R.id.tv_vip_without_ad).apply {
                setOnClickListener {
                    UrlRouter.openDefaultPage(mContext)
                }
            }

            // Runs last, so the gray500 color it gives the label and source overrides nothing set
            // earlier in this method.
            initTheme()
        }
    }

    /**
     * A null ad or an unlisted type falls to the default: for example 5 gives the call text, 4 the
     * download text, and 7 the view-details text.
     */
    private fun getButtonTextFor(ad: TTFeedAd?): String {
        return when (ad?.interactionType) {
            3, 2 -> "查看详情"
            5 -> "立刻拨打"
            4 -> "立即下载"
            else -> "查看详情"
        }
    }


    /**
     * Does nothing when ttFeedAd is null; otherwise registration happens first, then the
     * type-specific download setup.
     */
    fun handleClickEvent(vendorData: VendorAdModel) {
        fun registerAdInteraction() {
            vendorData.ttFeedAd?.run {
                // The same root view is passed as both the click list and the creative list, and
                // both click callbacks forward to onADClickListener.
                registerViewForInteraction(this@ArticleADHeaderItemLayout,
                    listOf(findViewById<ArticleADHeaderItemLayout>(R.id.ad_root_bg)),
                    listOf(findViewById<ArticleADHeaderItemLayout>(R.id.ad_root_bg)), object : TTNativeAd.AdInteractionListener {
                        override fun onAdCreativeClick(view: View?, ad: TTNativeAd?) {
                            onADClickListener.invoke()
                        }

                        // Impressions are not forwarded to the host.
                        override fun onAdShow(ad: TTNativeAd?) {
                        }

                        override fun onAdClicked(view: View?, ad: TTNativeAd?) {
                            onADClickListener.invoke()
                        }
                    })
            }
        }

        fun onInteractionResolved() {
            vendorData.ttFeedAd?.run {
                when (interactionType) {
                    // Only type 4 gets an Activity and a download listener; the cast requires the
                    // view to have been built with an Activity context.
                    4 -> {

                        setActivityForDownloadApp(mContext as Activity)
                        bindDownloadListener(this, tvAction = findViewById(R.id.ad_label),
                            progressBar = findViewById(R.id.progressBar))
                    }
                    else -> {

                    }
                }
            }

        }

        registerAdInteraction()
        onInteractionResolved()
    }

    /**
     * Maps each download state to label text, text color and progress bar visibility; either view
     * may be null, and then only the other is updated.
     */
    private fun bindDownloadListener(ad: TTFeedAd, tvAction: TextView?, progressBar: ProgressBar?) {
        ad.setDownloadListener(object : TTAppDownloadListener {
            @SuppressLint("SetTextI18n")
            override fun onDownloadActive(totalBytes: Long, currBytes: Long, fileName: String?, appName: String?) {
                // Integer percent, with 0 when the total is zero or unknown: 30 of 120 bytes gives
                // 3000 / 120 = 25, shown as "25%".
                val progress = if (totalBytes <= 0L) 0L else currBytes * 100 / totalBytes

                tvAction?.text = "${progress}%"
                tvAction?.setTextColor(textColorWhite)
                progressBar?.progress = progress.toInt()
                progressBar?.visibility = View.VISIBLE
            }

            @SuppressLint("SetTextI18n")
            override fun onDownloadPaused(totalBytes: Long, currBytes: Long, fileName: String?, appName: String?) {
                val progress = if (totalBytes <= 0L) 0L else currBytes * 100 / totalBytes
                tvAction?.text = "继续下载"
                tvAction?.setTextColor(textColorWhite)
                progressBar?.progress = progress.toInt()

                progressBar?.visibility = View.VISIBLE
            }

            // Leaves the progress bar as it was and only offers a retry label.
            override fun onDownloadFailed(totalBytes: Long, currBytes: Long, fileName: String?, appName: String?) {
                tvAction?.text = "重新下载"
                tvAction?.setTextColor(textColorWhite)
            }

            // Installed, finished and idle all hide the bar and switch the label back to gray.
            override fun onInstalled(fileName: String?, appName: String?) {
                tvAction?.text = "点击打开"
                tvAction?.setTextColor(textColorGray500)

                progressBar?.visibility = View.GONE
            }

            override fun onDownloadFinished(totalBytes: Long, fileName: String?, appName: String?) {
                tvAction?.text = "点击安装"
                tvAction?.setTextColor(textColorGray500)

                progressBar?.visibility = View.GONE
            }

            override fun onIdle() {
                tvAction?.text = "立即下载"
                tvAction?.setTextColor(textColorGray500)

                progressBar?.visibility = View.GONE

            }
        })

    }

    /**
     * Resolves colors from the current theme: gray900 for the title, gray500 for source and label,
     * and the root background from a theme shape attribute.
     */
    private fun initTheme() {
        val tmpValue = TypedValue()
        val theme = mContext.theme
        theme.resolveAttribute(R.attr.gray900, tmpValue, true)
        findViewById<TextView>(R.id.ad_title)?.setTextColor(mContext.resources.getColor(tmpValue.resourceId))
        theme.resolveAttribute(R.attr.gray500, tmpValue, true)
        listOf<TextView>(
            findViewById(R.id.ad_source),
            findViewById(R.id.ad_label)
        ).forEach {
            it?.setTextColor(mContext.resources.getColor(tmpValue.resourceId))
        }
        theme.resolveAttribute(R.attr.shape_bg_article_ad, tmpValue, true)
        findViewById<ArticleADHeaderItemLayout>(R.id.ad_root_bg)?.setBackgroundResource(tmpValue.resourceId)
    }

    fun switchTheme() {
    }

}
