/*
 * Converts between the greenDAO Article and Draft entities and the network and editor models. The
 * methods that write Draft or Article fill the object passed in and return that same object, so a
 * caller can pass a loaded row to update or a fresh instance to insert; each such write stamps the
 * current user id and the current time. The Draft readers treat null differently:
 * draft2DraftV19Entity returns an empty entity, while draft2EditorBody returns null.
 */
package com.sybevik.jianshu.core.db.helper;

import android.text.TextUtils;

import com.sybevik.jianshu.core.db.entity.Article;
import com.sybevik.jianshu.core.db.entity.Draft;
import com.sybevik.jianshu.core.http.models.CommonNote;
import com.sybevik.jianshu.core.http.models.EditorBody;
import com.sybevik.jianshu.core.http.models.Notebook;
import com.sybevik.jianshu.core.http.models.ResponseBean;
import com.sybevik.jianshu.core.http.models.editor.DraftV19Entity;
import com.sybevik.jianshu.core.user.UserSessionManager;

import jianshu.foundation.util.JsonUtil;

import org.json.JSONObject;

class DbEntityConvertHelper {

    /**
     * ExpiredTime is reset to now on every save, which is the ordering clearOldArticles uses to
     * decide which rows to keep.
     */
    static Article articleNote2DbArticle(Article article, JSONObject response) {
        long id = JsonUtil.getLong("id", response);
        //create database data model
        article.setUserId(UserSessionManager.getInstance().getCurrentUserId());
        article.setArticleId(String.valueOf(id));
        // The whole response JSON is stored as text and returned as-is by asyncQuery.
        article.setArticleInfo(response.toString());
        article.setExpiredTime(System.currentTimeMillis());
        return article;
    }

    static Article articleNote2DbArticle(JSONObject response) {
        Article article = new Article();
        // A new row's primary key is the current time in milliseconds rather than a key assigned
        // by the database.
        article.setId(System.currentTimeMillis());
        return articleNote2DbArticle(article, response);
    }

    static CommonNote draft2CommonNote(Draft draft) {
        CommonNote note = new CommonNote();
        note._id = draft.getId();
        note.id = draft.getDraftId();
        note.title = draft.getTitle();
        note.shared = draft.getShared();
        note.content_updated_at = draft.getUpdateAt();
        note.notebook_id = draft.getNoteBookId();

        // A null or empty edit type leaves the note's markdown flag as it is; otherwise markdown
        // is true only for exactly "markdown".
        if (!TextUtils.isEmpty(draft.getEditType()))
            note.setMarkdown(draft.getEditType().equals("markdown"));

        return note;
    }

    static DraftV19Entity draft2DraftV19Entity(Draft draft) {
        DraftV19Entity draftEntity = new DraftV19Entity();
        // With a null draft, every field keeps its default value.
        if (draft != null) {
            draftEntity._id = draft.getId();
            draftEntity.id = draft.getDraftId();
            draftEntity.userId = draft.getUserId();
            draftEntity.content = draft.getContent();
            draftEntity.note_type = draft.getEditType();
            draftEntity.shared = draft.getShared();
            draftEntity.forbid_reprintable = draft.getForbid_reprintable();
            draftEntity.schedule_publish_at = draft.getSchedule_publish_at();
            draftEntity.update_at = draft.getUpdateAt();
            draftEntity.title = draft.getTitle();
            draftEntity.setNotebookId(draft.getNoteBookId());
        }
        return draftEntity;
    }

    static EditorBody draft2EditorBody(Draft draft) {
        if (draft == null) {
            return null;
        }
        EditorBody draftEntity = new EditorBody();
        draftEntity._id = draft.getId();
        draftEntity.id = draft.getDraftId();
        draftEntity.content = draft.getContent();
        draftEntity.update_ts = draft.getUpdateAt();
        draftEntity.title = draft.getTitle();
        draftEntity.shared = draft.getShared();
        draftEntity.forbid_reprintable = draft.getForbid_reprintable();
        draftEntity.user_id = draft.getUserId();
        // Only the exact string "plain" maps to plain; anything else, including null, "" or
        // "markdown", maps to markdown.
        if (!TextUtils.isEmpty(draft.getEditType()) && draft.getEditType().equals("plain")) {
            draftEntity.note_type = EditorBody.NOTE_TYPE.plain;
        } else {
            draftEntity.note_type = EditorBody.NOTE_TYPE.markdown;
        }
        draftEntity.notebook.id = draft.getNoteBookId();
        return draftEntity;
    }

    static Draft editorBody2Draft(Draft draft, EditorBody entity) {
        Draft mDraft = draft;
        mDraft.setDraftId(entity.id);
        mDraft.setUserId(UserSessionManager.getInstance().getCurrentUserId());
        mDraft.setTitle(entity.title);
        // The enum's name, such as "plain", is stored, and draft2EditorBody reads that same string
        // back.
        mDraft.setEditType(entity.note_type.name());
        mDraft.setContent(entity.content);
        mDraft.setShared(entity.shared);
        mDraft.setForbid_reprintable(entity.forbid_reprintable);
        // UpdateAt is set to the save time, and this is the value queryAll sorts on.
        mDraft.setUpdateAt(System.currentTimeMillis());
        ResponseBean notebook = entity.notebook;
        // The same notebook field is read through two types; a null notebook stores id 0 and name
        // "".
        mDraft.setNoteBookId(notebook == null ? 0 : notebook.id);
        Notebook notebook2 = entity.notebook;
        mDraft.setNoteBookName(notebook2 == null ? "" : notebook2.name);

        return mDraft;
    }

    static Draft v19Entity2Draft(Draft draft, DraftV19Entity entity) {
        Draft mDraft = draft;
        mDraft.setDraftId(entity.id);
        mDraft.setUserId(UserSessionManager.getInstance().getCurrentUserId());
        mDraft.setTitle(entity.title);
        // The V19 note_type string is stored unchanged, with no mapping.
        mDraft.setEditType(entity.note_type);
        mDraft.setContent(entity.content);
        mDraft.setShared(entity.shared);
        mDraft.setForbid_reprintable(entity.forbid_reprintable);
        mDraft.setSchedule_publish_at(entity.schedule_publish_at);
        mDraft.setUpdateAt(System.currentTimeMillis());
        // The id comes from getNotebookId, while the name comes from the notebook field, and a
        // null notebook gives "".
        mDraft.setNoteBookId(entity.getNotebookId());
        DraftV19Entity.NoteBook notebook = entity.notebook;
        mDraft.setNoteBookName(notebook == null ? "" : notebook.name);

        return mDraft;
    }
}
