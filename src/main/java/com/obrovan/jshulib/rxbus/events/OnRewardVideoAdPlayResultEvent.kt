/*
 * Reports the outcome of a rewarded video ad play as a serializable event. The factories fix the
 * valid pairs: success sets isSuccess to true and leaves errorCode null, while each failure sets
 * false plus one code from 4001 to 4004. Only 4001 and 4003 are public, so other code can compare
 * against those two directly.
 */
package com.obrovan.jshulib.rxbus.events

import java.io.Serializable

data class OnRewardVideoAdPlayResultEvent(var isSuccess:Boolean?=null,var errorCode:Int?=null) : Serializable{

    companion object{
        private const val ERROR_VERIFY_FAILED = 4002
        const val ERROR_PLAY_NOT_COMPLETE = 4001
        const val ERROR_PLAY_FAILED = 4003
        private const val ERROR_GIVE_UP_REDEEM= 4004

        fun success(): OnRewardVideoAdPlayResultEvent {
            return OnRewardVideoAdPlayResultEvent(true)
        }
        fun notPlayComplete(): OnRewardVideoAdPlayResultEvent {
            return OnRewardVideoAdPlayResultEvent(false, ERROR_PLAY_NOT_COMPLETE)
        }
        fun playFailed(): OnRewardVideoAdPlayResultEvent {
            return OnRewardVideoAdPlayResultEvent(false, ERROR_PLAY_FAILED)
        }
        fun giveUpRedeem(): OnRewardVideoAdPlayResultEvent {
            return OnRewardVideoAdPlayResultEvent(false, ERROR_GIVE_UP_REDEEM)
        }
        fun verifyFailed():OnRewardVideoAdPlayResultEvent{
            return OnRewardVideoAdPlayResultEvent(false, ERROR_VERIFY_FAILED)
        }
    }

}
