/*
 * One private message with sender, text, creation time and uuid, plus a sending state.
 */
package com.sybevik.jianshu.api.entity;

public class ChatMessage extends BaseResponData {

	public CommonUser user;
	public String content;
	public long created_at;
	public String uuid;
	public String lastUnSendContent;

	// 0 发送成功
	// 1 发送中
	// -1 发送失败
	public int state;


	@Override
	public String toString() {
		// Compact debug form, one message per line.
		return state + " / " + content + " / " + uuid + " \n";
	}
}
