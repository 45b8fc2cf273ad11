/*
 * Hosts the search screen. A header fragment reports back presses, submitted queries and text
 * changes. This activity swaps history, suggestion and result fragments inside fragment_container
 * through switchFragment, which records the visible one in currentFragment. An empty "key" extra
 * opens history, while a non-empty one goes straight to results as if that history entry were
 * tapped. Every search that reaches showResults is saved through SearchRecordPresenterImpl. The
 * shared buy_source tracking value is overwritten for the activity's lifetime and put back in
 * onDestroy.
 */
package com.obrovan.wireless.search;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.sybevik.jianshu.common.base.activity.BaseJianShuActivity;
import com.sybevik.jianshu.common.base.theme.ThemeManager;
import com.sybevik.jianshu.common.util.DeviceUiUtils;
import com.sybevik.jianshu.jspay.manager.PayTrackEventManager;
import com.obrovan.jshulib.search.SearchHeaderFragment;
import com.obrovan.jshulib.search.SearchHistoryStoreImpl;
import com.obrovan.jshulib.search.SearchRecordFragment;
import com.obrovan.jshulib.search.SearchRecordPresenterImpl;
import com.obrovan.search.R;
import com.obrovan.wireless.search.searchresult.SearchResultMainFragment;
import com.obrovan.wireless.search.searchresult.SearchResultManagerFragment;
import com.obrovan.wireless.search.searchsuggest.SearchSuggestFragment;
import com.obrovan.wireless.tracker.EventTracker;

/**
 * 搜索
 */
