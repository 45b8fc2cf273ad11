package com.obrovan.wireless.tracker;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.obrovan.wireless.tracker.event.EventUploader;
import com.sybevik.jianshu.core.http.models.AudioModel;
import com.sybevik.jianshu.core.http.models.UserRB;
import com.sybevik.jianshu.core.http.models.article.ArticleDetailModel;
import com.sybevik.jianshu.core.http.models.article.BookRespModel;
import com.sybevik.jianshu.core.http.models.pay.BuyNovelOrNoteEventModel;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's event tracker: every event is a name with a flat map of properties, built into an
 * event of the form {event, event_data} and uploaded to the tracking host (ApiHost.trackBaseUrl)
 * through QianEventReporter.
 */
public class EventTracker {

    private static final Map<String, Long> timers = new HashMap<>();
    private static final Map<String, Long> pageResumeTimes = new HashMap<>();

    private static String channel;
    private static String loginChannel;
    /**
     * The signed-in user's id, sent with every event; 0 when no one is signed in.
     */
    private static long userId;

    // ---- setup

    public static void init(Context context) {
    }

    public static void initAnalytics() {
    }

    public static void initThirdPartySdks(Context context) {
    }

    public static void initWithChannel(String channel) {
        EventTracker.channel = channel;
    }

    public static void setLoginChannel(Context context, String channel) {
        loginChannel = channel;
    }

    // ---- builders of an event's properties, sent with send()

    public static AnalysisParams.ParamsBuilder event(String event) { return new AnalysisParams.ParamsBuilder(event); }
    public static AnalysisParams.ParamsBuilder newAnalysisParams(String event) { return new AnalysisParams.ParamsBuilder(event); }
    public static AnalysisParams.ParamsBuilder newParams(String event) { return new AnalysisParams.ParamsBuilder(event); }
    public static AnalysisParams.ParamsBuilder createAnalysisParams() { return new AnalysisParams.ParamsBuilder(); }
    public static AnalysisParams.ParamsBuilder newParamsBuilder() { return new AnalysisParams.ParamsBuilder(); }

    // ---- keys and values of an event's properties

    public static List<String> toStringList(String... keys) { return listOf(keys); }
    public static List<String> toList(String... values) { return listOf(values); }
    public static List<String> toValueList(String... values) { return listOf(values); }
    public static List<String> keys(String... keys) { return listOf(keys); }
    public static List<String> values(String... values) { return listOf(values); }
    public static List<String> keysOf(String... keys) { return listOf(keys); }
    public static List<String> valuesOf(String... values) { return listOf(values); }
    public static List<String> keyList(String... keys) { return listOf(keys); }
    public static List<String> valueList(String... values) { return listOf(values); }
    public static List<String> keyListOf(String[] keys) { return listOf(keys); }
    public static List<String> valueListOf(String[] values) { return listOf(values); }
    public static List<String> buildKeyList(String... keys) { return listOf(keys); }
    public static List<String> buildValueList(String... values) { return listOf(values); }

    private static List<String> listOf(String[] items) {
        return items == null ? new ArrayList<String>() : new ArrayList<>(Arrays.asList(items));
    }

    // ---- plain events and events with properties

    public static void trackEvent(String event) {
        send(event, null);
    }

    public static void trackEvent(Context context, String event) {
        send(event, null);
    }

    public static void trackEvent(Context context, String event, Map<String, String> params) {
        send(event, params);
    }

    public static void trackEvent(String event, List<String> keys, List<String> values) {
        send(event, zip(keys, values));
    }

    public static void trackEvent(Context context, String event, List<String> keys, List<String> values) {
        send(event, zip(keys, values));
    }

    public static void trackEventWithParam(Context context, String event, String value) {
        send(event, props("value", value));
    }

    public static void trackEventWithParams(String event, Map<String, String> params) {
        send(event, params);
    }

    public static void trackEventWithParams(Context context, String event, List<String> keys, List<String> values) {
        send(event, zip(keys, values));
    }

    public static void trackEventWithValues(Context context, String event, List<String> keys, List<String> values) {
        send(event, zip(keys, values));
    }

