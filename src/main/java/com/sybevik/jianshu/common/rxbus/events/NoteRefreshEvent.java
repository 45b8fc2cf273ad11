package com.sybevik.jianshu.common.rxbus.events;

/**
 * 文章列表需要刷新
 */
public class NoteRefreshEvent {
}
