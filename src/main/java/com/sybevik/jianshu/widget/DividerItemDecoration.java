package com.sybevik.jianshu.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.sybevik.jianshu.R;
import com.sybevik.jianshu.common.base.theme.ThemeManager;

/**
 * 列表项之间的分隔线；不给 drawable 时用主题的 listview_divider，并随主题切换
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private final Context context;
    private final boolean themed;
    private Drawable divider;

    public DividerItemDecoration(Context context, Drawable divider) {
        this.context = context;
        this.themed = divider == null;
        this.divider = themed ? themeDivider() : divider;
    }

    public void onSwitchTheme(ThemeManager.THEME theme) {
        if (themed) {
            divider = themeDivider();
        }
    }

    private Drawable themeDivider() {
        TypedValue value = new TypedValue();
        if (context.getTheme().resolveAttribute(R.attr.listview_divider, value, true) && value.resourceId != 0) {
            return ContextCompat.getDrawable(context, value.resourceId);
        }
        return null;
    }

    private int dividerHeight() {
        return divider == null ? 0 : Math.max(1, divider.getIntrinsicHeight());
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, 0, dividerHeight());
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (divider == null) {
            return;
        }
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int top = child.getBottom() + ((RecyclerView.LayoutParams) child.getLayoutParams()).bottomMargin;
            divider.setBounds(left, top, right, top + dividerHeight());
            divider.draw(c);
        }
    }
}
