/*
 * Lets the user search collections by keyword, lists the results, and opens a collection's page
 * when one is tapped. A search starts from the keyboard's search action or the search icon. It
 * stores the typed text in keyword and loads page 1 with a fresh adapter. Swipe-to-refresh reloads
 * page 1 with the same keyword, and scrolling to the bottom fetches the page reported by the list
 * and appends it to the adapter's items. The note id passed in through openSearch is handed to
 * every adapter created here.
 */
package com.sybevik.jianshu.ui.articledetail.submission;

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

import com.sybevik.jianshu.base.BaseActivity3;
import com.sybevik.jianshu.common.util.AssetUtil;
import com.sybevik.jianshu.common.util.ToastUtil;
import com.sybevik.jianshu.core.http.ApiClient;
import com.sybevik.jianshu.core.http.callback.HttpCallback;
import com.sybevik.jianshu.core.http.models.Collection;
import com.sybevik.jianshu.core.http.models.SearchCollectionRequestModel;
import com.sybevik.jianshu.ui.user.collection.CollectionActivity;
import com.sybevik.jianshu.ui.user.collection.adapter.ManagedCollectionAdapter;
import com.sybevik.jianshu.widget.ListViewLisOnBottom;
import com.obrovan.haruki.R;

import java.util.List;

import jianshu.foundation.util.Logger;

public class SearchCollectionActivity extends BaseActivity3 {

    private EditText searchInput;
    private ListViewLisOnBottom listView;
    private SwipeRefreshLayout refreshLayout;
    private ManagedCollectionAdapter adapter;
    /**
     * Read from the "note_id" extra; it is -1 when the launcher did not supply one.
     */
    private long noteId;
    /**
     * Last submitted search text; it stays null until performSearch accepts input, so a refresh
     * before any search sends a null query.
     */
    private String keyword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_chat_users);
        // Runs before initView so noteId is already set when any adapter is built from it.
        readNoteId();
        initView();
    }

    @Override
    protected void initView() {
        super.initView();

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipelayout_userlist);
        listView = (ListViewLisOnBottom) findViewById(R.id.listview_userlist);
        listView.setOnItemClickListener(itemClickListener);
        listView.setItemsCanFocus(true);
        // Bottom-of-list callbacks go to scrollListener, which loads the next page for the current
        // keyword.
        listView.setListenerOnBottom(true, true, this, scrollListener);

        searchInput = (EditText) findViewById(R.id.edit_search_content);
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                Logger.d(this, " actionID = " + actionId + " KeyEvent = " + event);
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    performSearch();
                }
                // Returning false leaves the editor action unconsumed, so the default handling
                // still runs after the search starts.
                return false;
            }
        });

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadFirstPage();
            }
        });
    }

    @Override
    public void onMyClick(View v) {
        super.onMyClick(v);
        switch (v.getId()) {
            case R.id.titlebar_back_container:
                onBackPressed();
                break;
            case R.id.img_search:
                performSearch();
                break;
        }
    }

    public void onClick_Back(View view) {
        onBackPressed();
    }

    private void performSearch() {
        // Empty input only shows a toast; no request is made, and the previous keyword and results
        // stay as they were.
        if (TextUtils.isEmpty(searchInput.getText())) {
            ToastUtil.show(this, R.string.search_keyword_empty, -1);
        } else {
            AssetUtil.showKeyboard(this, false);
            // The keyword is captured here, so later refreshes and bottom loads reuse this text
            // even if the field is edited afterwards.
            keyword = searchInput.getText().toString();
            loadFirstPage();
        }
    }

    private void loadFirstPage() {
        // Resets the list before page 1 is requested, so paging through loadNextPage restarts for
        // this search.
        listView.reset();
        SearchCollectionRequestModel requestModel = new SearchCollectionRequestModel();
        requestModel.q = keyword;
        // Both loaders ask for 15 results per page and pass the size of what came back to
        // setUpTolastPage.
        requestModel.count = 15;
        requestModel.page = 1;
        ApiClient.getInstance().searchCollections(requestModel, new HttpCallback() {
            @Override
            public void onSuccess(Object o) {
                onCollections((List<Collection>) o);
            }

            public void onCollections(List<Collection> collections) {
                if (collections != null) {
                    listView.setUpTolastPage(collections.size());
                    // A new adapter replaces the old one on every first-page load, so results from
                    // an earlier search are dropped rather than merged.
                    adapter = new ManagedCollectionAdapter(collections, noteId, SearchCollectionActivity.this);
                    listView.setAdapter(adapter);
                }
            }
            @Override
            public void onFailure(int code, String msg) {
                super.onFailure(code, msg);
            }

            @Override
            public void onCompleted() {
                // Stops the refresh spinner whether the request succeeded or failed.
                refreshLayout.setRefreshing(false);
            }
        });
    }

    private void loadNextPage() {
        SearchCollectionRequestModel requestModel = new SearchCollectionRequestModel();
        requestModel.q = keyword;
        requestModel.count = 15;
        // The page number comes from the list widget rather than from a field of this activity.
        requestModel.page = listView.getPage();
        ApiClient.getInstance().searchCollections(requestModel, new HttpCallback() {
            @Override
            public void onSuccess(Object o) {
                onCollections((List<Collection>) o);
            }

            public void onCollections(List<Collection> collections) {

                if (collections != null) {
                    listView.setUpTolastPage(collections.size());
                    // Appends to the item list owned by the adapter created in loadFirstPage, then
                    // tells the adapter to redraw.
                    adapter.getItems().addAll(collections);
                    adapter.notifyDataSetChanged();
                    listView.setFinishLoad(true);
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                super.onFailure(code, msg);
                // Success reports setFinishLoad(true) and failure reports false, so the list
                // learns how the bottom load ended either way.
                listView.setFinishLoad(false);
            }

            @Override
            public void onCompleted() {
            }
        });

    }

    private void readNoteId() {
        noteId = getIntent().getLongExtra("note_id", -1);
    }


    /*************************************monitors**************************************/
    ListViewLisOnBottom.OnScrollToBottomListener scrollListener = new ListViewLisOnBottom.OnScrollToBottomListener() {
        @Override
        public void toBottom(AbsListView view) {
            loadNextPage();
        }
    };

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Logger.i(this, "onItemClick : " + position);
            // The click position indexes the adapter's items as it is, with no header offset, and
            // the numeric id is turned into a string for CollectionActivity.start.
            Collection collection = (Collection) adapter.getItems().get(position);
            CollectionActivity.start(SearchCollectionActivity.this, "" + collection.id);
        }
    };

    /**********************************open**********************************************/
    public static void openSearch(Activity activity, long noteId) {
        Intent intent = new Intent(activity, SearchCollectionActivity.class);
        intent.putExtra("note_id", noteId);
        // Started for a result under request code 2220, which the calling activity can match in
        // its onActivityResult.
        activity.startActivityForResult(intent, 2220);
    }
}
