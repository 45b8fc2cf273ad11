/*
 * Conversation summary: the other user, the unread count and the last message, plus a locally kept
 * unsent draft.
 */
package com.sybevik.jianshu.entity;

public class Chat extends BaseResponData {
	public UserRB user;
	public int unread_messages_count;
	public long last_message_created_at;
	public String last_message_content;

	//自己添加的属性
	public String lastUnSendMessage;
}
