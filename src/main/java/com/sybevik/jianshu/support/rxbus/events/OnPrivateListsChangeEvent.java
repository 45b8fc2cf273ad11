/*
 * A marker event with no fields. Only its class identifies it on the bus.
 */
package com.sybevik.jianshu.support.rxbus.events;

public class OnPrivateListsChangeEvent {
    // 个人的私密文集列表发生改变时发送的事件
}
