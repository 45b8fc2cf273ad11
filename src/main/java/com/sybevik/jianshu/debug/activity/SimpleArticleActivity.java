/*
 * Debug screen that shows article text: the static launcher puts the text into the intent under
 * "param1", and onCreate reads that same key and hands the text to the content placed in the root
 * frame.
 */
package com.sybevik.jianshu.debug.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;

import com.sybevik.jianshu.common.util.c_2;
import com.sybevik.jianshu.common.util.j;
import com.sybevik.jianshu.debug.R;

public class SimpleArticleActivity extends com.sybevik.jianshu.common.a.a.a_2 {

    private String articleContent;

    /**
     * Needs an Activity to start from; the extra key used here must match the one read in
     * onCreate.
     */
    public static void a(Activity activity, String articleContent) {
        Intent intent = new Intent(activity, SimpleArticleActivity.class);
        intent.putExtra("param1", articleContent);
        activity.startActivity(intent);
    }

    @Override
    public c_2.b_2 a() {
        return j.q(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_article);
        // Null if the screen was started without this extra, for example not through the static
        // launcher.
        articleContent = getIntent().getStringExtra("param1");
        b(R.id.frame_root, com.sybevik.jianshu.debug.a.b_2.a(articleContent));
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.b(true);
            actionBar.a(true);
            actionBar.a(R.string.debug_article_activity);
        }
    }
}
