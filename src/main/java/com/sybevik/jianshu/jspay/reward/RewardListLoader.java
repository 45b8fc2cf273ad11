/*
 * Loads pages of a note's rewards as raw response strings and passes them to the
 * ErrorResultCallback set through setCallback. The endpoint is built once from the note id, and
 * each loadPage call appends page and count query parameters. Call setCallback before loadPage,
 * because a response that arrives with no callback set is dropped.
 */
package com.sybevik.jianshu.jspay.reward;

import android.content.Context;

import java.io.IOException;

import com.sybevik.jianshu.core.http.ApiManager;
import com.sybevik.jianshu.core.http.callback.DefaultHttpCallback;
import com.sybevik.jianshu.core.http.endpoint.ApiHost;

import jianshu.foundation.callback.ErrorResultCallback;
import okhttp3.ResponseBody;

/** 赞赏列表加载器 */
public class RewardListLoader {
    private final String baseUrl;
    /**
     * Page size sent with every request; the two-argument constructor uses 15.
     */
    private final int count;

    private ErrorResultCallback<String, String> callback;

    public RewardListLoader(Context context, final long noteId) {
        this(context, noteId, 15);
    }

    public RewardListLoader(Context context, final long noteId, final int count) {
        this.count = count;
        // For example, note 42 gives API_BASE_URL + "/v3/notes/42/rewards".
        this.baseUrl = ApiHost.API_BASE_URL + "/v3/notes/" + noteId + "/rewards";
    }

    public void setCallback(ErrorResultCallback<String, String> callback) {
        this.callback = callback;
    }

    /**
     * 根据页码加载数据
     */
    public void loadPage(final int page) {
        final String url = buildUrl(page, count);
        ApiManager.getInstance().getResponseByStr(url, new DefaultHttpCallback<ResponseBody>() {
            @Override public void onSuccess(ResponseBody result) {
                try {
                    // The body is read fully as a string and trimmed before delivery.
                    if (callback != null) callback.success(result.string().trim());
                } catch (IOException e) {
                    e.printStackTrace();
                    // An IOException while reading the body is reported as a failure with an empty
                    // message.
                    callback.fail("");
                }
            }

            @Override public void onFailure(int errCode, String errMsg) {
                if (callback != null) callback.fail(errMsg);
            }
        });
    }

    private String buildUrl(int page, int count) {
        StringBuilder sb = new StringBuilder();
        // For example, page 2 with count 15 appends "?page=2&count=15".
        sb.append(baseUrl).append("?page=").append(page).append("&count=").append(count);
        return sb.toString();
    }
}