    public static void trackEventWithMap(Context context, String event, Map<String, String> params) {
        send(event, params);
    }

    public static void trackEventMap(String event, Map<String, String> params) {
        send(event, params);
    }

    public static void trackEventMap(Context context, String event, Map<String, String> params) {
        send(event, params);
    }

    public static void trackMapEvent(String event, Map<String, String> params) {
        send(event, params);
    }

    public static void track(Context context, String event, Map<String, String> params) {
        send(event, params);
    }

    public static void trackListEvent(String event, List<String> keys, List<String> values) {
        send(event, zip(keys, values));
    }

    public static void trackContextListEvent(Context context, String event, List<String> keys, List<String> values) {
        send(event, zip(keys, values));
    }

    public static void trackEventWithProps(String event, JSONObject props) {
        send(event, fromJson(props));
    }

    /**
     * The properties are the fields of a JSON object; text that is not one is sent under "json".
     */
    public static void trackJsonEvent(String event, String json) {
        try {
            send(event, fromJson(new JSONObject(json)));
        } catch (JSONException | NullPointerException e) {
            send(event, props("json", json));
        }
    }

    /**
     * Also queued as a log entry, which EventUploader uploads in batches.
     */
    public static void trackEventAndLog(Context context, String event) {
        send(event, null);
        EventUploader.getInstance().logKey(event);
    }

    public static void trackEventAndLog(Context context, String event, List<String> keys, List<String> values) {
        send(event, zip(keys, values));
        EventUploader.getInstance().logKey(event);
    }

    // ---- timed events

    public static void startTimer(String event) {
        synchronized (timers) {
            timers.put(event, System.currentTimeMillis());
        }
    }

    public static void startEventTimer(String event) {
        startTimer(event);
    }

    /**
     * Sends the event with its duration in seconds under "duration"; without startTimer nothing is
     * sent.
     */
    public static void endTimer(String event, JSONObject props) {
        Long start;
        synchronized (timers) {
            start = timers.remove(event);
        }
        if (start == null) {
            return;
        }
        Map<String, Object> map = fromJson(props);
        map.put("duration", String.valueOf((System.currentTimeMillis() - start) / 1000));
        send(event, map);
    }

    // ---- pages

    public static void onResumePage() {
    }

    public static void onResumePage(Activity activity) {
        synchronized (pageResumeTimes) {
            pageResumeTimes.put(activity.getClass().getName(), System.currentTimeMillis());
        }
    }

    /**
     * A page resumed and paused again is sent as "view_page" with its name and the seconds shown.
     */
    public static void onPausePage(Activity activity) {
        Long start;
        synchronized (pageResumeTimes) {
            start = pageResumeTimes.remove(activity.getClass().getName());
        }
        if (start == null) {
            return;
        }
        send("view_page", props("page", activity.getClass().getSimpleName(),
                "time", String.valueOf((System.currentTimeMillis() - start) / 1000)));
    }

    // ---- account

    public static void setUser(UserRB user) {
        userId = user == null ? 0 : user.id;
    }

    public static void loginUser(UserRB user) {
        setUser(user);
    }

    public static void loginUserProfile(UserRB user) {
        setUser(user);
    }

    public static void logoutUser() {
        userId = 0;
    }

    public static void trackLoginChannel(Context context, String channel) {
        send("login", props("channel", channel));
    }

    public static void trackRegister(Context context, String channel) {
        send("register", props("channel", channel));
    }

    public static void trackDefaultLoginMainActivity(Context context, String channel) {
        send("open_main_logged_in", props("channel", channel));
    }

    public static void trackEditAccountInfo(Context context, String origin) {
        send("edit_account_info", props("origin", origin));
    }

    public static void trackContactsPrivacy(Context context, String status) {
        send("set_find_by_phone", props("status", status));
    }

    public static void reportError(Context context, String message) {
        send("error", props("message", message));
    }

    // ---- permissions

    public static void trackPermissionGranted(String permission) {
        send("permission_granted", props("permission", permission));
    }

