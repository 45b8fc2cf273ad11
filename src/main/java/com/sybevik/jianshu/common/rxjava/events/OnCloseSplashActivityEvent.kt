/*
 * A marker event with no fields; subscribers react to its type alone.
 */
package com.sybevik.jianshu.common.rxjava.events

class OnCloseSplashActivityEvent
