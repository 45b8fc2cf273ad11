/*
 * Draws a row of equal cells for a fixed-length password and fills one dot per entered digit,
 * taking digits and deletes from a bound PasswordKeyboardView. Digits are kept in a list capped at
 * passwordLength; when the list becomes full the digits are joined and handed to the
 * InputCallback. Measurement derives the cell size from whichever dimension is fixed, and focus
 * changes drive an animated focus-line value through a Property. Callers bind the keyboard and set
 * the callback before input begins, and clearInput empties the list for a new attempt.
 */
package com.sybevik.jianshu.jspay.password;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Property;
import android.view.View;
import android.view.animation.OvershootInterpolator;

import com.sybevik.jianshu.jspay.R;

import java.util.ArrayList;

import jianshu.foundation.util.LogUtil;

public class SetPasswordView extends View implements PasswordKeyboardView.IOnKeyboardListener {
    /**
     * Number of cells, from the count attribute or 6; it caps passwordDigits and divides the width
     * in onDraw.
     */
    private int passwordLength;
    /**
     * One string per key press, in entry order; onDraw uses only its size, and the contents reach
     * only the callback.
     */
    private ArrayList<String> passwordDigits;

    /**
     * Starts at 30dp, but onMeasure may overwrite it with the fixed height or with width /
     * passwordLength; the dot radius is an eighth of it.
     */
    private int cellSize;

    private Paint borderPaint;
    private Paint dotPaint;

    private int borderColor;
    private int dotColor;

    private RectF borderRect;

    private ObjectAnimator focusAnimator;
    private float focusLineProgress;

    /**
     * Lets ObjectAnimator read focusLineProgress directly and write it through setFocusLine, so
     * each animation frame also requests a redraw.
     */
    private static final Property<SetPasswordView, Float> FOCUS_LINE =
            new Property<SetPasswordView, Float>(Float.class, "FocusLine") {
                @Override
                public Float get(SetPasswordView view) {
                    return view.focusLineProgress;
                }

                @Override
                public void set(SetPasswordView view, Float value) {
                    view.setFocusLine(value);
                }
            };
    private int focusLineInset;

    private PasswordKeyboardView keyboardView;

    /**
     * Registers this view as the keyboard's listener, so key presses arrive in onInsertKeyEvent
     * and onDeleteKeyEvent; a null keyboard throws instead of leaving input unwired.
     */
    public void bindKeyboard(PasswordKeyboardView passwordKeybroadView) {
        if (passwordKeybroadView == null) {
            throw new IllegalArgumentException("passwordKeybroadView cannot be null");
        }
        this.keyboardView = passwordKeybroadView;
        this.keyboardView.setIOnKeyboardListener(this);
    }

    public SetPasswordView(Context context) {
        super(context);
        initAttributes(null);
    }