public class SearchActivity extends BaseJianShuActivity implements SearchHeaderFragment.BackListener,
    SearchHeaderFragment.SearchSubmitListener,
    SearchRecordFragment.TagClickListener,
    SearchResultMainFragment.SearchResultHost,
    SearchHeaderFragment.TextChangeListener {

    private LinearLayout rootLayout;
    /**
     * The fragment last made visible by switchFragment; null until the first switch.
     */
    private Fragment currentFragment;
    /**
     * Created on the first search and reused afterwards, receiving new keywords through search().
     */
    private SearchResultMainFragment resultMainFragment;
    private SearchResultManagerFragment resultManagerFragment;
    /**
     * Created in onCreate only when no key is given; otherwise it is created lazily once the
     * search text is cleared.
     */
    private SearchRecordFragment recordFragment;
    /**
     * The buy_source value as it was before onCreate replaced it.
     */
    private String buySourceBackup;

    /**
     * Saves history; when the screen starts with a key it has no record view attached.
     */
    private SearchRecordPresenterImpl searchController;
    private SearchSuggestFragment suggestFragment;
    private boolean fromOthers;

    public static void start(Context mContext) {
        start(mContext, null);
    }

    /**
     * The context must be an Activity because of the cast used for the fade transition.
     */
    public static void start(Context context, String key) {
        Intent intent = new Intent(context, SearchActivity.class);
        intent.putExtra("key", key);
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
    }

    public static void startFromOthers(Context context, boolean isFromOthers) {
        Intent intent = new Intent(context, SearchActivity.class);
        intent.putExtra("is_from_others",isFromOthers);
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        rootLayout = (LinearLayout) findViewById(R.id.root);
        suggestFragment = SearchSuggestFragment.Companion.getInstance();
        String key = getIntent().getStringExtra("key");
        fromOthers = getIntent().getBooleanExtra("is_from_others",false);
        // A null or empty key shows history; currentFragment is still null here, so nothing is
        // hidden.
        if (TextUtils.isEmpty(key)) {
            recordFragment = SearchRecordFragment.newInstance(fromOthers);
            searchController = new SearchRecordPresenterImpl(new SearchHistoryStoreImpl(), recordFragment);
            switchFragment(recordFragment, currentFragment, recordFragment.TAG);

        }else {
            searchController = new SearchRecordPresenterImpl(new SearchHistoryStoreImpl(), null);
            // A preset key runs the same path as a tapped history item: header text, results,
            // saved history and tracking.
            onHistoryClick(key);
        }

        // The old value is kept before it is replaced, and onDestroy restores it before the base
        // teardown.
        buySourceBackup = PayTrackEventManager.Companion.getMEventmodel().getBuy_source();
        PayTrackEventManager.Companion.getMEventmodel().setBuy_source("搜索联想页");

    }

    @Override
    protected void onDestroy() {
        PayTrackEventManager.Companion.getMEventmodel().setBuy_source(buySourceBackup);
        super.onDestroy();
    }

    @Override
    public void onBack() {
        onBackPressed();
    }

    @Override
    public void onSearch(String keyword) {
        // Empty submissions are ignored, so nothing is shown, saved or tracked.
        if (!TextUtils.isEmpty(keyword)) {
            showResults(keyword);
            EventTracker.trackSearch(this, keyword, "直接搜索");
        }
    }

    /**
     * Suggestions are requested on every change, including empty text. Non-empty text shows the
     * suggestion list in place of history. Clearing the text brings history back, creating it
     * first if the screen started with a key. Because switchFragment also hides the result
     * fragment, typing after a search moves the screen from results to suggestions. Exceptions are
     * printed and dropped.
     */
    @Override
    public void onTextChanged2(String keyword) {
        try {
            if (suggestFragment == null) {
                suggestFragment = SearchSuggestFragment.Companion.getInstance();
            }
            suggestFragment.requestSearchSuggest(keyword);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

            if (!TextUtils.isEmpty(keyword)) {
                switchFragment(suggestFragment, recordFragment, suggestFragment.TAG);
            } else {
                if (recordFragment == null) {
                    recordFragment = SearchRecordFragment.newInstance(fromOthers);
                }
                switchFragment(recordFragment, suggestFragment, recordFragment.TAG);
            }
            transaction.commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The first search creates the result fragment with its keyword, and later ones reuse it.
     * History is saved after the switch, and only for non-empty keywords.
     */
    private void showResults(String keyword) {
        if (TextUtils.isEmpty(keyword)) {
            return;
        }

        if (resultMainFragment == null) {
            resultMainFragment = SearchResultMainFragment.newInstance(keyword);
        } else {
            resultMainFragment.search(keyword);
        }

        switchFragment(resultMainFragment, currentFragment, resultMainFragment.TAG);
        searchController.saveHistory(this, keyword);
    }

    @Override
    public void onHistoryClick(String keyword) {
        DeviceUiUtils.hideKeyboard(this);

        // The header is updated so its text matches the results being shown.
        SearchHeaderFragment searchHeaderFragment = (SearchHeaderFragment) getSupportFragmentManager().findFragmentById(R.id.frag_search_header);
        if (searchHeaderFragment != null) {
            searchHeaderFragment.setKeyword(keyword);
        }

        showResults(keyword); // 内部会启动存入历史任务
        EventTracker.trackSearch(this, keyword, "搜索历史");
    }

    @Override
    public void onResultsLoaded() {

    }

    @Override
    public void onSwitchTheme(ThemeManager.THEME theme, TypedValue typedValue) {
        super.onSwitchTheme(theme, typedValue);

        Resources.Theme attrsTheme = getTheme();
        attrsTheme.resolveAttribute(R.attr.separate_line_color_1, typedValue, true);
        attrsTheme.resolveAttribute(R.attr.common_bg_white_black, typedValue, true);

        // typedValue holds the last resolved attribute, common_bg_white_black, and its resource id
        // becomes the root background.
        if (rootLayout != null) {
            rootLayout.setBackgroundResource(typedValue.resourceId);
        }
    }

    @Override
    protected void overridePendingTransitionExit() {
        overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
    }

    /**
     * 切换fragment
     * @param targetFragment 需要显示的
     * @param hiddenFragment 需要隐藏的
     */
    private void switchFragment(Fragment targetFragment, Fragment hiddenFragment, String tag) {
        // Does nothing when the target is already current. Otherwise the target is added the first
        // time, when it is not added and no fragment with the tag exists, and only shown on later
        // calls. The outgoing fragment is hidden only if it is added. Example: with results
        // visible the user types "a"; the suggestion fragment is shown, history is hidden if
        // added, and the results are hidden by the rule below.
        try {
            if (currentFragment == targetFragment) {
                return;
            }

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            if (!targetFragment.isAdded() && getSupportFragmentManager().findFragmentByTag(tag) == null){
                transaction.add(R.id.fragment_container, targetFragment);
            }else {
                transaction.show(targetFragment);
            }

            if (hiddenFragment != null && hiddenFragment.isAdded()) {
                transaction.hide(hiddenFragment);
            }
            // resultMainFragment is hidden whenever some other fragment becomes current.
            if (resultMainFragment != null && targetFragment != resultMainFragment && resultMainFragment.isAdded()) {
                transaction.hide(resultMainFragment);
            }
            // currentFragment is set before the commit, so a repeat call for the same target
            // returns early even while that commit is pending.
            currentFragment = targetFragment;
            // commitAllowingStateLoss lets a switch happen after state has been saved without
            // throwing, but that change is not kept in the saved state.
            transaction.commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
