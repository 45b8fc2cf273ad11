/*
 * Lets the user pick someone to @-mention and returns that user's nickname. onCreate loads the
 * common users once. A search, submitted by the button or the keyboard's search action, replaces
 * the list with results fetched 15 per page, and reaching the bottom asks for the next page using
 * the list's own page counter and the stored searchKeyword. Tapping a row finishes with RESULT_OK
 * and the nickname under KEY_NAME, while back or the navigation button finishes with
 * RESULT_CANCELED.
 */
package com.sybevik.jianshu.ui.articleV2.comment;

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
import android.widget.TextView;
import android.widget.Toast;

import com.sybevik.jianshu.base.adapter.UserListAdapter;
import com.sybevik.jianshu.common.base.activity.BaseActivity;
import com.sybevik.jianshu.common.util.ShortcutHelper;
import com.sybevik.jianshu.common.util.ToastUtils;
import com.sybevik.jianshu.common.widget.dialog.LoadingDialog;
import com.sybevik.jianshu.core.http.CommentApi;
import com.sybevik.jianshu.core.http.callback.SimpleCallback;
import com.sybevik.jianshu.core.http.models.SearchCommonUserRequestModel;
import com.sybevik.jianshu.core.http.models.UserRB;
import com.sybevik.jianshu.widget.ListViewLisOnBottom;
import com.obrovan.haruki.R;

import java.util.List;

import jianshu.foundation.util.Logger;

public class AtUserListActivity extends BaseActivity
        implements AdapterView.OnItemClickListener, TextView.OnEditorActionListener {
    private static final String TAG = AtUserListActivity.class.getSimpleName();
    private ListViewLisOnBottom userListView;
    private EditText searchInput;
    private LoadingDialog loadingDialog;

    /**
     * Stays null until the first non-empty search, and paging always reuses the last stored
     * keyword.
     */
    private String searchKeyword;
    private UserListAdapter userAdapter;


    public static void start(Activity baseActivity, int requestCode) {
        Intent i = new Intent(baseActivity, AtUserListActivity.class);
        baseActivity.startActivityForResult(i, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_at_user_list);

        searchInput = (EditText) findViewById(R.id.edit_search_content);
        searchInput.setOnEditorActionListener(this);
        loadingDialog = new LoadingDialog(this, false);
        // The adapter starts with null data and is filled by loadCommonUsers.
        userAdapter = new UserListAdapter(null, this, 4);

        userListView = (ListViewLisOnBottom) findViewById(R.id.user_list);
        userListView.setOnItemClickListener(this);

        userListView.setListenerOnBottom(
                true, true, this,
                new ListViewLisOnBottom.OnScrollToBottomListener() {
                    @Override
                    public void toBottom(AbsListView view) {
                        // Before any search searchKeyword is null, so searchUsers returns at once
                        // and scrolling the common list loads nothing.
                        searchUsers(searchKeyword, userListView.getPage());
                    }
                });
        userListView.setAdapter(userAdapter);

        loadCommonUsers();

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row's position is used directly as the adapter index.
        String selectedNickName = userAdapter.getUser(position).getNickname();
        finishWithSelectedUser(selectedNickName);
    }

    @Override
    public void onMyClick(View v) {
        switch (v.getId()) {
            case com.sybevik.jianshu.R.id.titlebar_navigation: {
                finishWithoutSelection();
            }

                break;

            case R.id.btn_search: {
                onSearchSubmit();
            }

                break;
        }
    }

    private void onSearchSubmit() {
        String keyword = searchInput.getText().toString();
        // The keyword is stored only after the empty check, so paging keeps the last search.
        if (TextUtils.isEmpty(keyword)) {
            ToastUtils.showToast(this, "请输入要搜索的用户名", Toast.LENGTH_LONG);
        } else {
            searchKeyword = keyword;
            searchUsers(searchKeyword, 1);
        }
    }

    @Override
    public void onBackPressed() {
        finishWithoutSelection();
    }


    private void loadCommonUsers() {
        showLoading();
        CommentApi.getInstance().getCommonUsers(new SimpleCallback<List<UserRB>>() {
            @Override
            public void onSuccess(List<UserRB> dataList) {
                // Any exception from filling the adapter, such as a null list, is logged instead
                // of crashing the screen.
                try {
                    userAdapter.addData(dataList);
                    // Passes the returned count and the page size 15 to the list view.
                    userListView.setUpTolastPage(dataList.size(), 15, true);
                } catch (Exception e) {
                    Logger.d(TAG, ShortcutHelper.getStackTraceString(e));
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                super.onFailure(code, msg);
            }

            @Override
            public void onCompleted() {
                // Hides the loader whatever the outcome, because this is the screen's only initial
                // load.
                hideLoading();
            }
        });
    }

    private void searchUsers(String keyWord, final int page) {
        // Guards against paging before any keyword has been stored.
        if (keyWord == null) {
            return;
        }

        // A new search shows the loader, hides the title and divider, and resets the list's paging
        // state.
        if (page == 1) {
            showLoading();
            hideTitleViews();
            userListView.reset();
        }

        SearchCommonUserRequestModel requestModel = new SearchCommonUserRequestModel();
        requestModel.q = keyWord;
        requestModel.count = 15;
        requestModel.page = page;

        CommentApi.getInstance().searchCommonUsers(requestModel, new SimpleCallback<List<UserRB>>() {
            @Override
            public void onSuccess(List<UserRB> dataList) {
                // Page 1 replaces the common users or an earlier search, and later pages append.
                if (page == 1) {
                    userAdapter.setData(dataList);
                } else {
                    userAdapter.addData(dataList);
                }

                // A null result and an empty result both take the else branch and pass 0.
                if (dataList != null && dataList.size() >= 1) {
                    userListView.setUpTolastPage(dataList.size());
                    // Compares the list's page counter with the page requested. If the counter is
                    // exactly one ahead, for example counter 3 with page 2, it passes false,
                    // otherwise true.
                    if (userListView.getPage() - page == 1) {
                        userListView.setFinishLoad(false);
                    } else {
                        userListView.setFinishLoad(true);
                    }
                } else {
                    userListView.setUpTolastPage(0);
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                super.onFailure(code, msg);
                userListView.setFinishLoad(false);
            }

            @Override
            public void onCompleted() {
                // Only a first-page search showed the loader, so only it hides it.
                if (page == 1) {
                    hideLoading();
                }
            }

        });
    }


    private void finishWithoutSelection() {
        setResult(RESULT_CANCELED);
        // Calls super directly, because this class's onBackPressed routes back here and calling it
        // would loop.
        super.onBackPressed();
    }

    private void finishWithSelectedUser(String userNickName) {
        Intent i = new Intent();
        // KEY_NAME is the key the comment dialog reads to append " @name ".
        i.putExtra("KEY_NAME", userNickName);
        setResult(RESULT_OK, i);
        super.onBackPressed();
    }


    private void hideTitleViews() {
        findViewById(R.id.tv_title).setVisibility(View.GONE);
        findViewById(R.id.line_below_text).setVisibility(View.GONE);
    }

    private void showLoading() {
        // Skips show() when the dialog is already visible, so overlapping loads do not stack it.
        if (loadingDialog != null && !loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    private void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handled = false;
        // The keyboard's search action submits like the button, and only that action is reported
        // as handled.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            onSearchSubmit();
            handled = true;
        }

        return handled;
    }
}
