package com.sybevik.jianshu.common.rxjava.events

/**
 * app加载广告开关的改变
 */
class OnUpdateVendorAdSetting
