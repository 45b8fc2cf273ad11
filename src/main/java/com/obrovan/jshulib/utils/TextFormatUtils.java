package com.obrovan.jshulib.utils;

/**
 * Text of a post as one line: line breaks become spaces and the ends are trimmed.
 */
public class TextFormatUtils {

    public static String formatText(String text) {
        if (text == null) {
            return "";
        }
        return text.replaceAll("\\s*[\\r\\n]+\\s*", " ").trim();
    }
}
