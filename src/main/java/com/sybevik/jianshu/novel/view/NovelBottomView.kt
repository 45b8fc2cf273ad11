/*
 * Shows a notebook's bottom action bar, inflating a free or a paid layout on demand and filling
 * its buttons from the notebook's price, purchase and subscription fields. bindNotebook drives the
 * flow: updateViewType picks paymentType and mCurrentViewType, ensureStatusView inflates or shows
 * the matching child, and initPresenter creates the presenter that follow clicks use. Subscription
 * results come back through the NovelBottomContractView callbacks and redraw the follow item. Buy,
 * comment, try and subscription changes are handed to the OnBottomActionListener. Each inflated
 * layout is tagged with its payment type, so a type is found again instead of being inflated a
 * second time.
 */
package com.sybevik.jianshu.novel.view

import android.content.Context
import android.graphics.Paint
import android.util.AttributeSet
import android.util.SparseArray
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.sybevik.jianshu.core.account.LoginChecker
import com.sybevik.jianshu.core.http.models.Notebook
import com.sybevik.jianshu.core.http.models.NovelOrNoteBookSubscribeRB
import com.sybevik.jianshu.novel.R
import com.sybevik.jianshu.novel.presenter.NovelBottomPresenter
import com.sybevik.jianshu.novel.presenter.contract.NovelBottomContractView
import com.sybevik.jianshu.novel.widget.FollowNovelItemLayout
import com.obrovan.jshulib.Analytics
import jianshu.foundation.router.Router
import jianshu.foundation.theme.Theme
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.onClick

/**
 * 底部view
 */
