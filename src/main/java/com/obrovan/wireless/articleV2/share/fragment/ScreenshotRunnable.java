/*
 * Runs on the main looper and requests permission from the fragment's activity. The callback keeps
 * this runnable to reach the fragment, listener and height.
 */
package com.obrovan.wireless.articleV2.share.fragment;

import com.sybevik.jianshu.common.permission.PermissionRequester;

class ScreenshotRunnable implements Runnable {

  final ContentHeightCallback contentHeightCallback;
  final Float contentHeight;

  ScreenshotRunnable(ContentHeightCallback contentHeightCallback, Float contentHeight) {
    this.contentHeightCallback = contentHeightCallback;
    this.contentHeight = contentHeight;
  }

  @Override
  public void run() {
    PermissionRequester.request(
        contentHeightCallback.fragment.getActivity(),
        new PermissionResultCallback(this));
  }
}
