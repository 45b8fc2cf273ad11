package com.sybevik.jianshu.entity;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

public class PushNote extends BaseResponData {
	private Object object = null;
	
	public static enum TYPE {
		note, 
	}
	public int notifyType;
	public String channel;
	public String source;
	public TYPE type;
	
	/**
	 * Returns null without data, or for raw data without a type. Raw data is re-read through Gson
	 * as Note when type is note.
	 */
	public Object getObject() {
		if (object == null) {
			return null;
		} else if (object instanceof BaseResponData) {
		} else if (type == null) {
			return null;
		} else {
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
