package com.sybevik.jianshu.core.http.models

/**
 * @desc 上传图片， 获取七牛token。
 */
data class QiniuImageToken(var token: String?, var key: String?)
