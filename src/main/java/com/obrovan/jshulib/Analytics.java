package com.obrovan.jshulib;

import android.content.Context;

import com.obrovan.wireless.tracker.EventTracker;
import com.sybevik.jianshu.core.http.models.AudioModel;
import com.sybevik.jianshu.core.http.models.BuyRespModel;
import com.sybevik.jianshu.core.http.models.UserRB;
import com.sybevik.jianshu.core.http.models.article.BookRespModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Analytics facade of the shared library: every call is handed on to the app's EventTracker.
 */
public class Analytics {

    // ---- keys and values of an event's properties
    public static List<String> buildKeys(String... keys) { return list(keys); }
    public static List<String> buildValues(String... values) { return list(values); }
    public static List<String> key(String... keys) { return list(keys); }
    public static List<String> keyList(String... keys) { return list(keys); }
    public static List<String> keys(String... keys) { return list(keys); }
    public static List<String> paramKeys(String... keys) { return list(keys); }
    public static List<String> params(String... keys) { return list(keys); }
    public static List<String> props(String... keys) { return list(keys); }
    public static List<String> value(String... values) { return list(values); }
    public static List<String> valueList(String... values) { return list(values); }
    public static List<String> values(String... values) { return list(values); }
    public static List<String> paramValues(String... values) { return list(values); }

    private static List<String> list(String[] items) {
        return items == null ? new ArrayList<String>() : new ArrayList<>(Arrays.asList(items));
    }

    // ---- plain events
    public static void track(Context context, String event) { EventTracker.trackEvent(context, event); }
    public static void trackEvent(Context context, String event) { EventTracker.trackEvent(context, event); }
    public static void onEvent(Context context, String event) { EventTracker.trackEvent(context, event); }
    public static void trackAction(Context context, String event) { EventTracker.trackEvent(context, event); }

    // ---- events with one value
    public static void track(Context context, String event, String value) { EventTracker.trackEventWithParam(context, event, value); }
    public static void trackEvent(Context context, String event, String value) { EventTracker.trackEventWithParam(context, event, value); }
    public static void onEvent(Context context, String event, String value) { EventTracker.trackEventWithParam(context, event, value); }
    public static void trackEventValue(Context context, String event, String value) { EventTracker.trackEventWithParam(context, event, value); }

    // ---- events with key and value lists
    public static void track(Context context, String event, List<String> keys, List<String> values) { withProps(context, event, keys, values); }
    public static void trackEvent(Context context, String event, List<String> keys, List<String> values) { withProps(context, event, keys, values); }
    public static void logEvent(Context context, String event, List<String> keys, List<String> values) { withProps(context, event, keys, values); }
    public static void trackEventParams(Context context, String event, List<String> keys, List<String> values) { withProps(context, event, keys, values); }
    public static void trackEventWithProps(Context context, String event, List<String> keys, List<String> values) { withProps(context, event, keys, values); }
    public static void trackWithProps(Context context, String event, List<String> keys, List<String> values) { withProps(context, event, keys, values); }

    private static void withProps(Context context, String event, List<String> keys, List<String> values) {
        EventTracker.trackContextListEvent(context, event, keys, values);
    }

    // ---- events with a property map
    public static void track(Context context, String event, Map<String, String> params) { EventTracker.trackEventMap(context, event, params); }
    public static void trackEvent(Context context, String event, Map<String, String> params) { EventTracker.trackEventMap(context, event, params); }
    public static void onEvent(Context context, String event, Map<String, String> params) { EventTracker.trackEventMap(context, event, params); }
    public static void logEvent(Context context, String event, Map<String, String> params) { EventTracker.trackEventMap(context, event, params); }
    public static void onEventWithParams(Context context, String event, Map<String, String> params) { EventTracker.trackEventMap(context, event, params); }
    public static void trackEventWithMap(Context context, String event, Map<String, String> params) { EventTracker.trackEventMap(context, event, params); }
    public static void trackEventWithParams(Context context, String event, Map<String, String> params) { EventTracker.trackEventMap(context, event, params); }

    // ---- user and account
    public static void identifyUser(UserRB user) { EventTracker.setUser(user); }
    public static void onLogout() { EventTracker.logoutUser(); }
    public static void onLoginSuccess(Context context, String channel) { EventTracker.trackLoginChannel(context, channel); }
    public static void trackLogin(Context context, String channel) { EventTracker.trackLoginChannel(context, channel); }
    public static void onRegisterSuccess(Context context, String channel) { EventTracker.trackRegister(context, channel); }
    public static void trackRegister(Context context, String channel) { EventTracker.trackRegister(context, channel); }
    public static void trackBindFailure(Context context, String message) { EventTracker.reportError(context, message); }
    public static void showFailure(Context context, String message) { EventTracker.reportError(context, message); }
    public static void reportError(Context context, String message) { EventTracker.reportError(context, message); }
    public static void reportException(Context context, String message) { EventTracker.reportError(context, message); }

