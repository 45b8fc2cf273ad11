package com.obrovan.wireless.editor.v19;

/**
 * <p>多选插入后正在上传的图片：原图、压缩图路径与重试次数</p>
 */
class UploadingImage {
    private final String imageId;
    private final String originalPath;
    private final String compressedPath;
    private int retryCount;

    UploadingImage(String imageId, String originalPath, String compressedPath, int retryCount) {
        this.imageId = imageId;
        this.originalPath = originalPath;
        this.compressedPath = compressedPath;
        this.retryCount = retryCount;
    }

    public String getImageId() {
        return imageId;
    }

    public String getOriginalPath() {
        return originalPath;
    }

    public String getCompressedPath() {
        return compressedPath;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public void incrementRetryCount() {
        retryCount++;
    }
}
