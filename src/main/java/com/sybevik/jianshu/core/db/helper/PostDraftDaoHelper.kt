/*
 * Keeps post drafts per user in a greenDAO table, converting each PostDraft row to and from
 * PostDraftUIModel, with the image list and topic stored as JSON strings. The async methods run
 * their database work inside Observable.create, compose it with RxSchedulers.ioToMain() and report
 * back through callbacks, while getPostDataFromDBByDraftId reads synchronously. Reads synchronize
 * on readLock and writes on writeLock. Saving goes through queryById to choose between update and
 * insert, and convertPostModel2DBModel stamps the current user and time so that queryAllPostDrafts
 * later finds and orders the draft.
 */
package com.sybevik.jianshu.core.db.helper

import com.sybevik.jianshu.core.db.entity.PostDraft
import com.sybevik.jianshu.core.db.gen.PostDraftDao
import com.sybevik.jianshu.core.db.manager.GreenDaoManager
import com.sybevik.jianshu.core.http.models.ImageEntity
import com.sybevik.jianshu.core.http.models.TopicModel
import com.sybevik.jianshu.core.http.models.group.post.PostDraftUIModel
import com.sybevik.jianshu.core.user.UserManager
import com.google.gson.reflect.TypeToken
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.observers.DefaultObserver
import jianshu.foundation.bus.BusinessBus
import jianshu.foundation.callback.ResultCallback
import jianshu.foundation.callback.SingleCallback
import jianshu.foundation.event.RxObserver
import jianshu.foundation.event.RxSchedulers
import jianshu.foundation.util.GsonUtil

