package com.sybevik.jianshu.common.rxjava.events

/**
 * 刷新文章列表
 */
class NoteListRefreshEvent
