/*
 * Shows the collections a note has been submitted to and lets the user pull to refresh them. On
 * create it reads the note id from the intent, wires the list and refresh views, then loads the
 * submission record. Only a non-null record leads to loading the submitted collections, so the two
 * requests always run in that order, and the adapter receives the record before the list is
 * filled. When both the record's submissions and the returned collections are empty, the
 * recommendation screen is opened once for a result, and returning from it reloads everything.
 */
package com.sybevik.jianshu.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.sybevik.jianshu.BaseActivity2;
import com.sybevik.jianshu.adapter.ManageCollectionAdapter;
import com.sybevik.jianshu.api.callback.ApiCallback;
import com.sybevik.jianshu.api.client.ApiClient;
import com.sybevik.jianshu.entity.Collection;
import com.sybevik.jianshu.entity.NoteSubmissionRecord;
import com.sybevik.jianshu.ui.specialsubject.CollectionActivity;
import com.sybevik.jianshu.widget.JSSwipeRefreshLayout;
import com.sybevik.jianshu.widget.ListViewLisOnBottom;
import com.obrovan.haruki.R;

import java.util.List;

public class SubmissionManageActivity extends BaseActivity2 {

    /**
     * Keeps the automatic opening of the recommendation screen to at most once per activity
     * instance, even across later refreshes and reloads.
     */
    private boolean recommendPending = true;
    /**
     * Read from the "note_id" extra, and -1 when that extra is missing.
     */
    private long noteId;
    private ListViewLisOnBottom listView;
    private JSSwipeRefreshLayout refreshLayout;
    private ManageCollectionAdapter adapter;
    private NoteSubmissionRecord submissionRecord;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_submission_manage);
        // The note id must be read before initView, because the adapter created there is built
        // with it.
        readNoteId();
        initView();
        loadSubmissionRecord();
    }

    @Override
    protected void initView() {
        super.initView();
        refreshLayout = (JSSwipeRefreshLayout) findViewById(R.id.swipe_submission_manage);
        listView = (ListViewLisOnBottom) findViewById(R.id.list_submission_manage);
        listView.setListenerOnBottom(true, true, this, new ListViewLisOnBottom.OnScrollToBottomListener() {
            @Override
            public void toBottom(final AbsListView view) {
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List positions count header views, so they are shifted to adapter indexes; with
                // one header, position 1 maps to item 0. The range check drops taps on headers or
                // footers.
                int p = position - listView.getHeaderViewsCount();
                if (p >= 0 && p < adapter.getCount()) {
                    Collection collection = adapter.getItems().get(p);
                    CollectionActivity.start(SubmissionManageActivity.this, "" + collection.id);
                }
            }
        });
        // The adapter is created here but attached to the list only after the first record
        // arrives.
        adapter = new ManageCollectionAdapter(null, noteId, this);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadSubmissionRecord();
            }
        });
    }

    private void loadSubmissionRecord() {
        ApiClient.getInstance().getSubmissionRecord(String.valueOf(noteId), new ApiCallback<NoteSubmissionRecord>() {
            @Override
            public void onSuccess(NoteSubmissionRecord model) {
                if (model != null) {
                    submissionRecord = model;
                    adapter.setSubmissionRecord(submissionRecord, listView);
                    // Attaching only on the first success keeps later refreshes from setting the
                    // adapter again.
                    if (listView.getAdapter() == null) {
                        listView.setAdapter(adapter);
                    }
                    loadCollections();
                } else {
                    // With no record the collections are not loaded, so the spinner has to be
                    // stopped here.
                    refreshLayout.setRefreshing(false);
                }
            }

            @Override
            public void onError(int code, String msg) {
                super.onError(code, msg);
                refreshLayout.setRefreshing(false);
            }
        });
    }

    private void loadCollections() {
        // Resets the list's paging state before a fresh first load.
        listView.reset();
        ApiClient.getInstance().getSubmittedCollections(String.valueOf(noteId), true, new ApiCallback<List<Collection>>() {
            @Override
            public void onSuccess(List<Collection> model) {
                if (model != null) {
                    listView.setUpTolastPage(model.size(), 15, true);
                    adapter.setItems(model);
                    adapter.notifyDataSetChanged();
                    // Open the recommendations once when the note has no submissions at all
                    if (submissionRecord != null && submissionRecord.collection_submissions != null && submissionRecord.collection_submissions.size() < 1 && model.size() < 1 && recommendPending) {
                        SubmissionRecommendActivity.startForResult(SubmissionManageActivity.this, noteId);
                        recommendPending = false;
                    }
                    listView.setFinishLoad(true);
                }
            }

            @Override
            public void onError(int code, String msg) {
                super.onError(code, msg);
                listView.setFinishLoad(false);
            }

            @Override
            public void onFinish() {
                // Runs on success and on failure, so the spinner stops either way.
                refreshLayout.setRefreshing(false);
            }
        });
    }

    private void readNoteId() {
        noteId = getIntent().getLongExtra("note_id", -1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any return from the recommendation screen, whatever its result code, shows the spinner
        // and reloads the record and then the collections.
        if (requestCode == SubmissionRecommendActivity.REQ_CODE_SUBMISSION) {
            refreshLayout.setRefreshing(true);
            loadSubmissionRecord();
        }
    }

    public static void start(Context context, long noteId) {
        Intent intent = new Intent(context, SubmissionManageActivity.class);
        intent.putExtra("note_id", noteId);
        context.startActivity(intent);
    }
}