    public static void trackPermissionDenied(String permission) {
        send("permission_denied", props("permission", permission));
    }

    public static void trackPermissionDialogClick(String origin, String action) {
        send("click_permission_dialog", props("origin", origin, "action", action));
    }

    public static void trackSplashScreen(String url, String title) {
        send("view_splash_screen", props("url", url, "title", title));
    }

    // ---- following and subscribing

    public static void trackFollowUser(Context context, String origin, boolean follow) {
        send(follow ? "follow_user" : "unfollow_user", props("origin", origin));
    }

    public static void trackFollow(Context context, String origin, boolean follow) {
        trackFollowUser(context, origin, follow);
    }

    public static void trackFollowAction(Context context, String origin, boolean follow) {
        trackFollowUser(context, origin, follow);
    }

    public static void trackFollowUsers(Context context, int count) {
        send("follow_users", props("count", String.valueOf(count)));
    }

    public static void trackFollowTarget(Context context, String title, String type) {
        send("follow_target", props("title", title, "type", type));
    }

    public static void trackUserSubscription(Context context, long userId, boolean follow) {
        send(follow ? "subscribe_user" : "unsubscribe_user", props("id", String.valueOf(userId)));
    }

    public static void trackCollectionSubscription(Context context, String origin, boolean follow) {
        send(follow ? "follow_collection" : "unfollow_collection", props("origin", origin));
    }

    public static void trackSubscribeCollections(Context context, int count) {
        send("subscribe_collections", props("count", String.valueOf(count)));
    }

    public static void trackBookSubscription(Context context, boolean subscribe, String origin) {
        send(subscribe ? "subscribe_book" : "unsubscribe_book", props("origin", origin));
    }

    public static void trackSubscribeNovel(Context context, boolean subscribe, String origin) {
        send(subscribe ? "subscribe_novel" : "unsubscribe_novel", props("origin", origin));
    }

    public static void trackToggleEvent(Context context, boolean on, String origin) {
        send(on ? "toggle_on" : "toggle_off", props("origin", origin));
    }

    public static void trackSubscriptionClick(Context context, String type, String title) {
        send("click_subscription", props("type", type, "title", title));
    }

    public static void trackRecommendUserCollection(Context context, String origin, String type) {
        send("click_recommend", props("origin", origin, "type", type));
    }

    public static void trackRecommendedActionClick(Context context, String title, String type) {
        send("click_recommended_action", props("title", title, "type", type));
    }

    public static void trackRecommendedDeleteClick(Context context, String title, String type) {
        send("delete_recommended", props("title", title, "type", type));
    }

    public static void trackRecommendedUserPage(Context context, String origin) {
        send("view_recommended_users", props("origin", origin));
    }

    public static void trackAddFriendChannel(Context context, String channel) {
        send("add_friend", props("channel", channel));
    }

    // ---- pages and clicks

    public static void trackSearchClick(Context context, String origin) {
        send("click_search", props("origin", origin));
    }

    public static void trackSearch(Context context, String keyword, String type) {
        send("search", props("keyword", keyword, "type", type));
    }

    public static void trackSearchOrderSwitch(Context context, String order, String period) {
        send("switch_search_order", props("order", order, "period", period));
    }

    public static void trackSearchPeriodSwitch(Context context, String order, String period) {
        send("switch_search_period", props("order", order, "period", period));
    }

    public static void trackClick(Context context, String position, String type) {
        send("click", props("position", position, "type", type));
    }

    public static void trackClickEvent(Context context, String origin) {
        send("click_write", props("origin", origin));
    }

    public static void trackRightTopMenuItem(Context context, String title, String action) {
        send("click_right_top_menu", props("title", title, "action", action));
    }

    public static void trackRightTopSubmenuItem(Context context, String title, String action) {
        send("click_right_top_submenu", props("title", title, "action", action));
    }

    public static void trackDesktopShortcut(Context context, String position, String type) {
        send("add_desktop_shortcut", props("position", position, "type", type));
    }

    public static void trackWriteShortcut(Context context, String origin) {
        send("add_write_shortcut", props("origin", origin));
    }

