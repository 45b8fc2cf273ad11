/*
 * Holds a single public message string and has no behavior.
 */
package com.sybevik.jianshu.api.entity;

public class PushEnableEntity {
	public String message;
}
