/*
 * Callbacks around one ApkDownloader run: before the request, and after any outcome.
 */
package com.obrovan.wireless.upgrade.service;

public interface DownloadWorkListener {
    void onWorkBefore();
    void onWorkAfter();
}
