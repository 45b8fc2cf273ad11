/*
 * One chat message with sender, time, uuid and a state int; toString prints state, content and
 * uuid on one line.
 */
package com.sybevik.jianshu.entity;

public class ChatMessage extends BaseResponData {
	public long created_at;
	public String content;
	public CommonUser user;

	public String uuid;
	public int state;

	//自己添加的属性
	public String lastUnSendContent;

	@Override
	public String toString() {
		return state + " / " + content + " / " + uuid + " \n";
	}
}
