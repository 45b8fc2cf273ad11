/*
 * Times each OkHttp call and reports it as a tracker event. The shared FACTORY gives every call
 * its own listener, so one call's timings stay apart from another's. callStart and the DNS
 * callbacks stamp times, responseBodyEnd records the byte count, and the terminal callback
 * (callEnd on success, callFailed on failure) builds a LogEvent, posts it on BusinessBus under
 * "tracker/trackEvent" and writes a warning log line.
 */
package com.sybevik.jianshu.core.http.endpoint;

import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Nullable;

import com.sybevik.jianshu.core.http.log.LogEvent;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.List;

import jianshu.foundation.bus.BusinessBus;
import jianshu.foundation.util.LogUtil;
import jianshu.foundation.util.ParseUtil2;

import okhttp3.Call;
import okhttp3.Connection;
import okhttp3.EventListener;
import okhttp3.Handshake;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;

public class OkHttpEventListener extends EventListener {
    private static final String TAG = "OkHttpEventListener";

    /**
     * Filled in as the call's events arrive; only callEnd and callFailed read it, to compute and
     * report the figures.
     */
    private CallMetrics metrics = new CallMetrics();

    /**
     * Register this factory rather than a single listener: OkHttp calls create once per call, and
     * the new listener it returns keeps each call's timestamps separate.
     */
    public static final Factory FACTORY = new Factory() {
        @Override
        public EventListener create(Call call) {
            return new OkHttpEventListener();
        }
    };

    @Override
    public void callStart(Call call) {
        super.callStart(call);
        // Start of the whole call; callEnd measures the total cost from this stamp.
        metrics.callStartTime = System.currentTimeMillis();
    }

    @Override
    public void callEnd(Call call) {
        super.callEnd(call);
        // Only the encoded path is reported, so the host and query string do not reach the event
        // or the log.
        String encodedPath = call.request().url().encodedPath();
        // calls whose path contains "/q/1" are not tracked
        if (TextUtils.isEmpty(encodedPath) || !encodedPath.contains("/q/1")) {
            metrics.callEndTime = System.currentTimeMillis();
            metrics.success = true;
            // Example: callStart at 1000 and callEnd at 1250 give netCallTime 250, which is passed
            // to ParseUtil2.longToString and suffixed with " ms". When the call does no DNS
            // lookup, both DNS stamps keep their default 0 and the DNS cost comes out as 0.
            long netCallTime = metrics.callEndTime - metrics.callStartTime;
            long callDnsTime = metrics.dnsEndTime - metrics.dnsStartTime;
            String netCallCost = ParseUtil2.longToString(netCallTime) + " ms";
            String callDnsCost = ParseUtil2.longToString(callDnsTime) + " ms";
            LogEvent.Builder build = new LogEvent.Builder();
            build.setEventKey("API_REQUEST_SUCCESS");
            build.setCallUrl(encodedPath);
            build.setCallCostTime(netCallCost);
            build.setCallDnsCostTime(callDnsCost);
            build.setCallResponseBodySize(metrics.responseBodySize + " byte");
            // The event goes out with a null first argument on the "tracker/trackEvent" route; the
            // log line repeats the same figures, with the body size suffixed "B".
            BusinessBus.post(null, "tracker/trackEvent", build.build());
            LogUtil.logWarn(TAG, "CallSuccess | " + encodedPath + " | cost=" + netCallCost + "| dnsCost= " + callDnsCost + "| responseBodySize= " + metrics.responseBodySize + "B");
        }
    }

    @Override
    public void callFailed(Call call, IOException e) {
        super.callFailed(call, e);
        // Everything is wrapped so that an exception while building or posting the error event is
        // printed instead of escaping the listener callback.
        try {
            String encodedPath = call.request().url().encodedPath();
            metrics.callEndTime = System.currentTimeMillis();
            metrics.success = false;
            // The full stack trace becomes both the event message and the logged reason.
            metrics.errorReason = Log.getStackTraceString(e);

            LogEvent.Builder build = new LogEvent.Builder();
            build.setEventKey("API_REQUEST_ERROR");
            build.setCallUrl(encodedPath);
            build.setMessage(metrics.errorReason);
            BusinessBus.post(null, "tracker/trackEvent", build.build());
            LogUtil.logWarn(TAG, "CallFailed | " + encodedPath + "| errorReason= " + metrics.errorReason);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void dnsStart(Call call, String domainName) {
        super.dnsStart(call, domainName);
        // Each lookup overwrites the stamps, so when a call resolves more than one host, as across
        // a redirect, only the last lookup is timed.
        metrics.dnsStartTime = System.currentTimeMillis();
    }

    @Override
    public void dnsEnd(Call call, String domainName, List<InetAddress> inetAddressList) {
        super.dnsEnd(call, domainName, inetAddressList);
        metrics.dnsEndTime = System.currentTimeMillis();
    }

    /**
     * This override and the connection, TLS, request and header ones after it only call the base
     * class; responseBodyEnd is the only later callback that records anything.
     */
    @Override
    public void connectionAcquired(Call call, Connection connection) {
        super.connectionAcquired(call, connection);
    }

    @Override
    public void connectionReleased(Call call, Connection connection) {
        super.connectionReleased(call, connection);
    }


    @Override
    public void secureConnectStart(Call call) {
        super.secureConnectStart(call);
    }

    @Override
    public void secureConnectEnd(Call call, @Nullable Handshake handshake) {
        super.secureConnectEnd(call, handshake);
    }

    @Override
    public void connectStart(Call call, InetSocketAddress inetSocketAddress, Proxy proxy) {
        super.connectStart(call, inetSocketAddress, proxy);
    }

    @Override
    public void connectEnd(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, @Nullable Protocol protocol) {
        super.connectEnd(call, inetSocketAddress, proxy, protocol);
    }

    @Override
    public void connectFailed(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, @Nullable Protocol protocol, IOException e) {
        super.connectFailed(call, inetSocketAddress, proxy, protocol, e);
    }

    @Override
    public void requestBodyStart(Call call) {
        super.requestBodyStart(call);
    }

    @Override
    public void requestBodyEnd(Call call, long byteCount) {
        super.requestBodyEnd(call, byteCount);
    }

    @Override
    public void requestHeadersStart(Call call) {
        super.requestHeadersStart(call);
    }

    @Override
    public void requestHeadersEnd(Call call, Request request) {
        super.requestHeadersEnd(call, request);
    }

    @Override
    public void responseBodyStart(Call call) {
        super.responseBodyStart(call);
    }

    @Override
    public void responseBodyEnd(Call call, long byteCount) {
        super.responseBodyEnd(call, byteCount);
        // Stays 0 when no body is read, and a later response within the same call overwrites it.
        metrics.responseBodySize = byteCount;
    }

    @Override
    public void responseHeadersStart(Call call) {
        super.responseHeadersStart(call);
    }

    @Override
    public void responseHeadersEnd(Call call, Response response) {
        super.responseHeadersEnd(call, response);
    }
}
