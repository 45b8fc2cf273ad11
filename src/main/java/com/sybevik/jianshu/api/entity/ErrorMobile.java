/*
 * Payload with a single has_error flag read from the response.
 */
package com.sybevik.jianshu.api.entity;

public class ErrorMobile {
	public boolean has_error;
}
