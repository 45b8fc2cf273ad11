/*
 * Holds a url and version string pair, with no behaviour.
 */
package com.sybevik.jianshu.api.entity.editor;

public class EditorV14Info {

    public String url;
    public String version;
}
