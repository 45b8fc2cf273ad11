package com.sybevik.jianshu.common.rxjava.events

/**
 * 完善个人信息
 */
class OnCompleteUserInfo
