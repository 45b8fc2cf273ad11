/*
 * A screen for submitting the note identified by noteId to a collection. A single
 * ListViewLisOnBottom shows recommended collections, with infinite scrolling, below two header
 * sections. The first section lists the user's own collections and the second lists recent
 * submissions, and each section pages through its own nested list and adapter. onCreate reads
 * noteId, builds the main adapter, and then builds the two headers, because both section adapters
 * are handed that main adapter. It then starts three independent requests whose callbacks share
 * page counters, the maxId cursor and loadedIds.
 */
package com.sybevik.jianshu.ui.articledetail.submission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.sybevik.jianshu.base.BaseActivity3;
import com.sybevik.jianshu.common.base.adapter.LoadMoreAdapter.OnLoadMoreListener;
import com.sybevik.jianshu.common.util.ClickUtil;
import com.sybevik.jianshu.core.account.AccountManager;
import com.sybevik.jianshu.core.http.ApiClient;
import com.sybevik.jianshu.core.http.callback.HttpCallback;
import com.sybevik.jianshu.core.http.models.Collection;
import com.sybevik.jianshu.core.http.models.MyRecentlySubmittedCollectionsListResp;
import com.sybevik.jianshu.core.http.models.UserRB;
import com.sybevik.jianshu.ui.user.collection.CollectionActivity;
import com.sybevik.jianshu.ui.user.collection.adapter.ManagedCollectionAdapter;
import com.sybevik.jianshu.widget.JSSwipeRefreshLayout;
import com.sybevik.jianshu.widget.ListViewLisOnBottom;
import com.obrovan.haruki.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jianshu.foundation.theme.ThemeConstants;

public class SubmissionRecommendActivity extends BaseActivity3 {
    private ViewGroup container;
    private View recentHeader;
    private View collectionHeader;
    private SubmissionSectionTemplate.SubmissionRecentAdapter recentAdapter;
    private SubmissionSectionTemplate.SubmissionCollectionAdapter collectionAdapter;
    /**
     * Cursor for the next page of recent submissions: one less than the submitted_at of the last
     * item on the previous page.
     */
    private long maxId;
    private UserRB user;
    /**
     * Adapter for the recommended collections in the main list. The same instance is also passed
     * to both section adapters.
     */
    private ManagedCollectionAdapter adapter;
    private long noteId;

    /**
     * Request code used only by the start(Activity, long) overload.
     */
    private static final int REQUEST_CODE_MANAGE_COLLECTION = 2340;

    private ListViewLisOnBottom listView;
    private JSSwipeRefreshLayout refreshLayout;
    /**
     * Ids of every recommended collection shown so far. Each page appends to it, and
     * loadMoreCollections sends the whole list with its request.
     */
    private List<Long> loadedIds = new ArrayList<>();

    /**
     * Both counters start at 1. Page 1 replaces section data, or removes the section's header when
     * that page is empty, and later pages append.
     */
    private int recentPage = 1;
    private int collectionPage = 1;


    /**
     * Starts the screen without expecting a result, for callers that only hold a Context.
     */
    public static void start(Context context, long noteId) {
        Intent intent = new Intent(context, SubmissionRecommendActivity.class);
        intent.putExtra("note_id", noteId);
        context.startActivity(intent);
    }

    /**
     * Starts the screen for a result under REQUEST_CODE_MANAGE_COLLECTION.
     */
    public static void start(Activity activity, long noteId) {
        Intent intent = new Intent(activity, SubmissionRecommendActivity.class);
        intent.putExtra("note_id", noteId);
        activity.startActivityForResult(intent, REQUEST_CODE_MANAGE_COLLECTION);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_submission_recommend);

        // Must run before initView, because ManagedCollectionAdapter receives noteId by value when
        // it is constructed.
        loadNoteId();

        user = AccountManager.getInstance().getCurrentUser();

        // initView creates the main adapter that both setup methods pass to their section
        // adapters, so it has to come first.
        initView();

        // Headers appear in the order they are added, so the managed-collections section sits
        // above the recent-submissions section.
        setupCollectionHeader();

        setupRecentHeader();

        loadCollections();

        loadRecentSubmissions();

