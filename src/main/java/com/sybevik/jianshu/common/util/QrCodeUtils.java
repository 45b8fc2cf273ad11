/*
 * Renders text as a black-and-white QR code Bitmap using ZXing. encodeQrCode encodes with UTF-8,
 * the highest error-correction level and a one-module margin. It passes the matrix through
 * trimQrMatrix to cut away the surrounding blank space, then paints each module as one pixel.
 * Because of that trimming, the returned Bitmap can be smaller than the requested width and
 * height.
 */
package com.sybevik.jianshu.common.util;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.Hashtable;
import java.util.Map;

public class QrCodeUtils {

    public static Bitmap encodeQrCode(String content, int widthPx, int heightPx) {
        try {
            Map<EncodeHintType, Object> hints = new Hashtable<>();
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
            hints.put(EncodeHintType.MARGIN, 1);

            com.google.zxing.common.BitMatrix bitMatrix = trimQrMatrix(
                    new com.google.zxing.qrcode.QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, widthPx, heightPx, hints));

            int w = bitMatrix.getWidth();
            int h = bitMatrix.getHeight();

            int[] pixels = new int[w * h];
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    boolean value = bitMatrix.get(x, y);
                    if (value) {
                        pixels[y * w + x] = Color.BLACK;
                    } else {
                        pixels[y * w + x] = Color.WHITE;
                    }
                }
            }

            Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
            return bitmap;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Copies the bounding box of the set modules into a new matrix anchored at the origin.
     * getEnclosingRectangle reports that box as left, top, width, height.
     */
    private static com.google.zxing.common.BitMatrix trimQrMatrix(com.google.zxing.common.BitMatrix matrix) {
        int[] enclosingRectangle = matrix.getEnclosingRectangle();
        int left = enclosingRectangle[0];
        int top = enclosingRectangle[1];
        int width = enclosingRectangle[2] + 1;
        int height = enclosingRectangle[3] + 1;

        com.google.zxing.common.BitMatrix outputMatrix = new com.google.zxing.common.BitMatrix(width, height);
        outputMatrix.clear();
        for (int i = 0; i < width; i++) {
            for (int j = 0; j < height; j++) {
                if (matrix.get(left + i, top + j)) {
                    outputMatrix.set(i, j);
                }
            }
        }
        return outputMatrix;
    }
}