class PostDraftDaoHelper {
    companion object {

        /**
         * Two separate monitors: asyncQueryAllPostDrafts and getPostDataFromDBByDraftId take
         * readLock, while asyncSave and both delete overloads take writeLock, so a reader never
         * waits on writeLock.
         */
        private val readLock = Any()
        private val writeLock = Any()

        /**
         * 获取当前用户的所有草稿
         */
        internal fun queryAllPostDrafts(): List<PostDraftUIModel> {
            //本地数据库的草稿
            val resultList = arrayListOf<PostDraftUIModel>()
            // Any failure in the query or in conversion is only printed, and the drafts converted
            // so far are returned, so callers get a list, possibly empty, rather than an
            // exception.
            try {
                val queryBuilder = GreenDaoManager.getInstance().postDraftDao.queryBuilder()

                //只展示当前用户的草稿
                queryBuilder.where(PostDraftDao.Properties.UserId.eq(UserManager.getInstance().currentUserId))

                // Least recently updated first; asyncSave refreshes UpdateAt, so a just-saved
                // draft comes last.
                queryBuilder.orderAsc(PostDraftDao.Properties.UpdateAt)
                val drafts = queryBuilder.list()

                if (drafts != null && drafts.size > 0) {
                    for (i in drafts.indices) {
                        val postDraft = convertDBModel2PostModel(drafts[i])
                        resultList.add(postDraft)
                    }
                }
            } catch (e: Throwable) {
                e.printStackTrace()
            }
            return resultList
        }

        /**
         * The source emits one list and never calls onComplete; since queryAllPostDrafts catches
         * its own errors and onError here is empty, the callback fires once with the list and is
         * never told of a failure.
         */
        fun asyncQueryAllPostDrafts(callback: SingleCallback<List<PostDraftUIModel>>) {
            synchronized(readLock) {
                Observable.create(ObservableOnSubscribe<List<PostDraftUIModel>> {
                    it.onNext(queryAllPostDrafts())
                }).compose(RxSchedulers.ioToMain()).subscribe(object : DefaultObserver<List<PostDraftUIModel>>() {
                    override fun onNext(list: List<PostDraftUIModel>) {
                        callback.onCallback(list)
                    }

                    override fun onError(e: Throwable) {}

                    override fun onComplete() {}
                })
            }
        }

        /**
         * Returns null when no row has this id, which asyncSave takes as the signal to insert.
         */
        internal fun queryById(postDraftDBId: Long): PostDraft? {
            return GreenDaoManager.getInstance().postDraftDao.loadByRowId(postDraftDBId)
        }

        /**
         * 根据草稿ID删除草稿
         * @param postDraftId
         */
        fun asyncDeletePostDraftByDraftId(postDraftId: Long, deletePostCallback: SingleCallback<Boolean>) {
            // The callback receives true once deleteByKey returns and false if it throws, via
            // onNext and onError respectively.
            synchronized(writeLock) {
                Observable.create(ObservableOnSubscribe<Boolean> {
                    try {
                        GreenDaoManager.getInstance().postDraftDao.deleteByKey(postDraftId)
                        it.onNext(true)
                    } catch (e: Throwable) {
                        e.printStackTrace()
                        it.onError(e)
                    }
                }).compose(RxSchedulers.ioToMain()).subscribe(object : DefaultObserver<Boolean>() {
                    override fun onNext(t: Boolean) {
                        deletePostCallback.onCallback(true)
                    }

                    override fun onError(e: Throwable) {
                        deletePostCallback.onCallback(false)
                    }

                    override fun onComplete() {}
                })
            }
        }
        /**
         * 根据草稿ID删除草稿
         * @param postDraftId
         */
        fun asyncDeletePostDraftByDraftId(postDraftId : Long) {
            // Same delete with no callback: the result is dropped and a failure is only printed.
            synchronized(writeLock) {
                Observable.create(ObservableOnSubscribe<Boolean> {
                    try {
                        GreenDaoManager.getInstance().postDraftDao.deleteByKey(postDraftId)
                        it.onNext(true)
                    } catch (e : Throwable){
                        e.printStackTrace()
                        it.onError(e)
                    }
                }).compose(RxSchedulers.ioToMain()).subscribe(object :DefaultObserver<Boolean>(){
                    override fun onNext(t: Boolean) {

                    }

                    override fun onError(e: Throwable) {
                    }

                    override fun onComplete() {
                    }
                })
            }
        }

        /**
         * A null dbDraft yields a model holding only its default values. If JSON parsing throws,
         * fields set before it are kept and the rest stay at their defaults; for example, a bad
         * image list leaves topic and createFeed unset.
         */
        private fun convertDBModel2PostModel(dbDraft: PostDraft?): PostDraftUIModel {
            val model = PostDraftUIModel()
            try {
                dbDraft?.run {
                    model.postDraftId = id
                    model.groupId = groupId
                    model.groupSlug = groupSlug
                    model.groupTitle = groupTitle
                    model.groupIcon = groupIcon
                    model.postTitle = postTitle
                    model.postContent = postContent
                    model.updateAt = updateAt
                    // The stored flag is nullable, so null counts as false.
                    model.useOriginal = isPostImageUseOriginalSize == true

                    model.postImageList = GsonUtil.fromJson<List<ImageEntity>>(postImageList, object : TypeToken<List<ImageEntity>>() {}.type)
                    model.topic = GsonUtil.fromJson<TopicModel>(topic, object : TypeToken<TopicModel>() {}.type)
                    model.createFeed = createFeed
                }

            } catch (e: Exception) {
                e.printStackTrace()
            }

            return model
        }

        /**
         * Mutates and returns the given entity without touching its id, so update keeps the row
         * key and insert lets the database assign one. The owner is always the current user and
         * updateAt is always the current time, whatever the UI model holds.
         */
        internal fun convertPostModel2DBModel(dbDraft: PostDraft, bean: PostDraftUIModel): PostDraft {
            dbDraft.userId = UserManager.getInstance().currentUserId
            dbDraft.groupId = bean.groupId
            dbDraft.groupTitle = bean.groupTitle
            dbDraft.groupIcon = bean.groupIcon
            dbDraft.groupSlug = bean.groupSlug
            dbDraft.updateAt = System.currentTimeMillis()
            dbDraft.postTitle = bean.postTitle
            dbDraft.postContent = bean.postContent
            dbDraft.postImageList = GsonUtil.toJson(bean.postImageList)
            dbDraft.isPostImageUseOriginalSize = bean.useOriginal
            dbDraft.topic = GsonUtil.toJson(bean.topic)
            dbDraft.createFeed = bean.createFeed
            return dbDraft
        }

        /**
         * 保存草稿
         * @param postDraft 草稿的实体
         * @param callback      保存的回调
         */
        fun asyncSave(postDraft: PostDraftUIModel, callback: ResultCallback<Long>?) {
            // If a row with the model's postDraftId exists, it is updated and keeps that id;
            // otherwise a new row is inserted and its new row id is emitted. The id is not written
            // back to the model, so a model whose postDraftId matches no row produces a new row
            // each time it is saved.
            synchronized(writeLock) {
                Observable.create(ObservableOnSubscribe<Long> {
                    try {
                        val postDraftId: Long
                        val draft = queryById(postDraft.postDraftId)
                        if (null != draft) {
                            postDraftId = draft.id
                            GreenDaoManager.getInstance().postDraftDao.update(convertPostModel2DBModel(draft, postDraft))
                        } else {
                            val newDraft = PostDraft()
                            val convert = convertPostModel2DBModel(newDraft, postDraft)
                            postDraftId = GreenDaoManager.getInstance().postDraftDao.insert(convert)
                        }
                        it.onNext(postDraftId)
                    } catch (e: Throwable) {
                        e.printStackTrace()
                        it.onError(e)
                        // Besides failing the callback with 0L, the exception is posted on
                        // BusinessBus under this route name.
                        BusinessBus.post(null, "mainApps/postException2Bugly", e)
                    }
                }).compose(RxSchedulers.ioToMain()).subscribe(object : RxObserver<Long>() {
                    // callback is optional: with null, success and failure both go unreported.
                    override fun onNext(draftId: Long) {
                        if (null != callback) {
                            callback.success(draftId)
                        }
                    }

                    override fun onError(e: Throwable) {
                        if (null != callback) {
                            callback.fail(0L)
                        }
                    }
                })
            }
        }

        /**
         * 根据草稿ID从数据库获取一篇草稿
         * @param postDraftId
         */
        fun getPostDataFromDBByDraftId(postDraftId: Long): PostDraftUIModel? {
            // Runs on the caller's thread. A missing row still gives a non-null, empty model
            // because convertDBModel2PostModel accepts null; null is returned only when loading
            // the row throws.
            synchronized(readLock) {
                var postDraftUIModel: PostDraftUIModel? = null
                try {
                    val queryById = queryById(postDraftId)
                    postDraftUIModel = convertDBModel2PostModel(queryById)
                } catch (e: Throwable) {
                    e.printStackTrace()
                    BusinessBus.post(null, "mainApps/postException2Bugly", e)
                }
                return postDraftUIModel
            }
        }
    }
}
