/*
 * Checked exception carrying an integer error code; BaseRequest shows its own messages for
 * SDCARD_ERROR and SDCARD_FULL and a generic one for other codes.
 */
package com.welvodor.ibreader.luckyprizesdk.lwbyNetwork.exception;

public class SdcardException extends CustomException {
	public static final int OTHE＿ERROR = 2;
	public static final int SDCARD_ERROR = 1;
	public static final int SDCARD_FULL = 3;
	private static final long serialVersionUID = 1L;
	private int errorCode;

	public SdcardException(int errorCode) {
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
