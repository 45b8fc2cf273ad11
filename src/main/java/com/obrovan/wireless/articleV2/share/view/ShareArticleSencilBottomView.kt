/*
 * Runs the bottom strip of the share-as-picture screen: a horizontal list of picture templates, a
 * remind area that offers unlocking, and share and save buttons. The constructor inflates the
 * layout, and renderView wires the adapter so a list click comes back to onItemClicked. That
 * method selects the item, notifies mOnThemeClickListener, and refreshes the button style and
 * unlock text for that template. The unlock button opens a pay-type popup; when the popup closes,
 * its dismiss listener stores the chosen type and duration in mPurchaseTrackingParams, which
 * handlePurchaseCallBackResult reads once the host passes in its activity result.
 */
package com.obrovan.wireless.articleV2.share.view

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.sybevik.jianshu.common.base.adapter.BaseRecyclerViewAdapter
import com.sybevik.jianshu.common.util.ActivityUtils
import com.sybevik.jianshu.common.util.SafeToast
import com.sybevik.jianshu.core.http.HttpClientManager
import com.sybevik.jianshu.core.http.callback.BaseResponseObserver
import com.sybevik.jianshu.core.http.models.BuyRespModel
import com.sybevik.jianshu.core.http.models.CommonPayTypeUIModel
import com.sybevik.jianshu.core.http.models.ShareArticleCoverModel
import com.sybevik.jianshu.core.http.models.ShareTemplateRespModel
import com.sybevik.jianshu.core.http.models.TraceEventMessage
import com.sybevik.jianshu.core.utils.ApiUrls
import com.sybevik.jianshu.jspay.manager.PayManager
import com.sybevik.jianshu.jspay.manager.SharePicStencilRightPurchaseManager
import com.sybevik.jianshu.jspay.tools.CommonPayRelatedModelFactory
import com.sybevik.jianshu.jspay.util.PayUtils
import com.sybevik.jianshu.jspay.util.PriceFormatter
import com.sybevik.jianshu.jspay.widget.CommonPayTypeChosenPopupWindow
import com.obrovan.article.R
import com.obrovan.jshulib.urlroute.UrlRouter
import com.obrovan.wireless.articleV2.share.adapter.ShareArticleSelectionAdapter
import com.obrovan.wireless.tracker.EventTracker
import jianshu.foundation.util.SettingsUtil
import java.util.HashMap

/**
 * The children come from item_share_artile_sencil_bottom, and every findViewById below relies on
 * init having inflated that layout.
 */
