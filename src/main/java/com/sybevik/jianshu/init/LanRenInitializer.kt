/*
 * Entry point called at launch after privacy consent; its body is empty.
 */
package com.sybevik.jianshu.init

object LanRenInitializer {

    fun initLanRenSDK() {
    }
}
