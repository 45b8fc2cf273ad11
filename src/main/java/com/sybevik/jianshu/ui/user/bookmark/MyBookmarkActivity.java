/*
 * Hosts MyBookmarkFragment under a title bar. The title is the bookmark label followed by text
 * that TabTitleHelper takes from the launching intent.
 */
package com.sybevik.jianshu.ui.user.bookmark;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.sybevik.jianshu.common.base.activity.BaseActivity;
import com.sybevik.jianshu.ui.user.usertab.TabTitleHelper;
import com.obrovan.haruki.R;

public class MyBookmarkActivity extends BaseActivity {
    /**
     * Puts the given index into the intent under KEY_INDEX before launching.
     */
    public static void start(Context context, int index) {
        Intent intent = new Intent(context, MyBookmarkActivity.class);
        intent.putExtra("KEY_INDEX", index);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithTitlebar(R.layout.layout_fragment_replace);
        // The title is set only when the base class has created a title bar fragment.
        if (titlebarFragment != null) {
            String bookMarkTitle = getString(R.string.bookmark_article) + TabTitleHelper.getTitleFromIntent(this, getIntent());
            titlebarFragment.setTitle(bookMarkTitle);
        }

        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_replace, MyBookmarkFragment.newInstance(), MyBookmarkActivity.class.getSimpleName())
                .commit();
    }
}
