/*
 * Holds the signed-in user in memory for the process, loaded from the database when the singleton
 * is first built. updateUser merges incoming data into the held user, remembers nickname and
 * avatar in default shared preferences, saves the user and posts it on the bus; refreshUser only
 * merges and remembers. Merging copies onto the existing object, so references handed out earlier
 * see new values. The methods after the alias comment forward to the core ones.
 */
package com.sybevik.jianshu.core.user;

import android.preference.PreferenceManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.sybevik.jianshu.core.db.helper.UserDaoHelper;
import com.sybevik.jianshu.core.http.models.UserRB;

import jianshu.foundation.AppState;
import jianshu.foundation.bus.BusinessBus;

public class UserSessionManager {
    private boolean needCompleteInfo;

    /**
     * Null means signed out; each getter checks it and falls back to -1, false or an empty string.
     */
    private volatile UserRB currentUser;

    private volatile static UserSessionManager instance = null;

    private UserSessionManager() {
        currentUser = UserDaoHelper.getCurrentUser();
    }

    public static UserSessionManager getInstance() {
        // Double-checked locking: the volatile instance keeps a second thread from seeing a
        // half-built manager.
        if (instance == null) {
            synchronized (UserSessionManager.class) {
                if (instance == null) {
                    instance = new UserSessionManager();
                }
            }
        }

        return instance;
    }

    public static String getLastLoginAvatar() {
        return PreferenceManager.getDefaultSharedPreferences(AppState.getContext()).getString("LAST_LOGIN_USER_AVATAR", "");
    }

    public static String getLastLoginName() {
        return PreferenceManager.getDefaultSharedPreferences(AppState.getContext()).getString("LAST_LOGIN_USER_NAME", "");
    }

    private void mergeUser(UserRB user) {
        // The first sign-in adopts the passed object itself; later merges copy into the held one,
        // keeping its identity.
        if (currentUser == null) {
            currentUser = user;
        } else {
            UserFieldCopier.copyFields(user, currentUser);
        }
        // These preferences outlive clearCurrentUser, which leaves them alone, so the last name
        // and avatar stay readable after sign-out.
        saveLastLoginName(currentUser.nickname);
        saveLastLoginAvatar(currentUser.avatar);
    }

    private void persistAndNotify() {
        UserDaoHelper.updateUser(currentUser);
        BusinessBus.post(null, "mainApps/injectUserInfoToBugly", currentUser);
    }

    public synchronized void updateUser(@NonNull UserRB user) {
        mergeUser(user);
        persistAndNotify();
    }

    public synchronized void refreshUser(@NonNull UserRB user) {
        // No database save or bus post here; the merged values stay in memory until a later
        // updateUser.
        mergeUser(user);
    }

    public UserRB getCurrentUser() {
        return currentUser;
    }

    public long getCurrentUserId() { return currentUser == null ? -1 : currentUser.id; }

    public boolean isMember() { return currentUser != null && currentUser.isMember(); }

    /** set when a signed-in user still has to complete the profile (a generated nickname) */
    public void setNeedCompleteInfo(boolean needCompleteInfo) {
        this.needCompleteInfo = needCompleteInfo;
    }

    public boolean needsProfileCompletion() {
        if (currentUser == null) {
            return false;
        }

        // True when gender is unset or the birthdate is empty; signed out always gives false.
        return currentUser.isNotSetGender() || TextUtils.isEmpty(currentUser.birthdate);
    }

    public boolean isNewlyRegistered() { return currentUser != null && currentUser.is_newly_registered; }

    public boolean isSpammer() { return currentUser != null && currentUser.is_spammer; }

    public void clearCurrentUser() {
        UserDaoHelper.deleteUser(currentUser);
        currentUser = null;
    }

    private static void saveLastLoginAvatar(String avatar) {
        PreferenceManager.getDefaultSharedPreferences(AppState.getContext()).edit().putString("LAST_LOGIN_USER_AVATAR", avatar).apply();
    }

    public String getAvatar() {
        return currentUser != null ? currentUser.getAvatar() : "";
    }

    public boolean isSpammerUser(long userId) {
        return isUserId(userId) && isSpammer();
    }

    public boolean isUserId(long userId) {
        // Requiring a positive id means the -1 returned when signed out, or 0, never matches.
        return (userId > 0) && (getCurrentUserId() == userId);
    }

    private static void saveLastLoginName(String name) {

        PreferenceManager.getDefaultSharedPreferences(AppState.getContext()).edit().putString("LAST_LOGIN_USER_NAME", name).apply();
    }

    public void updateNickname(String newNickname) {

        // The nickname is set in place and then passed through updateUser, which copies the object
        // onto itself and then saves and posts it.
        if(currentUser != null && !TextUtils.isEmpty(newNickname)){
            currentUser.nickname = newNickname;
            updateUser(currentUser);
        }

    }

    public String getMobileToken() {
        return currentUser != null ? currentUser.mobile_token : "";
    }

    public String getNickname() {
        return currentUser == null ? "" : currentUser.getNickname();
    }

    // The names the screens that reach the session through UserManager use.

    public UserRB getUser() {
        return currentUser;
    }

    public UserRB getMyInfo() {
        return currentUser;
    }

    public void setMyInfo(@NonNull UserRB user) {
        updateUser(user);
    }

    public void saveUser(@NonNull UserRB user) {
        updateUser(user);
    }

    /**
     * Same path as updateUser: if a user is already held, the new one is merged into it rather
     * than replacing it.
     */
    public void login(@NonNull UserRB user) {
        updateUser(user);
    }

    public void clearUser() {
        clearCurrentUser();
    }

    public boolean isLogin() {
        return currentUser != null;
    }

    public boolean isLoggedIn() {
        return isLogin();
    }

    public long getUserId() {
        return getCurrentUserId();
    }

    public boolean isCurrentUser(long userId) {
        return isUserId(userId);
    }

    public String getUserName() {
        return getNickname();
    }

    public String getNickName() {
        return getNickname();
    }

    public void setNickName(String nickName) {
        updateNickname(nickName);
    }
}
