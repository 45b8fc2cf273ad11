package com.sybevik.jianshu.common.view.cropimage;

/**
 * The crop frame's width to height, e.g. 5:2 for a banner.
 */
public class CropAspectRatio {
    private final int width;
    private final int height;

    public CropAspectRatio(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public float getRatio() {
        return (float) width / height;
    }
}
