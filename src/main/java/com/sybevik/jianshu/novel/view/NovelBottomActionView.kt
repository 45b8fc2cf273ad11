/*
 * Renders the bottom action bar of a serialized novel's detail page from a Notebook model.
 * updateDataModel maps the model's member-free, member, purchased, paid and sold-out flags to a
 * layout type and a view type. renderView then inflates that layout once as a tagged child, shows
 * only it, and initViewFunction wires the buttons for the view type. onClick checks login for most
 * actions, sends follow toggles to NovelBottomPresenter and other actions to
 * onBottomActionListener. The presenter's callbacks come back through switchSubStatus, which
 * restyles the current layout's follow view; the state shared by these steps is mNoteModel,
 * mLayoutType, mCurrentViewType and mCurrentSubscribeStat.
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

import com.sybevik.jianshu.common.base.theme.ThemeManager
import com.sybevik.jianshu.core.http.models.Notebook
import com.sybevik.jianshu.core.http.models.NovelOrNoteBookSubscribeRB
import com.sybevik.jianshu.core.utils.LoginChecker
import com.sybevik.jianshu.novel.R
import com.sybevik.jianshu.novel.presenter.NovelBottomPresenter
import com.sybevik.jianshu.novel.presenter.ipresenter.INovelBottomPresenterView
import com.sybevik.jianshu.novel.widget.FollowNovelItemLayout
import com.obrovan.jshulib.manager.ArticleClickedCache

import jianshu.foundation.bus.BusinessBus

import kotlin.jvm.JvmOverloads

/**
 * 连载详情页底部操作栏
 */
class NovelBottomActionView @JvmOverloads constructor(private val mContext: Context, attributes: AttributeSet?, defStyleAttr: Int) : FrameLayout(mContext, attributes, defStyleAttr), View.OnClickListener, INovelBottomPresenterView {
    /**
     * Last model passed to updateDataModel; every init and click path reads it and treats null as
     * "no data yet".
     */
    private var mNoteModel: Notebook? = null
    private val mInflater: LayoutInflater
    private var mListener: onBottomActionListener? = null
    /**
     * Maps each LAYOUT_TYPE_* constant to its layout resource; it is filled once by filterResList
     * in the init block, and renderView looks it up.
     */
    private val residArray = SparseArray<Int>()
    /**
     * Created lazily by initPresenter on the first updateDataModel, so follow clicks before that
     * do nothing.
     */
    private var mPresenter: NovelBottomPresenter? = null

    //当前订阅状态，默认是false，未订阅
    private var mCurrentSubscribeStat = false
    /**
     * -1 means no model has been classified yet; renderView and initViewFunction skip their work
     * while it is -1.
     */
    private var mLayoutType = -1

    var mCurrentViewType = -1
    var attributes: AttributeSet? = attributes

    /**
     * The layout types pick which layout resource is inflated, while the finer view types pick how
     * that layout's controls are wired; several view types share one layout.
     */
    companion object {
        //布局类型
        const val LAYOUT_TYPE_FREE = 2001
        const val LAYOUT_TYPE_PAY = 2002
        const val LAYOUT_TYPE_FREE_MEMBER = 2003
        const val LAYOUT_TYPE_SOLD_OUT = 2004

        //View 类型
        const val VIEWTYPE_FREE_NORMAL = 1001
        const val VIEWTYPE_FREE_PAID = 1002
        const val VIEWTYPE_PAY_NORMAL = 1003
        const val VIEWTYPE_PAY_DISCOUNT = 1004
        const val VIEWTYPE_PAY_FREEMEMBER = 1005
        const val VIEWTYPE_SOLD_OUT = 1006
    }

    constructor(context: Context) : this(context, null, 0)

    constructor(context: Context, attributes: AttributeSet) : this(context, attributes, 0)

