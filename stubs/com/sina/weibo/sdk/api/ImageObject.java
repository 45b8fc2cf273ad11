// Stand-in for the old Weibo SDK (com.sina.weibo.sdk 3.x; Maven Central serves only the 11.x SDK, whose classes differ): image part of a message.
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class ImageObject {
    public byte[] imageData;
    public String imagePath;

    public void setImageObject(Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
        imageData = out.toByteArray();
    }
}
