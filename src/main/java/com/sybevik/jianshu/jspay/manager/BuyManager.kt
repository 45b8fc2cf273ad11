/*
 * Runs the paid-purchase flows for articles, novels, gifts and generic products on top of a
 * PayManager built from the same activity. Each flow fetches the balance (and coupons where
 * needed) with a progress indicator showing, then opens a purchase dialog. A confirmed buy creates
 * a server order and hands it to PayManager.startPay. The host must forward its activity result to
 * buyResult, which reports payment and polls the order status. mPayType is set when a dialog opens
 * and is echoed to every OnBuyListener callback; orderStatusDisposable keeps at most one poll
 * running until destroy.
 */
package com.sybevik.jianshu.jspay.manager

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import androidx.fragment.app.FragmentActivity
import com.sybevik.jianshu.common.util.SafeToast
import com.sybevik.jianshu.common.widget.dialogs.BaseDialogFragment
import com.sybevik.jianshu.core.http.ApiManager
import com.sybevik.jianshu.core.http.callback.CallbackSubscriber
import com.sybevik.jianshu.core.http.callback.DefaultHttpCallback
import com.sybevik.jianshu.core.http.error.ResultException
import com.sybevik.jianshu.core.http.models.BaseResponseModel
import com.sybevik.jianshu.core.http.models.BuyRespModel
import com.sybevik.jianshu.core.http.models.CouponRespModel
import com.sybevik.jianshu.core.http.models.JianShuBalanceResponse
import com.sybevik.jianshu.core.http.models.OrderStatusRespModel
import com.sybevik.jianshu.core.http.models.pay.AccountModel
import com.sybevik.jianshu.core.http.models.pay.BuyModel
import com.sybevik.jianshu.jspay.ProgressProcessor
import com.sybevik.jianshu.jspay.R
import com.sybevik.jianshu.jspay.callback.PayResultHandler
import com.sybevik.jianshu.jspay.tools.PayRetryFunction
import com.sybevik.jianshu.jspay.widget.BuyArticleDialog
import com.sybevik.jianshu.jspay.widget.BuyGiftDialog
import com.sybevik.jianshu.jspay.widget.BuyNovelDialog
import com.sybevik.jianshu.jspay.widget.CommonPurchseDialog
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.BiFunction
import java.util.HashMap
import jianshu.foundation.bus.BusinessBus
import jianshu.foundation.event.RxSchedulers
import jianshu.foundation.util.LogUtil
import jianshu.foundation.util.SettingsUtil

class BuyManager(var activity: FragmentActivity) : ProgressProcessor() {

    /**
     * The single in-flight order-status poll; queryOrderStatus replaces it and disposeOrderStatus
     * clears it.
     */
    private var orderStatusDisposable: Disposable? = null
    var mPayManager: PayManager? = null
    /**
     * Only the show*Dialog methods assign this, so it stays empty until a dialog has opened and
     * afterwards names the last dialog shown.
     */
    var mPayType: String = ""
    var onBuyListener: OnBuyListener? = null

    companion object {
        const val BUY_ARTICLE = "buy_article"
        const val BUY_ACTION = "buy_action"
        const val BUY_NOVEL = "buy_novel"
        const val BUY_GIFT = "buy_gift"
    }

    init {
        mPayManager = PayManager(activity)
    }

    /**
     * Creates the article order with the note id, price and optional coupon id. On success the
     * progress indicator is left showing, because the payment that follows ends in buyResult,
     * whose handlers hide it.
     */
    private fun purchaseArticle(buyModel: BuyModel, selectCoupon: CouponRespModel?) {
        showProgress(activity)
        ApiManager.getInstance().buyWithPrice(buyModel.noteId, buyModel.notePrice, selectCoupon?.id, object : DefaultHttpCallback<BuyRespModel>() {
            override fun onSuccess(model: BuyRespModel) {
                super.onSuccess(model)
                onBuyListener?.onCreateOrderSuccess(mPayType, model)
                mPayManager?.startPay(model)
            }

            override fun onFailure(code: Int, msg: String?) {
                super.onFailure(code, msg)
                hideProgress()
            }
        })
    }

