/*
 * Runs blocking HTTP calls over HttpURLConnection and returns or saves what the server sends back.
 * doGet and doPost send form-encoded parameters, and doPostLog sends a raw text body with a
 * shorter timeout; both give back the whole body as a UTF-8 string together with the response
 * headers. doDownloadFile writes a ranged response into a file at a given offset and reports
 * progress, while downloadAppStaticFile overwrites a file with the full response and reports only
 * through its listener. One volatile cancel flag is checked between stages, and failures are
 * raised unchecked through rethrow as NetworkException or SdcardException carrying numeric codes.
 */
package com.welvodor.ibreader.luckyprizesdk.lwbyNetwork.http;

import android.text.TextUtils;

import com.welvodor.ibreader.luckyprizesdk.lwbyNetwork.exception.NetworkException;
import com.welvodor.ibreader.luckyprizesdk.lwbyNetwork.exception.SdcardException;
import com.welvodor.ibreader.luckyprizesdk.lwbyNetwork.http.listener.DownloadListener;
import com.welvodor.ibreader.luckyprizesdk.lwbyNetwork.http.listener.StaticConfigDownloadListener;
import com.welvodor.ibreader.luckyprizesdk.lwbyNetwork.utils.Tools;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;
import java.util.zip.GZIPInputStream;

public class ConnectionRequest {
	private static final String GET = "GET";
	private static final String POST = "POST";
	private static final String HEAD = "HEAD";
	private static final String PUT = "PUT";
	private static final String DELETE = "DELETE";

	private static final int TIMEOUT = 20000;
	private static final int LOG_TIMEOUT = 3000;

	/**
	 * Written by cancel and read by a request running on another thread, so it is volatile.
	 * Nothing resets it, so once cancel is called every later request on this instance fails at
	 * its first check.
	 */
	private volatile boolean isCancelled = false;

	public ConnectionRequest() {
	}

	/**
	 * Cancellation only takes effect at the checkpoints. A call already blocked in connect or read
	 * runs on until it returns or times out.
	 */
	public void cancel() {
		isCancelled = true;
	}

