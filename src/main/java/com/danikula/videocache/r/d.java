/*
 * Static factories that return a c_2, one built from a Context and one built with no arguments.
 */
package com.danikula.videocache.r;

import android.content.Context;

public class d {

  public static c_2 a(Context context) {
    return new a(context);
  }

  public static c_2 a() {
    return new b();
  }
}
