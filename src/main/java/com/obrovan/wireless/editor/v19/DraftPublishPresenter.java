/*
 * Drives the note editor: loads a draft from the local store, the server, or content handed over
 * at launch type 5; saves edits locally; publishes or syncs notes to the server; and uploads
 * images. Results go back as calls on the view, whose Activity cast serves toasts and navigation.
 * The EditorLaunchParams in state is built from the launch type and ids and holds the draft
 * entity. Once saved is set by a discard, delete or successful publish, updateAndSave does
 * nothing. Uploads run uploadImages, ImageTokenCallback, optionally CompressCallback, then
 * uploadImage, whose listeners feed updateUploadProgress.
 */
package com.obrovan.wireless.editor.v19;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.sybevik.jianshu.common.AppContext;
import com.sybevik.jianshu.common.rxjava.events.NoteListRefreshEvent;
import com.sybevik.jianshu.common.rxjava.events.OnEditorNoteChangedEvent;
import com.sybevik.jianshu.common.util.ImageFileUtils;
import com.sybevik.jianshu.common.util.SafeToast;
import com.sybevik.jianshu.core.db.helper.ArticleDraftDaoHelper;
import com.sybevik.jianshu.core.http.ApiManager;
import com.sybevik.jianshu.core.http.HttpClientManager;
import com.sybevik.jianshu.core.http.callback.BaseResponseObserver;
import com.sybevik.jianshu.core.http.callback.DefaultHttpCallback;
import com.sybevik.jianshu.core.http.error.Error;
import com.sybevik.jianshu.core.http.models.CheckPublishNoteStateModel;
import com.sybevik.jianshu.core.http.models.PublishNotes;
import com.sybevik.jianshu.core.http.models.ResponseBean;
import com.sybevik.jianshu.core.http.models.editor.DraftV19Entity;
import com.sybevik.jianshu.core.http.models.h5.OpenEditorH5Obj;
import com.sybevik.jianshu.core.logging.LogReporter;
import com.sybevik.jianshu.core.utils.JshuLocationManager;
import com.sybevik.jianshu.jseditor.R;
import com.obrovan.jshulib.utils.UploadImageUtil;
import com.obrovan.wireless.cache.OpenEditorStore;
import com.obrovan.wireless.cache.StringCache;
import com.obrovan.wireless.error.ErrorCodeMapper;
import com.obrovan.wireless.tracker.EventTracker;

import f.j.a.c.g;
import f.j.a.c.h;
import f.j.a.c.i;
import f.j.a.c.l;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Consumer;
import io.reactivex.observers.DefaultObserver;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import jianshu.foundation.AppState;
import jianshu.foundation.bus.BusinessBus;
import jianshu.foundation.debug.BuildTypeChecker;
import jianshu.foundation.event.EventBus;
import jianshu.foundation.event.RxSchedulers;
import jianshu.foundation.util.GsonUtil;
import jianshu.foundation.util.LogUtil;
import jianshu.foundation.util.NetworkUtil;
import jianshu.foundation.util.ThreadUtil;

import org.json.JSONObject;

public class DraftPublishPresenter implements EditorV19Presenter, EditorPresenter {
    /**
     * Log tag for this presenter's LogUtil calls, including those from its upload listeners;
     * publishing and location logs use their own tags.
     */
    private static final String logTag = "c";
    EditorV19View view;
    /**
     * The view cast to Activity; used to post navigation through BusinessBus and as the context
     * for upload-failure toasts.
     */
    private Activity activity;
    private EditorLaunchParams state;

    /**
     * When true, UploadCancelChecker reports every upload as cancelled, whatever its url; this
     * class only reads it.
     */
    private boolean cancelled = false;

    /**
     * Editor urls passed to cancelUpload. Entries are only ever added, so a url cancelled once
     * stays cancelled for any later upload under the same url.
     */
    private Set<String> cancelledKeys = new HashSet<>();

    /**
     * Set just before a local draft is deleted, and after a publish that returned a positive id;
     * from then on updateAndSave does nothing, so the deleted or published draft is not saved back
     * to the store.
     */
    private boolean saved = false;
    /**
     * Counts save failures other than OutOfMemoryError; saveDraft uses it to throttle the failure
     * toast.
     */
    private int saveErrorCount = 0;
    /**
     * Assigned only when the launch type is 5 and otherwise left at 0; start() compares it to 5 to
     * show the handed-over content at once.
     */
    private int publishType;
    /**
     * Stays -1 unless a type 5 launch supplies a collection id; getSourceId returns it.
     */
    private long collectionId = -1;

    /**
     * Posts the route to the private-note screen, then finishes the editor; with no activity
     * neither happens.
     */
    private void startPrivateNote() {
        if (activity != null) {
            BusinessBus.post(activity, "mainApps/startPrivateNote");
            view.finish();
        }
    }

