/*
 * Inflates the recommended-author item layout for view type 1000 without attaching it to the
 * parent. Any other type throws IllegalStateException.
 */
package com.obrovan.jshulib.flow.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obrovan.jshulib.R;

public class RecommendAuthorItemFactory {
    public static View createAuthorItemView(Context context, ViewGroup parent,
                                            int viewType) {
        switch (viewType) {
            // The parent is passed only so that the inflated root gets layout params from it.
            case 1000:
                return LayoutInflater
                        .from(context)
                        .inflate(
                                R.layout.item_discoverpage_recommend_author,
                                parent, false);
        }
        throw new IllegalStateException("Unknown type...");
    }
}
