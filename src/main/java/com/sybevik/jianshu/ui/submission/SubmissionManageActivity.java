/*
 * Manages where one note has been submitted: it loads the note's submission record, then a paged
 * list of collections for that note, and one adapter shows both. The loading is chained:
 * loadRecord binds the record and only then calls loadCollections(1), whose completion stops the
 * refresh spinner. Later pages come from the list's bottom-load callback. When both the record's
 * submissions and the first page are empty, the recommend screen opens once for result, and its
 * return with code 2340 reloads everything.
 */
package com.sybevik.jianshu.ui.submission;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.sybevik.jianshu.common.base.activity.BaseJianShuActivity;
import com.sybevik.jianshu.common.view.ListViewLisOnBottom;
import com.sybevik.jianshu.common.widget.refreshview.JSSwipeRefreshLayout;
import com.sybevik.jianshu.core.http.ApiManager;
import com.sybevik.jianshu.core.http.callback.DefaultHttpCallback;
import com.sybevik.jianshu.core.http.models.Collection;
import com.sybevik.jianshu.core.http.models.NoteSubmissionRecord;
import com.sybevik.jianshu.ui.submission.manage.SubmissionManageAdapter;
import com.sybevik.jianshu.ui.user.collection.CollectionActivity;
import com.obrovan.haruki.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.List;

public class SubmissionManageActivity extends BaseJianShuActivity {
    /**
     * Lets the recommend screen open automatically at most once for each activity instance, even
     * though returning from it reloads page 1.
     */
    private boolean recommendPending = true;
    private JSSwipeRefreshLayout swipeRefreshLayout;
    private ListViewLisOnBottom listView;
    /**
     * Taken from the start intent. When true, it forbids contributing through the adapter and
     * keeps the recommend screen from opening by itself.
     */
    private boolean paid;
    private SubmissionManageAdapter adapter;
    private NoteSubmissionRecord submissionRecord;
    private long noteId;

    private void getDataFromIntent() {
        noteId = getIntent().getLongExtra("note_id", -1);
        paid = getIntent().getBooleanExtra("paid", false);
    }

    public static void start(Context context, long noteId, boolean paid) {
        Intent intent = new Intent(context, SubmissionManageActivity.class);
        intent.putExtra("note_id", noteId);
        intent.putExtra("paid", paid);
        context.startActivity(intent);
    }

    private void loadRecord() {
        ApiManager.getInstance().getNoteSubmissionRecord(String.valueOf(noteId), new DefaultHttpCallback<NoteSubmissionRecord>() {
            @Override
            public void onSuccess(NoteSubmissionRecord t) {
                if (t != null) {
                    submissionRecord = t;
                    // The record is bound on every reload, but the adapter is attached to the list
                    // only the first time, while the list has none.
                    adapter.bindRecord(submissionRecord, listView);
                    if (null == listView.getAdapter()) {
                        listView.setAdapter(adapter);
                    }
                    // Collections load only after a non-null record, so the page-1 check in
                    // loadCollections can read submissionRecord.
                    loadCollections(1);
                } else {
                    // With no record nothing else is requested, so the spinner has to be stopped
                    // here.
                    swipeRefreshLayout.setRefreshing(false);
                }
            }

            @Override
            public void onFailure(int errorCode, String message) {
                super.onFailure(errorCode, message);
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    @Override
    protected void initView() {
        super.initView();
        swipeRefreshLayout = (JSSwipeRefreshLayout) findViewById(R.id.swipe_submission_manage);
        listView = (ListViewLisOnBottom) findViewById(R.id.list_submission_manage);
        listView.setupLoadMore(true, true, this, new ListViewLisOnBottom.OnBottomLoadListener() {
            @Override
            public void onLoadMore(AbsListView view) {
                int page = listView.getPage();
                loadCollections(page);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Header views shift the positions, so the header count is subtracted and the
                // result is bounds-checked before it indexes the adapter's collections. A tap
                // outside that range is only tracked.
                int finalPostion = position - listView.getHeaderViewsCount();
                if (finalPostion >= 0 && finalPostion < adapter.getCount()) {
                    Collection collection = adapter.getCollections().get(finalPostion);
                    CollectionActivity.startWithId(SubmissionManageActivity.this, "" + collection.id);
                }
                SensorsDataAutoTrackHelper.trackListView(parent, view, position);
            }
        });
        // Created with no collections, which loadRecord and loadCollections supply later; the paid
        // flag is applied before any data arrives.
        adapter = new SubmissionManageAdapter(null, noteId, this);
        adapter.setForbidContribute(paid);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadRecord();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Matches the request code of SubmissionRecommendActivity.startForResult. Any result code,
        // cancel included, shows the spinner and reloads the record and the first page.
        if (requestCode == 2340) {
            swipeRefreshLayout.setRefreshing(true);
            loadRecord();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithTitlebar(R.layout.activity_submission_manage);
        getDataFromIntent();
        initView();
        loadRecord();
    }

    private void loadCollections(final int page) {
        if (page == 1) {
            // A first page restarts the list's paging, and its rows replace the old ones below.
            listView.resetLoadMore();
        }
        ApiManager.getInstance().getCollectionsWithFlag(String.valueOf(noteId), true, page, 15, new DefaultHttpCallback<List<Collection>>() {
            @Override
            public void onFailure(int errorCode, String message) {
                super.onFailure(errorCode, message);
                // Only later pages end a bottom load; page 1 has no bottom load to finish.
                if (page > 1) {
                    listView.setFinishLoad(false);
                }
            }

            @Override
            public void onSuccess(List<Collection> bean) {
                if (bean == null) {
                    if (page > 1) {
                        listView.setFinishLoad(false);
                    }
                    return;
                }
                // Passes the row count to the list's last-page bookkeeping before the rows are set
                // for page 1 or appended for later pages.
                listView.updateUpToLastPageFlag(bean.size(), true);
                if (page == 1) {
                    adapter.setCollections(bean);
                } else {
                    adapter.appendCollections(bean);
                }
                adapter.notifyDataSetChanged();
                // Example: a note that is not paid, has zero collection_submissions, gets an empty
                // first page and has not been prompted yet opens the recommend screen. The flag is
                // cleared right after, so the reload that runs on return does not open it again.
                if (page == 1
                        && submissionRecord != null
                        && submissionRecord.collection_submissions != null
                        && submissionRecord.collection_submissions.size() < 1
                        && bean.size() < 1
                        && recommendPending
                        && !paid) {
                    SubmissionRecommendActivity.startForResult(SubmissionManageActivity.this, noteId);
                    recommendPending = false;
                }
                if (page > 1) {
                    listView.setFinishLoad(true);
                }
            }

            @Override
            public void onCompleted() {
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }
}
