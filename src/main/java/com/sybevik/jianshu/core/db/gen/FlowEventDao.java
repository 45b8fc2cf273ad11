package com.sybevik.jianshu.core.db.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.sybevik.jianshu.core.db.entity.FlowEvent;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "t_event".
 */
public class FlowEventDao extends AbstractDao<FlowEvent, Long> {

    public static final String TABLENAME = "t_event";

    /**
     * Properties of entity FlowEvent.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property UserId = new Property(1, Long.class, "userId", false, "user_id");
        public final static Property Event = new Property(2, String.class, "event", false, "event");
        public final static Property PageId = new Property(3, String.class, "pageId", false, "page_id");
        public final static Property CreateAt = new Property(4, Long.class, "createAt", false, "create_at");
        public final static Property Remark = new Property(5, String.class, "remark", false, "remark");
    }

    public FlowEventDao(DaoConfig config) {
        super(config);
    }

    public FlowEventDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"t_event\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + //
                "\"user_id\" INTEGER ," + //
                "\"event\" TEXT ," + //
                "\"page_id\" TEXT ," + //
                "\"create_at\" INTEGER ," + //
                "\"remark\" TEXT);"); // 5: remark
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"t_event\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, FlowEvent entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        Long userId = entity.getUserId();
        if (userId != null) {
            stmt.bindLong(2, userId);
        }

        String event = entity.getEvent();
        if (event != null) {
            stmt.bindString(3, event);
        }

        String pageId = entity.getPageId();
        if (pageId != null) {
            stmt.bindString(4, pageId);
        }

        Long createAt = entity.getCreateAt();
        if (createAt != null) {
            stmt.bindLong(5, createAt);
        }

        String remark = entity.getRemark();
        if (remark != null) {
            stmt.bindString(6, remark);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, FlowEvent entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        Long userId = entity.getUserId();
        if (userId != null) {
            stmt.bindLong(2, userId);
        }

        String event = entity.getEvent();
        if (event != null) {
            stmt.bindString(3, event);
        }

        String pageId = entity.getPageId();
        if (pageId != null) {
            stmt.bindString(4, pageId);
        }

        Long createAt = entity.getCreateAt();
        if (createAt != null) {
            stmt.bindLong(5, createAt);
        }

        String remark = entity.getRemark();
        if (remark != null) {
            stmt.bindString(6, remark);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public FlowEvent readEntity(Cursor cursor, int offset) {
        FlowEvent entity = new FlowEvent( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), //
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), //
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), //
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), //
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4), //
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5) //
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, FlowEvent entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUserId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setEvent(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setPageId(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setCreateAt(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
        entity.setRemark(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
     }

    @Override
    protected final Long updateKeyAfterInsert(FlowEvent entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(FlowEvent entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(FlowEvent entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
