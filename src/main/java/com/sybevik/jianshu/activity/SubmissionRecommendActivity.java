/*
 * Shows collections a note can be submitted to, with a header of recommended collections above a
 * paged list of the current user's own collections. Loading is chained: recommendations first,
 * then, from their onFinish, the first page of own collections, so the header and adapter exist
 * before the list is filled. If the success path built no header, onFinish builds an empty one.
 * Ids of every own collection loaded are kept and sent with later page requests. Taps on header
 * items share one listener that adds, contributes or withdraws the note, depending on the
 * collection's state and whether the user is an editor.
 */
package com.sybevik.jianshu.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sybevik.jianshu.BaseActivity2;
import com.sybevik.jianshu.JSMainApplication;
import com.sybevik.jianshu.adapter.CollectionListAdapter;
import com.sybevik.jianshu.api.callback.ApiCallback;
import com.sybevik.jianshu.api.client.ApiClient;
import com.sybevik.jianshu.entity.Collection;
import com.sybevik.jianshu.entity.CollectionSubmissionState;
import com.sybevik.jianshu.entity.UserRB;
import com.sybevik.jianshu.ui.specialsubject.CollectionActivity;
import com.sybevik.jianshu.widget.JSSwipeRefreshLayout;
import com.sybevik.jianshu.widget.ListViewLisOnBottom;
import com.obrovan.haruki.R;

import java.util.ArrayList;
import java.util.List;

public class SubmissionRecommendActivity extends BaseActivity2 {

