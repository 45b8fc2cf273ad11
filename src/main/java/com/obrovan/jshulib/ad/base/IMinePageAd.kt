package com.obrovan.jshulib.ad.base

import android.content.Context

interface IMinePageAd {
    /**
     * Success delivers an untyped ad object with its position and id. Failures are ignored by
     * default, but dismissListener has no default.
     */
    fun requestMinePageAd(context: Context?, successListener: (vendorApiModel: Any, position: Int, id: Int) -> Unit, failListener: (position: Int,code:String?) -> Unit={_,_->},dismissListener:()->Unit)

}
