/*
 * Declares the two swipe-menu modes, Single and Multiple.
 */
package com.sybevik.jianshu.widget.swipemenu;

public class Attributes {
    public enum Mode {
        Single,
        Multiple
    }
}
