/*
 * Lists the accounts the current user follows, and can search all users, so the user can pick who
 * receives the content in the KEY_DATA extra. Both modes fetch pages of 15 UserRB items: page 1
 * builds a fresh FriendListAdapter, and later pages append to it. The isSearching flag, set by
 * searchUsers, decides whether requestData (used by load-more, reload and pull-to-refresh) fetches
 * the following list or runs the search with the stored keyword. Picking a user opens
 * ShareChatMessageDialog; its callback sets RESULT_OK and finishes, and ChatUserListActivity acts
 * on that result in onActivityResult.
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
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.sybevik.jianshu.common.base.activity.BaseJianShuActivity;
import com.sybevik.jianshu.common.util.SafeToast;
import com.sybevik.jianshu.common.util.ViewUtils;
import com.sybevik.jianshu.common.view.ListViewLisOnBottom;
import com.sybevik.jianshu.core.http.ApiManager;
import com.sybevik.jianshu.core.http.callback.DefaultHttpCallback;
import com.sybevik.jianshu.core.http.endpoint.ApiHost;
import com.sybevik.jianshu.core.http.models.SearchCommonUserRequestModel;
import com.sybevik.jianshu.core.http.models.UserRB;
import com.sybevik.jianshu.core.user.UserSessionManager;
import com.sybevik.jianshu.ui.messages.chat.adapter.FriendListAdapter;
import com.sybevik.jianshu.ui.messages.chat.dialog.ShareChatMessageDialog;
import com.obrovan.haruki.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.List;

import jianshu.foundation.callback.SingleCallback;
import jianshu.foundation.util.APIUtil;
import jianshu.foundation.util.KeyboardUtil;

public class MyFriendsListActivity extends BaseJianShuActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

    private ListViewLisOnBottom listView;
    private FriendListAdapter friendsAdapter;
    private ImageButton backButton;
    private SwipeRefreshLayout swipeRefreshLayout;
    private AutoCompleteTextView searchEditText;
    /**
     * Last submitted search text; it is reused for every later page of the same search until
     * search() stores a new one.
     */
    protected String keyword;
    /**
     * Set true by searchUsers. Once a search has run, requestData sends paging and pull-to-refresh
     * to the search instead of the following list.
     */
    private boolean isSearching;
    /**
     * Following-list URL ending in '?', built in loadFollowingList; requestData adds the common
     * parameters, the count and the page to it on each call.
     */
    private String url;
    private String keyData;

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        @SensorsDataInstrumented
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // 检查是否快速点击
            if (ViewUtils.isRapidClick()) {
                SensorsDataAutoTrackHelper.trackListView(parent, view, position);
                return;
            }
            UserRB userRB = (UserRB) parent.getItemAtPosition(position);
            if (userRB != null) {
                ShareChatMessageDialog shareChatMessageDialog = new ShareChatMessageDialog(MyFriendsListActivity.this, keyData, userRB.id, userRB.nickname, userRB.avatar);
                shareChatMessageDialog.setCallback(new SingleCallback<Boolean>() {
                    @Override
                    public void onCallback(Boolean data) {
                        // RESULT_OK tells the launching ChatUserListActivity to close as well.
                        MyFriendsListActivity.this.setResult(RESULT_OK);
                        MyFriendsListActivity.this.finish();
                    }
                });
                shareChatMessageDialog.show();
            }
            SensorsDataAutoTrackHelper.trackListView(parent, view, position);
        }
    };

    ListViewLisOnBottom.OnBottomLoadListener loadMoreListener = new ListViewLisOnBottom.OnBottomLoadListener() {

        @Override
        public void onLoadMore(AbsListView view) {
            requestData(listView.getPage());
        }
    };

    private void search() {
        // Empty text shows a toast and leaves the keyword, the mode and the list unchanged.
        if (TextUtils.isEmpty(searchEditText.getText())) {
            SafeToast.showResId(this, R.string.search_keyword_empty);
            return;
        }
        keyword = searchEditText.getText().toString();
        KeyboardUtil.hideKeyboard(searchEditText);
        // Paging is reset before page 1 is requested, so load-more starts again from the first
        // search page.
        listView.resetLoadMore();
        searchUsers(1);
    }

    private void loadFollowingList() {
        // The current user id is read here, and url keeps that value until this method runs again.
        url = ApiHost.apiBaseUrl + "/v1/users/" + UserSessionManager.getInstance().getCurrentUserId() + "/following?";
        // Shows the indicator for the first load; the request's onCompleted turns it off.
        swipeRefreshLayout.setRefreshing(true);
        requestData(1);
    }

    private void requestData(final int page) {
        // Search mode ignores url and sends the stored keyword again with the given page.
        if (isSearching) {
            searchUsers(page);
        } else {
            String requestUrl = APIUtil.buildCommonUrl(url);
            requestUrl = APIUtil.appendCount(requestUrl, 15);
            // The page goes last, after '&'; for example, page 3 ends the request URL in
            // '&page=3'.
            requestUrl = requestUrl + "&page=" + page;
            ApiManager.getInstance().getSuggestedUsers(requestUrl, new DefaultHttpCallback<List<UserRB>>() {
                @Override
                public void onCompleted() {
                    // Clears the indicator after success or failure, whether loadFollowingList or
                    // a pull started it.
                    if (swipeRefreshLayout.isRefreshing()) {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }

                @Override
                public void onFailure(int code, String message) {
                    super.onFailure(code, message);
                    listView.showReloadButton();
                }

                @Override
                public void onSuccess(List<UserRB> users) {
                    // Page 1 swaps in a new adapter and drops the rows of the previous mode or
                    // refresh; later pages need the adapter created by an earlier page-1 success.
                    if (page > 1) {
                        listView.setFinishLoad(true);
                    } else {
                        friendsAdapter = new FriendListAdapter(MyFriendsListActivity.this);
                        listView.setAdapter(friendsAdapter);
                    }
                    // Rows are added straight to the adapter's list, so they only appear after the
                    // notifyDataSetChanged call below.
                    friendsAdapter.getFriends().addAll(users);
                    listView.updateUpToLastPage(users.size());
                    friendsAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    protected void initView() {
        searchEditText = findViewById(com.sybevik.jianshu.R.id.edit_content);
        searchEditText.setHint("搜索所有简书好友");
        swipeRefreshLayout = findViewById(R.id.refresh_ly);
        swipeRefreshLayout.setOnRefreshListener(this);
        listView = findViewById(R.id.listview_userlist);
        listView.setItemsCanFocus(true);
        listView.setupLoadMore(true, true, this, loadMoreListener);
        listView.setOnItemClickListener(itemClickListener);
        listView.setReloadMoreDataErrorListener(new ListViewLisOnBottom.OnReloadListener() {
            @Override
            public void onReload() {
                requestData(listView.getPage());
            }
        });
        backButton = findViewById(com.sybevik.jianshu.R.id.ib_back);
        ImageView searchImage = findViewById(com.sybevik.jianshu.R.id.img_search);
        backButton.setOnClickListener(this);
        searchImage.setOnClickListener(this);

        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search();
                }
                // Returning false leaves the action unconsumed after search() has been started.
                return false;
            }
        });
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        // 检查是否快速点击
        if (ViewUtils.isRapidClick()) {
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
            return;
        }

        if (view.getId() == com.sybevik.jianshu.R.id.ib_back) {
            KeyboardUtil.hideKeyboard(searchEditText);
            finish();
        } else if (view.getId() == com.sybevik.jianshu.R.id.img_search) {
            search();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_my_friend_list_layout);
        keyData = getIntent().getStringExtra("KEY_DATA");
        // initView must run first, because loadFollowingList uses swipeRefreshLayout and
        // requestData uses listView.
        initView();
        loadFollowingList();
    }

    @Override
    public void onRefresh() {
        // A pull restarts paging at page 1 in whichever mode isSearching selects.
        listView.resetLoadMore();
        requestData(1);
    }

    private void searchUsers(final int page) {
        // The mode switches before the request is sent, so a load-more or reload issued while it
        // is in flight also goes to the search.
        isSearching = true;
        SearchCommonUserRequestModel searchObject = new SearchCommonUserRequestModel();
        searchObject.q = keyword;
        searchObject.count = 15;
        searchObject.page = page;
        ApiManager.getInstance().searchUsers(searchObject, new DefaultHttpCallback<List<UserRB>>() {

            @Override
            public void onCompleted() {
                if (swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                }
            }

            @Override
            public void onFailure(int code, String message) {
                super.onFailure(code, message);
                listView.showReloadButton();
            }

            @Override
            public void onSuccess(List<UserRB> users) {
                // Page 1 replaces the adapter with a fresh one; later pages append to the current
                // one and finish the bottom load.
                if (page > 1) {
                    friendsAdapter.getFriends().addAll(users);
                    listView.setFinishLoad(true);
                } else {
                    friendsAdapter = new FriendListAdapter(MyFriendsListActivity.this);
                    listView.setAdapter(friendsAdapter);
                    friendsAdapter.getFriends().addAll(users);
                }
                listView.updateUpToLastPage(users.size());
                friendsAdapter.notifyDataSetChanged();
            }
        });
    }

    public static void start(Activity activity, String keyData) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, MyFriendsListActivity.class);
        intent.putExtra("KEY_DATA", keyData);
        // Started for a result with request code 256, so the caller's onActivityResult sees the
        // RESULT_OK set after a share; that call needs an Activity rather than a Context.
        activity.startActivityForResult(intent, 256);
    }
}
