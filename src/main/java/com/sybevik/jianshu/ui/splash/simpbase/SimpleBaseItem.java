/*
 * Plain holder for one list row: a title, a subtitle and the action URI posted when the row is
 * tapped.
 */
package com.sybevik.jianshu.ui.splash.simpbase;

public class SimpleBaseItem {
    public String title;
    public String subtitle;
    public String actionUri;

    public SimpleBaseItem(String title, String subtitle, String actionUri) {
        this.title = title;
        this.subtitle = subtitle;
        this.actionUri = actionUri;
    }
}
