/*
 * Searches users by keyword and shows the results in a paged list of 15 per page. onCreate loads
 * page 1 with no keyword. search(), triggered by the keyboard search key or the search image,
 * stores the keyword and restarts at page 1 with the refresh indicator showing. Load-more and the
 * reload button both call loadUsers with the list view's current page, keeping the same keyword
 * across pages. Tapping a row opens that user's UserCenterActivity, while the adapter's own
 * user-click listener starts a chat through ChatMessagesActivity.
 */
package com.sybevik.jianshu.ui.messages.chat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.sybevik.jianshu.activity.ChatMessagesActivity;
import com.sybevik.jianshu.common.base.activity.BaseJianShuActivity;
import com.sybevik.jianshu.common.util.SafeToast;
import com.sybevik.jianshu.common.util.ViewUtils;
import com.sybevik.jianshu.common.view.ListViewLisOnBottom;
import com.sybevik.jianshu.core.http.ApiManager;
import com.sybevik.jianshu.core.http.callback.DefaultHttpCallback;
import com.sybevik.jianshu.core.http.models.UserRB;
import com.sybevik.jianshu.ui.messages.chat.adapter.ChatUserListAdapter;
import com.sybevik.jianshu.ui.user.userinfo.UserCenterActivity;
import com.obrovan.haruki.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jianshu.foundation.util.KeyboardUtil;

public class SearchChatUserActivity extends BaseJianShuActivity {

    /**
     * Null until the first search; loadUsers leaves out the q parameter while it is empty.
     */
    protected String keyword;
    protected ListViewLisOnBottom listView;
    protected ChatUserListAdapter userAdapter;
    private ImageButton backButton;
    private EditText searchEditText;
    private SwipeRefreshLayout swipeRefreshLayout;

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        @SensorsDataInstrumented
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // 检查是否快速点击
            if (ViewUtils.isRapidClick()) {
                SensorsDataAutoTrackHelper.trackListView(parent, view, position);
                return;
            }
            // Finds the user by position in the adapter's list and passes the id as a string.
            UserCenterActivity.start(SearchChatUserActivity.this, userAdapter.getUsers().get(position).id + "");
            SensorsDataAutoTrackHelper.trackListView(parent, view, position);
        }
    };

    public ListViewLisOnBottom.OnBottomLoadListener loadMoreListener = new ListViewLisOnBottom.OnBottomLoadListener() {

        @Override
        public void onLoadMore(AbsListView view) {
            loadUsers(listView.getPage());
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_chat_users);
        initView();
        initData();
    }

    private void search() {
        // Empty input shows a toast and keeps the current keyword and results.
        if (TextUtils.isEmpty(searchEditText.getText())) {
            SafeToast.showResId(this, R.string.search_keyword_empty);
            return;
        }
        keyword = searchEditText.getText().toString();
        KeyboardUtil.hideKeyboardFor(this, searchEditText);
        requestData();
    }

    private void showRefreshing() {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(true);
        }
    }

    protected void loadUsers(final int page) {
        Map<String, String> params = new HashMap<>();
        // Without a keyword the request carries only page and count; for example, the first load
        // sends page=1 and count=15.
        if (!TextUtils.isEmpty(keyword)) {
            params.put("q", keyword);
        }
        params.put("page", String.valueOf(page));
        params.put("count", String.valueOf(15));

        ApiManager.getInstance().getUsersByMap(params, new DefaultHttpCallback<List<UserRB>>() {

            @Override
            public void onCompleted() {
                // Only page 1 touches the refresh layout: it hides the indicator and disables the
                // swipe gesture.
                if (page == 1) {
                    hideRefreshing();
                    disableRefresh();
                }
            }

            @Override
            public void onFailure(int code, String message) {
                // Rows already shown stay in place; the reload button retries the same page.
                listView.showReloadButton();
            }

            @Override
            public void onSuccess(List<UserRB> users) {
                // A null body is treated as an empty page, so the size passed to the list view
                // below is 0.
                if (users == null) {
                    users = new ArrayList<UserRB>();
                }
                // Page 1 replaces the adapter's users; later pages append and end the bottom load.
                if (page > 1) {
                    userAdapter.addUsers(users);
                    listView.setFinishLoad(true);
                } else {
                    userAdapter.setUsers(users);
                }
                listView.updateUpToLastPage(users.size());
            }
        });
    }

    public void initData() {
        loadUsers(1);
    }

    @Override
    protected void initView() {
        super.initView();;
        swipeRefreshLayout = findViewById(R.id.swipelayout_userlist);
        listView = findViewById(R.id.listview_userlist);
        listView.setOnItemClickListener(itemClickListener);
        listView.setItemsCanFocus(true);
        listView.setupLoadMore(true, true, this, loadMoreListener);
        userAdapter = new ChatUserListAdapter(this);
        // Must run after userAdapter is created, because it registers the listener on the adapter.
        setItemClickHandler();
        listView.setAdapter(userAdapter);
        listView.setReloadMoreDataErrorListener(new ListViewLisOnBottom.OnReloadListener() {
            @Override
            public void onReload() {
                loadUsers(listView.getPage());
            }
        });

        searchEditText = findViewById(R.id.edit_search_content);
        backButton = findViewById(com.sybevik.jianshu.R.id.titlebar_navigation);
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search();
                }
                return false;
            }
        });

        if (searchEditText != null) {
            searchEditText.setHint("搜索好友");
        }
    }

    protected void disableRefresh() {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setEnabled(false);
        }
    }

    protected void hideRefreshing() {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    public void setItemClickHandler() {
        userAdapter.setOnUserClickListener(new ChatUserListAdapter.ChatUserViewHolder.OnUserClickListener() {
            @Override
            public void onUserClick(View v, UserRB userRB) {
                ChatMessagesActivity.startChat(SearchChatUserActivity.this, userRB);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onMyClick(View view) {
        int id = view.getId();
        // The search image starts a search, the navigation button goes back and then hides the
        // keyboard, and other ids are ignored.
        if (id != com.sybevik.jianshu.R.id.img_search) {
            if (id == com.sybevik.jianshu.R.id.titlebar_navigation) {
                onBackPressed();
                KeyboardUtil.hideKeyboardFor(this, backButton);
            }
        } else {
            search();
        }
    }

    protected void requestData() {
        // Paging is reset first so a new keyword starts at page 1; the indicator is shown after
        // the request has been issued.
        listView.resetLoadMore();
        loadUsers(1);
        showRefreshing();
    }

    public static void start(Activity activity) {
        Intent intent = new Intent(activity, SearchChatUserActivity.class);
        // Started for a result with request code 2220; this class sets no result.
        activity.startActivityForResult(intent, 2220);
    }
}
