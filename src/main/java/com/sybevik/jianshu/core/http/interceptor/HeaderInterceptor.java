/*
 * Rebuilds each outgoing request with common headers. These cover user agent, host, app name and
 * version, device id and network type, plus a timestamp and a signature over a native key joined
 * with that timestamp. The last known location is added when available. A logged-in user also gets
 * a user id and a second signature over the user's token plus the timestamp. With logging enabled,
 * the call is timed and the body buffered, and a NetworkLog goes to the debug bus before a
 * response rebuilt from those bytes is returned.
 */
package com.sybevik.jianshu.core.http.interceptor;

import android.text.TextUtils;

import com.sybevik.jianshu.core.http.models.NetworkLog;
import com.sybevik.jianshu.core.http.models.UserLocation;
import com.sybevik.jianshu.core.nativelib.NativeLibrary;
import com.sybevik.jianshu.core.user.UserSessionManager;
import com.sybevik.jianshu.core.utils.JshuLocationManager;
import com.sybevik.jianshu.core.utils.LoginChecker;
import com.sybevik.jianshu.core.utils.TimeUtils2;

import java.io.IOException;
import java.util.Date;

import jianshu.foundation.bus.BusinessBus;
import jianshu.foundation.util.AuthSignUtils;
import jianshu.foundation.util.DeviceIdUtil;
import jianshu.foundation.util.HeaderValueUtils;
import jianshu.foundation.util.LogUtil;
import jianshu.foundation.util.NetworkUtil;
import jianshu.foundation.util.ScreenUtils;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Retrofit请求拦截器 增加每次请求的公共参数
 */

public class HeaderInterceptor implements Interceptor {

    private void logNetworkCall(Response response, Request request, long duration, String responseData) throws IOException {

        NetworkLog bean = new NetworkLog();
        bean.setDate(new Date().getTime());
        bean.setErrorClientDesc("");
        // The duration arrives in nanoseconds and is stored in milliseconds, e.g. 2500000 ns
        // becomes 2.5.
        bean.setDuration((double) duration / 1000000.0);
        bean.setHeaders(String.valueOf(response.headers()));
        bean.setRequestType(request.method());
        bean.setResponseCode(String.valueOf(response.code()));
        bean.setUrl(String.valueOf(request.url()));
        bean.setResponseData(responseData);
        bean.setPostData(request.toString());

        BusinessBus.post(null, "debug/add_network_log", bean);

    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        LogUtil.logInfo("Interceptor", "HeaderInterceptor");
        long t1 = System.nanoTime();
        Request originalRequest = chain.request();

        // t2 is set again once chain.proceed returns, so the logged duration covers the round
        // trip.
        long t2 = System.nanoTime();

        HttpUrl.Builder builder = originalRequest.url().newBuilder()
                .scheme(originalRequest.url().scheme())
                .host(originalRequest.url().host());
        Request.Builder builder1 = originalRequest.newBuilder()

                .method(originalRequest.method(), originalRequest.body())
                .url(builder.build());

        // An existing timestamp header is reused so that X-Auth-1 signs the same value the request
        // carries; a new one is generated only when it is missing or empty.
        String timeStamp = originalRequest.headers() != null ? originalRequest.headers().get("X-Timestamp") : null;
        if (TextUtils.isEmpty(timeStamp)) {
            timeStamp = TimeUtils2.currentTimestamp();
            // Removing first drops an empty X-Timestamp header, so the request ends up with a
            // single value.
            builder1.removeHeader("X-Timestamp");
            builder1.addHeader("X-Timestamp", timeStamp);
        }

        String auth = NativeLibrary.getKey() + timeStamp;

        // addHeader appends rather than replaces, so a name already present on the original
        // request ends up with two values.
        builder1
                .addHeader("User-Agent", ScreenUtils.getUserAgent())
                .addHeader("HOST", originalRequest.url().host())
                .addHeader("X-App-Name", HeaderValueUtils.encode(ScreenUtils.getAppName()))
                .addHeader("X-App-Version", HeaderValueUtils.encode(ScreenUtils.getAppVersion()))
                .addHeader("X-Device-Guid", HeaderValueUtils.encode(DeviceIdUtil.getDeviceId()))
                .addHeader("X-Auth-1", AuthSignUtils.sign(auth))
                .addHeader("X-NETWORK", String.valueOf(NetworkUtil.getNetworkTypeForDisplay()));

        UserLocation location = JshuLocationManager.Companion.getInstance().getLatestLocation();
        if (location != null) {
            builder1.addHeader("X-Lat", String.valueOf(location.getLatitude()));
            builder1.addHeader("X-Lon", String.valueOf(location.getLongitude()));
        }

        // Relies on getCurrentUser() being non-null whenever isLoggedIn() returns true.
        if (LoginChecker.isLoggedIn()) {
            builder1
                    .addHeader("X-User-Id", UserSessionManager.getInstance().getCurrentUserId() + "")
                    .addHeader("X-AUTH-2", AuthSignUtils.sign(UserSessionManager.getInstance().getCurrentUser().mobile_token + timeStamp));
        }

        Request newRequest = builder1.build();

        Response response = chain.proceed(newRequest);
        t2 = System.nanoTime();

        if (LogUtil.isEnabled()) { // only dump network calls while logging is enabled
            // bytes() reads the whole body into memory and consumes it, so a new body is built
            // from the same bytes below; without it the caller would receive an already-read body.
            byte[] bytes = response.body().bytes();
            // new String(bytes) decodes with the platform default charset.
            logNetworkCall(response, newRequest, t2 - t1, new String(bytes));
            response = response.newBuilder().body(ResponseBody.create(null, bytes)).build();
        }

        return response;
    }
}
