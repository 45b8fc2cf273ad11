/*
 * Search screen for followed content. The launching intent's "type" extra picks the mode: 1, the
 * default, searches subscriptions through SubscribePresenter; 2 shows search records first, then
 * user-collection results, and saves each query. The header fragment in the layout reports back,
 * search and record-selection actions, and searches go through performSearch, which reads the mode
 * from the intent again.
 */
package com.sybevik.jianshu.ui.subscribe.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import android.text.TextUtils;
import android.widget.EditText;

import com.sybevik.jianshu.common.base.activity.BaseJianShuActivity;
import com.sybevik.jianshu.common.util.AppUtil;
import com.sybevik.jianshu.ui.search.presenter.RecordPresenter;
import com.sybevik.jianshu.ui.search.model.SearchRecordModel;
import com.sybevik.jianshu.ui.search.views.SearchHeaderFragment;
import com.sybevik.jianshu.ui.search.views.SearchRecordFragment;
import com.sybevik.jianshu.ui.subscribe.search.model.SubscribedSearchModel;
import com.sybevik.jianshu.ui.subscribe.search.presenter.SubscribePresenter;
import com.sybevik.jianshu.ui.subscribe.search.view.SearchSubscribedFragment;
import com.sybevik.jianshu.ui.subscribe.search.view.SearchUserCollectionFragment;
import com.obrovan.haruki.R;

public class SubscribeSearchActivity extends BaseJianShuActivity implements SearchHeaderFragment.BackPressListener
        , SearchHeaderFragment.SearchPressListener, SearchRecordFragment.RecordItemSelectedListener {

    /**
     * Tag for the type-1 results fragment.
     */
    private static final String FRAGMENT_TAG = "SearchSubscribeFrag";

    private SearchHeaderFragment searchHeader;
    private SearchSubscribedContract.Presenter subscribePresenter;

    private SearchUserCollectionFragment userCollectionFragment;
    private RecordPresenter searchRecordPresenter;

    /**
     * Mode values handled by this screen are 1 and 2.
     */
    public static void start(Context context, int type) {
        Intent i = new Intent(context, SubscribeSearchActivity.class);
        i.putExtra("type", type);
        context.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        // When the activity is recreated, the restored fragment is removed so that only the new
        // one added below, with its presenter wired up, remains.
        if (savedInstanceState != null) {
            // Remove the restored fragment; a new one is added below.
            Fragment f = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            FragmentTransaction t = getSupportFragmentManager().beginTransaction();
            if (f != null) {
                t.remove(f);
            }
            t.commit();
        }

        // A missing extra counts as type 1.
        int type = getIntent().getIntExtra("type", 1);
        if (type == 2) {
            // Type 2 starts with the search-record list, backed by the shared record model.
            SearchRecordFragment recordFrag = SearchRecordFragment.newInstance(false);
            searchRecordPresenter = new RecordPresenter(SearchRecordModel.getInstance(), recordFrag);
            FragmentTransaction t = getSupportFragmentManager().beginTransaction();
            t.add(R.id.fragment_container, recordFrag, "SearchRecordFragment");
            t.commit();
        } else if (type == 1) {
            // Type 1 adds the subscription results fragment and gives it a presenter.
            SearchSubscribedFragment frag = SearchSubscribedFragment.newInstance();
            addFragment(frag);
            subscribePresenter = new SubscribePresenter(SubscribedSearchModel.getInstance(), frag);
        }
        // The header is a fragment declared in the layout, not added by a transaction; its edit
        // field gets the hint for followed items.
        searchHeader = (SearchHeaderFragment) getSupportFragmentManager().findFragmentById(R.id.frag_search_header);
        ((EditText) searchHeader.getView().findViewById(R.id.edit_content)).setHint(R.string.search_following_obj);
    }

    private void addFragment(Fragment frag) {
        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.fragment_container, frag, FRAGMENT_TAG)
                .commit();
    }

    @Override
    public void onBack() {
        onBackPressed();
    }

    @Override
    public void onRecordItemSelected(String key) {
        // Hides the keyboard, puts the chosen record in the header, then searches as if the user
        // had typed it.
        AppUtil.hideKeyboard(this);
        if (searchHeader != null) {
            searchHeader.setSearchingKey(key);
        }
        performSearch(key);
    }

    @Override
    public void onSearch(String key) {
        performSearch(key);
    }

    private void performSearch(String key) {
        // Empty keys are ignored.
        if (!TextUtils.isEmpty(key)) {
            int type = getIntent().getIntExtra("type", 1);
            if (type == 1){
                subscribePresenter.search(key);
            } else if (type == 2){
                // The first type-2 search replaces the record list with the results fragment;
                // later searches reuse that fragment through forceQuery.
                if (userCollectionFragment == null){
                    userCollectionFragment = SearchUserCollectionFragment.newInstance(key);
                    getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, userCollectionFragment, "SearchingFragment").commit();
                }else {
                    userCollectionFragment.forceQuery(key);
                }
                // Each type-2 search is saved to the search records.
                searchRecordPresenter.saveRecord(this, key);
            }
        }
    }
}
