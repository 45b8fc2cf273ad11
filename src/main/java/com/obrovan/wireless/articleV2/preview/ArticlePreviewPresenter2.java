/*
 * Drives an article preview screen: it fetches the note's preview JSON, adds the current audio
 * playback status to it, parses it into an ArticlePreviewRB and passes both the raw JSON and the
 * bean to the view. It also restores a note from the recycle bin, deletes one permanently, or
 * updates a note, each time showing the view's progress indicator while the request runs. The view
 * is also the Activity used as the sender for BusinessBus posts. The parsed preview is kept so
 * getPreview can return it later.
 */
package com.obrovan.wireless.articleV2.preview;

import android.app.Activity;

import com.sybevik.jianshu.common.util.SafeToast;
import com.sybevik.jianshu.core.http.ApiManager;
import com.sybevik.jianshu.core.http.callback.DefaultHttpCallback;
import com.sybevik.jianshu.core.http.callback.HttpCallback;
import com.sybevik.jianshu.core.http.models.ArticlePreviewRB;
import com.sybevik.jianshu.core.http.models.ResponseBean;
import com.sybevik.jianshu.core.http.models.UpdatedNote;
import com.obrovan.article.R;
import com.obrovan.wireless.tracker.EventTracker;

import java.io.IOException;

import jianshu.foundation.bus.BusinessBus;
import jianshu.foundation.util.GsonUtil;
import jianshu.foundation.util.JsonUtil;

import okhttp3.ResponseBody;

import org.json.JSONObject;

/**
 * 文章预览
 */
public class ArticlePreviewPresenter2 implements ArticlePreviewPresenter {

    /**
     * Note loaded by loadPreview; the delete, restore and update methods use the id passed to
     * them, not this field.
     */
    private long noteId;
    private ArticlePreviewView view;
    /**
     * Null until a preview has been parsed; a failed load leaves it null.
     */
    private ArticlePreviewRB preview;
    private Activity activity;

    public ArticlePreviewPresenter2(long noteId, ArticlePreviewView view) {
        this.noteId = noteId;
        this.view = view;
        // The view must itself be an Activity or this cast throws ClassCastException; the Activity
        // is the sender for the BusinessBus posts in loadPreview.
        this.activity = (Activity) view;
    }

    public void deleteNoteInRecycleBinComplete(long noteId) {

        // An id of -1 sends no request and shows no progress.
        if (noteId != -1) {
            view.showProgress();
            ApiManager.getInstance().deleteNoteForever(noteId, new DefaultHttpCallback<ResponseBean>() {

                @Override
                public void onCompleted() {
                    view.hideProgress();
                }

                @Override
                public void onSuccess(ResponseBean result) {
                    // On success the user sees a toast, the screen finishes with a result, and the
                    // event is logged with the view's context.
                    SafeToast.showShort(view.getContext(), view.getContext().getString(R.string.has_deleted));
                    view.finishWithResult();
                    EventTracker.trackEventAndLog(view.getContext(), "delete_note_forever");
                }
            });
        }

    }

    public void loadPreview() {
        ApiManager.getInstance().getArticlePreview(noteId, (HttpCallback) new DefaultHttpCallback<ResponseBody>() {
            @Override
            public void onFailure(int errorCode, String message) {
                // The default failure handling runs first, then the view shows its empty state.
                super.onFailure(errorCode, message);
                view.onLoadEmpty();
            }

            @Override
            public void onSuccess(ResponseBody result) {
                JSONObject jsonObject = null;
                try {
                    // If reading the body fails, jsonObject stays null and the view is told the
                    // preview is empty.
                    jsonObject = JsonUtil.parseJson(result.string());
                } catch (IOException e) {
                    e.printStackTrace();
                    view.onLoadEmpty();
                }

                if (jsonObject != null) {
                    // 如果是语音
                    JSONObject audio = JsonUtil.getJsonObject("audio", jsonObject);
                    // The status is added only when the preview has an audio object and the bus
                    // reports that audio's id as the one now playing; otherwise the JSON stays as
                    // returned.
                    if (audio != null && (Boolean) BusinessBus.post(activity, "audio/is_current_play_audio_by_id", JsonUtil.getLong("id", audio))) {
                        // The player's current status is written into the audio object as "status"
                        // and the object is stored back under "audio", so the raw JSON and the
                        // parsed bean both carry the playback state.
                        JsonUtil.putInt("status", ((Integer) BusinessBus.post(activity, "audio/get_current_play_status")).intValue(), audio);
                        JsonUtil.putValue("audio", audio, jsonObject);
                    }

                    // The view receives the changed JSON, which matches the bean parsed from it.
                    String json = jsonObject.toString();
                    preview = GsonUtil.fromJson5(json, ArticlePreviewRB.class);

                    view.onArticleLoaded(json, preview);
                }

            }
        });
    }

    /**
     * Returns the last parsed preview, or null if no load has succeeded yet.
     */
    public ArticlePreviewRB getPreview() {
        return preview;
    }

    public void restoreNoteFromRecycleBin(long noteId) {

        // Same -1 guard as deletion: no progress and no request for that id.
        if (noteId != -1) {
            view.showProgress();
            ApiManager.getInstance().restoreNote(noteId, new DefaultHttpCallback<ResponseBean>() {

                @Override
                public void onCompleted() {
                    view.hideProgress();
                }

                @Override
                public void onSuccess(ResponseBean result) {
                    SafeToast.showShort(view.getContext(), view.getContext().getString(R.string.has_restored));
                    view.finishWithResult();
                    EventTracker.trackEventAndLog(view.getContext(), "restore_note");
                }
            });
        }
    }

    @Override
    public void start() {
        // Starting the presenter loads the preview.
        loadPreview();
    }

    public void updateNoteState(final long noteId) {
        view.showProgress();
        // The id is sent as a string; on success the view is told that publishing finished for
        // that id, and onCompleted hides the progress.
        ApiManager.getInstance().updateNote(String.valueOf(noteId), new DefaultHttpCallback<UpdatedNote>() {
            @Override
            public void onSuccess(UpdatedNote result) {
                view.onPublishFinished(noteId, true);
            }

            @Override
            public void onCompleted() {
                view.hideProgress();
            }

            @Override
            public void onFailure(int errorCode, String message) {
                super.onFailure(errorCode, message);
            }
        });
    }
}
