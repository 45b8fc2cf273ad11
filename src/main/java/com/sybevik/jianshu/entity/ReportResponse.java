/*
 * Holds the message text returned after a report.
 */
package com.sybevik.jianshu.entity;

public class ReportResponse {
	public String message;

}
