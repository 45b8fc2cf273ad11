/*
 * Hosts the search over followed content in one of two modes, chosen by the "type" intent extra,
 * which defaults to 1. Mode 1 shows SearchSubscribedFragment, driven by a
 * SearchSubscribePresenterImpl. Mode 2 first shows search history. On the first search it swaps
 * that for a user and collection results fragment, and it saves each searched key to history. The
 * header fragment's back, submit and history-tap events all end in search.
 */
package com.obrovan.wireless.search.searchsubscribe;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.sybevik.jianshu.common.base.activity.BaseJianShuActivity;
import com.sybevik.jianshu.common.util.DeviceUiUtils;
import com.obrovan.jshulib.search.SearchHeaderFragment;
import com.obrovan.jshulib.search.SearchHistoryStoreImpl;
import com.obrovan.jshulib.search.SearchRecordFragment;
import com.obrovan.jshulib.search.SearchRecordPresenterImpl;
import com.obrovan.search.R;
import com.obrovan.wireless.search.searchuser.SearchUserCollectionFragment;

public class SubscribeSearchActivity extends BaseJianShuActivity
        implements SearchHeaderFragment.BackListener, SearchHeaderFragment.SearchSubmitListener, SearchRecordFragment.TagClickListener {
    private SearchSubscribePresenter presenter;
    private SearchRecordPresenterImpl recordPresenter;
    private SearchHeaderFragment headerFragment;
    private SearchUserCollectionFragment userFragment;

    /**
     * Only types 1 and 2 are handled; any other value adds no content fragment.
     */
    public static void launch(Context context, int searchType) {
        Intent intent = new Intent(context, SubscribeSearchActivity.class);
        intent.putExtra("type", searchType);
        context.startActivity(intent);
    }

    private void search(String key) {
        // Empty or null keys are ignored in both modes.
        if (TextUtils.isEmpty(key)) return;
        int searchType = getIntent().getIntExtra("type", 1);

        if (searchType == 1) {
            // The presenter exists only in mode 1, where onCreate creates it.
            presenter.search(key);
        } else if (searchType == 2) {
            FragmentManager sfm = getSupportFragmentManager();

            // The first search replaces the history fragment with the results fragment; later
            // searches reuse that fragment.
            if (userFragment == null) {
                userFragment = SearchUserCollectionFragment.newInstance(key);
                FragmentTransaction ft = sfm.beginTransaction();
                ft.replace(R.id.fragment_container, userFragment, "SearchResultMainFragment");
                ft.commit();
            } else {
                userFragment.search(key);
            }

            // History is saved only in mode 2, and only for non-empty keys.
            recordPresenter.saveHistory(this, key);
        }
    }

    @Override
    public void onBack() {
        onBackPressed();
    }

    @Override
    public void onSearch(String key) {
        search(key);
    }

    @Override
    public void onHistoryClick(String key) {
        // The keyboard is hidden and the header field is set to the tapped term before the search
        // runs.
        DeviceUiUtils.hideKeyboard(this);
        if (headerFragment != null) {
            headerFragment.setKeyword(key);
        }
        search(key);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscribe_search);

        // On re-creation the restored content fragment is removed. Only the fragment added below,
        // which the new presenter is attached to, then stays in the container.
        if (savedInstanceState != null) {
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            if (fragment != null) {
                ft.remove(fragment);
            }
            ft.commit();
        }

        int searchType = getIntent().getIntExtra("type", 1);

        if (searchType == 2) {
            SearchRecordFragment recordFragment = SearchRecordFragment.newInstance(false);
            recordPresenter = new SearchRecordPresenterImpl(new SearchHistoryStoreImpl(), recordFragment);

            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.add(R.id.fragment_container, recordFragment, "SearchRecordFragment");
            fragmentTransaction.commit();

        } else if (searchType == 1) {
            SearchSubscribedFragment fragment = SearchSubscribedFragment.newInstance();
            addFragment4(fragment);
            presenter = new SearchSubscribePresenterImpl(PushingListRepository.getInstance(), fragment);
        }

        // The header fragment is looked up by id in the activity layout, and its view must exist
        // here to set the input hint.
        headerFragment = (SearchHeaderFragment) getSupportFragmentManager().findFragmentById(R.id.frag_search_header);
        EditText editText = (EditText) headerFragment.getView().findViewById(R.id.edit_content);
        editText.setHint(R.string.search_following_obj);
    }

    /**
     * The subscription results fragment is added under the "SearchSubscribeFrag" tag.
     */
    private void addFragment4(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment, "SearchSubscribeFrag").commit();
    }
}
