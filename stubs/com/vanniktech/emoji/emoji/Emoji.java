// Stand-in for the emoji of the vanniktech Emoji library version the app was built with (its listener names are on no registry): one emoji's text.
package com.vanniktech.emoji.emoji;

public class Emoji {
    private final String unicode;

    public Emoji(String unicode) {
        this.unicode = unicode;
    }

    public String getUnicode() {
        return unicode;
    }
}
