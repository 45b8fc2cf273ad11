/*
 * Draws a WebView's full content into a bitmap and saves it as a JPEG to the capture folder and
 * the gallery, then reports the file or a failure through a ResultCallback. AsyncTask runs
 * onPreExecute on the main thread, so the WebView is drawn there. doInBackground then compresses
 * and writes the bitmap on a worker thread, and onPostExecute reports the result on the main
 * thread. The bitmap field carries the capture between these steps. setCallback must be called
 * before execute, because every path calls the callback.
 */
package com.obrovan.wireless.articleV2.share;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.webkit.WebView;

import com.sybevik.jianshu.common.util.DeviceUiUtils;
import com.sybevik.jianshu.common.util.ImageFileUtils;
import com.obrovan.article.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import jianshu.foundation.bus.BusinessBus;
import jianshu.foundation.callback.ResultCallback;
import jianshu.foundation.util.LogUtil;

/**
 * 根据 WebView 生成图片  并将图片保存到文件
 */

public class WebViewImageTask extends AsyncTask<Bitmap, Intent, File> {
    private WebView webView;
    private Context context;
    /**
     * Zoom factor of the WebView, used to turn content height into pixels.
     */
    private float scale;
    private int width;
    private int height;
    private Bitmap bitmap;
    private ResultCallback<File> callback;
    private BgColorEnum bgColor;

    private String tag = WebViewImageTask.class.getSimpleName();

    public WebViewImageTask(WebView webView, BgColorEnum bgColor, Integer contentHeightPX) {
        this.webView = webView;
        this.context = webView.getContext();
        this.scale = this.webView.getScale();
        // A positive contentHeightPX overrides the WebView's content height. The height is then
        // scaled and rounded to the nearest pixel: a height of 1000 at scale 2.0 gives 2000.5,
        // which becomes 2000 px.
        this.height = (int) ((contentHeightPX > 0 ? contentHeightPX : webView.getContentHeight()) * scale + 0.5);
        this.width = webView.getWidth();
        this.bgColor = bgColor;
    }

    public void setCallback(ResultCallback<File> callback) {
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {

        // With a zero dimension no bitmap can be made, so failure is reported here and the capture
        // is skipped.
        if (height == 0 || width == 0) {
            callback.fail(null);
            return;
        }

        // Any error while drawing is printed and leaves bitmap null, which doInBackground turns
        // into a null result.
        try {
            this.bitmap = captureWebView();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    protected File doInBackground(Bitmap... bitmaps) {
        // Null when the capture was skipped or failed. onPostExecute then reports failure unless
        // onPreExecute already did.
        if (bitmap == null) {
            return null;
        }

        long start = System.currentTimeMillis();

        try {
            String name = "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date()) + ".jpg";
            File imageFile = ImageFileUtils.getCaptureFile(name);

            String path = imageFile.getAbsolutePath();
            FileOutputStream out = new FileOutputStream(imageFile);
            boolean saved;
            try {
                // JPEG at quality 80. The finally block recycles the bitmap and closes the stream
                // even if compress throws, so the bitmap cannot be used after this.
                saved = bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
                out.flush();
            } finally {
                bitmap.recycle();
                out.close();
            }
            // A false compress result or an empty file counts as failure and the file is deleted;
            // only a non-empty file goes to the gallery and is returned.
            if (saved && imageFile.length() > 0) {
                ImageFileUtils.saveImageToGallery(path, context);
                return imageFile;
            } else {
                imageFile.delete();
                return null;
            }
        } catch (IOException e) {
            e.printStackTrace();
            // I/O errors are reported over the bus and fall through to the null return below.
            BusinessBus.post(null, "mainApps/postException2Bugly", e);
        } finally {
            // Elapsed time is logged only when logging is enabled, however the block exits.
            if (LogUtil.isEnabled()) {
                long time = System.currentTimeMillis() - start;
                LogUtil.logInfo(tag, "compress bitmap cost: " + time + " ms");
            }
        }

        return null;
    }

    @Override
    protected void onPostExecute(File file) {
        if (file != null) {
            callback.success(file);
        } else if (height != 0 && width != 0) {
            callback.fail(null);
        }
        // The drawing cache is destroyed after every run, whether it succeeded or failed.
        webView.destroyDrawingCache();
    }

    /**
     * 用截屏的方式生成图片
     */
    private Bitmap captureWebView() {
        Bitmap bmp = null;
        try {
            // RGB_565 uses two bytes per pixel and has no alpha. A tall page can still exhaust
            // memory, so OutOfMemoryError is caught and reported over the bus, and null is
            // returned.
            bmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        } catch (OutOfMemoryError | Exception e) {
            e.printStackTrace();
            BusinessBus.post(null, "mainApps/postException2Bugly", e);
        }
        if (bmp != null) {
            Canvas canvas = new Canvas(bmp);
            webView.draw(canvas);
            // Only the white background gets a border, half a dp wide, converted to pixels.
            if (bgColor == BgColorEnum.WHITE) {
                int lineWidth = DeviceUiUtils.dpToPx(0.5f);
                drawBorders(canvas, width, height, lineWidth);
            }
        }

        return bmp;
    }

    /**
     * 长截图加上边框
     */
    private void drawBorders(Canvas canvas, int width, int height, int lineWidth) {
        Paint paint = new Paint();
        paint.setColor(context.getResources().getColor(R.color.color_dx6));
        // Four filled strips lineWidth thick, for the top, right, bottom and left edges, drawn
        // over the captured content.
        canvas.drawRect(0, 0, width, lineWidth, paint);
        canvas.drawRect(width - lineWidth, 0, width, height, paint);
        canvas.drawRect(0, height - lineWidth, width, height, paint);
        canvas.drawRect(0, 0, lineWidth, height, paint);
    }

}
