/*
 * Shows the user's bookmarked articles by putting a bookmark list fragment into the common replace
 * container and titling the toolbar.
 */
package com.sybevik.jianshu.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.sybevik.jianshu.BaseActivity2;
import com.sybevik.jianshu.BookmarkListFragment;
import com.obrovan.haruki.R;

public class MyBookmarkActivity extends BaseActivity2 {

	public static void start(Context context) {
		Intent intent = new Intent(context, MyBookmarkActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.layout_fragment_replace);

        // The toolbar comes from the base class and may be absent, so the title is set only when
        // it exists.
        if (toolbar != null) {
            toolbar.setTitle(getString(R.string.bookmark_article));
        }

		getSupportFragmentManager().beginTransaction().replace(R.id.fragment_replace, BookmarkListFragment.newInstance(), MyBookmarkActivity.class.getSimpleName())
				.commit();
	}

}
