/*
 * Static helpers that read and write small app settings through Android SharedPreferences. Most
 * flags live in the app's default preference file; other values each use their own private named
 * file, usually with one key that repeats the file name. Comment drafts are kept by id in four
 * separate files (generic, article, book and post); saving empty or whitespace-only text removes
 * the entry, and each clear method wipes only its own file. Every write goes through apply(), so
 * reads in the same process see the new value at once while the disk write finishes in the
 * background. Methods that call AppContext.getContext() need it to return a usable context.
 */
package com.sybevik.jianshu.common.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.sybevik.jianshu.common.AppContext;
import jianshu.foundation.util.DateFormatUtil;
import jianshu.foundation.util.LogUtil;

import java.util.Calendar;

/**
 * Every member is static, and the only shared state is the cached push channel.
 */
@Deprecated
public class AppPreferences {
    /**
     * Cached push channel shared by getPushChannel and setPushChannel. It is volatile so a value
     * set on one thread is seen by readers on others. An empty value or "none" makes the getter
     * read the file again.
     */
    private static volatile String pushChannel;

    /**
     * Android keeps one SharedPreferences instance per file name in a process, so opening the
     * "video" file on each call does not reload it from disk.
     */
    private static SharedPreferences getVideoPrefs(){
        return AppContext.getContext().getSharedPreferences("video", Context.MODE_PRIVATE);
    }

    /**
     * Removes every key in the "video" file.
     */
    public static void clearVideoPrefs(){
        clearVideoPrefsInternal();
    }

