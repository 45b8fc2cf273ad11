package com.sybevik.jianshu.core.db.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.sybevik.jianshu.core.db.entity.Article;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "t_article".
 */
public class ArticleDao extends AbstractDao<Article, Long> {

    public static final String TABLENAME = "t_article";

    /**
     * Properties of entity Article.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property ArticleId = new Property(1, String.class, "articleId", false, "article_id");
        public final static Property UserId = new Property(2, long.class, "userId", false, "user_id");
        public final static Property ExpiredTime = new Property(3, long.class, "expiredTime", false, "expired_time");
        public final static Property MobileContent = new Property(4, String.class, "mobileContent", false, "mobile_content");
        public final static Property LastCompiledTime = new Property(5, long.class, "lastCompiledTime", false, "last_compiled_time");
        public final static Property ArticleInfo = new Property(6, String.class, "articleInfo", false, "article_info");
        public final static Property IsRead = new Property(7, boolean.class, "isRead", false, "is_read");
        public final static Property ReadPosition = new Property(8, int.class, "readPosition", false, "read_position");
    }

    public ArticleDao(DaoConfig config) {
        super(config);
    }

    public ArticleDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"t_article\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + //
                "\"article_id\" TEXT ," + //
                "\"user_id\" INTEGER NOT NULL ," + //
                "\"expired_time\" INTEGER NOT NULL ," + //
                "\"mobile_content\" TEXT ," + //
                "\"last_compiled_time\" INTEGER NOT NULL ," + //
                "\"article_info\" TEXT ," + //
                "\"is_read\" INTEGER NOT NULL ," + //
                "\"read_position\" INTEGER NOT NULL);"); // 8: readPosition
        // Add Indexes
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_t_article_article_id_user_id ON \"t_article\"" +
                " (\"article_id\" ASC,\"user_id\" ASC);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"t_article\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Article entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String articleId = entity.getArticleId();
        if (articleId != null) {
            stmt.bindString(2, articleId);
        }

        stmt.bindLong(3, entity.getUserId());

        stmt.bindLong(4, entity.getExpiredTime());

        String mobileContent = entity.getMobileContent();
        if (mobileContent != null) {
            stmt.bindString(5, mobileContent);
        }

        stmt.bindLong(6, entity.getLastCompiledTime());

        String articleInfo = entity.getArticleInfo();
        if (articleInfo != null) {
            stmt.bindString(7, articleInfo);
        }

        stmt.bindLong(8, entity.getIsRead() ? 1L: 0L);

        stmt.bindLong(9, entity.getReadPosition());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Article entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String articleId = entity.getArticleId();
        if (articleId != null) {
            stmt.bindString(2, articleId);
        }

        stmt.bindLong(3, entity.getUserId());

        stmt.bindLong(4, entity.getExpiredTime());

        String mobileContent = entity.getMobileContent();
        if (mobileContent != null) {
            stmt.bindString(5, mobileContent);
        }

        stmt.bindLong(6, entity.getLastCompiledTime());

        String articleInfo = entity.getArticleInfo();
        if (articleInfo != null) {
            stmt.bindString(7, articleInfo);
        }

        stmt.bindLong(8, entity.getIsRead() ? 1L: 0L);

        stmt.bindLong(9, entity.getReadPosition());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Article readEntity(Cursor cursor, int offset) {
        Article entity = new Article( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), //
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), //
            cursor.getLong(offset + 2), //
            cursor.getLong(offset + 3), //
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), //
            cursor.getLong(offset + 5), //
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), //
            cursor.getShort(offset + 7) != 0, //
            cursor.getInt(offset + 8) //
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Article entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setArticleId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setUserId(cursor.getLong(offset + 2));
        entity.setExpiredTime(cursor.getLong(offset + 3));
        entity.setMobileContent(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setLastCompiledTime(cursor.getLong(offset + 5));
        entity.setArticleInfo(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setIsRead(cursor.getShort(offset + 7) != 0);
        entity.setReadPosition(cursor.getInt(offset + 8));
     }

    @Override
    protected final Long updateKeyAfterInsert(Article entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Article entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Article entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
