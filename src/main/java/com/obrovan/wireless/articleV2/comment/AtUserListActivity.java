/*
 * Lets the user pick another user and returns that user's nickname to the Activity that started it
 * for a result. On creation it fills the list with followed users. A search from the keyboard's
 * search action or the search icon replaces the list with page 1 of matching users, and reaching
 * the list bottom requests further pages with the last searched keyword. Tapping a row finishes
 * with RESULT_OK and the nickname under KEY_NAME; back or the title bar navigation finishes with
 * RESULT_CANCELED.
 */
package com.obrovan.wireless.articleV2.comment;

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

import com.sybevik.jianshu.common.base.activity.BaseJianShuActivity;
import com.sybevik.jianshu.common.util.DeviceUiUtils;
import com.sybevik.jianshu.common.util.SafeToast;
import com.sybevik.jianshu.common.view.ListViewLisOnBottom;
import com.sybevik.jianshu.common.widget.dialogs.CancelableProgressDialog;
import com.sybevik.jianshu.core.http.ApiManager;
import com.sybevik.jianshu.core.http.callback.DefaultHttpCallback;
import com.sybevik.jianshu.core.http.models.SearchCommonUserRequestModel;
import com.sybevik.jianshu.core.http.models.UserRB;
import com.obrovan.article.R;
import com.obrovan.jshulib.adapter.FollowUserAdapter;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.List;

import jianshu.foundation.util.LogUtil;

public class AtUserListActivity extends BaseJianShuActivity
        implements AdapterView.OnItemClickListener, TextView.OnEditorActionListener {

    private static final String TAG = AtUserListActivity.class.getSimpleName();
    private CancelableProgressDialog progressDialog;
    private EditText searchEditText;
/**
 * Last non-empty query. It stays null until the first search, so bottom load-more requests do
 * nothing before then.
 */
private String searchKeyword;
    private ListViewLisOnBottom userListView;

    private FollowUserAdapter adapter;

    @Override
    public void onBackPressed() {
        finishCancelled();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_at_user_list);
        searchEditText = this.findViewById(R.id.edit_search_content);
        searchEditText.setOnEditorActionListener(this);
        progressDialog = new CancelableProgressDialog(this, false);
        adapter = new FollowUserAdapter(null, this, 4);
        userListView = findViewById(R.id.user_list);
        userListView.setOnItemClickListener(this);
        // The bottom listener sends the stored keyword with the list's own page counter instead of
        // tracking pages in this Activity.
        userListView.setupLoadMore(true, true, this, new ListViewLisOnBottom.OnBottomLoadListener() {
            @Override
            public void onLoadMore(AbsListView absListView) {
                searchUsers(searchKeyword, userListView.getPage());
            }
        });
        userListView.setAdapter(adapter);
        loadRecommendUsers();
    }

    @Override
    public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
        // Only the IME search action is consumed; other actions return false so the editor handles
        // them as usual.
        if (i == EditorInfo.IME_ACTION_SEARCH) {
            performSearch();
            return true;
        }
        return false;
    }

    @Override
    @SensorsDataInstrumented
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Selecting a row ends the screen at once, and the nickname of that adapter row is the
        // only data returned.
        UserRB item = adapter.getItem(i);
        finishWithNickname(item.getNickname());
        SensorsDataAutoTrackHelper.trackListView(adapterView, view, i);
    }

    @Override
    public void onMyClick(View v) {
        if (v.getId() == R.id.titlebar_navigation) {
            finishCancelled();
        } else if (v.getId() == R.id.img_search) {
            performSearch();
        }
    }

    private void finishCancelled() {
        setResult(RESULT_CANCELED);
        // super.onBackPressed is called because this class overrides onBackPressed to call this
        // method, so calling the override here would recurse.
        super.onBackPressed();
    }

    private void finishWithNickname(String nickname) {
        Intent result = new Intent();
        // Callers read the chosen nickname from the result Intent under this key.
        result.putExtra("KEY_NAME", nickname);
        setResult(RESULT_OK, result);
        super.onBackPressed();
    }

    private void hideProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    private void loadRecommendUsers() {
        showProgressDialog();
        // Initial content: followed users are appended in one batch, with the dialog shown until
        // the call completes.
        ApiManager.getInstance()
                .getFollowingUsers(new DefaultHttpCallback<List<UserRB>>() {
                    @Override
                    public void onCompleted() {
                        hideProgressDialog();
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        super.onFailure(code, msg);
                    }

                    @Override
                    public void onSuccess(List<UserRB> userRBS) {
                        try {
                            adapter.appendData(userRBS);
                            // 15 matches the page size searchUsers requests. Any exception here,
                            // for example from a null list, is logged instead of crashing the
                            // screen.
                            userListView.updateUpToLastPageByCount(userRBS.size(), 15, true);
                        } catch (Exception e) {
                            LogUtil.logInfo(TAG, DeviceUiUtils.getStackTraceString(e));
                        }
                    }
                });
    }

    private void hideTitleViews() {
        View tv = findViewById(R.id.tv_title);
        View line = findViewById(R.id.line_below_text);
        tv.setVisibility(View.GONE);
        line.setVisibility(View.GONE);
    }

    private void performSearch() {
        // The keyword is stored only after the empty check. An empty query shows a hint and sends no
        // request.
        String keyword = searchEditText.getText().toString();
        if (TextUtils.isEmpty(keyword)) {
            SafeToast.showShort(this, getString(R.string.search_user_name));
        } else {
            searchKeyword = keyword;
            searchUsers(searchKeyword,1);
        }
    }

    private void searchUsers(String searchWorld, final int page) {
        // Guards the load-more path, which passes the stored keyword even before any search has
        // run.
        if (searchWorld== null) return;
        // Page 1 starts a fresh search. Only it shows the blocking dialog, hides the title and
        // divider for good and resets the list's load-more state.
        if(page==1){
            showProgressDialog();
            hideTitleViews();
            userListView.resetLoadMore();
        }
        SearchCommonUserRequestModel requestBody = new SearchCommonUserRequestModel();
        requestBody.q = searchWorld;
        requestBody.count=15;
        requestBody.page = page;
        ApiManager.getInstance().searchUsers(requestBody, new DefaultHttpCallback<List<UserRB>>() {
            @Override
            public void onCompleted() {
                // Only page 1 showed the dialog, so only it hides it.
                if(page==1){
                    hideProgressDialog();
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                super.onFailure(code, msg);
                userListView.setFinishLoad(false);
            }

            @Override
            public void onSuccess(List<UserRB> userRBS) {
                // Page 1 replaces whatever the list held, including the followed users; later
                // pages are appended.
                if(page==1){
                    adapter.replaceData(userRBS);
                }else{
                    adapter.appendData(userRBS);
                }

                // An empty or null page marks the list as at its last page with zero new items and
                // skips the finish-load flag.
                if (userRBS == null || userRBS.size() < 1) {
                    userListView.updateUpToLastPage(0);
                    return;
                }
                userListView.updateUpToLastPage(userRBS.size());
                // updateUpToLastPage may advance the list's page counter. If it is now exactly one
                // past the page just requested (requested 2, counter 3), setFinishLoad gets false;
                // otherwise it gets true.
                if (userListView.getPage() - page == 1) {
                    userListView.setFinishLoad(false);
                } else {
                    userListView.setFinishLoad(true);
                }
            }
        });
    }

    private void showProgressDialog() {
        // Skips show when already visible, since loadRecommendUsers and page-1 searches can both
        // call this.
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    /**
     * The caller receives the result in onActivityResult under requestCode.
     */
    public static void start(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, AtUserListActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

}
