package com.sybevik.jianshu.core.api.callback;

/**
 * Posted on the RxBus after a batch follow of recommended users.
 */
public class FollowUsersEvent {
    public boolean followed;
}
