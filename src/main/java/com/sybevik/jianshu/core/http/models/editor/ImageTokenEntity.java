/*
 * Result of an image-token request: error fields, key, token, filename, slug and url, where
 * isSuccess reports success only when error_code is 0.
 */
package com.sybevik.jianshu.core.http.models.editor;

public class ImageTokenEntity {
    /**
     * Defaults to 0, so an instance whose code is never set reports success.
     */
    public int error_code = 0;
    public String error_message;
    public String key;
    public String token;
    public String filename;
    public String slug;
    public String url;

    public boolean isSuccess() {
        return error_code == 0;
    }
}
