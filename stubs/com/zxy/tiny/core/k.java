// Stand-in for Tiny's file compress task (com.zxy.tiny, not served by any registry): decodes the source image and
// writes it as a JPEG (quality 75) into the options' folder, then answers the callback.
package com.zxy.tiny.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.zxy.tiny.Tiny;
import com.zxy.tiny.b.g;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class k {
    private final String path;
    private Tiny.b options;

    public k(String path) {
        this.path = path;
    }

    public k a(Tiny.b options) {
        this.options = options;
        return this;
    }

    public void a(g callback) {
        try {
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            if (bitmap == null) {
                throw new IllegalArgumentException("not an image: " + path);
            }
            File dir = new File(options != null && options.h != null ? options.h : new File(path).getParent());
            dir.mkdirs();
            File out = new File(dir, System.currentTimeMillis() + ".jpg");
            try (OutputStream os = new FileOutputStream(out)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 75, os);
            }
            callback.callback(true, out.getAbsolutePath(), null);
        } catch (Exception e) {
            callback.callback(false, null, e);
        }
    }
}
