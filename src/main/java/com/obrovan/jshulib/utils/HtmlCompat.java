package com.obrovan.jshulib.utils;

import android.text.Spanned;

import com.obrovan.jshulib.widget.comment.util.CommentUIUtil;

/**
 * HTML text for TextViews, with line breaks turned into newlines first.
 */
public class HtmlCompat {

    public static Spanned fromHtml(String html) {
        return CommentUIUtil.Companion.fromHtmlCompat(html == null ? "" : html);
    }

    /** Replaces every &lt;br&gt;, &lt;br/&gt; and &lt;br /&gt; (any case) with "\n"; null gives "". */
    public static String replaceAllBr(String html) {
        if (html == null) {
            return "";
        }
        return html.replaceAll("(?i)<br\\s*/?>", "\n");
    }
}
