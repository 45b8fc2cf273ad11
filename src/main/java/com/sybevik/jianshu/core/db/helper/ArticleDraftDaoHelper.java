/*
 * Stores and loads editor drafts in the Draft table through GreenDaoManager's DraftDao, converting
 * rows to and from two editor models, DraftV19Entity and the older EditorBody, with
 * DbEntityConvertHelper. save chooses the conversion by the object's runtime type, updates the row
 * whose row id equals the model's _id or inserts a new row, and returns that row id. The query
 * methods load by row id, and asyncQuery and asyncQueryOld wrap them in Observables whose
 * threading comes from RxSchedulers. The synchronous methods print failures and post them to
 * "mainApps/postException2Bugly" on BusinessBus, then return false, null or 0 instead of throwing;
 * queryAll only prints its errors and returns whatever it has converted so far.
 */
package com.sybevik.jianshu.core.db.helper;

import com.sybevik.jianshu.core.db.entity.Draft;
import com.sybevik.jianshu.core.db.gen.DraftDao;
import com.sybevik.jianshu.core.db.manager.GreenDaoManager;
import com.sybevik.jianshu.core.http.models.CommonNote;
import com.sybevik.jianshu.core.http.models.EditorBody;
import com.sybevik.jianshu.core.http.models.editor.DraftV19Entity;
import com.sybevik.jianshu.core.user.UserSessionManager;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.observers.DefaultObserver;

import java.util.ArrayList;
import java.util.List;

import jianshu.foundation.bus.BusinessBus;
import jianshu.foundation.event.RxSchedulers;

import org.greenrobot.greendao.query.QueryBuilder;

/**
 * Draft DAO
 *
 */
public class ArticleDraftDaoHelper {

    private static final String TAG = "ArticleDraftDaoHelper";