    /**
     * Builds the novel order body; with no coupon the -1 default drops promotion_id. For example,
     * coupon id 42 and price 300 give {promotion_id="42", price="300"}, while no coupon gives
     * {price="300"}.
     */
    private fun purchaseNovel(bookId: Long, retailPrice: Long, selectCoupon: CouponRespModel?) {
        showProgress(activity)
        val params = HashMap<String, String>()
        val promotionId = selectCoupon?.id ?: -1L
        if (promotionId != -1L) {
            params["promotion_id"] = promotionId.toString()
        }
        params["price"] = retailPrice.toString()
        ApiManager.getInstance().buyWithMap(bookId, params, object : DefaultHttpCallback<BuyRespModel>() {
            override fun onSuccess(model: BuyRespModel) {
                super.onSuccess(model)
                onBuyListener?.onCreateOrderSuccess(mPayType, model)
                mPayManager?.startPay(model)
            }

            override fun onFailure(code: Int, msg: String?) {
                super.onFailure(code, msg)
                hideProgress()
            }
        })

    }

    fun buyArticle(articleId: Long, price: Long) {
        val buyModel = BuyModel(articleId, price)
        buyArticle(buyModel)
    }

    /**
     * Opens the gift dialog only after the balance request succeeds; the response itself is not
     * read here, and no progress indicator is shown.
     */
    fun buyArticleGift(noteId: Long, price: Long) {
        PayManager.requestBalance(object : DefaultHttpCallback<JianShuBalanceResponse>() {
            override fun onSuccess(data: JianShuBalanceResponse?) {
                showBuyArticleGiftDialog(noteId, price)
            }
        })
    }

    /**
     * Returns before showing progress when no PayManager exists. Otherwise progress shows until
     * the balance request completes.
     */
    fun buyCommonProduct(activity: Activity, unitPrice: Long, guid: String, title: String) {
        val payManager = mPayManager ?: return
        showProgress(activity)
        PayManager.requestBalance(object : DefaultHttpCallback<JianShuBalanceResponse>() {
            override fun onSuccess(model: JianShuBalanceResponse) {
                // Analytics event whose key and value lists are matched by position: type gets the
                // title and price gets the unit price.
                BusinessBus.post(
                        activity,
                        "middle/send_analysis_envent",
                        "analysis_event_common_event",
                        "open_buy_alert",
                        mutableListOf("type", "price"),
                        mutableListOf(title, unitPrice.toString()))
                val dialog: BaseDialogFragment = CommonPurchseDialog.newInstance()
                        .setPayManager(payManager)
                        .setUnitPrice(unitPrice)
                        .setTitle(title)
                        .setOnBuyListener(object : CommonPurchseDialog.OnBuyListener {
                            override fun onBuy() {
                                // No server order is created in this flow; the payment model is
                                // filled locally with the caller's guid and the unit price
                                // narrowed to Int.
                                val buyRespModel = BuyRespModel()
                                buyRespModel.amount = unitPrice.toInt()
                                buyRespModel.guid = guid
                                payManager.startPay(buyRespModel)
                            }
                        })
                // The cast throws ClassCastException if the given activity is not a
                // FragmentActivity.
                dialog.show(activity as FragmentActivity)
            }

            override fun onCompleted() {
                hideProgress()
            }
        })
    }

    fun buyNovel(bookId: Long, retailPrice: Long) {
        showProgress(activity)
        getCouponsAndBalance(true, bookId, object : DefaultHttpCallback<AccountModel>() {
            override fun onSuccess(model: AccountModel?) {
                super.onSuccess(model)
                // A null model opens no dialog, but onCompleted still hides the progress
                // indicator.
                model?.let {
                    BalanceManager.getInstance().setJshuBalance(it.balance)
                    showBuyNovelDialog(bookId, retailPrice, it.coupons)
                }
            }

            override fun onCompleted() {
                super.onCompleted()
                hideProgress()
            }
        })
    }

