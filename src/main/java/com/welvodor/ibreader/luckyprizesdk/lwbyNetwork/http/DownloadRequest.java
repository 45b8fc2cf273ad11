/*
 * Concrete BaseRequest with no activity or listener, whose callbacks do nothing. onHandleCode and
 * onRequestFailed return false, so the code check in finishTask and the toast in failedTask still
 * run.
 */
package com.welvodor.ibreader.luckyprizesdk.lwbyNetwork.http;

import org.json.JSONObject;

public class DownloadRequest extends BaseRequest {

	public DownloadRequest() {
		super(null, null);
	}

	@Override
	public void onRequestSuccess(Object object) {
	}

	@Override
	public boolean onRequestFailed(String errorMessage) {
		return false;
	}

	@Override
	public void onRequestCancel() {
	}

	@Override
	public Object onParserData(JSONObject data) {
		return null;
	}

	@Override
	public boolean onHandleCode(int code, String message, Object data) {
		return false;
	}
}
