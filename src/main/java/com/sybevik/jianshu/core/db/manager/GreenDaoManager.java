/*
 * Holds one process-wide greenDAO session over the SQLite database jianshu-v2.db and hands out its
 * table DAOs. getInstance creates the single manager lazily. init must run before getDaoSession or
 * any DAO getter, because mDaoSession stays null until then.
 */
package com.sybevik.jianshu.core.db.manager;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.sybevik.jianshu.core.db.gen.ArticleDao;
import com.sybevik.jianshu.core.db.gen.DaoMaster;
import com.sybevik.jianshu.core.db.gen.DaoSession;
import com.sybevik.jianshu.core.db.gen.DraftDao;
import com.sybevik.jianshu.core.db.gen.PageCacheDao;
import com.sybevik.jianshu.core.db.gen.PostDraftDao;
import com.sybevik.jianshu.core.db.gen.UserDao;
import com.sybevik.jianshu.core.db.helper.DBHelper;

import jianshu.foundation.util.LogUtil;

public class GreenDaoManager {
  public static final String TAG = "GreenDaoManager";

  private static final String DB_NAME = "jianshu-v2.db";// 数据库名
  /**
   * volatile, so a thread that passes the unlocked null check in getInstance sees a fully
   * constructed instance.
   */
  private static volatile GreenDaoManager sInstance = null;
  private DaoMaster mDaoMaster;
  private DaoSession mDaoSession;

  /**
   * 获取单例
   */
  public static GreenDaoManager getInstance() {
    // The unlocked check skips the monitor once the instance exists. The second check inside the
    // lock stops two threads that both saw null from each creating a manager.
    if (sInstance == null) {
      synchronized (GreenDaoManager.class) {
        if (sInstance == null) {
          sInstance = new GreenDaoManager();
        }
      }
    }
    return sInstance;
  }


  /**
   * 初始化
   */
  public synchronized void init(Context context) {
    LogUtil.logError(TAG, "GreenDaoManager init...");
    // 通过 DBHelper 类创建并连接数据库
    DBHelper helper = new DBHelper(context, DB_NAME);
    // Each call to init builds a new helper and database handle and replaces the session. DAOs
    // fetched earlier stay bound to the old session.
    SQLiteDatabase db = helper.getWritableDatabase();
    // 创建数据库连接
    mDaoMaster = new DaoMaster(db);
    mDaoSession = mDaoMaster.newSession();
  }


  public DaoSession getDaoSession() {
    return mDaoSession;
  }

  // ---------------- 获取各个表的操作 ---------------

  public ArticleDao getArticleDao() {
    // Throws NullPointerException if init has not run yet, and the same holds for every DAO getter
    // below.
    return mDaoSession.getArticleDao();
  }

  public PostDraftDao getPostDraftDao() {
    return mDaoSession.getPostDraftDao();
  }

  public PageCacheDao getPageCacheDao() {
    return mDaoSession.getPageCacheDao();
  }

  public UserDao getUserDao() {
    return mDaoSession.getUserDao();
  }

  public DraftDao getDraftDao() {
    return mDaoSession.getDraftDao();
  }

}
