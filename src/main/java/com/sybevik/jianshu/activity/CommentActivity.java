/*
 * Shows a note's comments in a list that loads more at the bottom, and lets the user post new
 * ones. onCreate reads the note id from the intent, builds the comments URL and loads the newest
 * 15 comments, which creates the adapter. Paging asks for ids below the oldest comment shown, and
 * pull-to-refresh asks for ids above the newest one. Posting inserts the new comment at the top,
 * so the adapter's list stays newest first. When the screen closes, it returns the number of
 * comments posted here plus the adapter's own count of changed items as its result.
 */
package com.sybevik.jianshu.activity;

import android.content.Intent;
import android.os.Bundle;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import android.view.Menu;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.sybevik.jianshu.BaseActivity;
import com.sybevik.jianshu.adapter.CommentAdapter;
import com.sybevik.jianshu.user.UserManager;
import com.sybevik.jianshu.entity.CommentRB;
import com.sybevik.jianshu.entity.UserRB;
import com.sybevik.jianshu.network.ApiRequest;
import com.sybevik.jianshu.network.DefaultErrorListener;
import com.sybevik.jianshu.util.ActivityUtils;
import com.sybevik.jianshu.util.ApiUrls;
import com.sybevik.jianshu.util.ConnectivityUtils;
import com.sybevik.jianshu.util.JsonParser;
import com.sybevik.jianshu.util.LinearLayoutThatDetectsSoftKeyboard;
import com.sybevik.jianshu.util.LogUtils;
import com.sybevik.jianshu.util.ToastUtils;
import com.sybevik.jianshu.util.VolleyUtils;
import com.sybevik.jianshu.widget.ListViewLisOnBottom;
import com.sybevik.jianshu.widget.MyProgressDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obrovan.haruki.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Deprecated
public class CommentActivity extends BaseActivity {

    /**
     * commentsUrl is the note's comments endpoint without the common params. It is built once in
     * onCreate from articleId, and each request copies it before appending params, the limit and
     * any paging id.
     */
    private String commentsUrl, articleId, userId;
    private CommentAdapter adapter;
    private RequestQueue requestQueue;
    private ListViewLisOnBottom commentList;
    private LinearLayoutThatDetectsSoftKeyboard rootView;
    private EditText commentEdit;
    private TextView sendButton;
    private SwipeRefreshLayout swipeRefresh;

