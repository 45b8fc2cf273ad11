/*
 * Sets text and then swaps every URLSpan in it for a URLSpanNoUnderline with the same URL, range
 * and flags, so links keep their targets under the replacement span.
 */
package com.sybevik.jianshu.widget;

import android.content.Context;
import androidx.appcompat.widget.AppCompatTextView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.URLSpan;
import android.util.AttributeSet;

import com.sybevik.jianshu.widget.view.URLSpanNoUnderline;

/**
 * 对TextView加载内容可能包含link情况的处理,如果不包含URLSpan，直接调用TextView的setText()方法即可
 */
public class TextViewHandleLink extends AppCompatTextView {
    public TextViewHandleLink(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextViewHandleLink(Context context) {
        super(context);
    }

    /**
     * Reading the text back after setText picks up what the view actually stores, including links
     * it adds itself such as through autoLink, before the spans are swapped and set again.
     */
    public void setTextHandleLink(CharSequence text) {
        //先setText，再取回TextView中的文本替换其中的URLSpan后重新设置
        setText(text);
        CharSequence x = getText();
        SpannableStringBuilder builder = new SpannableStringBuilder(x);
        Spannable sp = replaceSpan(builder);
        setText(sp);
    }

    public void setTextHandleLink(int textResId) {
        setTextHandleLink(getContext().getString(textResId));
    }

    /**
     * Edits the given Spannable in place and returns that same object; start, end and flags are
     * copied so each replacement covers the original range.
     */
    public Spannable replaceSpan(Spannable p_Text) {
        URLSpan[] spans = p_Text.getSpans(0, p_Text.length(), URLSpan.class);
        for (URLSpan span : spans) {
            int start = p_Text.getSpanStart(span);
            int end = p_Text.getSpanEnd(span);
            int flag = p_Text.getSpanFlags(span);

            URLSpanNoUnderline noUnderline = new URLSpanNoUnderline(span.getURL());
            //用无下划线的span覆盖原来的span
            p_Text.removeSpan(span);
            p_Text.setSpan(noUnderline, start, end, flag);
        }
        return p_Text;
    }
}
