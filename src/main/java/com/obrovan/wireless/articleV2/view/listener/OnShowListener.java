/*
 * Single-method callback interface whose no-argument onShow hook returns nothing.
 */
package com.obrovan.wireless.articleV2.view.listener;

public interface OnShowListener {
    void onShow();
}
