/*
 * Article list adapter that shows the collection title only when one exists, and gives guests a
 * FooterItemViewFactory as the end view.
 */
package com.sybevik.jianshu.ui.discovery.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.sybevik.jianshu.common.multistate.StateProvider;
import com.sybevik.jianshu.core.http.models.Note;
import com.sybevik.jianshu.core.utils.LoginChecker;

public class ArticleWithExtraTagAdapter extends ArticleRecyclerAdapter {

	public ArticleWithExtraTagAdapter(Context context) {
		super(context);
	}
	
	@Override
	protected void bindCollectionTitle(int position, Note item, TextView textView) {
		// Visibility is set in both branches because a recycled view may still be hidden from an
		// earlier row. item must be non-null.
		if (item.vip_collection == null || TextUtils.isEmpty(item.vip_collection.title)) {
			textView.setVisibility(View.GONE);
		} else {
			textView.setVisibility(View.VISIBLE);
			super.bindCollectionTitle(position, item, textView);
		}
	}

	@Override
	protected StateProvider getEndViewCreator() {
		// Logged-in users get the base end view; guests get the footer factory.
		if (LoginChecker.isLoggedIn()) {
			return super.getEndViewCreator();
		}
		return new FooterItemViewFactory();
	}

}
