/*
 * Topic with id, title and the user's subscription flag.
 */
package com.sybevik.jianshu.entity;

import java.io.Serializable;

public class SpecialTopic implements Serializable {

	public int id;
	public String title;
	public boolean is_subscribed;
	
}
