/*
 * Joins string fragments, removes tag pairs from the joined text, and colours each run that was
 * tagged with a foreground span. collectTagRanges edits the caller's builder in place, so
 * buildHighlightedText reads the builder only after that call returns. highlightTags fixes the
 * tags to <j> and </j>.
 */
package com.obrovan.jshulib.flow.util;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import java.util.ArrayList;
import java.util.List;

public class TagSpanHelper {
    public static SpannableString highlightTags(String[] html, int color) {
        return buildHighlightedText(html, color, "<j>", "</j>");
    }

    public static SpannableString buildHighlightedText(String[] html, int color,
                                                       String openTag, String closeTag) {
        StringBuilder builder1 = new StringBuilder();

        List<TagRange> tags = collectTagRanges(builder1, html, openTag, closeTag);

        SpannableString spannable = new SpannableString(builder1.toString());

        for (int i = 0; i < tags.size(); i++) {
            TagRange tag = tags.get(i);
            // A range whose close tag was not found keeps end at -1 and gets no span.
            if (tag.start >= 0 && tag.end >= 0 && tag.start <= tag.end) {
                spannable.setSpan(new ForegroundColorSpan(color), tag.start, tag.end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        return spannable;
    }

    public static class TagRange {
        public int start = -1;
        public int end = -1;

        @Override
        public String toString() {
            return "start " + start + ", end " + end;
        }
    }

    public static List<TagRange> collectTagRanges(StringBuilder builder1, String[] html,
                                                  String openTag, String closeTag) {
        List<TagRange> tags = new ArrayList<>();

        if (html == null || builder1 == null) {
            return tags;
        }

        for (int i = 0; i < html.length; i++) {
            builder1.append(html[i]);
        }

        // strips each tag pair from the builder and records where the tagged text lies
        int startIndex = builder1.indexOf(openTag);
        // Example: for "a<j>bc</j>d", the open tag at index 1 is removed, leaving "abc</j>d" with
        // start 1. The close tag is then at index 3 and is removed, leaving "abcd" with end 3, so
        // the span covers "bc".
        while (startIndex >= 0) {
            TagRange tag = new TagRange();
            builder1.replace(startIndex, startIndex + openTag.length(), "");
            tag.start = startIndex;

            // The search starts at the beginning of the builder, not at startIndex.
            int endIndex = builder1.indexOf(closeTag);
            if (endIndex > 0) {
                builder1.replace(endIndex, endIndex + closeTag.length(), "");
                tag.end = endIndex;
            }

            tags.add(tag);
            startIndex = builder1.indexOf(openTag);
        }

        return tags;
    }
}
