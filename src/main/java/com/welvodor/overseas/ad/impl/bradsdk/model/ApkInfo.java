package com.welvodor.overseas.ad.impl.bradsdk.model;

/**
 * 一个下载任务: the APK's URL, file name, package and how far the download got.
 */
public class ApkInfo {
    private String downloadUrl;
    private String fileName;
    private String packageName;
    private int length;
    private int finishedProgress;
    private boolean stop;
    private boolean downLoading;

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public int getFinishedProgress() {
        return finishedProgress;
    }

    public void setFinishedProgress(int finishedProgress) {
        this.finishedProgress = finishedProgress;
    }

    public boolean isStop() {
        return stop;
    }

    public void setStop(boolean stop) {
        this.stop = stop;
    }

    public void setDownLoading(boolean downLoading) {
        this.downLoading = downLoading;
    }

    /**
     * Finished when the downloaded bytes reach the file's length.
     */
    public boolean isDownloadFinish() {
        return length > 0 && finishedProgress >= length;
    }
}
