/*
 * Hosts the liked-articles list for one user. A caller launches it through start with a user id
 * and an index extra, and onCreate reads the id, sets the title, and places a
 * LoveArticlePageFragment for that id into the replace container.
 */
package com.sybevik.jianshu.ui.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sybevik.jianshu.common.base.activity.BaseJianShuActivity;
import com.sybevik.jianshu.jsuser.R;
import com.sybevik.jianshu.ui.user.usertab.TabTitleHelper;

/**
 * 喜欢的文章
 */
public class LoveArticleActivity extends BaseJianShuActivity {
    private String userId;

    /**
     * Puts the user id under KEY_ID and the from value under KEY_INDEX; only KEY_ID is read back
     * in this class.
     */
    public static void start(Activity activity, String userId, int from) {
        Intent intent = new Intent(activity, LoveArticleActivity.class);
        intent.putExtra("KEY_ID", userId);
        intent.putExtra("KEY_INDEX", from);
        activity.startActivity(intent);
    }

    private void getDataFromIntent() {
        Intent intent = getIntent();
        userId = intent.getStringExtra("KEY_ID");
        // Without an id there is no list to show, so the screen is closed.
        if (userId == null)
            finish();
    }

    @Override
    protected void initView() {
        super.initView();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithTitlebar(R.layout.layout_fragment_replace);
        // Must run before newInstance below, because userId is passed into the fragment's
        // arguments.
        getDataFromIntent();

        // The title is the liked-articles string followed by whatever TabTitleHelper derives from
        // this intent.
        titlebarFragment.setTitle(getString(R.string.xi_huan_de_wen_zhang)
                + TabTitleHelper.getTitleFromIntent(this, getIntent()));

        LoveArticlePageFragment fragment = LoveArticlePageFragment.newInstance(userId);
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_replace,
                fragment, LoveArticleActivity.class.getSimpleName()).commit();


        initView();
    }
}
