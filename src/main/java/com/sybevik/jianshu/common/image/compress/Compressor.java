package com.sybevik.jianshu.common.image.compress;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 压缩图片到输出目录。模式：1 只缩小尺寸，2 只降低 JPEG 质量，3 两者都做
 */
public class Compressor {

    public static final int MODE_SIZE = 1;
    public static final int MODE_QUALITY = 2;
    public static final int MODE_SIZE_AND_QUALITY = 3;

    /** 缩小后长边不超过这么多像素 */
    static final int MAX_SIDE = 1280;
    static final int QUALITY = 80;

    private final File outputDir;
    private final int compressMode;
    private final String outputName;

    private Compressor(Builder builder) {
        this.outputDir = builder.outputDir;
        this.compressMode = builder.compressMode;
        this.outputName = builder.outputName;
    }

    /**
     * 写出压缩后的文件并返回它；原图读不出来时返回原文件
     */
    public File compress(File source) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(source.getAbsolutePath(), options);
        options.inSampleSize = (compressMode & MODE_SIZE) != 0 ? sampleSize(options.outWidth, options.outHeight) : 1;
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(source.getAbsolutePath(), options);
        if (bitmap == null) {
            return source;
        }
        String name = outputName != null ? outputName : source.getName();
        File out = new File(outputDir, name);
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, (compressMode & MODE_QUALITY) != 0 ? QUALITY : 100, stream);
        } finally {
            bitmap.recycle();
        }
        return out;
    }

    /**
     * 最小的 2 的幂，使长边缩小到 MAX_SIDE 以内
     */
    static int sampleSize(int width, int height) {
        int sample = 1;
        int longSide = Math.max(width, height);
        while (longSide / sample > MAX_SIDE) {
            sample *= 2;
        }
        return sample;
    }

    public static class Builder {
        private final File outputDir;
        private int compressMode = MODE_SIZE_AND_QUALITY;
        private String outputName;

        public Builder(File outputDir) {
            this.outputDir = outputDir;
        }

        public Builder setCompressMode(int compressMode) {
            this.compressMode = compressMode;
            return this;
        }

        public Builder setOutputName(String outputName) {
            this.outputName = outputName;
            return this;
        }

        public Compressor build() {
            return new Compressor(this);
        }
    }
}
