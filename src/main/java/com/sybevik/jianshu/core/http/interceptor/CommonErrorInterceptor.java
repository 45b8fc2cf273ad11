/*
 * Checks each response in the OkHttp chain and turns an unsuccessful one that has a body into a
 * ResultException. It parses the body as a ResponseError and acts on the first error's code. Code
 * 3 triggers one retry: a new token is fetched with a separate POST and stored on the current
 * user, then the request is resent with freshly signed headers, and a successful retry replaces
 * the failure. Other known codes post a bus event before the exception is thrown. Successful
 * responses pass through unchanged.
 */
package com.sybevik.jianshu.core.http.interceptor;

import android.text.TextUtils;

import com.sybevik.jianshu.core.http.endpoint.ApiHost;
import com.sybevik.jianshu.core.http.error.ResponseError;
import com.sybevik.jianshu.core.http.error.ResultException;
import com.sybevik.jianshu.core.http.models.TokenUpdated;
import com.sybevik.jianshu.core.http.models.UserRB;
import com.sybevik.jianshu.core.user.UserSessionManager;
import com.sybevik.jianshu.core.nativelib.NativeLibrary;
import com.sybevik.jianshu.core.utils.AppContextHolder;

import java.io.IOException;

import jianshu.foundation.bus.BusinessBus;
import jianshu.foundation.util.AuthSignUtils;
import jianshu.foundation.util.GsonUtil;
import jianshu.foundation.util.LogUtil;

