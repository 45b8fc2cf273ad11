/*
 * Lets the user pick a co-editor and returns that pick to the calling activity. On create it loads
 * up to 200 accounts that the current user follows and shows them under a label. A search replaces
 * the list and hides the label. Tapping an item puts that CoEditor into the result under
 * "KEY_CO_EDITOR" with RESULT_OK, while the title bar's back button returns RESULT_CANCELED.
 * followingsLoaded is the shared state that stops a slow followings response from overwriting
 * search results.
 */
package com.sybevik.jianshu.collection;

import android.app.Activity;
import android.content.Context;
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

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.sybevik.jianshu.AppBaseActivity;
import com.sybevik.jianshu.JSMainApplication;
import com.sybevik.jianshu.collection.adapter.CoEditorAdapter;
import com.sybevik.jianshu.entity.CoEditor;
import com.sybevik.jianshu.entity.UserRB;
import com.sybevik.jianshu.network.ApiErrorListener;
import com.sybevik.jianshu.network.ApiRequest;
import com.sybevik.jianshu.util.ApiUrls;
import com.sybevik.jianshu.util.KeyboardUtils;
import com.sybevik.jianshu.util.LogUtil;
import com.sybevik.jianshu.util.VolleyHelper;
import com.sybevik.jianshu.widget.dialogs.MyProgressDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obrovan.haruki.R;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class AddEditorActivity extends AppBaseActivity implements View.OnClickListener {
    private static final String TAG = AddEditorActivity.class.getSimpleName();
    private RequestQueue requestQueue;
    private MyProgressDialog progressDialog;
    private ListView userList;
    private EditText searchEdit;
    private CoEditorAdapter editorAdapter;
    /**
     * Set to true by the first search result. Despite its name, it marks that search results have
     * replaced the followings list.
     */
    private boolean followingsLoaded = false;
    private UserRB currentUser;

    /**
     * The caller matches requestCode in its onActivityResult to read "KEY_CO_EDITOR".
     */
    public static void start(Activity activity, int requestCode) {
        Intent i = new Intent(activity, AddEditorActivity.class);
        activity.startActivityForResult(i, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_editor);
        requestQueue = VolleyHelper.getRequestQueue(this);
        currentUser = JSMainApplication.getInstance().getCurrentUser();
        initViews();
        loadFollowings();
    }

    private void initViews() {
        progressDialog = new MyProgressDialog(this, false);
        findViewById(R.id.titlebar_navigation).setOnClickListener(this);
        findViewById(R.id.img_search).setOnClickListener(this);
        searchEdit = (EditText) findViewById(R.id.edit_search_content);
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            // Returns true only for the IME search action, which consumes that key event. Any
            // other action returns false and is handled by the default processing.
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean shouldHideKeyboard = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    shouldHideKeyboard = true;
                    performSearch();
                }
                return shouldHideKeyboard;
            }
        });

        userList = (ListView) findViewById(R.id.user_list);
        editorAdapter = new CoEditorAdapter(this);
        userList.setAdapter(editorAdapter);
        userList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CoEditor coEditor = editorAdapter.getCoEditor(position);
                finishWithEditor(coEditor);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titlebar_navigation:
                cancel();
                break;
            case R.id.img_search:
                performSearch();
                break;
            default:
                break;
        }
    }

    private void performSearch() {
        hideKeyboard();
        searchUsers(searchEdit.getText().toString());
    }

    private void finishWithEditor(CoEditor coEditor) {
        Intent data = new Intent();
        data.putExtra("KEY_CO_EDITOR", coEditor);
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    private void cancel() {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    private void loadFollowings() {
        // With no logged-in user the id becomes 0, and the request is skipped entirely. The list
        // then stays empty until a search.
        long userId = currentUser == null ? 0 : currentUser.id;
        if (userId > 0) {
            String url = ApiUrls.getFollowingsUrl(userId, 1, 200);
            ApiRequest request = new ApiRequest(Request.Method.GET, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        Gson gson = new Gson();
                        ArrayList<CoEditor> newCoEditors = gson.fromJson(response, new TypeToken<List<CoEditor>>() {
                        }.getType());
                        showFollowings(newCoEditors);
                    } catch (Exception e) {
                        LogUtil.d(TAG, "requestFollowings " + KeyboardUtils.getStackTraceString(e));
                    }
                }
            }, new Response.ErrorListener() {


                @Override
                public void onErrorResponse(VolleyError error) {
                    //noop
                }
            });
            // Requests are tagged with this activity's hashCode, so all requests from one screen
            // share a single tag in the queue.
            request.setTag(hashCode());
            requestQueue.add(request);
            requestQueue.start();
        }
    }

    /**
     * The progress dialog is dismissed in the request's onFinish callback, whatever the outcome. A
     * response that fails to parse is only logged and leaves the list unchanged.
     */
    private void searchUsers(String key) {
        progressDialog.show();
        String encodedKey = encodeKeyword(key);
        String url = ApiUrls.getSearchUserUrl(encodedKey);
        ApiRequest request = new ApiRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    Gson gson = new Gson();
                    ArrayList<CoEditor> coEditors = gson.fromJson(response, new TypeToken<List<CoEditor>>() {
                    }.getType());
                    showSearchResults(coEditors);
                } catch (Exception e) {
                    LogUtil.d(TAG, "searchUser() " + KeyboardUtils.getStackTraceString(e));
                }
            }
        }, new ApiErrorListener());
        request.setRequestCallback(new ApiRequest.RequestCallback() {
            @Override
            public void onFinish(boolean isSuccess) {
                progressDialog.dismiss();
            }
        });
        request.setTag(hashCode());
        requestQueue.add(request);
    }

    /**
     * Appends to the list, and does so only if no search has completed yet. A followings response
     * that arrives after a search is dropped.
     */
    private void showFollowings(List<CoEditor> coEditors) {
        if (!followingsLoaded) {
            setLabelsVisibility(View.VISIBLE);
            editorAdapter.addItems(coEditors);
        }
    }

    /**
     * setItems replaces the whole list. Each new search therefore shows only its own results.
     */
    private void showSearchResults(List<CoEditor> coEditors) {
        followingsLoaded = true;
        setLabelsVisibility(View.GONE);
        editorAdapter.setItems(coEditors);
    }

    private void setLabelsVisibility(int visibility) {
        findViewById(R.id.tv_follow_label).setVisibility(visibility);
        findViewById(R.id.line_below_label).setVisibility(visibility);
    }

    /**
     * Encodes the query as form-urlencoded UTF-8; for example, "a b&c" becomes "a+b%26c". If
     * encoding throws, an empty keyword is used and the search request is still sent.
     */
    private String encodeKeyword(String key) {
        String utf8Key;
        try {
            utf8Key = URLEncoder.encode(key, "UTF-8");
        } catch (Exception e) {
            utf8Key = "";
            LogUtil.d(TAG, "getUTF8EncodeKey()" + KeyboardUtils.getStackTraceString(e));
        }
        return utf8Key;
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
    }
}
