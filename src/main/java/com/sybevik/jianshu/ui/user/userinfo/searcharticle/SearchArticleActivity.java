/*
 * Screen for searching one user's articles, with a search field, an order spinner and a paged
 * recycler list. onCreate reads the user id and flags from the intent, works out whether that user
 * is the signed-in one, then creates SearchArticlePresenter, the views, the adapter and the
 * spinner in that order. Each search goes through presenter.search, which reads the key, order and
 * flags back through this activity's getters. Results come back to fistDisplayNote for page 1 or
 * to displayNote for later pages, and the adapter's flip-over and reload listeners ask for further
 * pages.
 */
package com.sybevik.jianshu.ui.user.userinfo.searcharticle;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sybevik.jianshu.common.base.activity.BaseJianShuActivity;
import com.sybevik.jianshu.common.base.adapter.AutoFlipOverRecyclerViewAdapter;
import com.sybevik.jianshu.common.util.DeviceUiUtils;
import com.sybevik.jianshu.core.http.models.SearchingResultItem;
import com.sybevik.jianshu.core.user.UserSessionManager;
import com.sybevik.jianshu.jsuser.R;
import com.sybevik.jianshu.ui.user.userinfo.searcharticle.adapter.SearchArticleAdapter;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.List;

public class SearchArticleActivity extends BaseJianShuActivity implements View.OnClickListener, TextView.OnEditorActionListener {

    private SearchArticlePresenter presenter;

    private AutoCompleteTextView searchEdit;
    private RecyclerView recyclerView;
    private LinearLayout spinnerLayout;
    private Spinner orderSpinner;

    private SearchArticleAdapter adapter;

    /**
     * Order key sent with each search; null until the spinner moves off position 0, then one of
     * the values set in initOrderSpinner.
     */
    private String orderBy;
    /**
     * Spinner position of the current order; because it starts at 0, a selection callback for
     * position 0 does nothing.
     */
    private int selectedOrder = 0;
    /**
     * When searching the signed-in user's own articles, false limits the search to non-shared
     * notes (see SearchArticlePresenter.search).
     */
    private boolean searchPublicNote = false;

    /**
     * True only when the user_id extra equals the signed-in user's id; decides which search API
     * the presenter calls.
     */
    private boolean isSelfUser = false;
    private boolean fromUserCenter = false;

    /**
     * Must run after initView because it needs recyclerView. The reload listener retries the page
     * that failed and the flip-over listener requests the next one, both through the presenter.
     */
    private void initAdapter() {
        adapter = new SearchArticleAdapter(this, isSelfUser, searchPublicNote, fromUserCenter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter.setOnReloadListener(new AutoFlipOverRecyclerViewAdapter.ReloadListener() {
            @Override
            public void onReload(int currentPage) {
                presenter.search(currentPage);
            }
        });
        adapter.setOnFlipOverListener(new AutoFlipOverRecyclerViewAdapter.FlipOverListener() {
            @Override
            public void onFlipOver(int nextPage) {
                presenter.search(nextPage);
            }
        });
    }

    /**
     * Appends a later page to the items already shown.
     */
    public void displayNote(List<SearchingResultItem> dataSet) {
        adapter.addItems(dataSet);
    }

    /**
     * Handles page 1: a null or empty result shows the empty view; otherwise the order spinner row
     * is made visible and the list is replaced. The keyboard is hidden in both cases.
     */
    public void fistDisplayNote(List<SearchingResultItem> dataSet) {
        if (dataSet == null || dataSet.size() <= 0) {
            showEmptyView();
        } else {
            showNormalView();
            spinnerLayout.setVisibility(View.VISIBLE);
            adapter.setItems(dataSet);
        }
        DeviceUiUtils.hideKeyboard(this);
    }

    public SearchArticleAdapter getAdapter() {
        return adapter;
    }

    public String getOrderBy() {
        return orderBy;
    }

    @Override
    protected int getReplaceableViewId() {
        return R.id.recyclerView;
    }

    /**
     * Returns null rather than an empty string when the field is empty, so the request's q is
     * null.
     */
    public String getSearchKey() {
        return !TextUtils.isEmpty(searchEdit.getText()) ? searchEdit.getText().toString() : null;
    }

    @Override
    protected void initView() {
        searchEdit = (AutoCompleteTextView) findViewById(R.id.edit_content);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        spinnerLayout = (LinearLayout) findViewById(R.id.ll_spinner);
        orderSpinner = (Spinner) findViewById(R.id.spinner_order);
        searchEdit.setOnEditorActionListener(this);
        searchEdit.requestFocus();
        findViewById(R.id.ib_back).setOnClickListener(this);
        findViewById(R.id.img_search).setOnClickListener(this);
    }

    public boolean isSelfUser() {
        return isSelfUser;
    }

    public boolean isSearchPublicNote() {
        return searchPublicNote;
    }

    public void hideProgress() {

    }

    public void showProgress() {

    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.ib_back) {
            DeviceUiUtils.hideKeyboard(this);
            finish();
        } else if (viewId == R.id.img_search) {
            presenter.search(1);
        }

        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_article);
        // With no intent, setup ends after the layout is set.
        if (getIntent() == null) return;
        String userId = getIntent().getStringExtra("user_id");
        searchPublicNote = getIntent().getBooleanExtra("is_search_public_note", false);
        fromUserCenter = getIntent().getBooleanExtra("IS_FROM_USER_CENTER", false);

