/*
 * Searches collections by keyword on behalf of a given note and lists them, loading more when the
 * list reaches its bottom. A search or a pull-to-refresh calls loadFirstPage, which resets paging,
 * bumps a generation counter and installs a new adapter built from page 1. Scrolling calls
 * loadNextPage, which appends to that adapter. Each next-page request captures the generation it
 * started under. It drops its response and completion if a newer first-page load has begun since,
 * so stale pages never mix into a fresh result list. The note id from the launching intent is
 * given to every adapter, and tapping a row opens that collection's screen.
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

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.sybevik.jianshu.BaseActivity2;
import com.sybevik.jianshu.adapter.CollectionListAdapter;
import com.sybevik.jianshu.entity.Collection;
import com.sybevik.jianshu.network.ApiErrorListener;
import com.sybevik.jianshu.network.ApiRequest;
import com.sybevik.jianshu.ui.specialsubject.CollectionActivity;
import com.sybevik.jianshu.util.ApiUrls;
import com.sybevik.jianshu.util.JsonUtil;
import com.sybevik.jianshu.util.KeyboardUtils;
import com.sybevik.jianshu.util.LogUtil;
import com.sybevik.jianshu.util.ToastUtil;
import com.sybevik.jianshu.util.VolleyHelper;
import com.sybevik.jianshu.widget.ListViewLisOnBottom;
import com.google.gson.reflect.TypeToken;
import com.obrovan.haruki.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

public class SearchCollectionActivity extends BaseActivity2 {

    private SwipeRefreshLayout refreshLayout;
    private ListViewLisOnBottom collectionList;
    private CollectionListAdapter adapter;
    private EditText searchInput;

    private String keyword;
    /**
     * Read from the "note_id" extra, -1 when the extra is missing. It is passed into each new
     * adapter.
     */
    private long noteId;
    /**
     * Incremented by every first-page load. Next-page callbacks compare it with the value they
     * captured.
     */
    private int searchGeneration;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the user-search layout, which is why the ids below carry user-list names.
        setContentView(R.layout.activity_search_chat_users);
        readNoteId();
        initView();
    }

    @Override
    protected void initView() {
        super.initView();
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipelayout_userlist);
        collectionList = (ListViewLisOnBottom) findViewById(R.id.listview_userlist);
        collectionList.setOnItemClickListener(itemClickListener);
        collectionList.setItemsCanFocus(true);
        // No adapter is set here. It is created only when the first page arrives, and loadNextPage
        // writes into it.
        collectionList.setListenerOnBottom(true, true, this, scrollListener);

        searchInput = (EditText) findViewById(R.id.edit_search_content);
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                LogUtil.debug(this, " actionID = " + actionId + " KeyEvent = " + event);

                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search();
                }
                return false;
            }
        });

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh repeats the first-page load with the current keyword, which is
                // still null before any search.
                loadFirstPage();
            }
        });
    }

    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            LogUtil.info(this, "onItemClick : " + position);
            //跳专题详情
            CollectionActivity.start(SearchCollectionActivity.this, adapter.getItems().get(position).id + "");
        }
    };

    ListViewLisOnBottom.OnScrollToBottomListener scrollListener = new ListViewLisOnBottom.OnScrollToBottomListener() {

        @Override
        public void toBottom(AbsListView absListView) {
            // Fetches the page number the list reports, under the current generation.
            loadNextPage();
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

    public void onClick_Back(View view) {
        onBackPressed();
    }

    private void search() {
        if (TextUtils.isEmpty(searchInput.getText())) {
            ToastUtil.show(this, R.string.search_keyword_empty, -1);
        } else {
            // Hides the soft keyboard before loading so the results are visible.
            KeyboardUtils.setKeyboardShown(this, false);
            keyword = searchInput.getText().toString();
            try {
                // Stored in encoded form, so refreshes and next pages reuse exactly this text.
                keyword = URLEncoder.encode(keyword, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            loadFirstPage();
        }
    }

    private void loadFirstPage() {
        collectionList.reset();
        // Bumping the generation invalidates next-page requests still in flight. For example, a
        // page-2 request that captured 3 is ignored once this makes the counter 4.
        searchGeneration++;
        int page_size = 15;
        final int page = 1;
        // Always page 1, with 15 results per page.
        String url = ApiUrls.getSearchCollectionsUrl(keyword, page, page_size);
        ApiRequest request = new ApiRequest(Request.Method.GET, url, refreshLayout,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The JSON array is parsed through a TypeToken. A null result leaves the
                        // previous adapter and list as they were.
                        List<Collection> collections = (List<Collection>) JsonUtil.fromJson(response, new TypeToken<List<Collection>>() {
                        }.getType());
                        if (collections != null) {
                            collectionList.setUpTolastPage(collections.size());
                            // A new adapter replaces the old one instead of clearing it, so page 1
                            // never mixes with the previous search's rows.
                            adapter = new CollectionListAdapter(collections, noteId, SearchCollectionActivity.this);
                            collectionList.setAdapter(adapter);
                        }
                    }
                }, new ApiErrorListener());
        RequestQueue mQueue = VolleyHelper.getRequestQueue(this);
        VolleyHelper.addRequest(request);
        request.setContext(this);
        // Stops the refresh spinner once the request completes, whether it succeeded or not.
        request.setCallback(new ApiRequest.RequestCallback() {
            @Override
            public void onComplete(boolean isSuccess) {
                refreshLayout.setRefreshing(false);
            }
        });
        mQueue.add(request);
    }

    private void loadNextPage() {
        // Uses the page number held by the list and the same page size of 15.
        String url = ApiUrls.getSearchCollectionsUrl(keyword, collectionList.getPage(), 15);
        // Captured so both callbacks can tell whether a new search started while this request was
        // pending.
        final int generation = searchGeneration;
        ApiRequest request = new ApiRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (generation != searchGeneration) {
                            return;
                        }
                        List<Collection> collections = (List<Collection>) JsonUtil.fromJson(response, new TypeToken<List<Collection>>() {
                        }.getType());
                        if (collections != null) {
                            collectionList.setUpTolastPage(collections.size());
                            // Appends into the current adapter's item list and notifies it,
                            // keeping the adapter and scroll position.
                            adapter.getItems().addAll(collections);
                            adapter.notifyDataSetChanged();
                        }
                    }
                }, new ApiErrorListener());
        request.setCallback(new ApiRequest.RequestCallback() {
            @Override
            public void onComplete(boolean isSuccess) {
                if (generation != searchGeneration) {
                    return;
                }
                // Reports success or failure to the list's load-more state, but only for the
                // current generation.
                collectionList.setFinishLoad(isSuccess);
            }
        });
        RequestQueue mQueue = VolleyHelper.getRequestQueue(this);
        VolleyHelper.addRequest(request);
        request.setContext(this);
        mQueue.add(request);
    }

    private void readNoteId() {
        Intent intent = getIntent();
        noteId = intent.getLongExtra("note_id", -1);
    }

    public static void start(Activity activity, long noteId) {
        Intent intent = new Intent(activity, SearchCollectionActivity.class);
        intent.putExtra("note_id", noteId);
        // Uses the same request code as the user search screen, 2220.
        activity.startActivityForResult(intent, 2220);
    }
}
