/*
 * Shows a paged list of the chat users returned for the signed-in account's id, fetched 15 per
 * page. reloadUsers resets the list view and fetches page 1, both at startup and on
 * pull-to-refresh. Scrolling to the bottom, or tapping retry after an error, loads the page number
 * that the list view reports from getPage. Page 1 replaces the adapter's items, later pages append
 * to them, and each batch's size is passed with 15 to setUpTolastPage. Tapping a row opens that
 * user's profile, and the search entry opens the chat-user search screen.
 */
package com.sybevik.jianshu.ui.messages.chat;

import android.os.Bundle;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.sybevik.jianshu.base.BaseActivity3;
import com.sybevik.jianshu.core.account.AccountManager;
import com.sybevik.jianshu.core.http.ApiClient;
import com.sybevik.jianshu.core.http.callback.HttpCallback;
import com.sybevik.jianshu.core.http.models.CommonRequestModel;
import com.sybevik.jianshu.core.http.models.UserRB;
import com.sybevik.jianshu.ui.messages.chat.adapter.ChatUserAdapter;
import com.sybevik.jianshu.ui.user.userinfo.UserCenterActivity;
import com.sybevik.jianshu.widget.ListViewLisOnBottom;
import com.obrovan.haruki.R;

import java.util.List;

public class ChatUsersActivity extends BaseActivity3 {
    private SwipeRefreshLayout refreshLayout;
    private ListViewLisOnBottom userListView;
    private ChatUserAdapter chatUserAdapter;
    /**
     * Read once in onCreate. Its id keys every request, so this screen expects a signed-in user.
     */
    private UserRB currentUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithTitlebar(R.layout.activity_chat_users);
        currentUser = AccountManager.getInstance().getUser();
        initView();
        reloadUsers();
    }

    @Override
    protected void initView() {
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipelayout_userlist);
        refreshLayout.setOnRefreshListener(refreshListener);
        userListView = (ListViewLisOnBottom) findViewById(R.id.listview_userlist);
        userListView.setOnItemClickListener(itemClickListener);
        userListView.setItemsCanFocus(true);
        userListView.setListenerOnBottom(true, true, this, scrollToBottomListener);
        chatUserAdapter = new ChatUserAdapter(this);
        userListView.setAdapter(chatUserAdapter);

        userListView.setReloadMoreDataErrorListener(new ListViewLisOnBottom.ReloadMoreData() {
            @Override
            public void onReload() {
                loadUsers(userListView.getPage());
            }
        });
    }

    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            reloadUsers();
        }
    };

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // position indexes the adapter's items directly, and the user's id is turned into a
            // string for UserCenterActivity.
            UserCenterActivity.start(ChatUsersActivity.this, "" + ((UserRB) chatUserAdapter.getItems().get(position)).id);
        }
    };

    @Override
    public void onMyClick(View v) {
        super.onMyClick(v);
        switch (v.getId()) {
            case R.id.text_search:
                SearchChatUserActivity.start(ChatUsersActivity.this);
                break;
        }
    }

    /**
     * Used both at startup and by the refresh listener. Because page 1 uses setItems, it replaces
     * whatever the adapter already holds.
     */
    private void reloadUsers() {
        userListView.reset();
        loadUsers(1);
    }

    private void loadUsers(final int page) {
        CommonRequestModel commonRequestModel = new CommonRequestModel();
        commonRequestModel.page = page;
        // This page size has to match the 15 that is passed to setUpTolastPage below.
        commonRequestModel.count = 15;
        ApiClient.getInstance().getChatUsers(currentUser.id + "", commonRequestModel, new HttpCallback() {
            @Override
            public void onSuccess(Object o) {
                // The callback delivers an Object, which is cast here to a list of UserRB.
                List<UserRB> users = (List) o;
                setUsers(users);
            }

            public void setUsers(List<UserRB> model) {
                // A null result leaves both the adapter and the list view's paging untouched.
                if (model != null) {
                    if (page > 1) {
                        chatUserAdapter.addItems(model);
                    } else {
                        chatUserAdapter.setItems(model);
                    }
                    userListView.setUpTolastPage(model.size(), 15);
                    // Only appended pages call setFinishLoad. Page 1 comes from the initial load
                    // or a refresh.
                    if (page > 1) {
                        userListView.setFinishLoad(true);
                    }
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                super.onFailure(code, msg);
                // A failure on page 1 is left to the base callback. A failure on a later page
                // shows the load-more error view, and its retry calls loadUsers with getPage.
                if (page > 1)
                    userListView.showLoadingMoreErrorView();
            }

            @Override
            public void onCompleted() {
                // Stops the pull-to-refresh indicator once the request is done.
                refreshLayout.setRefreshing(false);
            }
        });
    }

    ListViewLisOnBottom.OnScrollToBottomListener scrollToBottomListener = new ListViewLisOnBottom.OnScrollToBottomListener() {
        @Override
        public void toBottom(AbsListView view) {
            // Loads whatever page getPage reports, the same way the retry listener does.
            loadUsers(userListView.getPage());
        }
    };
}
