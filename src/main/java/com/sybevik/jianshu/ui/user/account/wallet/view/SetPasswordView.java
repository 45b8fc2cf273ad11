/*
 * Shows a row of password cells and draws a dot in a cell for each key typed. It reports the
 * joined entries once every cell is filled. A bound PasswordKeyboardView calls onKeyInserted and
 * onKeyDeleted, which edit the inputs list and redraw. Reaching passwordLength hands the joined
 * string to the PasswordCompleteListener. onMeasure can replace cellSize, which onDraw then uses
 * for the dot radius. Focus changes animate focusLineLength through setFocusLine.
 */
package com.sybevik.jianshu.ui.user.account.wallet.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.OvershootInterpolator;

import com.obrovan.haruki.R;

import java.util.ArrayList;

import jianshu.foundation.util.Logger;

public class SetPasswordView extends View implements PasswordKeyboardView.KeyboardListener {
    private Paint borderPaint;
    private Paint dotPaint;

    private int borderColor;
    private int dotColor;
    /**
     * Starts at 30dp, but onMeasure overwrites it whenever one side is derived from the other, so
     * it can change on any measure pass.
     */
    private int cellSize;
    private int passwordLength;
    private int padding;

    private RectF rect;
    /**
     * One entry per key inserted, oldest first; its size never exceeds passwordLength because
     * onKeyInserted checks before adding.
     */
    private ArrayList<String> inputs;

    /**
     * Each new focus animation starts from this value, so a quick focus reversal continues from
     * where the previous animation stopped.
     */
    private float focusLineLength;
    private ObjectAnimator focusAnimator;

    private PasswordCompleteListener inputCallback;

    private PasswordKeyboardView keyboardView;

    /**
     * Keys reach this view only after this call registers it with the keyboard; a null keyboard is
     * rejected with IllegalArgumentException.
     */
    public void bindKeyboard(PasswordKeyboardView passwordKeyboardView) {
        if (passwordKeyboardView == null) {
            throw new IllegalArgumentException("passwordKeybroadView cannot be null");
        }
        this.keyboardView = passwordKeyboardView;
        keyboardView.setIOnKeyboardListener(this);
    }

    public SetPasswordView(Context context) {
        super(context);
        initFromAttributes(null);
    }