    private UserRB user;
    /**
     * True while a since_id refresh is in flight. refreshComments ignores further pull gestures
     * until the request's finish callback clears it.
     */
    private boolean refreshing;
    /**
     * 评论改变数
     */
    private int changeCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.activity_comment);
        user = UserManager.CurrentUserHolder.getUser(this);
        // Must run before commentsUrl is built below, because that URL reads articleId.
        readIntentExtras();
        requestQueue = VolleyUtils.getRequestQueue(this);
        commentsUrl = ApiUrls.BASE_URL + "/notes/" + articleId + "/comments?";
        // The views must exist before loadComments runs, because it resets commentList and later
        // binds the adapter to it.
        setupViews();
        loadComments();
    }

    @Override
    protected void setupViews() {
        super.setupViews();
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_comment);
        swipeRefresh.setOnRefreshListener(refreshListener);

        rootView = (LinearLayoutThatDetectsSoftKeyboard) findViewById(R.id.root_view);
        rootView.setListener(keyboardListener);
        commentEdit = (EditText) findViewById(R.id.edit_comment);
        sendButton = (TextView) findViewById(R.id.text_comment_send);
        // Re-enabled in loadComments' finish callback, whether or not that first load succeeded.
        sendButton.setEnabled(false);

        commentList = (ListViewLisOnBottom) findViewById(R.id.list_comments);
        commentList.setListenerOnBottom(true, true, this, bottomListener);
        commentList.setOnItemClickListener(itemClickListener);
    }


    @Override
    public void onMyClick(View v) {
        super.onMyClick(v);
        switch (v.getId()) {
            case R.id.text_comment_send:
                sendComment(v);
                break;
        }
    }

    /**
     * 监听软键盘切换动作
     */
    private LinearLayoutThatDetectsSoftKeyboard.SoftKeyboardListener keyboardListener = new LinearLayoutThatDetectsSoftKeyboard.SoftKeyboardListener() {
        @Override
        public void onKeyboardStateChanged(boolean isShowing) {
            // Only the keyboard-shown event triggers a network check, and its boolean result is
            // not used here.
            if (isShowing) {
                ConnectivityUtils.checkNetwork(CommentActivity.this);
            }
        }
    };

    /**
     * 发布评论
     */
    private void sendComment(View actionView) {
        if (ConnectivityUtils.checkNetwork(this)) {
            ConnectivityUtils.setSoftInputVisible(this, actionView, false);
            ActivityUtils.trackComment(this, articleId);
            if (ConnectivityUtils.checkNetwork(CommentActivity.this)) {
                final String commentContent = commentEdit.getText().toString();
                // Whitespace-only text is rejected with a toast before any dialog or request is
                // created.
                if (commentContent.trim().equals("")) {
                    ToastUtils.show(getApplicationContext(), R.string.nei_rong_kong, -1);
                    return;
                }

                sendButton.setText(R.string.fa_song_zhong);
                final MyProgressDialog dialog = new MyProgressDialog(CommentActivity.this, false);
                dialog.show();
                String url = ApiUrls.BASE_URL + "/notes/" + articleId + "/comments?";
                url = ApiUrls.appendCommonParams(url);
                ConnectivityUtils.setSoftInputVisible(CommentActivity.this, commentEdit, false);
                // On success the response JSON is parsed into one CommentRB and inserted at index
                // 0, which keeps the list newest first.
                ApiRequest request = new ApiRequest(Request.Method.POST, url, actionView, new Response.Listener() {
                    @Override
                    public void onResponse(Object o) {
						handleResponse((String)o);
                    }
					
					public void handleResponse(String response) {
                        if (adapter != null && adapter.getComments() != null) {
                            CommentRB comment = new Gson().fromJson(response, CommentRB.class);
                            adapter.getComments().add(0, comment);
                            adapter.notifyDataSetChanged();
                        }
                        commentEdit.setText("");
                        // Counted even when no adapter exists to show the new comment.
                        changeCount++;
					}
                }, new DefaultErrorListener()) {
                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        Map<String, String> post_params = new HashMap<String, String>(1);
                        post_params.put("content", commentEdit.getText().toString());
                        LogUtils.debug(CommentActivity.this, "post_params = " + post_params);
                        return post_params;
                    }
                };
                // Called after both success and failure, so the button label is restored and the
                // dialog closed either way.
                request.setOnFinishListener(new ApiRequest.ApiRequestCallback() {
                    @Override
                    public void onFinish(boolean isSuccess) {
                        sendButton.setText(R.string.fa_song);
                        dialog.dismiss();
                    }
                });
                request.setTag(hashCode());
                requestQueue.add(request);
                requestQueue.start();
            }
        }

    }

    /**
     * Fetches the newest 15 comments and binds a new adapter to the list. Both the first load and
     * a pull on an empty list go through here.
     */
    private void loadComments() {
        commentList.reset();
        String url = commentsUrl;
        url = ApiUrls.appendCommonParams(url);
        url += "&limit=15";
        ApiRequest request = new ApiRequest(Request.Method.GET, url, swipeRefresh, new Response.Listener() {
            @Override
            public void onResponse(Object o) {
                handleResponse((String)o);
            }
            
            public void handleResponse(String result) {
                List<CommentRB> comments = JsonParser.parse(result, commentsUrl,
                                                        new TypeToken<List<CommentRB>>() {}.getType());
                adapter = new CommentAdapter(comments, CommentActivity.this, userId);
                commentList.setAdapter(adapter);
                commentList.setUpTolastPage(comments.size(), 15, true);
            }
        }, new DefaultErrorListener());
        request.setTag(hashCode());
        request.setOnFinishListener(new ApiRequest.ApiRequestCallback() {
            @Override
            public void onFinish(boolean isSuccess) {
                sendButton.setEnabled(true);
            }
        });
        requestQueue.add(request);
        requestQueue.start();
    }

    /**
     * 监听加载更多数据
     */
    ListViewLisOnBottom.OnScrollToBottomListener bottomListener = new ListViewLisOnBottom.OnScrollToBottomListener() {
        @Override
        public void toBottom(AbsListView view) {
            loadMoreComments();
        }
    };

    private void loadMoreComments() {
        String url = commentsUrl;
        url = ApiUrls.appendCommonParams(url);
        url += "&limit=15";
        // max_id is one below the oldest id shown, so the next page is strictly older. For
        // example, a last id of 40 sends max_id=39.
        url += "&max_id=" + (adapter.getComments().get(adapter.getComments().size() - 1).id - 1);
        ApiRequest request = new ApiRequest(Request.Method.GET, url, new Response.Listener() {
            @Override
            public void onResponse(Object o) {
                handleResponse((String)o);
            }
            
            public void handleResponse(String result) {
                List<CommentRB> comments = new Gson().fromJson(result, new TypeToken<List<CommentRB>>() {
                }.getType());
                // A null or empty page tells the list it has reached its last page and leaves the
                // items unchanged.
                if (comments == null || comments.size() < 1) {
                    commentList.setUpTolastPage(0, true);
                    return;
                }
                commentList.setUpTolastPage(comments.size(), true);
                adapter.getComments().addAll(comments);
                adapter.notifyDataSetChanged();
            }
        }, null);
        // Errors have no listener here, so failure only shows up as isSuccess=false passed to
        // setFinishLoad.
        request.setOnFinishListener(new ApiRequest.ApiRequestCallback() {
            @Override
            public void onFinish(boolean isSuccess) {
                commentList.setFinishLoad(isSuccess);
            }
        });
        requestQueue.add(request);
        requestQueue.start();
    }

    /**
     * 刷新评论列表
     */
    private void refreshComments() {
        // A second pull while one refresh is running just stops the spinner and sends nothing.
        if (refreshing) {
            swipeRefresh.setRefreshing(false);
            return;
        }
        refreshing = true;
        String url = commentsUrl;
        url = ApiUrls.appendCommonParams(url);
        url += "&limit=15";
        // since_id is one above the newest id shown. For example, a first id of 100 sends
        // since_id=101.
        url += "&since_id=" + (adapter.getComments().get(0).id + 1);
        ApiRequest request = new ApiRequest(Request.Method.GET, url, swipeRefresh, new Response.Listener() {
            @Override
            public void onResponse(Object o) {
                handleResponse((String)o);
            }
            
            public void handleResponse(String result) {
                List<CommentRB> comments = JsonParser.parse(result, commentsUrl,
                                                        new TypeToken<List<CommentRB>>() {}.getType());
                if (comments == null || comments.size() < 1) {
                    return;
                }
                // A full page of 15 replaces the whole list rather than being put in front of it,
                // so the new batch is not joined to older items that may not follow it directly.
                // Fewer than 15 are inserted ahead of the existing items.
                if (comments.size() == 15) {
                    adapter.getComments().clear();
                    adapter.getComments().addAll(comments);
                    adapter.notifyDataSetChanged();
                } else {
                    adapter.getComments().addAll(0, comments);
                    adapter.notifyDataSetChanged();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        });
        request.setOnFinishListener(new ApiRequest.ApiRequestCallback() {
            @Override
            public void onFinish(boolean isSuccess) {
                refreshing = false;
            }
        });
        requestQueue.add(request);
        requestQueue.start();
    }

    // 下拉刷新回调函数
    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout
            .OnRefreshListener() {
        @Override
        public void onRefresh() {
            LogUtils.debug(this, "--onRefresh--");
            // refreshComments reads get(0), so a missing adapter or an empty list falls back to a
            // full load.
            if (adapter != null && adapter.getComments().size() > 0) {
                refreshComments();
            } else {
                loadComments();
            }
        }
    };

    @Override
    public void finish() {
        if (adapter != null) {
            // 评论改变数
            int changedCount = changeCount + adapter.changedItemCount;
            LogUtils.info(this, "评论改变数：" + changedCount);
            if (0 != changedCount) {
                Intent data = new Intent();
                data.putExtra("key_data", changedCount);
                setResult(RESULT_OK, data);
            }
        }
        super.finish();
    }

    /**
     * 监听每个item点击动作
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            CommentRB comment = adapter.getComments().get(position);
            LogUtils.debug(CommentActivity.this, "--onItemClickListener--position = " + position + " : " + comment.user.nickname);
            // Inserts " @nickname " at the cursor, or " @name " when the nickname is null or
            // empty, then shows the keyboard on the edit box.
            if (comment.user.nickname != null && !comment.user.nickname.equals("")) {
                commentEdit.getText().insert(commentEdit.getSelectionStart(), " @" + comment.user.nickname + " ");
            } else {
                commentEdit.getText().insert(commentEdit.getSelectionStart(), " @" + comment.user.name + " ");
            }
            ConnectivityUtils.setSoftInputVisible(getApplicationContext(), commentEdit, true);
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        // A missing "_id" extra gives the default -1, so articleId becomes the string "-1".
        articleId = "" + intent.getLongExtra("_id", -1);
        userId = intent.getStringExtra("user_id");
        LogUtils.info(this, "article_id = " + articleId);
    }

}
