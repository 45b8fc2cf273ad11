/*
 * Base for JSON API requests. A subclass starts a call through an onStartTask method, which stores
 * the URL, params and request type in fields, then signs the params and sends them. Async calls
 * run on a shared thread pool and come back to the main thread. There, failures go to failedTask
 * and results go to finishTask, where onHandleCode can claim the response before the code check.
 * Sync calls run on the caller's thread and return the parsed object or null.
 */
package com.welvodor.ibreader.luckyprizesdk.lwbyNetwork.http;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;

import com.welvodor.ibreader.luckyprizesdk.R;
import com.welvodor.ibreader.luckyprizesdk.lwbyNetwork.exception.NetworkException;
import com.welvodor.ibreader.luckyprizesdk.lwbyNetwork.exception.SdcardException;
import com.welvodor.ibreader.luckyprizesdk.lwbyNetwork.http.listener.DownloadListener;
import com.welvodor.ibreader.luckyprizesdk.lwbyNetwork.http.listener.RequestListener;
import com.welvodor.ibreader.luckyprizesdk.lwbyNetwork.http.listener.StaticConfigDownloadListener;
import com.welvodor.ibreader.luckyprizesdk.lwbyNetwork.utils.Tools;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseRequest {
	/**
	 * Only a response code equal to this reaches onRequestSuccess in finishTask.
	 */
	protected static final int keyCodeSuccess = 100;
	protected RequestListener listener;
	/**
	 * JSON key names read by onParserTask; subclasses may reassign them for a different response
	 * layout.
	 */
	protected String keyCode = "code";
	protected String keyMessage = "msg";
	protected String keyData = "data";
	/**
	 * Shared by every instance, so at most 30 requests run at once and later ones queue.
	 */
	private static final ExecutorService REQUEST_EXECUTOR = Executors.newFixedThreadPool(30);
	private ConnectionRequest remoteRequester = new ConnectionRequest();		
	/**
	 * Weak so a pending request does not keep the Activity alive; see getActivity.
	 */
	private WeakReference<Activity> activity = null;
	protected String dialogMessage = null;
	private boolean cancel = false;
	private final int requestGet = 0;		//http请求get
	private final int requestPost = 1;		//http请求post
	private final int requestPostFile = 2;	//上传文件
	private final int requestGetFile = 3;	//下载文件
	private final int requestPostFileByteArray = 4;//上传byte[]
	private final int requestPostLog = 5;//上传日誌
	
	private int requestType = requestPost;
	private String url = "";
	private Map<String, String> params = new HashMap<String, String>(8);
	private String filePath = "";
	private long currentLength = 0;
	private long targetLength = 0;
	/**
	 * When true, the raw requester result goes straight to onRequestSuccess, without parsing or
	 * the code check.
	 */
	protected boolean isDownlaodRequest = false;
	/**
	 * Stays -1 until onParserTask reads a code; a response without the key sets 0 through optInt.
	 */
	protected int responseCode = -1;//返回状态吗
	protected String responseMessage = "";//返回描述
	private Map<String, String> headers;
	private String logContent;
	private Map<String, byte[]> fileByteArrays;
	private Map<String, File> files;
	public static final String AES_KEY = "YOUR_SIGN_KEY";
	/**
	 * Copy of the params taken before time and sign are added, so retryRequest can resend with
	 * fresh ones.
	 */
	private Map<String, String> originalParams;
	
	public static final int ENCRYPT_TYPE_NONE = -1;
	public static final int ENCRYPT_TYPE_NORMAL = 0;
	public static final int ENCRYPT_TYPE_ADVANCED = 1;
	
	/**
	 * ENCRYPT_TYPE_NONE skips signing; any other value signs through normalEncrypt.
	 */
	private int mEncryptType = ENCRYPT_TYPE_NORMAL;
	protected static final int CODE_INVALID_PUBLIC_KEY = 301;
	/**
	 * Filled only when the requester returns a Response; read by decryptResponseByPublicKey.
	 */
	private Map<String, List<String>> mResponseHeaders;
	
	/**
	 * Headers are fetched once here and again only in retryRequest.
	 */
	public BaseRequest(Activity activity, RequestListener listener) {
		this.activity = new WeakReference<Activity>(activity);
		this.listener = listener;
		headers = getHeaders();
	}

	/**
	 * Reuses the map after the first call, clearing it so keys dropped since then do not linger.
	 */
	private void backUpParams() {
		if (originalParams == null) {
			originalParams = new HashMap<String, String>();
		}else {
			originalParams.clear();
		}
		
		for (String key: params.keySet()) {
			originalParams.put(key, params.get(key));
		}
	}

	private void cancelTask() {
		onRequestCancel();			
	}

	private boolean encrypt() {

		if (ENCRYPT_TYPE_NONE == mEncryptType) {
			return true;
		}else {
			normalEncrypt();
		}
		return true;
	}

	/**
	 * Turns the exception into a message. NetworkException codes pick network strings and
	 * SdcardException codes pick storage strings. JSONException gives the parser message, and
	 * anything else gives the unknown-error message and prints its trace.
	 */
	private void failedTask(Exception ex) {
		String error = "";
		if (ex instanceof NetworkException) {
			int type = ((NetworkException) ex).getErrorCode();
			switch (type) {
			// Code 2 ends here, with no message and no call to onRequestFailed.
			case 2:
				return;
			case 1:
				error = Tools.getString(R.string.error_no_network);
				break;
			case 4:
				error = Tools.getString(R.string.error_network) + "("
						+ ex.getMessage() + ")";
				break;
			case 3:
				error = Tools.getString(R.string.error_timeout);
				break;
			case 6:
				error = Tools.getString(R.string.error_unknowhost);
				break;
			case 5:
				if (!TextUtils.isEmpty(ex.getMessage())) {
					error = Tools.getString(R.string.error_unknownetwork)
							+ "\n(" + ex.getMessage() + ")";
				} else {
					error = Tools.getString(R.string.error_unknownetwork);
				}
				break;
			default:
				break;
			}
		} else if (ex instanceof SdcardException) {
			if (((SdcardException) ex).getErrorCode() == SdcardException.SDCARD_ERROR) {
				error = Tools.getString(R.string.error_write_sdcard);
			} else if (((SdcardException) ex).getErrorCode() == SdcardException.SDCARD_FULL) {
				error = Tools.getString(R.string.error_sdcard_full);
			} else {
				error = Tools.getString(R.string.error_sdcard_other);
			}
		} else if (ex instanceof JSONException) {
			error = Tools.getString(R.string.error_parser);
		} else {
			error = Tools.getString(R.string.error_unknown);
			ex.printStackTrace();
		}

		// A subclass returning true takes over reporting and no toast is shown.
		if (onRequestFailed(error))
			return;

		Tools.showToast(error, true);
	}

	/**
	 * Adds a time parameter, sorts all key=value pairs as strings, joins them after AES_KEY with
	 * '&', and stores the MD5 of that text as sign. With params {b=2, a=1} and time T, the hashed
	 * text is AES_KEY&a=1&b=2&time=T.
	 */
	private void normalEncrypt() {
		// Taken before time is added, so the backup holds only the caller's params.
		backUpParams();
		String time = String.valueOf(System.currentTimeMillis());
		List<String> stringSortedList = new ArrayList<String>();

		if (null != params) {
			params.put("time", time);
		}

		if (null != params) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				String key = entry.getKey();
				String value = entry.getValue();
				stringSortedList.add(key + "=" + value);
			}
		}

		// Sorting makes equal params give the same sign whatever the map's iteration order.
		Collections.sort(stringSortedList);
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append(AES_KEY);
		for (String str : stringSortedList) {
			stringBuilder.append("&");
			stringBuilder.append(str);
		}

		String body = stringBuilder.toString();
		String sign = Tools.getMD5Str(body);

		this.params.put("sign", sign);
	}

	/**
	 * Dispatches on requestType to the matching requester call; other types leave the result null.
	 * A Response is unpacked into its body string, and its headers are kept in mResponseHeaders.
	 */
	private Object requestTask() {
		Object content = null;
		switch (requestType) {
		case requestGet:
			Response response =remoteRequester.doGet(url, params, headers);
			content = response;
			break;
		case requestPost:
			content =remoteRequester.doPost(url, params, headers);
			break;
		case requestPostLog:
			content = remoteRequester.doPostLog(url, logContent, headers);
			break;
		}
		
		if (content instanceof Response) {
			String body = ((Response)content).getBody();
			mResponseHeaders = ((Response) content).getHeaders();
			return body;		
		}else {
			return content;
		}
		
		
	}

	/**
	 * Does nothing until a signed request has backed the params up.
	 */
	private void restoreParams() {
		if(originalParams != null) {
			params.clear();
			for (String key: originalParams.keySet()) {
				params.put(key, originalParams.get(key));
			}
		}		
	}

	/**
	 * 注意连续的请求会导致请求类型相互覆盖，如果在请求之间想要进行一些操作，请在主线程中进行 使用postDelayed函数。
	 */
	private void startAsyncTask() {

		// Signing happens on the calling thread, before the task is queued.
		if (!encrypt()) {
			return;
		}
				
		new AsyncTask<String, Integer, Object>() {
			private Exception myException = null;

			@Override
			protected Object doInBackground(String... params) {
				Object object = null;
				try {
					object = requestTask();
					if (!isDownlaodRequest) {
						object = onParserTask((String) object);
					}
				} catch (Exception ex) {
					myException = ex;
				}
				return object;
			}

			@Override
			protected void onPostExecute(final Object object) {

				// Once cancelled, neither the success nor the failure callbacks run.
				if (cancel)
					return;

				try {
					// Created in onPostExecute, which runs on the main thread, so the handler
					// posts to the main looper; the zero delay runs the callbacks on a later loop
					// pass.
					Handler handler = new Handler();
					Runnable runnable = new Runnable() {
						@Override
						public void run() {

							try {
								if (myException != null) {
									failedTask(myException);
								} else {
									if (isDownlaodRequest) {
										onRequestSuccess(object);
									} else {
										finishTask(object);
									}
								}
							} catch (Exception ex) {
								ex.printStackTrace();
							}
						}
					};
					handler.postDelayed(runnable, 0);
				} catch (Exception e) {
					failedTask(e);
				}

			}
		}.executeOnExecutor(REQUEST_EXECUTOR);
	}

	/**
	 * Runs on the calling thread and calls none of the result callbacks. Any Throwable from the
	 * request or parsing is printed and becomes null, and a null request result skips parsing.
	 */
	private Object startTaskBySync() {

		if (!encrypt()) {
			return null;
		}

		Object object = null;
		try {
			object = requestTask();
			if (object != null) {
				object = onParserTask((String) object);
			}
		} catch (Throwable ex) {
			ex.printStackTrace();
			return null;
		}
		return object;
	}

	/**
	 * A runnable already posted to the handler still runs, since only onPostExecute checks the
	 * flag.
	 */
	public final void cancleRequest() {
		cancel = true;
		remoteRequester.cancel();
		cancelTask();
	}
	
	public abstract boolean onHandleCode(int code, String message, Object data);
	
	/**
	 * True only when advanced encryption is selected and the first Data-Encryption response header
	 * value is "ae".
	 */
	protected boolean decryptResponseByPublicKey() {
		if (mEncryptType != ENCRYPT_TYPE_ADVANCED) {
			return false;
		}
		
		if (mResponseHeaders == null) {
			return false;
		}
		
		List<String> list = mResponseHeaders.get("Data-Encryption");
		if (null == list || list.isEmpty() || !"ae".equals(list.get(0))) {
			return false;
		}
		
		return true;
	}

	/**
	 * onHandleCode gets the first chance; if it returns false, code 100 calls onRequestSuccess and
	 * any other code shows the server message as a toast.
	 */
	protected void finishTask(Object object) {		
		if (onHandleCode(responseCode, responseMessage, object)) {
			return;
		}
		
		if (responseCode == keyCodeSuccess) {
			onRequestSuccess(object);
		} else {
			Tools.showToast(responseMessage, false);
		}
	}
	
	/**
	 * Null when no Activity was given or it has been garbage collected.
	 */
	protected Activity getActivity() {
		if (activity != null && activity.get() != null) {
			return activity.get();
		}
		return null;
	}
	
	protected Map<String, String> getHeaders() {
		return RequestHeaders.getHeaders();
	}
	
	protected Map<String, List<String>> getResponseHeaders() {
		return mResponseHeaders;
	}
	
	public abstract void onRequestSuccess(Object object);

	public abstract boolean onRequestFailed(String errorMessage);

	public abstract void onRequestCancel();

	/**
	 * If data is missing or JSON null, the whole response object goes to onParserData, otherwise
	 * the data object does; a data value that is not an object throws JSONException.
	 */
	protected Object onParserTask(String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			responseCode = jsonObject.optInt(keyCode);
			responseMessage = jsonObject.optString(keyMessage);

			if (jsonObject.isNull(keyData)) {
				return this.onParserData(jsonObject);
			} else {
				JSONObject data = jsonObject.getJSONObject(keyData);
				return this.onParserData(data);
			}
		} catch (JSONException ex) {
			// parse errors reach the caller so they are reported as parser failures
			throw sneakyThrow(ex);
		}
	}

	/**
	 * The cast is erased, so the checked exception propagates undeclared; the RuntimeException
	 * return type only lets callers write throw.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

	public abstract Object onParserData(JSONObject data);

	/**
	 * Stores the listener and hands the download to the requester; exceptions thrown while
	 * starting are discarded.
	 */
	public void onStartDownloadAppStaticFile(String url, String filePath,StaticConfigDownloadListener staticConfigDownloadListener) {
		try {
			this.mStaticConfigDownloadListener = staticConfigDownloadListener;
			remoteRequester.downloadAppStaticFile(url, filePath, staticConfigDownloadListener);
		} catch (Exception ex) {
		}
	}

	protected final void onStartTaskGet(String url,Map<String, String> params, String dialogMessage) {
		this.requestType = requestGet;
		this.url = url;
		this.params = params;
		this.dialogMessage = dialogMessage;
		startAsyncTask();
	}

	protected final void onStartTaskPost(String url,Map<String, String> params, String dialogMessage) {
		this.requestType = requestPost;
		this.url = url;
		this.params = params;
		this.dialogMessage = dialogMessage;
		startAsyncTask();
	}

	protected final Object onStartTaskPostBySync(String url,Map<String, String> params) {
		this.requestType = requestPost;
		this.url = url;
		this.params = params;
		return startTaskBySync();
	}
	
	/**
	 * Reports true when the sync request produced a non-null parsed result.
	 */
	protected final boolean onStartTaskPostLogBySync(String url,String logContent) {
		this.requestType = requestPostLog;
		this.url = url;
		this.logContent = logContent;
		return startTaskBySync() != null ? true : false;
	}

	/**
	 * Refreshes the headers and puts back the unsigned params, so normalEncrypt adds a new time
	 * and sign.
	 */
	protected void retryRequest() {
		headers = getHeaders();
		restoreParams();
		startAsyncTask();
	}

	protected DownloadListener downloadListener;
	protected StaticConfigDownloadListener mStaticConfigDownloadListener;

}
