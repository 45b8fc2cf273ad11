/*
 * Draws a rounded, striped progress bar with a text label centred on it. The background gradient
 * fills the whole view. A second gradient is then drawn over the first `progress` fraction of the
 * width, inside an offscreen layer with SRC_ATOP, so it only paints where the background already
 * is. Both gradients are cached and rebuilt on the next draw after onMeasure or a colour setter
 * clears them. setProgressWithAnim animates the "progress" property, and ObjectAnimator reaches
 * setProgress and getProgress by reflection.
 */
package com.welvodor.ibreader.luckyprizesdk.lwbyLuckyPrize.lwbyWidget;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import androidx.annotation.FloatRange;
import androidx.annotation.Keep;
import androidx.annotation.Nullable;

public class AdListProgressBar extends View {
    private int mWidth;
    private int mHeight;
    private Paint mPaint;
    private RectF mRectF;
    private RectF mRectFBackground;
    private float mRadius;
    private ObjectAnimator mObjectAnimator;
    private LinearGradient mLinearGradient;
    private LinearGradient mForegroundLinearGradient;
    private int pinkColor = Color.parseColor("#FFB186");
    private int whiteColor = Color.parseColor("#FFB186");
    private int foregroundColor = Color.parseColor("#FF5A00");
    private int foregroundColor1 = Color.parseColor("#FF7A41");
    private int[] mBgColors;
    private int[] mForegroundColors;
    private float[] mPositions;
    private PorterDuffXfermode mSrcATopXfermode;
    /**
     * Fraction of the width covered by the foreground. Nothing clamps it, but SRC_ATOP keeps any
     * foreground drawn past the background shape invisible.
     */
    float progress = 0;
    private Paint mTextPaint;
    /**
     * Text baseline, worked out once in onMeasure while it is still 0 and then never changed.
     */
    private float mBaseLineY;
    private String mText = "";
    private int mTextColor = Color.WHITE;

    public AdListProgressBar(Context context) {
        this(context, null);
    }

    public AdListProgressBar(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AdListProgressBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setFilterBitmap(true);
        mRectF = new RectF();
        mBgColors = new int[]{whiteColor, pinkColor};
        mForegroundColors = new int[]{foregroundColor1, foregroundColor};
        // Both gradients share these stops, so they place each colour at the same point within a
        // tile.
        mPositions = new float[]{0.52f, 0.5f};
        // With SRC_ATOP, foreground pixels are kept only where the layer already holds background
        // pixels, which clips the fill to the rounded background.
        mSrcATopXfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP);

        mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Paint text size is in raw pixels, so the label does not scale with screen density.
        mTextPaint.setTextSize(28);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    public float getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mLinearGradient == null) {
            // Built on the first draw after creation, a color change or a new measure, from mWidth
            // and mBgColors as they are at that moment.
            // The gradient runs diagonally to (w/10, w/10) and repeats, which gives stripes; a
            // width of 300 gives a 30 px tile.
            mLinearGradient = new LinearGradient(0,0,mWidth/10, mWidth/10, mBgColors, mPositions, Shader.TileMode.REPEAT);
        }
        if (mForegroundLinearGradient == null) {
            mForegroundLinearGradient = new LinearGradient(0,0,mWidth/12, mWidth/12, mForegroundColors, mPositions,
                    Shader.TileMode.REPEAT);
        }
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setShader(mLinearGradient);
        mRectF.set(0, 0, mWidth, mHeight);
        // The offscreen layer makes SRC_ATOP composite against the bar's own background only, not
        // against whatever lies under the view.
        int saved = canvas.saveLayer(null, null, Canvas.ALL_SAVE_FLAG);
        canvas.translate(getPaddingLeft(), getPaddingTop());
        canvas.drawRoundRect(mRectF, mRadius, mRadius, mPaint);
        // The foreground width scales with progress: a 300 px wide view at progress 0.4 gives a
        // 120 px fill.
        mRectF.set(0, 0, mWidth * progress, mHeight);
        mPaint.setXfermode(mSrcATopXfermode);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setShader(mForegroundLinearGradient);
        // The radius uses integer division, so a height of 41 gives a radius of 20.
        canvas.drawRoundRect(mRectF, mHeight/2, mHeight/2, mPaint);
        canvas.translate(-getPaddingLeft(), -getPaddingTop());
        // Restoring the layer composites the clipped background and foreground onto the real
        // canvas in one step.
        canvas.restoreToCount(saved);
        // The xfermode and shader are cleared so the next onDraw starts its background pass with a
        // plain paint, not with SRC_ATOP.
        mPaint.setXfermode(null);
        mPaint.setShader(null);
        mTextPaint.setColor(mTextColor);
        // The label is drawn after the layer is restored, so SRC_ATOP does not affect it.
        canvas.drawText(mText, mWidth / 2f, mBaseLineY, mTextPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        mWidth = getMeasuredWidth();
        mHeight = getMeasuredHeight();
        mRadius = mHeight/2f;
        // A new measured size makes the cached gradients stale, because their tile length comes
        // from mWidth.
        mLinearGradient = null;
        mForegroundLinearGradient = null;
        if (mRectFBackground == null) {
            mRectFBackground = new RectF(0, 0, mWidth, mHeight);
        }
        // Only the first measure sets the baseline, so a later height change does not move the
        // text.
        if (mBaseLineY == 0) {
            Paint.FontMetricsInt fontMetricsInt = mTextPaint.getFontMetricsInt();
            // This centres the text vertically from its font metrics: a height of 60, ascent of
            // -26 and descent of 7 give 30 - (3.5 - 13) = 39.5.
            mBaseLineY = mHeight / 2f - (fontMetricsInt.descent / 2f + fontMetricsInt.ascent / 2f);
        }
    }

    /**
     * The colour arrays are changed in place and the cached gradient is dropped, so the next draw
     * rebuilds it with the new colours.
     */
    public void setBgColors(int start, int end) {
        mBgColors[0] = start;
        mBgColors[1] = end;
        mLinearGradient = null;
        invalidate();
    }

    public void setForegroundColors(int start, int end) {
        mForegroundColors[0] = start;
        mForegroundColors[1] = end;
        mForegroundLinearGradient = null;
        invalidate();
    }

    @Keep
    public void setProgress(@FloatRange(from = 0, to = 1) float progress) {
        this.progress = progress;
        invalidate();
    }

    /**
     * Any running animation is cancelled first so two animators do not write progress at once. The
     * new one starts from the current value and runs linearly for 500 ms.
     */
    public void setProgressWithAnim(@FloatRange(from = 0, to = 1) float progress) {
        if (mObjectAnimator != null) {
            mObjectAnimator.cancel();
        }
        mObjectAnimator = ObjectAnimator.ofFloat(this, "progress", getProgress(), progress);
        mObjectAnimator.setDuration(500)
                .setInterpolator(new LinearInterpolator());
        mObjectAnimator.setRepeatCount(0);
        mObjectAnimator.setRepeatMode(ObjectAnimator.REVERSE);
        mObjectAnimator.start();
    }

    public void setText(String text) {
        this.mText = text;
        invalidate();
    }

    public void setTextColor(int textColor) {
        this.mTextColor = textColor;
        invalidate();
    }

    /**
     * Cancelling leaves progress at whatever value the animation last set.
     */
    public void stopShowAnimate() {
            if (mObjectAnimator != null) {
                mObjectAnimator.cancel();
            }
    }
}