    /**
     * Classifies the model in two parallel passes. For example, a member-free notebook read by a
     * member gives LAYOUT_TYPE_FREE with VIEWTYPE_FREE_PAID. A paid, unpurchased, not sold-out
     * notebook with retail 990 and original 1990 gives LAYOUT_TYPE_PAY with VIEWTYPE_PAY_DISCOUNT.
     * Purchase takes priority over sold out, so a bought notebook stays readable.
     */
    private fun checkLayoutAndViewTypeByData(note: Notebook) {
        mLayoutType = if (note.isMember_free()) {
            if (note.isIs_member() || note.isPurchased()) LAYOUT_TYPE_FREE else LAYOUT_TYPE_FREE_MEMBER
        } else if (note.isPaid()) {
            if (note.isPurchased()) LAYOUT_TYPE_FREE else if (note.isSoldOut()) LAYOUT_TYPE_SOLD_OUT else LAYOUT_TYPE_PAY
        } else {
            LAYOUT_TYPE_FREE
        }
        mCurrentViewType = if (note.isMember_free()) {
            if (note.isIs_member() || note.isPurchased()) VIEWTYPE_FREE_PAID else VIEWTYPE_PAY_FREEMEMBER
        } else if (note.isPaid()) {
            // A discount is detected only by retail and original price differing. Equal prices
            // fall through to VIEWTYPE_PAY_NORMAL, even though both view types share
            // LAYOUT_TYPE_PAY.
            if (note.isPurchased()) VIEWTYPE_FREE_PAID else if (note.isSoldOut()) VIEWTYPE_SOLD_OUT else if (!note.isPurchased() && note.getRetail_price() != note.getOriginal_price()) VIEWTYPE_PAY_DISCOUNT else VIEWTYPE_PAY_NORMAL
        } else {
            VIEWTYPE_FREE_NORMAL
        }
    }

    private fun filterResList() {
        residArray.put(LAYOUT_TYPE_PAY, R.layout.activity_novel_bottom_pay)
        residArray.put(LAYOUT_TYPE_FREE, R.layout.activity_novel_bottom_free)
        residArray.put(LAYOUT_TYPE_FREE_MEMBER, R.layout.activity_novel_bottom_free_member)
        residArray.put(LAYOUT_TYPE_SOLD_OUT, R.layout.activity_novel_bottom_sold_out)
    }

