/*
 * Keeps one process-wide AdAppConfigBean inside a lazily created singleton, set and read through
 * companion functions.
 */
package com.welvodor.overseas.manager

import com.welvodor.overseas.ad.model.AdAppConfigBean

class InterstitialAdManager private constructor() {

    private var mAdBean : AdAppConfigBean? = null

    companion object {
        @Volatile
        private var instance: InterstitialAdManager? = null

        /**
         * Double-checked locking on the companion, with the volatile field, so concurrent callers
         * create only one instance.
         */
        fun getInstance(): InterstitialAdManager {
            if (instance == null) {
                synchronized(this) {
                    if (instance == null) {
                        instance = InterstitialAdManager()
                    }
                }
            }
            return instance!!
        }

        fun setAdBean(adBean : AdAppConfigBean){
            getInstance().mAdBean = adBean
        }

        /**
         * Does not create the instance, so this returns null until setAdBean or getInstance has
         * run.
         */
        fun getAdBean() : AdAppConfigBean?{
            return instance?.mAdBean
        }

    }

}
