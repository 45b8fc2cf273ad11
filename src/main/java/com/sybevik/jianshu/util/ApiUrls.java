package com.sybevik.jianshu.util;

import android.net.Uri;

import com.android.volley.VolleyError;
import com.sybevik.jianshu.core.http.endpoint.ApiHost;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import jianshu.foundation.util.APIUtil;

/**
 * Addresses of the v2 API on the API host ({@link ApiHost#apiBaseUrl}), and the reading of its
 * error bodies ({"error": [{"code": 0, "message": "..."}]} or {"message": "..."}).
 */
public class ApiUrls {

    public static final String BASE_URL = ApiHost.apiBaseUrl + "/v2";
    public static final String baseUrl = BASE_URL;
    public static final String PAY_BASE_URL = ApiHost.apiBaseUrl + "/v2/pay";

    // common parameters

    /** Adds the app name, app version and device id. */
    public static String appendCommonParams(String url) {
        return APIUtil.buildCommonUrl(url);
    }

    public static String normalize(String url) {
        return appendCommonParams(url);
    }

    public static String appendSignature(String url) {
        return appendCommonParams(url);
    }

    public static String appendCount(String url, int count) {
        return APIUtil.appendCount(url, count);
    }

    public static String withCount(String url, int count) {
        return appendCount(url, count);
    }

    public static String withCountAndPage(String url, int count, int page) {
        return appendCount(url, count) + "&page=" + page;
    }

    public static String appendSearchToken(String url, String searchToken) {
        return join(url, "search_token=" + Uri.encode(searchToken));
    }

    public static String appendToken(String url) {
        return appendCommonParams(url);
    }

    static String join(String url, String query) {
        return url + (url.endsWith("?") || url.endsWith("&") ? "" : url.contains("?") ? "&" : "?") + query;
    }

    static String api(String pathAndQuery) {
        return appendCommonParams(BASE_URL + pathAndQuery + (pathAndQuery.contains("?") ? "" : "?"));
    }

    static String paged(String path, int page, int count) {
        return api(path + (path.contains("?") ? "&" : "?") + "page=" + page + "&count=" + count);
    }

    // accounts

    public static String getAuthUrl() {
        return api("/auth");
    }

    public static String getEmailLoginUrl() {
        return api("/sessions/email");
    }

    public static String getSmsLoginUrl() {
        return api("/sessions/mobile");
    }

    public static String getSmsCodeLoginUrl() {
        return api("/sessions/mobile/code");
    }

    public static String getPlatformLoginUrl() {
        return api("/sessions/oauth");
    }

    public static String getWechatLoginUrl(String code) {
        return api("/sessions/wechat?code=" + Uri.encode(code));
    }

    public static String getTokenLoginUrl(Object uid, String accessToken) {
        return api("/sessions/token?uid=" + uid + "&access_token=" + Uri.encode(accessToken));
    }

    public static String getExpiringTokenLoginUrl(Object uid, String accessToken, Object expiresAt) {
        return api("/sessions/token?uid=" + uid + "&access_token=" + Uri.encode(accessToken) + "&expires_at=" + expiresAt);
    }

    public static String getEmailSignupUrl() {
        return api("/users/email");
    }

    public static String getPhoneSignupUrl() {
        return api("/users/mobile");
    }

    public static String getSmsCodeUrl() {
        return api("/mobile_codes");
    }

    public static String getCaptchaUrl() {
        return api("/captchas");
    }

    public static String getCaptchaRefreshUrl(Object id) {
        return api("/captchas/" + id + "/refresh");
    }

    public static String getCaptchaFallbackUrl(Object id) {
        return api("/captchas/" + id + "/fallback");
    }

    public static String getSendPhoneCodeUrl(String countryIso) {
        return api("/mobile_codes/verify?country_iso=" + countryIso);
    }

    public static String getVerifyPhoneUrl(String countryIso) {
        return api("/mine/mobile?country_iso=" + countryIso);
    }