    /**
     * Blocks the calling thread for 5 ms; every caller invokes it right after setting saved and
     * before a local draft delete. An interrupt is only printed.
     */
    private void pauseBriefly() {
        try {
            TimeUnit.MILLISECONDS.sleep(5);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public DraftV19Entity getDraft() {
        return state.getDraftEntity();
    }

    /**
     * Reads the notebook id in state, the value setDraftId writes; the local store's draft id
     * comes from getLocalDraftId instead.
     */
    public long getDraftId() {
        return state.getNotebookId();
    }

    public long getDraftUpdateTime() {
        return state.getOriginalArticleId();
    }

    public long getSourceId() {
        return collectionId;
    }

    public boolean isEditingDraft() {
        return state.isLaunchType4();
    }

    public boolean isNewNote() {
        return state.isNewLaunch();
    }

    public boolean isPublishedNote() {
        return state.isLaunchType3();
    }

    public boolean isPublishing() {
        return state.isLaunchType2();
    }

    public boolean isPaidNote() {
        return state.isPaid();
    }

    /**
     * A new note is not on the server yet: removeNote does nothing for it.
     */
    @Override
    public boolean shouldHideDelete() {
        return state.isNewLaunch();
    }

    @Override
    public boolean isPaidArticle() {
        return isPaidNote();
    }

    /**
     * A note already public is not published again as a paid one.
     */
    @Override
    public boolean shouldHidePublishPaid() {
        return state.isShared();
    }

    /**
     * The view must also be an Activity, since it is cast here. state is built from the launch
     * type and both ids before the type 5 branch reads its draft entity.
     */
    public DraftPublishPresenter(EditorV19View view, int type, long notebookId, long draftId) {
        this.view = view;
        activity = (Activity) view;
        state = new EditorLaunchParams(type, notebookId, draftId);

        // Type 5 copies title, content and collection id from the object held by OpenEditorStore,
        // but only when the draft entity, that object and its args are all non-null; otherwise
        // nothing is copied.
        if (type == 5) {
            OpenEditorH5Obj openEditorJumpObj = OpenEditorStore.getInstance().getOpenEditorObj();

            if ((state.getDraftEntity() != null) && (openEditorJumpObj != null) && (openEditorJumpObj.getArgs() != null)) {
                // The view's isMarkdownMode() picks between the markdown copy (true) and the
                // rich-text copy (false) of the supplied content.
                state.getDraftEntity().content = this.view.isMarkdownMode() ? openEditorJumpObj.getArgs().getMarkdownContent() : openEditorJumpObj.getArgs().getRichTextContent();
                state.getDraftEntity().title = openEditorJumpObj.getArgs().getTitle();

                collectionId = openEditorJumpObj.getArgs().getCollectionId();
            }
            // Set for every type 5 launch, even when nothing was copied above.
            publishType = type;
        }
    }

    /**
     * Chooses the load path from the launch kind: a new note is first written to the local store,
     * kind 4 reads the local draft by its draft id, kinds 2 and 3 fetch the remote draft by
     * article id, and any other kind loads nothing.
     */
    @Override
    public void start() {
        if (state.isNewLaunch()) {
            LogUtil.logInfo(logTag, "type new and start save draft");
            // hideProgress false: this first save neither hides progress nor calls
            // onSaveDraftComplete; only a type 5 launch then shows content straight away.
            saveDraft(state.getDraftEntity(), false);
            if (5 == publishType) {
                view.onDraftLoaded(state.getScheduledPublishAt(), state.isReprintable(), true, view.isMarkdownMode(), state.getDraftEntity().title, state.getDraftEntity().content);
            }
        } else if (state.isLaunchType4()) {
            loadLocalDraft(state.getDraftId());
        } else if (state.isLaunchType2() || state.isLaunchType3()) {
            loadRemoteDraft(state.getArticleId());
        }
    }

    public boolean isSharedDraft() {
        return state.isScheduled();
    }

    public boolean isSyncedDraft() {
        return state.isShared();
    }

    public void checkPublishState() {
        // Asks the server for the publish state; a non-null model goes to showPublishState, and an
        // error is left to BaseResponseObserver.
        HttpClientManager
                .getApiService()
                .checkPublishNoteState()
                .compose(RxSchedulers.applySchedulers())
                .compose(HttpClientManager.wrapResponse())
                .subscribe(new BaseResponseObserver<CheckPublishNoteStateModel>() {
                    @Override
                    public void onSuccess(CheckPublishNoteStateModel checkPublishNoteStateModel) {
                        if (checkPublishNoteStateModel != null)
                            view.showPublishState(checkPublishNoteStateModel);
                    }

                    @Override
                    public void onError(int code, String msg, List<Error> errorBean) {
                        super.onError(code, msg, errorBean);
                    }
                });
    }

    /**
     * Fetches the draft by article id and stores the reply in state even when it is null. A null
     * reply or a failed request tells the view the draft did not load, with schedule -1 and empty
     * title and content.
     */
    private void loadRemoteDraft(long articleId) {
        view.showProgress();
        ApiManager.getDraft(articleId, new DefaultHttpCallback<DraftV19Entity>() {
            @Override
            public void onSuccess(DraftV19Entity entity) {
                state.setDraftEntity(entity);
                if (entity != null) {
                    // Only a note_type equal to markdown selects markdown mode; any other value,
                    // null included, means rich text.
                    boolean isMarkdown = "markdown".equals(entity.note_type);
                    String content = entity.content;
                    if (!TextUtils.isEmpty(content)) {
                        // prepend an empty paragraph when the content starts with an image block
                        if (entity.content.startsWith("<div class=\"image-package\">")) {
                            entity.content = "<p><br></p>" + content;
                        }
                    }
                    // The view receives the inverse of forbid_reprintable as its reprintable flag.
                    view.onDraftLoaded(entity.schedule_publish_at, !entity.forbid_reprintable, true, isMarkdown, entity.title, entity.content);
                    // Only notes not yet shared trigger a publish-state check.
                    if (!entity.shared) {
                        checkPublishState();
                    } else {
                        boolean isPaidNote = entity.paid;
                    }
                } else {
                    view.onDraftLoaded(-1, false, false, false, "", "");
                }
            }

            @Override
            public void onCompleted() {
                view.hideProgress();
            }

            @Override
            public void onFailure(int status, String message) {
                view.onDraftLoaded(-1, false, false, false, "", "");
            }
        });
    }


    public long getNoteId() {
        return state != null ? state.getArticleId() : 0;
    }

    /**
     * Sets saved first so later updateAndSave calls cannot recreate the draft, then deletes it
     * with deleteCallback, which ignores the result.
     */
    public void discardDraft() {
        saved = true;
        pauseBriefly();
        deleteLocalDraft(deleteCallback);
    }

    /**
     * Kind 4 drafts are deleted only from the local store, and the view hears the store's result.
     * Other notes that are not new first send getResponseBean for the article id; success removes
     * the local draft and reports onDeleteSuccess, failure reports onDeleteFailed. A new note
     * triggers nothing.
     */
    public void removeNote() {
        long articleId = state.getArticleId();
        if (state.isLaunchType4()) {
            view.showProgress();
            saved = true;
            pauseBriefly();
            deleteLocalDraft(new Consumer<Boolean>() {
                @Override
                public void accept(Boolean aBoolean) throws Exception {
                    view.hideProgress();
                    if (aBoolean) {
                        view.onDeleteSuccess();
                    } else {
                        view.onDeleteFailed();
                    }
                }
            });
        } else if (!state.isNewLaunch()) {
            view.showProgress();
            ApiManager.getResponseBean(String.valueOf(articleId), new DefaultHttpCallback<ResponseBean>() {
                @Override
                public void onCompleted() {
                    view.hideProgress();
                }

                @Override
                public void onFailure(int status, String message) {
                    view.onDeleteFailed();
                }

                @Override
                public void onSuccess(ResponseBean responseBean) {
                    saved = true;
                    pauseBriefly();
                    deleteLocalDraft(deleteCallback);
                    // onDeleteSuccess is sent straight after the local delete is scheduled,
                    // without waiting for its result.
                    view.onDeleteSuccess();
                }
            });
        }

    }

    public long getLocalDraftId() {
        return state.getDraftId();
    }

    //编辑态内容为空则直接放弃
    public boolean isEmptyEditedDraft(boolean changed, String content) {
        // E.g. kind 4, changed true, content empty gives true; the same with changed false, or any
        // other kind, gives false.
        return state.isLaunchType4() && changed && TextUtils.isEmpty(content);
    }

    /**
     * Consumer for deletes whose result is not needed; it does nothing with the flag.
     */
    private Consumer<Boolean> deleteCallback = new Consumer<Boolean>() {
        @Override
        public void accept(Boolean aBoolean) throws Exception {
        }
    };

    /**
     * Finishes one upload. key is the editor url the upload was started under, while uploadKey is
     * the storage key from the token; progress and view calls use the editor url.
     */
    private class UploadCompleteListener implements h {
        private String key;

        private UploadCompleteListener(String key) {
            this.key = key;
        }

        @Override
        public void complete(final String uploadKey, final com.qiniu.android.http.h info, final JSONObject json) {
            LogUtil.logInfo(logTag, "upload image complete key " + uploadKey);
            // Everything below reaches the view or shows toasts, so it is posted to the main
            // thread whichever thread reported completion.
            ThreadUtil.runOnMain(new Runnable() {
                @Override
                public void run() {
                    // Branch taken when info is non-null and info.e() returns true; the url is
                    // marked 100 in the batch before the view hears of the result.
                    if (info != null && info.e()) {
                        updateUploadProgress(key, 100);
                        try {
                            // In rich-text mode ImageTokenCallback cached the token url under the
                            // storage key; markdown mode cached nothing, so the url field of the
                            // JSON reply is used.
                            String urlKey = StringCache.getInstance().get(uploadKey);
                            if (!TextUtils.isEmpty(urlKey)) {
                                view.onUploadImageSuccess(key, urlKey);
                            } else {
                                String url = json.getString("url");
                                view.onUploadImageSuccess(key, url);
                            }
                        } catch (Exception e) {
                            view.onUploadImageFailed(key, "上传图片失败");
                            LogReporter.logEditorUploadImageError("qiniuHandler", json == null ? "null" : json.toString());
                            e.printStackTrace();
                        }
                    } else {
                        // Recorded as -1 so updateUploadProgress counts the url as finished and
                        // failed.
                        view.onUploadImageFailed(key, "上传图片失败");
                        updateUploadProgress(key, -1);
                        // A non-empty info.e text is shown as a toast and tracked; text containing
                        // image/webp is replaced by a dedicated message.
                        if ((info != null) && (!TextUtils.isEmpty(info.e))) {
                            if (info.e.contains("image/webp")) {
                                SafeToast.showShort(activity, activity.getString(R.string.webp_not_supported));
                            } else {
                                SafeToast.showShort(activity, info.e);
                            }

                            EventTracker.trackUploadImageFail(AppState.getContext(), info.toString());
                        }
                    }
                }
            });
        }
    }

    /**
     * Forwards upload percent to the view only when the whole-number value grows. E.g. 0.123
     * becomes 12 and is sent; a later 0.125, also 12, is dropped, as is any lower value.
     */
    private class UploadProgressListener implements i {
        private String key;
        private int lastPercent = 0;

        private UploadProgressListener(String key) {
            this.key = key;
        }

        @Override
        public void progress(String key, double percent) {
            int percentInt = (int) (percent * 100);
            if (percentInt - lastPercent > 0) {
                LogUtil.logInfo(logTag, "key " + key + " percent " + percentInt);
                lastPercent = percentInt;
                // Passes the key reported by the uploader and the editor url this listener was
                // built with.
                view.onUploadImageProgress(key, this.key, percentInt);
            }
        }
    }

    /**
     * Polled for one upload; answers true once all uploads are cancelled or cancelUpload was
     * called with this url.
     */
    private class UploadCancelChecker implements g {
        private String key;

        private UploadCancelChecker(String key) {
            this.key = key;
        }

        @Override
        public boolean isCancelled() {
            return cancelled || cancelledKeys.contains(key);
        }
    }

    /**
     * files maps local image path to editor url. Only the paths are sent to request tokens. The
     * url style is "http" when isMarkdownMode() is true, otherwise "relative".
     */
    public void uploadImages(final Map<String, String> files, boolean editable) {
        // The whole map travels in ImageTokenCallback so each returned path can be matched back to
        // its editor url; editable becomes its uploadDirect flag.
        ApiManager.getImageTokens(new ArrayList<String>(files.keySet()),
                view.isMarkdownMode() ? "http" : "relative",
                new ImageTokenCallback(this, files, editable));
    }

    /**
     * Uploads one file as a batch of one keyed by its absolute path; editable true makes the token
     * callback use uploadImage, skipping the thumbnail lookup.
     */
    public void uploadFile(File file, String imageName) {
        Map<String, String> files = new HashMap<>();
        files.put(file.getAbsolutePath(), imageName);
        uploadImages(files, true);
    }

    /**
     * Registers the url at 0 before starting, so the batch total counts it from the start; the
     * completion, progress and cancel listeners are all keyed by that url.
     */
    final void uploadImage(File file, String key, String token, String url) {
        updateUploadProgress(url, 0);
        UploadImageUtil.Companion.getInstance().uploadImageWithDefinition(file, key, token, new UploadCompleteListener(url), new l(null, null,
                false, new UploadProgressListener(url), new UploadCancelChecker(url)));
    }

    /**
     * Uploads the thumbnail found for the url when there is one, otherwise the given file.
     */
    final void uploadImageFile(File file, String key, String token, String url) {
        File img = ImageFileUtils.findThumbnail(url);
        if (img != null) {
            uploadImage(img, key, token, url);
        } else {
            uploadImage(file, key, token, url);
        }

    }

    /**
     * Current batch: editor url to its last state, 0 while running, 100 when done, -1 when failed.
     */
    private Map<String, Integer> uploadProgress = new HashMap<>();
    /**
     * Number of 100 or -1 updates since the batch was last cleared.
     */
    private int completedUploads = 0;

    /**
     * Example: with a: 100, b: -1 and c: 0, total is 3, failed is 1, passed is 1 and
     * completedUploads is 2. The view gets onImagesUploadFailed(1, 3) and onImagesUploadProgress(1, 3). When c
     * reaches 100, completedUploads equals total, so the batch is cleared and the counter reset.
     */
    private void updateUploadProgress(String key, int progress) {
        // An empty map means a new batch, so the view's count is reset to 0 of 0 before the first
        // entry goes in.
        if (uploadProgress.size() == 0) {
            view.onImagesUploadProgress(0, 0);
        }
        uploadProgress.put(key, progress);
        // Only 0, 100 and -1 are passed in by this class; 0 opens an entry, the other two close
        // it.
        if (progress == -1 || progress == 100) {
            completedUploads++;
        }
        int total = uploadProgress.size();
        int failed = 0, passed = 0;
        for (Map.Entry<String, Integer> e : uploadProgress.entrySet()) {
            if (e.getValue() < 0) {
                failed++;
            }
            if (e.getValue() == 100) {
                passed++;
            }
        }
        if (failed > 0) {
            view.onImagesUploadFailed(failed, total);
        }
        if (passed >= 0) {
            view.onImagesUploadProgress(passed, total);
        }

        // When finished updates reach the number of entries, the batch is dropped and the tips
        // hidden; the next upload starts again from 0 of 0.
        if (completedUploads == total) {
            uploadProgress.clear();
            completedUploads = 0;
            view.hideUploadTips();
        }
    }

    /**
     * Reads the local draft by draftId, off the caller through RxSchedulers. If the result is null
     * or the read fails, and articleId > 0, it falls back to the remote draft.
     */
    public void loadDraft(final long articleId, final long draftId) {
        view.showProgress();
        Observable.create(new ObservableOnSubscribe<DraftV19Entity>() {
            @Override
            public void subscribe(ObservableEmitter<DraftV19Entity> e) throws Exception {
                DraftV19Entity entity = ArticleDraftDaoHelper.queryV19(draftId);
                // In RxJava 2 a null passed to onNext is turned into an error, so a null query
                // result reaches onError, which falls back the same way.
                e.onNext(entity);
                e.onComplete();
            }
        }).compose(RxSchedulers.<DraftV19Entity>applySchedulers())
                .subscribe(new DefaultObserver<DraftV19Entity>() {
                    @Override
                    public void onNext(DraftV19Entity value) {
                        view.hideProgress();
                        if (value != null) {
                            state.setDraftEntity(value);
                            boolean isMarkdown = "markdown".equals(value.note_type);
                            // Unlike loadRemoteDraft, the content is passed unchanged, with no
                            // empty paragraph added before a leading image block.
                            view.onDraftLoaded(value.schedule_publish_at, !value.forbid_reprintable, true, isMarkdown, value.title, value.content);

                        } else {
                            // no local draft: fall back to the remote one
                            if (articleId > 0) {
                                loadRemoteDraft(articleId);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        view.hideProgress();
                        if (articleId > 0) {
                            loadRemoteDraft(articleId);
                        }
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Reads the local draft through the store's async query. Schedule and reprint flags come from
     * state, not from the entity; a null value or an error reports an unloaded draft with empty
     * title and content.
     */
    private void loadLocalDraft(long draftId) {
        view.showProgress();
        ArticleDraftDaoHelper.asyncQuery(draftId, new DefaultObserver<DraftV19Entity>() {
            @Override
            public void onNext(DraftV19Entity value) {
                state.setDraftEntity(value);
                if (value != null) {
                    boolean isMarkdown = "markdown".equals(value.note_type);
                    view.onDraftLoaded(state.getScheduledPublishAt(), state.isReprintable(), true, isMarkdown, value.title, value.content);
                } else {
                    view.onDraftLoaded(state.getScheduledPublishAt(), state.isReprintable(), false, false, "", "");
                }
            }

            @Override
            public void onError(Throwable e) {
                view.onDraftLoaded(state.getScheduledPublishAt(), state.isReprintable(), false, false, "", "");
            }

            @Override
            public void onComplete() {
                view.hideProgress();
            }
        });
    }

    /**
     * Does nothing for a null entity. The store's return value is written back to entity._id and
     * success means an id above 0; when hideProgress is true the view also gets the result through
     * onSaveDraftComplete.
     */
    private void saveDraft(DraftV19Entity entity, final boolean hideProgress) {
        if (entity == null) {
            return;
        }
        final DraftV19Entity draftEntity = entity;
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> e) {
                draftEntity._id = ArticleDraftDaoHelper.save(draftEntity);
                boolean flag = draftEntity._id > 0;
                LogUtil.logInfo(logTag, "save draft " + flag + " draftId " + draftEntity._id);
                e.onNext(flag);
                e.onComplete();
            }
        })
                .compose(RxSchedulers.<Boolean>applySchedulers())
                .subscribe(new DefaultObserver<Boolean>() {

                    @Override
                    public void onNext(Boolean value) {
                        if (hideProgress) {
                            view.hideProgress();
                            view.onSaveDraftComplete(value);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        LogUtil.logInfo(logTag, "save draft error  " + e.toString());
                        Context context = AppContext.getContext();
                        // An out-of-memory failure always gets its own toast; other failures share
                        // the throttled one below.
                        if (e instanceof OutOfMemoryError) {
                            SafeToast.showShort(context, context.getString(R.string.oom_occurs_and_save_it_to_private));
                        } else {
                            // Post-increment test: toasts on counts 0, 4, 8 and so on, so the
                            // first failure and every fourth after it show the message.
                            if ((saveErrorCount++) % 4 == 0) {
                                SafeToast.showShort(context, context.getString(R.string.save_draft_failed_tips));
                            }
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    public void setDraftId(long id) {
        // Writes the notebook id that getDraftId reads.
        state.setNotebookId(id);
    }

    public boolean canSaveDraft(boolean modified, String content) {
        return state.shouldSkipEmptyCheck(modified, content);
    }

    /**
     * Ignored once saved is set. It passes state's current shared flag as the third
     * updateDraftMeta argument, where publish passes isOpenRewardSetting.
     */
    public void updateAndSave(long publishAt, boolean data_paid, String title, String content, boolean reprintable, boolean show) {
        if (!saved) {
            state.updateDraftMeta(publishAt, data_paid, state.isShared(), reprintable, title, content);
            saveDraft(state.getDraftEntity(), show);
        }
    }

    /**
     * Disables publishing and shows progress, then picks a route: with a network, notes where
     * shouldUpdateOnSave is true or a paid publish is in progress go to submitDraft, which sends
     * the entity id, and the rest to publishPaidDraft. Offline, kind 2 notes report a network
     * error through onSaveResult; others are saved locally and publishing is re-enabled.
     */
    public void publish(long publishAt, boolean data_paid, boolean isOpenRewardSetting, boolean reprintable, String title, String content) {
        view.setPublishEnabled(false);
        state.updateDraftMeta(publishAt, data_paid, isOpenRewardSetting, reprintable, title, content);
        view.showProgress();
        if (NetworkUtil.isNetworkAvailable()) {
            if (state.shouldUpdateOnSave() || view.isPaidPublishInProgress()) {
                submitDraft(state.getDraftEntity(), isOpenRewardSetting);
            } else {
                publishPaidDraft(state.getDraftEntity(), isOpenRewardSetting);
            }
        } else {
            if (isPublishing()) {
                view.onSaveResult(true, -1, AppContext.getContext().getString(R.string.network_exception_and_try_it_later));
            } else {
                view.setPublishEnabled(true);
                // The failed private save is tracked only when isOpenRewardSetting is false.
                if (!isOpenRewardSetting) {
                    EventTracker.trackPrivateNoteSaveFailed(AppContext.getContext());
                }
                saveDraft(state.getDraftEntity(), true);
            }
        }
    }

    // updates title and content, then syncs the remote note or creates one
    public void updateContent(String title, String content) {
        state.updateTitleAndContent(title, content);
        // Offline, only state is updated; nothing is saved locally or sent.
        if (NetworkUtil.isNetworkAvailable()) {
            if (state.getArticleId() != 0) {
                syncDraft(state.getDraftEntity());
            } else {
                publishDraft(state.getDraftEntity());
            }
        }
    }

    /**
     * Posts the draft with getPostParams(false). A positive note id is stored as both saved id and
     * entity id, then the local draft is discarded; publishPaidDraft later reads that saved id.
     */
    private void publishDraft(DraftV19Entity entity) {
        ApiManager.getInstance().publishNote(entity.getPostParams(false), new DefaultHttpCallback<PublishNotes>() {
            @Override
            public void onSuccess(PublishNotes note) {
                if (note != null) {
                    long savedId = note.getNoteId();
                    if (savedId > 0) {
                        state.setSavedId(savedId);
                        state.setEntityId(savedId);
                        discardDraft();
                    }
                }
            }
        });
    }

    /**
     * Sends the entity's update params under its id with a request type chosen from the paid flags
     * and publishNow; results and errors are routed to the view and trackers.
     */
    private void submitDraft(final DraftV19Entity entity, final boolean publishNow) {
        LogUtil.logVerbose("isPublicPaidNote:", "___" + view.isPublishPaidNote());
        boolean isPublicPaidNote = view.isPublishPaidNote();
        // Example: with neither paid flag set, publishNow true gives 2 and false gives 3; with
        // either paid flag set, publishNow true gives 1 and false gives 3.
        int requestType = 3;
        if (!isPublicPaidNote && !isPaidNote()) {
            if (publishNow) {
                requestType = 2;
            }
        } else if (publishNow) {
            requestType = 1;
        }
        ApiManager.getInstance().publishNoteByType(entity.id, requestType, entity.getUpdateParams(), new DefaultHttpCallback<PublishNotes>() {
            @Override
            public void onSuccess(PublishNotes notes) {
                boolean isReprintable;
                if (notes != null) {
                    long articleId = notes.getNoteId();
                    if (articleId > 0) {
                        saved = true;
                        pauseBriefly();
                        // Deletes by the entity's _id synchronously inside this callback, not
                        // through deleteLocalDraft and its schedulers.
                        ArticleDraftDaoHelper.delete(entity._id);
                        // Paid notes get onArticlePublished; otherwise a note with a schedule time
                        // other than -1 gets updateNotes, and the rest onArticleSaved.
                        if (view.isPublishPaidNote() || isPaidNote()) {
                            view.onArticlePublished(articleId, notes.getToastMessage(), publishNow);
                        } else if (entity.schedule_publish_at != -1) {
                            view.updateNotes(notes);
                        } else {
                            view.onArticleSaved(articleId, notes.getToastMessage(), notes.isShared());
                        }
                    }
                    // Only chooses the tracking label: the note's shared flag on a reply,
                    // publishNow when the reply is null.
                    isReprintable = notes.isShared();
                } else {
                    view.onSaveResult(publishNow, -1, "");
                    isReprintable = publishNow;
                }

                // Both events go out after every successful callback, even a null reply or one
                // with no positive id.
                EventBus.getInstance().post(new OnEditorNoteChangedEvent(OnEditorNoteChangedEvent.TYPE_SET_NOTE_PUBLIC));
                EventBus.getInstance().post(new NoteListRefreshEvent());

                if (isReprintable) {
                    EventTracker.trackPublishNote(AppContext.getContext(), !view.isShareSave() ? "普通发布" : "系统分享保存", "公开文章");
                } else {
                    EventTracker.trackPublishNote(AppContext.getContext(), !view.isShareSave() ? "普通发布" : "系统分享保存", "私密文章");
                }

            }

            @Override
            public void failedErrors(List<Error> list) {
                if (list == null || list.size() <= 0) {
                    return;
                }
                Error error = list.get(0);
                if (error == null) {
                    return;
                }
                // Debug builds pass the error through ErrorCodeMapper with the title before it is
                // shown.
                if (BuildTypeChecker.isDebug()) {
                    error = ErrorCodeMapper.applyErrorCode(error, entity.title);
                }

                // A failed non-immediate save reports through onPublishResult and always opens the
                // private-note screen; a failed publish reports through onSaveResult and opens it
                // only for codes 2002, 2005, 9902, 2008 and 2009.
                if (!publishNow) {
                    view.onPublishResult(false, error.code, error.message);
                    startPrivateNote();
                    EventTracker.trackPrivateNoteSaveFailed(AppContext.getContext());
                } else {
                    view.onSaveResult(true, error.code, error.message);
                    switch (error.code) {
                        case 2002:
                        case 2005:
                        case 9902:
                        case 2008:
                        case 2009:
                            startPrivateNote();
                            break;
                    }
                }
            }

            @Override
            public void onCompleted() {
                view.setPublishEnabled(true);
                view.hideProgress();
            }

            @Override
            public void onFailure(int i, String s) {
            }
        });
    }

    /**
     * Makes that url's UploadCancelChecker answer true from now on.
     */
    public void cancelUpload(String url) {
        cancelledKeys.add(url);
    }

    /**
     * Sends the note id with a fresh HashMap copy of the current location map, also logged as
     * JSON; success shows the returned notes.
     */
    public void publishNote(PublishNotes publishNotes) {
        view.showProgress();
        HashMap hashMap = new HashMap();
        hashMap.putAll(JshuLocationManager.Companion.getInstance().getLocationMap());
        LogUtil.logInfo("app_launch_event_editor", "publish:" + GsonUtil.toJson(hashMap));
        ApiManager.getInstance().publishNoteWithParams(publishNotes.getNoteId(), hashMap, new DefaultHttpCallback<PublishNotes>() {
            @Override
            public void onSuccess(PublishNotes notes) {
                view.showPublishNotes(notes);
                // Tracking runs only when neither shouldUpdateOnSave nor a paid publish in
                // progress applies; the empty branch skips it.
                if (state.shouldUpdateOnSave() || view.isPaidPublishInProgress()) {
                } else {
                    EventTracker.trackPublishNote(AppContext.getContext(), view.isShareSave() ? "系统分享保存" : "普通发布", "公开文章");
                    // 文章创建
                    EventTracker.trackCreateNote(AppContext.getContext(), !view.isShareSave() ? "普通发布" : "系统分享保存", "公开文章", view.getImageCount());
                }
            }

            @Override
            public void failedErrors(List<Error> list) {
                if (list == null || list.size() <= 0) {
                    return;
                }
                Error error = list.get(0);
                if (error == null) {
                    return;
                }
                // Handled like submitDraft's publishNow branch: onSaveResult, then the
                // private-note screen for the same five codes.
                view.onSaveResult(true, error.code, error.message);
                switch (error.code) {
                    case 2002:
                    case 2005:
                    case 9902:
                    case 2008:
                    case 2009:
                        startPrivateNote();
                        break;
                }
            }

            @Override
            public void onCompleted() {
                view.hideProgress();
            }
        });
    }

    /**
     * Public paid notes send getPublishPaidNoteParams, others getPostParams(true). A positive id
     * deletes the local draft by _id and, when publishDraft stored an earlier saved id, sends
     * getResponseBean for it and posts a list refresh on success.
     */
    private void publishPaidDraft(final DraftV19Entity entity, final boolean publish) {
        final boolean isPublicPaidNote = view.isPublishPaidNote();
        Map<String, String> params = isPublicPaidNote ? entity.getPublishPaidNoteParams() : entity.getPostParams(true);
        ApiManager.getInstance().publishNote(params, new DefaultHttpCallback<PublishNotes>() {
            @Override
            public void onSuccess(PublishNotes notes) {
                EventTracker.trackEvent("article_no_reproduction");
                if (notes != null) {
                    long articleId = notes.getNoteId();
                    if (articleId > 0) {
                        saved = true;
                        pauseBriefly();
                        ArticleDraftDaoHelper.delete(entity._id);
                        if (state.getSavedId() != 0) {
                            ApiManager.getResponseBean(String.valueOf(state.getSavedId()), new DefaultHttpCallback<ResponseBean>() {
                                @Override
                                public void onSuccess(ResponseBean responseBean) {
                                    EventBus.getInstance().post(new NoteListRefreshEvent());
                                }
                            });
                        }
                        // Only public paid notes store the new id in state and get
                        // onArticlePublished; others get updateNotes.
                        if (isPublicPaidNote) {
                            if (state != null) {
                                state.setEntityId(articleId);
                            }
                            view.onArticlePublished(articleId, notes.getToastMessage(), publish);
                        } else {
                            view.updateNotes(notes);
                        }
                    }
                } else {
                    view.onPublishResult(publish, -1, "");
                }
                EventBus.getInstance().post(new OnEditorNoteChangedEvent(OnEditorNoteChangedEvent.TYPE_SET_NOTE_PUBLIC));
            }

            @Override
            public void failedErrors(List<Error> list) {
                if (list == null || list.size() <= 0) {
                    return;
                }
                Error error = list.get(0);
                if (error == null) {
                    return;
                }
                if (BuildTypeChecker.isDebug()) {
                    error = ErrorCodeMapper.applyErrorCode(error, entity.title);
                }
                // Unlike submitDraft, both branches report through onPublishResult; on publish,
                // codes 9902 and 2009 also delete the local draft before opening the private-note
                // screen.
                if (!publish) {
                    view.onPublishResult(false, error.code, error.message);
                    startPrivateNote();
                } else {
                    view.onPublishResult(true, error.code, error.message);
                    switch (error.code) {
                        case 2002:
                        case 2005:
                        case 2008:
                            startPrivateNote();
                            break;
                        case 9902:
                            ArticleDraftDaoHelper.delete(entity._id);
                            startPrivateNote();
                            break;
                        case 2009:
                            ArticleDraftDaoHelper.delete(entity._id);
                            startPrivateNote();
                            break;
                    }
                }
            }

            @Override
            public void onCompleted() {
                view.setPublishEnabled(true);
                view.hideProgress();
            }

            @Override
            public void onFailure(int i, String s) {
            }
        });
    }

    /**
     * Sends update params for the current article id with type 1 and no callback, so nothing here
     * reacts to the outcome.
     */
    private void syncDraft(DraftV19Entity entity) {
        ApiManager.getInstance().publishNoteByType(state.getArticleId(), 1, entity.getUpdateParams(), null);
    }

    /**
     * Deletes by state's draft id through RxSchedulers and hands the flag to callback; with no
     * entity in state it emits false without touching the store.
     */
    @SuppressLint("CheckResult")
    private void deleteLocalDraft(final Consumer<Boolean> callback) {
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> e) {
                boolean success = false;
                if (state.getDraftEntity() != null) {
                    success = ArticleDraftDaoHelper.delete(state.getDraftId());
                }
                e.onNext(success);
                e.onComplete();
            }
        }).compose(RxSchedulers.<Boolean>applySchedulers())
                .subscribe(callback);
    }
}
