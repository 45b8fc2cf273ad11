/*
 * Holds an editable note's fields and turns them into string-keyed request parameter maps.
 * toEditorBody fills only the id, shared flag and notebook from a PublishNotes. The publish map
 * adds notebook, note type and publicize keys on top of the title, content and reprintable keys
 * that the update map also sends.
 */
package com.sybevik.jianshu.core.http.models;

import java.io.Serializable;
import java.util.HashMap;

import jianshu.foundation.util.LogUtil;

public class EditorBody implements Serializable {

    /**
     * -1 means no id has been assigned yet.
     */
    public long id = -1;
    public long user_id = -1;
    public String title = "";
    public String content = "";

    public Notebook notebook = new Notebook();
    public enum NOTE_TYPE {
        plain,
        markdown
    }

    /**
     * Only id, shared and notebook are copied; title, content and the remaining fields keep their
     * defaults.
     */
    public static EditorBody toEditorBody(PublishNotes publishNotes) {
        EditorBody editorBody = new EditorBody();
        editorBody.id = publishNotes.getNoteId();
        editorBody.shared = publishNotes.getNote().isShared();
        editorBody.notebook = publishNotes.getNote().getNotebook();
        return editorBody;
    }

    public NOTE_TYPE note_type = NOTE_TYPE.plain;
    public boolean forbid_reprintable;
    // 发布到官网
    public boolean shared = true;

    public long update_ts;
    public long _id = -1;

    public HashMap<String, String> getPublishPostParams() {
        HashMap<String, String> params = new HashMap<>();
        params.put("title", title);
        params.put("content", content);

        // reprintable is the inverse of forbid_reprintable, so the default false sends "true".
        params.put("reprintable", String.valueOf(!forbid_reprintable));
        // notebook_id is sent only for a positive id; 0 or a negative id leaves the key out
        // entirely.
        if (notebook.id > 0) {
            params.put("notebook_id", notebook.id + "");
        }
        params.put("note_type", note_type.name());
        // publicize carries the shared flag, which is true unless changed.
        params.put("publicize", String.valueOf(shared));
        LogUtil.logDebugFor(this, "  editor post params = " + params);
        return params;
    }

    /**
     * Unlike the publish map, this map has no notebook_id, note_type or publicize keys.
     */
    public HashMap<String, String> getUpdatePutParams() {
        HashMap<String, String> params = new HashMap<>();
        params.put("title", title);
        params.put("content", content);

        params.put("reprintable", String.valueOf(!forbid_reprintable));
        LogUtil.logDebugFor(this, "  editor update params = " + params);
        return params;
    }

}
