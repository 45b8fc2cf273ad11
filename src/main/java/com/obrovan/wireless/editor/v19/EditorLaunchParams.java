/*
 * Wraps how the editor was launched, the original article and draft ids, and the draft entity
 * being edited. Flags 1 and 5 mean a new launch and get a fresh DraftV19Entity at construction;
 * other flags have no draft until setDraftEntity supplies one. Most readers and writers tolerate a
 * missing draft by returning defaults or doing nothing, and the id getters prefer the launch ids
 * over the entity's.
 */
package com.obrovan.wireless.editor.v19;

import android.text.TextUtils;

import com.sybevik.jianshu.core.http.models.editor.DraftV19Entity;

import jianshu.foundation.util.DateFormatUtil;
import jianshu.foundation.util.LogUtil;

/**
 * <p>对启动Editor的(启动方式,文章id,草稿id)封装</p>
 */
class EditorLaunchParams {
    private final String tag = EditorLaunchParams.class.getSimpleName();
    private final int launchFlag;
    private final long mOriginalArticleId;
    private final long mOriginalDraftId;
    private DraftV19Entity draftEntity;
    private long savedId;

    public EditorLaunchParams(int launchFlag, long originalArticleId, long originalDraftId) {
        this.launchFlag = launchFlag;
        this.mOriginalArticleId = originalArticleId;
        this.mOriginalDraftId = originalDraftId;
        if (launchFlag == 1 || launchFlag == 5) {
            //生成一个默认的新草稿
            draftEntity = new DraftV19Entity();
        }
    }

    public DraftV19Entity getDraftEntity() {
        return draftEntity;
    }

    public void setDraftEntity(DraftV19Entity draftEntity) {
        // Normalizes the scheduled time through DateFormatUtil on the given entity itself before
        // storing it, so the argument must not be null.
        draftEntity.schedule_publish_at = DateFormatUtil.normalizeTimestamp(draftEntity.schedule_publish_at);

        this.draftEntity = draftEntity;
    }

    public long getDraftId() {
        // A positive launch draft id wins; otherwise the entity's local _id is used, or 0 with no
        // entity. E.g. a launch with draft 12 gives 12, while a new launch gives the new entity's
        // _id.
        return mOriginalDraftId > 0 ? mOriginalDraftId : (draftEntity == null ? 0 : draftEntity._id);
    }

    public long getNotebookId() {
        return draftEntity == null ? 0 : draftEntity.getNotebookId();
    }

    public long getOriginalArticleId() {
        return mOriginalArticleId;
    }

    public long getScheduledPublishAt() {
        // -1 marks no scheduled time, which isScheduled relies on; it is also returned when there
        // is no draft.
        return draftEntity == null ? -1 : draftEntity.schedule_publish_at;
    }

    public boolean isPaid() {
        return draftEntity != null && draftEntity.paid;
    }

    public boolean isReprintable() {
        // Stored inverted: reprintable means forbid_reprintable is false.
        return draftEntity != null && !draftEntity.forbid_reprintable;
    }

    public boolean isScheduled() {
        return draftEntity != null && draftEntity.schedule_publish_at != -1;
    }

    public boolean isShared() {
        return draftEntity != null && draftEntity.shared;
    }

    public boolean isLaunchType4() {
        return launchFlag == 4;
    }

    public void setSavedId(long savedId) {
        this.savedId = savedId;
    }

    public long getSavedId() {
        return savedId;
    }

    public boolean isNewLaunch() {
        // Matches the flags that get a fresh draft in the constructor.
        return launchFlag == 1 ||
                launchFlag == 5;
    }

    public void setNotebookId(long notebookId) {
        if(draftEntity != null) {
            draftEntity.setNotebookId(notebookId);
        }
    }

    public void setEntityId(long id) {
        // Unlike the other setters, this does not check for a missing draft.
        draftEntity.id = id;
    }

    public boolean isLaunchType3() {
        return launchFlag == 3;
    }

    public boolean isLaunchType2() {
        return launchFlag == 2;
    }

    /**
     * @return true if the launch flag is 3 or 2
     */
    public boolean shouldUpdateOnSave() {
        boolean shouldUpdate = launchFlag == 3 ||
                launchFlag == 2;

        if (LogUtil.isEnabled()) {
            String message = "shouldExecuteUpdateWhenSaveArticleToServer return " + shouldUpdate;
        }
        return shouldUpdate;
    }

    @Override
    public String toString() {
        StringBuilder tempStringBuilder = new StringBuilder();
        tempStringBuilder.append("launchFlag ").append(launchFlag);
        tempStringBuilder.append(",mOriginalArticleId ").append(mOriginalArticleId);
        tempStringBuilder.append(",mOriginalDraftId ").append(mOriginalDraftId);
        if (draftEntity != null) {
            tempStringBuilder.append(", draftEntity ").append(draftEntity.toString());
        } else {
            tempStringBuilder.append(", draftEntity null");
        }

        return tempStringBuilder.toString();
    }

    public long getArticleId() {
        // Same preference as getDraftId but with the server id: a positive launch article id, else
        // the entity's id, else 0.
        return mOriginalArticleId > 0 ? mOriginalArticleId : (draftEntity == null ? 0 : draftEntity.id);
    }

    public void updateDraftMeta(long scheduledAt, boolean reprintable, boolean shared, boolean isMarkdown,String title, String content) {
        if (draftEntity != null) {
            // Only changes the draft when it exists; reprintable is stored inverted, and update_at
            // is stamped with the current time in milliseconds.
            draftEntity.schedule_publish_at = scheduledAt;
            draftEntity.shared = shared;
            draftEntity.forbid_reprintable = !reprintable;
            draftEntity.setMarkdown(isMarkdown);

            draftEntity.title = title;
            draftEntity.content = content;

            draftEntity.update_at = System.currentTimeMillis();
        }
    }

    public void updateTitleAndContent(String title, String content) {
        if (draftEntity != null) {
            draftEntity.title = title;
            draftEntity.content = content;
            draftEntity.update_at = System.currentTimeMillis();
        }
    }

    /**
     * Only for launch flags 1, 3 and 5: true when the flag is set and the content is empty.
     */
    public boolean shouldSkipEmptyCheck(boolean isEmpty, String content) {
        // Flags 1, 3 and 5 need both the isEmpty flag and null or empty content; every other flag
        // gets false.
        if (launchFlag == 1 || launchFlag == 3 ||
                launchFlag == 5) {
            return isEmpty && TextUtils.isEmpty(content);
        }
        return false;
    }

}
