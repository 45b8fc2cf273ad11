package com.sybevik.jianshu.common.rxbus.events;

/**
 * 新用户引导完成
 */
public class NewUserGuideEvent {
}
