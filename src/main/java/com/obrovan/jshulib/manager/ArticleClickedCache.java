/*
 * Remembers the ids of articles the user has tapped in one process-wide, insertion-ordered set
 * that is mirrored into SharedPreferences. getClickedIds reloads that set from the stored
 * preferences and returns it. markClicked, clear and removeAll change the set in memory and then
 * call saveToPrefs, which writes a copy through an Rx stream on the schedulers from RxSchedulers.
 * Once the set grows past 60 ids, its oldest entries are trimmed so that 30 remain.
 */
package com.obrovan.jshulib.manager;

import android.content.Context;
import android.content.SharedPreferences;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import com.sybevik.jianshu.common.AppContext;
import jianshu.foundation.event.RxSchedulers;
import jianshu.foundation.util.LogUtil;

/**
 * 文章是否被点击过。
 */
public class ArticleClickedCache {
    private static ArticleClickedCache instance;
    /**
     * Static and shared by every caller; the synchronized wrapper guards single calls, but
     * iterating over it needs an explicit lock on the set, as isClicked takes.
     */
    private static final Set<String> clickedIds = Collections.synchronizedSet(new LinkedHashSet<String>());
    private SharedPreferences prefs;

    private ArticleClickedCache() {
        prefs = AppContext.getContext().getSharedPreferences("ArticleListClickedCache", Context.MODE_PRIVATE);
    }

    /**
     * Double-checked creation: the lock is taken only while the instance is still null.
     */
    public static ArticleClickedCache getInstance() {
        if (instance == null) {
            synchronized (ArticleClickedCache.class) {
                if (instance == null) {
                    instance = new ArticleClickedCache();
                }
            }
        }
        return instance;
    }

    /**
     * Replaces the in-memory ids with the stored ones when any are stored, and returns the live
     * set rather than a copy; if nothing is stored, the memory contents stay as they are.
     */
    public synchronized Set<String> getClickedIds() {
        Set<String> set = prefs.getStringSet("ArticleListCacheKey", null);
        if (set != null) {
            clickedIds.clear();
            clickedIds.addAll(set);
        }
        return clickedIds;
    }

    private synchronized void saveToPrefs(final Set<String> ids) {
        final Set<String> snapshot;
        // The copy is taken under the set's own lock so the later background write cannot see
        // changes made after this call.
        synchronized (ids) {
            snapshot = new LinkedHashSet<String>(ids);
        }
        Observable.create(new ObservableOnSubscribe<Set<String>>() {
            @Override
            public void subscribe(ObservableEmitter<Set<String>> e) throws Exception {
                try {
                    SharedPreferences.Editor editor = prefs.edit();
                    // clear() wipes every key in this preferences file before the single set key
                    // is written back; apply() then commits asynchronously.
                    editor.clear();
                    editor.putStringSet("ArticleListCacheKey", snapshot).apply();
                } catch (Exception ext) {
                    ext.printStackTrace();
                }
            }
        }).compose(RxSchedulers.applySchedulers()).subscribe();
    }

    /**
     * Does a linear scan under the set's lock; a null id never matches because equals(null) is
     * false.
     */
    public boolean isClicked(String id) {
        synchronized (clickedIds) {
            try {
                boolean isBeHit = false;
                for (String cacheId : clickedIds) {
                    if (cacheId != null && cacheId.equals(id)) {
                        isBeHit = true;
                        LogUtil.logInfo("ArticleListClickedCacheManager", "isBeHit = true");
                        break;
                    }
                }
                return isBeHit;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }
    }

    public synchronized void markClicked(String id) {
        LogUtil.logInfo("ArticleListClickedCacheManager", "put id = " + id);
        LogUtil.logInfo("ArticleListClickedCacheManager", "size = " + clickedIds.size());
        // Example: at 61 entries, the loop removes the 31 oldest ids, leaving 30. The id passed to
        // a call that trims is then added.
        if (clickedIds.size() > 60) {
            // Trim the oldest entries down to 30
            Iterator<String> it = clickedIds.iterator();
            while (it.hasNext()) {
                it.next();
                if (clickedIds.size() == 30) {
                    break;
                }
                it.remove();
            }
            // Adding an id that is already present does not move it to the newest position,
            // because LinkedHashSet keeps the original insertion order.
            clickedIds.add(id);
        } else {
            clickedIds.add(id);
        }

        saveToPrefs(clickedIds);
    }

    public void clear() {
        if (clickedIds != null) {
            clickedIds.clear();
        }
        // Saving the empty set also empties the stored copy.
        saveToPrefs(clickedIds);
    }

    public void removeAll(List<String> list) {
        if (null == list || list.isEmpty()) return;
        try {
            for (String string : list) {
                if (clickedIds != null) {
                    Iterator<String> it = clickedIds.iterator();
                    while (it.hasNext()) {
                        String s = it.next();
                        if (string.equals(s)) {
                            it.remove();
                            LogUtil.logInfo("ArticleListClickedCacheManager", "remove article clicked cache id = " + s);
                        }
                    }
                }
            }
            // Saves once, after all of the ids in the list have been removed.
            saveToPrefs(clickedIds);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