        // loadFirstPage adds one more header only when its response arrives, so that header lands
        // below the two section headers that are still attached.
        loadFirstPage();
    }

    private void loadNoteId() {
        // Falls back to -1 when the intent carries no note_id extra.
        noteId = getIntent().getLongExtra("note_id", -1);
    }

    @Override
    protected void initView() {
        super.initView();

        findViewById(R.id.titlebar_search_collection).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchCollectionActivity.openSearch(SubmissionRecommendActivity.this, noteId);
            }
        });

        refreshLayout = (JSSwipeRefreshLayout) findViewById(R.id.swipe_submission_recommend);
        // The spinner stays visible until loadFirstPage completes, and the pull gesture is then
        // disabled.
        refreshLayout.setRefreshing(true);
        listView = (ListViewLisOnBottom) findViewById(R.id.list_submission_recommend);
        listView.setListenerOnBottom(true, true, this, new ListViewLisOnBottom.OnScrollToBottomListener() {
            @Override
            public void toBottom(AbsListView view) {
                loadMoreCollections();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (ClickUtil.isFastClick()) return;
                // Click positions count the header views, so they are shifted. With three headers,
                // position 3 maps to index 0. Taps on headers give a negative index and are
                // rejected.
                int headerCount = listView.getHeaderViewsCount();
                int index = position - headerCount;
                if (index < 0 || index >= adapter.getCount()) return;
                Collection collection = adapter.getData().get(index);
                CollectionActivity.start(SubmissionRecommendActivity.this, collection.id + "");
            }
        });

        // Starts with no data. loadFirstPage fills it later.
        adapter = new ManagedCollectionAdapter(null, noteId, this);
        listView.setAdapter(adapter);
    }

    public void onClick_Back(View view) {
        onBackPressed();
    }

    private void loadCollections() {
        // Requests 10 collections per page at the current collectionPage, with noteId passed
        // along.
        ApiClient.getInstance().getUserCollections(String.valueOf(user.id),String.valueOf(noteId), collectionPage, 10, new HttpCallback<List<Collection>>() {
            @Override
            public void onSuccess(List<Collection> model) {
                // An empty first page removes the whole section instead of showing an empty list.
                if (collectionPage == 1 && model.isEmpty()) {
                    listView.removeHeaderView(collectionHeader);
                } else {
                    for (Collection collection : model) {
                        // Every returned collection is flagged as edited by the current user
                        // before it is handed to the adapter.
                        collection.is_current_user_editor = true;
                    }
                    if (collectionPage == 1) {
                        collectionAdapter.setData(model, false);
                    } else {
                        collectionAdapter.addData(model);
                    }
                    // The page advances on every success except an empty first page, so a failed
                    // request is retried at the same page.
                    collectionPage++;
                }
            }

            @Override
            public void onCompleted() {

            }
        });
    }

    private void setupCollectionHeader() {
        SubmissionSectionTemplate template = new SubmissionSectionTemplate();
        collectionHeader = template.createView(this, listView);
        TextView title = (TextView) collectionHeader.findViewById(R.id.title);
        title.setText(getString(R.string.collection_managed_by_user));
        TextView all = (TextView) collectionHeader.findViewById(R.id.view_all);
        all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickUtil.isFastClick()) return;
                ViewAllManageCollectionActivity.start(SubmissionRecommendActivity.this, noteId);
            }
        });

        // Added as a non-selectable header with no data object, so it never reaches the item click
        // listener as a normal row.
        listView.addHeaderView(collectionHeader, null, false);
        collectionAdapter = new SubmissionSectionTemplate.SubmissionCollectionAdapter(this, adapter);
        collectionAdapter.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(int page) {
                // The page argument is ignored, and collectionPage drives the request instead.
                loadCollections();
            }
        });
        template.getListView().setAdapter(collectionAdapter);
    }

    private void setupRecentHeader() {
        SubmissionSectionTemplate template = new SubmissionSectionTemplate();
        recentHeader = template.createView(this, listView);
        TextView title = (TextView) recentHeader.findViewById(R.id.title);
        title.setText("最近投稿");
        TextView all = (TextView) recentHeader.findViewById(R.id.view_all);
        all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickUtil.isFastClick()) return;
                AllRecentlySubmitCollectionsActivity.start(SubmissionRecommendActivity.this, noteId);
            }
        });

        listView.addHeaderView(recentHeader, null, false);
        recentAdapter = new SubmissionSectionTemplate.SubmissionRecentAdapter(this, adapter);
        recentAdapter.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(int page) {
                loadRecentSubmissions();
            }
        });
        template.getListView().setAdapter(recentAdapter);
    }

    private void loadRecentSubmissions() {
        Map<String, Object> param = new HashMap<>();
        // The first page has no cursor. Later pages send max_id so results continue from where the
        // last page ended.
        if (recentPage == 1) {
            param.put("note_id", String.valueOf(noteId));
            param.put("count", "10");
        } else {
            param.put("note_id", String.valueOf(noteId));
            param.put("max_id", String.valueOf(maxId));
            param.put("count", "10");
        }

        ApiClient.getInstance().getRecentSubmissions(param, new HttpCallback<List<MyRecentlySubmittedCollectionsListResp>>() {
            @Override
            public void onSuccess(final List<MyRecentlySubmittedCollectionsListResp> datas) {
                if(recentPage == 1 && datas.isEmpty()) {
                    // 如果空且是第一页，没有太多需要显示
                    listView.removeHeaderView(recentHeader);
                } else {
                    /**
                     * 布置recentAdapter
                     */
                    if (recentPage == 1) {
                        recentAdapter.setData(datas, false);
                    } else {
                        recentAdapter.addData(datas);
                    }

                    if (!datas.isEmpty()) {
                        // 设置下一次的submit_at为max_id
                        maxId = datas.get(datas.size() - 1).getSubmitted_at() - 1;
                    }
                }
            }

            @Override
            public void onCompleted() {
                // The counter advances whenever the call finishes, whether it succeeded, failed or
                // returned an empty first page.
                recentPage ++;
            }
        });
    }

    private void loadFirstPage() {
        listView.reset();
        // The first page is page 1 with 15 items, and no exclusion list is sent yet.
        ApiClient.getInstance().getRecommendCollections("" + noteId, 1, 15, null, new HttpCallback<List<Collection>>() {
            @Override
            public void onSuccess(List<Collection> model) {
                if (model != null && listView != null) {
                    // Reports the returned count against the page size of 15 so the list can track
                    // its paging state.
                    listView.setUpTolastPage(model.size(), 15, true);
                    adapter.setData(model);
                    adapter.notifyDataSetChanged();
                    // Records the shown ids so later pages can send them back.
                    for (Collection c : model) {
                        loadedIds.add(c.id);
                    }
                    // The header is inflated only after data arrives. Its mine-collections text is
                    // hidden when the first page is empty.
                    View header = LayoutInflater.from(SubmissionRecommendActivity.this)
                            .inflate(R.layout.layout_submission_recommend_header, listView, false);
                    if (model.size() < 1) {
                        header.findViewById(R.id.text_mine_collections).setVisibility(View.GONE);
                    }
                    listView.addHeaderView(header);
                }
            }

            @Override
            public void onCompleted() {
                // Runs after success or failure, so the spinner always stops and the list always
                // becomes visible.
                refreshLayout.setRefreshing(false);
                refreshLayout.setEnabled(false);
                listView.setVisibility(View.VISIBLE);
            }
        });
    }

    private void loadMoreCollections() {
        // The page number comes from the list's own paging state, and every id shown so far is
        // sent with the request.
        ApiClient.getInstance().getRecommendCollections("" + noteId, listView.getPage(), 15, loadedIds, new HttpCallback<List<Collection>>() {
            @Override
            public void onSuccess(List<Collection> model) {
                // A null or empty page changes nothing, and setFinishLoad is not called in that
                // case.
                if (model != null && model.size() >= 1) {
                    listView.setUpTolastPage(model.size(), 15, true);
                    // Appends directly to the adapter's backing list and then notifies, instead of
                    // replacing the data.
                    adapter.getData().addAll(model);
                    adapter.notifyDataSetChanged();
                    for (Collection c : model) {
                        loadedIds.add(c.id);
                    }
                    listView.setFinishLoad(true);
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
                // Tells the list that the load did not finish, after the base failure handling.
                listView.setFinishLoad(false);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onSwitchTheme(ThemeConstants.ThemeEnum themeState) {
        super.onSwitchTheme(themeState);
        // Forwards the theme change to the main adapter after the base activity handles it.
        adapter.onSwitchTheme(themeState);
    }
}
