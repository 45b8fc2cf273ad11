package com.sybevik.jianshu.common.rxbus.events;

/**
 * 编辑器关闭
 */
public class EditorDismissEvent {
}
