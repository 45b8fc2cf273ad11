/*
 * Shows the full result list for one category, chosen by the int "type" extra. Types 1, 2, 4 and 8
 * pair a user, collection, notebook or note fragment with its loader through a
 * SearchingPresenterImpl. Type 9 adds a book fragment on its own. Any other value, including the
 * default -1, leaves the container empty.
 */
package com.obrovan.wireless.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.sybevik.jianshu.common.base.activity.BaseJianShuActivity;
import com.obrovan.search.R;
import com.obrovan.wireless.search.searchbook.SearchBookFragment;
import com.obrovan.wireless.search.searchcollection.SearchCollectionLoader;
import com.obrovan.wireless.search.searchcollection.SearchingCollectionFragment;
import com.obrovan.wireless.search.searchnote.NoteSearchLoader;
import com.obrovan.wireless.search.searchnote.SearchingNoteFragment;
import com.obrovan.wireless.search.searchnotebook.NotebookSearchLoader;
import com.obrovan.wireless.search.searchnotebook.SearchingNotebookFragment;
import com.obrovan.wireless.search.searchuser.SearchingUserFragment;
import com.obrovan.wireless.search.searchuser.UserSearchLoader;

/**
 * 点击搜索结果显示更多搜索结果的页面
 */
public class SearchingDetailActivity extends BaseJianShuActivity {

    /**
     * The SearchingView for types 1, 2, 4 and 8; it stays null for type 9.
     */
    private SearchingView currentFragment;

    public static void start(Context context, int type, String searchKey) {
        Intent intent = new Intent(context, SearchingDetailActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("searchKey", searchKey);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_search_common);
        // After recreation the framework restores the previous fragment into the container. It is
        // removed because the code below always adds a new one, which would otherwise sit on top
        // of it.
        if (savedInstanceState != null) {
            Fragment searchFragmentAllReplace =  getSupportFragmentManager().findFragmentById(R.id.container);
            if(searchFragmentAllReplace!=null){
                getSupportFragmentManager().beginTransaction().remove(searchFragmentAllReplace).commit();
            }
        }

        String searchKey = getIntent().getStringExtra("searchKey");
        int type = getIntent().getIntExtra("type", -1);
        if (type == 1) {
            SearchingUserFragment fragment = SearchingUserFragment.newInstance(searchKey);
            currentFragment = fragment;
            addFragment3(fragment);
            SearchingRequester mRequest = new UserSearchLoader();
            // The presenter hands itself to the fragment through setPresenter in its constructor,
            // so it is not stored here.
            new SearchingPresenterImpl(mRequest, currentFragment, searchKey);
        } else if (type == 2) {
            SearchingCollectionFragment fragment = SearchingCollectionFragment.newInstance(searchKey);
            currentFragment = fragment;
            addFragment3(fragment);
            SearchingRequester mRequest = new SearchCollectionLoader();
            new SearchingPresenterImpl(mRequest, currentFragment, searchKey);
        }else if (type == 4) {
            SearchingNotebookFragment fragment = SearchingNotebookFragment.newInstance(searchKey);
            currentFragment = fragment;
            addFragment3(fragment);
            SearchingRequester mRequest = new NotebookSearchLoader();
            new SearchingPresenterImpl(mRequest, currentFragment, searchKey);
        }else if (type == 8){
            SearchingNoteFragment fragment = SearchingNoteFragment.newInstance(searchKey);
            currentFragment = fragment;
            addFragment3(fragment);
            SearchingRequester mRequest = new NoteSearchLoader();
            new SearchingPresenterImpl(mRequest, currentFragment, searchKey);
        }else if (type == 9) {
            // No presenter is created for the book list.
            SearchBookFragment searchBookFragment = SearchBookFragment.Companion.getInstance(searchKey);
            addFragment3(searchBookFragment);
        }

    }

    private void addFragment3(Fragment f) {
        // Each call adds under the tag "DetailFragment"; commit applies the change asynchronously
        // after onCreate.
        getSupportFragmentManager().beginTransaction().add(R.id.container, f, "DetailFragment").commit();
    }
}