    /**
     * Must be called from the host's onActivityResult. A successful payment first notifies
     * onPaySuccess and then starts the status poll. Progress is hidden as soon as the poll is
     * started, not when it ends; every other outcome just hides progress.
     */
    fun buyResult(requestCode: Int, resultCode: Int, data: Intent?) {
        mPayManager?.onActivityResult(requestCode, resultCode, data,
                object : PayResultHandler(activity) {
                    override fun onSuccess(buyRespModel: BuyRespModel?) {
                        super.onSuccess(buyRespModel)
                        onBuyListener?.onPaySuccess(mPayType, buyRespModel)
                        queryOrderStatus(buyRespModel?.guid,
                                CallbackSubscriber(object : DefaultHttpCallback<OrderStatusRespModel>() {
                                    override fun onSuccess(model: OrderStatusRespModel) {
                                        super.onSuccess(model)
                                        onBuyListener?.onOrderSuccess(mPayType, model)
                                    }

                                    override fun onFailure(code: Int, msg: String?) {
                                        // 8001 is the error queryOrderStatus raises for an unpaid
                                        // order, so reaching here with it means polling stopped
                                        // before the order showed as paid; the default failure
                                        // handling is replaced by a retry toast. Either branch
                                        // reports onOrderFailed.
                                        if (code == 8001) {
                                            SafeToast.showShort(activity,
                                                    activity.getString(R.string.network_error_retry))
                                        } else {
                                            super.onFailure(code, msg)
                                        }
                                        onBuyListener?.onOrderFailed(mPayType)
                                    }
                                }))
                        hideProgress()
                    }

                    override fun onFial(errorMsg: String?, extraMsg: String?) {
                        super.onFial(errorMsg, extraMsg)
                        hideProgress()
                    }

                    override fun onUnknown() {
                        super.onUnknown()
                        hideProgress()
                    }

                    override fun onInvalid(payMethod: SettingsUtil.PAY_METHOD?) {
                        super.onInvalid(payMethod)
                        hideProgress()
                    }

                    override fun onCancel() {
                        super.onCancel()
                        hideProgress()
                    }
                })
    }

    fun destroy() {
        hideProgress()
        disposeOrderStatus()
    }

    /**
     * The field is nulled even if it was already disposed, so later checks see no poll.
     */
    fun disposeOrderStatus() {
        if (orderStatusDisposable != null && !orderStatusDisposable!!.isDisposed) {
            orderStatusDisposable?.dispose()
        }
        orderStatusDisposable = null
    }

    @SuppressLint("CheckResult")
    fun getCouponsAndBalance(isNovel: Boolean, noteid: Long, callback: DefaultHttpCallback<AccountModel>) {
        val dataCallbackSubscriber = CallbackSubscriber(callback)
        // 判断是否为小说paid_book_id, 查询代金券的接口不同
        val couponsOb: Observable<MutableList<CouponRespModel>> =
                if (isNovel) {
                    ApiManager.getInstance().getCoupons(noteid)
                } else {
                    ApiManager.getInstance().getCouponsObservable(noteid)
                }
        val balanceOb = mPayManager?.balance

        // zipWith emits only once both sources have emitted, pairing the first balance with the
        // first coupon list; an error from either source goes to the error consumer.
        balanceOb?.zipWith(couponsOb, BiFunction<JianShuBalanceResponse, List<CouponRespModel>, AccountModel> { s, coupons ->
            val accountModel = AccountModel()
            accountModel.balance = s
            accountModel.coupons = coupons
            accountModel
        })
                ?.flatMap { Observable.just(BaseResponseModel(it)) }
                ?.compose(RxSchedulers.applySchedulers())
                ?.subscribe(
                        dataCallbackSubscriber.onNextConsumer,
                        dataCallbackSubscriber.onErrorConsumer,
                        dataCallbackSubscriber.onCompleteAction
                )
    }

    /**
     * Polls the order status until the server reports the order as paid.
     */
    fun queryOrderStatus(guid: String?,
                                 mOnLoadDataListener: CallbackSubscriber<OrderStatusRespModel>) {
        // A null or empty guid returns without polling, so the subscriber receives no callback at
        // all.
        if (TextUtils.isEmpty(guid)) return
        // Cancels any earlier poll so only one status request chain is active.
        disposeOrderStatus()
        orderStatusDisposable = ApiManager.getInstance()
                .getOrderStatus(guid!!)
                .flatMap {
                    LogUtil.logVerbose("BuyManager", "paid:${it.isPaid}")
                    // An unpaid order becomes a ResultException(8001) error so retryWhen can
                    // resubscribe and query again; a paid order is reported as a new
                    // OrderStatusRespModel(true) rather than the server's body.
                    if (!it.isPaid) {
                        val exception = ResultException(8001)
                        Observable.error<BaseResponseModel<OrderStatusRespModel>>(exception)
                    } else {
                        val orderStatusRespModel = OrderStatusRespModel(true)
                        Observable.just(BaseResponseModel(orderStatusRespModel))
                    }
                }
                .retryWhen(PayRetryFunction(10))
                .compose(RxSchedulers.applySchedulers())
                .subscribe(mOnLoadDataListener.onNextConsumer, mOnLoadDataListener.onErrorConsumer,
                        mOnLoadDataListener.onCompleteAction)
    }

