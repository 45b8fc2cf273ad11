/*
 * Single chat message with sender, content, time, state and uuid.
 */
package com.sybevik.jianshu.core.http.models;

public class ChatMessage extends ResponseBean {

    public CommonUser user;
    public String content;
    public long created_at;
    public int state;
    public String warnning;

    public String uuid;
    public String lastUnSendContent;


    @Override
    public String toString() {
        // Debug text joining state, content and uuid with " / " and ending in a newline.
        return state + " / " + content + " / " + uuid + " \n";
    }
}
