package com.sybevik.jianshu.ui.user.userinfo.presenters;

import com.sybevik.jianshu.core.http.ApiManager;
import com.sybevik.jianshu.core.http.callback.DefaultHttpCallback;
import com.sybevik.jianshu.core.http.models.CollectionAndNotebookListRsp;
import com.sybevik.jianshu.core.http.models.CommonRequestModel;
import com.sybevik.jianshu.core.http.models.UserRB;
import com.sybevik.jianshu.ui.user.userinfo.UserListView;

import java.util.HashMap;
import java.util.List;

/**
 * Loads one user's followed users (type 1001) or followed collections (1002), notebooks (1003)
 * and books (1004), page by page, for a UserListView. Page 1 replaces the list.
 */
public class CommonFollowedPresenter {

    private static final int PAGE_COUNT = 15;

    private final UserListView view;
    private final long userId;
    private boolean loading = false;

    public CommonFollowedPresenter(UserListView view, long userId) {
        this.view = view;
        this.userId = userId;
    }

    /**
     * Forgets a request still in flight, so the next page 1 is sent.
     */
    public void initialStatus() {
        loading = false;
    }

    public void requestUserFollowingListData(final int page) {
        if (loading) {
            return;
        }
        loading = true;
        CommonRequestModel model = new CommonRequestModel();
        model.page = page;
        model.count = PAGE_COUNT;
        ApiManager.getInstance().getUsersByModel(String.valueOf(userId), model, new DefaultHttpCallback<List<UserRB>>() {
            @Override
            public void onSuccess(List<UserRB> users) {
                if (page == 1 && (users == null || users.isEmpty())) {
                    view.showEmpty();
                }
                if (users != null) {
                    view.showUsers(users, page == 1);
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                super.onFailure(errorCode, errorMessage);
                view.hideLoading();
            }

            @Override
            public void onCompleted() {
                loading = false;
            }
        });
    }

    public void requestCommonFollowedListData(final int page, int followedType) {
        if (loading) {
            return;
        }
        loading = true;
        HashMap<String, String> params = new HashMap<>();
        params.put("types[]", typeOf(followedType));
        params.put("page", String.valueOf(page));
        params.put("count", String.valueOf(PAGE_COUNT));
        ApiManager.getInstance().getCollectionAndNotebooksById(userId, params, new DefaultHttpCallback<List<CollectionAndNotebookListRsp>>() {
            @Override
            public void onSuccess(List<CollectionAndNotebookListRsp> items) {
                if (page == 1 && (items == null || items.isEmpty())) {
                    view.showEmpty();
                }
                if (items != null) {
                    view.showCollections(items, page == 1);
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                super.onFailure(errorCode, errorMessage);
                view.hideLoading();
            }

            @Override
            public void onCompleted() {
                loading = false;
            }
        });
    }

    private static String typeOf(int followedType) {
        switch (followedType) {
            case 1002:
                return "collection";
            case 1004:
                return "book";
            default:
                return "notebook";
        }
    }
}
