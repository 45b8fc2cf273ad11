/*
 * Shows the full result list for one search category. start passes a category code and the search
 * key. onCreate maps the code to a fragment and repository pair, adds the fragment, and then
 * builds a SearchDetailPresenter that links the repository, the fragment and the key. A theme
 * observer is registered on the event bus for the activity's lifetime.
 */
package com.sybevik.jianshu.search.views;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;

import com.sybevik.jianshu.BaseActivity2;
import com.sybevik.jianshu.common.theme.ThemeObserver;
import com.sybevik.jianshu.common.event.bus.EventBus;
import com.sybevik.jianshu.search.repository.SearchCollectionRepository;
import com.sybevik.jianshu.search.repository.SearchNoteRepository;
import com.sybevik.jianshu.search.repository.SearchNotebookRepository;
import com.sybevik.jianshu.search.repository.SearchUserRepository;
import com.sybevik.jianshu.search.presenter.SearchDetailPresenter;
import com.sybevik.jianshu.search.detail.SearchDetailView;
import com.sybevik.jianshu.util.ReadModeUtils;
import com.obrovan.haruki.R;

public class SearchingDetailActivity extends BaseActivity2{
    private SearchDetailView detailFragment;
    private SearchDetailPresenter detailPresenter;

    /**
     * onCreate acts only on the codes 1, 2, 4 and 8. Any other value leaves the container empty
     * and creates no presenter.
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

        // Removes the fragment the system restored, since onCreate always adds a fresh one below.
        // Without this the container could hold two detail fragments.
        if(savedInstanceState != null) {
            Fragment existsFragment = getSupportFragmentManager().findFragmentById(R.id.container);
            if(existsFragment!= null){
                getSupportFragmentManager().beginTransaction().remove(existsFragment).commit();
            }
        }

        String searchKey = getIntent().getStringExtra("searchKey");
        // A missing extra yields -1, which matches no branch.
        int type = getIntent().getIntExtra("type", -1);
        // Detail types: 1 users, 2 collections, 4 notes, 8 notebooks
        if(type == 1){
            detailFragment = SearchUserFragment.newInstance();
            // The cast is needed because the field is declared as SearchDetailView. The fragment
            // is added before its presenter is constructed.
            showFragment((Fragment) detailFragment);
            detailPresenter = new SearchDetailPresenter(SearchUserRepository.getInstance(), detailFragment, searchKey);
        } else if(type == 2){
            detailFragment = SearchCollectionFragment.newInstance();
            showFragment((Fragment) detailFragment);
            detailPresenter = new SearchDetailPresenter(SearchCollectionRepository.getInstance(), detailFragment, searchKey);
        } else if(type == 4){
            detailFragment = SearchNoteFragment.newInstance();
            showFragment((Fragment) detailFragment);
            detailPresenter = new SearchDetailPresenter(SearchNoteRepository.getInstance(), detailFragment, searchKey);
        } else if(type == 8){
            detailFragment = SearchNotebookFragment.newInstance();
            showFragment((Fragment) detailFragment);
            detailPresenter = new SearchDetailPresenter(SearchNotebookRepository.getInstance(), detailFragment, searchKey);
        }
        EventBus.getInstance().register(themeObserver);
    }

    /**
     * Each detail fragment uses the same "DetailFragment" tag.
     */
    private void showFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().add(R.id.container, fragment,
                "DetailFragment").commit();
    }

    @Override
    protected void onDestroy() {
        EventBus.getInstance().unregister(themeObserver);
        super.onDestroy();
    }

    /**
     * As a field initializer this exists before onCreate registers it, and it is removed again in
     * onDestroy.
     */
    private ThemeObserver themeObserver = new ThemeObserver(new ThemeObserver.ThemeListener() {
        @Override
        public void onThemeChanged(ReadModeUtils.Theme t) {
            applyTheme(t);
        }
    });
}
