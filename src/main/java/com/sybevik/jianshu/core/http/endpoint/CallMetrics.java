/*
 * Mutable per-call record of millisecond wall-clock timestamps, outcome, response body size and
 * failure text.
 */
package com.sybevik.jianshu.core.http.endpoint;

public class CallMetrics {
    public long callStartTime;
    public long dnsStartTime;
    public long dnsEndTime;
    public long callEndTime;
    public boolean success;
    public long responseBodySize;
    public String errorReason;
}
