/*
 * Holds an avatar URL supplied at construction.
 */
package com.sybevik.jianshu.support.rxbus.events;

public class OnUpdateAvatarEvent {
    private String avatarUrl;

    public OnUpdateAvatarEvent(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }
}
