package com.sybevik.jianshu.common.rxjava.events

/**
 * 重新加载首页
 */
class OnHomePageFragmentRefreshEvent
