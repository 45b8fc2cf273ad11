package com.welvodor.overseas.ad.download;

import java.text.DecimalFormat;

/**
 * 下载类广告的应用信息
 */
public class ApkInfoHelper {

    /**
     * A byte count in its largest whole unit, e.g. 1536 -> "1.5 KB", 0 or less -> "0".
     */
    public static String readableFileSize(long size) {
        if (size <= 0) {
            return "0";
        }
        final String[] units = new String[]{"B", "KB", "MB", "GB", "TB"};
        int group = Math.min(units.length - 1, (int) (Math.log10(size) / Math.log10(1024)));
        return new DecimalFormat("#,##0.#").format(size / Math.pow(1024, group)) + " " + units[group];
    }

    /**
     * 应用名称、版本、开发者、权限、隐私协议和功能介绍
     */
    public static class ApkInfo {
        private String appName;
        private String versionName;
        private String authorName;
        private String apkSize;
        private String permissionUrl;
        private String privacyUrl;
        private String apkDescriptionUrl;

        public String getAppName() {
            return appName;
        }

        public void setAppName(String appName) {
            this.appName = appName;
        }

        public String getVersionName() {
            return versionName;
        }

        public void setVersionName(String versionName) {
            this.versionName = versionName;
        }

        public String getAuthorName() {
            return authorName;
        }

        public void setAuthorName(String authorName) {
            this.authorName = authorName;
        }

        public void setApkSize(String apkSize) {
            this.apkSize = apkSize;
        }

        public String getPermissionUrl() {
            return permissionUrl;
        }

        public void setPermissionUrl(String permissionUrl) {
            this.permissionUrl = permissionUrl;
        }

        public String getPrivacyUrl() {
            return privacyUrl;
        }

        public void setPrivacyUrl(String privacyUrl) {
            this.privacyUrl = privacyUrl;
        }

        public String getApkDescriptionUrl() {
            return apkDescriptionUrl;
        }

        public void setApkDescriptionUrl(String apkDescriptionUrl) {
            this.apkDescriptionUrl = apkDescriptionUrl;
        }
    }
}
