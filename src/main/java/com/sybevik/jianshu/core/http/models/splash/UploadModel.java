/*
 * Tracks one file to upload together with its feedback token: the original path and, once set, a
 * compressed path. getFilePath prefers the compressed path when it is non-empty. Token and key are
 * read through the FeedbackToken. getCompressInfo reports how much compression saved.
 */
package com.sybevik.jianshu.core.http.models.splash;

import android.text.TextUtils;

import com.sybevik.jianshu.core.http.models.FeedbackToken;

import java.io.File;
import java.util.Locale;

public class UploadModel {
    public FeedbackToken feedbackToken;
    public String originFile;
    public String compressedFile;

    public UploadModel(FeedbackToken feedbackToken, String originFile) {
        this.feedbackToken = feedbackToken;
        this.originFile = originFile;
    }

    public String getFilePath() {
        return TextUtils.isEmpty(compressedFile) ? originFile : compressedFile;
    }

    public String getToken() {
        return feedbackToken.getToken();
    }

    public String getKey() {
        return feedbackToken.getKey();
    }

    public void setCompressedFile(String compressedFile) {
        this.compressedFile = compressedFile;
    }

    /**
     * Thresholds use strict greater-than, so exactly 1024 prints "1024Byte" while 1536 prints
     * "1.50KB". Larger units divide as floats and round to two decimals in the default locale.
     */
    private String sizeToString(long size) {
        if (size > 1024L * 1024 * 1024) {
            return String.format(Locale.getDefault(), "%.2fGB", size * 1f / (1024L * 1024 * 1024));
        } else if (size > 1024L * 1024) {
            return String.format(Locale.getDefault(), "%.2fMB", size * 1f / (1024 * 1024));
        } else if (size > 1024L) {
            return String.format(Locale.getDefault(), "%.2fKB", size * 1f / (1024));
        } else {
            return String.format(Locale.getDefault(), "%dByte", size);
        }
    }

    /**
     * The ratio is the share of the original size saved: (origin − after) / origin × 100. For
     * example, 1024000 bytes reduced to 256000 gives 75.00%. An empty compressed path counts as 0
     * bytes, giving 100%.
     */
    public String getCompressInfo() {
        long originSize = TextUtils.isEmpty(originFile) ? 0 : new File(originFile).length();
        long afterSize = TextUtils.isEmpty(compressedFile) ? 0 : new File(compressedFile).length();

        return "压缩率：" + String.format(Locale.getDefault(), "%.2f%%", (originSize - afterSize) * 1f / originSize * 100) + ", (" + sizeToString(afterSize) + "/" + sizeToString(originSize) + ")";

    }

    public String getOriginFile() {
        return originFile;
    }
}
