package com.welvodor.overseas.ad.request

/**
 * 是否不加密
 */
var isNoEncrypt = false
