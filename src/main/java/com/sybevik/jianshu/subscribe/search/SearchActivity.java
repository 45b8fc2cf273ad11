/*
 * Search screen with two modes, chosen by the "type" extra. Mode 1 searches followed subscriptions
 * through SubscribeSearchPresenter and SubscribeSearchFragment. Mode 2 shows search history
 * through SearchRecordPresenter and shows results in a SearchingFragment. The SearchHeaderFragment
 * declared in the layout supplies the query and the back action. Typed searches and picked history
 * items both go through performSearch, which URL-encodes the text and sends it to the current
 * mode. A ThemeObserver is registered in onCreate and unregistered in onDestroy.
 */
package com.sybevik.jianshu.subscribe.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import android.text.TextUtils;
import android.widget.EditText;

import com.sybevik.jianshu.BaseActivity2;
import com.sybevik.jianshu.common.observable.theme.ThemeObservable;
import com.sybevik.jianshu.common.observer.ThemeObserver;
import com.sybevik.jianshu.search.presenter.SearchRecordPresenter;
import com.sybevik.jianshu.search.views.SearchHeaderFragment;
import com.sybevik.jianshu.search.views.SearchRecordFragment;
import com.sybevik.jianshu.subscribe.search.model.SearchRecordStore;
import com.sybevik.jianshu.subscribe.search.model.SubscribeSearchRepository;
import com.sybevik.jianshu.subscribe.search.presenter.SubscribeSearchPresenter;
import com.sybevik.jianshu.subscribe.search.view.SearchingFragment;
import com.sybevik.jianshu.subscribe.search.view.SubscribeSearchFragment;
import com.sybevik.jianshu.util.KeyboardUtils;
import com.sybevik.jianshu.util.ReadModeUtils;
import com.obrovan.haruki.R;

import java.net.URLEncoder;

/**
 * 搜索界面
 */
public class SearchActivity extends BaseActivity2 implements SearchHeaderFragment.OnBackListener, SearchHeaderFragment.OnSearchListener,
        SearchRecordFragment.SearchRecordListener {
    private SearchHeaderFragment headerFragment;
    private SearchRecordPresenter recordPresenter;
    private SubscribeSearchContract.Presenter subscribePresenter;
    private SearchingFragment searchingFragment;

    /**
     * @param type 1-用于关注搜索，2-用于搜索记录
     */
    public static void start(Context context, int type) {
        // For any type other than 1 or 2, onCreate adds no body fragment and both presenters stay
        // null.
        Intent intent = new Intent(context, SearchActivity.class);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        // Presenters are created here only together with new fragments, so a restored body
        // fragment is removed and replaced instead of being left without a presenter.
        if (savedInstanceState != null) {
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            if (fragment != null) {
                fragmentTransaction.remove(fragment);
            }
            fragmentTransaction.commit();
        }

        // Defaults to 1, so a launch without the extra behaves as a subscription search.
        int type = getIntent().getIntExtra("type", 1);
        //搜索记录
        if (type == 2) {
            SearchRecordFragment fragment = SearchRecordFragment.newInstance();
            // The fragment is passed to the presenter as its view, and keeping recordPresenter
            // lets performSearch save each query.
            recordPresenter = new SearchRecordPresenter(SearchRecordStore.getInstance(), fragment);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.fragment_container, fragment, "SearchRecordFragment");
            transaction.commit();
        } else if (type == 1) {//关注搜索
            SubscribeSearchFragment fragment = SubscribeSearchFragment.newInstance();
            addSubscribeFragment(fragment);
            subscribePresenter = new SubscribeSearchPresenter(SubscribeSearchRepository.getInstance(), fragment);
        }

        // Paired with unregister in onDestroy so the shared ThemeObservable singleton stops
        // holding this activity once it is destroyed.
        ThemeObservable.getInstance().register(themeObserver);
        headerFragment = (SearchHeaderFragment) getSupportFragmentManager().findFragmentById(R.id.frag_search_header);

        //修改搜索提示文字
        EditText editText = (EditText) headerFragment.getView().findViewById(R.id.edit_content);
        // The hint is set in both modes, so the history screen also shows the subscription-search
        // wording.
        editText.setHint(R.string.search_following_obj);
    }

    private void addSubscribeFragment(Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.fragment_container, fragment, "SearchSubscribeFrag");
        transaction.commit();
    }

    @Override
    public void onBack() {
        onBackPressed();
    }

    @Override
    public void onRecordSelected(String item) {
        // The query comes from a tap on a history row, so the keyboard is hidden and the header
        // text is updated to match the search being run.
        KeyboardUtils.hideKeyboard(this);
        if (headerFragment != null) {
            headerFragment.setSearchText(item);
        }
        performSearch(item);
    }

    @Override
    public void onSearch(String searchText) {
        performSearch(searchText);
    }

    private void performSearch(String searchText) {
        // Null or empty text is ignored: no search, no fragment change and no saved record.
        if (!TextUtils.isEmpty(searchText)) {
            String encodeString = "";
            // For example "cafe & tea" becomes "cafe+%26+tea". If encoding throws, encodeString
            // stays empty and that empty string is still passed on.
            try {
                encodeString = URLEncoder.encode(searchText, "utf-8");
            } catch (Exception e) {
            }
            // The mode is not kept in a field, so it is read from the intent again; the default of
            // 1 matches onCreate.
            int type = getIntent().getIntExtra("type", 1);
            if (type == 1) {
                subscribePresenter.search(encodeString);
            } else if (type == 2) {
                // The first search swaps the history list for a SearchingFragment built with that
                // query, and later searches reuse it through search().
                if (searchingFragment == null) {
                    searchingFragment = SearchingFragment.newInstance(encodeString);
                    getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, searchingFragment,
                            "SearchingFragment").commit();
                } else {
                    searchingFragment.search(encodeString);
                }
                // The raw, unencoded text is saved, so history holds what the user typed; only
                // mode 2 saves records.
                recordPresenter.saveRecord(this, searchText);
            }
        }
    }

    /**
     * A field initializer runs before onCreate, so the observer already exists when it is
     * registered; theme events go to the activity's inherited onThemeChanged.
     */
    private ThemeObserver themeObserver = new ThemeObserver(new ThemeObserver.ThemeListener() {
        @Override
        public void onThemeChanged(ReadModeUtils.Theme theme) {
            SearchActivity.this.onThemeChanged(theme);
        }
    });

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy so no theme callback reaches the activity while it
        // is being torn down.
        ThemeObservable.getInstance().unregister(themeObserver);
        super.onDestroy();
    }
}
