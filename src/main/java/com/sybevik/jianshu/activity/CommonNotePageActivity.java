/*
 * Hosts a single article fragment built from the note URL and tag in the launching intent, and
 * shows the intent's title in the title bar when one is given.
 */
package com.sybevik.jianshu.activity;

import android.os.Bundle;

import com.sybevik.jianshu.BaseActivity;
import com.sybevik.jianshu.CommonArticlePageFragment;
import com.sybevik.jianshu.util.LogUtil;
import com.obrovan.haruki.R;

/**
 * This activity reads note_url, note_tag and title from its intent.
 * If no note url is given, we finish this activity and do nothing.
 */
public class CommonNotePageActivity extends BaseActivity {

    private String noteUrl;

    private String noteTag;

    private String title = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.layout_fragment_replace);
        if (!loadIntentExtras()) {
            finish();
        } else {
            if (title != null) {
                titlebar.setTitle(title);
            }
            CommonArticlePageFragment mCommonArticlePageFragment = CommonArticlePageFragment.newInstance(noteUrl, noteTag);
            // Uses replace with the class's simple name as tag, so the fragment_replace container
            // ends up holding only this article fragment.
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_replace, mCommonArticlePageFragment, CommonNotePageActivity.class.getSimpleName()).commit();
            setupTitlebar();
        }
    }

    @Override
    protected void setupTitlebar() {
        super.setupTitlebar();
    }

    private boolean loadIntentExtras() {
        noteUrl = getIntent().getStringExtra("note_url");
        noteTag = getIntent().getStringExtra("note_tag");
        title = getIntent().getStringExtra("title");
        LogUtil.d(this, "noteUrl = " + noteUrl + "  noteFromTag = " + noteTag);
        // Only the URL decides success; a missing tag or title just leaves those fields null.
        return noteUrl != null;
    }

}