import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class CommonErrorInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        LogUtil.logInfo("Interceptor", "CommonErrorInterceptor");
        Request request = chain.request();
        request.url().encodedPath();
        Response response = chain.proceed(request);
        LogUtil.logVerboseFor(this, "response.code = " + response.code());
        // Only failed responses with a body are examined; a failed response whose body is null is
        // returned as is, like a successful one.
        if (!response.isSuccessful() && response.body() != null) {
            // string() consumes the body, so the original response cannot be read again; each path
            // below either throws or returns a different response.
            String responseData = response.body().string();
            if (!TextUtils.isEmpty(responseData)) {
                String errorMessage = "";
                ResponseError responseError = null;
                // When the body fails to parse or lists no errors, errorCode stays -1 and no case
                // matches it, so a ResultException with code -1 is thrown.
                int errorCode = -1;
                String errorData = "";
                try {
                    responseError = GsonUtil.fromJson5(responseData, ResponseError.class);
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                    BusinessBus.post(null, "mainApps/postException2Bugly", throwable);
                }
                if (responseError != null && responseError.error != null && responseError.error.size() > 0) {
                    // Only the first entry decides code, message and data, but the full
                    // ResponseError still travels inside the thrown exception.
                    errorCode = responseError.error.get(0).code;
                    errorMessage = responseError.error.get(0).message;
                    errorData = responseError.error.get(0).data;
                }
                // Each branch only posts a bus event. Apart from a successful code-3 retry, every
                // path reaches the throw below, so the caller sees a ResultException carrying the
                // server's code.
                switch (errorCode) {
                    case 3:
                        // retryWithRefreshedToken always returns a non-null response. Only a
                        // successful retried response exits here; otherwise ResultException is
                        // thrown below.
                        response = retryWithRefreshedToken(chain, request, response, errorMessage);
                        if (response.isSuccessful()) {
                            return response;
                        }
                        break;
                    case 2:
                    case 104:
                    case 6:
                        BusinessBus.post(null, "mainApps/userVerificationFailed", errorMessage);
                        break;
                    case 2030:
                        BusinessBus.post(null, "login/callBindWeChatOrMobilActivity", errorData, errorMessage);
                        break;
                    case 7:
                        BusinessBus.post(null, "mainApps/bindMobilePhone", errorMessage);
                        break;
                    case 13:
                        BusinessBus.post(null, "mainApps/showPurchaseMemberDialog", errorData, errorMessage);
                        break;
                    case 10:
                        BusinessBus.post(null, "mainApps/upgradeAppVersion");
                        break;
                    case 9:
                        BusinessBus.post(null, "mainApps/confirmSafeMode");
                }
                throw new ResultException(errorCode, errorMessage, responseError);
            } else {
                // A failed response with an empty body becomes a ResultException that uses the
                // HTTP status as its code along with a fixed message. A 429 also posts a
                // request-intercepted event first.
                int code = response.code();
                if (code == 429) {
                    // 服务端返回 429 时通知请求被拦截
                    BusinessBus.post(AppContextHolder.getAppContext(), "mainApps/requestIntercepted");
                }
                throw new ResultException(response.code(), "哎呀～网络错误啦～略略略");
            }
        }
        return response;
    }

    /**
     * With no current user, the failed response is returned untouched. Otherwise
     * refreshMobileToken is asked for a token; an empty result posts a verification failure and
     * returns the original response. With a token, it is saved on the user, the old headers are
     * copied, the timestamp and both signatures are replaced, and the request proceeds once more.
     * A failed retry is also reported as a verification failure.
     */
    private Response retryWithRefreshedToken(Chain chain, Request request, Response response, String errorMessage) throws IOException {
        UserRB userRB = UserSessionManager.getInstance().getCurrentUser();
        if (userRB != null) {
            Headers headers = request.headers();
            LogUtil.logVerbose("Interceptor", "old request headers:" + headers.toString());
            LogUtil.logVerbose("Interceptor", "old request url " + request.url().toString());
            LogUtil.logVerbose("Interceptor", "old response code:" + response.code());
            LogUtil.logVerbose("Interceptor", "old response is success:" + response.isSuccessful());
            String newMobileToken = refreshMobileToken(headers);
            if (TextUtils.isEmpty(newMobileToken)) {
                BusinessBus.post(null, "mainApps/userVerificationFailed", errorMessage);
                return response;
            } else {
                LogUtil.logVerbose("Interceptor", "mobile_token refreshed");
                userRB.mobile_token = newMobileToken;
                UserSessionManager.getInstance().updateUser(userRB);
                HttpUrl url = request.url();
                // The timestamp is whole seconds, e.g. 123456789 ms gives "123456"; that same
                // string is appended to the key and to the token before signing.
                String timestamp = System.currentTimeMillis() / 1000L + "";
                // header() replaces any X-Timestamp, X-Auth-1 or X-Auth-2 copied from the old
                // headers, and OkHttp matches header names case-insensitively, so the retry is
                // signed with the new token.
                Request newRequest = request.newBuilder()
                        .url(url)
                        .headers(headers)
                        .header("X-Timestamp", timestamp)
                        .header("X-Auth-1", AuthSignUtils.sign(NativeLibrary.getKey() + timestamp))
                        .header("X-Auth-2", AuthSignUtils.sign(userRB.mobile_token + timestamp))
                        .build();
                Response newResponse = chain.proceed(newRequest);
                if (newResponse.isSuccessful()) {
                    return newResponse;
                }
                // The unsuccessful retry is closed to release its connection, and the original
                // response is returned so the caller throws with the first error.
                newResponse.close();
                BusinessBus.post(null, "mainApps/userVerificationFailed", errorMessage);
                return response;
            }
        }
        return response;
    }

    /**
     * Being synchronized on the interceptor, concurrent code-3 failures through one instance
     * refresh one at a time, though each call still sends its own request. It POSTs an empty body
     * to the user's mobile_token endpoint with the old headers, re-signed with the current token.
     * It returns the parsed token, or an empty or null value when there is no user, the call
     * fails, the body is empty or unparsable, or an exception is thrown; exceptions are reported
     * over the bus.
     */
    private synchronized String refreshMobileToken(Headers headers) {
        String newMobileToken = "";
        UserRB userRB = UserSessionManager.getInstance().getCurrentUser();
        if (userRB != null) {
            try {
                // A new OkHttpClient carries none of the app's interceptors, so the refresh call
                // does not re-enter this chain.
                OkHttpClient httpClient = new OkHttpClient();
                String url = ApiHost.apiBaseUrl + "/v1/users/" + userRB.id + "/mobile_token";
                String timestamp = System.currentTimeMillis() / 1000L + "";
                Request request = new Request.Builder()
                        .url(url)
                        .post(RequestBody.create(MediaType.parse(""), ""))
                        .headers(headers)
                        .header("X-Timestamp", timestamp)
                        .header("X-Auth-1", AuthSignUtils.sign(NativeLibrary.getKey() + timestamp))
                        .header("X-Auth-2", AuthSignUtils.sign(userRB.mobile_token + timestamp))
                        .build();
                Response response = httpClient.newCall(request).execute();
                LogUtil.logVerbose("Interceptor", "refreshToken response code:" + response.code());
                if (response.isSuccessful()) {
                    String responseData = response.body().string();
                    LogUtil.logVerbose("Interceptor", "refreshToken refresh success");
                    if (!TextUtils.isEmpty(responseData)) {
                        TokenUpdated tokenUpdated = GsonUtil.fromJson5(responseData, TokenUpdated.class);
                        if (tokenUpdated == null) {
                            newMobileToken = "";
                        } else {
                            newMobileToken = tokenUpdated.token;
                        }
                    }
                } else {
                    ResponseBody responseBody = response.body();
                    String responseData = responseBody.string();
                    LogUtil.logVerbose("Interceptor", "refreshToken failed " + responseData);
                }
            } catch (Throwable e) {
                LogUtil.logVerbose("Interceptor", "refreshToken failed IOException");
                e.printStackTrace();
                BusinessBus.post(null, "mainApps/postException2Bugly", e);
            }
        }
        return newMobileToken;
    }
}
