package com.obrovan.wireless.articleV2.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import android.widget.ListView;

import com.obrovan.wireless.articleV2.view.listener.OnShowListener;
import com.obrovan.wireless.articleV2.view.touch.ListViewTouchHelper;

/**
 * The list under the article inside DetailScrollView: moves it cannot take (at its top) go to the
 * outer view through ListViewTouchHelper.
 */
public class DetailListView extends ListView implements DetailScrollContainer {

    private ListViewTouchHelper touchHelper;
    private OnShowListener scrollBarShowListener;

    public DetailListView(Context context) {
        super(context);
    }

    public DetailListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setScrollView(DetailScrollView scrollView) {
        touchHelper = new ListViewTouchHelper(scrollView, this);
    }

    @Override
    public void setOnScrollBarShowListener(OnShowListener onShowListener) {
        scrollBarShowListener = onShowListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (touchHelper != null && !touchHelper.onTouchEvent(e)) {
            return true;
        }
        return super.onTouchEvent(e);
    }

    @Override
    public void scrollBy(int i) {
        scrollBy(0, i);
    }

    @Override
    public void onScrollStop() {
    }

    @Override
    public boolean consumeFling(int velocityY) {
        return false;
    }
}