class ShareArticleSencilBottomView
@JvmOverloads constructor(
    var mContext: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(mContext, attrs, defStyleAttr) {
    private var mInflater: LayoutInflater = LayoutInflater.from(mContext)
    // Set before the adapter lookup in onItemClicked, so it changes even when no item is found at
    // that position.
    var mCurrentSelectSencilPosition = 0  //当前选中的模版位置


    //判断是新开window还是activity
    var mViewType = CONST_ITEM_TYPE_ACTIVITY
        set(value) {
            field = value
            // Forwards the host style to the adapter so items redraw; the same value picks text
            // size and wording in updateRemindInfo.
            mAdapter?.setItemStyle(mViewType)
        }


    // Receives the clicked template after the adapter has marked it selected; the empty default
    // makes the callback optional.
    var mOnThemeClickListener: ((ShareTemplateRespModel.ShareArticleBottomThemeModel) -> Unit) = {}

    //保存和分享的点击listener
    var mBottomShareClick: (() -> Unit) = {}
    var mBottomSaveClick: (() -> Unit) = {}
    // Called each time the pay-type popup closes, after any chosen pay row has been recorded.
    var mOnPayTypeWindowDismissListener: (() -> Unit) = {}

    // Built on first use from the activity resolved from mContext; handlePurchaseCallBackResult
    // passes it the activity results.
    val mPayManager: PayManager by lazy {
        PayManager(ActivityUtils.getActivity(mContext))
    }

    // Created on the first unlock order, with mContext cast to Activity; it also receives the
    // success result.
    private val mStencilPurchaseManager: SharePicStencilRightPurchaseManager by lazy {
        SharePicStencilRightPurchaseManager(mContext as Activity)
    }

    // Keys "type" and "duration" are written when the popup closes and read on payment success;
    // later choices overwrite earlier ones.
    val mPurchaseTrackingParams: HashMap<String, String> by lazy {
        HashMap<String, String>()
    }

    // Created in renderView; the safe calls below skip any work while it is null.
    private var mAdapter: ShareArticleSelectionAdapter? = null

    // Last clicked template name, sent with the click tracking event.
    var mCurrentTemplateName: String? = null


    init {
        initView()
    }

    // Inflates with attachToRoot true so the children belong to this view, then wires them, which
    // renderView requires.
    private fun initView() {
        mInflater.inflate(R.layout.item_share_artile_sencil_bottom, this, true)
        renderView()
    }

    // Called for list clicks through the adapter listener and, being public, can be called
    // directly; the two local helpers run only when the adapter has an item at position.
    fun onItemClicked(position: Int) {

        // 已可用的模版为 0，否则为 1
        val updatePicViewType = fun(member: Boolean) {
            // A missing row view is skipped by the safe call.
            findViewById<ShareArticleAsPicBottomView>(R.id.generate_pic_row_bottom)?.setViewType(if (member) 0 else 1)
        }

        val updateRemindInfo = fun(model: ShareTemplateRespModel.ShareArticleBottomThemeModel) {
            // Only CONST_ITEM_TYPE_WINDOW gets the smaller text; any other mViewType counts as an
            // activity host.
            if (mViewType == CONST_ITEM_TYPE_WINDOW) {
                findViewById<TextView>(R.id.member_remind_info).setTextSize(TypedValue.COMPLEX_UNIT_SP, 11F)
            } else {
                findViewById<TextView>(R.id.member_remind_info).setTextSize(TypedValue.COMPLEX_UNIT_SP, 13F)
            }

            // INVISIBLE keeps the row's space in the layout when the template is available.
            findViewById<RelativeLayout>(R.id.diamond_remind_info).visibility = if (model.isAvailable) RelativeLayout.INVISIBLE else RelativeLayout.VISIBLE

            if (model.isAvailable) {
                EventTracker.trackEvent("show_note_picture_template_purchase")
            }

            val payTypeModels = model.prices
            // With no prices the remind text is not rewritten and keeps what the last template
            // set.
            if (payTypeModels != null) {
                // Only the first price entry feeds the text; the full list is used when the popup
                // is built.
                val payTypeModel = payTypeModels[0]

                payTypeModel?.let { m ->
                    val style = StringBuilder()
                    style.append("开通简书会员或花")
                    // Activity hosts get formatJsbPrice and the longer wording, window hosts get
                    // formatJsbNoSignPrice.
                    if (mViewType != CONST_ITEM_TYPE_WINDOW) {
                        // The amount is divided by 100 before "元" is appended, so an amount of 1990
                        // shows as 19.9元.
                        style.append("${m.amount / 100f}元或${PriceFormatter.formatJsbPrice(m.jsb_amount18)}简书贝解锁可免费使用所有图片分享模版")
                    } else {
                        style.append("${m.amount / 100f}元或${PriceFormatter.formatJsbNoSignPrice(m.jsb_amount18)}简书贝解锁可免费使用所有模版")
                    }
                    val builder = SpannableStringBuilder(style.toString())
                    // Colours indices 2 to 5, which fall inside the fixed prefix, so the amounts
                    // never move the range.
                    builder.setSpan(ForegroundColorSpan(resources.getColor(R.color.icon_span_blue)), 2, 6, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
                    // An available template clears the text, so the built span is not shown.
                    findViewById<TextView>(R.id.member_remind_info).text = if (model.isAvailable) "" else builder
                }
            }
            // Set for every template, available or not.
            findViewById<TextView>(R.id.tv_extra_remind_info).text = model.upgrade_message

            // Replaced on each call so the click uses the model just selected; with null prices
            // the click does nothing.
            findViewById<TextView>(R.id.tv_unlock).setOnClickListener {
                if (model.prices == null) return@setOnClickListener
                val payTypeChosenPopUpWindow = CommonPayTypeChosenPopupWindow(ActivityUtils.getActivity(mContext))
                val uiModel = CommonPayTypeUIModel()
                model.prices?.apply {
                    uiModel.originalModel = this
                    uiModel.windowTitle = "解锁所有图片模版"
                    // The factory turns the raw prices into popup rows, while originalModel keeps
                    // the raw list.
                    uiModel.payTypeModels = CommonPayRelatedModelFactory.buildSencilPayTypeModel(this)
                }
                payTypeChosenPopUpWindow.setPayTypeUIModel(uiModel)
                // The popup's member option opens the club page and tracks that choice.
                payTypeChosenPopUpWindow.mToMemberClickListener = {
                    val url = ApiUrls.CLUB
                    val options = TraceEventMessage()
                    options.source = "解锁所有图片模版"
                    UrlRouter.openUrlWithTrace(mContext, url, options)
                    EventTracker.trackEvent("click_buy_note_picture_template_vip")
                }

                // The order is handed to mStencilPurchaseManager with the channel and row the user
                // picked.
                payTypeChosenPopUpWindow.mProcessPayTypeOrderListener = { paymentChannel, item ->
                    mStencilPurchaseManager.handleSharePicStencilPurchaseProcess(paymentChannel, item)
                }
                payTypeChosenPopUpWindow.showWindow(this@ShareArticleSencilBottomView)
                // 窗口关闭时记录所选支付方式，用于购买成功后的统计
                payTypeChosenPopUpWindow.setOnDismissListener {
                    payTypeChosenPopUpWindow.mAdapter?.run {
                        // Reads the row at the last chosen position; a null row leaves earlier
                        // tracking values in place.
                        val selectedItem = this.getItem(payTypeChosenPopUpWindow.mLastChosenPaySelectionTypePosition)
                        if (selectedItem != null) {
                            // Literal keys match CONST_TRACKING_PARAM_TYPE and
                            // CONST_TRACKING_PARAM_DURATION; payType 2001 gets one label, every
                            // other type the other.
                            mPurchaseTrackingParams.put("type", if (selectedItem.payType == 2001) "人民币" else "简书贝")
                            mPurchaseTrackingParams.put("duration", selectedItem.payText)
                        }
                    }

                    // Runs whether or not a row was recorded.
                    mOnPayTypeWindowDismissListener()
                }
                EventTracker.trackEvent("click_buy_note_picture_template_details")
            }
        }

        mCurrentSelectSencilPosition = position
        mAdapter?.getItem(position)?.let { clickItem: ShareTemplateRespModel.ShareArticleBottomThemeModel ->
            val clickedThemeItem: ShareTemplateRespModel.ShareArticleBottomThemeModel = mAdapter!!.getItem(mCurrentSelectSencilPosition)

            // Selection is applied before the listener runs, so the host sees the updated list.
            mAdapter?.selectPosition(position)
            mOnThemeClickListener(clickedThemeItem)
            val userHasBuy = clickedThemeItem.isAvailable

            //更改选择按钮
            updatePicViewType(userHasBuy)
            //更改备注信息
            updateRemindInfo(clickedThemeItem)
            //记录模版名字
            mCurrentTemplateName = clickedThemeItem.name

            // Sends the template name under "title", even when it is null.
            EventTracker.trackContextListEvent(mContext, "click_picture_template", EventTracker.toStringList("title"), EventTracker.toList(mCurrentTemplateName))
        }
    }

    // Sends noteID as its decimal string and reports success only for a non-empty list.
    fun requestSencilCoverImage(noteID: Long, mRequestSuccessListener: ((List<ShareArticleCoverModel>) -> Unit),
                                mRequestCompleteListener: () -> Unit) {
        HttpClientManager.getApiService().getShareStencilCovers(noteID.toString())
                .compose(HttpClientManager.wrapResponse())
                .subscribe(object : BaseResponseObserver<List<ShareArticleCoverModel>>() {
                    // A null or empty list is dropped without calling the success callback.
                    override fun onSuccess(netImageModels: List<ShareArticleCoverModel>?) {
                        netImageModels?.let {
                            if (it.isNotEmpty()) {
                                mRequestSuccessListener(it)
                            }
                        }
                    }

                    // The complete callback lets the caller end its loading state.
                    override fun onComplete() {
                        mRequestCompleteListener()
                    }
                })
    }

    // Replaces the adapter's themes without touching the selection index or the remind views.
    fun setItemsData(themes: List<ShareTemplateRespModel.ShareArticleBottomThemeModel>) {
        mAdapter?.setThemes(themes)
    }


    // Takes the host's activity-result values; request codes other than 14 and 997 are ignored.
    fun handlePurchaseCallBackResult(requestCode: Int, resultCode: Int, data: Intent?) {
        val payCallBackResult = object : PayManager.PayResultCallback {
            override fun onCancel() {
                SafeToast.showResId(ActivityUtils.getActivity(mContext), R.string.pay_cancle)
            }

            override fun onFial(errorMsg: String?, extraMsg: String?) {
                SafeToast.showResId(ActivityUtils.getActivity(mContext), R.string.purchase_fail)
            }

            override fun onInvalid(payMethod: SettingsUtil.PAY_METHOD?) {
                // Ignores its payMethod argument and reads the stored pay method from settings to
                // pick the message.
                val payChannel = PayUtils.channelOfPay(SettingsUtil.getPayMethod(ActivityUtils.getActivity(mContext)))
                val toast = if (PayUtils.isAliPayChannel(payChannel)) {
                    R.string.not_installed_alipay_plugin
                } else if (PayUtils.isWxPayChannel(payChannel)) {
                    R.string.not_installed_wx_plugin
                } else {
                    0
                }
                SafeToast.showResId(ActivityUtils.getActivity(mContext), toast)
            }

            override fun onSuccess(buyRespModel: BuyRespModel?) {
                // Reports the values stored when the popup closed; if none were stored, both are
                // null.
                EventTracker.trackListEvent("pay_note_picture_template_release_success"
                        , EventTracker.toStringList(CONST_TRACKING_PARAM_TYPE, CONST_TRACKING_PARAM_DURATION)
                        , EventTracker.toList(mPurchaseTrackingParams[CONST_TRACKING_PARAM_TYPE], mPurchaseTrackingParams[CONST_TRACKING_PARAM_DURATION]))

                // Passes resultCode, not the payment callback data, to the purchase manager.
                mStencilPurchaseManager.handleCouponPurchaseResultProcess(ActivityUtils.getActivity(mContext), resultCode)
            }

            override fun onUnknown() {
                SafeToast.showResId(ActivityUtils.getActivity(mContext), R.string.purchase_fail)
            }
        }

        // 14 goes to the payment handler and 997 to the wallet handler, and each decides which
        // callback method to call.
        when (requestCode) {
            14 -> mPayManager.handlePaymentResult(requestCode, resultCode, data, payCallBackResult)
            997 -> mPayManager.handleWalletResult(requestCode, resultCode, data, payCallBackResult)
        }
    }

    // Each call builds a new adapter, so themes set earlier would have to be passed again through
    // setItemsData.
    fun renderView() {
        val bottomRecyclerView = findViewById<RecyclerView>(R.id.generate_pic_selection)

        bottomRecyclerView.layoutManager = LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false)
        mAdapter = ShareArticleSelectionAdapter(mContext)
        mAdapter?.setOnItemClickedListener(object : BaseRecyclerViewAdapter.OnItemClickedListener {
            override fun onItemClicked(v: View?, position: Int) {
                // Routes adapter clicks into the public onItemClicked so both paths share one
                // update.
                this@ShareArticleSencilBottomView.onItemClicked(position)
            }
        })
        bottomRecyclerView.adapter = mAdapter


        // Tagged with its own trace source, separate from the popup's member option.
        val startWebUrl: (View) -> Unit = { _ ->
            val url = ApiUrls.CLUB
            val opts = TraceEventMessage()
            opts.source = "解锁所有图片分享模板"
            UrlRouter.openUrlWithTrace(mContext, url, opts)
        }
        findViewById<TextView>(R.id.member_remind_info).setOnClickListener(startWebUrl)


        //底部按钮
        val bottomSocialView = this@ShareArticleSencilBottomView.findViewById<ShareArticleAsPicBottomView>(R.id.generate_pic_row_bottom)
        // The properties are read at click time, so hosts can reassign mBottomShareClick and
        // mBottomSaveClick after setup.
        bottomSocialView.setOnShareTypeBtnClickListener(object : ShareArticleAsPicBottomView.onShareTypeClickListener {
            override fun onShareClick() {
                mBottomShareClick()
            }

            override fun onSaveClick() {
                mBottomSaveClick()
            }
        })
    }

    companion object {
        const val CONST_TRACKING_PARAM_TYPE = "type"
        const val CONST_TRACKING_PARAM_DURATION = "duration"
        /**
         * Values for mViewType; only CONST_ITEM_TYPE_WINDOW is tested, so anything else behaves as
         * an activity host.
         */
        const val CONST_ITEM_TYPE_ACTIVITY = 1001
        const val CONST_ITEM_TYPE_WINDOW = 1002
    }


}
