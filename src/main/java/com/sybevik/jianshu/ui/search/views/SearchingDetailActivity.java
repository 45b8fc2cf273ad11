/*
 * Hosts one search-results screen, selected by an integer type from the launching Intent. For
 * types 1, 2, 4 and 8 it adds the matching fragment and builds a SearchPresenter from the matching
 * repository, that fragment and the search key. Type 9 adds a book search fragment that receives
 * the key directly. Any other type adds nothing.
 */
package com.sybevik.jianshu.ui.search.views;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;

import com.sybevik.jianshu.common.base.activity.BaseJianShuActivity;
import com.sybevik.jianshu.ui.search.SearchContract2;
import com.sybevik.jianshu.ui.search.presenter.SearchPresenter;
import com.sybevik.jianshu.ui.search.repository.CollectionSearchRepository;
import com.sybevik.jianshu.ui.search.repository.NoteSearchRepository;
import com.sybevik.jianshu.ui.search.repository.NotebookSearchRepository;
import com.sybevik.jianshu.ui.search.repository.UserSearchRepository;
import com.sybevik.jianshu.ui.search.views.searchbook.SearchBookFragment;
import com.obrovan.haruki.R;

public class SearchingDetailActivity extends BaseJianShuActivity {

    private SearchContract2.SearchView mView;
    private SearchPresenter searchPresenter;

    /**
     * The caller supplies the type code and the key. They travel as the "type" and "searchKey"
     * extras that onCreate reads back.
     */
    public static void start(Context context, int type, String searchKey) {
        Intent i = new Intent(context, SearchingDetailActivity.class);
        i.putExtra("type", type);
        i.putExtra("searchKey", searchKey);
        context.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_common);
        // When the activity is recreated, the fragment restored into the container is removed, so
        // the fresh fragment added below does not sit on top of an old one.
        if (savedInstanceState != null) {
            Fragment existsFragment = getSupportFragmentManager().findFragmentById(com.sybevik.jianshu.R.id.container);
            if (existsFragment != null) {
                getSupportFragmentManager().beginTransaction().remove(existsFragment).commit();
            }
        }

        String searchKey = getIntent().getStringExtra("searchKey");
        // A missing type reads as -1, which matches no branch and leaves the container empty.
        int type = getIntent().getIntExtra("type", -1);
        // Each branch keeps the fragment as the view, adds it to the container, and then creates
        // the presenter for that view with the search key.
        if (type == 1) {
            SearchingUserFragment fragment = SearchingUserFragment.newInstance();
            mView = fragment;
            addFragment(fragment);
            searchPresenter = new SearchPresenter(UserSearchRepository.getInstance(), mView, searchKey);
        } else if (type == 2) {
            SearchingCollectionFragment fragment = SearchingCollectionFragment.newInstance();
            mView = fragment;
            addFragment(fragment);
            searchPresenter = new SearchPresenter(CollectionSearchRepository.getInstance(), mView, searchKey);
        } else if (type == 4) {
            SearchingNotebookFragment fragment = SearchingNotebookFragment.newInstance();
            mView = fragment;
            addFragment(fragment);
            searchPresenter = new SearchPresenter(NotebookSearchRepository.getInstance(), mView, searchKey);
        } else if (type == 8) {
            SearchingNoteFragment fragment = SearchingNoteFragment.newInstance();
            mView = fragment;
            addFragment(fragment);
            searchPresenter = new SearchPresenter(NoteSearchRepository.getInstance(), mView, searchKey);
        } else if (type == 9) {
            // The book search fragment gets the key as a factory argument and no SearchPresenter
            // is created here.
            SearchBookFragment fragment = SearchBookFragment.Companion.newInstance(searchKey);
            addFragment(fragment);
        }

    }

    private void addFragment(Fragment fragment) {
        // Every fragment goes into the same container under the tag "DetailFragment", and commit()
        // schedules the transaction rather than running it at once.
        getSupportFragmentManager().beginTransaction().add(com.sybevik.jianshu.R.id.container, fragment, "DetailFragment").commit();
    }
}
