package com.sybevik.jianshu.common.util;

import android.content.Context;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.sybevik.jianshu.common.AppContext;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Comment drafts, login and push records and the editor's prompt flags, kept in the same
 * preference files as AppPreferences under the names the screens call.
 */
public class DraftUtil extends AppPreferences {

    private static android.content.SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences((context != null ? context : AppContext.getContext()).getApplicationContext());
    }

    // ---- plain values ----

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return prefs(context).getBoolean(key, defaultValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static int getInt(Context context, String key, int defaultValue) {
        return prefs(context).getInt(key, defaultValue);
    }

    public static void putInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static void recordTime(String key, long time) {
        setLong(key, time);
    }

    public static String getCurrentTimeString() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }

    // ---- comment drafts ----

    public static String getDraft(Context context, String id) {
        return getCommentContent(context, id);
    }

    public static String readDraft(Context context, String id) {
        return getCommentContent(context, id);
    }

    /**
     * Null or blank content removes the draft.
     */
    public static void saveDraft(Context context, String id, String content) {
        saveCommentContent(context, id, content);
    }

    public static void saveCommentDraft(Context context, String id, String content) {
        saveCommentContent(context, id, content);
    }

    public static void saveArticleCommentDraft(String articleId, String content) {
        saveArticleCommentContent(articleId, content);
    }

    // ---- login and push ----

    public static String getLastLoginChannel(Context context) {
        return getDefaultLoginChannel(context);
    }

    public static String getChannel(Context context) {
        return getDefaultLoginChannel(context);
    }

    public static void onLogin(Context context, String channel) {
        setDefaultLoginChannel(context, channel);
    }

    public static void record(Context context, String channel) {
        setDefaultLoginChannel(context, channel);
    }

    public static boolean isChannelInvalid(String channel) {
        return TextUtils.isEmpty(channel);
    }

    public static void saveLastLoginAccount(Context context, String account) {
        prefs(context).edit().putString("last_login_account", account).apply();
    }

    public static String getLastLoginUserName(Context context) {
        return prefs(context).getString("last_login_user_name", "");
    }

    public static String getLastLoginUserAvatar(Context context) {
        return prefs(context).getString("last_login_user_avatar", "");
    }

    public static String getPushToken() {
        return getPushId();
    }

    public static String getSavedToken(Context context) {
        return getPushId();
    }

    // ---- guide and prompts ----

    public static void markGuideShown(Context context, boolean shown) {
        putBoolean(context, "guide_shown", shown);
    }

    public static boolean shouldShowPasswordFreeTip() {
        return getBoolean2("show_password_free_tip", true);
    }

    public static void markPasswordFreeTipShown() {
        setBoolean("show_password_free_tip", false);
    }

    public static boolean isEditorModeEnabled() {
        return isPrivateNoteListPreviewMode();
    }

    public static void setEditing(Context context, boolean editing) {
        setEditorExitException(context, editing);
    }

    public static void setEditorRunning(Context context, boolean running) {
        setEditorExitException(context, running);
    }

    public static boolean shouldPromptPublish(Context context) {
        return isPromptCreateNoteFromDraft(context);
    }

    public static void setPublishPromptEnabled(Context context, boolean enabled) {
        setPromptCreateNoteFromDraft(context, enabled);
    }

    // ---- the write-article shortcut reminder ----

    public static boolean shouldShowShortcutReminder(Context context) {
        return isShowShortCutReminder(context);
    }

    public static boolean isShortcutReminderEnabled(Context context) {
        return isShowShortCutReminder(context);
    }

    public static boolean isShortcutReminderNeeded(Context context) {
        return isShowShortCutReminder(context);
    }

    public static void setShowShortcutReminder(Context context, boolean show) {
        setShortCutReminder(context, show);
    }

    public static void setShortcutReminder(Context context, boolean show) {
        setShortCutReminder(context, show);
    }

    public static void setShortcutReminderEnabled(Context context, boolean show) {
        setShortCutReminder(context, show);
    }

    public static boolean shouldShowShortcutPrompt() {
        return getBoolean2("show_shortcut_prompt", true);
    }

    public static void markShortcutPromptShown() {
        setBoolean("show_shortcut_prompt", false);
    }
}
