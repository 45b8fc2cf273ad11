/*
 * Hosts the search screen: a header fragment for input and a container that first shows search
 * history and then switches to results. Launching with a key skips the history list and searches
 * at once. Searches from the header and from history records both go through performSearch. It
 * URL-encodes the key, builds the results fragment and presenter on the first search and reuses
 * the presenter afterwards, then saves the raw key as history. A theme observer is registered on
 * the event bus for the activity's lifetime.
 */
package com.sybevik.jianshu.search.views;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

import com.sybevik.jianshu.BaseActivity2;
import com.sybevik.jianshu.common.theme.ThemeObserver;
import com.sybevik.jianshu.common.event.bus.EventBus;
import com.sybevik.jianshu.search.repository.SearchHistoryManager;
import com.sybevik.jianshu.search.repository.SearchResultRepository;
import com.sybevik.jianshu.search.contract.SearchingPresenterContract;
import com.sybevik.jianshu.search.presenter.SearchRecordPresenter;
import com.sybevik.jianshu.search.presenter.SearchingPresenter;
import com.sybevik.jianshu.util.Analytics;
import com.sybevik.jianshu.util.KeyboardUtils;
import com.sybevik.jianshu.util.ReadModeUtils;
import com.obrovan.haruki.R;

import java.net.URLEncoder;

public class SearchActivity extends BaseActivity2 implements SearchHeaderFragment.OnBackListener,
        SearchHeaderFragment.OnSearchListener,
        SearchRecordFragment.SearchRecordListener, SearchingFragment.SearchingListener {
    /**
     * Stays null until the first search. performSearch uses that null to decide whether to put the
     * results fragment in the container or to search again on the existing one.
     */
    private SearchingPresenterContract searchingPresenter;
    /**
     * Both onCreate branches set this, so performSearch can always save a record. When launched
     * with a key it is built without a view, because no history fragment exists.
     */
    private SearchRecordPresenter recordPresenter;

    public static void start(Context context) {
        startWithKey(context, null);
    }

    /**
     * A null or empty key makes onCreate show the history list instead of searching.
     */
    public static void startWithKey(Context context, String initKey) {
        Intent i = new Intent(context, SearchActivity.class);
        i.putExtra("key", initKey);
        context.startActivity(i);
    }

    /**
     * Sets no "key" extra, so the history list is shown. The flag only controls whether the follow
     * button appears.
     */
    public static void startFromOthers(Context context, boolean isFromOthers) {
        Intent i = new Intent(context, SearchActivity.class);
        i.putExtra("is_from_others", isFromOthers);
        context.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle saveInstance) {
        super.onCreate(saveInstance);
        setContentView(R.layout.activity_search);
        if (saveInstance != null) {
            // Drop the fragment restored by the system; the right one is added again below.
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            if (fragment != null) {
                getSupportFragmentManager().beginTransaction().remove(fragment).commit();
            }
        }
        String initKey = getIntent().getStringExtra("key");
        if (TextUtils.isEmpty(initKey)) {
            SearchRecordFragment searchRecordFragment = SearchRecordFragment.newInstance();
            recordPresenter = new SearchRecordPresenter(SearchHistoryManager.getInstance(), searchRecordFragment);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.fragment_container, searchRecordFragment, "SearchRecordFragment");
            transaction.commit();
        } else {
            // No history fragment is added here. The search below puts the results fragment into
            // the empty container instead.
            recordPresenter = new SearchRecordPresenter(SearchHistoryManager.getInstance(), null);
            onRecordSelected(initKey);
        }
        // Matched by the unregister call in onDestroy.
        EventBus.getInstance().register(themeObserver);

        isFromOthers = getIntent().getBooleanExtra("is_from_others", false);
        if (isFromOthers) {
            followButton = (LinearLayout) findViewById(R.id.ll_follow);
            followButton.setVisibility(View.VISIBLE);
            followButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Fully qualified because that activity has the same simple name as this
                    // class.
                    com.sybevik.jianshu.subscribe.search.SearchActivity.start(SearchActivity.this, 1);
                    Analytics.onEvent(SearchActivity.this, "click_subscription_search");
                }
            });
        }
    }

    @Override
    public void onSearch(String key) {
        performSearch(key);
        Analytics.onSearchEvent(this, key, "直接搜索");
    }

    @Override
    public void onRecordSelected(String record) {
        KeyboardUtils.hideKeyboard(this);

        SearchHeaderFragment headerFragment = (SearchHeaderFragment) getSupportFragmentManager().findFragmentById(R.id.frag_search_header);
        // Writing the record into the header keeps the visible text in step with the search that
        // runs.
        if (headerFragment != null) headerFragment.setSearchText(record);

        performSearch(record);
        Analytics.onSearchEvent(this, record, "搜索历史");
    }

    private void performSearch(String key) {
        // A null or empty key neither searches nor saves a record. A key made only of spaces is
        // not empty, so it goes through.
        if (TextUtils.isEmpty(key)) return;
        String queryKey = "";
        try {
            // The presenter gets the encoded form and history keeps the raw key. For example "a b"
            // becomes "a+b".
            queryKey = URLEncoder.encode(key, "utf-8");
        } catch (Exception ignored) {}
        if (searchingPresenter == null) {
            SearchingFragment searchingFragment = SearchingFragment.newInstance();
            searchingPresenter = new SearchingPresenter(queryKey, SearchResultRepository.getInstance(), searchingFragment);
            // replace removes the history fragment, so from here on the container shows only
            // results.
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, searchingFragment, "SearchingFragment").commit();
        } else {
            searchingPresenter.search(queryKey);
        }
        // Runs after both the first-search and repeat-search branches, so every non-empty search
        // is recorded.
        recordPresenter.saveRecord(this, key);
    }

    @Override
    public void onBack() {
        onBackPressed();
    }

    @Override
    protected void onDestroy() {
        EventBus.getInstance().unregister(themeObserver);
        super.onDestroy();
    }

    @Override
    public void applyTheme(ReadModeUtils.Theme t) {
        super.applyTheme(t);

        TypedValue colorTypedValue = new TypedValue();
        getTheme().resolveAttribute(R.attr.separate_line_color_1, colorTypedValue, true);
        // Only the separator line is recolored here. The header fragment recolors its own views.
        findViewById(R.id.v_line).setBackgroundResource(colorTypedValue.resourceId);
    }

    private LinearLayout followButton;
    private boolean isFromOthers = false;

    @Override
    public void hideFollowButton() {
        if (followButton != null)
            followButton.setVisibility(View.GONE);
    }

    /**
     * As a field initializer this exists before onCreate runs, so the register call there always
     * has an observer.
     */
    private ThemeObserver themeObserver = new ThemeObserver(new ThemeObserver.ThemeListener() {
        @Override
        public void onThemeChanged(ReadModeUtils.Theme t) {
            applyTheme(t);
        }
    });
}
