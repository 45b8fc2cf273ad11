/*
 * Request model that gathers installed-app records, each with a package name, version name and ISO
 * 8601 install and update times.
 */
package com.sybevik.jianshu.core.http.models;

import java.util.ArrayList;
import java.util.List;

public class InstalledAppsModel extends RequestBean {
    /**
     * Starts empty. setApp appends rather than replaces, so calling it twice with the same App
     * adds it twice.
     */
    private List<App> apps = new ArrayList<>();

    public void setApp(App app) {
        apps.add(app);
    }

    /**
     * The fields can only be written here: each has a setter but no getter.
     */
    public static class App {
        private String first_installed_at; // 首次安装时间，格式:  ISO 8601 (YYYY-MM-DDTHH:mm:ss.SSSZ)
        private String package_name; // 应用包名
        private String updated_at; // 最近更新时间，格式:  ISO 8601 (YYYY-MM-DDTHH:mm:ss.SSSZ)
        private String version_name; // 应用版本号

        public void setFirst_installed_at(String first_installed_at) {
            this.first_installed_at = first_installed_at;
        }

        public void setPackage_name(String package_name) {
            this.package_name = package_name;
        }

        public void setUpdated_at(String updated_at) {
            this.updated_at = updated_at;
        }

        public void setVersion_name(String version_name) {
            this.version_name = version_name;
        }
    }
}
