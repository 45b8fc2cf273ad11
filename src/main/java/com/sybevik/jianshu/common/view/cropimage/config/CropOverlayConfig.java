package com.sybevik.jianshu.common.view.cropimage.config;

import com.sybevik.jianshu.common.view.cropimage.CropAspectRatio;

/**
 * The crop frame: its aspect ratio and its size as a part of the largest frame of that ratio that fits the
 * picture (1 is the whole fit). apply() hands the changes to the view.
 */
public class CropOverlayConfig {
    private final Runnable onApply;
    private CropAspectRatio aspectRatio = new CropAspectRatio(1, 1);
    private float scale = 1f;

    public CropOverlayConfig(Runnable onApply) {
        this.onApply = onApply;
    }

    public CropOverlayConfig setAspectRatio(CropAspectRatio aspectRatio) {
        this.aspectRatio = aspectRatio;
        return this;
    }

    public CropOverlayConfig setScale(float scale) {
        this.scale = scale;
        return this;
    }

    public CropAspectRatio getAspectRatio() {
        return aspectRatio;
    }

    public float getScale() {
        return scale;
    }

    public void apply() {
        onApply.run();
    }
}
