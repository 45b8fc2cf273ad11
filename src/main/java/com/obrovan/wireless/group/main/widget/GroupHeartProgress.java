/*
 * Draws the view's own background bitmap cropped from its left edge to a width proportional to
 * progress (0 to 100), tinted through a colour matrix. The constructor reads the background as a
 * BitmapDrawable and keeps its bitmap. onMeasure sizes the view to that bitmap. setProgress stores
 * the value and requests a redraw. onDraw then recomputes the crop through setSourceBitmap, cuts
 * that strip out and paints it at the top-left corner.
 */
package com.obrovan.wireless.group.main.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

@SuppressLint("DrawAllocation")
public class GroupHeartProgress extends View {


    private int offsetX;
    private int offsetY;

    private int clipWidth;
    private int clipHeight;

    private int progress = 0;

    private Drawable drawable;
    private Paint paint;
    private Matrix matrix;
    private Bitmap bitmap;

    /**
     * Builds a 4x5 row-major colour matrix whose diagonal entries 0, 6, 12 and 18 scale R, G, B
     * and A, with zero offsets; a pixel (200, 200, 200) is drawn as (200, 86, 64).
     */
    private float[] getArrayFilter() {
        float[] mArayFilter = new float[20];
        for (int i = 0; i < 20; i++) {
            //保留红色与透明度，压暗绿、蓝通道
            if (i == 0) {
                mArayFilter[i] = 1f;
                continue;
            }
            if (i == 6) {
                mArayFilter[i] = 0.43f;
                continue;
            }
            if (i == 12) {
                mArayFilter[i] = 0.32f;
                continue;
            }
            if (i == 18) {
                mArayFilter[i] = 1f;
            } else {
                mArayFilter[i] = 0;
            }
        }
        return mArayFilter;
    }


    public GroupHeartProgress(Context context) {
        this(context, null);
    }

    public GroupHeartProgress(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GroupHeartProgress(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        drawable = getBackground();
        paint = new Paint();
        matrix = new Matrix();
        // The background must be a BitmapDrawable: any other drawable fails the cast, and a
        // missing background fails when getBitmap is called.
        bitmap = drawableToBitmap(drawable);
    }

    public void setSourceBitmap(Bitmap drawable) {
        offsetX = 0;
        // Integer arithmetic truncates the crop width: a 120px bitmap at progress 50 gives 60, and
        // at 33 gives 39 (3960 / 100).
        clipWidth = drawable.getWidth() * progress / 100;
        offsetY = 0;
        clipHeight = drawable.getHeight();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        setSourceBitmap(bitmap);
        // Nothing is drawn at progress 0, when the width rounds down to 0 (a 50px bitmap at
        // progress 1), or above 100, where the crop would run past the bitmap.
        if (progress > 0 && clipWidth > 0 && offsetX + clipWidth <= bitmap.getWidth() && offsetY + clipHeight <= bitmap.getHeight()) {
            Bitmap b = Bitmap.createBitmap(bitmap, offsetX, offsetY, clipWidth, clipHeight, matrix, true);
            ColorMatrix cMatrix = new ColorMatrix();
            cMatrix.set(getArrayFilter());
            paint.setColorFilter(new ColorMatrixColorFilter(cMatrix));
            canvas.drawBitmap(b, 0, 0, paint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The measure specs are ignored, so parent constraints never change the size.
        setMeasuredDimension(bitmap.getWidth(), bitmap.getHeight());
    }

    public void setProgress(int progress) {
        this.progress = progress;
        postInvalidate();
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        return ((BitmapDrawable) drawable).getBitmap();
    }

}