    /**
     * Opens the article dialog with the fetched coupons. The novel link dismisses this dialog and
     * starts the novel flow with the model's paid book id and price, which fetches its own coupons
     * and sets BUY_NOVEL once its dialog opens.
     */
    fun showBuyArticleDialog(buyModel: BuyModel, coupons: List<CouponRespModel>) {
        mPayType = BUY_ARTICLE
        val buyArticleDialog = BuyArticleDialog.newInstance()
        buyArticleDialog.setBuyModel(buyModel)
        buyArticleDialog.setCoupons(coupons)
        buyArticleDialog.setPayManager(mPayManager)
        buyArticleDialog.setBuyListener(object : BuyArticleDialog.OnBuyListener {
            override fun onBuy(selectCoupon: CouponRespModel?) {
                purchaseArticle(buyModel, selectCoupon)
            }
        })
        buyArticleDialog.setNovelClickListener(object: BuyArticleDialog.OnBuyNovelClickListener {
            override fun onClickBuyNovel() {
                BusinessBus.post(activity, "middle/send_analysis_envent",
                        "analysis_event_click_buy_book")
                buyNovel(buyModel.paidBookId, buyModel.paidBookPrice)
                buyArticleDialog.dismiss()
            }
        })
        buyArticleDialog.show(activity)
    }

    /**
     * No buy listener is attached, so confirming in this dialog does not go through
     * purchaseArticle or purchaseNovel.
     */
    fun showBuyArticleGiftDialog(noteId: Long, price: Long) {
      mPayType = BUY_GIFT
      val buyArticleGiftDialog = BuyGiftDialog.newInstance()
        buyArticleGiftDialog.setBuyModel(BuyModel(noteId, price))
        buyArticleGiftDialog.setPayManager(mPayManager)
        buyArticleGiftDialog.show(activity)
    }

    /**
     * A confirmed buy passes the dialog's selected coupon, possibly null, on to purchaseNovel.
     */
    fun showBuyNovelDialog(bookId: Long, retailPrice: Long, coupons: MutableList<CouponRespModel>) {
        mPayType = BUY_NOVEL
        val buyArticleDialog = BuyNovelDialog.newInstance()
        buyArticleDialog.setUnitPrice(retailPrice)
        buyArticleDialog.setCoupons(coupons)
        buyArticleDialog.setPayManager(mPayManager)
        buyArticleDialog.setOnBuyListener(object : BuyNovelDialog.OnBuyListener {
            override fun onBuy(selectCoupon: CouponRespModel?) {
                purchaseNovel(bookId, retailPrice, selectCoupon)
            }
        })
        buyArticleDialog.show(activity)
    }

    /**
     * Same sequence as buyNovel but uses the article coupon endpoint; progress is hidden when the
     * combined request completes, whether or not a dialog opened.
     */
    fun buyArticle(buyModel: BuyModel) {
        showProgress(activity)
        getCouponsAndBalance(false, buyModel.noteId, object : DefaultHttpCallback<AccountModel>() {
            override fun onSuccess(model: AccountModel?) {
                super.onSuccess(model)
                model?.let {
                    BalanceManager.getInstance().setJshuBalance(it.balance)
                    showBuyArticleDialog(buyModel, it.coupons)
                }
            }

            override fun onCompleted() {
                super.onCompleted()
                hideProgress()
            }
        })
    }

    /**
     * In the article and novel flows, calls arrive in this order: onCreateOrderSuccess after the
     * order is created, onPaySuccess after the payment result, then onOrderSuccess or
     * onOrderFailed once the status poll ends. The generic-product flow skips
     * onCreateOrderSuccess.
     */
    interface OnBuyListener {
        fun onCreateOrderSuccess(payType: String?, model: BuyRespModel)
        fun onPaySuccess(payType: String?, buyRespModel: BuyRespModel?)
        fun onOrderSuccess(payType: String?, model: OrderStatusRespModel)
        fun onOrderFailed(payType: String?)
    }
}
