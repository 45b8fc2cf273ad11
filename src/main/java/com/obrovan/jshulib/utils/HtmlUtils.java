package com.obrovan.jshulib.utils;

import android.text.Spanned;

import com.obrovan.jshulib.widget.comment.util.CommentUIUtil;

/**
 * HTML text for TextViews.
 */
public class HtmlUtils {

    public static Spanned fromHtml(String html) {
        return CommentUIUtil.Companion.fromHtmlCompat(html == null ? "" : html);
    }
}
