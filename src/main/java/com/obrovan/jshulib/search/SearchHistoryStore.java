/*
 * Loads and saves the list of past search keywords for a given context.
 */
package com.obrovan.jshulib.search;

import android.content.Context;

import java.util.List;

/**
 *      历史搜索词
 */

public interface SearchHistoryStore {
    List<String> loadHistory(Context context);

    void saveHistory(Context context, String keyword);


}
