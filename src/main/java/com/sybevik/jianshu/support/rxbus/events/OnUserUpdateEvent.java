/*
 * Empty event with an explicit no-argument constructor and no fields.
 */
package com.sybevik.jianshu.support.rxbus.events;

public class OnUserUpdateEvent {

    public OnUserUpdateEvent() {

    }

}
