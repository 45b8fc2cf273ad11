/*
 * Shows one of several child views of a single parent at a time. addChild attaches each view once
 * and tracks it, keyed by its hashCode. bringToFront hides every other tracked view, then shows
 * and raises the target. getVisibleChild and isCurrentChild report which tracked view is VISIBLE.
 */
package com.sybevik.jianshu.common.util;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

public class SiblingsHelper {
    private final ViewGroup parent;
    /**
     * Tracked children keyed by hashCode; the initial capacity of 3 grows as needed.
     */
    private final SparseArray<View> childViews = new SparseArray<>(3);

    public SiblingsHelper(ViewGroup parent){
        if(parent == null) {
            throw new RuntimeException("SiblingsHelper constructor the parent cannot be null");
        }
        this.parent = parent;
    }

    /**
     * A view already tracked is not added again. That avoids addView failing on a view that
     * already has a parent.
     */
    public void addChild(View targetView){
        if(targetView == null){
            throw new RuntimeException("SiblingsHelper.addChild the targetView cannot be null");
        }
        int targetId = targetView.hashCode();
        View v = childViews.get(targetId);
        if(v == null){
            parent.addView(targetView);
            childViews.put(targetId, targetView);
        }
    }

    /**
     * The target is shown and raised even if it was never added, but only tracked views are
     * hidden.
     */
    public void bringToFront(View targetView){
        if(targetView == null){
            throw new RuntimeException("SiblingsHelper.bringToFront the targetView cannot be null");
        }
        int targetId = targetView.hashCode();
        for(int i = 0; i < childViews.size(); i++){
            int tempId = childViews.keyAt(i);
            if(tempId != targetId){
                View v = childViews.get(tempId);
                if(v != null){
                    v.setVisibility(View.GONE);
                }
            }
        }
        targetView.setVisibility(View.VISIBLE);
        targetView.bringToFront();
    }

    public boolean isCurrentChild(View targetView){
        // Compares references; a non-null view is never current when no tracked view is visible.
        return targetView == getVisibleChild();
    }

    /**
     * SparseArray iterates in ascending key order, not insertion order. If two tracked views are
     * both VISIBLE, the one with the smaller hashCode is returned. Returns null when none is
     * visible.
     */
    public View getVisibleChild() {
        View targetView;
        for(int i =0; i < childViews.size(); i++){
            int targetId = childViews.keyAt(i);
            targetView = childViews.get(targetId);
            if(targetView.getVisibility() == View.VISIBLE){
                return targetView;
            }
        }
        return null;
    }
}