    public SetPasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initFromAttributes(attrs);
    }

    public SetPasswordView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initFromAttributes(attrs);
    }

    private void initFromAttributes(AttributeSet attrs) {
        float d = getResources().getDisplayMetrics().density;

        setFocusable(true);
        setFocusableInTouchMode(true);

        inputs = new ArrayList<>();

        if (attrs != null) {
            // Attributes are read by index: 0 is the password length, 1 the border color and 2 the
            // dot color, each falling back to the same defaults as the no-attribute branch.
            TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.PasswordInputView);
            borderColor = ta.getColor(1, 0xffcccccc);
            dotColor = ta.getColor(2, 0xff888888);
            passwordLength = ta.getInt(0, 6);
            ta.recycle();
        } else {
            borderColor = 0xffcccccc;
            dotColor = 0xff888888;
            passwordLength = 6;
        }


        // Sizes are given in dp and converted with the screen density; at density 2 the cell
        // starts at 60px and the padding below at 10px.
        cellSize = (int) (30 * d);

        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setStrokeWidth(2.0f);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(borderColor);

        dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dotPaint.setStrokeWidth(3.0f);
        dotPaint.setStyle(Paint.Style.FILL);
        dotPaint.setColor(dotColor);

        rect = new RectF();

        padding = (int) (5 * d);
        focusLineLength = 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // AT_MOST gives -1, the same value as LayoutParams.MATCH_PARENT, which the comparisons
        // below test; EXACTLY and UNSPECIFIED give the spec size.
        int w = resolveWidthSpec(widthMeasureSpec);
        int h = resolveHeightSpec(heightMeasureSpec);
        int wsize = MeasureSpec.getSize(widthMeasureSpec);
        int hsize = MeasureSpec.getSize(heightMeasureSpec);

        if (w == LayoutParams.MATCH_PARENT) {
            if (h != LayoutParams.MATCH_PARENT) {
                // Only the height is fixed, so the cells are square at that height: a height of 40
                // with 6 cells asks for a width of 240.
                w = h * passwordLength;
                cellSize = h;
            } else {
                // Neither side is fixed, so the row takes the current cellSize: 60px cells give
                // 360 by 60.
                w = passwordLength * cellSize;
                h = cellSize;
            }
        } else {
            if (h == LayoutParams.MATCH_PARENT) {
                // A width fixed at 300 with 6 cells gives a height and cell size of 50.
                h = w / passwordLength;
                this.cellSize = h;
            }
        }
        // Each side is capped at its spec size, so a row wider than allowed is cut off rather than
        // shrunk.
        setMeasuredDimension(Math.min(w, wsize), Math.min(h, hsize));
    }

    // An AT_MOST spec yields -1 so that onMeasure derives this side from the other one.
    private int resolveWidthSpec(int widthMeasureSpec) {
        int wmode = MeasureSpec.getMode(widthMeasureSpec);
        int wsize = MeasureSpec.getSize(widthMeasureSpec);

        int w = LayoutParams.MATCH_PARENT;

        switch (wmode) {
            case MeasureSpec.AT_MOST:
                w = -1;
                break;
            default:
                w = wsize;
                break;
        }
        return w;
    }

    private int resolveHeightSpec(int heightMeasureSpec) {
        int hmode = MeasureSpec.getMode(heightMeasureSpec);
        int hsize = MeasureSpec.getSize(heightMeasureSpec);

        int h = LayoutParams.MATCH_PARENT;

        switch (hmode) {
            case MeasureSpec.AT_MOST:
                h = -1;
                break;
            default:
                h = hsize;
                break;
        }
        return h;
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);

        // Ending the running animation first applies its final value, so the new one starts from a
        // settled focusLineLength.
        if (focusAnimator != null) {
            focusAnimator.end();
        }

        if (focused) {
            // ObjectAnimator resolves "FocusLine" to setFocusLine. Gaining focus grows the length
            // to the width minus padding on both sides, and losing it shrinks the length to 0.
            focusAnimator = ObjectAnimator.ofFloat(this, "FocusLine", focusLineLength, getWidth() - padding * 2);
        } else {
            focusAnimator = ObjectAnimator.ofFloat(this, "FocusLine", focusLineLength, 0f);
        }
        focusAnimator.setDuration(1000).setInterpolator(new OvershootInterpolator());
        focusAnimator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int w = getWidth() - 2;
        int h = getHeight() - 2;


        rect.set(0, 0, w, h);
        canvas.drawRoundRect(rect, 0, 0, borderPaint);

        for (int i = 1; i < passwordLength; i += 1) {
            // Integer division: a view 242px wide gives w=240 and 40px cells, so the dividers fall
            // at 40, 80, 120, 160 and 200.
            int x = w / passwordLength * i;
            canvas.drawLine(x, 0, x, h, borderPaint);
        }

        // Follows cellSize, so after onMeasure it tracks the measured cell; a 40px cell gives a
        // 5px radius.
        int radius = cellSize / 8;

        for (int i = 0; i < inputs.size(); i += 1) {
            // Each dot is centred in its cell: with w=240 and 6 cells, cell i is centred at
            // 40*i+20.
            int cx = w / passwordLength * i + w / (passwordLength * 2);
            float cy = (float) (getHeight() / 2);
            canvas.drawCircle(cx, cy, radius, dotPaint);
        }

    }

    @Override
    public boolean onCheckIsTextEditor() {
        return true;
    }

    public void setInputCallBack(PasswordCompleteListener inputCallBack) {
        this.inputCallback = inputCallBack;
    }

    /**
     * Completion leaves the entries in place, so a new password needs this call or deletions
     * first.
     */
    public void clearInput() {
        inputs.clear();
        invalidate();
    }

    public void setFocusLine(float length) {
        focusLineLength = length;
        invalidate();
    }


    @Override
    public void onKeyInserted(String text) {
        Logger.e("onInsertKeyEvent————————", "-");
        //插入通知
        if (inputs.size() < passwordLength) {
            inputs.add(text);
            invalidate();
            checkComplete();
        }
    }

    @Override
    public void onKeyDeleted() {
        //回退通知
        Logger.e("onDeleteKeyEvent", "-");
        // A delete on empty input does nothing; otherwise the newest entry is removed.
        if (!inputs.isEmpty()) {
            inputs.remove(inputs.size() - 1);
            invalidate();
        }
    }

    /**
     * Entries are joined in the order typed; with no callback set, a full input just stays on
     * screen.
     */
    private void checkComplete() {
        if (inputs.size() == passwordLength) {
            if (inputCallback != null) {
                StringBuffer sb = new StringBuffer();
                for (String i : inputs) {
                    sb.append(i);
                }
                inputCallback.onComplete(sb.toString());
            }
        }
    }

    public interface PasswordCompleteListener {
        void onComplete(String pwd);
    }
}
