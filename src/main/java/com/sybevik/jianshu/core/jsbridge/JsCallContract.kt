/*
 * Empty marker type passed to the page-to-native register with each call from the page.
 */
package com.sybevik.jianshu.core.jsbridge

interface JsCallContract
