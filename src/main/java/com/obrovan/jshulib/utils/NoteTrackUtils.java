/*
 * Analytics helpers that map report types to event labels, convert image URL lists to HTTPS, and
 * build and send the read_note event. The methods are independent of one another and keep no
 * state.
 */
package com.obrovan.jshulib.utils;

import android.text.TextUtils;

import com.sybevik.jianshu.common.widget.dialogs.ReportDialog;
import com.sybevik.jianshu.core.http.models.PreViewImgListModel;
import com.sybevik.jianshu.core.http.models.TraceEventMessage;
import com.sybevik.jianshu.core.http.models.article.ArticleDetailModel;
import com.sybevik.jianshu.core.user.UserSessionManager;
import com.sybevik.jianshu.jspay.manager.PayTrackEventManager;
import com.obrovan.wireless.tracker.EventTracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jianshu.foundation.AppState;
import jianshu.foundation.util.ImageUrlUtil;

public final class NoteTrackUtils {

    /**
     * Any ReportType constant not listed leaves the result as the empty string; a null type makes
     * the switch throw.
     */
    public static String reportTypeToString(ReportDialog.ReportType type) {
        String itemType = "";

        switch (type) {
            case REPORT_TYPE_AD:
                itemType = "ad";
                break;
            case REPORT_TYPE_PLAGIARISM:
                itemType = "plagiarism";
                break;
            case REPORT_TYPE_OTHER:
                itemType = "other";
                break;
            case REPORT_TYPE_ABUSE:
                itemType = "abuse";
                break;
            case REPORT_TYPE_UNDER_AGE:
                itemType = "minors_forbidden";
                break;
        }
        return itemType;
    }

    public static ArrayList<String> extractImageUrls(ArrayList<PreViewImgListModel.ImageModel> imageModels) {
        ArrayList<String> imageUrls = new ArrayList<>();
        if (imageModels != null && imageModels.size() > 0) {
            for (PreViewImgListModel.ImageModel imgModel : imageModels) {
                imageUrls.add(ImageUrlUtil.ensureHttpsUrl(imgModel.getUrl()));
            }
        }
        return imageUrls;
    }

    /**
     * Applies the same ensureHttpsUrl mapping as extractImageUrls, but to plain strings; null or
     * empty input gives a new empty list.
     */
    public static ArrayList<String> encodeUrls(List<String> imageUrls) {
        ArrayList<String> encodedImageUrls = new ArrayList<>();
        if (imageUrls != null && imageUrls.size() > 0) {
            for (String imageUrl : imageUrls) {
                encodedImageUrls.add(ImageUrlUtil.ensureHttpsUrl(imageUrl));
            }
        }
        return encodedImageUrls;
    }

    /**
     * Only message is null-checked; data must be non-null because its getters are called directly.
     */
    public static void trackReadNote(TraceEventMessage message, ArticleDetailModel data, String from_from) {
        if (null == message) {
            return;
        }
        Map<String, String> paramMap = new HashMap<>();
        // Keys put before the putAll below can be overwritten by the message's extra params; keys
        // put after it cannot.
        paramMap.put("note_title", data.getTitle());
        paramMap.put("note_id", String.valueOf(data.getId()));
        paramMap.put("note_url", message.getUrl());
        paramMap.put("note_type", data.getNoteType());
        // With no book, book_id is -1 and book_title is the empty string.
        paramMap.put("book_id", String.valueOf(data.getBook() != null ? data.getBook().id : -1L));
        paramMap.put("book_title", data.getBook() != null ? data.getBook().getName() : "");
        paramMap.put("author", data.getAuthorName());
        paramMap.put("from", message.getSource());
        if (message.getExtraParam() != null && !message.getExtraParam().isEmpty()) {
            paramMap.putAll(message.getExtraParam());
        }
        // Put again after putAll so that the message source wins over any from key in the extra
        // params.
        paramMap.put("from", message.getSource());
        if (!TextUtils.isEmpty(from_from)) {
            paramMap.put("from_from", from_from);
        }
        paramMap.put("is_audio", data.getAudio() != null ? "1" : "0");
        // TextUtils.equals is null-safe, so two null names count as a match and give 1.
        paramMap.put("is_author", !TextUtils.equals(UserSessionManager.getInstance().getNickname(), data.getAuthorName()) ? "0" : "1");
        paramMap.put("nickname", UserSessionManager.getInstance().getNickname());
        // buy_source and source_title are added only when the shared pay-tracking model holds
        // non-empty values.
        if (!TextUtils.isEmpty(PayTrackEventManager.Companion.getMEventmodel().getBuy_source())) {
            paramMap.put("buy_source", PayTrackEventManager.Companion.getMEventmodel().getBuy_source());
        }
        if (!TextUtils.isEmpty(PayTrackEventManager.Companion.getMEventmodel().getSource_title())) {
            paramMap.put("source_title", PayTrackEventManager.Companion.getMEventmodel().getSource_title());
        }
        // status holds one of two fixed Chinese labels, one for logged in and one for not logged
        // in.
        paramMap.put("status", com.sybevik.jianshu.core.utils.LoginChecker.isLoggedIn() ? "登录" : "未登录");
        EventTracker.trackEventMap(AppState.getContext(), "read_note", paramMap);
    }

}
