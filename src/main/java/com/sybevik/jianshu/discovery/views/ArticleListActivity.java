/*
 * Shows an article list for one sort entry passed in the intent. It reads a SortRB from the
 * "article_list_intent" extra, uses its name as the title, and hosts an ArticleListFragment built
 * from it in the container.
 */
package com.sybevik.jianshu.discovery.views;

import android.os.Bundle;
import androidx.fragment.app.Fragment;

import com.sybevik.jianshu.BaseActivity;
import com.sybevik.jianshu.entity.SortRB;
import com.obrovan.haruki.R;

public class ArticleListActivity extends BaseActivity {
    private SortRB sortRB;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentLayout(R.layout.activity_common);

        // On re-creation the fragment manager restores the old fragment into the container, so it
        // is removed here before the new one is added below.
        if (savedInstanceState != null) {
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
            if (fragment != null) {
                getSupportFragmentManager().beginTransaction().remove(fragment).commit();
            }
        }

        // The caller must supply the extra. Without it the cast yields null and reading name
        // fails.
        sortRB = readSortFromIntent();
        setTitleText(sortRB.name);

        ArticleListFragment fragment = ArticleListFragment.newInstance(sortRB);
        addFragment(R.id.container, fragment, "article_list_tag");
    }
    private SortRB readSortFromIntent() {
        return (SortRB) getIntent().getSerializableExtra("article_list_intent");
    }
}
