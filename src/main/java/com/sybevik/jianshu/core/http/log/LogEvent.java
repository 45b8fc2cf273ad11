/*
 * Immutable, serializable record of one tracker event, created only through its Builder. Callers
 * set the event key, path, message, timings and body size as preformatted strings; the private
 * constructor copies them and adds the app version and an identity, which is the logged-in user's
 * nickname or else the device id, read at the moment build() runs.
 */
package com.sybevik.jianshu.core.http.log;

import java.io.Serializable;

import com.sybevik.jianshu.core.user.UserSessionManager;
import com.sybevik.jianshu.core.utils.LoginChecker;

import jianshu.foundation.util.DeviceIdUtil;
import jianshu.foundation.util.ScreenUtils;


public class LogEvent implements Serializable {
    /**
     * Holds the Builder's eventKey; getEventKey returns it under that name.
     */
    private final String log_type_key;
    private final String message;
    private final String callUrl;
    private final String callCostTime;
    private final String callDnsCostTime;
    private final String callResponseBodySize;
    private final String versionName;
    private final String nikeName;

    public String getCallUrl() {
        return callUrl;
    }

    public String getEventKey() {
        return log_type_key;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Each setter returns the builder for chaining and may be called in any order; any field left
     * unset is null in the built event.
     */
    public static class Builder {
        private String eventKey;
        private String message;
        private String callUrl;
        private String callCostTime;
        private String callDnsCostTime;
        private String callResponseBodySize;

        public Builder setCallCostTime(String callCostTime) {
            this.callCostTime = callCostTime;
            return this;
        }

        public Builder setCallUrl(String callUrl) {
            this.callUrl = callUrl;
            return this;
        }

        public Builder setCallDnsCostTime(String callDnsCostTime) {
            this.callDnsCostTime = callDnsCostTime;
            return this;
        }

        public Builder setEventKey(String eventKey) {
            this.eventKey = eventKey;
            return this;
        }

        public Builder setMessage(String msg) {
            this.message = msg;
            return this;
        }

        public Builder setCallResponseBodySize(String callResponseBodySize) {
            this.callResponseBodySize = callResponseBodySize;
            return this;
        }

        /**
         * Creates a fresh event on every call without clearing the builder, so one builder can
         * produce several events sharing the fields set so far.
         */
        public LogEvent build() {
            return new LogEvent(this);
        }

    }

    private LogEvent(Builder builder) {
        this.log_type_key = builder.eventKey;
        this.message = builder.message;
        this.callUrl = builder.callUrl;
        this.callCostTime = builder.callCostTime;
        this.callDnsCostTime = builder.callDnsCostTime;
        this.callResponseBodySize = builder.callResponseBodySize;
        this.versionName = ScreenUtils.getVersionName();
        // Login state is checked when the event is constructed: an event built while logged out
        // carries the device id in this field rather than a nickname.
        this.nikeName = LoginChecker.isLoggedIn() ? UserSessionManager.getInstance().getNickname() : DeviceIdUtil.getDeviceId();
    }

    public String getNikeName() {
        return nikeName;
    }
}
