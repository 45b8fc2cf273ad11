/*
 * A marker event with no fields; posting an instance is the whole message.
 */
package com.sybevik.jianshu.common.rxjava.events

class OnLoadAdInterstitialEvent
