/*
 * Builds the screen that suggests collections to submit a note to. It uses one list whose header
 * area holds two horizontally scrolled sections, collections the signed-in user manages and
 * collections recently submitted to, with recommended collections as the paged rows below.
 * onCreate must run initView first, then both setup methods, then the three loaders: the setups
 * need the list and the row adapter, and the loaders fill the section adapters the setups create.
 * Each section pages on its own, with its adapter's flip-over callback calling its loader again.
 * An empty first page removes that section's header.
 */
package com.sybevik.jianshu.ui.submission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.sybevik.jianshu.common.base.activity.BaseJianShuActivity;
import com.sybevik.jianshu.common.base.adapter.AutoFlipOverRecyclerViewAdapter;
import com.sybevik.jianshu.common.base.theme.ThemeManager;
import com.sybevik.jianshu.common.util.ViewUtils;
import com.sybevik.jianshu.common.view.ListViewLisOnBottom;
import com.sybevik.jianshu.common.widget.refreshview.JSSwipeRefreshLayout;
import com.sybevik.jianshu.core.http.ApiManager;
import com.sybevik.jianshu.core.http.callback.DefaultHttpCallback;
import com.sybevik.jianshu.core.http.models.Collection;
import com.sybevik.jianshu.core.http.models.MyRecentlySubmittedCollectionsListResp;
import com.sybevik.jianshu.core.http.models.UserRB;
import com.sybevik.jianshu.core.user.UserSessionManager;
import com.sybevik.jianshu.ui.user.collection.CollectionActivity;
import com.sybevik.jianshu.ui.user.collection.adapters.SubmissionRecommendCollectionsAdapter;
import com.obrovan.haruki.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SubmissionRecommendActivity extends BaseJianShuActivity {
    private ListViewLisOnBottom listView;
    /**
     * Note id from the start intent, -1 when the extra is absent; it is sent with every request on
     * this screen.
     */
    private long noteId;
    private SubmissionRecommendCollectionsAdapter adapter;

    private void getDataFromIntent() {
        Intent intent = getIntent();
        noteId = intent.getLongExtra("note_id", -1);
    }

    public static void start(Context context, long noteId) {
        Intent intent = new Intent(context, SubmissionRecommendActivity.class);
        intent.putExtra("note_id", noteId);
        context.startActivity(intent);
    }

    /**
     * Request code 2340 is the one SubmissionManageActivity checks to reload once this screen
     * closes.
     */
    public static void startForResult(Activity activity, long noteId) {
        Intent intent = new Intent(activity, SubmissionRecommendActivity.class);
        intent.putExtra("note_id", noteId);
        activity.startActivityForResult(intent, 2340);
    }

    private JSSwipeRefreshLayout swipeRefreshLayout;
    /**
     * Ids of every recommended collection shown so far. Each next-page request sends this list,
     * and both recommendation loaders add the ids they receive.
     */
    private List<Long> collectionIds = new ArrayList<>();
    private ViewGroup rootView;

    private void loadRecentSubmissions() {
        Map<String, Object> params = new HashMap<>();
        // The first page sends no max_id; later pages add the cursor taken from the previous
        // response.
        if (recentPage == 1) {
            params.put("note_id", String.valueOf(noteId));
            params.put("count", "10");
        } else {
            params.put("note_id", String.valueOf(noteId));
            params.put("max_id", String.valueOf(maxId));
            params.put("count", "10");
        }
        ApiManager.getInstance()
                .getMyRecentlySubmittedCollectionsList(params, new DefaultHttpCallback<List<MyRecentlySubmittedCollectionsListResp>>() {
                    @Override
                    public void onCompleted() {
                        // The page counter advances here rather than in onSuccess, so the
                        // recentPage == 1 checks below read the requested page as long as
                        // onCompleted follows onSuccess.
                        recentPage += 1;
                    }

                    @Override
                    public void onSuccess(List<MyRecentlySubmittedCollectionsListResp> responseBeans) {
                        // An empty first page removes the whole section; a non-empty first page
                        // replaces the items, and later pages append.
                        if (recentPage == 1 && responseBeans.isEmpty()) {
                            listView.removeHeaderView(recentHeader);
                        } else if (recentPage == 1) {
                            recentAdapter.setItems(responseBeans, false);
                        } else {
                            recentAdapter.addItems(responseBeans);
                        }
                        if (!responseBeans.isEmpty()) {
                            // The cursor is the last item's submitted_at minus one, so a last item
                            // at 5000 gives max_id 4999 on the next call. An empty page leaves
                            // maxId unchanged.
                            maxId = responseBeans.get(responseBeans.size() - 1).getSubmitted_at() - 1;
                        }
                    }
                });
    }

    private CollectionTemplate.RecentlySubmitCollectionsViewAdapter recentAdapter;
    private View recentHeader;
    private View collectionHeader;

    private void setupManagedCollections() {
        CollectionTemplate collectionTemplate = new CollectionTemplate();
        // The header view is inflated against listView as its parent. This section is added before
        // the recent one, so it is the top header.
        collectionHeader = collectionTemplate.getTemplateView(this, listView);
        TextView titleTextView = (TextView) collectionHeader.findViewById(com.sybevik.jianshu.R.id.title);
        titleTextView.setText(getString(R.string.collection_managed_by_user));
        TextView viewAll = (TextView) collectionHeader.findViewById(R.id.view_all);
        viewAll.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (ViewUtils.isRapidClick()) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                ViewAllManageCollectionActivity.launch(SubmissionRecommendActivity.this, noteId);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        // Added with isSelectable false, so the list treats the header as a disabled item rather
        // than a tappable row.
        listView.addHeaderView(collectionHeader, null, false);
        // The section adapter receives the row adapter, and its flip-over callback asks for the
        // next page of managed collections.
        collectionAdapter = new CollectionTemplate.CollectionViewAdapter(this, adapter);
        collectionAdapter.setOnFlipOverListener(new AutoFlipOverRecyclerViewAdapter.FlipOverListener() {
            @Override
            public void onFlipOver(int position) {
                loadEditorCollections();
            }
        });
        collectionTemplate.getRecyclerView().setAdapter(collectionAdapter);
    }

    private CollectionTemplate.CollectionViewAdapter collectionAdapter;

    private void setupRecentSubmissions() {
        CollectionTemplate collectionTemplate = new CollectionTemplate();
        recentHeader = collectionTemplate.getTemplateView(this, listView);
        TextView titleTextView = (TextView) recentHeader.findViewById(com.sybevik.jianshu.R.id.title);
        titleTextView.setText("最近投稿");
        TextView viewAll = (TextView) recentHeader.findViewById(R.id.view_all);
        viewAll.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // A rapid repeat tap is tracked but opens nothing.
                if (ViewUtils.isRapidClick()) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                AllRecentlySubmitCollectionsActivity.start(SubmissionRecommendActivity.this, noteId);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        // Added after the managed section, so it sits second among the headers.
        listView.addHeaderView(recentHeader, null, false);
        // Its flip-over callback asks loadRecentSubmissions for the next page, using the maxId
        // cursor.
        recentAdapter = new CollectionTemplate.RecentlySubmitCollectionsViewAdapter(this, adapter);
        recentAdapter.setOnFlipOverListener(new AutoFlipOverRecyclerViewAdapter.FlipOverListener() {
            @Override
            public void onFlipOver(int position) {
                loadRecentSubmissions();
            }
        });
        collectionTemplate.getRecyclerView().setAdapter(recentAdapter);
    }

    /**
     * Page counter of the recent section, advanced in loadRecentSubmissions' onCompleted.
     */
    private int recentPage = 1;
    private UserRB currentUser;
    /**
     * Page counter of the managed section, advanced only when a page is applied.
     */
    private int editorPage = 1;
    private long maxId;

    private void loadMoreCollections() {
        // Asks for the next recommendation page, numbered by the list's paging state with 15 per
        // page, and sends collectionIds with it.
        ApiManager.getInstance().getCollectionsByIds(String.valueOf(noteId), listView.getPage(), 15, collectionIds, new DefaultHttpCallback<List<Collection>>() {

            @Override
            public void onFailure(int errorCode, String message) {
                super.onFailure(errorCode, message);
                listView.setFinishLoad(false);
            }

            @Override
            public void onSuccess(List<Collection> bean) {
                // A missing page ends the load without data. An empty page leaves the list and
                // `collectionIds` untouched and ends paging.
                if (bean == null) {
                    listView.setFinishLoad(false);
                    return;
                }
                // Passes the row count and the page size of 15 to the list's last-page
                // bookkeeping, so a page shorter than 15 counts against the full page size.
                listView.updateUpToLastPageByCount(bean.size(), 15, true);
                adapter.getCollections().addAll(bean);
                adapter.notifyDataSetChanged();
                for (Collection collection : bean) {
                    collectionIds.add(collection.id);
                }
                listView.setFinishLoad(true);
            }
        });
    }

    private void loadRecommendedCollections() {
        listView.resetLoadMore();
        // The first page sends null in place of collectionIds, and resetLoadMore restarts paging
        // before it.
        ApiManager.getInstance().getCollectionsByIds(String.valueOf(noteId), 1, 15, (List<Long>) null, new DefaultHttpCallback<List<Collection>>() {
            @Override
            public void onSuccess(List<Collection> bean) {
                // With a null body, neither rows nor the recommend header are added, but
                // onCompleted still reveals the list.
                if (null == bean || null == listView) {
                    return;
                }
                listView.updateUpToLastPageByCount(bean.size(), 15, true);
                adapter.setCollections(bean);
                adapter.notifyDataSetChanged();
                for (Collection collection : bean) {
                    collectionIds.add(collection.id);
                }
                // This header is added only once the first page arrives, so it lands below the two
                // section headers, right above the rows.
                View header = LayoutInflater.from(SubmissionRecommendActivity.this).inflate(R.layout.layout_submission_recommend_header, listView, false);
                if (bean.size() < 1) {
                    // Hides the `text_mine_collections` header when there are no recommendations.
                    header.setVisibility(View.GONE);
                }
                listView.addHeaderView(header);
            }

            @Override
            public void onCompleted() {
                // Only this loader stops the spinner. Pull-to-refresh is then disabled, so the
                // swipe layout acts only as the initial loading indicator, and the list becomes
                // visible.
                swipeRefreshLayout.setRefreshing(false);
                swipeRefreshLayout.setEnabled(false);
                listView.setVisibility(View.VISIBLE);
            }
        });
    }

    private void loadEditorCollections() {
        // Without a signed-in user no request is made, and the managed section keeps its header
        // with no items.
        if (currentUser == null) return;
        ApiManager.getInstance().getCollections(
                String.valueOf(currentUser.id),
                String.valueOf(noteId),
                editorPage,
                10,
                new DefaultHttpCallback<List<Collection>>() {
                    @Override
                    public void onSuccess(List<Collection> t) {
                        // An empty first page removes the section header. Otherwise each returned
                        // collection is marked as edited by the current user before being set
                        // (page 1) or appended.
                        if (editorPage == 1 && t.isEmpty()) {
                            listView.removeHeaderView(collectionHeader);
                        } else {
                            for (Collection collection : t) {
                                collection.is_current_user_editor = true;
                            }
                            if (editorPage == 1) {
                                collectionAdapter.setItems(t, false);
                            } else {
                                collectionAdapter.addItems(t);
                            }
                            // editorPage advances only after a page has been applied, so a removed
                            // section never asks for page 2.
                            editorPage += 1;
                        }
                    }

                    @Override
                    public void onCompleted() {
                    }
                }
        );
    }

    @Override
    protected void initView() {
        super.initView();
        findViewById(R.id.titlebar_search_collection).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Opens search for result with code 2220; this activity's onActivityResult does
                // not act on it.
                SearchCollectionActivity.start(SubmissionRecommendActivity.this, noteId);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        swipeRefreshLayout = (JSSwipeRefreshLayout) findViewById(R.id.swipe_submission_recommend);
        // The spinner starts before any request and keeps turning until loadRecommendedCollections
        // completes.
        swipeRefreshLayout.setRefreshing(true);
        listView = (ListViewLisOnBottom) findViewById(R.id.list_submission_recommend);

        listView.setupLoadMore(true, true, this, new ListViewLisOnBottom.OnBottomLoadListener() {
            @Override
            public void onLoadMore(AbsListView view) {
                loadMoreCollections();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A rapid repeat tap is tracked but opens nothing.
                if (ViewUtils.isRapidClick()) {
                    SensorsDataAutoTrackHelper.trackListView(parent, view, position);
                    return;
                }
                // Subtracts all header views still present before the bounds check, so the index
                // matches the adapter's collections even after a section header is removed.
                int finalPostion = position - listView.getHeaderViewsCount();
                if (finalPostion >= 0 && finalPostion < adapter.getCount()) {
                    Collection collection = adapter.getCollections().get(finalPostion);
                    CollectionActivity.startWithId(SubmissionRecommendActivity.this, "" + collection.id);
                }
                SensorsDataAutoTrackHelper.trackListView(parent, view, position);
            }
        });
        // The adapter starts empty and is attached before the setups add headers;
        // loadRecommendedCollections fills it.
        adapter = new SubmissionRecommendCollectionsAdapter(null, noteId, this);
        listView.setAdapter(adapter);
    }

    public void onClick_Back(View v) {
        onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_submission_recommend);
        getDataFromIntent();
        // The user is read before the loaders run, because loadEditorCollections needs the user's
        // id.
        currentUser = UserSessionManager.getInstance().getCurrentUser();
        initView();
        setupManagedCollections();
        setupRecentSubmissions();
        loadEditorCollections();
        loadRecentSubmissions();
        loadRecommendedCollections();
    }

    @Override
    public void onSwitchTheme(ThemeManager.THEME theme, TypedValue colorBackground) {
        super.onSwitchTheme(theme, colorBackground);
        // Forwards the new theme to the row adapter so the recommendation rows restyle.
        adapter.notifyThemeChanged(theme);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

    }
}
