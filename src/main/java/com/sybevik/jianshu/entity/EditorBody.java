/*
 * Editable note state that builds the request parameter maps for publishing a note and for
 * updating it. Ids default to -1 and the note type defaults to plain.
 */
package com.sybevik.jianshu.entity;

import java.io.Serializable;
import java.util.HashMap;

import jianshu.foundation.util.Logger;

@Deprecated
public class EditorBody implements Serializable {


	public long id = -1;
	public String title = "";
    public String content = "";
	public EditorBody.Notebook notebook = new EditorBody.Notebook();
	public EditorBody.NOTE_TYPE note_type= NOTE_TYPE.plain;
	public boolean shared = true;

	public long _id = -1;
    public long update_ts;

	public class Notebook implements Serializable {
		public long id = -1;
		public String name;
	}
	public enum NOTE_TYPE {
		plain, markdown
	};

	/**
	 * With the defaults, the map holds notebook_id "-1", note_type "plain" and publicize "true".
	 * The shared flag becomes the publicize value as "true" or "false".
	 */
	public HashMap<String, String> getPublishPostParams() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("title", this.title);
		map.put("content", this.content);
        map.put("notebook_id", this.notebook.id + "");
        map.put("note_type", this.note_type.name());
		map.put("publicize", String.valueOf(this.shared));
		Logger.log(this, "  editor post params = " + map);
		return map;
	}

	/**
	 * Unlike the publish map, this one omits note_type and sends shared under the key "public"
	 * instead of "publicize".
	 */
	public HashMap<String, String> getUpdatePutParams() {
		HashMap<String, String> map = new HashMap<>();
		map.put("title", this.title);
		map.put("content", this.content);
		map.put("notebook_id", this.notebook.id + "");
		map.put("public", String.valueOf(this.shared));
		Logger.log(this,  "  editor update params = " + map);
		return map;
	}

}
