// Stand-in for Android-PickerView's WheelView (com.contrarywind, not served by any registry): keeps the adapter and the
// selected item, and draws the selected item's text; it does not scroll.
package com.contrarywind.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;

import f.d.a.a;

public class WheelView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private a<?> adapter;
    private int currentItem;
    private int gravity = Gravity.CENTER;
    private int textColorCenter = 0xFF333333;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTextSize(19f);
    }

    /** Sets the adapter and how many items the wheel shows. */
    public void a(a<?> adapter, int visibleCount) {
        this.adapter = adapter;
        invalidate();
    }

    public int getCurrentItem() {
        if (adapter == null || adapter.getItemsCount() == 0) return 0;
        return Math.max(0, Math.min(currentItem, adapter.getItemsCount() - 1));
    }

    public void setCurrentItem(int currentItem) {
        this.currentItem = currentItem;
        invalidate();
    }

    public void setTextSize(float size) {
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, getResources().getDisplayMetrics()));
    }

    public void setLineSpacingMultiplier(float multiplier) {
    }

    public void setTextColorCenter(int color) {
        textColorCenter = color;
    }

    public void setTextColorOut(int color) {
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    public void setItemWidth(int width) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (adapter == null || adapter.getItemsCount() == 0) return;
        String text = String.valueOf(adapter.getItem(getCurrentItem()));
        float w = paint.measureText(text);
        float x = gravity == Gravity.RIGHT ? getWidth() - w : gravity == Gravity.LEFT ? 0 : (getWidth() - w) / 2;
        paint.setColor(textColorCenter);
        canvas.drawText(text, x, (getHeight() - paint.ascent() - paint.descent()) / 2, paint);
    }
}
