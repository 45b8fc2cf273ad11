/*
 * A TextView that replaces every URLSpan in its text with a UrlClickSpan for the same URL.
 */
package com.sybevik.jianshu.common.widget;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.URLSpan;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.sybevik.jianshu.common.view.UrlClickSpan;

public class TextViewHandleLink extends AppCompatTextView {

    public TextViewHandleLink(Context context) {
        super(context);
    }

    public TextViewHandleLink(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTextHandleLink(int stringRes) {
        setTextHandleLink(getContext().getString(stringRes));
    }

    public void setTextHandleLink(CharSequence text) {
        setText(text);
        // Reading back getText picks up spans TextView added while setting the text, such as
        // autoLink links, and the builder makes a mutable copy.
        CharSequence charSequence = getText();
        setText(replaceSpan(new SpannableStringBuilder(charSequence)));
    }

    /**
     * Changes the given spannable in place and returns it; text without URLSpans comes back
     * unchanged.
     */
    public Spannable replaceSpan(Spannable spannable) {
        int end = spannable.length();
        URLSpan[] spans = spannable.getSpans(0, end, URLSpan.class);
        // getSpans returns an array, so removing spans inside the loop doesn't disturb iteration;
        // each replacement keeps the original range and flags.
        for (URLSpan span : spans) {
            int spanStart = spannable.getSpanStart(span);
            int spanEnd = spannable.getSpanEnd(span);
            int style =  spannable.getSpanFlags(span);
            UrlClickSpan urlClickSpan = new UrlClickSpan(span.getURL());
            spannable.removeSpan(span);
            spannable.setSpan(urlClickSpan, spanStart, spanEnd, style);
        }
        return spannable;
    }


}
