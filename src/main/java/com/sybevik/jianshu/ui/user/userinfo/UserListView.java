/*
 * Callbacks a user-list screen implements so loading and empty states can be toggled and pages of
 * collections or users delivered, each with a feed flag.
 */
package com.sybevik.jianshu.ui.user.userinfo;

import com.sybevik.jianshu.core.http.models.CollectionAndNotebookListRsp;
import com.sybevik.jianshu.core.http.models.UserRB;

import java.util.List;

public interface UserListView {
    void showLoading();

    void hideLoading();

    void showEmpty();

    void showCollections(List<CollectionAndNotebookListRsp> data, boolean feed);

    void showUsers(List<UserRB> data, boolean feed);
}