    // ---- permissions
    public static void trackPermissionDenied(Context context, String permission) { EventTracker.trackPermissionDenied(permission); }
    public static void trackPermissionGranted(Context context, String permission) { EventTracker.trackPermissionGranted(permission); }
    public static void trackPermissionRationale(Context context, String permission) {
        withProps(context, "permission_rationale", list(new String[]{"permission"}), list(new String[]{permission}));
    }

    // ---- content
    public static void trackAudio(Context context, AudioModel audio, BookRespModel book, String origin) {
        EventTracker.trackAudioPlay(context, audio, book, origin);
    }

    public static void trackPayment(Context context, BuyRespModel order, Object payManager) {
        if (order == null) {
            return;
        }
        withProps(context, "create_order", list(new String[]{"order_guid", "amt_order"}),
                list(new String[]{order.getGuid(), String.valueOf(order.getAmount())}));
    }

    public static void trackCollectionFollow(Context context, String origin, boolean followed) {
        EventTracker.trackCollectionSubscription(context, origin, followed);
    }

    public static void trackCollectionInclude(Context context, String origin) {
        withProps(context, "click_collection_include", list(new String[]{"origin"}), list(new String[]{origin}));
    }

    public static void trackSearchClick(Context context, String origin) { EventTracker.trackSearchClick(context, origin); }

    public static void trackTopicTagClick(Context context, String title) {
        withProps(context, "click_topic_tag", list(new String[]{"title"}), list(new String[]{title}));
    }

    // ---- comments
    public static void trackCommentEvent(Context context, String type) {
        withProps(context, "comment", list(new String[]{"type"}), list(new String[]{type}));
    }

    public static void trackReplyComment(Context context, String type, String origin) {
        withProps(context, "comment", list(new String[]{"type", "origin"}), list(new String[]{type, origin}));
    }

    public static void trackLikeComment(Context context, long commentId, String origin) {
        withProps(context, "like_comment", list(new String[]{"id", "origin"}), list(new String[]{String.valueOf(commentId), origin}));
    }

    public static void trackUnlikeComment(Context context, long commentId, String origin) {
        withProps(context, "unlike_comment", list(new String[]{"id", "origin"}), list(new String[]{String.valueOf(commentId), origin}));
    }

    // ---- editor
    public static void trackEditorMode(Context context, String mode) { EventTracker.trackEditorMode(context, mode); }
    public static void trackFontMenu(Context context, String mode) { EventTracker.trackEditorA(context, mode); }
    public static void trackFontStyle(Context context, String style) {
        withProps(context, "editor_font_style", list(new String[]{"type"}), list(new String[]{style}));
    }
    public static void trackWriteShortcut(Context context, String origin) { EventTracker.trackWriteShortcut(context, origin); }
    public static void trackCreateEditorShortcut(Context context, String origin) { EventTracker.trackWriteShortcut(context, origin); }
    public static void trackFirstTap(Context context, String origin) { EventTracker.trackClickEvent(context, origin); }
    public static void trackUndo(Context context) { EventTracker.trackUndo(context); }
    public static void trackRedo(Context context) { EventTracker.trackRedo(context); }
    public static void trackPreview(Context context) { EventTracker.trackPreview(context); }
    public static void trackSyntaxReference(Context context) { EventTracker.trackSyntax(context); }
    public static void trackSelectNotebook(Context context) { EventTracker.trackNotebookSetting(context); }
    public static void trackInsertDivider(Context context) { EventTracker.trackDividerLine(context); }
    public static void trackInsertLink(Context context) { EventTracker.trackAddInsertLink(context); }
    public static void trackInsertLinkMarkdown(Context context) { EventTracker.trackLink(context); }
    public static void trackInsertHeader(Context context) { EventTracker.trackHash(context); }
    public static void trackInsertList(Context context) { EventTracker.trackHyphen(context); }
    public static void trackInsertEmphasis(Context context) { EventTracker.trackStar(context); }
    public static void trackInsertMenu(Context context) { EventTracker.trackAddClick(context); }
    public static void trackInsertImage(Context context) { EventTracker.trackEvent(context, "editor_insert_image"); }
    public static void trackImageSelected(Context context, int count) { EventTracker.trackImagesSelected(context, count); }
    public static void trackImageUploaded(Context context) { EventTracker.trackUploadImageSuccess(context); }
    public static void trackImageUploadFailure(Context context, String message) { EventTracker.trackUploadImageFail(context, message); }
    public static void trackSaveNote(Context context, String type, String noteType) { EventTracker.trackPublishNote(context, type, noteType); }
    public static void trackSaveNoteImages(Context context, String type, String noteType, int imageCount) {
        EventTracker.trackNoteImages(context, type, noteType, imageCount);
    }
    public static void trackEventWithValue(Context context, String type, String noteType, int imageCount) {
        EventTracker.trackNoteImages(context, type, noteType, imageCount);
    }
}
