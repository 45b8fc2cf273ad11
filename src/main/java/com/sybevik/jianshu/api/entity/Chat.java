/*
 * Conversation summary with the other user, unread count, last message details and
 * lastUnSendMessage text.
 */
package com.sybevik.jianshu.api.entity;

/**
 * 私信中的一条聊天记录
 */
public class Chat extends BaseResponData {

    public UserRB user;
    public int unread_messages_count;
    public long last_message_created_at;
    public String last_message_content;
    public String lastUnSendMessage;

}