        // An empty or missing user id leaves isSelfUser false, so the presenter uses the non-self
        // search.
        if (!TextUtils.isEmpty(userId)) {
            isSelfUser = userId.equals(String.valueOf(UserSessionManager.getInstance().getCurrentUserId()));
        }

        // Searches start later, from user actions, and read the views through getters, so creating
        // the presenter before initView is fine.
        presenter = new SearchArticlePresenter(this, userId);
        presenter.start();
        initView();
        initAdapter();
        initOrderSpinner(orderSpinner);
    }

    /**
     * Only the keyboard's search action starts a search from page 1 and consumes the event; other
     * actions return false so the field handles them as usual.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        switch (actionId) {
            case EditorInfo.IME_ACTION_SEARCH:
                presenter.search(1);
                return true;
            default:
                return false;
        }
    }

    /**
     * Retrying from the failed view restarts at page 1.
     */
    @Override
    protected void onRetryClicked() {
        presenter.search(1);
    }

    /**
     * @param userId             用户id
     * @param isSearchPublicNote 是否搜索公开文章
     */
    public static void start(Context context, String userId, boolean isSearchPublicNote) {
        // IS_FROM_USER_CENTER is not put here, so onCreate reads its default of false.
        Intent intent = new Intent(context, SearchArticleActivity.class);
        intent.putExtra("user_id", userId);
        intent.putExtra("is_search_public_note", isSearchPublicNote);
        context.startActivity(intent);
    }

    /**
     * @param userId             用户id
     * @param isSearchPublicNote 是否搜索公开文章
     * @param fromUserCenter     判断是否是从个人中心来得 true 是 不是的话就不必传入
     */
    public static void start(Context context, String userId, boolean isSearchPublicNote, boolean fromUserCenter) {
        Intent intent = new Intent(context, SearchArticleActivity.class);
        intent.putExtra("user_id", userId);
        intent.putExtra("is_search_public_note", isSearchPublicNote);
        intent.putExtra("IS_FROM_USER_CENTER", fromUserCenter);
        context.startActivity(intent);
    }

    /**
     * Maps positions to order keys: 1 is published_at, 2 is commented_at, 3 is top, and 0 or any
     * other position is an empty string. Picking a different order records the position, clears
     * the shown items and searches again from page 1.
     */
    private void initOrderSpinner(final Spinner orderSpinner) {
        final String[] orders = getResources().getStringArray(R.array.search_note_order);
        final ArrayAdapter orderAdapter = new ArrayAdapter<>(this, R.layout.textview1, orders);
        orderAdapter.setDropDownViewResource(R.layout.textview2);
        orderSpinner.setAdapter(orderAdapter);
        orderSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            @SensorsDataInstrumented
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Reselecting the current order only logs the analytics event. This also absorbs
                // the spinner's first callback for position 0, so opening the screen does not
                // start a search with an empty key.
                if (selectedOrder == position) {
                    SensorsDataAutoTrackHelper.trackListView(parent,view,position);
                    return;
                }
                switch (position) {
                    case 1:
                        orderBy = "published_at";
                        break;
                    case 2:
                        orderBy = "commented_at";
                        break;
                    case 3:
                        orderBy = "top";
                        break;
                    default:
                        orderBy = "";
                }

                selectedOrder = position;

                // The old results are cleared in place before searching again; the checks skip
                // this when no adapter or items exist yet.
                if (adapter != null && adapter.getAllItems() != null && adapter.getAllItems().size() > 0) {
                    adapter.getAllItems().clear();
                }
                presenter.search(1);
                SensorsDataAutoTrackHelper.trackListView(parent,view,position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }


}
