/*
 * Article list adapter that always hides the collection title text and gives guests a
 * FooterItemViewFactory as the end view.
 */
package com.sybevik.jianshu.ui.discovery.adapters;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.sybevik.jianshu.common.multistate.StateProvider;
import com.sybevik.jianshu.core.http.models.Note;
import com.sybevik.jianshu.core.utils.LoginChecker;

public class ArticleWithExtraAvatarAdapter extends ArticleRecyclerAdapter {

    public ArticleWithExtraAvatarAdapter(Context context) {
        super(context);
    }

    @Override
    protected void bindCollectionTitle(int position, Note item, TextView textView) {
        // Hides only the text view; bindItem still shows the tag container when the note has a
        // collection title.
        textView.setVisibility(View.GONE);
    }

    @Override
    protected StateProvider getEndViewCreator() {
        // Logged-in users get the base end view; the login state is read each time this is called.
        if (LoginChecker.isLoggedIn()) {
            return super.getEndViewCreator();
        }
        return new FooterItemViewFactory();
    }

}
