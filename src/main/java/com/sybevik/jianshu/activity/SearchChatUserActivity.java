/*
 * Searches users by keyword and pages through the results in a list that loads more when scrolled
 * to the bottom. A search starts from the keyboard's search action or the search icon. It
 * URL-encodes the typed text into keyword, resets the list and loads page 1. Later pages reuse
 * that keyword with the page number the list reports. Page 1 replaces the adapter items and later
 * pages append to them. Tapping a row opens that user's center screen.
 */
package com.sybevik.jianshu.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.sybevik.jianshu.BaseActivity2;
import com.sybevik.jianshu.adapter.UserListAdapter;
import com.sybevik.jianshu.api.PagedApi;
import com.sybevik.jianshu.api.UserApi;
import com.sybevik.jianshu.entity.UserRB;
import com.sybevik.jianshu.util.LogUtil;
import com.sybevik.jianshu.util.ToastUtil;
import com.sybevik.jianshu.widget.ListViewLisOnBottom;
import com.obrovan.haruki.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

public class SearchChatUserActivity extends BaseActivity2 {

    private SwipeRefreshLayout refreshLayout;
    private ListViewLisOnBottom userList;
    private UserListAdapter adapter;
    private EditText searchInput;

    /**
     * Holds the already URL-encoded text. It is shared by the first-page load and the scroll
     * loads, so a new search changes what later scroll loads fetch.
     */
    private String keyword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_chat_users);
        initView();
    }

    @Override
    protected void initView() {
        super.initView();
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipelayout_userlist);
        userList = (ListViewLisOnBottom) findViewById(R.id.listview_userlist);
        userList.setOnItemClickListener(itemClickListener);
        userList.setItemsCanFocus(true);
        userList.setListenerOnBottom(true, true, this, scrollListener);
        adapter = new UserListAdapter(this);
        userList.setAdapter(adapter);

        searchInput = (EditText) findViewById(R.id.edit_search_content);
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                LogUtil.debug(this, " actionID = " + actionId + " KeyEvent = " + event);

                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search();
                }
                // Returning false leaves the event unconsumed, so the editor's default handling
                // still runs after the search.
                return false;
            }
        });

        // This is the same view as searchInput, looked up again only to set its hint.
        EditText editText = (EditText) findViewById(R.id.edit_search_content);
        if (editText != null) {
            editText.setHint("搜索好友");
        }
    }

    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

            // The row position indexes the adapter's items directly, and the user id is passed as
            // text.
            UserCenterActivity.start(SearchChatUserActivity.this, adapter.getItems().get(position).id + "");
        }
    };

    ListViewLisOnBottom.OnScrollToBottomListener scrollListener = new ListViewLisOnBottom.OnScrollToBottomListener() {

        @Override
        public void toBottom(AbsListView absListView) {

            // The list itself tracks which page number to request next.
            int page = userList.getPage();
            loadUsers(page);
        }
    };


    @Override
    public void onMyClick(View v) {
        super.onMyClick(v);

        switch (v.getId()) {

            case R.id.titlebar_navigation:

                onBackPressed();
                break;
            case R.id.img_search:
                search();
                break;
        }
    }

    private void search() {
        // Empty text shows a toast and leaves both keyword and the list untouched.
        if (TextUtils.isEmpty(searchInput.getText())) {
            ToastUtil.show(this, R.string.search_keyword_empty, -1);
        } else {
            keyword = searchInput.getText().toString();
            try {
                // Encoded once here, e.g. "a b" becomes "a+b". If the encoding threw, the raw text
                // would be kept.
                keyword = URLEncoder.encode(keyword, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            reloadFirstPage();
        }
    }

    private void reloadFirstPage() {
        // Clears the list's paging state before page 1 is requested.
        userList.reset();
        loadUsers(1);
    }

    private void loadUsers(int page) {

        // The request asks for 15 users per page, and the list is told the same size when judging
        // the last page.
        int page_size_api = 15;
        int page_size_list = 15;
        UserApi.searchUsers(keyword, page, page_size_api, refreshLayout, new PagedApi.PagedCallback<Boolean, Integer, List<UserRB>>() {

            @Override
            public void onData(List<UserRB> userRBs) {

                // Page 1 replaces the adapter's items, so a new search never shows the previous
                // results; higher pages append.
                if (page > 1) {
                    adapter.addItems(userRBs);
                } else {
                    adapter.setItems(userRBs);
                }
                // Gives the list the returned count and the page size of 15 so it can compare
                // them.
                userList.setUpTolastPage(userRBs.size(), page_size_list);
            }

            @Override
            public void onTotalCount(Integer integer) {

            }

            @Override
            public void onFinishLoad(Boolean aBoolean) {
                // Only scroll loads (page above 1) report their finish to the list's load-more
                // state.
                if (page > 1) {
                    userList.setFinishLoad(aBoolean);
                }
            }
        });
    }

    public static void start(Activity activity) {
        Intent intent = new Intent(activity, SearchChatUserActivity.class);
        // Opened for result with request code 2220.
        activity.startActivityForResult(intent, 2220);
    }
}
