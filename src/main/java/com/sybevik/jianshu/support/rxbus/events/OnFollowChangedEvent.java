/*
 * Plain data holder pairing a target id with whether it is now followed.
 */
package com.sybevik.jianshu.support.rxbus.events;

public class OnFollowChangedEvent {
    public long targetId;
    public boolean hasFollow;
}
