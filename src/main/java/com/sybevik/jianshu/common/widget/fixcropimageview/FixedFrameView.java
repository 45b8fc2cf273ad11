package com.sybevik.jianshu.common.widget.fixcropimageview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

/**
 * The fixed square crop frame: edgeMargin in from the left and right, centred vertically; the
 * area outside it is dimmed.
 */
public class FixedFrameView extends View {

    private final Paint maskPaint = new Paint();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int edgeMargin;

    public FixedFrameView(Context context) {
        super(context);
        maskPaint.setColor(0x99000000);
        framePaint.setColor(Color.WHITE);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public void setEdgeMargin(int edgeMargin) {
        this.edgeMargin = edgeMargin;
        invalidate();
    }

    static Rect frameOf(int width, int height, int edgeMargin) {
        int side = Math.max(0, width - 2 * edgeMargin);
        int top = (height - side) / 2;
        return new Rect(edgeMargin, top, edgeMargin + side, top + side);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Rect frame = frameOf(getWidth(), getHeight(), edgeMargin);
        canvas.drawRect(0, 0, getWidth(), frame.top, maskPaint);
        canvas.drawRect(0, frame.bottom, getWidth(), getHeight(), maskPaint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, maskPaint);
        canvas.drawRect(frame.right, frame.top, getWidth(), frame.bottom, maskPaint);
        canvas.drawRect(frame, framePaint);
    }
}
