package com.obrovan.jshulib.qrcode.decode;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import jianshu.foundation.callback.SingleCallback;

/**
 * Decodes QR codes from camera preview frames and from album images.
 */
public final class QrDecoder {
    /** Album images are scaled down to at most this many pixels a side before decoding. */
    private static final int MAX_IMAGE_SIDE = 1024;

    private QrDecoder() {
    }

    public static Bitmap decodeFile(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (options.outWidth / sample > MAX_IMAGE_SIDE || options.outHeight / sample > MAX_IMAGE_SIDE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * The text of the code in bitmap, or null when it holds none.
     */
    public static String decodeBitmap(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        Result result = decode(new RGBLuminanceSource(width, height, pixels));
        return result == null ? null : result.getText();
    }

    /**
     * Decodes off the main thread; the callback gets the text (null when none) on the main thread.
     */
    public static void decodeBitmapAsync(final Bitmap bitmap, final SingleCallback<String> callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String text = decodeBitmap(bitmap);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onCallback(text);
                    }
                });
            }
        }).start();
    }

    /**
     * A portrait preview frame (landscape YUV data of width x height) inside crop, or null.
     */
    public static Result decodeFrame(byte[] data, int width, int height, Rect crop) {
        byte[] rotated = new byte[data.length];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                rotated[x * height + height - y - 1] = data[x + y * width];
            }
        }
        int rotatedWidth = height;
        int rotatedHeight = width;
        Rect area = crop != null ? crop : new Rect(0, 0, rotatedWidth, rotatedHeight);
        area = new Rect(Math.max(0, area.left), Math.max(0, area.top),
                Math.min(rotatedWidth, area.right), Math.min(rotatedHeight, area.bottom));
        if (area.width() <= 0 || area.height() <= 0) {
            return null;
        }
        return decode(new PlanarYUVLuminanceSource(rotated, rotatedWidth, rotatedHeight,
                area.left, area.top, area.width(), area.height(), false));
    }

    private static Result decode(LuminanceSource source) {
        try {
            return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException e) {
            return null;
        }
    }
}
