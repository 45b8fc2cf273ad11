/*
 * Holds what the picture-drawing fragments share. It provides a QR code generator that writes the
 * article link as an image file and puts that file's path into an HTML template. It also provides
 * the image lookup their WebViewClients use: a request address is mapped to an https URL, a cached
 * copy is served if one exists, and otherwise the image is downloaded with a lazily built OkHttp
 * client. Subclasses give the QR target through initJoinPoints and implement saving, background
 * and footer.
 */
package com.sybevik.jianshu.ui.articledetail.share.picture;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.webkit.WebResourceResponse;

import com.sybevik.jianshu.base.DeprecatedBaseFragment;
import com.sybevik.jianshu.common.util.AssetUtil;
import com.sybevik.jianshu.util.ImageCacheUtil;
import com.sybevik.jianshu.util.StorageUtil;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import jianshu.foundation.util.Logger;
import jianshu.foundation.util.UrlUtil;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public abstract class DrawPictureFragment extends DeprecatedBaseFragment {

    /**
     * Replaced by https: in buildCacheKey, which turns file-relative image addresses back into web
     * URLs.
     */
    public final String fileScheme = "file:";
    /**
     * Base URL for loadDataWithBaseURL, so links relative to the template resolve into the app's
     * assets.
     */
    final String assetBaseUrl = "file:///android_asset/";
    /**
     * @return the article URL that the QR code points to
     */
    protected abstract String initJoinPoints();
    /**
     * Built on first use by getHttpClient and reused for every download.
     */
    private OkHttpClient httpClient;

    /**
     * Receives whether saving worked and, on success, the absolute path of the picture; the path
     * is null on failure.
     */
    public interface OnImageGeneratedListener {
        void onImageGenerated(boolean success, String imagePath);
    }

    /**
     * Encodes the article URL as a QR code image and puts its file path into the template.
     *
     * @param template html
     */
    protected void insertQrCode(StringBuilder template) {
        QRCodeWriter writer = new QRCodeWriter();
        String articleUrl = initJoinPoints();
        try {
            // Produces a 75 by 75 QR matrix; encode may throw WriterException, which the catch
            // below handles.
            BitMatrix bitMatrix = writer.encode(articleUrl, BarcodeFormat.QR_CODE, 75, 75);
            int w = bitMatrix.getHeight();
            int h = bitMatrix.getWidth();
            // The bitmap's width is the matrix width and its height the matrix height; RGB_565 is
            // enough for black and white.
            Bitmap bitmap = Bitmap.createBitmap(h, w, Bitmap.Config.RGB_565);
            for (int y = 0; y < w; y++) {
                for (int x = 0; x < h; x++) {
                    // Set modules become black pixels and all others white.
                    bitmap.setPixel(x, y, (bitMatrix.get(x, y)) ? Color.BLACK : Color.WHITE);
                }
            }

            // Every plain file in the cache directory is removed first, so earlier QR images do
            // not pile up; subdirectories are left alone.
            clearTempFiles();
            // This is null when the file cannot be created, in which case success stays false and
            // the placeholder is left unchanged.
            File saveFile = createTempImageFile();
            boolean success = false;
            if (saveFile != null) {
                success = saveBitmap(bitmap, saveFile);
            }
            if (success) {
                String qrcode_path = saveFile.getAbsolutePath();
                Logger.debug(this, "qrcode_path = " + qrcode_path + " size = " + saveFile.length());
                String placeHolder = "{{qrcode_path}}";
                int startIndex = template.indexOf(placeHolder);
                template.replace(startIndex, startIndex + placeHolder.length(), "file://" + qrcode_path);
            }

        } catch (Exception e) {
            e.printStackTrace();
            Logger.debug("MSGG", AssetUtil.stackTraceOf(e));
        }
    }

    private void clearTempFiles() {
        File parent = StorageUtil.getCacheDir();
        deleteFilesIn(parent);

    }

    private void deleteFilesIn(File parent) {
        if (parent != null) {
            if (parent.exists() && parent.isDirectory()) {
                File[] files = parent.listFiles();
                for (File f : files) {
                    // Only regular files are deleted.
                    if (f != null && f.exists() && f.isFile()) {
                        try {
                            f.delete();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    private File createTempImageFile() {
        File parent = StorageUtil.getCacheDir();
        // The current time in the name keeps file names distinct; createNewFile returns false if
        // the name already exists, which also yields null.
        File mFile = new File(parent, "tmp_" + System.currentTimeMillis() + "_qrcode_image.jpg");
        try {
            if (mFile.createNewFile()) {
                return mFile;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private boolean saveBitmap(Bitmap bitmap, File saveFile) {
        boolean success = false;
        try {
            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(saveFile));
            // Writes a JPEG at quality 100, and the result of compress is what the method returns.
            success = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            bos.flush();
            try {
                bos.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The bitmap is recycled after writing and must not be used again.
            bitmap.recycle();
        } catch (OutOfMemoryError e) {
            Logger.error(this, "savePicture OutOfMemoryError");
            e.printStackTrace();
        } catch (Exception e) {
            Logger.error(this, "savePicture Exception");
            e.printStackTrace();
        }
        return success;
    }

    String buildCacheKey(String url) {
        String result = url.replace(fileScheme, "https:");
        if (!UrlUtil.isValidUrl(result)) {
            result = null;
        }
        return result;
    }

    WebResourceResponse loadLocalImage(String downloadUrl) {
        WebResourceResponse webResourceResponse = null;
        // The cached path comes from ImageCacheUtil; an empty path, or a file that cannot be
        // opened, gives null, which callers treat as a cache miss.
        String cacheImagePath = ImageCacheUtil.getCachedPath(getContext(), downloadUrl);
        if (!TextUtils.isEmpty(cacheImagePath)) {
            try {
                InputStream inputStream = new FileInputStream(cacheImagePath);
                // Declared as image/jpeg whatever the file actually holds.
                webResourceResponse = new WebResourceResponse("image/jpeg", "UTF-8", inputStream);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return webResourceResponse;
    }

    /**
     * Synchronized because shouldInterceptRequest runs off the main thread and may be called for
     * several images at once, so only one client gets built.
     */
    private synchronized OkHttpClient getHttpClient() {
        if (httpClient == null) {
            httpClient = new OkHttpClient.Builder().build();
        }
        return httpClient;
    }

    WebResourceResponse downloadImage(String downloadUrl) {

        WebResourceResponse webResourceResponse = null;
        try {
            Request request = new Request.Builder().url(downloadUrl).build();
            // This is a blocking call, which works here because the WebView asks for resources off
            // the main thread.
            Response response = getHttpClient().newCall(request).execute();
            if (response.isSuccessful()) {
                // The open body stream is handed to the WebView, which reads it; the response is
                // closed here only when it was unsuccessful.
                BufferedInputStream inputStream = new BufferedInputStream(response.body().byteStream());
                webResourceResponse = new WebResourceResponse("image/jpeg", "UTF-8", inputStream);
            } else {
                response.close();
            }
        } catch (Exception e) {
            // Network errors give null, so the WebView then loads the address itself.
            e.printStackTrace();
        }

        return webResourceResponse;
    }

    /**
     * Captures the rendered page as a picture and reports the outcome through the listener.
     */
    public abstract void saveImage(OnImageGeneratedListener onImageGeneratedListener);

    public abstract void setBackground(BackgroundColor bgColor);

    public abstract void showFooter(int type);

}
