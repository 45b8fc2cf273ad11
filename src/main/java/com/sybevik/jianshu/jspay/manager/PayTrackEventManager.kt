/*
 * Builds analytics for content purchases. A single BuyNovelOrNoteEventModel lives in the companion
 * object, and other code fills fields such as payType, title and source. sendBuyContentEvent adds
 * the amount, types and order guid to that model and posts it through BusinessBus.
 * sendCreateOrderEvent copies some of its fields into a string map for EventTracker. Both map
 * buy_novel to paid_book/book and buy_article or buy_gift to paid_note/note; they differ only in
 * the fallback.
 */
package com.sybevik.jianshu.jspay.manager

import android.content.Context
import com.sybevik.jianshu.common.AppContext
import com.sybevik.jianshu.core.http.models.BuyRespModel
import com.sybevik.jianshu.core.http.models.pay.BuyNovelOrNoteEventModel
import com.obrovan.wireless.tracker.EventTracker
import jianshu.foundation.bus.BusinessBus
import java.util.HashMap

class PayTrackEventManager {

    public companion object {

        /**
         * One lazily created instance is shared by all callers, so a field not overwritten keeps
         * its value from an earlier purchase.
         */
        val mEventmodel by lazy { BuyNovelOrNoteEventModel() }

        /**
         * 发送支付事件埋点
         */
        fun sendBuyContentEvent(amount: Int, guid: String) {
            mEventmodel.amt_order = amount


            var contentType = "paid_note"
            var mType = "note"
            // For example, payType "buy_novel" gives paid_book/book; any type not listed,
            // including null, is reported as reward/reward.
            when (mEventmodel.payType) {
                "buy_novel" -> {
                    contentType = "paid_book"
                    mType = "book"
                }
                "buy_article", "buy_gift" -> {
                    contentType = "paid_note"
                    mType = "note"
                }
                else -> {
                    contentType = "reward"
                    mType = "reward"
                }
            }

            mEventmodel.content_type = contentType //这里代表的是付费内容类型
            mEventmodel.mtype = mType //这里代表的是事件类型
            mEventmodel.order_guid = guid
            BusinessBus.post(AppContext.getContext(), "middle/send_analysis_envent", "analysis_event_send_buycontentornovel_event", mEventmodel)

        }

        //生成订单事件
        fun sendCreateOrderEvent(context: Context, orderModel: BuyRespModel, buyManager: BuyManager) {
            val params: MutableMap<String, String> = HashMap()
            var contentType = "paid_note"
            var mType = "note"
            // The type comes from buyManager.mPayType, not from the shared model's payType.
            when (buyManager.mPayType) {
                "buy_novel" -> {
                    contentType = "paid_book"
                    mType = "book"
                }
                "buy_article" -> {
                    contentType = "paid_note"
                    mType = "note"
                }
                "buy_gift" -> {
                    contentType = "paid_note"
                    mType = "note"
                }
                else -> {
                    // Unlisted types send empty strings here, not the "reward" used by
                    // sendBuyContentEvent.
                    contentType = ""
                    mType = ""
                }

            }
            params.put("content_type", contentType)
            params.put("mtype", mType)
            // The amount comes from the order response, not from mEventmodel.amt_order.
            params.put("amt_order", orderModel.getAmount().toString())
            // A null title or source is sent as an empty string, so every key in the map has a
            // value.
            params.put("source_title", mEventmodel.source_title ?: "")
            params.put("buy_source", mEventmodel.buy_source ?: "")
            params.put("order_guid", orderModel.getGuid())
            params.put("mid", mEventmodel.mid.toString())
            params.put("content_title", mEventmodel.title ?: "")
            EventTracker.trackEventMap("create_order", params)
        }
    }

}
