/*
 * Deprecated model of an article being edited. It turns its fields into string form parameters for
 * two requests. Publishing sends note_type and the visibility flag under "publicize". Updating
 * omits note_type and sends the flag under "public".
 */
package com.sybevik.jianshu.api.entity;

import java.io.Serializable;
import java.util.HashMap;

import jianshu.foundation.util.Logger;

@Deprecated
public class EditorBody implements Serializable
{
	/**
	 * Both id and _id default to -1 and neither is used by the parameter builders below.
	 */
	public long id = -1;
	
	public long user_id = -1;
	
	/**
	 * 文章标题
	 */
	public String title="";
	
	/**
	 * 文章内容
	 */
	public String content="";
	
	/**
	 * 所属文章本
	 */
	public Notebook notebook = new Notebook();
	
	/**
	 * 笔记类型
	 */
	public NOTE_TYPE note_type = NOTE_TYPE.plain;
	
	/**
	 * 修改时间
	 */
	public long update_ts;
	
	/**
	 * 是否公开
	 */
	public boolean shared = true;
	
	public long _id = -1;
	
	/**
	 * With title "A", notebook id 7, markdown and shared true, the result is title=A, content,
	 * notebook_id=7, note_type=markdown and publicize=true; an unset notebook gives
	 * notebook_id=-1.
	 */
	public HashMap<String, String> getPublishPostParams()
	{
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("title", this.title);
		params.put("content", this.content);
		params.put("notebook_id", this.notebook.id+"");
		params.put("note_type", note_type.name());
		params.put("publicize", String.valueOf(this.shared));
		
		Logger.log(this, "  editor post params = "+params);
		
		return params;
	}
	
	public HashMap<String, String> getUpdatePutParams()
	{
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("title", this.title);
		params.put("content", this.content);
		params.put("notebook_id", this.notebook.id+"");
		// The key differs from the "publicize" key used when publishing, and note_type is not sent
		// at all.
		params.put("public", String.valueOf(this.shared));
		
		Logger.log(this, "  editor update params = "+params);
		
		return params;
	}
	
	public enum NOTE_TYPE
	{
		plain,
		markdown;
	}
	
	/**
	 * This is a non-static inner class, so a Notebook can only be created through an EditorBody
	 * instance, as the notebook field initializer does.
	 */
	public class Notebook implements Serializable
	{
		public long id = -1;
		public String name;
	}
}
