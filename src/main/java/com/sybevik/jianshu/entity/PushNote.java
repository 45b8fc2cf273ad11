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
	 * Never returns null. Raw data is re-read through Gson as Note when type is note. type must be
	 * set, because switching on null throws.
	 */
	public Object getObject() {
		if (object == null) {
			object = new Object();
		} else if (object instanceof BaseResponData) {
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
