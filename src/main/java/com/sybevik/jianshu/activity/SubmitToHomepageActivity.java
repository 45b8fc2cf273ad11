/*
 * Shows a list of notes the current user can submit, with a header that holds a link and an
 * empty-list message. initViews wires pull-to-refresh and scroll-to-bottom to loadNotes and
 * loadNextPage. loadNotes rebuilds the adapter from page 1, and loadNextPage appends later pages
 * to that same adapter. Both parse the JSON response into CollectionSubmitNote items and queue the
 * request through RequestManager. The header must be added before the first load, because
 * loadNotes shows and hides the empty-list message inside it.
 */
package com.sybevik.jianshu.activity;

import android.os.Bundle;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.sybevik.jianshu.BaseActivity;
import com.sybevik.jianshu.JSMainApplication;
import com.sybevik.jianshu.adapter.SubmitNoteAdapter;
import com.sybevik.jianshu.entity.CollectionSubmitNote;
import com.sybevik.jianshu.entity.UserRB;
import com.sybevik.jianshu.network.ApiErrorListener;
import com.sybevik.jianshu.network.ApiRequest;
import com.sybevik.jianshu.util.JsonUtils;
import com.sybevik.jianshu.util.RequestManager;
import com.sybevik.jianshu.util.UrlBuilder;
import com.sybevik.jianshu.widget.JSSwipeRefreshLayout;
import com.sybevik.jianshu.widget.ListViewLisOnBottom;
import com.sybevik.jianshu.widget.TextViewHandleLink;
import com.google.gson.reflect.TypeToken;
import com.obrovan.haruki.R;

import java.util.List;

public class SubmitToHomepageActivity extends BaseActivity {

    /**
     * Assigned in onCreate after initViews, so it is still null while the views are wired and the
     * first request is queued; no other code in this class reads it.
     */
    private UserRB currentUser;
    private JSSwipeRefreshLayout refreshLayout;
    private ListViewLisOnBottom noteListView;
    /**
     * Created by loadNotes on each successful first-page load; loadNextPage appends to whichever
     * adapter that load created.
     */
    private SubmitNoteAdapter noteAdapter;
    private View headerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentLayout(R.layout.act_mainpage_submission);
        // initViews also sends the first page request, so the list starts loading as soon as the
        // layout is set.
        initViews();
        currentUser = JSMainApplication.getInstance().getCurrentUser();
    }

    @Override
    protected void initViews() {
        super.initViews();

        refreshLayout = (JSSwipeRefreshLayout) findViewById(R.id.refresh_submit_notes);
        // A pull-to-refresh reloads from page 1 instead of fetching the next page.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                loadNotes();
            }
        });

        noteListView = (ListViewLisOnBottom) findViewById(R.id.list_submit_notes);
        // Reaching the bottom of the list calls bottomListener, which starts loadNextPage.
        noteListView.setListenerOnBottom(true, true, SubmitToHomepageActivity.this, bottomListener);
        noteListView.setOnItemClickListener(itemClickListener);

        setupHeaderView();

        loadNotes();
    }

    private void setupHeaderView() {
        // Inflating against noteListView with attachToRoot false gives the header list layout
        // params, and addHeaderView is the only thing that attaches it.
        headerView = LayoutInflater.from(this).inflate(R.layout.header_submit_to_homepage, noteListView, false);
        noteListView.addHeaderView(headerView);

        TextViewHandleLink txtInNote = (TextViewHandleLink) headerView.findViewById(R.id.text_link);
        txtInNote.setMovementMethod(LinkMovementMethod.getInstance());
        // The anchor from Html.fromHtml becomes tappable because the LinkMovementMethod was set on
        // the line before.
        txtInNote.setTextHandleLink(Html.fromHtml("选择投稿文章（<a class=\"avatar\" href=\"http://www.notes.example/collection/bDHhpK\">查看首页投稿须知</a>）"));
    }

    /**
     * The empty-list message lives inside the list header, so it appears above an empty list
     * rather than replacing the list.
     */
    private void setNullListVisibility(int v) {
        headerView.findViewById(R.id.text_null_list).setVisibility(v);
    }

    private void loadNotes() {
        // Before each fresh load, the list's paging state is reset and any earlier empty-list
        // message is hidden.
        noteListView.reset();
        setNullListVisibility(View.GONE);

        // The page argument is 1 and the size is 15, the same id and size that loadNextPage uses
        // for later pages.
        final String reportUrl = UrlBuilder.url(47L, 1, 15);
        ApiRequest request = new ApiRequest(Request.Method.GET, reportUrl, refreshLayout, new Response.Listener<String>() {

            @Override
            public void onResponse(String responseStr) {
                List<CollectionSubmitNote> items = JsonUtils.fromJson(responseStr, reportUrl, new TypeToken<List<CollectionSubmitNote>>()
                {}.getType());
                // A null result leaves the current list and adapter untouched.
                if (items != null) {
                    noteListView.setUpTolastPage(items.size());
                    noteAdapter = new SubmitNoteAdapter(SubmitToHomepageActivity.this, items, false, 47L);
                    noteListView.setAdapter(noteAdapter);
                    // After a successful first load, pull-to-refresh is switched off, so later
                    // content arrives only through bottom paging.
                    refreshLayout.setEnabled(false);
                    // An empty first page shows the header message; for example, a response of []
                    // gives size 0 and makes it visible.
                    if (items.size() == 0) {
                        setNullListVisibility(View.VISIBLE);
                    }
                }
            }
        }, new ApiErrorListener());
        request.setActivity(this);
        request.setCallback(new ApiRequest.ApiRequestCallback() {
            @Override
            public void onFinish(boolean success) {
            }
        });
        RequestManager.getInstance(this).add(request);
    }

    private void loadNextPage() {
        // The page number comes from noteListView, so paging progress is tracked by the list view,
        // not by this activity.
        final String reportUrl = UrlBuilder.url(47L, noteListView.getPage(), 15);
        ApiRequest request = new ApiRequest(Request.Method.GET, reportUrl, new Response.Listener<String>() {

            @Override
            public void onResponse(String responseStr) {
                List<CollectionSubmitNote> items = JsonUtils.fromJson(responseStr, reportUrl, new TypeToken<List<CollectionSubmitNote>>()
                {}.getType());
                if (items != null) {
                    noteListView.setUpTolastPage(items.size(), 15, true);
                    // New items are added to the adapter's existing list in place, and
                    // notifyDataSetChanged is needed for the ListView to show them.
                    noteAdapter.getItems().addAll(items);
                    noteAdapter.notifyDataSetChanged();
                }
            }
        }, new ApiErrorListener());
        request.setTag(this);
        request.setCallback(new ApiRequest.ApiRequestCallback() {
            @Override
            public void onFinish(boolean success) {
                // The list view learns whether each next-page request succeeded, whatever the
                // outcome.
                noteListView.setFinishLoad(success);
            }
        });
        RequestManager.getInstance(this).add(request);
    }

    /**
     * Kept as a field because initViews passes it to setListenerOnBottom.
     */
    ListViewLisOnBottom.OnScrollToBottomListener bottomListener = new ListViewLisOnBottom.OnScrollToBottomListener() {

        @Override
        public void toBottom(AbsListView view) {
            loadNextPage();
        }
    };

    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        }
    };

}
