/*
 * Upgrades the greenDAO schema when the stored version number is older than the current one. Each
 * if-block covers one version step and they are not exclusive, so an old database runs every later
 * step in order. For example, a database at 20190812 gets the PageCache, FlowEvent and PostDraft
 * tables created, then Draft migrated, then PostDraft migrated.
 */
package com.sybevik.jianshu.core.db.helper;

import android.content.Context;

import com.sybevik.jianshu.core.db.gen.DaoMaster;
import com.sybevik.jianshu.core.db.gen.DraftDao;
import com.sybevik.jianshu.core.db.gen.FlowEventDao;
import com.sybevik.jianshu.core.db.gen.PageCacheDao;
import com.sybevik.jianshu.core.db.gen.PostDraftDao;

import jianshu.foundation.util.LogUtil;

public class DBHelper extends DaoMaster.DevOpenHelper {

    public DBHelper(
            Context context, String name) {
        super(context, name);
    }

    /**
     * 数据库版本号
     * 20190923 PageCache、FlowEvent、PostDraft表加入
     * 20191114 Draft表升级
     * 20191125 PostDraft表升级
     */
    private static final int OLD_VERSION_1 = 20170820;//老版本1
    private static final int OLD_VERSION_2 = 20180806;//老版本2
    private static final int DB_VERSION_20180830 = 20180830;
    private static final int DB_VERSION_20190812 = 20190812;
    private static final int DB_VERSION_20190923 = 20190923;
    private static final int DB_VERSION_20191018 = 20191018;
    private static final int DB_VERSION_20191114 = 20191114;
    private static final int DB_VERSION_20191125 = 20191125;

    @Override
    public void onUpgrade(org.greenrobot.greendao.database.Database db, int oldVersion, int newVersion) {
        LogUtil.logError("GreenDaoManager","Upgrading schema from version " + oldVersion + " to " + newVersion);
        // createTable with true adds IF NOT EXISTS, so tables that are already present are left
        // untouched.
        if (oldVersion < DB_VERSION_20190923) {
            //创建PageCache表
            PageCacheDao.createTable(db, true);
            //创建FlowEvent表
            FlowEventDao.createTable(db, true);
            //创建PostDraft表
            PostDraftDao.createTable(db, true);
        }
        // This runs after the table creation above, so a database older than both versions has
        // PostDraft before its own migration below.
        if (oldVersion < DB_VERSION_20191114) {
            MigrationHelper.migrate(db, DraftDao.class);
        }
        if (oldVersion < DB_VERSION_20191125) {
            MigrationHelper.migrate(db, PostDraftDao.class);
        }
    }
}
