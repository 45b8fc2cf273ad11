package com.sybevik.jianshu.common.rxbus.events;

/**
 * 跳到连载页
 */
public class JumpToSerialEvent {
}
