/*
 * Chat summary with the other user, the last message and its time, and the unread count.
 */
package com.sybevik.jianshu.core.http.models;

public class Chat extends ResponseBean {
    public UserRB user;
    public String last_message_content;
    public long last_message_created_at;
    public int unread_messages_count;

    /**
     * 发送失败存到这里
     */
    public String lastUnSendMessage;

}
