/*
 * Runs the search screen: it swaps the search-history page, the suggestion page and the results
 * page inside one container, driven by callbacks from the header and history fragments. The
 * header's text changes go to onTextChanged2, which picks suggestions or history. A search key,
 * typed or picked, goes to performSearch, which shows the results page and stores the key as
 * history. switchFragment keeps currentFragment in step with whatever is visible, and the pay
 * manager's buy source is held at a search label while the screen lives.
 */
package com.sybevik.jianshu.ui.search.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

import com.sybevik.jianshu.R;
import com.sybevik.jianshu.common.base.activity.BaseJianShuActivity;
import com.sybevik.jianshu.common.base.theme.ThemeManager;
import com.sybevik.jianshu.common.util.AppUtil;
import com.sybevik.jianshu.jspay.manager.PayManager;
import com.sybevik.jianshu.ui.search.SearchContract.SearchPresenterContract;
import com.sybevik.jianshu.ui.search.data.SearchRecordDataSource;
import com.sybevik.jianshu.ui.search.presenter.RecordPresenter;
import com.sybevik.jianshu.ui.search.presenter.SearchingPresenter;
import com.sybevik.jianshu.ui.search.views.searchsuggest.SearchSuggestFragment;
import com.obrovan.jshulib.analytics.ClickTracker;

