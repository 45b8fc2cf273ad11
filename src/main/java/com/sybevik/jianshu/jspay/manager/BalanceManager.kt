/*
 * Keeps the latest balance response on one lazily created shared instance, so any caller can read
 * what another stored.
 */
package com.sybevik.jianshu.jspay.manager

import com.sybevik.jianshu.core.http.models.JianShuBalanceResponse

class BalanceManager {
    var mBalanceResponse: JianShuBalanceResponse? = null

    companion object {
        private var mBalanceManager: BalanceManager? = null
        fun getInstance(): BalanceManager = mBalanceManager ?: BalanceManager().also { mBalanceManager = it }
    }

    /**
     * Returns null until a response is stored, or after null has been stored.
     */
    fun getJshuBalance(): Long? = mBalanceResponse?.balance

    fun setJshuBalance(balanceResp: JianShuBalanceResponse?) {
        mBalanceResponse = balanceResp
    }

}
