/*
 * Opens a screen that lists articles for one sort entry. start packs the SortRB into the intent,
 * and onCreate reads it back, titles the bar with its name and hosts a GeneralArticleListFragment
 * in the shared container.
 */
package com.sybevik.jianshu.ui.discovery.views;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.sybevik.jianshu.common.base.activity.BaseJianShuActivity;
import com.sybevik.jianshu.common.util.SafeClickListener;
import com.sybevik.jianshu.core.http.models.SortRB;
import com.obrovan.haruki.R;

public class ArticleListActivity extends BaseJianShuActivity {

    private SortRB sortRb;

    public static void start(Context context, SortRB item) {
        // Fast repeated taps return early, so a burst of clicks launches only one screen.
        if (SafeClickListener.isFastMultiClick()) return;
        Intent intent = new Intent(context, ArticleListActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("article_list_intent", item);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    private SortRB readSortFromIntent() {
        return (SortRB) getIntent().getSerializableExtra("article_list_intent");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithTitlebar(R.layout.activity_common);

        // On recreation the system restores the old fragment. It is removed here before a fresh
        // one is added below, so the container does not end up with two lists.
        if (savedInstanceState != null) {
            Fragment fragment = getSupportFragmentManager().findFragmentById(com.sybevik.jianshu.R.id.container);
            if (fragment != null) {
                getSupportFragmentManager().beginTransaction().remove(fragment).commit();
            }
        }
        sortRb = readSortFromIntent();

        // Without a sort entry, no fragment is added and the title is left unset.
        if (sortRb != null) {
            setTitlebarTitle(sortRb.name);
            addFragment(com.sybevik.jianshu.R.id.container,
                    GeneralArticleListFragment.newInstance(sortRb),
                    "article_list_tag");
        }
    }
}