public class SearchActivity extends BaseJianShuActivity implements
        SearchHeaderFragment.BackPressListener,
        SearchHeaderFragment.SearchPressListener,
        SearchHeaderFragment.SearchTextChangedListener,
        SearchRecordFragment.RecordItemSelectedListener,
        SearchingFragment.SearchResultListener {

    private RecordPresenter recordPresenter;
    private SearchPresenterContract searchingPresenter;
    private SearchingFragment searchingFragment;
    private SearchRecordFragment recordFragment;
    private Fragment currentFragment;
    private LinearLayout rootLayout;
    private SearchSuggestFragment suggestFragment;
    private boolean isFromOthers;

    /**
     * Passes a null key, so the screen opens on the history page.
     */
    public static void start(Context context) {
        startWithKey(context, null);
    }

    /**
     * The context must be an Activity, because it is cast to set the fade transition after
     * starting. A null or empty key opens the history page; any other key is searched at once in
     * onCreate.
     */
    public static void startWithKey(Context context, String initKey) {
        Intent intent = new Intent(context, SearchActivity.class);
        intent.putExtra("key", initKey);
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
    }

    /**
     * The boolean is stored under "is_from_others". onCreate reads it and passes it on to every
     * SearchRecordFragment it builds.
     */
    public static void startFromOthers(Context context, boolean isFromHome) {
        Intent intent = new Intent(context, SearchActivity.class);
        intent.putExtra("is_from_others", isFromHome);
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
    }

    @Override
    protected void overridePendingTransitionExit() {
        overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
    }

    @Override
    protected void onCreate(Bundle saveInstance) {
        super.onCreate(saveInstance);
        setContentView(com.obrovan.haruki.R.layout.activity_search);
        rootLayout = (LinearLayout) findViewById(R.id.root);
        suggestFragment = SearchSuggestFragment.Companion.newInstance();
        String initKey = getIntent().getStringExtra("key");
        isFromOthers = getIntent().getBooleanExtra("is_from_others", false);
        if (TextUtils.isEmpty(initKey)) {
            recordFragment = SearchRecordFragment.newInstance(isFromOthers);
            recordPresenter = new RecordPresenter(SearchRecordDataSource.getInstance(), recordFragment);
            switchFragment(recordFragment, currentFragment, recordFragment.TAG);
        } else {
            // With an initial key no history fragment is built, so the presenter gets a null view.
            // It is still needed because performSearch calls addRecord. onTextChanged2 creates the
            // history fragment later, once the text is cleared.
            recordPresenter = new RecordPresenter(SearchRecordDataSource.getInstance(), null);
            onRecordItemSelected(initKey);
        }
        // The previous buy source is kept here and restored in onDestroy, so the search label only
        // applies while this screen exists.
        savedBuySource = PayManager.getInstance().getBuy_source();
        PayManager.getInstance().setBuy_source("搜索联想页");
    }

    private String savedBuySource;

    @Override
    public void onSearch(String key) {
        // The header sends trimmed text, so blank input neither searches nor tracks.
        if (!TextUtils.isEmpty(key)) {
            performSearch(key);
            ClickTracker.trackSearch(this, key, "直接搜索");
        }
    }

    @Override
    public void onRecordItemSelected(String record) {
        AppUtil.hideSoftKeyboard(this);
        // Setting the header text fires its text watcher, which reaches onTextChanged2 and shows
        // the suggestion page. performSearch runs afterwards, so the results page is the one left
        // visible.
        SearchHeaderFragment headerFragment = (SearchHeaderFragment) getSupportFragmentManager()
                .findFragmentById(com.obrovan.haruki.R.id.frag_search_header);
        if (headerFragment != null) {
            headerFragment.setSearchingKey(record);
        }
        performSearch(record);
        ClickTracker.trackSearch(this, record, "搜索历史");
    }

    private void performSearch(String key) {
        if (!TextUtils.isEmpty(key)) {
            // The first search builds the results fragment and its presenter with the key. Later
            // searches reuse both through updateSearchKey, so only one results fragment exists.
            if (searchingPresenter == null) {
                searchingFragment = SearchingFragment.newInstance();
                searchingPresenter = new SearchingPresenter(key, searchingFragment);
            } else {
                searchingPresenter.updateSearchKey(key);
            }
            switchFragment(searchingFragment, currentFragment, searchingFragment.TAG);
            // Every non-empty search is added to history after the switch, whether it was typed,
            // picked from history or passed in at start.
            recordPresenter.addRecord(this, key);
        }
    }

    @Override
    public void onResultsLoaded() {

    }

    @Override
    public void onBack() {
        onBackPressed();
    }

    @Override
    protected void onDestroy() {
        PayManager.getInstance().setBuy_source(savedBuySource);
        super.onDestroy();
    }

    @Override
    public void onSwitchTheme(ThemeManager.THEME themeEnum, TypedValue typedValue) {
        super.onSwitchTheme(themeEnum, typedValue);
        Resources.Theme theme = this.getTheme();

        theme.resolveAttribute(R.attr.separate_line_color_1, typedValue, true);
        View line = findViewById(com.obrovan.haruki.R.id.v_line);
        if (line != null) {
            line.setBackgroundResource(typedValue.resourceId);
        }

        theme.resolveAttribute(R.attr.common_bg_white_black, typedValue, true);
        if (rootLayout != null) {
            rootLayout.setBackgroundResource(typedValue.resourceId);
        }
    }


    @Override
    public void onTextChanged2(String key) {
        try {
            if (suggestFragment == null) {
                suggestFragment = SearchSuggestFragment.Companion.newInstance();
            }
            suggestFragment.requestSearchSuggest(key);
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            if (!TextUtils.isEmpty(key)) {
                switchFragment(suggestFragment, recordFragment, suggestFragment.TAG);
            } else {
                if (recordFragment == null) {
                    recordFragment = SearchRecordFragment.newInstance(isFromOthers);
                }
                switchFragment(recordFragment, suggestFragment, recordFragment.TAG);

            }
            ft.commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // Shows the given fragment, hides the given one and the results page, and remembers the shown one
    private void switchFragment(Fragment showFragment, Fragment hideFragment,
                                String showFragmentTag) {
        try {
            // Showing the fragment that is already current does nothing, so each further keystroke
            // with non-empty text adds no transaction.
            if (currentFragment != showFragment) {
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                // A fragment is added to the container on its first show; after that it is only
                // shown again.
                if (!showFragment.isAdded()
                        && getSupportFragmentManager().findFragmentByTag(showFragmentTag) == null) {
                    ft.add(com.obrovan.haruki.R.id.fragment_container, showFragment);
                } else {
                    ft.show(showFragment);
                }
                if (hideFragment != null && hideFragment.isAdded()) {
                    ft.hide(hideFragment);
                }
                if (searchingFragment != null && showFragment != searchingFragment &&
                        searchingFragment.isAdded()) {
                    ft.hide(searchingFragment);
                }
                currentFragment = showFragment;
                // commitAllowingStateLoss lets the switch go through even after the activity state
                // is saved; the change may then be lost if that state is restored.
                ft.commitAllowingStateLoss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
