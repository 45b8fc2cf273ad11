/*
 * Holds the same two subscription push flags that PushingListEntity also carries.
 */
package com.sybevik.jianshu.api.entity;

public class PushingSettingEntity {
	
	public boolean enable_subscription_push;
	public boolean default_subscription_push;
}