    public static void trackSettingSwitch(Context context, String event) {
        send(event, null);
    }

    public static void trackWriteEntry(Context context, String event) {
        send(event, null);
    }

    public static void trackHandleSubmission(Context context, String event) {
        send(event, null);
    }

    public static void trackUserPageOpen(Context context, String origin, String nickname) {
        send("view_user_page", props("origin", origin, "nickname", nickname));
    }

    public static void trackCollectionPage(Context context, String origin, boolean hasRecommendedUsers, String title) {
        send("view_collection_page", props("origin", origin, "title", title,
                "has_recommended_users", String.valueOf(hasRecommendedUsers)));
    }

    public static void trackContentEvent(Context context, String type, String title) {
        send("view_content", props("type", type, "title", title));
    }

    public static void trackFriendMomentClick(Context context, String type) {
        send("click_friend_moment", props("type", type));
    }

    // ---- reading and sharing

    public static void trackReadUserNote(Context context, String author, String origin) {
        send("read_note", props("author", author, "origin", origin));
    }

    public static void trackReadNoteFromUser(Context context, String nickname, String url) {
        send("read_note", props("author", nickname, "url", url));
    }

    public static void trackReadNoteFromCollection(Context context, String collection, String url) {
        send("read_note", props("collection", collection, "url", url));
    }

    public static void trackNoteAtIndex(Context context, String origin, String type, boolean loggedIn, String index) {
        send("read_note", props("origin", origin, "type", type,
                "usertype", loggedIn ? "已登录" : "未登录", "index", index));
    }

    public static void trackFollowArticleClick(Context context, String source, String followBySource) {
        send("click_followed_note", props("source", source, "follow_by_source", followBySource));
    }

    public static void trackSourceArticleClick(Context context, String source, String followBySource) {
        send("click_source_note", props("source", source, "follow_by_source", followBySource));
    }

    public static void trackArticleShare(Context context, String position, String origin, boolean isOwn) {
        send("share_note", props("position", position, "origin", origin, "author", isOwn ? "自己" : "他人"));
    }

    public static void trackShareClick(Context context, String position, String origin, boolean commentOpen) {
        send("click_share", props("position", position, "origin", origin, "comment_open", String.valueOf(commentOpen)));
    }

    public static void trackShareChannel(Context context, String channel, String position) {
        send("share", props("channel", channel, "position", position));
    }

    public static void trackPictureShare(Context context, String action, String obj) {
        send("share_picture", props("action", action, "obj", obj));
    }

    public static void trackReadNoteTime(Context context, ArticleDetailModel article, long readTime) {
        if (article == null) {
            return;
        }
        send("read_note_time", props("id", String.valueOf(article.getId()), "title", article.getTitle(),
                "time", String.valueOf(readTime)));
    }

    public static void trackAudioPlay(Context context, AudioModel audio, BookRespModel book, String origin) {
        if (audio == null) {
            return;
        }
        send("play_audio", props("title", audio.getTitle(), "book", book == null ? "" : book.getName(), "origin", origin));
    }

    public static void trackPaidContentBuy(Context context, BuyNovelOrNoteEventModel model) {
        send("buy_paid_content", props("title", model.getTitle(), "type", model.getContent_type(),
                "price", String.valueOf(model.getAmt_order()), "origin", model.getSource_title(),
                "buy_source", model.getBuy_source(), "pay_channel", model.getPayType(),
                "order_guid", model.getOrder_guid()));
    }

    public static void trackRewardClick(Context context, String author) {
        send("click_reward", props("author", author));
    }

    public static void trackComment(Context context, String type, String tag, String origin, int imageCount) {
        send("comment", props("type", type, "tag", tag, "origin", origin, "image_count", String.valueOf(imageCount)));
    }

    public static void trackAddToCollection(Context context, String origin) {
        send("add_to_collection", props("origin", origin));
    }

    public static void trackCollectionSubmit(Context context, String origin) {
        send("submit_to_collection", props("origin", origin));
    }

    // ---- writing

