/*
 * Serializable topic with an id, a title and a subscription flag.
 */
package com.sybevik.jianshu.api.entity;

import java.io.Serializable;

public class SpecialTopic implements Serializable {
	public int id;
	public String title;
	public boolean is_subscribed;
}