    public static String getSendResetCodeUrl(String signName, String countryIso) {
        return api("/passwords/code?sign_in_name=" + Uri.encode(signName) + "&country_iso=" + countryIso);
    }

    public static String getResetPasswordCheckUrl() {
        return api("/passwords/check");
    }

    public static String getResetPasswordUrl(String signName, String code, String countryIso) {
        return api("/passwords?sign_in_name=" + Uri.encode(signName) + "&code=" + Uri.encode(code)
                + "&country_iso=" + countryIso);
    }

    public static String getUpdatePasswordUrl() {
        return api("/mine/password");
    }

    public static String getBindUrl() {
        return api("/mine/accesses");
    }

    public static String getUnbindUrl(String provider) {
        return api("/mine/accesses/" + provider);
    }

    public static String snsUrl(Object id) {
        return api("/mine/snses/" + id);
    }

    // users

    public static String getUserListUrl() {
        return api("/mine/blocked_users");
    }

    public static String getUserListUrl(int page, int count) {
        return paged("/mine/blocked_users", page, count);
    }

    public static String getFollowingsUrl(Object userId, int page, int count) {
        return paged("/users/" + userId + "/following", page, count);
    }

    public static String getSearchUserUrl(String encodedKey) {
        return api("/search/users?q=" + encodedKey);
    }

    public static String getSearchUrl(String type, String keyword, int count, int page) {
        return paged("/search/" + type + "?q=" + Uri.encode(keyword), page, count);
    }

    public static String dynamicUrl(Object userId) {
        return api("/users/" + userId + "/timeline");
    }

    public static String getUserDynamicUrl(String base, Object userId) {
        return appendCommonParams(base + "/users/" + userId + "/timeline?");
    }

    public static String getUserNotesUrl(Object userId, int page, int count, String orderBy) {
        return paged("/users/" + userId + "/public_notes?order_by=" + orderBy, page, count);
    }

    public static String getUserCollectionsUrl(String userId, int count, int page) {
        return paged("/users/" + userId + "/collections", page, count);
    }

    public static String getChatsUrl(int page, int count) {
        return paged("/chats", page, count);
    }

    public static String getDeleteChatUrl(Object chatId) {
        return api("/chats/" + chatId);
    }

    // collections and notebooks

    public static String getCreateCollectionUrl() {
        return api("/collections");
    }

    public static String getCollectionUrl(String collectionId) {
        return api("/collections/" + collectionId);
    }

    public static String getCollectionSubmitUrl(long collectionId) {
        return api("/collections/" + collectionId + "/submissions");
    }

    public static String collectionSubmissionUrl(Object collectionId) {
        return api("/collections/" + collectionId + "/submissions");
    }

    public static String collectionNoteUrl(String noteId, Object collectionId) {
        return api("/collections/" + collectionId + "/notes/" + noteId);
    }

    public static String collectionNotesUrl(Object collectionId, int page, int count, String order) {
        return paged("/collections/" + collectionId + "/notes?order_by=" + order, page, count);
    }

    public static String collectionFeedUrl(Object collectionId, String order) {
        return BASE_URL + "/collections/" + collectionId + "/notes?order_by=" + order;
    }

    public static String getSearchCollectionsUrl(String keyword, int page, int count) {
        return paged("/search/collections?q=" + Uri.encode(keyword), page, count);
    }

    public static String getNotebooksUrl(int page, int count) {
        return paged("/write/notebooks", page, count);
    }

    public static String getCreateNotebookUrl() {
        return api("/write/notebooks");
    }

    public static String saveOrderUrl(Object notebookId) {
        return api("/write/notebooks/" + notebookId + "/notes/sort");
    }

    public static String notebookNotesUrl(Object notebookId, int page, int count, String orderBy) {
        return paged("/notebooks/" + notebookId + "/public_notes?order_by=" + orderBy, page, count);
    }