    public static void trackCreateNote(Context context, String type, String noteType, int editorMode) {
        send("create_note", props("type", type, "note_type", noteType, "editor_mode", String.valueOf(editorMode)));
    }

    public static void trackPublishNote(Context context, String type, String noteType) {
        send("publish_note", props("type", type, "note_type", noteType));
    }

    public static void trackNoteSubmit(Context context, String type, String noteType) {
        send("submit_note", props("type", type, "note_type", noteType));
    }

    public static void trackNoteImages(Context context, String type, String noteType, int count) {
        send("note_images", props("type", type, "note_type", noteType, "count", String.valueOf(count)));
    }

    public static void trackPrivateNoteSaveFailed(Context context) {
        send("private_note_save_failed", null);
    }

    public static void trackImagesSelected(Context context, int count) {
        send("select_images", props("count", String.valueOf(count)));
    }

    public static void trackUploadImageFail(Context context, String message) {
        send("upload_image_fail", props("message", message));
    }

    public static void trackUploadImageSuccess(Context context) {
        send("upload_image_success", null);
    }

    public static void trackUploadImageClick(Context context) {
        send("editor_upload_image", null);
    }

    public static void trackEditorMode(Context context, String mode) {
        send("editor_mode", props("mode", mode));
    }

    public static void trackEditorA(Context context, String mode) {
        send("editor_font", props("mode", mode));
    }

    public static void trackChosenItem(Context context, String item) {
        send("editor_chosen_item", props("item", item));
    }

    public static void trackAddClick(Context context) { send("editor_add", null); }
    public static void trackAddInsertLink(Context context) { send("editor_insert_link", null); }
    public static void trackDividerLine(Context context) { send("editor_divider_line", null); }
    public static void trackHash(Context context) { send("editor_hash", null); }
    public static void trackHyphen(Context context) { send("editor_hyphen", null); }
    public static void trackLink(Context context) { send("editor_link", null); }
    public static void trackStar(Context context) { send("editor_star", null); }
    public static void trackUndo(Context context) { send("editor_undo", null); }
    public static void trackRedo(Context context) { send("editor_redo", null); }
    public static void trackPreview(Context context) { send("editor_preview", null); }
    public static void trackSyntax(Context context) { send("editor_syntax", null); }
    public static void trackNotebookSetting(Context context) { send("editor_notebook_setting", null); }

    // ---- sending

    private static Map<String, Object> props(String... keyValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            map.put(keyValues[i], keyValues[i + 1] == null ? "" : keyValues[i + 1]);
        }
        return map;
    }

    /**
     * Pairs keys with values by position; extra keys or values are left out.
     */
    private static Map<String, Object> zip(List<String> keys, List<String> values) {
        Map<String, Object> map = new LinkedHashMap<>();
        if (keys == null || values == null) {
            return map;
        }
        for (int i = 0; i < keys.size() && i < values.size(); i++) {
            map.put(keys.get(i), values.get(i) == null ? "" : values.get(i));
        }
        return map;
    }

    private static Map<String, Object> fromJson(JSONObject json) {
        Map<String, Object> map = new LinkedHashMap<>();
        if (json == null) {
            return map;
        }
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, json.opt(key));
        }
        return map;
    }

    /**
     * An event without a name is not sent.
     */
    private static void send(String event, Map<String, ?> params) {
        if (TextUtils.isEmpty(event)) {
            return;
        }
        QianEventReporter.QianEventBuilder builder = QianEventReporter.QianEventBuilder.create(event);
        if (params != null) {
            for (Map.Entry<String, ?> entry : params.entrySet()) {
                builder.putProp(entry.getKey(), entry.getValue());
            }
        }
        if (userId != 0) {
            builder.putProp("user_id", String.valueOf(userId));
        }
        if (!TextUtils.isEmpty(channel)) {
            builder.putProp("channel_name", channel);
        }
        if (!TextUtils.isEmpty(loginChannel)) {
            builder.putProp("login_channel", loginChannel);
        }
        QianEventReporter.upload(builder.build());
    }
}