class NovelBottomView @JvmOverloads constructor(private val mContext: Context, var attributes: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(mContext, attributes, defStyleAttr), View.OnClickListener, NovelBottomContractView {

    private val inflater = LayoutInflater.from(mContext)

    // layout type -> layout resource
    private val layoutIds: SparseArray<Int> = SparseArray()
    // 2001: free layout, 2002: paid layout
    private var paymentType: Int = -1
    // 1001: buy, 1002: promotion price, 1003: free, 1004: purchased
    var mCurrentViewType = -1

    /**
     * Holds the last notebook passed to bindNotebook; the bind and click paths read it and fall
     * back to defaults while it is null.
     */
    private var notebook: Notebook? = null
    /**
     * Written only by updateFollowState and passed to presenter.follow, together with the notebook
     * id, on a follow click.
     */
    private var subscribed = false

    /**
     * Created on the first bindNotebook; until then the presenter?.let in onClick skips follow
     * clicks.
     */
    private var presenter: NovelBottomPresenter? = null

    private var bottomActionListener: OnBottomActionListener? = null

    /**
     * Only types 2001 and 2002 have layouts, so any other paymentType makes ensureStatusView do
     * nothing.
     */
    init {
        layoutIds.put(2001, R.layout.activity_novel_bottom_free)
        layoutIds.put(2002, R.layout.activity_novel_bottom_pay)
        setBackgroundColor(mContext.resources.getColor(R.color.transparent))
    }

    /**
     * Keeps one presenter across repeated bindNotebook calls.
     */
    private fun initPresenter() {
        if (presenter == null) {
            presenter = NovelBottomPresenter(mContext, this)
        }
    }

    fun setOnBottomActionListener(listener: OnBottomActionListener) {
        bottomActionListener = listener
    }

    /**
     * The view type must be set before ensureStatusView runs, because updatePaymentButtons
     * switches on mCurrentViewType when a layout is inflated.
     */
    fun bindNotebook(model: Notebook) {
        notebook = model
        updateViewType(model)
        ensureStatusView()
        initPresenter()
    }

    /**
     * Unpaid or purchased books use the free layout. For example, isPaid true, isPurchased false,
     * retail 990 and original 1990 give paymentType 2002 and view type 1002; equal prices give
     * 1001 instead.
     */
    private fun updateViewType(notebook: Notebook) {
        paymentType = if (notebook.isPaid && !notebook.isPurchased) 2002 else 2001
        mCurrentViewType = when {
            notebook.isPaid && !notebook.isPurchased -> if (notebook.retail_price != notebook.original_price) 1002 else 1001
            notebook.isPaid && notebook.isPurchased -> 1004
            else -> 1003
        }
    }

    private fun ensureStatusView() {
        if (paymentType > -1) {
            // A child tagged with this type means an earlier bind already inflated its layout.
            val currentStatusView = findViewWithTag<View>(paymentType)
            if (currentStatusView != null) {
                // This path only changes visibility and does not call updatePaymentButtons.
                showViewOfType(paymentType)
            } else {
                layoutIds.get(paymentType)?.let {
                    val inflatedView = inflater.inflate(it, this, false)
                    // The tag is the key that findViewWithTag and showViewOfType use to find this
                    // layout again.
                    inflatedView.tag = paymentType
                    addView(inflatedView)
                    // Called after addView because the bind methods look up buttons with
                    // findViewById from this frame.
                    updatePaymentButtons()
                }
            }
        }
    }

    /**
     * Hides every child and then shows the one tagged viewType; an unknown tag leaves every child
     * hidden.
     */
    private fun showViewOfType(viewType: Int) {
        for (i in 0 until childCount) {
            getChildAt(i)?.visibility = View.GONE
        }
        findViewWithTag<View>(viewType)?.visibility = View.VISIBLE
    }

    /**
     * A null model is treated as not subscribed, and the listener still receives the null.
     */
    override fun onSubscribeResult(model: NovelOrNoteBookSubscribeRB?) {
        updateFollowState(model?.is_subscribed ?: false)
        bottomActionListener?.onSubscribeChanged(model)
    }

    /**
     * Cancellations leave the follow state and the listener untouched.
     */
    override fun onSubscribeCancelled() {
    }

    /**
     * Handled exactly as onSubscribeResult.
     */
    override fun onUnsubscribeResult(model: NovelOrNoteBookSubscribeRB?) {
        updateFollowState(model?.is_subscribed ?: false)
        bottomActionListener?.onSubscribeChanged(model)
    }

    override fun onUnsubscribeCancelled() {
    }

    /**
     * Each view type binds buttons from its own layout: 1001 and 1002 use the paid layout, 1003
     * and 1004 the free one.
     */
    private fun updatePaymentButtons() {
        when (mCurrentViewType) {
            1001 -> bindBuyState()
            1002 -> bindPromotionState()
            1003 -> bindFreeState()
            1004 -> bindNonPurchasedTheme()
        }
    }

    private fun bindBuyState() {
        notebook?.let {
            bindTryButton(it)
            findViewById<TextView>(R.id.bottom_pay_buy).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.bottom_pay_promotion_price_ll).visibility = View.GONE
            // Prices are in hundredths and divided as Double, so a retail_price of 990 shows as
            // 9.9.
            val balanceWithDecimal = it.retail_price * 1.0 / 100
            findViewById<TextView>(R.id.bottom_pay_buy).text = "￥ $balanceWithDecimal 购买"
            findViewById<TextView>(R.id.bottom_pay_buy).setOnClickListener(this)
        }
    }

    private fun bindPromotionState() {
        notebook?.let {
            bindTryButton(it)
            findViewById<LinearLayout>(R.id.bottom_pay_promotion_price_ll).visibility = View.VISIBLE
            findViewById<TextView>(R.id.bottom_pay_buy).visibility = View.GONE

            val originalWithDecimal = it.original_price * 1.0 / 100
            val promotionWithDecimal = it.retail_price * 1.0 / 100
            findViewById<TextView>(R.id.bottom_pay_originalprice).text = "¥ $originalWithDecimal"
            // Assigning flags replaces every other paint flag with strike-through alone.
            findViewById<TextView>(R.id.bottom_pay_originalprice).paint.flags = Paint.STRIKE_THRU_TEXT_FLAG
            findViewById<TextView>(R.id.bottoom_pay_currentprice).text = "特价 ¥ $promotionWithDecimal"

            findViewById<LinearLayout>(R.id.bottom_pay_promotion_price_ll).setOnClickListener(this)
        }
    }

    private fun bindTryButton(notebook: Notebook) {
        findViewById<TextView>(R.id.bottom_pay_try).setOnClickListener(this)
        // The subscribed flag is read from the field rather than the parameter; on the bind path
        // both hold the same notebook.
        updateFollowState(this.notebook?.is_subscribed ?: false)
    }

    private fun bindFreeState() {
        notebook?.let {
            bindReadButton(it)
        }
    }

    /**
     * A purchased book restyles the free layout's read and comment buttons with gold text and
     * theme-resolved backgrounds.
     */
    private fun bindNonPurchasedTheme() {
        notebook?.let {
            bindReadButton(it)
            val typeValue = TypedValue()
            findViewById<TextView>(R.id.bottom_free_continue).setTextColor(mContext.resources.getColor(R.color.gold_da9e55))
            mContext.theme.resolveAttribute(R.attr.shap_novel_bottom_nonpurchased_try, typeValue, true)
            findViewById<TextView>(R.id.bottom_free_continue).setBackgroundResource(typeValue.resourceId)
            findViewById<LinearLayout>(R.id.bottom_free_write_comment_ll).setBackgroundResource(R.drawable.shap_novel_bottom_nonpurchased_purchase)
        }
    }

    private fun bindReadButton(notebook: Notebook) {
        // The label here and the target note in ReadButtonClickAction both depend on whether
        // last_seen_note is set.
        findViewById<TextView>(R.id.bottom_free_continue).text = if (notebook.last_seen_note != null) "继续阅读" else "开始阅读"
        findViewById<TextView>(R.id.bottom_free_continue).onClick(ReadButtonClickAction(notebook))
        findViewById<LinearLayout>(R.id.bottom_free_write_comment_ll).setOnClickListener(this)
        updateFollowState(notebook.is_subscribed)
    }

    private inner class ReadButtonClickAction(private val notebook: Notebook): (View?) -> Unit {
        override fun invoke(it: View?) {
            // Uses last_seen_note when it is set and first_note otherwise; a null note or id gives
            // 0.
            val noteId = if (notebook.last_seen_note != null) notebook.last_seen_note?.id ?: 0L else notebook.first_note?.id ?: 0L
            Router.navigate(mContext, "mainApps/toArticle", noteId, 1003)
            Router.navigate(mContext, "mainApps/setIsChapterReaded", noteId)
            Analytics.onEvent(mContext, "click_start_read_in_book_detail")
        }
    }

    /**
     * For example, a paid book that is not subscribed gives status 1, and subscribed always gives
     * 2 whatever isPaid says.
     */
    private fun updateFollowState(isSubscribed: Boolean) {
        subscribed = isSubscribed

        // 2: subscribed, 1: not subscribed and paid, 0: not subscribed
        val followViewStatus: Int = when {
            isSubscribed -> 2
            notebook?.isPaid == true -> 1
            else -> 0
        }

        // Only the follow item of the layout chosen by paymentType is updated; with paymentType -1
        // nothing is touched, though subscribed is still stored.
        when (paymentType) {
            2001 -> {
                findViewById<FollowNovelItemLayout>(R.id.bottom_free_follow_view).setFollowNovelItemLayoutStatus(followViewStatus)
                findViewById<FollowNovelItemLayout>(R.id.bottom_free_follow_view).setOnClickListener(this)
            }
            2002 -> {
                findViewById<FollowNovelItemLayout>(R.id.bottom_pay_follow_view).setFollowNovelItemLayoutStatus(followViewStatus)
                findViewById<FollowNovelItemLayout>(R.id.bottom_pay_follow_view).setOnClickListener(this)
            }
        }
    }

    /**
     * When no user is logged in, opens the login route and returns false, so callers skip their
     * action.
     */
    fun checkLogin(): Boolean {
        return if (!LoginChecker.isLogin()) {
            Router.navigate(mContext, "mainApps/toUnLoginForResult", 1004)
            false
        } else {
            true
        }
    }

    override fun onClick(v: View?) {
        v?.let {
            when {
                // Follow, buy and comment clicks require a login, but the try click does not; a
                // null notebook sends the id "0".
                it.id == R.id.bottom_free_follow_view || it.id == R.id.bottom_pay_follow_view -> if (checkLogin()) { presenter?.let { it.follow(subscribed, (notebook?.notebook_id ?: 0).toString()) } }
                it.id == R.id.bottom_pay_buy || it.id == R.id.bottom_pay_promotion_price_ll -> if (checkLogin()) { bottomActionListener?.onBuyClick() }
                it.id == R.id.bottom_free_write_comment_ll -> if (checkLogin()) { bottomActionListener?.onWriteCommentClick() }
                it.id == R.id.bottom_pay_try -> bottomActionListener?.onTryClick()
            }
        }
    }

    /**
     * The caller's TypedValue is reused for every resolveAttribute, so each resourceId is read
     * right after its own resolve; themeEnum is not read.
     */
    fun applyTheme(themeEnum: Theme.ThemeMode, typedValue: TypedValue) {
        when (paymentType) {
            2001 -> {
                mContext.theme.resolveAttribute(R.attr.shap_novel_shade, typedValue, true)
                findViewById<View>(R.id.bottom_free_shadow).backgroundResource = typedValue.resourceId
                mContext.theme.resolveAttribute(R.attr.common_bg_white_black, typedValue, true)
                findViewById<LinearLayout>(R.id.bottom_free_ll).backgroundResource = typedValue.resourceId
                findViewById<FollowNovelItemLayout>(R.id.bottom_free_follow_view).applyTheme(mContext.theme, typedValue)
                mContext.theme.resolveAttribute(R.attr.shap_novel_bottom_continue, typedValue, true)
                findViewById<TextView>(R.id.bottom_free_continue).backgroundResource = typedValue.resourceId
            }
            2002 -> {
                mContext.theme.resolveAttribute(R.attr.shap_novel_shade, typedValue, true)
                findViewById<View>(R.id.bottom_pay_shadow).backgroundResource = typedValue.resourceId
                mContext.theme.resolveAttribute(R.attr.common_bg_white_black, typedValue, true)
                findViewById<LinearLayout>(R.id.bottom_pay_ll).backgroundResource = typedValue.resourceId
                findViewById<FollowNovelItemLayout>(R.id.bottom_pay_follow_view).applyTheme(mContext.theme, typedValue)
                mContext.theme.resolveAttribute(R.attr.shap_novel_bottom_nonpurchased_try, typedValue, true)
                findViewById<TextView>(R.id.bottom_pay_try).backgroundResource = typedValue.resourceId
            }
        }
    }

    /**
     * Implemented by the host to handle the actions this view forwards; onSubscribeChanged
     * receives the presenter's result as is, possibly null.
     */
    interface OnBottomActionListener {
        fun onTryClick()
        fun onSubscribeChanged(model: NovelOrNoteBookSubscribeRB?)
        fun onBuyClick()
        fun onWriteCommentClick()
    }

    companion object
}
