/*
 * Contract for fetching one page of search results for a keyword through ListCallback.
 */
package com.obrovan.wireless.search;

import android.content.Context;

import com.obrovan.jshulib.search.ListCallback;

/**
 * 从服务器请求搜索列表的接口
 */
public interface SearchRequester {
    void request(Context context, String keyword, int page, int per, ListCallback callback);
}
