/*
 * Holds the message text of a push-enable reply.
 */
package com.sybevik.jianshu.entity;

public class PushEnableEntity {
	public String message;
	
}
