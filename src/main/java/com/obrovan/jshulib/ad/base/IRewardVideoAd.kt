/*
 * Contract for reward video ads keyed by a reward code and a trace event. The request reports
 * through an optional listener, and destroy is separate from show.
 */
package com.obrovan.jshulib.ad.base

import android.app.Activity
import com.sybevik.jianshu.core.http.models.TraceEventMessage
import com.obrovan.jshulib.ad.util.OnRewardVideoAdRequestListener

interface IRewardVideoAd {

    fun showRewardVideoAd(activity : Activity?,rewardCode : String?,traceEvent: TraceEventMessage?)
    fun requestRewardVideoAd(activity : Activity?, rewardCode : String?, traceEvent: TraceEventMessage?,listener: OnRewardVideoAdRequestListener?)
    fun destroy()

}
