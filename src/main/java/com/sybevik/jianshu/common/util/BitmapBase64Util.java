/*
 * Compresses an Android `Bitmap` to JPEG in memory and returns it as a single-line Base64 string.
 * It returns null when the bitmap is null or encoding fails.
 */
package com.sybevik.jianshu.common.util;

import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import jianshu.foundation.bus.BusinessBus;

public class BitmapBase64Util {
    public static String bitmapToBase64(Bitmap bitmap) {

        String result = null;
        ByteArrayOutputStream baos = null;
        try {
            if (null != bitmap) {
                baos = new ByteArrayOutputStream();

                // JPEG at quality 80 drops any alpha channel, so transparent areas do not survive
                // the round trip.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);
                baos.flush();
                baos.close();
                byte[] bitmapBytes = baos.toByteArray();

                // NO_WRAP leaves out line breaks, so the string can be embedded directly.
                result = Base64.encodeToString(bitmapBytes, Base64.NO_WRAP);
            }
        } catch (java.io.IOException | OutOfMemoryError e) {
            // I/O errors and out-of-memory errors are sent to the business bus and not rethrown,
            // so the caller sees null.
            BusinessBus.post(null, "mainApps/postException2Bugly", e);
        } finally {
            // Closes the stream a second time. For `ByteArrayOutputStream` this has no effect, so
            // it is harmless.
            try {
                if (baos != null) {
                    baos.flush();
                    baos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return result;
    }
}
