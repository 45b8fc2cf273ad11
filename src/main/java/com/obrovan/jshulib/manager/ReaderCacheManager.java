package com.obrovan.jshulib.manager;

import java.util.HashMap;
import java.util.Map;

import jianshu.foundation.util.SettingsPrefs;

/**
 * Data cached while reading (articles, posts and their comments), dropped when the reader closes,
 * after a comment is sent and when the user clears the caches; also clears the search history.
 */
public class ReaderCacheManager {

    private static final ReaderCacheManager INSTANCE = new ReaderCacheManager();

    private final Map<String, Object> cache = new HashMap<>();

    public static ReaderCacheManager getInstance() {
        return INSTANCE;
    }

    public synchronized void clear() {
        cache.clear();
    }

    public void clearCache() {
        clear();
    }

    public void clearAll() {
        clear();
    }

    public void release() {
        clear();
    }

    public void onCommentSent() {
        clear();
    }

    /** Empties the stored search words (the key SearchHistoryStoreImpl reads). */
    public void clearSearchHistory() {
        SettingsPrefs.setString("search_words", "[]");
    }
}