    /**
     * delete catches its own errors, so a failure reaches the observer as onNext(false), not as
     * onError.
     */
    public static void asyncDelete(final long id, DefaultObserver<Boolean> observer) {
        Observable.create(new ObservableOnSubscribe<Boolean>() {
                @Override
                public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                    emitter.onNext(delete(id));
                }
            }).compose(RxSchedulers.applyObservableSchedulers()).subscribe(observer);
    }

    public static void asyncQuery(final long id, DefaultObserver<DraftV19Entity> observer) {
        Observable.create(new ObservableOnSubscribe<DraftV19Entity>() {
                @Override
                public void subscribe(ObservableEmitter<DraftV19Entity> emitter) throws Exception {
                    DraftV19Entity draft = null;
                    try {
                        draft = queryAnd2Model(id);
                    } catch (Throwable e) {
                        e.printStackTrace();
                        // The return after onError keeps onNext and onComplete from following a
                        // terminal event.
                        emitter.onError(e);
                        return;
                    }
                    // queryAnd2Model never returns null, because a missing row gives an empty
                    // DraftV19Entity. Null here is therefore not expected.
                    if (draft != null) {
                        emitter.onNext(draft);
                    } else {
                        emitter.onError(null);       //PS:draft没找到视为一种错误，是异常情况
                    }
                    // After onError the emitter is already disposed, so this call only has an
                    // effect after onNext.
                    emitter.onComplete();
                }
            }).compose(RxSchedulers.applyObservableSchedulers()).subscribe(observer);
    }

    /**
     * Same flow as asyncQuery but for the older EditorBody model.
     */
    public static void asyncQueryOld(final long id, DefaultObserver<EditorBody> observer) {
        Observable.create(new ObservableOnSubscribe<EditorBody>() {
                @Override
                public void subscribe(ObservableEmitter<EditorBody> emitter) throws Exception {
                    EditorBody draft = null;
                    try {
                        draft = queryOldAnd2Model(id);
                    } catch (Throwable e) {
                        e.printStackTrace();
                        emitter.onError(e);
                        return;
                    }
                    // queryOldAnd2Model returns null for a missing row, so a missing draft
                    // reaches the else branch.
                    if (draft != null) {
                        emitter.onNext(draft);
                    } else {
                        // RxJava 2's create emitter replaces a null error with a
                        // NullPointerException, so the observer's onError receives an NPE for a
                        // missing draft.
                        emitter.onError(null);       //PS:draft没找到视为一种错误，是异常情况
                    }

                    emitter.onComplete();
                }
            }).compose(RxSchedulers.applyObservableSchedulers()).subscribe(observer);
    }

    /**
     * A SQL DELETE on a key with no row removes nothing, so a missing id still returns true.
     */
    public static boolean delete(long id) {
        try {
            GreenDaoManager.getInstance().getDraftDao().deleteByKey(id);
            return true;
        } catch (Throwable e) {
            e.printStackTrace();
            BusinessBus.post(null, "mainApps/postException2Bugly", e);
            return false;
        }
    }

    /**
     * Returns only the current user's drafts, oldest UpdateAt first; if conversion throws partway
     * through, the drafts converted before the failure are still returned.
     */
    public static List<CommonNote> queryAll() {
        List<CommonNote> drafts = new ArrayList<>();
        try {
            QueryBuilder<Draft> builder = GreenDaoManager.getInstance().getDraftDao()
                    .queryBuilder();
            builder.where(DraftDao.Properties.UserId.eq(UserSessionManager.getInstance().getCurrentUserId()));
            builder.orderAsc(DraftDao.Properties.UpdateAt);
            List<Draft> temPostDrafts = builder.list();
            if (temPostDrafts != null && temPostDrafts.size() > 0) {
                for (int i = 0; i < temPostDrafts.size(); i++) {
                    drafts.add(DbEntityConvertHelper.draft2CommonNote(temPostDrafts.get(i)));
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return drafts;
    }


    /**
     * The converter turns a missing row into an empty DraftV19Entity, so this returns an object
     * even when no draft exists.
     */
    private static DraftV19Entity queryAnd2Model(long id) throws Throwable {
        return DbEntityConvertHelper.draft2DraftV19Entity(queryById(id));
    }

    private static Draft queryById(long id) {
        // Looks up by SQLite rowid and yields null when no row has that id.
        return GreenDaoManager.getInstance().getDraftDao().loadByRowId(id);
    }

    public static EditorBody queryOld(long id) {
        try {
            return queryOldAnd2Model(id);
        } catch (Throwable e) {
            e.printStackTrace();
            BusinessBus.post(null, "mainApps/postException2Bugly", e);
            return null;
        }
    }

    private static EditorBody queryOldAnd2Model(long id) throws Throwable {
        // Unlike queryAnd2Model, this passes null through for a missing row.
        return DbEntityConvertHelper.draft2EditorBody(queryById(id));
    }

    public static DraftV19Entity queryV19(long id) {
        try {
            return queryAnd2Model(id);
        } catch (Throwable e) {
            e.printStackTrace();
            BusinessBus.post(null, "mainApps/postException2Bugly", e);
            return null;
        }
    }

    /**
     * Returns 0 when object is neither DraftV19Entity nor EditorBody, or when saving fails;
     * otherwise it returns the existing row's id or the id of the newly inserted row.
     */
    public static long save(Object object) {
        long rowId = 0;
        try {
            if (object instanceof DraftV19Entity) {
                // _id holds the row id from an earlier save, which lets a repeated save of the
                // same draft update its row instead of adding another.
                Draft draft = queryById(((DraftV19Entity) object)._id);
                if (draft != null) {
                    rowId = draft.getId();
                    // The converter overwrites the loaded row's fields, including UpdateAt set to
                    // now, and the row keeps its id.
                    GreenDaoManager.getInstance().getDraftDao().update(DbEntityConvertHelper.v19Entity2Draft(draft, (DraftV19Entity) object));
                } else {
                    draft = DbEntityConvertHelper.v19Entity2Draft(new Draft(), (DraftV19Entity) object);
                    // insert returns the new row's id, which callers can keep in the model's _id
                    // for later updates.
                    rowId = GreenDaoManager.getInstance().getDraftDao().insert(draft);
                }
            } else if (object instanceof EditorBody) {
                Draft draft = queryById(((EditorBody) object)._id);
                if (draft != null) {
                    rowId = draft.getId();
                    GreenDaoManager.getInstance().getDraftDao().update(DbEntityConvertHelper.editorBody2Draft(draft, (EditorBody) object));
                } else {
                    draft = DbEntityConvertHelper.editorBody2Draft(new Draft(), (EditorBody) object);
                    rowId = GreenDaoManager.getInstance().getDraftDao().insert(draft);
                }

            }
        } catch (Throwable e) {
            e.printStackTrace();
            BusinessBus.post(null, "mainApps/postException2Bugly", e);
        }
        return rowId;
    }
}
