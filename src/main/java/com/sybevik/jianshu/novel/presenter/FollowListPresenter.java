/*
 * Pages through the users that getCollectionUsers returns for one user id, twelve at a time, and
 * hands each page to the hosting activity's DataLoadCallback. It keeps first-page, end-of-list and
 * in-flight flags, and requestId discards responses made stale by refresh. The activity's
 * swipe-refresh indicator is shown for the first page and hidden when that page succeeds or any
 * request fails.
 */
package com.sybevik.jianshu.novel.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.sybevik.jianshu.common.base.activity.BaseJianShuActivity;
import com.sybevik.jianshu.common.base.interfaces.DataLoadCallback;
import com.sybevik.jianshu.core.http.ApiManager;
import com.sybevik.jianshu.core.http.callback.DefaultHttpCallback;
import com.sybevik.jianshu.core.http.models.CollectionTinyUser;
import com.sybevik.jianshu.novel.adapter.FollowListAdapter;

import java.util.List;

public class FollowListPresenter {

    private boolean firstPage = true;
    private boolean reachedEnd;
    private boolean loading = false;
    private int requestId;

    private DataLoadCallback<List<CollectionTinyUser>> listener;
    private String userId;
    private BaseJianShuActivity activity;

    public FollowListPresenter(Context context, FollowListAdapter adapter) {
        // The context must be a BaseJianShuActivity. The callback listener is taken from it only
        // if it also implements DataLoadCallback.
        if (context instanceof DataLoadCallback) {
            listener = (DataLoadCallback<List<CollectionTinyUser>>) context;
        }
        activity = (BaseJianShuActivity) context;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void loadPage(int page) {
        // Nothing loads until setUserId has given a non-empty id; a reached end or a request in
        // flight also makes the call a no-op.
        if (TextUtils.isEmpty(userId) || reachedEnd || loading) {
            return;
        }

        if (firstPage) {
            activity.showSwipeRefreshLayout();
        }
        loading = true;
        // Each request captures its own number. A later request, such as the one refresh starts,
        // bumps the counter, so the older callbacks see a mismatch and return.
        final int id = ++requestId;
        ApiManager.getInstance().getCollectionUsers(
                String.valueOf(userId),
                page, 12,
                new DefaultHttpCallback<List<CollectionTinyUser>>() {
                    @Override
                    public void onCompleted() {
                        if (id != requestId) {
                            return;
                        }
                        listener.onGetDataCompleted();
                        loading = false;
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        if (id != requestId) {
                            return;
                        }
                        activity.hideSwipeRefreshLayout();
                        listener.onGetDataFailed();
                    }

                    @Override
                    public void onSuccess(List<CollectionTinyUser> users) {
                        if (id != requestId) {
                            return;
                        }
                        // firstPage doubles as isRefresh and tells the listener to replace its
                        // list rather than append.
                        listener.onGetDataSuccessed(users, firstPage);
                        if (firstPage) {
                            activity.hideSwipeRefreshLayout();
                            firstPage = false;
                        }

                        // An empty or null page stops paging until refresh resets reachedEnd.
                        if (users == null || users.isEmpty()) {
                            reachedEnd = true;
                        }
                    }
                });
    }

    /**
     * Clears loading so a new page 1 can start even while an older request is still running.
     */
    public void refresh() {
        firstPage = true;
        reachedEnd = false;
        loading = false;

        loadPage(1);
    }
}
