/*
 * Dispatches synchronous bus calls, selected by a business name, either to analytics tracking or
 * to an ad ID lookup. doBusinessJob switches on bizName, and for "middle/send_analysis_envent" it
 * switches again on param[0] as the event selector, reading that event's payload from param[1]
 * onward. Only the ad ID lookup hands a value back; every other path, including unknown names,
 * returns null, and the async and URL entry points do nothing.
 */
package com.obrovan.jshulib

import android.content.Context

import com.sybevik.jianshu.core.http.models.pay.BuyNovelOrNoteEventModel
import com.obrovan.jshulib.ad.util.VendorAdUtils
import com.obrovan.wireless.tracker.EventTracker

import jianshu.foundation.bus.BusinessBusObject

class MiddleBusAcceptor(host: String) : BusinessBusObject(host) {
    /**
     * Callers must pass parameters in the slot order each branch reads. An `as` cast throws if a
     * slot is missing, null or of another type.
     */
    override fun doBusinessJob(context: Context?, bizName: String?, vararg param: Any?): Any? {
        // The when is used as a statement, so unmatched names and selectors fall through to the
        // final return null.
        when (bizName) {
            "middle/onEvent" -> param[0]?.let { event ->
                EventTracker.newAnalysisParams(event as String).send()
            }
            "middle/getVendorAdId" -> return VendorAdUtils.getFlowAdId(param[0] as String)
            "middle/send_analysis_envent" -> when (param[0]) {
                "analysis_event_common_event" -> EventTracker.trackContextListEvent(context, param[1] as String, param[2] as MutableList<String>, param[3] as MutableList<String>)
                "analysis_event_share" -> EventTracker.trackShareChannel(context, param[1] as String, param[2]as String)
                "analysis_event_send_buycontentornovel_event" -> (param[1] as BuyNovelOrNoteEventModel).let {
                    EventTracker.trackPaidContentBuy(context, it)
                    // Audio purchases log the extra "audio_pay_success" event after the general
                    // paid-content event.
                    if(it.isAudioPay)
                    EventTracker.trackEventAndLog(context, "audio_pay_success")
                }
                "analysis_event_click_buy_book" ->{
                    EventTracker.trackEventAndLog(context,"click_buy_book_in_payment_modal")
                }
                "analysis_event_reward_note" -> EventTracker.trackEventMap(context, "reward_note", param[1] as HashMap<String,String>)
                "analysis_click_reward_user" -> {
                    // the second argument is read but not used
                    val rewardUser = param[1]
                    EventTracker.trackEventAndLog(context,"reward_writer_sugar")
                }
                "analysis_reward_writer_shell"->{
                    EventTracker.trackEventAndLog(context,"reward_writer_shell")
                }
                "analysis_reward_writer_shell_success"->{
                    EventTracker.trackEventAndLog(context,"reward_writer_shell_success")
                }
                "analysis_reward_writer_sugar_success"->{
                    EventTracker.trackEventAndLog(context,"reward_writer_sugar_success")
                }
                "click_reward_note_shell" -> {
                    // The four note-reward branches share one shape: an event named after the
                    // selector, with param[1] as its single "title" value.
                    EventTracker.trackListEvent("click_reward_note_shell",
                        EventTracker.keyListOf(arrayOf("title")),
                        EventTracker.valueListOf(arrayOf(param[1] as String))
                    )
                }
                "reward_note_shell_success" ->{
                    EventTracker.trackListEvent(
                        "reward_note_shell_success",
                        EventTracker.keyListOf(arrayOf("title")),
                        EventTracker.valueListOf(arrayOf(param[1] as String))
                    )
                }
                "click_reward_note_sugar" -> {
                    EventTracker.trackListEvent("click_reward_note_sugar",
                        EventTracker.keyListOf(arrayOf("title")),
                        EventTracker.valueListOf(arrayOf(param[1] as String))
                    )
                }
                "reward_note_sugar_success" ->{
                    EventTracker.trackListEvent(
                        "reward_note_sugar_success",
                        EventTracker.keyListOf(arrayOf("title")),
                        EventTracker.valueListOf(arrayOf(param[1] as String))
                    )
                }
                "analysis_click_add_friend_channel" -> {
                    // The `as?` cast passes null rather than throwing when param[1] is
                    // absent-valued or not a String.
                    EventTracker.trackAddFriendChannel(context,param[1] as? String )
                }
            }
        }
        // Reached by every branch except the ad ID lookup, which returns early.
        return null
    }

    /**
     * Async URL requests are accepted but never call resultListener.
     */
    override fun doAsyncURLJob(context: Context?, url: String?, resultListener: BusinessBusObject.AsyncCallResultListener?) {
    }

    /**
     * Async business requests likewise never call resultListener.
     */
    override fun doAsyncBusinessJob(context: Context?, bizName: String?, resultListener: BusinessBusObject.AsyncCallResultListener?, vararg param: Any?) {
    }

    override fun doURLJob(context: Context?, url: String?): Any? {
        return null
    }

}
