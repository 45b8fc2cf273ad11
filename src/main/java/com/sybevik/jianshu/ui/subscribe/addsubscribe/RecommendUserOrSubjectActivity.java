/*
 * Hosts one RecommendFragment that lists recommended users or collections, chosen by the int
 * "type" extra. A RecommendFeedPresenter with the matching feed key is attached to it. start
 * builds and fires the launching intent.
 */
package com.sybevik.jianshu.ui.subscribe.addsubscribe;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.sybevik.jianshu.common.base.activity.BaseJianShuActivity;
import com.sybevik.jianshu.ui.subscribe.addsubscribe.fragment.RecommendFragment;
import com.sybevik.jianshu.ui.subscribe.addsubscribe.presenters.RecommendFeedPresenter;
import com.obrovan.haruki.R;

public class RecommendUserOrSubjectActivity extends BaseJianShuActivity {

    public static void start(Context context, int type) {
        Intent intent = new Intent(context, RecommendUserOrSubjectActivity.class);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common);
        // After recreation the fragment manager restores the old fragment into the container.
        // Removing it first leaves only the new fragment, which gets a fresh presenter.
        if (savedInstanceState != null) {
            Fragment fragment = getSupportFragmentManager().findFragmentById(com.sybevik.jianshu.R.id.container);
            if (fragment != null) {
                getSupportFragmentManager().beginTransaction().remove(fragment).commit();
            }
        }
        RecommendFragment recommendFragment;
        // A missing extra defaults to 1, which gives users, and 2 gives collections. Any other
        // value adds no fragment and leaves the container empty.
        int type = getIntent().getIntExtra("type", 1);
        if (type == 2) {
            recommendFragment = RecommendFragment.newInstance(R.string.jianshu_recommend_collection);
            addFragment(recommendFragment);
            new RecommendFeedPresenter(recommendFragment, new String[]{"collection"});
        } else if (type == 1) {
            recommendFragment = RecommendFragment.newInstance(R.string.jianshu_recommend_user);
            addFragment(recommendFragment);
            new RecommendFeedPresenter(recommendFragment, new String[]{"user"});
        }
    }

    /**
     * The fragment is added under a fixed tag into the shared container.
     */
    private void addFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .add(com.sybevik.jianshu.R.id.container, fragment, "RecommendFragment")
                .commit();
    }

}
