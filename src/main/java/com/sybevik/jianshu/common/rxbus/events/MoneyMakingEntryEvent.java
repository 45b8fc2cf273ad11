package com.sybevik.jianshu.common.rxbus.events;

/**
 * 赚钱入口变化
 */
public class MoneyMakingEntryEvent {
}
