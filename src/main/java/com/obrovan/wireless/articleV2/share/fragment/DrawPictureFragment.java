/*
 * Base for fragments that render in a WebView and serve its images themselves. toRelativeUrl
 * decides whether an intercepted URL is an image to handle. loadLocalImage serves a downloaded
 * copy, and fetchRemoteImage downloads the image with one lazily created OkHttpClient. Both
 * loaders wrap the bytes as an image/jpeg WebResourceResponse and return null when they cannot, so
 * the caller can fall back.
 */
package com.obrovan.wireless.articleV2.share.fragment;

import android.text.TextUtils;
import android.webkit.WebResourceResponse;

import com.sybevik.jianshu.common.base.fragment.BaseJianShuFragment;
import com.obrovan.jshulib.utils.DownloadUtil;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import jianshu.foundation.util.ImageUrlUtil;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public abstract class DrawPictureFragment extends BaseJianShuFragment {

  private OkHttpClient httpClient;

  WebResourceResponse fetchRemoteImage(String url) {
    WebResourceResponse response;
    try {
      Request request = new Request.Builder()
          .url(url)
          .build();
      Call call = getHttpClient().newCall(request);
      // execute() blocks until the response arrives, so this must run off the main thread, as
      // WebView request interception does.
      Response okResponse = call.execute();
      if (okResponse.isSuccessful() == false) {
        okResponse.close();
        return null;
      }
      // The body stream is left open for the WebView to read. The type is always reported as
      // image/jpeg, whatever the server sent.
      InputStream inputStream = new BufferedInputStream(okResponse.body().byteStream());
      response = new WebResourceResponse("image/jpeg", "UTF-8", inputStream);
    } catch (Exception e) {
      e.printStackTrace();
      response = null;
    }
    return response;
  }

  WebResourceResponse loadLocalImage(String url) {
    WebResourceResponse response = null;
    String path = DownloadUtil.getDownloadedFilePath(getContext(), url);
    // A null or empty path means no local copy. A file that cannot be opened also yields null.
    if (TextUtils.isEmpty(path) == false) {
      InputStream inputStream = null;
      try {
        inputStream = new FileInputStream(path);
        response = new WebResourceResponse("image/jpeg", "UTF-8", inputStream);
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
    return response;
  }

  String toRelativeUrl(String url) {
    url = url.replace("https://www.articles.example", "https:");
    if (ImageUrlUtil.isJianshuImageHost(url)) {
      return url;
    }
    return null;
  }

  /**
   * Synchronized so that concurrent interception threads share one client per fragment instance.
   */
  public synchronized OkHttpClient getHttpClient() {
    if (httpClient == null) {
      httpClient = new OkHttpClient.Builder()
          .build();
    }
    return httpClient;
  }

  public interface ImagePathListener {
    void onGetImagePath(boolean success, String path);
  }
}
