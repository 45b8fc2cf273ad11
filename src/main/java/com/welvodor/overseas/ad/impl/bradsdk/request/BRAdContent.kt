/*
 * Declares one mutable top-level flag, isNoEncrypt, which starts false.
 */
package com.welvodor.overseas.ad.impl.bradsdk.request

var isNoEncrypt: Boolean = false
