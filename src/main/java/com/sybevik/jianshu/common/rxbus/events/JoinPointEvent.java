package com.sybevik.jianshu.common.rxbus.events;

/**
 * 参与了活动（积分）
 */
public class JoinPointEvent {
}
