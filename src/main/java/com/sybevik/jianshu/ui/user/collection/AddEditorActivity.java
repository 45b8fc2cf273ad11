/*
 * Lets the signed-in user pick one user to add as a co-editor, and returns that user to the caller
 * as the activity result. On open it loads the signed-in user's default follow list (first page,
 * up to 200). A keyword search, started from the search icon or the keyboard's search action,
 * replaces that list with up to 15 matches. The hasSearchResults flag is shared between the two
 * loads, so a follow list that arrives after a non-empty search is dropped. Tapping any row, from
 * either list, finishes the screen with that user.
 */
package com.sybevik.jianshu.ui.user.collection;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sybevik.jianshu.common.base.activity.BaseJianShuActivity;
import com.sybevik.jianshu.common.widget.dialogs.CancelableProgressDialog;
import com.sybevik.jianshu.core.http.ApiManager;
import com.sybevik.jianshu.core.http.callback.DefaultHttpCallback;
import com.sybevik.jianshu.core.http.models.CommonRequestModel;
import com.sybevik.jianshu.core.http.models.SearchCommonUserRequestModel;
import com.sybevik.jianshu.core.http.models.UserRB;
import com.sybevik.jianshu.core.user.UserSessionManager;
import com.sybevik.jianshu.jsuser.R;
import com.sybevik.jianshu.ui.user.collection.adapters.CollectionCoeditorAdapter;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.List;

/**
 * 添加作者
 */

public class AddEditorActivity extends BaseJianShuActivity implements View.OnClickListener {
    /**
     * Extra key for the chosen UserRB in the result Intent; CollectionCoEditorsListActivity reads
     * it back with getSerializableExtra.
     */
    public static final String KEY_CO_EDITOR = "KEY_CO_EDITOR";

    private EditText searchInput;
    private ListView userListView;
    private CancelableProgressDialog loadingDialog;
    private CollectionCoeditorAdapter searchAdapter;

    private UserRB currentUser;
    /**
     * Set by the first non-empty search and never reset, so after that the follow list is never
     * shown again on this screen.
     */
    private boolean hasSearchResults = false;

    /**
     * The caller gets reqCode back with RESULT_OK plus the user, or RESULT_CANCELED when the title
     * bar navigation button is pressed.
     */
    public static void start(Activity activity, int reqCode) {
        Intent intent = new Intent(activity, AddEditorActivity.class);
        activity.startActivityForResult(intent, reqCode);
    }

    private void initViews() {
        loadingDialog = new CancelableProgressDialog(this, false);

        findViewById(R.id.titlebar_navigation).setOnClickListener(this);
        findViewById(R.id.img_search).setOnClickListener(this);
        searchInput = (EditText) findViewById(R.id.edit_search_content);
        // The keyboard's search action takes the same path as the search icon; returning true
        // consumes it, and any other action returns false so default handling runs.
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                switch (actionId) {
                    case EditorInfo.IME_ACTION_SEARCH:
                        performSearch();
                        return true;
                    default:
                        return false;
                }
            }
        });

        userListView = (ListView) findViewById(R.id.user_list);
        searchAdapter = new CollectionCoeditorAdapter(this);
        userListView.setAdapter(searchAdapter);
        userListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row may come from the follow list or from search results; either way the
                // screen closes at once with that user.
                UserRB user = searchAdapter.getItem(position);
                finishWithUser(user);
                SensorsDataAutoTrackHelper.trackListView(parent, view, position);
            }
        });
    }

    private void loadFollowingUsers() {
        // With no signed-in user the default list is skipped, but search still works.
        if (currentUser == null) {
            return;
        }

        CommonRequestModel requestModel = new CommonRequestModel();
        // Only page 1 is requested and no load-more is set up, so at most 200 followed users
        // appear.
        requestModel.page = 1;
        requestModel.count = 200;

        ApiManager.getInstance().getUsersByModel(String.valueOf(currentUser.id), requestModel, new DefaultHttpCallback<List<UserRB>>(){
            @Override public void onSuccess(List<UserRB> users) {
                if(users == null) {
                    return;
                }
                showFollowingUsers(users);
            }
        });
    }

    private void performSearch() {
        hideKeyboard();
        // The keyboard is hidden before the request so the results are not covered; an empty
        // keyword is still sent.
        searchUsers(searchInput.getText().toString());
    }

    private void showSearchResults(List<UserRB> users) {
        hasSearchResults = true;
        setFollowLabelVisible(View.GONE);
        // replaceUsers discards the follow entries, which is why the follow label and divider are
        // hidden just above.
        searchAdapter.replaceUsers(users);
    }

    private void showFollowingUsers(List<UserRB> users) {
        // 如果已经有搜索结果显示了，就不再显示默认的关注用户列表了
        if (hasSearchResults) {
            return;
        }
        setFollowLabelVisible(View.VISIBLE);
        // Appends to whatever the adapter holds; on first load that is nothing.
        searchAdapter.addUsers(users);
    }

    private void setFollowLabelVisible(int visible) {
        // The label and the line below it always change visibility together.
        findViewById(R.id.tv_follow_label).setVisibility(visible);
        findViewById(R.id.line_below_label).setVisibility(visible);
    }

    private void finishWithUser(UserRB user) {
        Intent intent = new Intent();
        intent.putExtra(KEY_CO_EDITOR, user);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    private void cancelAndFinish() {
        setResult(RESULT_CANCELED);
        finish();
    }

    private void searchUsers(String keyword) {
        // The dialog is shown before the request and dismissed in onCompleted.
        loadingDialog.show();

        SearchCommonUserRequestModel params = new SearchCommonUserRequestModel();
        params.page = 1;
        // Only the first 15 matches are requested; there is no paging for search.
        params.count = 15;
        params.q = keyword;

        ApiManager.getInstance().searchUsers(params, new DefaultHttpCallback<List<UserRB>>(){
            @Override public void onCompleted() {
                loadingDialog.dismiss();
            }

            @Override
            public void onFailure(int code, String message) {
                super.onFailure(code,message);
            }

            @Override
            public void onSuccess(List<UserRB> users) {
                // A null or empty result leaves the current list and hasSearchResults unchanged,
                // so a follow list that arrives later is still shown.
                if (users == null || users.isEmpty()) {
                    return;
                }
                showSearchResults(users);
            }
        });
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
    }



    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {
        // Clicks are dispatched by view id; the tracking call below runs for both buttons.
        int viewId = v.getId();
        if (viewId == R.id.titlebar_navigation) {
            cancelAndFinish();
        } else if (viewId == R.id.img_search) {
            performSearch();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews looks up views, and currentUser must be read
        // before loadFollowingUsers checks it.
        setContentView(R.layout.activity_add_editor);
        currentUser = UserSessionManager.getInstance().getCurrentUser();
        initViews();
        // Runs after initViews because its callback writes into searchAdapter.
        loadFollowingUsers();
    }
}
