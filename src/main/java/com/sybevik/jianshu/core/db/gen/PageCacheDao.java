package com.sybevik.jianshu.core.db.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.sybevik.jianshu.core.db.entity.PageCache;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "t_cache".
 */
public class PageCacheDao extends AbstractDao<PageCache, Long> {

    public static final String TABLENAME = "t_cache";

    /**
     * Properties of entity PageCache.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property CacheSegment = new Property(1, String.class, "cacheSegment", false, "cache_segment");
        public final static Property ExtensionCacheSegment = new Property(2, String.class, "extensionCacheSegment", false, "extension_cache_segment");
        public final static Property CacheTime = new Property(3, long.class, "cacheTime", false, "cache_time");
        public final static Property PageId = new Property(4, String.class, "pageId", false, "page_id");
    }

    public PageCacheDao(DaoConfig config) {
        super(config);
    }

    public PageCacheDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"t_cache\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + //
                "\"cache_segment\" TEXT ," + //
                "\"extension_cache_segment\" TEXT ," + //
                "\"cache_time\" INTEGER NOT NULL ," + //
                "\"page_id\" TEXT);"); // 4: pageId
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"t_cache\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, PageCache entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String cacheSegment = entity.getCacheSegment();
        if (cacheSegment != null) {
            stmt.bindString(2, cacheSegment);
        }

        String extensionCacheSegment = entity.getExtensionCacheSegment();
        if (extensionCacheSegment != null) {
            stmt.bindString(3, extensionCacheSegment);
        }

        stmt.bindLong(4, entity.getCacheTime());

        String pageId = entity.getPageId();
        if (pageId != null) {
            stmt.bindString(5, pageId);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, PageCache entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String cacheSegment = entity.getCacheSegment();
        if (cacheSegment != null) {
            stmt.bindString(2, cacheSegment);
        }

        String extensionCacheSegment = entity.getExtensionCacheSegment();
        if (extensionCacheSegment != null) {
            stmt.bindString(3, extensionCacheSegment);
        }

        stmt.bindLong(4, entity.getCacheTime());

        String pageId = entity.getPageId();
        if (pageId != null) {
            stmt.bindString(5, pageId);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public PageCache readEntity(Cursor cursor, int offset) {
        PageCache entity = new PageCache( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), //
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), //
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), //
            cursor.getLong(offset + 3), //
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4) //
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, PageCache entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setCacheSegment(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setExtensionCacheSegment(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setCacheTime(cursor.getLong(offset + 3));
        entity.setPageId(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
     }

    @Override
    protected final Long updateKeyAfterInsert(PageCache entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(PageCache entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(PageCache entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
