/*
 * Keeps the signed-in user as a User row whose body is the JSON of a UserRB, with status "1"
 * marking it as current. Writes go through create, which deletes the existing row when the table
 * holds exactly one, so inserting a new user replaces the old one. updateUser edits the row in
 * place when its id matches. getCurrentUser reads the first row with status "1" and parses the
 * body back.
 */
package com.sybevik.jianshu.core.db.helper;

import com.sybevik.jianshu.core.db.entity.User;
import com.sybevik.jianshu.core.db.gen.UserDao;
import com.sybevik.jianshu.core.db.manager.GreenDaoManager;
import com.sybevik.jianshu.core.http.models.UserRB;

import java.util.List;

import jianshu.foundation.bus.BusinessBus;
import jianshu.foundation.util.GsonUtil;
import jianshu.foundation.util.LogUtil;

import org.greenrobot.greendao.query.QueryBuilder;

public class UserDaoHelper {
    private final static String TAG = "UserDaoHelper";

    /**
     * With zero or several rows nothing is deleted. A failure here is reported, and the new entity
     * is still built.
     */
    private static User create(UserRB user) {
        try {
            List<User> userList = queryUserList();
            if (userList != null && userList.size() == 1) {//说明用户信息将要被更新
                User beforeUser = userList.get(0);
                deleteUserById(beforeUser.getId());
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
            BusinessBus.post(null, "mainApps/postException2Bugly", ex);
        }

        User userDB = new User();
        userDB.setId(user.id);
        userDB.setBody(GsonUtil.toJson6(user));
        // Stores the current time in whole seconds, e.g. 5,999 ms becomes 5.
        userDB.setExpireToken((System.currentTimeMillis()) / 1000);
        userDB.setStatus("1");
        return userDB;
    }

    private static User getUserById(long userId) {
        QueryBuilder<User> queryBuilder = GreenDaoManager.getInstance().getUserDao().queryBuilder();
        queryBuilder.where(UserDao.Properties.Id.eq(userId));
        // unique returns null when no row matches. Id is the key used by deleteByKey, so at most
        // one row can match.
        return queryBuilder.build().unique();
    }

    private static void deleteUserById(long userId) {
        UserDao userDao = GreenDaoManager.getInstance().getUserDao();
        userDao.deleteByKey(userId);
    }

    public static List<User> queryUserList() {
        UserDao userDao = GreenDaoManager.getInstance().getUserDao();
        return userDao.queryBuilder().list();
    }

    public static UserRB getCurrentUser() {
        UserRB userRB = null;
        try {
            QueryBuilder<User> queryBuilder = GreenDaoManager.getInstance().getUserDao().queryBuilder();
            queryBuilder.where(UserDao.Properties.Status.eq("1"));
            List<User> list = queryBuilder.build().list();
            if (list != null && !list.isEmpty()) {
                User user = list.get(0);
                String json = user.getBody();
                LogUtil.logError(TAG, "User body = " + json);
                // Errors are only printed here, so callers get null both when there is no current
                // user and when the body cannot be read.
                userRB = GsonUtil.fromJson5(json, UserRB.class);
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
        }

        return userRB;
    }

    public static void insertUser(UserRB user) {
        UserDao userDao = GreenDaoManager.getInstance().getUserDao();
        User userDB = create(user);
        // Plain insert with no exception handling here, so any database error reaches the caller.
        userDao.insert(userDB);
    }

    public static void updateUser(UserRB user) {

        if (null == user) {
            return;
        }
        try {
            User userDB = getUserById(user.id);

            // For an existing row, body and token time are refreshed while status is left
            // untouched; otherwise the user is inserted through create.
            if (userDB != null && userDB.getId() == user.id) {
                userDB.setBody(GsonUtil.toJson6(user));
                userDB.setExpireToken((System.currentTimeMillis()) / 1000);
                GreenDaoManager.getInstance().getUserDao().update(userDB);
            } else {
                UserDao userDao = GreenDaoManager.getInstance().getUserDao();
                User userDB1 = create(user);
                userDao.insert(userDB1);
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
            BusinessBus.post(null, "mainApps/postException2Bugly", ex);
        }
    }

    public static void deleteUser(UserRB user) {
        UserDao userDao = GreenDaoManager.getInstance().getUserDao();
        // user must be non-null; only its id is used to find the row.
        userDao.deleteByKey(user.id);
    }
}
