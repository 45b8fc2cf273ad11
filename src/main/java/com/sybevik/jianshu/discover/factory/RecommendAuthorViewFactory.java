/*
 * Inflates discover-page item views by numeric view type; only type 1000, the recommended-author
 * item, is handled, and any other type throws IllegalStateException.
 */
package com.sybevik.jianshu.discover.factory;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sybevik.jianshu.jsuser.R;

public class RecommendAuthorViewFactory {

    public static View createView(Context context, ViewGroup parent, int viewType) {
        switch (viewType) {
            case 1000:
                // Passing the parent with attachToRoot false lets layout params resolve without
                // adding the view to the parent.
                return LayoutInflater.from(context).inflate(R.layout.item_discoverpage_recommend_author, parent, false);
            default:
                throw new IllegalStateException("Unknown type...");
        }
    }


}
