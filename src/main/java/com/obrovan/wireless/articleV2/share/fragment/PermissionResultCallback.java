/*
 * Receives the permission result for ScreenshotRunnable and, only when it is granted, asks the
 * fragment to screenshot using the carried listener and height. A denial never notifies the
 * listener.
 */
package com.obrovan.wireless.articleV2.share.fragment;

import jianshu.foundation.callback.SingleCallback;

class PermissionResultCallback implements SingleCallback<Boolean> {

  final ScreenshotRunnable runnable;

  PermissionResultCallback(ScreenshotRunnable runnable) {
    this.runnable = runnable;
  }

  @Override
  public void onCallback(Boolean permissionGranted) {
    if (permissionGranted) {
      runnable.contentHeightCallback.fragment.generateScreenshot(
          runnable.contentHeightCallback.listener,
          runnable.contentHeight);
    }
  }
}
