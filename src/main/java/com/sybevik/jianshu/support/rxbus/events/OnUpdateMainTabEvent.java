/*
 * Empty event class with no fields, so an instance carries nothing beyond its own type.
 */
package com.sybevik.jianshu.support.rxbus.events;

public class OnUpdateMainTabEvent {
}