    private long noteId;
    private ListViewLisOnBottom listView;
    private JSSwipeRefreshLayout refreshLayout;
    private CollectionListAdapter adapter;
    private UserRB currentUser;
    /**
     * The recommended collections shown in the header; header item tags are indexes into this
     * list.
     */
    private List<Collection> collections;
    /**
     * Ids of own collections already shown, in load order, sent with each further page request;
     * the shown code only adds to it.
     */
    private List<Long> addedCollectionIds = new ArrayList<>();
    private ViewGroup headerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_submission_recommend);
        readNoteId();
        // Read before loading, because the recommendation request uses this user's id.
        currentUser = JSMainApplication.getInstance().getCurrentUser();
        initView();
        loadRecommendations();
    }

    @Override
    protected void initView() {
        super.initView();
        findViewById(R.id.titlebar_search_collection).setOnClickListener(new View
                .OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchCollectionActivity.start(SubmissionRecommendActivity.this, noteId);
            }
        });
        refreshLayout = (JSSwipeRefreshLayout) findViewById(R.id.swipe_submission_recommend);
        listView = (ListViewLisOnBottom) findViewById(R.id.list_submission_recommend);
        listView.setListenerOnBottom(true, true, this, new ListViewLisOnBottom.OnScrollToBottomListener() {
            @Override
            public void toBottom(final AbsListView view) {
                loadMoreCollections();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int p = position - listView.getHeaderViewsCount();
                if (p >= 0 && p < adapter.getCount()) {
                    Collection collection = adapter.getItems().get(p);
                    CollectionActivity.start(SubmissionRecommendActivity.this, "" + collection.id);
                }
            }
        });
        // Pull to refresh is not supported here; the first pull disables it
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshLayout.setRefreshing(false);
                refreshLayout.setEnabled(false);
            }
        });
    }

    public void onClick_Back(View view) {
        onBackPressed();
    }

    private void loadRecommendations() {
        // The user id and note id are sent as strings; on success the header is built from the
        // result, and the list is kept for the item listener.
        ApiClient.getInstance().getRecommendedCollections(String.valueOf(currentUser.id), String.valueOf(noteId), 1, 2, new ApiCallback<List<Collection>>() {
            @Override
            public void onSuccess(List<Collection> model) {
                showHeaderCollections(model);
                collections = model;
            }

            @Override
            public void onFinish() {
                // The adapter is still null when onSuccess did not run or got a null list; an
                // empty header is then built so the own-collection load below has an adapter and
                // header to fill.
                if (adapter == null) {
                    showHeaderCollections(new ArrayList<Collection>());
                }
                // Own collections load only after the recommendations request finishes, whatever
                // its outcome.
                loadMyCollections();
            }
        });
    }

    private void showHeaderCollections(List<Collection> data) {
        if (data != null) {
            // Each call makes a new adapter, which binds the header items here and later holds the
            // own collections.
            adapter = new CollectionListAdapter(null, noteId, this);
            LayoutInflater inflater = LayoutInflater.from(this);
            // Inflated against the list without attaching, so the list's layout params apply; it
            // is added as a header further down.
            headerView = (ViewGroup) inflater.inflate(R.layout.layout_submission_recommend_header, listView, false);
            LinearLayout collectionContainer = (LinearLayout) headerView.findViewById(R.id.linear_recommend_collections);
            TextView tvViewAll = (TextView) headerView.findViewById(R.id.tv_view_all);
            tvViewAll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ViewAllManageCollectionActivity.start(SubmissionRecommendActivity.this, noteId);
                }
            });
            // Each item's tag is its index in data, which the shared listener uses to find the
            // collection again; null entries are skipped but still use an index, so data [A, null,
            // B] gives tags 0 and 2.
            for (int i = 0; i < data.size(); i++) {
                Collection item = data.get(i);
                if (item != null) {
                    View itemView = inflater.inflate(R.layout.item_submission_to_collection, collectionContainer, false);
                    itemView.setOnClickListener(itemClickListener);
                    itemView.setTag(i);
                    // Header items reuse the adapter's row view holder and bindView, so they look
                    // and bind like list rows.
                    CollectionListAdapter.ViewHolder viewHolder = new CollectionListAdapter.ViewHolder(itemView, itemClickListener);
                    adapter.bindView(viewHolder, item, i);
                    collectionContainer.addView(itemView);
                }
            }
            // The header is added as non-selectable with no data, and the adapter is set
            // afterwards so the header shows above the rows.
            listView.addHeaderView(headerView, null, false);
            listView.setAdapter(adapter);
        }
    }

    private void loadMyCollections() {
        listView.reset();
        // Requests the first page of 15 with no ids to exclude.
        ApiClient.getInstance().getOwnCollections(String.valueOf(noteId), 1, 15, null, new ApiCallback<List<Collection>>() {
            @Override
            public void onSuccess(List<Collection> model) {
                if (model != null) {
                    // An empty first page hides the heading for the user's own collections in the
                    // header.
                    if (model.size() < 1) {
                        headerView.findViewById(R.id.text_mine_collections).setVisibility(View.GONE);
                    }
                    // The page size passed here matches the 15 requested.
                    listView.setUpTolastPage(model.size(), 15, true);
                    adapter.setItems(model);
                    adapter.notifyDataSetChanged();
                    for (Collection collection : model) {
                        addedCollectionIds.add(collection.id);
                    }
                }
            }
        });
    }

    private void loadMoreCollections() {
        // Sends the list's current page number and the ids already shown with the request.
        ApiClient.getInstance().getOwnCollections(String.valueOf(noteId), listView.getPage(), 15, addedCollectionIds, new ApiCallback<List<Collection>>() {
            @Override
            public void onSuccess(List<Collection> model) {
                // A null or empty page changes nothing; only a non-empty page is appended and
                // marks loading as finished.
                if (model != null && model.size() >= 1) {
                    listView.setUpTolastPage(model.size(), 15, true);
                    // Appends to the adapter's existing list in place, so earlier pages stay.
                    adapter.getItems().addAll(model);
                    adapter.notifyDataSetChanged();
                    for (Collection collection : model) {
                        addedCollectionIds.add(collection.id);
                    }
                    listView.setFinishLoad(true);
                }
            }

            @Override
            public void onError(int code, String msg) {
                super.onError(code, msg);
                listView.setFinishLoad(false);
            }
        });
    }

    private void readNoteId() {
        noteId = getIntent().getLongExtra("note_id", -1);
    }

    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The tag is an index into collections, the recommended list that the header items
            // were built from.
            Collection collection = collections.get((int) view.getTag());
            switch (view.getId()) {
                case R.id.btn_submission_opt:
                    // A missing state counts as not included: editors add the note directly and
                    // other users contribute it. An included note is withdrawn, and any other
                    // state does nothing.
                    if (collection.collection_note_state == null || collection.collection_note_state == CollectionSubmissionState.COLLECTION_NOTE_STATE.not_included) {
                        if (collection.isEditor(currentUser)) {
                            adapter.addToCollection(collection, view);
                        } else {
                            adapter.contributeToCollection(collection, view);
                        }
                    } else if (collection.collection_note_state == CollectionSubmissionState.COLLECTION_NOTE_STATE.included) {
                        adapter.withdrawFromCollection(collection, view);
                    }
                    break;
                case R.id.item_root:
                    CollectionActivity.start(SubmissionRecommendActivity.this, "" + collection.id);
                    break;
            }
        }
    };

    public static void start(Context context, long noteId) {
        Intent intent = new Intent(context, SubmissionRecommendActivity.class);
        intent.putExtra("note_id", noteId);
        context.startActivity(intent);
    }

    /**
     * Request code for startForResult; the manage screen checks for it to reload when this screen
     * returns.
     */
    public static final int REQ_CODE_SUBMISSION = 2340;

    public static void startForResult(Activity activity, long noteId) {
        Intent intent = new Intent(activity, SubmissionRecommendActivity.class);
        intent.putExtra("note_id", noteId);
        activity.startActivityForResult(intent, REQ_CODE_SUBMISSION);
    }

}
