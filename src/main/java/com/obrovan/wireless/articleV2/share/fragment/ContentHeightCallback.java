/*
 * Receives the content height measured by the presenter and posts a ScreenshotRunnable carrying it
 * to the main looper. The permission request and screenshot that follow therefore run on the main
 * thread, whichever thread delivers the height.
 */
package com.obrovan.wireless.articleV2.share.fragment;

import android.os.Handler;
import android.os.Looper;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

class ContentHeightCallback implements Function1<Float, Unit> {

  final DrawPictureFragment.ImagePathListener listener;
  final ShareArticleOrParagraphFragment fragment;

  ContentHeightCallback(ShareArticleOrParagraphFragment fragment, DrawPictureFragment.ImagePathListener listener) {
    this.fragment = fragment;
    this.listener = listener;
  }

  @Override
  public Unit invoke(Float contentHeight) {
    new Handler(Looper.getMainLooper()).post(new ScreenshotRunnable(this, contentHeight));
    return null;
  }
}
