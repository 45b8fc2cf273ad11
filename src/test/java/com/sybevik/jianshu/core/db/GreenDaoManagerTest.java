package com.sybevik.jianshu.core.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.sybevik.jianshu.core.db.entity.Draft;
import com.sybevik.jianshu.core.db.entity.PostDraft;
import com.sybevik.jianshu.core.db.gen.DraftDao;
import com.sybevik.jianshu.core.db.gen.PostDraftDao;
import com.sybevik.jianshu.core.db.helper.MigrationHelper;
import com.sybevik.jianshu.core.db.manager.GreenDaoManager;

import org.greenrobot.greendao.database.Database;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GreenDaoManagerTest {

    private static Draft draft(long userId, long draftId, long updateAt, String title) {
        return new Draft(null, userId, draftId, 3L, "book", "markdown", true, updateAt, title, "body", false, -1L);
    }

    @Test
    public void draftsAreWrittenReadAndQueriedByUserNewestFirst() {
        DraftDao dao = GreenDaoManager.getInstance().getDraftDao();
        long rowId = dao.insert(draft(7L, 1L, 100L, "old"));
        dao.insert(draft(7L, 2L, 200L, "new"));
        dao.insert(draft(8L, 3L, 300L, "other user"));

        GreenDaoManager.getInstance().getDaoSession().clear();
        Draft loaded = dao.loadByRowId(rowId);
        assertEquals("old", loaded.getTitle());
        assertEquals(true, loaded.getShared());
        assertEquals(-1L, loaded.getSchedule_publish_at());

        List<Draft> mine = dao.queryBuilder().where(DraftDao.Properties.UserId.eq(7L))
                .orderDesc(DraftDao.Properties.UpdateAt).list();
        assertEquals(2, mine.size());
        assertEquals("new", mine.get(0).getTitle());

        dao.deleteByKey(loaded.getId());
        assertNull(dao.load(loaded.getId()));
    }

    @Test
    public void migrationKeepsTheRowsOfATable() {
        PostDraftDao dao = GreenDaoManager.getInstance().getPostDraftDao();
        PostDraft postDraft = new PostDraft();
        postDraft.setUserId(5L);
        postDraft.setGroupId(9L);
        postDraft.setPostTitle("title");
        postDraft.setCreateFeed(true);
        dao.insert(postDraft);

        Database db = GreenDaoManager.getInstance().getDaoSession().getDatabase();
        MigrationHelper.migrate(db, PostDraftDao.class);
        GreenDaoManager.getInstance().getDaoSession().clear();

        PostDraft kept = dao.queryBuilder().where(PostDraftDao.Properties.UserId.eq(5L)).unique();
        assertEquals("title", kept.getPostTitle());
        assertEquals(Boolean.TRUE, kept.getCreateFeed());
        assertNull(kept.getIsPostImageUseOriginalSize());
    }

    @Test
    public void migrationKeepsTheDraftsOfATableWithoutALaterNumberColumn() {
        Database db = GreenDaoManager.getInstance().getDaoSession().getDatabase();
        db.execSQL("DROP TABLE IF EXISTS \"t_draft\"");
        // t_draft as an earlier version made it, before schedule_publish_at
        db.execSQL("CREATE TABLE \"t_draft\" (\"_id\" INTEGER PRIMARY KEY ,\"user_id\" INTEGER NOT NULL ,\"draft_id\" INTEGER NOT NULL ,"
                + "\"notebook_id\" INTEGER NOT NULL ,\"notebbok_name\" TEXT ,\"edit_type\" TEXT ,\"shared\" INTEGER NOT NULL ,"
                + "\"update_at\" INTEGER NOT NULL ,\"title\" TEXT ,\"content\" TEXT ,\"forbid_reprintable\" INTEGER NOT NULL)");
        db.execSQL("INSERT INTO \"t_draft\" (\"user_id\",\"draft_id\",\"notebook_id\",\"shared\",\"update_at\",\"title\",\"forbid_reprintable\") "
                + "VALUES (?, ?, ?, ?, ?, ?, ?)", new Object[]{9, 9, 3, 1, 100, "kept", 0});

        MigrationHelper.migrate(db, DraftDao.class);
        GreenDaoManager.getInstance().getDaoSession().clear();

        Draft kept = GreenDaoManager.getInstance().getDraftDao().queryBuilder().where(DraftDao.Properties.UserId.eq(9L)).unique();
        assertEquals("kept", kept.getTitle());
    }
}
