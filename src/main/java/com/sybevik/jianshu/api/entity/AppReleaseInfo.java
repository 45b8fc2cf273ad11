/*
 * Release details for an app build, with its link, SHA-256 string and build-change notify flag.
 */
package com.sybevik.jianshu.api.entity;

public class AppReleaseInfo extends BaseResponData{
    public long build;
    public String name;
    public String version;
    public String release_note;
    public String link;
    public String sha256;
    public boolean notify_build_change;
}
