/*
 * Serializable topic with id, title and a subscription flag.
 */
package com.sybevik.jianshu.core.http.models;

import java.io.Serializable;

public class SpecialTopic implements Serializable {

	public boolean is_subscribed; 
	public int id;
	public String title;

}
