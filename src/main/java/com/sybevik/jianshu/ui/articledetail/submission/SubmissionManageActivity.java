/*
 * Shows the collections a note belongs to, together with the note's submission record, and lets
 * the user open any listed collection. Loading is a chain: loadRecord fetches the record and hands
 * it to the adapter, attaching the adapter on the first success. It then calls loadPage(1) for the
 * first page of collections, and scrolling to the bottom appends further pages. Swipe-to-refresh
 * and a return from request code 2340 both restart the chain at loadRecord. The first time page 1
 * finds no submissions and no collections for an unpaid note, the recommendation screen opens.
 */
package com.sybevik.jianshu.ui.articledetail.submission;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.sybevik.jianshu.base.BaseActivity3;
import com.sybevik.jianshu.core.http.ApiClient;
import com.sybevik.jianshu.core.http.callback.HttpCallback;
import com.sybevik.jianshu.core.http.models.Collection;
import com.sybevik.jianshu.core.http.models.NoteSubmissionRecord;
import com.sybevik.jianshu.ui.articledetail.submission.adapter.SubmissionManageAdapter;
import com.sybevik.jianshu.ui.user.collection.CollectionActivity;
import com.sybevik.jianshu.widget.JSSwipeRefreshLayout;
import com.sybevik.jianshu.widget.ListViewLisOnBottom;
import com.obrovan.haruki.R;

import java.util.List;

public class SubmissionManageActivity extends BaseActivity3 {
    private ListViewLisOnBottom listView;
    private JSSwipeRefreshLayout refreshLayout;
    private SubmissionManageAdapter adapter;
    private long noteId;
    /**
     * From the "paid" extra; it is passed to the adapter, and when true it blocks the automatic
     * recommendation screen.
     */
    private boolean isPaid;
    /**
     * Cleared once the recommendation screen has opened, so later refreshes in this activity never
     * open it again.
     */
    private boolean recommendPending = true;
    /**
     * Latest record from loadRecord; the page-1 check reads it for an empty submission list.
     */
    private NoteSubmissionRecord submissionRecord;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithTitlebar(R.layout.activity_submission_manage);
        // readIntent must run before initView, which builds the adapter from noteId and isPaid.
        readIntent();
        initView();
        loadRecord();
    }

    @Override
    protected void initView() {
        super.initView();
        refreshLayout = (JSSwipeRefreshLayout) findViewById(R.id.swipe_submission_manage);
        listView = (ListViewLisOnBottom) findViewById(R.id.list_submission_manage);
        listView.setListenerOnBottom(true, true, this, new ListViewLisOnBottom.OnScrollToBottomListener() {
            @Override
            public void toBottom(AbsListView view) {
                int nextPage = listView.getPage();
                loadPage(nextPage);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Header views share positions with items, so the header count is subtracted. Taps
                // on headers or past the items give an out-of-range index and are ignored; with
                // one header, position 3 maps to item 2.
                int headersCount = listView.getHeaderViewsCount();
                int realPosition = position - headersCount;
                if (realPosition >= 0 && realPosition < adapter.getCount()) {
                    Collection collection = (Collection) adapter.getItems().get(realPosition);
                    CollectionActivity.start(SubmissionManageActivity.this, "" + collection.id);
                }
            }

        });

        // Created with no items; they arrive later from loadPage.
        adapter = new SubmissionManageAdapter(null, noteId, this);
        adapter.setPaid(isPaid);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadRecord();
            }
        });
    }

    private void loadRecord() {
        ApiClient.getInstance().getNoteSubmissionRecord(String.valueOf(noteId), new HttpCallback() {
            @Override
            public void onSuccess(Object o) {
                onRecord((NoteSubmissionRecord) o);
            }

            public void onRecord(NoteSubmissionRecord model) {
                if (model != null) {
                    SubmissionManageActivity.this.submissionRecord = model;
                    adapter.setRecord(submissionRecord, listView);
                    // Only the first successful record attaches the adapter; later refreshes reuse
                    // it and only update the record.
                    if (listView.getAdapter() == null) {
                        listView.setAdapter(adapter);
                    }
                    // Collections load only after a record is in hand, so the page-1
                    // recommendation check can read it.
                    loadPage(1);
                } else {
                    // With no record, no page load follows to stop the spinner, so it is stopped
                    // here; the failure path does the same.
                    refreshLayout.setRefreshing(false);
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                super.onFailure(code, msg);
                refreshLayout.setRefreshing(false);
            }
        });
    }

    private void loadPage(final int page) {
        // Only page 1 resets the list; later pages keep the existing paging state.
        if (page == 1) {
            listView.reset();
        }

        ApiClient.getInstance().getNoteCollections(String.valueOf(noteId), true, page, 15, new HttpCallback() {
            @Override
            public void onSuccess(Object o) {
                onCollections((List<Collection>) o);
            }

            public void onCollections(List<Collection> collections) {
                if (collections != null) {
                    listView.setUpTolastPage(collections.size(), true);

                    // Page 1 replaces the adapter's items, so a refresh does not duplicate
                    // entries; later pages append.
                    if (page == 1) {
                        adapter.setItems(collections);
                    } else {
                        adapter.addItems(collections);
                    }
                    adapter.notifyDataSetChanged();
                    // A free note with an empty collection_submissions list and zero collections
                    // on page 1 opens the recommendation screen once. A paid note, a later page,
                    // or any existing submission skips it.
                    if (page == 1
                            && submissionRecord != null
                            && submissionRecord.collection_submissions != null
                            && submissionRecord.collection_submissions.size() < 1
                            && collections.size() < 1
                            && recommendPending
                            && !isPaid) {
                        SubmissionRecommendActivity.start(SubmissionManageActivity.this, noteId);
                        recommendPending = false;
                    }
                    // Completion is reported only for pages after the first, since those are the
                    // pages started by a bottom scroll.
                    if (page > 1) {
                        listView.setFinishLoad(true);
                    }
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                super.onFailure(code, msg);
                if (page > 1) {
                    listView.setFinishLoad(false);
                }
            }

            @Override
            public void onCompleted() {
                // Ends the spinner for every page load, including the page 1 that follows a
                // successful loadRecord.
                refreshLayout.setRefreshing(false);
            }
        });
    }

    private void readIntent() {
        Intent intent = getIntent();
        noteId = intent.getLongExtra("note_id", -1);
        isPaid = intent.getBooleanExtra("paid", false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 2340 triggers a full reload with the spinner shown; other results are
        // ignored.
        if (requestCode == 2340) {
            refreshLayout.setRefreshing(true);
            loadRecord();
        }
    }

    public static void openManage(Context context, long noteId) {
        // Opens the screen for a note that is not paid.
        openManagePaid(context, noteId, false);
    }

    public static void openManagePaid(Context context, long noteId, boolean paidNote) {
        Intent intent = new Intent(context, SubmissionManageActivity.class);
        intent.putExtra("note_id", noteId);
        intent.putExtra("paid", paidNote);
        // Uses plain startActivity, so this screen returns no result to the caller.
        context.startActivity(intent);
    }

}
