package com.sybevik.jianshu.common.rxjava.events

/**
 * 头像挂件变化
 */
class AvatarWidgetEvent(@JvmField val widget: String?)
