/*
 * Lets the user search collections by keyword and shows the hits in a paged list, where each row
 * acts for the note whose id comes in the start intent. A search starts from the keyboard's search
 * action or the search icon: it stores the keyword and calls requestData, which loads page 1 into
 * a fresh adapter. Reaching the bottom of the list calls loadMore, which appends later pages to
 * that adapter. Each first-page request bumps searchGeneration, which lets loadMore drop pages
 * that belong to an older search.
 */
package com.sybevik.jianshu.ui.submission;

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

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.sybevik.jianshu.common.base.activity.BaseJianShuActivity;
import com.sybevik.jianshu.common.util.DeviceUiUtils;
import com.sybevik.jianshu.common.util.SafeToast;
import com.sybevik.jianshu.common.view.ListViewLisOnBottom;
import com.sybevik.jianshu.core.http.ApiManager;
import com.sybevik.jianshu.core.http.callback.DefaultHttpCallback;
import com.sybevik.jianshu.core.http.models.Collection;
import com.sybevik.jianshu.core.http.models.SearchCollectionRequestModel;
import com.sybevik.jianshu.ui.user.collection.CollectionActivity;
import com.sybevik.jianshu.ui.user.collection.adapters.SubmissionRecommendCollectionsAdapter;
import com.obrovan.haruki.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.List;

import jianshu.foundation.util.LogUtil;

public class SearchCollectionActivity extends BaseJianShuActivity {
    private EditText searchEditText;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ListViewLisOnBottom listView;
    /**
     * Note id from the start intent, -1 when the extra is absent; it is handed to every adapter a
     * search creates.
     */
    private long noteId;
    private SubmissionRecommendCollectionsAdapter adapter;

    private void getDataFromIntent() {
        Intent intent = getIntent();
        noteId = intent.getLongExtra("note_id", -1);
    }


    /**
     * Opens the search for result with request code 2220, so the caller's onActivityResult sees
     * that code when this screen finishes.
     */
    public static void start(Activity context, long note_id) {
        Intent intent = new Intent(context, SearchCollectionActivity.class);
        intent.putExtra("note_id", note_id);
        context.startActivityForResult(intent, 2220);
    }

    private void startSearch() {
        // An empty box shows a toast and stops before any request, leaving keyword at the last
        // searched value.
        if (TextUtils.isEmpty(searchEditText.getText())) {
            SafeToast.showResId(this, R.string.search_keyword_empty);
            return;
        }
        DeviceUiUtils.toggleKeyboard(this, false);
        // Stored in a field so that swipe-to-refresh and loadMore repeat this query even after the
        // box is edited.
        keyword = searchEditText.getText().toString();
        requestData();
    }

    private String keyword;
    /**
     * Counts first-page requests; loadMore takes a snapshot and compares it on success. Example: a
     * page-2 request made under generation 1 returns after a new search has moved the counter to
     * 2, so its rows are dropped instead of being appended to the new results.
     */
    private int searchGeneration;
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            LogUtil.logFor(this, "onItemClick : " + position);
            // position indexes the adapter's collections directly, because this class adds no
            // header views to the list; the id is passed on as a string.
            CollectionActivity.startWithId(SearchCollectionActivity.this, "" + adapter.getCollections().get(position).id);
            SensorsDataAutoTrackHelper.trackListView(parent, view, position);
        }
    };

    ListViewLisOnBottom.OnBottomLoadListener bottomListener = new ListViewLisOnBottom.OnBottomLoadListener() {
        @Override
        public void onLoadMore(AbsListView view) {
            loadMore();
        }
    };

    private void loadMore() {
        SearchCollectionRequestModel requestModel = new SearchCollectionRequestModel();
        requestModel.q = keyword;
        requestModel.count = 15;
        // The list's paging state supplies the page number, and every page asks for 15 rows, the
        // same as the first.
        requestModel.page = listView.getPage();
        final int generation = searchGeneration;
        ApiManager.getInstance().searchSubmissionCollections(requestModel, new DefaultHttpCallback<List<Collection>>() {
            @Override
            public void onFailure(int errorCode, String message) {
                super.onFailure(errorCode, message);
                // Ends the bottom load without data, as the null-body path below also does.
                listView.setFinishLoad(false);
            }

            @Override
            public void onSuccess(List<Collection> bean) {
                // A page from an older search is discarded here, so it never mixes into the
                // current adapter.
                if (generation != searchGeneration) {
                    return;
                }
                if (bean == null) {
                    listView.setFinishLoad(false);
                    return;
                }
                // Passes the page's row count to the list's last-page bookkeeping, then appends
                // the rows to the existing adapter and redraws.
                listView.updateUpToLastPage(bean.size());
                adapter.getCollections().addAll(bean);
                adapter.notifyDataSetChanged();
                listView.setFinishLoad(true);
            }

            @Override
            public void onCompleted() {

            }
        });
    }

    private void requestData() {
        // Bumping the generation first turns every loadMore still in flight for the previous
        // keyword stale, and resetLoadMore restarts the list's paging for the new query.
        searchGeneration++;
        listView.resetLoadMore();
        SearchCollectionRequestModel requestModel = new SearchCollectionRequestModel();
        requestModel.q = keyword;
        requestModel.count = 15;
        requestModel.page = 1;
        ApiManager.getInstance().searchSubmissionCollections(requestModel, new DefaultHttpCallback<List<Collection>>() {
            @Override
            public void onFailure(int errorCode, String message) {
                super.onFailure(errorCode, message);
            }

            @Override
            public void onSuccess(List<Collection> bean) {
                // A null body keeps the current adapter and its rows.
                if (null == bean) {
                    return;
                }
                listView.updateUpToLastPage(bean.size());
                // Every new first page gets a new adapter, so loadMore always appends to the
                // adapter of the latest search.
                adapter = new SubmissionRecommendCollectionsAdapter(bean, noteId, SearchCollectionActivity.this);
                listView.setAdapter(adapter);
            }

            @Override
            public void onCompleted() {
                // Only the first-page request stops the swipe spinner; loadMore never touches it.
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    @Override
    protected void initView() {
        super.initView();
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipelayout_userlist);
        listView = (ListViewLisOnBottom) findViewById(R.id.listview_userlist);
        listView.setOnItemClickListener(itemClickListener);
        listView.setItemsCanFocus(true);
        listView.setupLoadMore(true, true, this, bottomListener);
        searchEditText = (EditText) findViewById(R.id.edit_search_content);
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                LogUtil.logDebugFor(this, " actionID = " + actionId + " KeyEvent = " + event);
                // Only the keyboard's search action starts a search. Returning false leaves the
                // event unconsumed, so the editor's default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    startSearch();
                }
                return false;
            }
        });
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh reruns the stored keyword as a new first page; it does not read
                // the current box text.
                requestData();
            }
        });

    }

    public void onClick_Back(View v) {
        onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_chat_users);
        // The intent is read before initView, so noteId is set before any search can build an
        // adapter.
        getDataFromIntent();
        initView();

    }

    @Override
    public void onMyClick(View v) {
        int id = v.getId();
        // These ids come from `com.sybevik.jianshu.R`, not from the app's own `R`.
        if (id == com.sybevik.jianshu.R.id.img_search) {
            startSearch();
        } else if (id == com.sybevik.jianshu.R.id.titlebar_navigation) {
            onBackPressed();
        }
    }
}
