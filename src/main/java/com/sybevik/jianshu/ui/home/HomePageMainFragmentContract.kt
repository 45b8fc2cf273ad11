/*
 * Pairs a three-operation presenter interface with an empty view interface.
 */
package com.sybevik.jianshu.ui.home

class HomePageMainFragmentContract {
    interface P {
        fun showLuckyPrizeDialog()

        fun hideLuckyPrizeDialog()

        fun checkToadyMissionsStatus()
    }

    interface View2
}
