/*
 * Contract for fetching one page of search results for a keyword in a given sort order.
 */
package com.obrovan.wireless.search;

import android.content.Context;

import com.obrovan.jshulib.search.ListCallback;

/**
 * 从服务器请求搜索列表的接口类
 */
public interface SearchingRequester
{
    void request(Context context, String keyword, String order, int page, int per, ListCallback callback);
}
