package com.sybevik.jianshu.core.db.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.sybevik.jianshu.core.db.entity.Draft;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "t_draft".
 */
public class DraftDao extends AbstractDao<Draft, Long> {

    public static final String TABLENAME = "t_draft";

    /**
     * Properties of entity Draft.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property UserId = new Property(1, long.class, "userId", false, "user_id");
        public final static Property DraftId = new Property(2, long.class, "draftId", false, "draft_id");
        public final static Property NoteBookId = new Property(3, long.class, "noteBookId", false, "notebook_id");
        public final static Property NoteBookName = new Property(4, String.class, "noteBookName", false, "notebbok_name");
        public final static Property EditType = new Property(5, String.class, "editType", false, "edit_type");
        public final static Property Shared = new Property(6, boolean.class, "shared", false, "shared");
        public final static Property UpdateAt = new Property(7, long.class, "updateAt", false, "update_at");
        public final static Property Title = new Property(8, String.class, "title", false, "title");
        public final static Property Content = new Property(9, String.class, "content", false, "content");
        public final static Property Forbid_reprintable = new Property(10, boolean.class, "forbid_reprintable", false, "forbid_reprintable");
        public final static Property Schedule_publish_at = new Property(11, long.class, "schedule_publish_at", false, "schedule_publish_at");
    }

    public DraftDao(DaoConfig config) {
        super(config);
    }

    public DraftDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"t_draft\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + //
                "\"user_id\" INTEGER NOT NULL ," + //
                "\"draft_id\" INTEGER NOT NULL ," + //
                "\"notebook_id\" INTEGER NOT NULL ," + //
                "\"notebbok_name\" TEXT ," + //
                "\"edit_type\" TEXT ," + //
                "\"shared\" INTEGER NOT NULL ," + //
                "\"update_at\" INTEGER NOT NULL ," + //
                "\"title\" TEXT ," + //
                "\"content\" TEXT ," + //
                "\"forbid_reprintable\" INTEGER NOT NULL ," + //
                "\"schedule_publish_at\" INTEGER NOT NULL);"); // 11: schedule_publish_at
        // Add Indexes
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_t_draft_draft_id_user_id ON \"t_draft\"" +
                " (\"draft_id\" ASC,\"user_id\" ASC);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"t_draft\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Draft entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        stmt.bindLong(2, entity.getUserId());

        stmt.bindLong(3, entity.getDraftId());

        stmt.bindLong(4, entity.getNoteBookId());

        String noteBookName = entity.getNoteBookName();
        if (noteBookName != null) {
            stmt.bindString(5, noteBookName);
        }

        String editType = entity.getEditType();
        if (editType != null) {
            stmt.bindString(6, editType);
        }

        stmt.bindLong(7, entity.getShared() ? 1L: 0L);

        stmt.bindLong(8, entity.getUpdateAt());

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(9, title);
        }

        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(10, content);
        }

        stmt.bindLong(11, entity.getForbid_reprintable() ? 1L: 0L);

        stmt.bindLong(12, entity.getSchedule_publish_at());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Draft entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        stmt.bindLong(2, entity.getUserId());

        stmt.bindLong(3, entity.getDraftId());

        stmt.bindLong(4, entity.getNoteBookId());

        String noteBookName = entity.getNoteBookName();
        if (noteBookName != null) {
            stmt.bindString(5, noteBookName);
        }

        String editType = entity.getEditType();
        if (editType != null) {
            stmt.bindString(6, editType);
        }

        stmt.bindLong(7, entity.getShared() ? 1L: 0L);

        stmt.bindLong(8, entity.getUpdateAt());

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(9, title);
        }

        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(10, content);
        }

        stmt.bindLong(11, entity.getForbid_reprintable() ? 1L: 0L);

        stmt.bindLong(12, entity.getSchedule_publish_at());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Draft readEntity(Cursor cursor, int offset) {
        Draft entity = new Draft( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), //
            cursor.getLong(offset + 1), //
            cursor.getLong(offset + 2), //
            cursor.getLong(offset + 3), //
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), //
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), //
            cursor.getShort(offset + 6) != 0, //
            cursor.getLong(offset + 7), //
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), //
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), //
            cursor.getShort(offset + 10) != 0, //
            cursor.getLong(offset + 11) //
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Draft entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUserId(cursor.getLong(offset + 1));
        entity.setDraftId(cursor.getLong(offset + 2));
        entity.setNoteBookId(cursor.getLong(offset + 3));
        entity.setNoteBookName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setEditType(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setShared(cursor.getShort(offset + 6) != 0);
        entity.setUpdateAt(cursor.getLong(offset + 7));
        entity.setTitle(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setContent(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setForbid_reprintable(cursor.getShort(offset + 10) != 0);
        entity.setSchedule_publish_at(cursor.getLong(offset + 11));
     }

    @Override
    protected final Long updateKeyAfterInsert(Draft entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Draft entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Draft entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
