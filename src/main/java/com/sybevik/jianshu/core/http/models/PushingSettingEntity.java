/*
 * Holds two push flags, enable_subscription_push and default_subscription_push, both false until
 * set.
 */
package com.sybevik.jianshu.core.http.models;

public class PushingSettingEntity {

    public boolean enable_subscription_push;

    public boolean default_subscription_push;

}
