package com.sybevik.jianshu.common.view.cropimage.config;

import android.graphics.Bitmap;
import android.net.Uri;

/**
 * Where and how a crop is saved: the destination, the output size and the format.
 */
public class CropSaveConfig {
    private final Uri destination;
    private int width;
    private int height;
    private Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;

    private CropSaveConfig(Uri destination) {
        this.destination = destination;
    }

    public Uri getDestination() {
        return destination;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public Bitmap.CompressFormat getCompressFormat() {
        return compressFormat;
    }

    public static class Builder {
        private final CropSaveConfig config;

        public Builder(Uri destination) {
            config = new CropSaveConfig(destination);
        }

        /** The saved picture's size in pixels; 0 keeps the cropped size. */
        public Builder setSize(int width, int height) {
            config.width = width;
            config.height = height;
            return this;
        }

        public Builder setCompressFormat(Bitmap.CompressFormat format) {
            config.compressFormat = format;
            return this;
        }

        public CropSaveConfig build() {
            return config;
        }
    }
}
