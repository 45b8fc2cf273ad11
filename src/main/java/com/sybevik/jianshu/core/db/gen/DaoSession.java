package com.sybevik.jianshu.core.db.gen;

import com.sybevik.jianshu.core.db.entity.Article;
import com.sybevik.jianshu.core.db.entity.Draft;
import com.sybevik.jianshu.core.db.entity.FlowEvent;
import com.sybevik.jianshu.core.db.entity.PageCache;
import com.sybevik.jianshu.core.db.entity.PostDraft;
import com.sybevik.jianshu.core.db.entity.User;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Map;

/**
 * {@inheritDoc}
 *
 * @see org.greenrobot.greendao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig articleDaoConfig;
    private final DaoConfig draftDaoConfig;
    private final DaoConfig flowEventDaoConfig;
    private final DaoConfig pageCacheDaoConfig;
    private final DaoConfig postDraftDaoConfig;
    private final DaoConfig userDaoConfig;

    private final ArticleDao articleDao;
    private final DraftDao draftDao;
    private final FlowEventDao flowEventDao;
    private final PageCacheDao pageCacheDao;
    private final PostDraftDao postDraftDao;
    private final UserDao userDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        articleDaoConfig = daoConfigMap.get(ArticleDao.class).clone();
        articleDaoConfig.initIdentityScope(type);
        draftDaoConfig = daoConfigMap.get(DraftDao.class).clone();
        draftDaoConfig.initIdentityScope(type);
        flowEventDaoConfig = daoConfigMap.get(FlowEventDao.class).clone();
        flowEventDaoConfig.initIdentityScope(type);
        pageCacheDaoConfig = daoConfigMap.get(PageCacheDao.class).clone();
        pageCacheDaoConfig.initIdentityScope(type);
        postDraftDaoConfig = daoConfigMap.get(PostDraftDao.class).clone();
        postDraftDaoConfig.initIdentityScope(type);
        userDaoConfig = daoConfigMap.get(UserDao.class).clone();
        userDaoConfig.initIdentityScope(type);

        articleDao = new ArticleDao(articleDaoConfig, this);
        draftDao = new DraftDao(draftDaoConfig, this);
        flowEventDao = new FlowEventDao(flowEventDaoConfig, this);
        pageCacheDao = new PageCacheDao(pageCacheDaoConfig, this);
        postDraftDao = new PostDraftDao(postDraftDaoConfig, this);
        userDao = new UserDao(userDaoConfig, this);

        registerDao(Article.class, articleDao);
        registerDao(Draft.class, draftDao);
        registerDao(FlowEvent.class, flowEventDao);
        registerDao(PageCache.class, pageCacheDao);
        registerDao(PostDraft.class, postDraftDao);
        registerDao(User.class, userDao);
    }

    public void clear() {
        articleDaoConfig.clearIdentityScope();
        draftDaoConfig.clearIdentityScope();
        flowEventDaoConfig.clearIdentityScope();
        pageCacheDaoConfig.clearIdentityScope();
        postDraftDaoConfig.clearIdentityScope();
        userDaoConfig.clearIdentityScope();
    }

    public ArticleDao getArticleDao() {
        return articleDao;
    }

    public DraftDao getDraftDao() {
        return draftDao;
    }

    public FlowEventDao getFlowEventDao() {
        return flowEventDao;
    }

    public PageCacheDao getPageCacheDao() {
        return pageCacheDao;
    }

    public PostDraftDao getPostDraftDao() {
        return postDraftDao;
    }

    public UserDao getUserDao() {
        return userDao;
    }
}
