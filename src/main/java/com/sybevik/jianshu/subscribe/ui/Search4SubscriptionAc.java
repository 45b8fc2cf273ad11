/*
 * Search screen with a list of saved queries and a two-page result pager, one SearchResultFragment
 * per page (collections, then users). A query from the keyboard search action, the search icon or
 * a tap on a saved record swaps the record list for the results and goes through search().
 * search() stores the trimmed keyword, saves it as a record, cancels queued requests tagged with
 * this activity's hash code and runs the query on the visible page only. Switching pages re-runs
 * the stored keyword on the newly selected fragment and moves the tab highlight. The fragments map
 * links the pager adapter, which fills it, with the search and page-change code that reads it.
 */
package com.sybevik.jianshu.subscribe.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.b.m;
import android.support.v4.b.r;
import android.support.v4.b.u;
import androidx.viewpager.widget.ViewPager;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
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
import com.sybevik.jianshu.entity.SearchRB;
import com.sybevik.jianshu.fragment.SearchResultFragment;
import com.sybevik.jianshu.util.ActivityUtils;
import com.sybevik.jianshu.util.AppConfigHelper;
import com.sybevik.jianshu.util.ConnectivityUtils;
import com.sybevik.jianshu.util.LogUtils;
import com.sybevik.jianshu.util.VolleyUtils;
import com.obrovan.haruki.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Search4SubscriptionAc extends com.sybevik.jianshu.BaseActivity {

    private ViewGroup tabContainer;
    public TextView collectionTab;
    public TextView userTab;

    private ViewGroup recordContainer;
    private ViewGroup resultContainer;
    private ListView recordList;

    public TextView userCountView;
    public TextView collectionCountView;
    private View footerView;

    public static void start(Context context) {
        Intent intent = new Intent(context, Search4SubscriptionAc.class);
        context.startActivity(intent);
    }

    /**
     * Of the three callbacks only onPageSelected has a body; the tab containers' setCurrentItem
     * calls in onMyClick reach it when they change the page.
     */
    private ViewPager.f pageChangeListener = new ViewPager.f() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // The tab container is hidden on every page change, whether or not a fragment is
            // found.
            ConnectivityUtils.setViewVisible(tabContainer, false);
            SearchResultFragment fragment = fragments.get(position);
            // The map has an entry only after the adapter has created the fragment for that
            // position, so a null is just logged and the tab highlight is left unchanged.
            if (fragment == null) {
                LogUtils.error(this, " onPageSelected fragment = " + fragment);
            } else {
                LogUtils.debug(Search4SubscriptionAc.this, "onPageSelected postion = " + position + " fragment = " + fragment.name + " " + fragment.needReload);
                // Runs the stored, trimmed keyword, so a page opened after a search catches up
                // with the last query.
                fragment.search(keyword);
                // Position 0 selects the collection tab and its count, 1 the user tab and its
                // count; each case clears the other pair so only one tab shows as selected.
                switch (position) {
                    case 0:
                        collectionTab.setSelected(true);
                        collectionCountView.setSelected(true);
                        userTab.setSelected(false);
                        userCountView.setSelected(false);
                        break;
                    case 1:
                        userTab.setSelected(true);
                        userCountView.setSelected(true);
                        collectionTab.setSelected(false);
                        collectionCountView.setSelected(false);
                        break;
                }
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * Last submitted query, trimmed; compared with new input to skip repeat searches and reused
     * when the page changes.
     */
    private String keyword = "";

    /**
     * Page index to fragment, filled by SearchPagerAdapter as it creates fragments and read by
     * search() and onPageSelected.
     */
    private HashMap<Integer, SearchResultFragment> fragments = new HashMap<>(2);
    /**
     * search() cancels this queue's requests tagged with this activity's hash code before starting
     * a new query.
     */
    private RequestQueue requestQueue;
    private ViewPager viewPager;
    private AutoCompleteTextView searchEdit;
    private ImageView searchIcon;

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
        recordContainer = (ViewGroup) findViewById(R.id.search_record_container);
        resultContainer = (ViewGroup) findViewById(R.id.search_result_container);
        recordList = (ListView) findViewById(R.id.list_search_records);
        tabContainer = (ViewGroup) findViewById(R.id.linear_tab_container);
        collectionTab = (TextView) findViewById(R.id.search_tab_collection);
        userTab = (TextView) findViewById(R.id.search_tab_user);
        collectionCountView = (TextView) findViewById(R.id.search_tab_collection_count);
        userCountView = (TextView) findViewById(R.id.search_tab_user_count);

        viewPager = (ViewPager) findViewById(R.id.search_viewpager);
        // Keeps every other result page alive beside the visible one: with one TYPE per page, e.g.
        // 2 types give a limit of 1.
        viewPager.setOffscreenPageLimit(SearchRB.TYPE.values().length - 1);
        viewPager.setOnPageChangeListener(pageChangeListener);
        viewPager.setAdapter(new SearchPagerAdapter(getSupportFragmentManager()));
        searchEdit = (AutoCompleteTextView) findViewById(R.id.edit_search_content);
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                LogUtils.debug(this, " actionID = " + actionId + " KeyEvent = " + event);
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String content = searchEdit.getText().toString();
                    // The keyword is stored trimmed but the input is compared untrimmed: after
                    // searching "java", input "java " still differs and searches again, while
                    // "java" is skipped and false is returned.
                    if (content.trim().length() > 0 && !keyword.equals(content)) {
                        recordContainer.setVisibility(View.GONE);
                        resultContainer.setVisibility(View.VISIBLE);
                        //execute search operation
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
        searchIcon = (ImageView) findViewById(R.id.img_search);

        // Must come after the lookups above, since it uses recordList and searchEdit.
        loadSearchRecords();
    }

    private void loadSearchRecords() {

        // Final so the click listener below reads the same list the adapter shows.
        final ArrayList<String> data = AppConfigHelper.getSearchRecords(this);
        // The footer is added before the adapter is set, and only when there is at least one
        // record.
        addFooter(data);
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(this, R.layout.item_search_record, R.id.tv_record_item, data);
        recordList.setAdapter(arrayAdapter);


        recordList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions at or past the record count are the footer divider, not a query; e.g.
                // with 3 records, position 3 is the footer and is ignored.
                if (position >= data.size()) {
                    return;
                }
                recordContainer.setVisibility(View.GONE);
                resultContainer.setVisibility(View.VISIBLE);
                String content = data.get(position);
                searchEdit.setText(content);
                // Puts the cursor after the inserted text.
                searchEdit.setSelection(searchEdit.getText().length());
                // Unlike the editor and icon paths, a record tap searches even when it equals the
                // stored keyword.
                search(content);
            }
        });

    }

    private void addFooter(List<String> record) {
        if (record != null && record.size() > 0) {
            footerView = createFooterView();
            recordList.addFooterView(footerView);
        }
    }

    /**
     * Removes only if a footer was created and the list still has one; footerView keeps its
     * reference afterwards.
     */
    private void removeFooter() {
        if (footerView != null && recordList.getFooterViewsCount() > 0) {
            recordList.removeFooterView(footerView);
        }
    }

    private View createFooterView() {
        View footerView = new View(this);
        int heightInPx = ConnectivityUtils.dpToPx(0.6F);
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, heightInPx);
        footerView.setLayoutParams(lp);

        TypedValue typedValue = new TypedValue();
        //获取样式资源的id
        getTheme().resolveAttribute(R.attr.listview_divider, typedValue, true);
        //将背景设置资源id
        footerView.setBackgroundResource(typedValue.resourceId);
        return footerView;
    }


    @Override
    public void onMyClick(View v) {
        super.onMyClick(v);
        switch (v.getId()) {
            case R.id.titlebar_navigation:
                onBackPressed();
                break;
            case R.id.img_search:
                String content = searchEdit.getText().toString();
                // Same blank and repeat checks as the keyboard search action.
                if (content.trim().length() > 0 && !keyword.equals(content)) {
                    recordContainer.setVisibility(View.GONE);
                    resultContainer.setVisibility(View.VISIBLE);
                    //execute search operation
                    search(content);
                }

                break;
            case R.id.btn_clear_search_records:
                // After clearing storage the old footer is removed and the list is reloaded with a
                // new adapter and click listener; a footer is added again only if records remain.
                AppConfigHelper.clearSearchRecords(this);
                removeFooter();
                loadSearchRecords();
                break;
            case R.id.container_collection:
                // When the page actually changes, onPageSelected runs the stored keyword there and
                // moves the tab highlight.
                viewPager.setCurrentItem(0);
                break;
            case R.id.container_user:
                viewPager.setCurrentItem(1);
                break;
            default:
                break;

        }
    }

    private void search(String content) {
        ConnectivityUtils.setKeyboardShown(this, searchEdit, false);
        ActivityUtils.onEvent(getApplicationContext(), "search", content);
        // Stores the trimmed text, while the fragment below still receives the untrimmed content.
        this.keyword = content.trim();
        AppConfigHelper.saveSearchRecord(this, keyword);
        SearchResultFragment fragment;
        for (Map.Entry<Integer, SearchResultFragment> entry : fragments.entrySet()) {
            fragment = entry.getValue();
            // Clears needReload on every fragment created so far.
            fragment.needReload = false;
        }
        // Boxed as Integer so the filter compares tag values with equals; every queued request
        // carrying this activity's hash code as its tag is cancelled.
        final Integer tag = this.hashCode();
        requestQueue.cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                return tag.equals(request.getTag());
            }
        });
        // Only the visible page searches now; other pages pick up the keyword through
        // onPageSelected when shown.
        fragment = fragments.get(viewPager.getCurrentItem());
        if (fragment != null) {
            fragment.search(content);
        }
    }

    @Override
    public void onBackPressed() {
        LogUtils.error(this, "--onBackPress--");
        // The soft keyboard is hidden before the base back handling runs.
        hideKeyboard();
        super.onBackPressed();
    }

    private void hideKeyboard() {
        // searchEdit is null until initViews has run.
        if (searchEdit != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        LogUtils.error(this, "keyCode : " + keyCode + " event : " + event.getKeyCode());
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Creates a new SearchResultFragment for each requested position and records it in fragments,
     * replacing any earlier entry at that index.
     */
    class SearchPagerAdapter extends u {
        public SearchPagerAdapter(r fm) {
            super(fm);
        }

        @Override
        public m a(int i) {
            LogUtils.info(Search4SubscriptionAc.this, "getItem : " + SearchRB.TYPE.values()[i]); //to debug
            SearchResultFragment fragment = SearchResultFragment.newInstance(typeAt(i));
            fragments.put(i, fragment);
            return fragment;
        }

        @Override
        public int getCount() {
            // Fixed at two pages, matching the two tab cases and typeAt.
            return 2;
        }

        private SearchRB.TYPE typeAt(int position) {
            // Position 0 maps to collection; every other position maps to user.
            return 0 == position ? SearchRB.TYPE.collection : SearchRB.TYPE.user;
        }
    }
}
