/*
 * A search screen for subscriptions. It shows saved search records until a search runs, then hides
 * them and shows a two-page result pager for collections and users. A search starts from the
 * keyboard action, the search button or a tapped record. It saves the trimmed keyword, logs an
 * analytics event, clears every created fragment's loaded flag, cancels this activity's pending
 * Volley requests and asks the current page's fragment to search. Selecting a page highlights its
 * tab and hands that page's fragment the current keyword. The fragments map, filled as the pager
 * builds pages, ties these paths together.
 */
package com.sybevik.jianshu.subscription.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.b.k;
import android.support.v4.b.p;
import android.support.v4.b.s;
import androidx.viewpager.widget.ViewPager;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.sybevik.jianshu.BaseActivity;
import com.sybevik.jianshu.entity.SearchRB;
import com.sybevik.jianshu.fragment.SearchResultFragment;
import com.sybevik.jianshu.util.LogUtils;
import com.sybevik.jianshu.util.PrefUtils;
import com.sybevik.jianshu.util.UiUtils;
import com.sybevik.jianshu.util.VolleyUtils;
import com.obrovan.haruki.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Search4SubscriptionAc extends BaseActivity {
    private RequestQueue requestQueue;
    // 搜索记录
    private ViewGroup searchRecordContainer;
    private ViewGroup searchResultContainer;
    private ListView recordList;
    private View recordFooterView;

    // 结果
    private ViewPager viewPager;
    private ViewGroup tabContainer;

    // Title Views
    public TextView collectionTab;
    public TextView userTab;
    public TextView collectionCount;
    public TextView userCount;

    // 搜索Title bar
    private AutoCompleteTextView searchEdit;
    private ImageView searchButton;

    private ViewPager.f pageChangeListener = new ViewPager.f() {
        @Override
        public void onPageScrolled(int i, float v, int i1) {
        }

        @Override
        public void onPageSelected(int position) {
            // Every tab child is deselected first, then only the pair for the new position is
            // selected again.
            UiUtils.setChildrenSelected(tabContainer, false);
            SearchResultFragment fragment = fragments.get(position);
            // Null for a position the adapter hasn't built yet; in that case all tabs stay
            // deselected.
            if (fragment == null) {
                LogUtils.e(this, " onPageSelected fragment = " + fragment);
                return;
            }
            LogUtils.d(Search4SubscriptionAc.this, "onPageSelected postion = " + position + " fragment = " + fragment.type + " " + fragment.loaded);
            // Runs on every page selection with the stored trimmed keyword.
            fragment.search(currentKeyword);
            switch (position) {
                case 0:
                    collectionTab.setSelected(true);
                    collectionCount.setSelected(true);
                    break;
                case 1:
                    userTab.setSelected(true);
                    userCount.setSelected(true);
                    break;
            }
        }

        @Override
        public void onPageScrollStateChanged(int i) {
        }
    };

    /**
     * Stores the trimmed keyword. The duplicate checks compare it with the untrimmed input, so
     * text that differs only by outer spaces counts as a new search.
     */
    private String currentKeyword = "";

    /**
     * Keyed by pager position and filled by the pager adapter as it builds each page.
     */
    private HashMap<Integer, SearchResultFragment> fragments = new HashMap<>(2);

    /** 启动Activity */
    public static void start(Context ctx) {
        ctx.startActivity(new Intent(ctx, Search4SubscriptionAc.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_search_4_subscription);
        requestQueue = VolleyUtils.getRequestQueue(this);
        initViews();
    }

    @Override
    protected void initViews() {
        super.initViews();
        // 搜索历史结果
        searchRecordContainer = (ViewGroup) findViewById(R.id.search_record_container);
        searchResultContainer = (ViewGroup) findViewById(R.id.search_result_container);

        recordList = (ListView) findViewById(R.id.list_search_records);

        // 搜索结果
        tabContainer = (ViewGroup) findViewById(R.id.linear_tab_container);
        collectionTab = (TextView) findViewById(R.id.search_tab_collection);
        userTab = (TextView) findViewById(R.id.search_tab_user);
        collectionCount = (TextView) findViewById(R.id.search_tab_collection_count);
        userCount = (TextView) findViewById(R.id.search_tab_user_count);

        // 结果pager
        viewPager = (ViewPager) findViewById(R.id.search_viewpager);
        // Keeps one fewer page than there are TYPE values alive around the current one; with two
        // types, both result pages stay created.
        viewPager.setOffscreenPageLimit(SearchRB.TYPE.values().length - 1);
        viewPager.setOnPageChangeListener(pageChangeListener);
        viewPager.setAdapter(new SearchPagerAdapter(getSupportFragmentManager()));

        searchEdit = (AutoCompleteTextView) findViewById(R.id.edit_search_content);
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                LogUtils.d(this, " actionID = " + actionId + " KeyEvent = " + event);
                // Only the editor action with id 3 can trigger a search. Returning false for other
                // actions, or for blank or repeated text, lets default handling continue.
                if (actionId == 3) {
                    String content = searchEdit.getText().toString();
                    if (content.trim().length() > 0 && !currentKeyword.equals(content)) {
                        searchRecordContainer.setVisibility(View.GONE);
                        searchResultContainer.setVisibility(View.VISIBLE);
                        search(content);
                        return true;
                    }
                }
                return false;
            }
        });
        searchEdit.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });
        searchButton = (ImageView) findViewById(R.id.img_search);

        initRecords();
    }

    private void initRecords() {
        // The click listener below captures this list, so positions are read from the same data
        // the adapter shows.
        final ArrayList<String> data = PrefUtils.getSearchRecords(this);
        showRecordFooter(data);
        ArrayAdapter arrayAdapter = new ArrayAdapter<>(this, R.layout.item_search_record, R.id.tv_record_item, data);
        recordList.setAdapter(arrayAdapter);
        recordList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The divider footer sits after the records, so a tap on it gives position ==
                // data.size() and is ignored.
                if (position >= data.size()) {
                    return;
                }
                searchRecordContainer.setVisibility(View.GONE);
                searchResultContainer.setVisibility(View.VISIBLE);
                // 点击记录立即搜索
                String content = data.get(position);
                searchEdit.setText(content);
                // Puts the cursor at the end of the inserted record.
                searchEdit.setSelection(searchEdit.getText().length());
                // Unlike the keyboard and button paths, a tapped record is searched even if it
                // equals currentKeyword.
                search(content);
            }
        });
    }



    private void showRecordFooter(List<String> record) {
        // The divider is added only when records exist; each call creates a new view and
        // overwrites recordFooterView.
        if (record != null && record.size() > 0) {
            recordFooterView = createFooterView();

            recordList.addFooterView(recordFooterView);
        }
    }


    private void removeRecordFooter() {
        if (recordFooterView != null && recordList.getFooterViewsCount() > 0) {
            recordList.removeFooterView(recordFooterView);
        }
    }

    private View createFooterView() {
        View footerView = new View(this);
        // A 0.6 dp line whose background is the drawable the theme gives for listview_divider.
        int heightInPx = UiUtils.dp2px(0.6f);
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, heightInPx);
        footerView.setLayoutParams(lp);
        TypedValue typedValue = new TypedValue();
        getTheme().resolveAttribute(R.attr.listview_divider, typedValue, true);
        footerView.setBackgroundResource(typedValue.resourceId);
        return footerView;
    }

    @Override
    public void onMyClick(View v) {
        super.onMyClick(v);
        switch (v.getId()) {
            // Clicks are routed by view id; the two container cases change the page, which runs
            // onPageSelected.
            case R.id.titlebar_navigation:
                onBackPressed();
                break;
            case R.id.img_search: {
                String content = searchEdit.getText().toString();
                if ((content.trim().length() > 0) && !currentKeyword.equals(content)) {
                    searchRecordContainer.setVisibility(View.GONE);
                    searchResultContainer.setVisibility(View.VISIBLE);
                    search(content);
                }
            }
            break;
            case R.id.btn_clear_search_records: // 清除记录
                PrefUtils.clearSearchRecords(this);
                // The old footer comes off before initRecords sets a new adapter over the cleared
                // records. With an empty list, initRecords adds no footer back.
                removeRecordFooter();
                initRecords();
                break;
            case R.id.container_collection:
                viewPager.setCurrentItem(0);
                break;
            case R.id.container_user:
                viewPager.setCurrentItem(1);
                break;
        }

    }

    private void search(String content) {
        UiUtils.setKeyboardVisible(this, searchEdit, false);
        MobclickAgent.onEvent(getApplicationContext(), "search", content);
        // The trimmed keyword is stored and saved as a record, while the current fragment below
        // receives content untrimmed.
        currentKeyword = content.trim();
        PrefUtils.addSearchRecord(this, currentKeyword);

        // reset 所有fragment
        for (SearchResultFragment fragment : fragments.values()) {
            // Clears the flag on every page built so far, including those not shown.
            fragment.loaded = false;
        }

        // 取消本页面发出的请求
        final Integer tag = hashCode();
        requestQueue.cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                return tag.equals(request.getTag());
            }
        });
        // Only the visible page searches now; the other page gets the keyword when it is selected.
        SearchResultFragment fragment = fragments.get(viewPager.getCurrentItem());
        if (fragment != null) {
            fragment.search(content);
        }
    }

    @Override
    public void onBackPressed() {
        LogUtils.e(this, "--onBackPress--");
        hideKeyboard();
        super.onBackPressed();
    }

    private void hideKeyboard(){
        if (searchEdit != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        LogUtils.e(this, "keyCode : " + keyCode + " event : " + event.getKeyCode());
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Always reports two pages. The method below builds a new result fragment per position and
     * stores it in fragments, replacing any earlier entry for that position.
     */
    class SearchPagerAdapter extends s {

        public SearchPagerAdapter(p fm) {
            super(fm);
        }

        @Override
        public k a(int position) {
            // The log indexes TYPE by declaration order, while typeOf maps positions explicitly.
            LogUtils.i(Search4SubscriptionAc.this, "getItem : " + SearchRB.TYPE.values()[position]);
            SearchResultFragment fragment = SearchResultFragment.newInstance(typeOf(position));
            fragments.put(position, fragment);
            return fragment;
        }

        @Override
        public int getCount() {
            return 2;
        }

        /**
         * Position 0 maps to collection; every other position maps to user.
         */
        private SearchRB.TYPE typeOf(int position) {
            if (position == 0)
                return SearchRB.TYPE.collection;
            else  {
                return SearchRB.TYPE.user;
            }
        }
    }
}
