/*
 * Plain holder for an editor url and version, both public and null until assigned.
 */
package com.sybevik.jianshu.core.http.models.editor;

public class EditorV14Info {
    public String url;
    public String version;
}
