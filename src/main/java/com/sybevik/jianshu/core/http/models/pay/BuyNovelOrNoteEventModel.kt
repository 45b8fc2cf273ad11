/*
 * Mutable purchase event state that can be reused across events by calling resetModel, which puts
 * each field back to its initial value.
 */
package com.sybevik.jianshu.core.http.models.pay

import com.sybevik.jianshu.core.http.models.ResponseBean

class BuyNovelOrNoteEventModel : ResponseBean() {
    var title = ""//连载名
    var content_type = CONTENT_TYPE_PAID_NOTE//仅有两个类型，文章：paid_note 连载：paid_book
    var amt_order = -1//单笔赏金额度
    var source_title: String? = ""//优质赏/连载/苦逼赏
    var buy_source: String? = ""//购买渠道：二维码/长按/系统扫码/网页
    var mtype: String = ""
    var order_guid: String = ""
    /**
     * Starts at -1 until assigned, like amt_order.
     */
    var mid: Long = -1
    var payType: String? = ""
    var isAudioPay: Boolean = false

    companion object {
        const val CONTENT_TYPE_PAID_NOTE = "paid_note"
        const val CONTENT_TYPE_PAID_BOOK = "paid_book"
    }

    /**
     * 清空事件model数据
     */
    fun resetModel() {
        // These values must match the property initializers above, or a reset model would differ
        // from a newly built one.
        title = ""
        content_type = CONTENT_TYPE_PAID_NOTE
        amt_order = -1
        source_title = ""
        buy_source = ""
        mtype = ""
        order_guid = ""
        mid = -1
        payType = ""
        isAudioPay = false
    }
}
