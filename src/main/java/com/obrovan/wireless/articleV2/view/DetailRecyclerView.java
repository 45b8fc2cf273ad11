package com.obrovan.wireless.articleV2.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

import com.obrovan.wireless.articleV2.view.listener.OnShowListener;
import com.obrovan.wireless.articleV2.view.touch.ListViewTouchHelper;

/**
 * The list under the article inside DetailScrollView: moves it cannot take (at its top) go to the
 * outer view through ListViewTouchHelper.
 */
public class DetailRecyclerView extends RecyclerView implements DetailScrollContainer {

    private ListViewTouchHelper touchHelper;
    private OnShowListener scrollBarShowListener;

    public DetailRecyclerView(Context context) {
        super(context);
    }

    public DetailRecyclerView(Context context, AttributeSet attrs) {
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

    /**
     * Called when the comments are replaced. This list records no impressions of its own (the
     * ad row reports its exposure through ArticleAdVisitor), so there is nothing to forget.
     */
    public void clearImpressions() {
    }

    @Override
    public void onScrollStop() {
    }

    @Override
    public boolean consumeFling(int velocityY) {
        return false;
    }
}
