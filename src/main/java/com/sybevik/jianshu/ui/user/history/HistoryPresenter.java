/*
 * Fetches browsing history for one HistoryFragment and passes the results back to it, picking the
 * requests by the type read in attach. Type 0 loads a reading-rank summary, then pages through
 * records since local midnight today. Any other type pages through records up to local midnight.
 * Each callback acts only when the fragment is set and active, and attach must run before any
 * load.
 */
package com.sybevik.jianshu.ui.user.history;

import com.sybevik.jianshu.core.http.ApiManager;
import com.sybevik.jianshu.core.http.callback.DefaultHttpCallback;
import com.sybevik.jianshu.core.http.callback.HttpCallback;
import com.sybevik.jianshu.core.http.models.HistoryRB;
import com.sybevik.jianshu.core.http.models.ReadRankRB;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HistoryPresenter {

    HistoryFragment fragment;
    private int historyType;
    
    private void readHistoryType() {
        // Throws if the fragment has no arguments, so fragments must be built through
        // HistoryFragment.newInstance.
        historyType = fragment.getArguments().getInt("history_type");
    }
    
    public void attach(HistoryFragment fragment) {
        this.fragment = fragment;
        readHistoryType();
    }
    
    public void loadFirstPage() {
        // For type 0 the first page is requested only after the rank succeeds, from loadReadRank's
        // success callback; a failed rank leaves the list unrequested.
        if (historyType == 0) {
            loadReadRank();
        } else {
            loadPageMax(1, true);
        }
    }
    
    /**
     * Passes reload false so the fragment appends the page instead of replacing the list.
     */
    public void loadMore(int pageNo) {
        if (historyType == 0) {
            loadPageSince(pageNo, false);
        } else {
            loadPageMax(pageNo, false);
        }
    }
    
    public void loadPageSince(int pageNo, final boolean reload) {
        Map<String, String> params = new HashMap();
        // The page is sent only when it is positive; count fixes 15 records per page.
        if (pageNo > 0) {
            params.put("page", "" + pageNo);
        }
        params.put("count", "15");
        Calendar calendar = Calendar.getInstance();
        // Hour, minute and second are reset but milliseconds are not. Dividing by 1000 drops them,
        // so at 15:42:10.500 the value sent is exactly local midnight in seconds.
        calendar.set(java.util.Calendar.HOUR_OF_DAY, 0);
        calendar.set(java.util.Calendar.MINUTE, 0);
        calendar.set(java.util.Calendar.SECOND, 0);
        long time = calendar.getTimeInMillis();
        time = time / 1000; // 服务器的时间戳是以秒为单位的
        if (time > 0) {
            params.put("since", "" + time);
        }
        ApiManager.getInstance().getHistory(params, (HttpCallback) new DefaultHttpCallback<List<HistoryRB>>() {

            @Override
            public void onFailure(int i, String s) {
                super.onFailure(i, s);
                if (fragment != null && fragment.isActive()) {
                    fragment.onListLoadFinished(false, reload, null);
                }
            }

            @Override
            public void onSuccess(List<HistoryRB> datas) {
                if (fragment != null && fragment.isActive()) {
                    // A null list is reported as a failure, so the fragment shows retry or the
                    // loading-failed state.
                    if (datas != null) {
                        fragment.onListLoadFinished(true, reload, datas);
                    } else {
                        fragment.onListLoadFinished(false, reload, datas);
                    }
                }
            }
        });
    }

    public void loadReadRank() {
        ApiManager.getInstance().getReadRank((HttpCallback) new DefaultHttpCallback<ReadRankRB>() {
            @Override
            public void onSuccess(ReadRankRB readRankRB) {
                if (fragment != null && fragment.isActive()) {
                    // The header is shown first, then page 1 is loaded with reload true so the
                    // list is replaced rather than appended.
                    fragment.showReadRank(true, readRankRB.wordage, readRankRB.ranking);
                    loadPageSince(1, true);
                }
            }

            @Override
            public void onFailure(int i, String s) {
                super.onFailure(i, s);
                if (fragment != null && fragment.isActive()) {
                    // The -1 and null arguments are ignored by showReadRank when the first
                    // argument is false.
                    fragment.showReadRank(false, -1, null);
                }
            }
        });
    }

    public void loadPageMax(int pageNo, final boolean reload) {
        Map<String, String> params = new HashMap();
        if (pageNo > 0) {
            params.put("page", "" + pageNo);
        }
        params.put("count", "15");
        Calendar calendar = Calendar.getInstance();
        calendar.set(java.util.Calendar.HOUR_OF_DAY, 0);
        calendar.set(java.util.Calendar.MINUTE, 0);
        calendar.set(java.util.Calendar.SECOND, 0);
        long time = calendar.getTimeInMillis();
        time = time / 1000; // 服务器的时间戳是以秒为单位的
        if (time > 0) {
            // Same request as loadPageSince except that midnight is sent as max, selecting records
            // up to that time.
            params.put("max", "" + time);
        }
        ApiManager.getInstance().getHistory(params, (HttpCallback) new DefaultHttpCallback<List<HistoryRB>>() {

            @Override
            public void onFailure(int i, String s) {
                super.onFailure(i, s);
                if (fragment != null && fragment.isActive()) {
                    fragment.onListLoadFinished(false, reload, null);
                }
            }

            @Override
            public void onSuccess(List<HistoryRB> datas) {
                if (fragment != null && fragment.isActive()) {
                    if (datas != null) {
                        fragment.onListLoadFinished(true, reload, datas);
                    } else {
                        fragment.onListLoadFinished(false, reload, datas);
                    }
                }
            }
        });
    }
}
