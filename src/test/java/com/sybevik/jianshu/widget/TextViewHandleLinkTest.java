package com.sybevik.jianshu.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.URLSpan;

import androidx.core.text.HtmlCompat;

import com.sybevik.jianshu.widget.view.URLSpanNoUnderline;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TextViewHandleLinkTest {

    @Test
    public void linksKeepTheirUrlAndLoseTheUnderline() {
        TextViewHandleLink view = new TextViewHandleLink(RuntimeEnvironment.getApplication());
        view.setTextHandleLink(HtmlCompat.fromHtml("see <a href=\"https://a.example/p\">this</a>", HtmlCompat.FROM_HTML_MODE_LEGACY));

        Spanned text = (Spanned) view.getText();
        URLSpan[] spans = text.getSpans(0, text.length(), URLSpan.class);
        assertEquals(1, spans.length);
        assertEquals(URLSpanNoUnderline.class, spans[0].getClass());
        assertEquals("https://a.example/p", spans[0].getURL());
        assertEquals("this", text.subSequence(text.getSpanStart(spans[0]), text.getSpanEnd(spans[0])).toString());
        TextPaint paint = new TextPaint();
        spans[0].updateDrawState(paint);
        assertFalse(paint.isUnderlineText());
    }
}
