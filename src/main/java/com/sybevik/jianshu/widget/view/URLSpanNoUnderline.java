package com.sybevik.jianshu.widget.view;

import android.text.TextPaint;
import android.text.style.URLSpan;

/**
 * A link drawn without an underline.
 */
public class URLSpanNoUnderline extends URLSpan {

    public URLSpanNoUnderline(String url) {
        super(url);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        ds.setUnderlineText(false);
    }
}
