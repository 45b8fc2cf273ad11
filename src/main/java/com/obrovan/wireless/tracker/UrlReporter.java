/*
 * Fires tracking URLs as plain requests and ignores the outcome. The Mon overloads and reportUrls
 * funnel each URL into reportUrl. That method picks an API service with a substring check and
 * subscribes with empty callbacks.
 */
package com.obrovan.wireless.tracker;

import android.text.TextUtils;

import com.sybevik.jianshu.core.http.HttpClientManager;
import com.sybevik.jianshu.core.http.callback.BaseResponseObserver;
import com.sybevik.jianshu.core.http.models.flow.Mon;

import io.reactivex.Observable;

import jianshu.foundation.util.CollectionUtils;

import okhttp3.ResponseBody;

import java.util.List;

public class UrlReporter {
    public static void reportClickUrls(Mon mon) {
        if (mon == null) {
            return;
        }
        reportUrls(mon.getClickUrls());
    }

    public static void reportImpressionUrls(Mon mon) {
        if (mon == null) {
            return;
        }
        reportUrls(mon.getImpressionUrls());
    }

    public static void reportUrls(List<String> urls) {
        // Null or empty lists send nothing; each URL is requested on its own, so an empty entry is
        // skipped without stopping the rest.
        if (CollectionUtils.isNotEmpty(urls)) {
            for (String clickUrl : urls) {
                reportUrl(clickUrl);
            }
        }
    }

    public static void reportUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Observable<ResponseBody> o;

        // URLs containing this substring anywhere go through getApiService(); all others go
        // through the plain API service.
        if (url.contains("jianshu")) {
            o = HttpClientManager.getApiService().requestUrl(url);
        }else {
            o = HttpClientManager.getInstance().getPlainApiService().requestUrl(url);
        }

        // Both callbacks are empty, so errors and responses are discarded.
        o.compose(HttpClientManager.<ResponseBody>wrapResponse())
                .subscribe(new BaseResponseObserver<ResponseBody>() {
                    @Override
                    public void onError(int code, String message, List<com.sybevik.jianshu.core.http.error.Error> errors) {

                    }

                    @Override
                    public void onSuccess(ResponseBody data) {

                    }
                });
    }
}
