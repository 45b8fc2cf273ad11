package com.sybevik.jianshu.core.db.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.sybevik.jianshu.core.db.entity.PostDraft;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "t_post_draft".
 */
public class PostDraftDao extends AbstractDao<PostDraft, Long> {

    public static final String TABLENAME = "t_post_draft";

    /**
     * Properties of entity PostDraft.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property UserId = new Property(1, long.class, "userId", false, "user_id");
        public final static Property GroupId = new Property(2, long.class, "groupId", false, "group_id");
        public final static Property GroupSlug = new Property(3, String.class, "groupSlug", false, "group_slug");
        public final static Property PostTitle = new Property(4, String.class, "postTitle", false, "post_title");
        public final static Property PostContent = new Property(5, String.class, "postContent", false, "post_content");
        public final static Property GroupTitle = new Property(6, String.class, "groupTitle", false, "group_title");
        public final static Property GroupIcon = new Property(7, String.class, "groupIcon", false, "group_icon");
        public final static Property PostImageList = new Property(8, String.class, "postImageList", false, "post_image_list");
        public final static Property IsPostImageUseOriginalSize = new Property(9, Boolean.class, "isPostImageUseOriginalSize", false, "is_post_image_use_original_size");
        public final static Property Topic = new Property(10, String.class, "topic", false, "topic");
        public final static Property UpdateAt = new Property(11, long.class, "updateAt", false, "update_at");
        public final static Property CreateFeed = new Property(12, Boolean.class, "createFeed", false, "create_feed");
        public final static Property ExtraProperty1 = new Property(13, String.class, "extraProperty1", false, "extra_property1");
        public final static Property ExtraProperty2 = new Property(14, String.class, "extraProperty2", false, "extra_property2");
        public final static Property ExtraProperty3 = new Property(15, String.class, "extraProperty3", false, "extra_property3");
    }

    public PostDraftDao(DaoConfig config) {
        super(config);
    }

    public PostDraftDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"t_post_draft\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + //
                "\"user_id\" INTEGER NOT NULL ," + //
                "\"group_id\" INTEGER NOT NULL ," + //
                "\"group_slug\" TEXT ," + //
                "\"post_title\" TEXT ," + //
                "\"post_content\" TEXT ," + //
                "\"group_title\" TEXT ," + //
                "\"group_icon\" TEXT ," + //
                "\"post_image_list\" TEXT ," + //
                "\"is_post_image_use_original_size\" INTEGER ," + //
                "\"topic\" TEXT ," + //
                "\"update_at\" INTEGER NOT NULL ," + //
                "\"create_feed\" INTEGER ," + //
                "\"extra_property1\" TEXT ," + //
                "\"extra_property2\" TEXT ," + //
                "\"extra_property3\" TEXT);"); // 15: extraProperty3
        // Add Indexes
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_t_post_draft_group_id_user_id ON \"t_post_draft\"" +
                " (\"group_id\" ASC,\"user_id\" ASC);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"t_post_draft\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, PostDraft entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        stmt.bindLong(2, entity.getUserId());

        stmt.bindLong(3, entity.getGroupId());

        String groupSlug = entity.getGroupSlug();
        if (groupSlug != null) {
            stmt.bindString(4, groupSlug);
        }

        String postTitle = entity.getPostTitle();
        if (postTitle != null) {
            stmt.bindString(5, postTitle);
        }

        String postContent = entity.getPostContent();
        if (postContent != null) {
            stmt.bindString(6, postContent);
        }

        String groupTitle = entity.getGroupTitle();
        if (groupTitle != null) {
            stmt.bindString(7, groupTitle);
        }

        String groupIcon = entity.getGroupIcon();
        if (groupIcon != null) {
            stmt.bindString(8, groupIcon);
        }

        String postImageList = entity.getPostImageList();
        if (postImageList != null) {
            stmt.bindString(9, postImageList);
        }

        Boolean isPostImageUseOriginalSize = entity.getIsPostImageUseOriginalSize();
        if (isPostImageUseOriginalSize != null) {
            stmt.bindLong(10, isPostImageUseOriginalSize ? 1L: 0L);
        }

        String topic = entity.getTopic();
        if (topic != null) {
            stmt.bindString(11, topic);
        }

        stmt.bindLong(12, entity.getUpdateAt());

        Boolean createFeed = entity.getCreateFeed();
        if (createFeed != null) {
            stmt.bindLong(13, createFeed ? 1L: 0L);
        }

        String extraProperty1 = entity.getExtraProperty1();
        if (extraProperty1 != null) {
            stmt.bindString(14, extraProperty1);
        }

        String extraProperty2 = entity.getExtraProperty2();
        if (extraProperty2 != null) {
            stmt.bindString(15, extraProperty2);
        }

        String extraProperty3 = entity.getExtraProperty3();
        if (extraProperty3 != null) {
            stmt.bindString(16, extraProperty3);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, PostDraft entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        stmt.bindLong(2, entity.getUserId());

        stmt.bindLong(3, entity.getGroupId());

        String groupSlug = entity.getGroupSlug();
        if (groupSlug != null) {
            stmt.bindString(4, groupSlug);
        }

        String postTitle = entity.getPostTitle();
        if (postTitle != null) {
            stmt.bindString(5, postTitle);
        }

        String postContent = entity.getPostContent();
        if (postContent != null) {
            stmt.bindString(6, postContent);
        }

        String groupTitle = entity.getGroupTitle();
        if (groupTitle != null) {
            stmt.bindString(7, groupTitle);
        }

        String groupIcon = entity.getGroupIcon();
        if (groupIcon != null) {
            stmt.bindString(8, groupIcon);
        }

        String postImageList = entity.getPostImageList();
        if (postImageList != null) {
            stmt.bindString(9, postImageList);
        }

        Boolean isPostImageUseOriginalSize = entity.getIsPostImageUseOriginalSize();
        if (isPostImageUseOriginalSize != null) {
            stmt.bindLong(10, isPostImageUseOriginalSize ? 1L: 0L);
        }

        String topic = entity.getTopic();
        if (topic != null) {
            stmt.bindString(11, topic);
        }

        stmt.bindLong(12, entity.getUpdateAt());

        Boolean createFeed = entity.getCreateFeed();
        if (createFeed != null) {
            stmt.bindLong(13, createFeed ? 1L: 0L);
        }

        String extraProperty1 = entity.getExtraProperty1();
        if (extraProperty1 != null) {
            stmt.bindString(14, extraProperty1);
        }

        String extraProperty2 = entity.getExtraProperty2();
        if (extraProperty2 != null) {
            stmt.bindString(15, extraProperty2);
        }

        String extraProperty3 = entity.getExtraProperty3();
        if (extraProperty3 != null) {
            stmt.bindString(16, extraProperty3);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public PostDraft readEntity(Cursor cursor, int offset) {
        PostDraft entity = new PostDraft( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), //
            cursor.getLong(offset + 1), //
            cursor.getLong(offset + 2), //
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), //
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), //
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), //
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), //
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), //
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), //
            cursor.isNull(offset + 9) ? null : cursor.getShort(offset + 9) != 0, //
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), //
            cursor.getLong(offset + 11), //
            cursor.isNull(offset + 12) ? null : cursor.getShort(offset + 12) != 0, //
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), //
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), //
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15) //
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, PostDraft entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUserId(cursor.getLong(offset + 1));
        entity.setGroupId(cursor.getLong(offset + 2));
        entity.setGroupSlug(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setPostTitle(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setPostContent(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setGroupTitle(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setGroupIcon(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setPostImageList(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setIsPostImageUseOriginalSize(cursor.isNull(offset + 9) ? null : cursor.getShort(offset + 9) != 0);
        entity.setTopic(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setUpdateAt(cursor.getLong(offset + 11));
        entity.setCreateFeed(cursor.isNull(offset + 12) ? null : cursor.getShort(offset + 12) != 0);
        entity.setExtraProperty1(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setExtraProperty2(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setExtraProperty3(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
     }

    @Override
    protected final Long updateKeyAfterInsert(PostDraft entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(PostDraft entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(PostDraft entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
