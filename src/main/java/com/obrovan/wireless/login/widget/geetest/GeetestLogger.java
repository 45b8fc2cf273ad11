/*
 * Offers a static log hook whose body ignores every message passed in.
 */
package com.obrovan.wireless.login.widget.geetest;

public class GeetestLogger {

    public static void log(String msg) {
    }
}
