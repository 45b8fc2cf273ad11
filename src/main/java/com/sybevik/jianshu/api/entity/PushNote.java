/*
 * Push payload whose object is resolved lazily into a typed value, chosen by type, on first
 * access.
 */
package com.sybevik.jianshu.api.entity;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

public class PushNote extends BaseResponData {
	public static enum TYPE{note};
	
	public TYPE type;
	private Object object;
	public String source;
	
	/* 表现形式 对应的数值表示 */
	public int notifyType;
	public String channel;

	/**
	 * A null object is replaced by a bare Object, and a BaseResponData is returned unchanged. Any
	 * other value is turned back into JSON and parsed as Note when type is note, and the result
	 * replaces the raw value. If type is null or parsing fails, the raw value is kept.
	 */
	public Object getObject() {
		if(object == null){
			object = new Object();
		}else if(object instanceof BaseResponData){
			return object;
		}else if(type != null){
			Gson gson = new Gson();
			String jsonItem = gson.toJson(object);
			try {
				switch (type) {
				case note:
					object = gson.fromJson(jsonItem, Note.class);
					break;
				}
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			}
		}
		return object;
	}

	public void setObject(Object object) {
		this.object = object;
	}
}
