/*
 * Draws its text line by line to justify it, in place of the default text drawing. For every line
 * but the last, a line that doesn't end in a newline is drawn one character at a time, with the
 * leftover width spread evenly between characters; other lines are drawn unchanged. onDraw sets
 * the fields mViewWidth and mLineY, which drawScaledText reads, so each scaled line uses the
 * current width and baseline.
 */
package com.sybevik.jianshu.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class AutoSplitTextView extends AppCompatTextView {
    /**
     * Measured width, refreshed on every onDraw; it is the target width that justified lines are
     * stretched to.
     */
    private int mViewWidth;
    /**
     * Baseline y of the line being drawn; it starts at the text size and grows by one line height
     * per line.
     */
    private int mLineY;

    public AutoSplitTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    //绘制需要调整的文本
    private void drawScaledText(Canvas canvas, int start, String lineText, float lineWidth) {
        float x = 0;

        // A line over three characters that starts with two spaces gets a single space drawn, then
        // loses its first three characters before spacing.
        if (isFirstLineOfParagraph(start, lineText)) {
            String blanks = " ";
            canvas.drawText(blanks, x, mLineY, getPaint());
            x += StaticLayout.getDesiredWidth(blanks, getPaint());
            lineText = lineText.substring(3);
        }

        int gapCount = lineText.length() - 1;

        int i = 0;
        // Two leading ideographic spaces are drawn together as an indent and skipped by the
        // per-character spacing, though they still count in gapCount.
        if (lineText.length() > 2 && lineText.charAt(0) == '\u3000' && lineText.charAt(1) == '\u3000') {
            String substring = lineText.substring(0, 2);
            float ex = StaticLayout.getDesiredWidth(substring, getPaint());
            canvas.drawText(substring, x, mLineY, getPaint());
            x += ex;
            i = 2;
        }

        float d = (mViewWidth - lineWidth) / gapCount;
        for (; i < lineText.length(); i++) {
            String c = String.valueOf(lineText.charAt(i));
            float cw = StaticLayout.getDesiredWidth(c, getPaint());
            canvas.drawText(c, x, mLineY, getPaint());
            x += cw + d;
        }
    }

    private boolean isFirstLineOfParagraph(int start, String lineString) {
        return lineString.length() > 3 && lineString.charAt(0) == ' ' && lineString.charAt(1) == ' ';
    }

    /**
     * Lines ending in a newline close a paragraph and stay unstretched, as do null or empty lines.
     */
    private boolean needScale(String lineString) {
        return !(lineString == null || lineString.length() == 0 || lineString.charAt(lineString.length() - 1) == '\n');
    }

    @Override
    protected void onDraw(Canvas canvas) {

        try {
            TextPaint paint = getPaint();
            paint.setColor(getCurrentTextColor());
            paint.drawableState = getDrawableState();
            mViewWidth = getMeasuredWidth();

            String text = getText().toString();
            mLineY = 0;
            mLineY += getTextSize();

            Layout layout = getLayout();
            if (layout == null) return;

            Paint.FontMetrics fm = paint.getFontMetrics();
            int textHeight = (int) (Math.ceil(fm.descent - fm.ascent));
            // Line height is the font's ascent-to-descent height scaled by the layout's spacing
            // multiplier plus its spacing add, e.g. 40px * 1.2 + 4 = 52px.
            textHeight = (int) (textHeight * layout.getSpacingMultiplier() + layout.getSpacingAdd());


            for (int i = 0; i < layout.getLineCount(); i++) {
                int lineStart = layout.getLineStart(i);
                int lineEnd = layout.getLineEnd(i);
                float width = StaticLayout.getDesiredWidth(text, lineStart, lineEnd, getPaint());
                String line = text.substring(lineStart, lineEnd);

                // The last line is never stretched, whatever it ends with.
                if (i < layout.getLineCount() - 1) {
                    if (needScale(line))
                        drawScaledText(canvas, lineStart, line, width);
                    else
                        canvas.drawText(line, 0, mLineY, paint);
                } else
                    canvas.drawText(line, 0, mLineY, paint);

                mLineY += textHeight;
            }
        } catch (Exception e) {
        }

    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

    }

}
