/*
 * Static log entry point that checks a string-held debug flag before its body.
 */
package com.sybevik.jianshu.jsvideo;

public class PlayerLog {

  public static void log(String msg) {
    String isDebug = "true";

    if (Boolean.parseBoolean(isDebug)) {
    }
  }
}
