/*
 * An ImageView that clips its drawing to its bounds with a chosen subset of corners rounded. The
 * radius and corner flags come from XML attributes in the constructor or from the setters. A
 * change to either, or to the view's size, rebuilds a cached Path, which onDraw applies as a clip
 * before the image is drawn.
 */
package com.sybevik.jianshu.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.sybevik.jianshu.common.R;

public class RoundishImageView extends ImageView {
    /**
     * Index i maps to radii entries i*2 and i*2+1, which Path.addRoundRect reads as top-left,
     * top-right, bottom-right, bottom-left.
     */
    private static final int[] cornerFlags = {1, 2, 4, 8};

    private int cornerRadius;
    private int roundedCornerFlags;
    private final Path clipPath = new Path();

    public RoundishImageView(Context context) {
        this(context, null);
    }

    public RoundishImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundishImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // With null attrs, as when built from code, both values fall back to 0, so nothing is
        // clipped until a setter is called.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.RoundishImageView);
        cornerRadius = ta.getDimensionPixelSize(R.styleable.RoundishImageView_cornerRadius, 0);
        roundedCornerFlags = ta.getInt(R.styleable.RoundishImageView_roundedCorners, 0);
        ta.recycle();
    }

    /**
     * Checks if a corner is rounded.
     *
     * @param     corner        flag indicating which corners to check
     * @return     true, if the specified corner is rounded.
     */
    public boolean hasCorner(int corner) {
        // Every bit of corner must be set, e.g. flags 5 and corner 4 give true, while corner 3
        // gives false.
        return (this.roundedCornerFlags & corner) == corner;
    }

    /**
     * returns corner radius
     */
    public int getCornerRadius() {
        return this.cornerRadius;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // An empty path means no rounding, so the image draws unclipped.
        if (!clipPath.isEmpty()) {
            canvas.clipPath(clipPath);
        }
        super.onDraw(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The path uses getWidth and getHeight, so it must be rebuilt whenever the size changes.
        updateClipPath();
    }

    public void setCornerRadius(int radius) {
        // An unchanged value skips the rebuild and the redraw.
        if (this.cornerRadius != radius) {
            this.cornerRadius = radius;
            updateClipPath();
            invalidate();
        }
    }

    public void setRoundedCorners(int flags) {
        if (this.roundedCornerFlags != flags) {
            this.roundedCornerFlags = flags;
            updateClipPath();
            invalidate();
        }
    }

    private void updateClipPath() {
        // rewind drops the previous shape, so the early return leaves an empty path, which onDraw
        // treats as no clip.
        clipPath.rewind();
        if (cornerRadius < 1f || roundedCornerFlags == 0) return;

        // Example with flags 9 (1|8) and radius 10: the radii become {10,10,0,0,0,0,10,10},
        // rounding the top-left and bottom-left corners.
        float[] cornerRadii = new float[8];
        for (int i=0;i<4;i++) {
            if (hasCorner(cornerFlags[i])) {
                cornerRadii[i*2] = cornerRadius;
                cornerRadii[i*2+1] = cornerRadius;
            }
        }

        RectF rect = new RectF(0,0, getWidth(), getHeight());
        clipPath.addRoundRect(rect, cornerRadii, Path.Direction.CW);
    }
}