	/**
	 * Sends the request and requires status 200, then reads the whole body into memory and decodes
	 * it as UTF-8. Each path either sets the Response or throws, so callers never get null back.
	 * The headers map must not be null, because it is iterated without a check.
	 */
	private Response doRequest(String method, String url,
			Map<String, String> params, Map<String, String> headers) {
		Response responseData = null;
		ByteArrayOutputStream bbos = null;
		HttpURLConnection conn = null;
		OutputStream out = null;
		InputStream is = null;
		// POST and PUT carry the parameters in the request body. Every other method appends them
		// to the URL as a query string.
		boolean hasOutPut = (POST.equals(method) || PUT.equals(method));
		try {
			if (isCancelled) {
				// 2: request cancelled
				throw new NetworkException(2);
			}
			if (!Tools.getNetworkInfo().isConnectToNetwork()) {
				// 1: no network
				throw new NetworkException(1);
			}
			StringBuilder paramsbf = null;
			String paramsStr = "";
			// Values are URL-encoded but keys are not, and every pair ends with '&'. For example,
			// {a="x y", b=null} gives "a=x+y&b=&" in the map's iteration order.
			if (params != null && params.size() > 0) {
				paramsbf = new StringBuilder();
				for (Entry<String, String> entry : params.entrySet()) {
					paramsbf.append(entry.getKey() + "=");
					String value = entry.getValue();
					if (value != null) {
						value = URLEncoder.encode(value, "UTF-8");
						paramsbf.append(value + "&");
					} else {
						paramsbf.append("&");
					}
				}
				paramsStr = paramsbf.toString();
			}
			String newUrl = url;
			if (!hasOutPut && paramsStr != null && paramsStr.length() > 0) {
				newUrl += "?" + paramsStr;
			}
			URL u = new URL(newUrl);
			conn = (HttpURLConnection) u.openConnection();
			conn.setRequestMethod(method);
			conn.setReadTimeout(TIMEOUT);
			conn.setConnectTimeout(TIMEOUT);
			conn.setRequestProperty("User-Agent", Tools.getDeviceUserAgent());
			conn.setRequestProperty("Connection", "keep-alive");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			// The length comes from the same getBytes() call that writes the body, so the header
			// matches the bytes actually sent. A GET declares a length of 0.
			conn.setRequestProperty("Content-Length", hasOutPut ? String.valueOf(paramsStr.getBytes().length) : "0");
			// Caller headers are set after the defaults, so they replace any default with the same
			// name, such as User-Agent.
			for (Entry<String, String> entry : headers.entrySet()) {
				conn.setRequestProperty(entry.getKey(), entry.getValue());
			}
			if (hasOutPut) {
				conn.setDoOutput(true);
				conn.setDoInput(true);
				out = conn.getOutputStream();
				out.write(paramsStr.getBytes());
				out.flush();
			}
			if (isCancelled) {
				throw new NetworkException(2);
			}
			// This sends the request if it has not gone out yet, then blocks until the status line
			// arrives.
			int code = conn.getResponseCode();
			// Any status other than 200, for example 204 or 206, becomes code 4 with the status
			// number as the message.
			if (code != HttpURLConnection.HTTP_OK) {
				// 4: unexpected response code
				throw new NetworkException("" + code, 4);
			} else {
				is = conn.getInputStream();
			}
			// The gzip check is a case-insensitive substring match on Content-Encoding.
			String encoding = conn.getContentEncoding();
			if (encoding != null && encoding.toLowerCase(Locale.ENGLISH).indexOf("gzip") != -1) {
				is = new GZIPInputStream(is);
			}
			if (isCancelled) {
				throw new NetworkException(2);
			}
			bbos = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len = 0;
			while ((len = is.read(buffer)) != -1) {
				bbos.write(buffer, 0, len);
			}
			byte[] bytes = bbos.toByteArray();
			String result = new String(bytes, "utf-8");
			if (isCancelled) {
				throw new NetworkException(2);
			}
			responseData = new Response(result, conn.getHeaderFields());
		} catch (NetworkException e) {
			throw rethrow(e);
		} catch (SocketTimeoutException e) {
			// 3: timeout
			throw rethrow(new NetworkException(3));
		} catch (Throwable e) {
			// 5: other failure
			throw rethrow(new NetworkException(e.getMessage(), 5));
		} finally {
			// Streams are closed before the connection is disconnected.
			try {
				if (bbos != null) {
					bbos.close();
				}
				if (is != null) {
					is.close();
				}
				if (out != null) {
					out.close();
				}
				if (conn != null) {
					conn.disconnect();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return responseData;
	}

	public Response doGet(String url, Map<String, String> params,
			Map<String, String> headers) {
		return doRequest(GET, url, params, headers);
	}

	public Response doPost(String url, Map<String, String> params,
			Map<String, String> headers) {
		return doRequest(POST, url, params, headers);
	}

	/**
	 * Posts params as a text/plain body with 3-second timeouts and no User-Agent, then passes the
	 * URL and response text to Tools.log. When params is null or empty, no Content-Length is set
	 * and an empty POST is still sent.
	 */
	public Response doPostLog(String url, String params,
			Map<String, String> headers) {
		Response responseData = null;
		ByteArrayOutputStream bbos = null;
		HttpURLConnection conn = null;
		DataOutputStream out = null;
		InputStream is = null;
		try {
			if (isCancelled) {
				throw new NetworkException(2);
			}
			if (!Tools.getNetworkInfo().isConnectToNetwork()) {
				throw new NetworkException(1);
			}
			URL u = new URL(url);
			conn = (HttpURLConnection) u.openConnection();
			conn.setRequestMethod(POST);
			conn.setReadTimeout(LOG_TIMEOUT);
			conn.setConnectTimeout(LOG_TIMEOUT);
			conn.setRequestProperty("Connection", "keep-alive");
			conn.setRequestProperty("Content-Type", "text/plain");
			if (!TextUtils.isEmpty(params)) {
				conn.setRequestProperty("Content-Length", String.valueOf(params.getBytes().length));
			}
			// Turns off caching for this connection so the log body always goes to the server.
			conn.setUseCaches(false);
			for (Entry<String, String> entry : headers.entrySet()) {
				conn.setRequestProperty(entry.getKey(), entry.getValue());
			}
			conn.setDoOutput(true);
			conn.setDoInput(true);
			out = new DataOutputStream(conn.getOutputStream());
			if (!TextUtils.isEmpty(params)) {
				out.write(params.getBytes());
			}
			out.flush();
			if (isCancelled) {
				throw new NetworkException(2);
			}
			int responseCode = conn.getResponseCode();
			if (responseCode != HttpURLConnection.HTTP_OK) {
				throw new NetworkException("" + responseCode, 4);
			}
			is = conn.getInputStream();
			String encoding = conn.getContentEncoding();
			if (encoding != null && encoding.toLowerCase(Locale.ENGLISH).indexOf("gzip") != -1) {
				is = new GZIPInputStream(is);
			}
			if (isCancelled) {
				throw new NetworkException(2);
			}
			bbos = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len = 0;

			// Stays "" when the response body is empty.
			String result = "";
			while ((len = is.read(buffer)) != -1) {
				bbos.write(buffer, 0, len);
			}
			byte[] bytes = bbos.toByteArray();
			if (bytes != null && bytes.length > 0) {
				result = new String(bytes, "UTF-8");
			}
			Tools.log(u + "\nResponse:" + result);
			if (isCancelled) {
				throw new NetworkException(2);
			}
			responseData = new Response(result, conn.getHeaderFields());
		} catch (NetworkException e) {
			throw rethrow(e);
		} catch (SocketTimeoutException e) {
			throw rethrow(new NetworkException(3));
		} catch (Exception e) {
			throw rethrow(new NetworkException(e.getMessage(), 5));
		} finally {
			try {
				if (bbos != null) {
					bbos.close();
				}
				if (is != null) {
					is.close();
				}
				if (out != null) {
					out.close();
				}
				if (conn != null) {
					conn.disconnect();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return responseData;
	}

	/**
	 * Writes the response body into filePath starting at connectPosition and always returns null.
	 * The result is the file itself plus the listener's progress calls. Cancelling during the read
	 * loop stops it quietly, leaving a partial file and no exception.
	 */
	public byte[] doDownloadFile(String url, String filePath, long connectPosition, long downloadSize,
			DownloadListener downloadListener, Map<String, String> headers) {
		HttpURLConnection conn = null;
		InputStream is = null;
		RandomAccessFile saveFile = null;
		BufferedInputStream inStream = null;
		try {
			URL downloadUrl = new URL(url);
			conn = (HttpURLConnection) downloadUrl.openConnection();
			conn.setRequestMethod(GET);
			conn.setReadTimeout(TIMEOUT);
			conn.setConnectTimeout(TIMEOUT);
			conn.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 6.3; WOW64; rv:27.0) Gecko/20100101 Firefox/27.0");
			conn.setRequestProperty("Connection", "keep-alive");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			// downloadSize is sent as the inclusive last byte offset. For example, 100 and 499
			// give "bytes=100-499", which asks for 400 bytes. A downloadSize of 0 or less asks for
			// everything from connectPosition onward.
			if (downloadSize > 0) {
				conn.setRequestProperty("RANGE", "bytes=" + connectPosition + "-" + downloadSize);
			} else {
				conn.setRequestProperty("RANGE", "bytes=" + connectPosition + "-");
			}
			for (Entry<String, String> entry : headers.entrySet()) {
				conn.setRequestProperty(entry.getKey(), entry.getValue());
			}
			conn.connect();
			if (isCancelled) {
				throw new NetworkException(2);
			}
			int responseCode = conn.getResponseCode();
			// Only 200 (full body) and 206 (partial content) are accepted.
			if (responseCode != HttpURLConnection.HTTP_OK && responseCode != HttpURLConnection.HTTP_PARTIAL) {
				throw new NetworkException(String.valueOf(responseCode), 4);
			}
			if (responseCode == HttpURLConnection.HTTP_OK) {
				// The range was not applied, so the body is the whole file and is written from the start.
				connectPosition = 0;
			}
			long contentLength = 0;
			// For example, "bytes 100-499/1000" gives contentLength 1000, the full file size that
			// is passed to the listener. Without the header it stays 0. A total written as "*"
			// makes parseLong throw, which ends as code 5.
			String contentRange = conn.getHeaderField("Content-Range");
			if (contentRange != null && contentRange.length() > 0) {
				int beginIndex = contentRange.indexOf("/");
				String str = contentRange.substring(beginIndex + 1);
				contentLength = Long.parseLong(str);
			}
			// This is the length of this response's body only, not of the whole file. It is -1
			// when unknown, and then the loop below reads until the stream ends.
			long totalContentLength = conn.getContentLength();
			is = conn.getInputStream();
			String encoding = conn.getContentEncoding();
			if (encoding != null && encoding.toLowerCase(Locale.ENGLISH).indexOf("gzip") != -1) {
				is = new GZIPInputStream(is);
			}
			if (isCancelled) {
				throw new NetworkException(2);
			}
			inStream = new BufferedInputStream(is);
			// Missing parent directories and the file itself are created. An existing file is not
			// truncated, so bytes before connectPosition stay in place when a download resumes.
			File file = new File(filePath);
			try {
				File parent = file.getParentFile();
				if (parent != null && !parent.isDirectory()) {
					parent.mkdirs();
				}
				if (!file.exists()) {
					file.createNewFile();
				}
				saveFile = new RandomAccessFile(file, "rw");
				saveFile.seek(connectPosition);
			} catch (IOException e) {
				// 1: target file cannot be created or positioned
				throw new SdcardException(1);
			}
			byte[] buffer = new byte[5 * 1024];
			long hasRead = 0;
			// This checks only that more than one buffer (5120) is free, not that the whole
			// download will fit.
			long sdcardFreeSize = Tools.getSdcardFreeSize(Tools.getRootPath());
			if (sdcardFreeSize > buffer.length) {
				// The loop stops when hasRead reaches this response's length, when the stream
				// ends, or when cancelled.
				while (totalContentLength < 0 || hasRead < totalContentLength) {
					int len = inStream.read(buffer, 0, buffer.length);
					if (len != -1) {
						saveFile.write(buffer, 0, len);
						hasRead += len;
						if (downloadListener != null) {
							// Progress is reported as an absolute file position. For example, with
							// connectPosition 100 and one full buffer read, the listener gets
							// (1000, 5220).
							downloadListener.uploadProgress(contentLength, hasRead + connectPosition);
						}
						if (isCancelled) {
							break;
						}
					} else {
						break;
					}
				}
			} else {
				// 3: not enough free space
				throw new SdcardException(3);
			}
		} catch (SdcardException e) {
			throw rethrow(e);
		} catch (NetworkException e) {
			// The exception is rebuilt with the same message and error code.
			throw rethrow(new NetworkException(e.getMessage(), e.getErrorCode()));
		} catch (UnknownHostException e) {
			// 6: unknown host
			throw rethrow(new NetworkException(6));
		} catch (Exception e) {
			throw rethrow(new NetworkException(e.getMessage(), 5));
		} finally {
			try {
				if (saveFile != null) {
					saveFile.close();
				}
				if (inStream != null) {
					inStream.close();
				}
				if (is != null) {
					is.close();
				}
				if (conn != null) {
					conn.disconnect();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * Does not check the cancel flag, the network state or the status code. Any failure, including
	 * an error status raised by getInputStream, is printed and reported through downloadFail
	 * instead of being thrown.
	 */
	public void downloadAppStaticFile(String downloadurl, String filePath, StaticConfigDownloadListener downloadListener) {
		URL url = null;
		HttpURLConnection urlConn = null;
		BufferedInputStream inBuff = null;
		FileOutputStream fos = null;
		try {
			url = new URL(downloadurl);
			urlConn = (HttpURLConnection) url.openConnection();
			urlConn.setRequestMethod(GET);
			urlConn.setRequestProperty("Charset", "UTF-8");
			urlConn.setReadTimeout(TIMEOUT);
			urlConn.setConnectTimeout(TIMEOUT);
			urlConn.setRequestProperty("User-Agent",
					"Mozilla/5.0 (Windows NT 6.3; WOW64; rv:27.0) Gecko/20100101 Firefox/27.0");
			urlConn.setRequestProperty("Connection", "keep-alive");
			urlConn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded");
			urlConn.connect();
			inBuff = new BufferedInputStream(urlConn.getInputStream());
			fos = null;
			File dataFile = new File(filePath);
			File fileParent = dataFile.getParentFile();
			if (!fileParent.exists()) {
				fileParent.mkdirs();
			}
			// FileOutputStream truncates an existing file, so a failed download leaves partial or
			// empty content behind.
			fos = new FileOutputStream(dataFile);
			byte[] buffer = new byte[5 * 1024];
			int length = 0;
			while ((length = inBuff.read(buffer)) != -1) {
				fos.write(buffer, 0, length);
			}
			// Success is reported only after the stream has been read to its end.
			if (downloadListener != null) {
				downloadListener.downloadSuccess();
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (downloadListener != null) {
				downloadListener.downloadFail();
			}
		} finally {
			if (inBuff != null) {
				try {
					inBuff.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	// Throws the given exception without it being declared by the caller.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// T is inferred as RuntimeException at each call site, so the compiler accepts checked
		// exceptions here. Erasure means the original object is thrown unchanged. The
		// RuntimeException return type lets callers write "throw rethrow(e)" so the compiler sees
		// that the path ends.
		throw (T) thrown;
	}
}
