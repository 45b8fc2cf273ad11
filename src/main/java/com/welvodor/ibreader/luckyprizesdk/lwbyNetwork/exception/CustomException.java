/*
 * Checked exception base for this SDK's errors; its four constructors pass the message and cause
 * straight to Exception.
 */
package com.welvodor.ibreader.luckyprizesdk.lwbyNetwork.exception;

public class CustomException extends Exception {

	private static final long serialVersionUID = 1L;

	public CustomException() {

	}

	public CustomException(String detailMessage) {
		super(detailMessage);
	}

	public CustomException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public CustomException(Throwable throwable) {
		super(throwable);
	}
}
