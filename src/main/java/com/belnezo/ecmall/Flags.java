/*
 * Holds one static boolean switch, which is false until some code sets it.
 */
package com.belnezo.ecmall;

final class Flags {
  static boolean enabled;
}
