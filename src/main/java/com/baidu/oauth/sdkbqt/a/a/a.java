/*
 * Sends HTTP requests through a shared PassHttpClient, each paired with a callback object. Every
 * request method first notifies the callback, then checks its precondition. If there is no
 * Context, or the h.a check on it fails, it reports a code and calls the callback's b(). Otherwise
 * it builds a PassHttpParamDTO and hands it to the client along with a handler bound to the main
 * looper. The b(...) overloads use client method b with handler e. The plain a(...) overloads use
 * client method a with handler d. The priority overloads use handler c_2 and return the client's
 * request object. Handlers d and e call back into this object to retry or to map errors.
 */
package com.baidu.oauth.sdkbqt.a.a;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.oauth.sdkbqt.auth.BdOauthSdk;
import com.baidu.pass.http.HttpHashMap;
import com.baidu.pass.http.PassHttpClient;
import com.baidu.pass.http.PassHttpClientRequest;
import com.baidu.pass.http.PassHttpParamDTO;
import com.baidu.pass.http.ReqPriority;

import java.net.HttpCookie;
import java.util.HashMap;
import java.util.List;

import javax.net.ssl.SSLPeerUnverifiedException;

public class a {
    /**
     * Taken from BdOauthSdk's auth info when the object is built; a(f_2) reports an error code
     * when it is null.
     */
    private Context b;
    private PassHttpClient a;

    // Whether a failed request may still be retried once
    boolean c;

    /**
     * c starts true here, and no shown code sets it back to true. Once any d or e handler on this
     * instance spends the retry, later failures from every request on it go straight to error
     * reporting.
     */
    public a() {
        this.c = true;
        this.a = PassHttpClient.a();
        this.b = BdOauthSdk.getAuthInfo().getContext();
    }

    public void b(String url, g param, f_2 callback) {
        b(url, param, null, null, callback);
    }

    public void b(String url, g param, List<HttpCookie> cookies, String tag, f_2 callback) {
        b(url, param, null, cookies, tag, 0, callback);
    }

    public void b(String url, g param, HashMap<String, String> headers, List<HttpCookie> cookies, String tag, int i, f_2 callback) {
        // Runs before the precondition check, so the callback is notified even when the request is
        // then rejected.
        callback.a();
        if (a(callback)) {
            // Handler e keeps every argument so that a failure can re-issue this same b(...) call
            // unchanged.
            this.a.b(this.b, a(url, param, headers, cookies, tag, i),
                    new e(this, Looper.getMainLooper(), callback.c(), callback, url, param, headers, cookies, tag, i));
        }
    }

    private PassHttpParamDTO a(String url, g param, HashMap<String, String> headers, List<HttpCookie> cookies, String tag, int i) {
        PassHttpParamDTO dto = new PassHttpParamDTO();
        dto.a = url;
        dto.d = param;
        dto.h = headers;
        dto.b = cookies;
        dto.c = tag;
        dto.e = i;
        return dto;
    }

    public void a(String url, f_2 callback) {
        a(url, null, null, null, callback);
    }

    public void a(String url, g param, f_2 callback) {
        a(url, param, null, null, callback);
    }

    public void a(String url, g param, List<HttpCookie> cookies, String tag, f_2 callback) {
        a(url, param, null, cookies, tag, 0, callback);
    }

    public void a(String url, g param, HashMap<String, String> headers, List<HttpCookie> cookies, String tag, int i, f_2 callback) {
        callback.a();
        if (a(callback)) {
            // Handler d keeps every argument so that a failure can re-issue this same
            // seven-argument a(...) call.
            this.a.a(this.b, a(url, param, headers, cookies, tag, i),
                    new d(this, Looper.getMainLooper(), callback.c(), callback, url, param, headers, cookies, tag, i));
        }
    }

    public PassHttpClientRequest a(String url, ReqPriority priority, HttpHashMap params, List<HttpCookie> cookies, String tag, int i, f_2 callback) {
        return a(url, priority, params, null, cookies, tag, i, callback);
    }

    public PassHttpClientRequest a(String url, ReqPriority priority, HttpHashMap params, HashMap<String, String> headers, List<HttpCookie> cookies, String tag, int i, f_2 callback) {
        // Instead of calling callback.a() synchronously as the other overloads do, this posts b to
        // the main looper. It therefore runs later on the main thread, after the check below.
        new Handler(Looper.getMainLooper()).post(new b(this, callback));
        if (a(callback)) {
            // Handler c_2 has no retry path, and the client's request object is returned to the
            // caller.
            return this.a.a(this.b, a(url, priority, params, headers, cookies, tag, i),
                    new c_2(this, Looper.getMainLooper(), callback.c(), callback));
        }
        // A failed precondition returns null; the callback has already received the error code and
        // b().
        return null;
    }

    /**
     * Reuses the HttpHashMap builder below and only adds the priority on top.
     */
    private PassHttpParamDTO a(String url, ReqPriority priority, HttpHashMap params, HashMap<String, String> headers, List<HttpCookie> cookies, String tag, int i) {
        PassHttpParamDTO dto = a(url, params, headers, cookies, tag, i);
        dto.g = priority;
        return dto;
    }

    private PassHttpParamDTO a(String url, HttpHashMap params, HashMap<String, String> headers, List<HttpCookie> cookies, String tag, int i) {
        PassHttpParamDTO dto = new PassHttpParamDTO();
        dto.a = url;
        dto.d = params;
        dto.h = headers;
        dto.b = cookies;
        dto.c = tag;
        dto.e = i;
        return dto;
    }

    /**
     * Compares simple class names only, so any throwable class named SSLPeerUnverifiedException
     * maps to -203. Everything else, including a null error, maps to -201. For example, an
     * IOException gives callback.a(error, -201, body).
     */
    void a(f_2 callback, Throwable error, String body) {
        int code;
        if (error != null && SSLPeerUnverifiedException.class.getSimpleName().equals(error.getClass().getSimpleName())) {
            code = -203;
        } else {
            code = -201;
        }
        callback.a(error, code, body);
    }

    /**
     * Returns true only when a Context exists and h.a accepts it. In both failure cases the
     * callback gets a(null, code, "") followed by b().
     */
    private boolean a(f_2 callback) {
        if (this.b == null) {
            callback.a(null, -206, "");
            callback.b();
            return false;
        } else if (com.baidu.oauth.sdkbqt.a.h.a(this.b)) {
            return true;
        } else {
            callback.a(null, -203, "");
            callback.b();
            return false;
        }
    }
}
