/*
 * Default and current state of the subscription push setting.
 */
package com.sybevik.jianshu.entity;

public class PushingSettingEntity {
	public boolean default_subscription_push;
	public boolean enable_subscription_push;

}
