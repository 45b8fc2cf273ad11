/*
 * Inside an Observable, requests a URL and follows 301, 302 and 303 redirects by hand, then emits
 * the body of the first 200 response to the caller's observer. Each hop opens a fresh
 * HttpURLConnection with the device user agent, 3-second timeouts and automatic redirects turned
 * off, and disconnects it in a finally block. Any other status becomes a ResultException delivered
 * through onError. The stream passes through HttpClientManager.wrapResponse before the observer
 * subscribes. isHttpUrl is a separate substring check.
 */
package com.obrovan.jshulib.ad.util;

import android.text.TextUtils;

import com.sybevik.jianshu.core.http.HttpClientManager;
import com.sybevik.jianshu.core.http.callback.BaseResponseObserver;
import com.sybevik.jianshu.core.http.error.ResultException;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import jianshu.foundation.util.ScreenUtils;

public class AdUrlResolver {

    public static void fetchRedirectedUrl(String url, BaseResponseObserver<String> observer) {
        // Read once when the method is called and captured by the subscribe body for every hop.
        String userAgent = ScreenUtils.getUserAgent();
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> e) {
                String redirectedUrl = "";
                try {
                    String url_test = url;
                    String location = null;
                    // Allows at most five redirects. After the fifth redirect response the loop
                    // ends with nothing emitted, and only onComplete is signalled.
                    int count = 5; // 定义最大跳转次数
                    while (count > 0) {
                        HttpURLConnection conn = (HttpURLConnection) (new URL(url_test).openConnection());
                        try {
                        conn.setRequestProperty("User-Agent", userAgent);
                        conn.setConnectTimeout(3000);
                        conn.setReadTimeout(3000);
                        conn.setRequestMethod("GET");
                        conn.setInstanceFollowRedirects(false);
                        conn.connect();
                        int responseCode = conn.getResponseCode();

                        if (302 == responseCode || 301 == responseCode || 303 == responseCode) {
                            count--;
                            location = conn.getHeaderField("Location");
                            // Falls back to the lowercase header name when the first lookup
                            // returns null.
                            if (location == null) {
                                location = conn.getHeaderField("location");
                            }
                            url_test = location == null ? null : new URL(conn.getURL(), location).toString();
                        } else if (200 == responseCode) {
                            // Lines are joined without newlines, so a multi-line body arrives as
                            // one string.
                            try (BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()))) {
                            String line = "";
                            while ((line = in.readLine()) != null) {
                                redirectedUrl = redirectedUrl + line;
                            }
                            }
                            e.onNext(redirectedUrl);
                            break;
                        } else {
                            throw new ResultException(responseCode);
                        }
                        } finally {
                            conn.disconnect();
                        }
                    }
                } catch (Exception exception) {
                    e.onError(exception);
                }
                // In RxJava 2 the emitter ignores this onComplete once onError has already
                // terminated it.
                e.onComplete();
            }
        }).compose(HttpClientManager.wrapResponse()).subscribe(observer);
    }

    /**
     * 此方法简单的检查url
     */
    public static boolean isHttpUrl(String url) {
        return !TextUtils.isEmpty(url) && (url.contains("http") || url.contains("https"));
    }

}