    /**
     * Uses the application context, so any non-null context works; a null context throws
     * NullPointerException. getDefaultBoolean reads the same file and keys.
     */
    public static void setDefaultBoolean(Context context, String key, boolean value) {
        PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext())
                .edit()
                .putBoolean(key, value)
                .apply();
    }
 /**
  * Example: content "  " trims to "", so the entry for id is removed instead of stored; null
  * content also removes it. getCommentContent then returns "" for that id.
  */
 public static void saveCommentContent(Context context, String id, String content) {
        SharedPreferences.Editor editor = AppContext.getContext().getSharedPreferences("comment_content", Context.MODE_PRIVATE).edit();
        if(content != null && !content.trim().equals("")) {
            editor.putString(id, content);
        } else {
            editor.remove(id);
        }
        // The put or remove is applied in one edit.
        editor.apply();
    }
    /**
     * Clears only the drafts written by saveCommentContent; the article, book and post draft files
     * are kept.
     */
    public static void clearCommentContent(){
        AppContext.getContext().getSharedPreferences("comment_content", Context.MODE_PRIVATE).edit().clear().apply();

    }
    /**
     * getDefaultLoginChannel returns "" until this has stored a value.
     */
    public static void setDefaultLoginChannel(Context context, String val) {
        PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext())
                .edit()
                .putString("default_login_channel", val)
                .apply();
    }

    private static void clearVideoPrefsInternal(){
        getVideoPrefs().edit().clear().apply();
    }


    /**
     * Returns false until setGroupTipClicked stores a value.
     */
    public static boolean isGroupTipClicked(){
        return AppContext.getContext().getSharedPreferences("group_tip_click", Context.MODE_PRIVATE).getBoolean("group_tip_click", false);
    }

    /**
     * Returns 0 when setGroupTipDay has never stored a day.
     */
    public static int getGroupTipDay(){
        return AppContext.getContext().getSharedPreferences("group_tip_day", Context.MODE_PRIVATE).getInt("group_tip_day", 0);
    }

    /**
     * Returns the date string written by saveGroupTipShow, or "" if it was never saved.
     */
    public static String getGroupTipShow(){
        SharedPreferences prefs = AppContext.getContext().getSharedPreferences("group_tip_show", Context.MODE_PRIVATE);
        return prefs.getString("group_tip_show", "");
    }

    /**
     * The stored value is reloaded only while the cache is empty or "none". Example: with nothing
     * stored, the first call loads the default "none", so every later call reads the file again
     * until setPushChannel stores a real channel; after that the cache is returned without
     * reading. The check runs outside the lock, so concurrent callers may each reload, and each
     * reads the same stored value.
     */
    public static String getPushChannel() {
        if(TextUtils.isEmpty(pushChannel) || "none".equals(pushChannel)){
            synchronized (AppPreferences.class){
                pushChannel = AppContext.getContext().getSharedPreferences("push_channel", Context.MODE_PRIVATE).getString("push_channel", "none");
            }
        }
        return pushChannel;
    }


    /**
     * Returns the token saved by savePushToken, or null if none was saved. Each call logs it at
     * warning level.
     */
    public static String getPushId(){
        SharedPreferences pids = AppContext.getContext().getSharedPreferences("push_ids", Context.MODE_PRIVATE);
        String pushId = pids.getString("pid", null);
        LogUtil.logWarnFor(AppPreferences.class, "PUSH ID = " + pushId);
        return pushId;
    }


    /**
     * Defaults to false until setShowMemberGuideAfterRemove writes it.
     */
    public static boolean isShowMemberGuideAfterRemove(){
        return PreferenceManager.getDefaultSharedPreferences(AppContext.getContext().getApplicationContext())
                .getBoolean("is_show_member_guide_after_remove", false);
    }

    /**
     * The "first" flags in this class default to true, and each matching reset method writes
     * false. A flag therefore reads true until its reset is called once.
     */
    public static boolean isFirstPayBalanceSuccess(){
        return PreferenceManager.getDefaultSharedPreferences(AppContext.getContext().getApplicationContext())
                .getBoolean("is_first_pay_balance_success", true);
    }

    public static boolean isFirstStartEdit(){
        return PreferenceManager.getDefaultSharedPreferences(AppContext.getContext().getApplicationContext())
                .getBoolean("is_first_start_edit", true);
    }

    public static boolean isFirstOppoStart(){
        return PreferenceManager.getDefaultSharedPreferences(AppContext.getContext().getApplicationContext())
                .getBoolean("is_first_oppo_start", true);
    }

    public static boolean isFirstOppoComment(){
        return PreferenceManager.getDefaultSharedPreferences(AppContext.getContext().getApplicationContext())
                .getBoolean("is_first_oppo_comment", true);
    }

    /**
     * Defaults to false; setPrivateNoteListPreviewMode writes the same key.
     */
    public static boolean isPrivateNoteListPreviewMode(){
        return PreferenceManager.getDefaultSharedPreferences(AppContext.getContext().getApplicationContext())
                .getBoolean("private_note_list_preview_mode", false);
    }

    /**
     * The key ends in "1" and must match setShowFollowAfterLike exactly, or reads fall back to the
     * true default.
     */
    public static boolean isShowFollowAfterLike() {
        return PreferenceManager.getDefaultSharedPreferences(AppContext.getContext().getApplicationContext())
                .getBoolean("is_show_follow_after_like1", true);
    }

    /**
     * Stores today's date as formatted by DateFormatUtil, for comparison with getGroupTipShow.
     */
    public static void saveGroupTipShow(){
        AppContext.getContext().getSharedPreferences("group_tip_show", Context.MODE_PRIVATE).edit()
                .putString("group_tip_show", DateFormatUtil.getCurrentDate()).apply();
    }

    /**
     * Writes false instead of removing the key, so the true default no longer applies.
     */
    public static void resetFirstPayBalanceSuccess(){
        PreferenceManager.getDefaultSharedPreferences(AppContext.getContext().getApplicationContext())
                .edit()
                .putBoolean("is_first_pay_balance_success", false)
                .apply();
    }

    public static void resetFirstStartEdit(){
        PreferenceManager.getDefaultSharedPreferences(AppContext.getContext().getApplicationContext())
                .edit()
                .putBoolean("is_first_start_edit", false)
                .apply();
    }

    public static void resetFirstOppoStart(){
        PreferenceManager.getDefaultSharedPreferences(AppContext.getContext().getApplicationContext())
                .edit()
                .putBoolean("is_first_oppo_start", false)
                .apply();
    }

    public static void resetFirstOppoComment(){
        PreferenceManager.getDefaultSharedPreferences(AppContext.getContext().getApplicationContext())
                .edit()
                .putBoolean("is_first_oppo_comment", false)
                .apply();
    }

    /**
     * Reads from the same default file as setDefaultBoolean, setBoolean and getBoolean2.
     */
    public static boolean getDefaultBoolean(Context context, String key, boolean defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext())
                .getBoolean(key, defaultValue);
    }

    /**
     * The key is the prefix joined with albumId, e.g. "42" gives
     * "default_catalog_serial_sequence42", so each album keeps its own value. A null albumId is
     * joined as the text "null".
     */
    public static String getDefaultCatalogSerialSequence(Context context, String albumId, String defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext())
                .getString("default_catalog_serial_sequence" + albumId, defaultValue);
    }

    /**
     * Reads through the passed context but opens the same file name that savePostCommentContent
     * writes, so it sees the same data. It returns "" when no draft exists. The full dump of the
     * file is only built when logging is enabled.
     */
    public static String getPostCommentContent(Context context, String id) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("spf_post_comment_content", Context.MODE_PRIVATE);
        if(LogUtil.isEnabled()) {
            LogUtil.logDebugFor(AppPreferences.class, "getCommentContent all = " + String.valueOf(sharedPreferences.getAll()));
        }
        return sharedPreferences.getString(id, "");
    }

    public static void clearPostCommentContent() {
        AppContext.getContext().getSharedPreferences("spf_post_comment_content", Context.MODE_PRIVATE).edit().clear().apply();
    }

    /**
     * Stores the two values for one album in separate edits, each applied on its own, so they are
     * not written as a single atomic change. getDefaultCatalogSequence and
     * getDefaultCatalogSerialSequence read them back.
     */
    public static void saveDefaultCatalogSequence(Context context, String albumId, String sequence, String serialSequence) {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        defaultSharedPreferences.edit().putString("default_catalog_sequence" + albumId, sequence).apply();
        defaultSharedPreferences.edit().putString("default_catalog_serial_sequence" + albumId, serialSequence).apply();
    }

    public static void clearArticleCommentContent() {
        AppContext.getContext().getSharedPreferences("spf_article_comment_content", Context.MODE_PRIVATE).edit().clear().apply();
    }

    /**
     * Defaults to true until setPromptCreateNoteFromDraft writes it.
     */
    public static boolean isPromptCreateNoteFromDraft(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext())
                .getBoolean("prompt_create_note_from_draft", true);
    }

    public static String getDefaultCatalogSequence(Context context, String albumId, String defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext())
                .getString("default_catalog_sequence" + albumId, defaultValue);
    }

    public static String getBookCommentContent(Context context, String bookId) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("spf_book_comment_content", Context.MODE_PRIVATE);
        if(LogUtil.isEnabled()) {
            LogUtil.logDebugFor(AppPreferences.class, "getCommentContent all = " + String.valueOf(sharedPreferences.getAll()));
        }
        return sharedPreferences.getString(bookId, "");
    }

    /**
     * Opens the file through AppContext, whatever context is passed, and returns "" for an article
     * with no draft.
     */
    public static String getCommentContent(Context context, String articleId) {
        SharedPreferences sharedPreferences = AppContext.getContext().getSharedPreferences("comment_content", Context.MODE_PRIVATE);
        if(LogUtil.isEnabled()) {
            LogUtil.logDebugFor(AppPreferences.class, "getCommentContent all = " + String.valueOf(sharedPreferences.getAll()));
        }
        return sharedPreferences.getString(articleId, "");
    }

    /**
     * Defaults to false until setEditorExitException writes it.
     */
    public static boolean isEditorExitException(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext())
                .getBoolean("editor_exit_exception", false);
    }

    /**
     * The default file name comes from the package name, so passing AppContext here reaches the
     * same file as the application-context calls.
     */
    public static void setPrivateNoteListPreviewMode(boolean val){
        PreferenceManager.getDefaultSharedPreferences(AppContext.getContext())
                .edit()
                .putBoolean("private_note_list_preview_mode", val)
                .apply();
    }

    public static String getDefaultLoginChannel(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext())
                .getString("default_login_channel", "");
    }

    /**
     * isShowShortCutReminder reads this key with a default of true.
     */
    public static void setShortCutReminder(Context context, boolean show) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("is_show_short_cut_reminder", show).apply();
    }

    /**
     * Uses the same rule as saveCommentContent: null or blank content removes the article's entry.
     */
    public static void saveArticleCommentContent(String articleId, String content) {
        SharedPreferences.Editor editor = AppContext.getContext().getSharedPreferences("spf_article_comment_content", Context.MODE_PRIVATE).edit();
        if(content != null && !content.trim().equals("")) {
            editor.putString(articleId, content);
        } else {
            editor.remove(articleId);
        }
        editor.apply();
    }

    /**
     * Null or blank content removes the book's entry instead of storing it.
     */
    public static void saveBookCommentContent(String bookId, String content) {
        SharedPreferences.Editor editor = AppContext.getContext().getSharedPreferences("spf_book_comment_content", Context.MODE_PRIVATE).edit();
        if(content != null && !content.trim().equals("")) {
            editor.putString(bookId, content);
        } else {
            editor.remove(bookId);
        }
        editor.apply();
    }

    public static void clearBookCommentContent() {
        AppContext.getContext().getSharedPreferences("spf_book_comment_content", Context.MODE_PRIVATE).edit().clear().apply();
    }

    public static void setShowFollowAfterLike(boolean val) {
        PreferenceManager.getDefaultSharedPreferences(AppContext.getContext().getApplicationContext())
                .edit()
                .putBoolean("is_show_follow_after_like1", val)
                .apply();
    }

    /**
     * Null or blank content removes the post's entry instead of storing it.
     */
    public static void savePostCommentContent(String postId, String content) {
        SharedPreferences.Editor editor = AppContext.getContext().getSharedPreferences("spf_post_comment_content", Context.MODE_PRIVATE).edit();
        if(content != null && !content.trim().equals("")) {
            editor.putString(postId, content);
        } else {
            editor.remove(postId);
        }
        editor.apply();
    }

    /**
     * Returns "" when the article has no saved draft.
     */
    public static String getArticleCommentContent(Context context, String articleId) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("spf_article_comment_content", Context.MODE_PRIVATE);
        if(LogUtil.isEnabled()) {
            LogUtil.logDebugFor(AppPreferences.class, "getCommentContent all = " + String.valueOf(sharedPreferences.getAll()));
        }
        return sharedPreferences.getString(articleId, "");
    }

    /**
     * Updates the cache before persisting, so getPushChannel returns the new value at once.
     * Storing null or "none" makes the getter fall back to the file again.
     */
    public static void setPushChannel(String pushChannel) {
        AppPreferences.pushChannel = pushChannel;
        AppContext.getContext().getSharedPreferences("push_channel", Context.MODE_PRIVATE).edit().putString("push_channel", pushChannel).apply();
    }

    /**
     * Stores the token and the current day of the month (1 to 31) in one edit. Example: a save on
     * the 5th stores 5 under "pid_day".
     */
    public static void savePushToken(String pushToken){
        SharedPreferences pids = AppContext.getContext().getSharedPreferences("push_ids", Context.MODE_PRIVATE);
        LogUtil.logVerboseFor(AppPreferences.class, "putPushToken : " + pushToken);
        Calendar c = Calendar.getInstance();
        pids.edit().putString("pid",pushToken).putInt("pid_day",c.get(Calendar.DAY_OF_MONTH)).apply();
    }

    public static void setPromptCreateNoteFromDraft(Context context, boolean val) {
        PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext())
                .edit()
                .putBoolean("prompt_create_note_from_draft", val)
                .apply();
    }

    public static void setEditorExitException(Context context, boolean val) {
        PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext())
                .edit()
                .putBoolean("editor_exit_exception", val)
                .apply();
    }

    public static void setShowMemberGuideAfterRemove(boolean val) {
        PreferenceManager.getDefaultSharedPreferences(AppContext.getContext().getApplicationContext())
                .edit()
                .putBoolean("is_show_member_guide_after_remove", val)
                .apply();
    }

    /**
     * Reads the same default file as getDefaultBoolean, but always through AppContext.
     */
    public static boolean getBoolean2(String key, boolean defaultVal) {
        return PreferenceManager.getDefaultSharedPreferences(AppContext.getContext()).getBoolean(key, defaultVal);
    }

    public static void setBoolean(String key, boolean val) {
        PreferenceManager.getDefaultSharedPreferences(AppContext.getContext()).edit().putBoolean(key, val).apply();
    }

    public static boolean isShowShortCutReminder(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_show_short_cut_reminder", true);
    }

    /**
     * getLong2 reads back what this stores, and returns 0 for a key never set.
     */
    public static void setLong(String key, long val){
        PreferenceManager.getDefaultSharedPreferences(AppContext.getContext()).edit().putLong(key, val).apply();
    }

    /**
     * Defaults to true until setShowNot writes false.
     */
    public static boolean isShowNot(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_show_not", true);
    }

    /**
     * Writes this key to the default file; no method in this class reads it.
     */
    public static void setNotReminderShowReadPhone(boolean val) {
        PreferenceManager.getDefaultSharedPreferences(AppContext.getContext().getApplicationContext())
                .edit()
                .putBoolean("is_not_reminder_show_read_phone", val)
                .apply();
    }

    public static long getLong2(String key){
        return PreferenceManager.getDefaultSharedPreferences(AppContext.getContext()).getLong(key, 0);
    }

    public static void setShowNot(Context context, boolean show) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("is_show_not", show).apply();
    }

    public static void setGroupTipClicked(boolean show){
        AppContext.getContext().getSharedPreferences("group_tip_click", Context.MODE_PRIVATE).edit()
                .putBoolean("group_tip_click", show).apply();
    }

    public static void setGroupTipDay(int day){
        AppContext.getContext().getSharedPreferences("group_tip_day", Context.MODE_PRIVATE).edit()
                .putInt("group_tip_day", day).apply();
    }

}
