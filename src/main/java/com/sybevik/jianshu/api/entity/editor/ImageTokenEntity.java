/*
 * Image token result with key, token, slug, filename and url, plus an error code and message.
 */
package com.sybevik.jianshu.api.entity.editor;

public class ImageTokenEntity {

    public int error_code = 0;
    public String error_message;

    public String key;
    public String token;
    public String slug;
    public String filename;
    public String url;

    /**
     * Success means error_code is 0, which is also its default when unset.
     */
    public boolean isSuccess(){
        return error_code == 0;
    }
}
