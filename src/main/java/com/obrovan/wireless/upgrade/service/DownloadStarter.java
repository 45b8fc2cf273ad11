/*
 * Common entry point through which either service is asked to download.
 */
package com.obrovan.wireless.upgrade.service;

import android.content.Context;

public interface DownloadStarter {
    void startDownload(Context context, String url, String filePath, String sha256, boolean silent);
}
