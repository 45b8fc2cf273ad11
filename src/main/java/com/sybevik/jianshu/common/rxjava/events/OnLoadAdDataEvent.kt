/*
 * Declares an empty class whose instances carry no data, only their type.
 */
package com.sybevik.jianshu.common.rxjava.events

class OnLoadAdDataEvent