    // 初始化普通免费功能
    private fun initCommonFreeFunciton(notebook: Notebook) {
        val tv = findViewById<View>(R.id.bottom_free_continue) as TextView
        // The label depends only on whether a last-seen note exists, matching the branch the click
        // handler uses to pick the note id.
        tv.text = if (notebook.getLast_seen_note() != null) "继续阅读" else "开始阅读"
        findViewById<View>(R.id.bottom_free_continue).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Stays 0 when the notebook has neither a last-seen nor a first note, and the "0"
                // string is still posted and marked as clicked.
                var noteID: Long = 0
                if (notebook.getLast_seen_note() != null) {
                    if (notebook.getLast_seen_note() != null) {
                        noteID = notebook.getLast_seen_note().id
                    }
                } else {
                    if (notebook.getFirst_note() != null) {
                        noteID = notebook.getFirst_note().id
                    }
                }
                // Opens the article detail route for the chosen note id with a source label; the
                // cache mark and the analytics event 3023 follow on every click.
                BusinessBus.post(mContext, "article/callArticleDetailActivityForResult", noteID.toString(), "连载详情页底部开始阅读按钮")
                //标记文章已读
                ArticleClickedCache.getInstance().markClicked(noteID.toString())
                BusinessBus.post(mContext, "novel/toPostAnalysisEvent", 3023)
            }
        })
        findViewById<View>(R.id.bottom_free_write_comment_ll).setOnClickListener(this)
        // Styles the free layout's follow view with the model's current subscription flag and
        // attaches this view as its click listener.
        switchSubStatus(notebook.is_subscribed())
    }

    // 初始化普通付费功能
    private fun initCommonPayFunction(notebook: Notebook) {
        // Reads mNoteModel rather than its parameter and falls back to "not subscribed" when no
        // model is set.
        if (mNoteModel != null)
            switchSubStatus(mNoteModel!!.is_subscribed())
        else switchSubStatus(false)
    }

    // 初始化普通免费连载
    private fun initFreeNormalFuction() {
        if (mNoteModel != null) {
            initCommonFreeFunciton(mNoteModel!!)
        }
    }

    // 初始化普通免费连载的付费章节（已购买状态）
    private fun initFreeNormalPaidFunction() {
        if (mNoteModel != null) {
            initCommonFreeFunciton(mNoteModel!!)
            // Reuses the free layout and only restyles it: gold text plus theme-resolved
            // backgrounds mark the purchased state.
            val typedValue = TypedValue()
            val tvBottomContinueRead = findViewById<View>(R.id.bottom_free_continue) as TextView
            tvBottomContinueRead.setTextColor(mContext.getResources().getColor(R.color.gold_da9e55))
            // Resolves the theme attribute into typedValue first so that resourceId holds the
            // drawable for the current theme before it is applied.
            mContext.getTheme().resolveAttribute(R.attr.shap_novel_bottom_nonpurchased_try, typedValue, true)
            tvBottomContinueRead.setBackgroundResource(typedValue.resourceId)
            val llBottomPurchaseContinueRead = findViewById<View>(R.id.bottom_free_write_comment_ll) as LinearLayout
            llBottomPurchaseContinueRead.setBackgroundResource(R.drawable.shap_novel_bottom_nonpurchased_purchase)
        }
    }

    // 初始化付费连载有优惠的功能
    private fun initPayDiscountFuction() {
        if (mNoteModel != null) {
            initCommonPayFunction(mNoteModel!!)
            (findViewById<View>(R.id.bottom_pay_try) as TextView).setOnClickListener(this)
            val llPromotionPrice = findViewById<View>(R.id.bottom_pay_promotion_price_ll) as LinearLayout
            // In the discount case the promotion block replaces the plain buy button, and that
            // block itself becomes the buy target in onClick.
            llPromotionPrice.visibility = View.VISIBLE
            val tvBuy = findViewById<View>(R.id.bottom_pay_buy) as TextView
            tvBuy.visibility = View.GONE
            // Prices are multiplied by 1.0 so the division by 100 is floating point; an original
            // price of 1990 shows as "¥ 19.9", and 990 shows as "特价 ¥ 9.9".
            val originPrice = mNoteModel!!.getOriginal_price() * 1.0
            val curPrice = mNoteModel!!.getRetail_price() * 1.0
            (findViewById<View>(R.id.bottom_pay_originalprice) as TextView).text = "¥ " + originPrice / 100
            (findViewById<View>(R.id.bottom_pay_originalprice) as TextView).getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG) //中划线
            (findViewById<View>(R.id.bottoom_pay_currentprice) as TextView).text = "特价 ¥ " + curPrice / 100
            val promotionPriceLL = findViewById<View>(R.id.bottom_pay_promotion_price_ll) as LinearLayout
            promotionPriceLL.setOnClickListener(this)
        }
    }

    // 初始化付费连载且是免费会员
    private fun initPayFreeMemberFunction() {
        if (mNoteModel != null) {
            (findViewById<View>(R.id.bottom_freemember_tryll) as LinearLayout).setOnClickListener(this)
            initCommonPayFunction(mNoteModel!!)
            (findViewById<View>(R.id.bottom_freemember_buy) as TextView).setOnClickListener(this)
            val freeMemberLL = findViewById<View>(R.id.bottom_freemember_read_ll) as FrameLayout
            freeMemberLL.setOnClickListener(this)
        }
        // This analytics event 3024 is posted even when no model is set, unlike the wiring above
        // it.
        BusinessBus.post(mContext, "novel/toPostAnalysisEvent", 3024)
    }

    // 初始付费连载页面普通功能
    private fun initPayNormalFunction() {
        if (mNoteModel != null) {
            initCommonPayFunction(mNoteModel!!)
            (findViewById<View>(R.id.bottom_pay_try) as TextView).setOnClickListener(this)
            (findViewById<View>(R.id.bottom_pay_buy) as TextView).visibility = View.VISIBLE
            val llPromotionPrice = findViewById<View>(R.id.bottom_pay_promotion_price_ll) as LinearLayout
            // Hides the promotion block that the discount path shows, because both view types
            // share the pay layout.
            llPromotionPrice.visibility = View.GONE
            val curPrice = mNoteModel!!.getRetail_price() * 1.0
            (findViewById<View>(R.id.bottom_pay_buy) as TextView).text = "￥ " + curPrice / 100 + " 购买"
            (findViewById<View>(R.id.bottom_pay_buy) as TextView).setOnClickListener(this)
        }
    }

    private fun initPresenter() {
        // Keeps one presenter for the view's lifetime; later model updates reuse it.
        mPresenter = if (null != mPresenter) mPresenter else NovelBottomPresenter(mContext, this)
    }

    private fun initSoldOutFunction() {
        if (mNoteModel != null) {
            switchSubStatus(mNoteModel!!.is_subscribed())
        }
    }

    // 根据布局初始化各个控件的功能
    private fun initViewFunction() {
        // Dispatches on the finer view type, because one inflated layout is wired differently per
        // view type; unknown values are ignored.
        if (mCurrentViewType > -1) {
            when (mCurrentViewType) {
                VIEWTYPE_FREE_NORMAL -> initFreeNormalFuction()
                VIEWTYPE_FREE_PAID -> initFreeNormalPaidFunction()
                VIEWTYPE_PAY_NORMAL -> initPayNormalFunction()
                VIEWTYPE_PAY_DISCOUNT -> initPayDiscountFuction()
                VIEWTYPE_PAY_FREEMEMBER -> initPayFreeMemberFunction()
                VIEWTYPE_SOLD_OUT -> initSoldOutFunction()
            }
        }
    }

    private fun renderView(note: Notebook) {
        if (mLayoutType > -1) {
            //如果可以找到该View就不添加View
            val targetView = findViewWithTag<View>(mLayoutType)
            if (targetView != null) {
                showLayoutView(mLayoutType)
                switchSubStatus(note.is_subscribed())
                return
            }
            val resLayout = residArray.get(mLayoutType)
            if (resLayout != null) {
                // Inflates without attaching, tags the child with the layout type so
                // findViewWithTag can find it later, then adds it; one child per layout type
                // builds up over time.
                val item = mInflater.inflate(resLayout, this, false)
                item.tag = mLayoutType
                this.addView(item)
                showLayoutView(mLayoutType)
                // The wiring must come after addView, since the init methods locate their controls
                // with findViewById on this view.
                initViewFunction()
            }
        }
    }

    private fun showLayoutView(targetLayoutType: Int) {
        // Hide all views
        val count = childCount
        // Hides every child, including ones for other layout types, so only the target stays
        // visible; with no children the loop is empty.
        for (i in 0..count - 1) {
            val view = getChildAt(i)
            view?.visibility = View.GONE
        }
        // Show target view
        val targetView = findViewWithTag<View>(targetLayoutType)
        targetView?.visibility = View.VISIBLE
    }

    // 跟新 订阅=-=已订阅 的view 效果
    private fun switchSubStatus(isSubscribed: Boolean) {
        // Caches the state so the next follow click knows whether to subscribe or unsubscribe.
        mCurrentSubscribeStat = isSubscribed
        // 2: 已订阅, 1: 付费未订阅, 0: 免费未订阅
        val subStatus: Int
        if (isSubscribed) {
            subStatus = 2
        } else {
            // For example, a paid notebook that is not subscribed gives 1, and a free one gives 0;
            // a null model also gives 0.
            subStatus = if (mNoteModel != null && mNoteModel!!.isPaid()) 1 else 0
        }
        var curFollowView: FollowNovelItemLayout? = null
        // Each layout has its own follow view id, so the view is looked up by the current layout
        // type; a missing view is skipped.
        when (mLayoutType) {
            LAYOUT_TYPE_FREE -> curFollowView = findViewById<View>(R.id.bottom_free_follow_view) as FollowNovelItemLayout?
            LAYOUT_TYPE_PAY -> curFollowView = findViewById<View>(R.id.bottom_pay_follow_view) as FollowNovelItemLayout?
            LAYOUT_TYPE_FREE_MEMBER -> curFollowView = findViewById<View>(R.id.bottom_freemember_follow_view) as FollowNovelItemLayout?
            LAYOUT_TYPE_SOLD_OUT -> curFollowView = findViewById<View>(R.id.bottom_sold_out_follow_view) as FollowNovelItemLayout?
        }
        if (curFollowView != null) {
            curFollowView.switchViewStatus(subStatus)
            curFollowView.setOnClickListener(this)
        }
    }

    /**
     * Has a side effect: when not logged in, each read posts the common login route with 1004 and
     * returns false, so callers just return.
     */
    val isLogin: Boolean
        get() {
            if (!LoginChecker.isLoggedIn()) {
                BusinessBus.post(context, "login/callCommonLoginActivityForResult", 1004)
                return false
            }
            return true
        }

    override fun onClick(view: View?) {
        if (view != null) {
            val viewID = view.id
            // Any of the four follow views counts as a follow click; this path needs login, and
            // the id falls back to "0" when no model is set.
            if (viewID == R.id.bottom_free_follow_view || viewID == R.id.bottom_pay_follow_view || viewID == R.id.bottom_freemember_follow_view || viewID == R.id.bottom_sold_out_follow_view) {
                if (!isLogin)
                    return
                if (mPresenter != null)
                    mPresenter!!.requestSubscribe(mCurrentSubscribeStat, mNoteModel?.getNotebook_id()?.toString() ?: "0")
            } else if (viewID == R.id.bottom_pay_buy || viewID == R.id.bottom_freemember_buy || viewID == R.id.bottom_pay_promotion_price_ll) {
                if (!isLogin)
                    return
                if (mListener != null)
                    mListener!!.onBuyNovelClicked()
            } else if (viewID == R.id.bottom_free_write_comment_ll) {
                if (!isLogin)
                    return
                if (mListener != null)
                    mListener!!.onCommentNovel()
            } else if (viewID == R.id.bottom_pay_try || viewID == R.id.bottom_freemember_tryll) {
                if (mListener != null)
                    mListener!!.onTrialReading()
            } else if (viewID == R.id.bottom_freemember_read_ll) {
                if (mListener != null)
                    mListener!!.onFreeMemberReading()
            }
        }
    }

    /**
     * Subscribe failures leave the view unchanged, so the follow view keeps its previous state.
     */
    override fun onSubScribeFailed() {
    }

    override fun onSubScribeSuccessed(model: NovelOrNoteBookSubscribeRB?) {
        // A null response is treated as not subscribed; the listener gets the raw model, null
        // included.
        switchSubStatus(model != null && model.is_subscribed)
        if (mListener != null) {
            mListener!!.onSubScribeSatusChanged(model)
        }
    }

    /**
     * The caller's typedValue is reused as scratch; each resolveAttribute overwrites it, so every
     * resolve must come right before the background it sets. Only the views of the current layout
     * are restyled; other inflated layouts keep their old theme.
     */
    fun onSwitchTheme(themeEnum: ThemeManager.THEME, typedValue: TypedValue) {
        when (mLayoutType) {
            LAYOUT_TYPE_FREE -> {
                mContext.getTheme().resolveAttribute(R.attr.shap_novel_shade, typedValue, true)
                findViewById<View>(R.id.bottom_free_shadow).setBackgroundResource(typedValue.resourceId)//容易背景的透明色设置
                mContext.getTheme().resolveAttribute(R.attr.common_bg_white_black, typedValue, true)
                (findViewById<View>(R.id.bottom_free_ll) as LinearLayout).setBackgroundResource(typedValue.resourceId)
                (findViewById<View>(R.id.bottom_free_follow_view) as FollowNovelItemLayout).onSwitchTheme(mContext.getTheme(), typedValue)
                mContext.getTheme().resolveAttribute(R.attr.shap_novel_bottom_continue, typedValue, true)
                findViewById<View>(R.id.bottom_free_continue).setBackgroundResource(typedValue.resourceId)
            }
            LAYOUT_TYPE_PAY -> {
                mContext.getTheme().resolveAttribute(R.attr.shap_novel_shade, typedValue, true)
                findViewById<View>(R.id.bottom_pay_shadow).setBackgroundResource(typedValue.resourceId)//容易背景的透明色设置
                mContext.getTheme().resolveAttribute(R.attr.common_bg_white_black, typedValue, true)
                findViewById<View>(R.id.bottom_pay_ll).setBackgroundResource(typedValue.resourceId)
                (findViewById<View>(R.id.bottom_pay_follow_view) as FollowNovelItemLayout).onSwitchTheme(mContext.getTheme(), typedValue)
                // Only the pay and sold-out layouts restyle an extra button here; the free-member
                // layout has no such step.
                mContext.getTheme().resolveAttribute(R.attr.shap_novel_bottom_nonpurchased_try, typedValue, true)
                (findViewById<View>(R.id.bottom_pay_try) as TextView).setBackgroundResource(typedValue.resourceId)
            }
            LAYOUT_TYPE_FREE_MEMBER -> {
                mContext.getTheme().resolveAttribute(R.attr.shap_novel_shade, typedValue, true)
                findViewById<View>(R.id.bottom_freemember_shadow).setBackgroundResource(typedValue.resourceId)//容易背景的透明色设置
                mContext.getTheme().resolveAttribute(R.attr.common_bg_white_black, typedValue, true)
                findViewById<View>(R.id.bottom_freemember_ll).setBackgroundResource(typedValue.resourceId)
                (findViewById<View>(R.id.bottom_freemember_follow_view) as FollowNovelItemLayout).onSwitchTheme(mContext.getTheme(), typedValue)
            }
            LAYOUT_TYPE_SOLD_OUT -> {
                mContext.getTheme().resolveAttribute(R.attr.shap_novel_shade, typedValue, true)
                findViewById<View>(R.id.bottom_sold_out_shadow).setBackgroundResource(typedValue.resourceId)//容易背景的透明色设置
                mContext.getTheme().resolveAttribute(R.attr.common_bg_white_black, typedValue, true)
                findViewById<View>(R.id.bottom_sold_out_ll).setBackgroundResource(typedValue.resourceId)
                (findViewById<View>(R.id.bottom_sold_out_follow_view) as FollowNovelItemLayout).onSwitchTheme(mContext.getTheme(), typedValue)
                mContext.getTheme().resolveAttribute(R.attr.shap_novel_bottom_sold_out, typedValue, true)
                (findViewById<View>(R.id.bottom_sold_out_btn) as TextView).setBackgroundResource(typedValue.resourceId)
            }
        }
    }

    override fun onUnSubScribeFailed() {
    }

    /**
     * Same path as subscribe success, so the follow view and listener stay in step with the server
     * response.
     */
    override fun onUnSubScribeSuccessed(model: NovelOrNoteBookSubscribeRB?) {
        switchSubStatus(model != null && model.is_subscribed)
        if (mListener != null) {
            mListener!!.onSubScribeSatusChanged(model)
        }

    }

    fun setOnBottomActionListener(listener: onBottomActionListener) {
        mListener = listener
    }

    /**
     * Order matters: classify first so renderView sees the new layout type, then render, then
     * ensure a presenter exists for follow clicks.
     */
    fun updateDataModel(model: Notebook) {
        mNoteModel = model
        if (model != null) {
            checkLayoutAndViewTypeByData(model)
            renderView(model)
            initPresenter()
        }
    }

    interface onBottomActionListener {
        //购买连载点击
        fun onBuyNovelClicked()

        //评论按钮点击回调
        fun onCommentNovel()

        //订阅状态改变
        fun onSubScribeSatusChanged(stat: NovelOrNoteBookSubscribeRB?)

        //试读点击
        fun onTrialReading()

        //免费会员
        fun onFreeMemberReading()
    }

    /**
     * Runs after the property initializers above, so residArray already exists when filterResList
     * fills it; a transparent background lets the layout's own shade drawables show through.
     */
    init {
        mInflater = LayoutInflater.from(mContext)
        filterResList()
        setBackgroundColor(mContext!!.getResources().getColor(R.color.transparent))
    }

}
