/*
 * Response model that holds only a message string.
 */
package com.sybevik.jianshu.api.entity;

public class ReportResponse {
	public String message;
}