    /** The notebook's public notes, or all its notes for its owner. */
    public static String notebookNotesUrl(Object notebookId, int page, int count, boolean owner) {
        return paged((owner ? "/write/notebooks/" : "/notebooks/") + notebookId + (owner ? "/notes" : "/public_notes"), page, count);
    }

    public static String notebookNotesSortedUrl(Object notebookId, int page, int count, String orderBy) {
        return notebookNotesUrl(notebookId, page, count, orderBy);
    }

    public static String ownerNotesUrl(Object notebookId, int page, int count, boolean owner) {
        return notebookNotesUrl(notebookId, page, count, owner);
    }

    public static String getDeleteNoteUrl(Object noteId) {
        return api("/write/notes/" + noteId);
    }

    // subscriptions and pushes

    public static String getSubscribedArticlesUrl(int count) {
        return api("/subscriptions/notes?count=" + count);
    }

    public static String getSubscribedArticlesUrlBefore(long before, int count) {
        return api("/subscriptions/notes?max_received_at=" + before + "&count=" + count);
    }

    public static String getSubscribedArticlesUrlAfter(long after, int count) {
        return api("/subscriptions/notes?since_received_at=" + after + "&count=" + count);
    }

    public static String subscriptionPushUrl() {
        return api("/mine/push_setting");
    }

    public static String defaultSubscriptionPushUrl() {
        return api("/mine/push_setting/default");
    }

    public static String pushingListUrl(int page, int count, String type) {
        return paged("/subscriptions/push?type=" + type, page, count);
    }

    public static String pushingSearchUrl(String key, int page, int count) {
        return paged("/subscriptions/push/search?q=" + Uri.encode(key), page, count);
    }

    public static String pushEnableUrl(Object identity) {
        return api("/subscriptions/" + identity + "/push");
    }

    public static String pushSwitchUrl(Object id) {
        return api("/subscriptions/" + id + "/push");
    }

    public static String pushSwitchUrl(Object id, boolean enable) {
        return api("/subscriptions/" + id + "/push?enable=" + enable);
    }

    public static String getPushSwitchUrl(Object id) {
        return pushSwitchUrl(id);
    }

    public static String getPushSwitchUrl(Object id, boolean enable) {
        return pushSwitchUrl(id, enable);
    }

    public static String getPushSettingUrl(Object receiverId, boolean enable) {
        return pushSwitchUrl(receiverId, enable);
    }

    // pay

    public static String getBalanceUrl() {
        return appendCommonParams(PAY_BASE_URL + "/wallet/balance?");
    }

    // images

    public static String resizeImageUrl(String url, int width, int height) {
        return jianshu.foundation.util.ImageUrlUtil.resizedImageUrl(url, width, height);
    }

    // responses

    /** The "message" of a JSON body, or the first error's message; null when there is none. */
    public static String parseMessage(String body) {
        try {
            JSONObject json = new JSONObject(body);
            if (json.has("message")) {
                return json.optString("message");
            }
            JSONArray errors = json.optJSONArray("error");
            if (errors != null && errors.length() > 0) {
                return errors.getJSONObject(0).optString("message", null);
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    public static String parseResponseMessage(String body) {
        return parseMessage(body);
    }

    public static String getErrorMessage(VolleyError error) {
        if (error == null || error.networkResponse == null || error.networkResponse.data == null) {
            return null;
        }
        return parseMessage(new String(error.networkResponse.data));
    }

    /** The codes of the body's "error" entries; empty when there are none. */
    public static List<Integer> parseErrorCodes(VolleyError error) {
        List<Integer> codes = new ArrayList<>();
        if (error == null || error.networkResponse == null || error.networkResponse.data == null) {
            return codes;
        }
        try {
            JSONArray errors = new JSONObject(new String(error.networkResponse.data)).optJSONArray("error");
            for (int i = 0; errors != null && i < errors.length(); i++) {
                codes.add(errors.getJSONObject(i).optInt("code"));
            }
        } catch (Exception ignored) {
        }
        return codes;
    }
}
