/*
 * Two fixed groups of three notification ids.
 */
package com.sybevik.jianshu.common.util;

public class NotificationIds {
   public final static int[] firstIds = {110,111,112};
   public final static int[] secondIds = {130,131,132};
}
