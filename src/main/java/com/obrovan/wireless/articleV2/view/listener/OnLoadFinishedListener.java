/*
 * Callback interface with two no-argument hooks, for the start and the end of a load.
 */
package com.obrovan.wireless.articleV2.view.listener;

public interface OnLoadFinishedListener {

    void onLoadStarted();

    void onLoadFinished();
}
