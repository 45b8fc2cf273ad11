package com.obrovan.jshulib.qrcode.decode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QrDecoderTest {
    private static final String LINK = "https://www.jianshu.com/p/6f1b2a3c";
    private static final int SIZE = 240;

    private static BitMatrix code() throws Exception {
        return new QRCodeWriter().encode(LINK, BarcodeFormat.QR_CODE, SIZE, SIZE);
    }

    @Test
    public void albumImageGivesTheLinkAndABlankImageNothing() throws Exception {
        BitMatrix matrix = code();
        Bitmap bitmap = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < SIZE; y++) {
            for (int x = 0; x < SIZE; x++) {
                bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        assertEquals(LINK, QrDecoder.decodeBitmap(bitmap));
        bitmap.eraseColor(Color.WHITE);
        assertNull(QrDecoder.decodeBitmap(bitmap));
    }

    @Test
    public void landscapeCameraFrameIsReadInsideTheCropOnly() throws Exception {
        BitMatrix matrix = code();
        int width = SIZE * 2;
        int height = SIZE;
        byte[] frame = new byte[width * height * 3 / 2];
        java.util.Arrays.fill(frame, (byte) 255);
        // the code sits in the right half of the landscape frame, i.e. the lower half once upright
        for (int y = 0; y < SIZE; y++) {
            for (int x = 0; x < SIZE; x++) {
                if (matrix.get(x, y)) {
                    frame[y * width + SIZE + x] = 0;
                }
            }
        }
        assertEquals(LINK, QrDecoder.decodeFrame(frame, width, height, null).getText());
        assertEquals(LINK, QrDecoder.decodeFrame(frame, width, height, new Rect(0, SIZE, SIZE, 2 * SIZE)).getText());
        assertNull(QrDecoder.decodeFrame(frame, width, height, new Rect(0, 0, SIZE, SIZE)));
    }
}