    public SetPasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs);
    }

    public SetPasswordView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(attrs);
    }

    private void initAttributes(AttributeSet attrs) {
        float density = getResources().getDisplayMetrics().density;

        setFocusable(true); // 能够接收焦点
        setFocusableInTouchMode(true);

        passwordDigits = new ArrayList<>();

        if (attrs != null) {
            // Values missing from the XML fall back to the same defaults as the no-attribute
            // branch, and recycle releases the TypedArray once they are read.
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.PasswordInputView);

            borderColor = typedArray.getColor(R.styleable.PasswordInputView_border_color_pass, 0xFFCCCCCC);
            dotColor = typedArray.getColor(R.styleable.PasswordInputView_dot_color, 0xFF888888);
            passwordLength = typedArray.getInt(R.styleable.PasswordInputView_count, 6);

            typedArray.recycle();
        } else {
            borderColor = 0xFFCCCCCC;
            dotColor = 0xFF888888;
            passwordLength = 6;
        }


        cellSize = (int) (30 * density);

        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setStrokeWidth(2);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(borderColor);

        dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dotPaint.setStrokeWidth(3);
        dotPaint.setStyle(Paint.Style.FILL);
        dotPaint.setColor(dotColor);

        borderRect = new RectF();

        focusLineInset = (int) (5 * density);
        focusLineProgress = 0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // With a 362 px wide view and 6 cells, borderWidth is 360 and integer division gives 60 px
        // per cell, so separators fall at x = 60, 120, 180, 240 and 300.
        int borderWidth = getWidth() - 2;
        int borderHeight = getHeight() - 2;

        borderRect.set(0, 0, borderWidth, borderHeight);
        canvas.drawRoundRect(borderRect, 0, 0, borderPaint);

        // draw lines
        for (int i = 1; i < passwordLength; ++i) {
            float x = borderWidth / passwordLength * i;
            canvas.drawLine(x, 0, x, borderHeight, borderPaint);
        }

        // draw dots
        int radius = cellSize / 8;
        // Dots cover only entered digits; each sits at its cell start plus half a cell. For
        // example, the third dot with 360 px and 6 cells lands at 120 + 30 = 150, vertically
        // centred, with radius cellSize / 8.
        for (int i = 0; i < passwordDigits.size(); ++i) {
            int xStart = borderWidth / passwordLength * i;

            canvas.drawCircle(xStart + borderWidth / (passwordLength * 2), getHeight() / 2, radius,
                    dotPaint);
        }
    }

    @Override
    protected void onFocusChanged(boolean foccused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(foccused, direction, previouslyFocusedRect);

        // Ending the running animation jumps it to its end value, so the new animation starts from
        // a settled focusLineProgress instead of two animators writing the same property.
        if (focusAnimator != null) {
            focusAnimator.end();
        }

        // Gaining focus animates toward the width minus an inset on each side, and losing focus
        // animates back to 0. Both run over one second with overshoot, so the value briefly passes
        // its target.
        if (foccused) {
            // The FOCUS_LINE property forwards each animated value to setFocusLine.
            focusAnimator = ObjectAnimator.ofFloat(this, FOCUS_LINE, focusLineProgress,
                    getWidth() - 2 * focusLineInset);
        } else {
            focusAnimator = ObjectAnimator.ofFloat(this, FOCUS_LINE, focusLineProgress, 0);
        }
        focusAnimator.setDuration(1000).setInterpolator(new OvershootInterpolator());
        focusAnimator.start();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = resolveWidthSpec(widthMeasureSpec);
        int height = resolveHeightSpec(heightMeasureSpec);

        int actualWidth;
        int actualHeight;

        int originWidth = MeasureSpec.getSize(widthMeasureSpec);
        int originHeight = MeasureSpec.getSize(heightMeasureSpec);

        // Cell size follows the fixed side. A wrap width with an exact 50 px height gives 6 × 50 =
        // 300 px wide and cellSize 50. A fixed width of 300 with a wrap height gives height and
        // cellSize 50. When both wrap, the current cellSize sets the height.
        if (width == -1) {    // wrap_content
            if (height != -1) {  // exact size
                actualWidth = passwordLength * height;
                actualHeight = height;
                cellSize = height;
            } else {    // wrap_content
                actualHeight = cellSize;
                actualWidth = passwordLength * actualHeight;
            }
        } else {    // exact size
            if (height == -1) { // wrap_content
                actualWidth = width;
                cellSize = actualHeight = width / passwordLength;
            } else { // exact size
                actualWidth = width;
                actualHeight = height;
            }
        }

        // if child wants to be bigger than parent, just use parent's given size
        actualWidth = Math.min(actualWidth, originWidth);
        // Clamping to the spec sizes keeps the result within what the parent offered, even when a
        // derived width is larger; cellSize is not reduced by this step.
        actualHeight = Math.min(actualHeight, originHeight);

        setMeasuredDimension(actualWidth, actualHeight);
    }

    // AT_MOST (wrap_content) is reported as -1, any other mode as the given size
    private int resolveWidthSpec(int widthMeasureSpec) {
        int mode = MeasureSpec.getMode(widthMeasureSpec);
        int size = MeasureSpec.getSize(widthMeasureSpec);

        return mode == MeasureSpec.AT_MOST ? -1 : size;
    }

    // AT_MOST (wrap_content) is reported as -1, any other mode as the given size
    private int resolveHeightSpec(int heightMeasureSpec) {
        int mode = MeasureSpec.getMode(heightMeasureSpec);
        int size = MeasureSpec.getSize(heightMeasureSpec);

        return mode == MeasureSpec.AT_MOST ? -1 : size;
    }

    // called through the "FocusLine" property animator
    @SuppressWarnings("UnusedDeclaration")
    private void setFocusLine(float focusLineProgress) {
        // The FOCUS_LINE property calls this method directly, so no lookup by name is needed.
        this.focusLineProgress = focusLineProgress;
        invalidate();
    }

    //<editor-fold desc="IOnKeyboardListener">
    @Override
    public void onInsertKeyEvent(String text) {
        LogUtil.logVerbose("onInsertKeyEvent————————", "*");
        // Presses after the last cell is filled are ignored, so the callback fires once each time
        // the count reaches passwordLength.
        if (passwordDigits.size() < passwordLength) {
            passwordDigits.add(text);
            invalidate();

            notifyIfComplete();
        }
    }

    @Override
    public void onDeleteKeyEvent() {
        LogUtil.logVerbose("onDeleteKeyEvent", "-");
        if (!passwordDigits.isEmpty()) {
            // Removes the most recent digit; on an empty list a delete does nothing.
            passwordDigits.remove(passwordDigits.size() - 1);
            invalidate();
        }
    }

    @Override
    public boolean onCheckIsTextEditor() {
        return true;
    }

    //</editor-fold>

    private void notifyIfComplete() {
        // Joins the digits in entry order, e.g. 1, 2, 3, 4, 5, 6 gives "123456". Without a
        // callback the full input is kept but nothing is notified.
        if (passwordDigits.size() == passwordLength) {
            if (inputCallback != null) {
                StringBuffer buffer = new StringBuffer();
                for (String digit : passwordDigits) {
                    buffer.append(digit);
                }
                inputCallback.onInputFinish(buffer.toString());
            }
        }
    }

    private InputCallback inputCallback;

    public void setInputCallBack(InputCallback callBack) {
        this.inputCallback = callBack;
    }

    public void clearInput() {
        // Empties the digits and redraws so all cells are blank; the next press fills the first
        // cell again.
        passwordDigits.clear();
        invalidate();
    }

    public interface InputCallback {
        void onInputFinish(String password);
    }
}
