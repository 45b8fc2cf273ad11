/*
 * Retries a request once on another host when the first attempt fails with an IOException.
 * Requests to two listed API hosts go to the host that ApiHostUtil.switchHost returns for the
 * failed one. Requests to one listed partner host go to the host from ApiHostUtil.switchAdHost.
 * Any other host is sent again unchanged. Each switch logs and reports a message naming the
 * exception type and both URLs, and an exception from the retry propagates to the caller.
 */
package com.sybevik.jianshu.core.http.interceptor;

import com.sybevik.jianshu.core.http.ApiHostUtil;
import com.sybevik.jianshu.core.logging.LogReporter;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLPeerUnverifiedException;

import jianshu.foundation.util.LogUtil;

import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/*
 * 请求因网络异常失败时，对指定域名切换到备用域名重试
 * */
public class HostFallbackInterceptor implements Interceptor {

    /**
     * switchAdHost takes no argument, so the fallback does not depend on which host failed; the
     * old request's headers are carried over to the rebuilt one.
     */
    private Response switchToFallbackDomain(Chain chain, Request oldRequest, Exception e) throws IOException {
        Headers headers = oldRequest.headers();
        HttpUrl oldUrl = oldRequest.url();
        String oldHost = oldUrl.host();
        String newHost = ApiHostUtil.switchAdHost();
        String message;
        String newUrl = oldUrl.toString().replace(oldHost, newHost);
        if (e instanceof SSLHandshakeException) {
            message = "SSLHandshakeException url:" + oldUrl + ", switch to newUrl: " + newUrl + " exception string " + e.getLocalizedMessage();
        } else if (e instanceof SSLPeerUnverifiedException) {
            message = "SSLPeerUnverifiedException url:" + oldUrl + ", switch to newUrl: " + newUrl + " exception string " + e.getLocalizedMessage();
        } else if (e instanceof UnknownHostException) {
            message = "UnknownHostException url:" + oldUrl + ", switch to newUrl: " + newUrl + e.getLocalizedMessage();
        } else if (e instanceof SocketTimeoutException) {
            message = "SocketTimeoutException url:" + oldUrl + ", switch to newUrl: " + newUrl + e.getLocalizedMessage();
        } else {
            message = "url:" + oldUrl + ", switch to newUrl: " + newUrl + e.getLocalizedMessage();
        }
        LogUtil.logVerboseFor(this, message);
        LogReporter.logMessage(message);
        // url(String) reparses the rewritten URL, and OkHttp throws IllegalArgumentException if
        // the result is not a valid HTTP URL.
        Request newRequest = oldRequest.newBuilder().url(newUrl).headers(headers).build();
        return chain.proceed(newRequest);
    }

    /**
     * Works like switchToFallbackDomain, except the new host comes from switchHost(oldHost), so
     * the fallback is chosen per failed host.
     */
    private Response switchToFallbackHost(Chain chain, Request oldRequest, Exception e) throws IOException {
        Headers headers = oldRequest.headers();
        HttpUrl oldUrl = oldRequest.url();
        String oldHost = oldUrl.host();
        String message;
        String newHost = ApiHostUtil.switchHost(oldHost);
        String newUrl = oldUrl.toString().replace(oldHost, newHost);
        if (e instanceof SSLHandshakeException) {
            message = "SSLHandshakeException url:" + oldUrl + ", switch to newUrl: " + newUrl + " exception string " + e.getLocalizedMessage();
        } else if (e instanceof SSLPeerUnverifiedException) {
            message = "SSLPeerUnverifiedException url:" + oldUrl + ", switch to newUrl: " + newUrl + " exception string " + e.getLocalizedMessage();
        } else if (e instanceof UnknownHostException) {
            message = "UnknownHostException url:" + oldUrl + ", switch to newUrl: " + newUrl + e.getLocalizedMessage();
        } else if (e instanceof SocketTimeoutException) {
            message = "SocketTimeoutException url:" + oldUrl + ", switch to newUrl: " + newUrl + e.getLocalizedMessage();
        } else {
            message = "url:" + oldUrl + ", switch to newUrl: " + newUrl + e.getLocalizedMessage();
        }
        LogUtil.logVerboseFor(this, message);
        LogReporter.logMessage(message);
        Request newRequest = oldRequest.newBuilder().url(newUrl).headers(headers).build();
        return chain.proceed(newRequest);
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Response response;
        try {
            // Only IOException is caught; a RuntimeException from later in the chain passes
            // through untouched.
            response = chain.proceed(request);
            return response;
        } catch (IOException e) {
            e.printStackTrace();
            String host = request.url().host();
            if ("s6.service-host.example".equals(host) || "s0.service-host.example".equals(host)) {
                return switchToFallbackHost(chain, request, e);
            } else if ("ad-partner.example".equals(host)) {
                return switchToFallbackDomain(chain, request, e);
            } else {
                // An unlisted host is tried once more at the same URL, and a second failure
                // propagates to the caller.
                return chain.proceed(request);
            }
        }
    }
}
