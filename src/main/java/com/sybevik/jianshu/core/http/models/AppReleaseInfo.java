/*
 * Server release details: version, build number, name, link, release notes, change-notify flag and
 * SHA-256 digest.
 */
package com.sybevik.jianshu.core.http.models;


public class AppReleaseInfo extends ResponseBean {

    public String version;
    public long build;
    public String name;
    public String link;
    public String release_note;
    public boolean notify_build_change;
    public String sha256;
}
