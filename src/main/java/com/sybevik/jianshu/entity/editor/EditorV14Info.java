/*
 * Holds a URL and version string pair for the editor.
 */
package com.sybevik.jianshu.entity.editor;

public class EditorV14Info {
    public String url;
    public String version;
}
