/*
 * Wraps the app's HTTP service calls behind one lazily built singleton. Most public methods build
 * the arguments a service method takes, get its Observable from HttpClientManager's default, plain
 * or secondary service, and hand it with the caller's HttpCallback to HttpClientManager.request. A
 * few return the Observable unsubscribed, so the caller decides when to send. Request models are
 * flattened by reflection: toFieldMap turns public fields into query or form values, and
 * toRequestBodyMap turns them into multipart text parts; both drop null, zero and empty values.
 * Static methods reach HttpClientManager.getInstance() directly, instance methods use the api
 * field captured at construction, and many later methods only forward to earlier ones under other
 * names.
 */
package com.sybevik.jianshu.core.http;

import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.sybevik.jianshu.core.http.callback.DefaultHttpCallback;
import com.sybevik.jianshu.core.http.callback.HttpCallback;
import com.sybevik.jianshu.core.http.models.AppNoticeResp;
import com.sybevik.jianshu.core.http.models.AppReleaseInfo;
import com.sybevik.jianshu.core.http.models.ArticleComment;
import com.sybevik.jianshu.core.http.models.ArticleLikeUsersResp;
import com.sybevik.jianshu.core.http.models.AudioModel;
import com.sybevik.jianshu.core.http.models.AudioUrlModel;
import com.sybevik.jianshu.core.http.models.BackgroundCoverModel;
import com.sybevik.jianshu.core.http.models.BannerRB;
import com.sybevik.jianshu.core.http.models.BlackListRequestModel;
import com.sybevik.jianshu.core.http.models.BookMarkArticleRB;
import com.sybevik.jianshu.core.http.models.BookRecommend;
import com.sybevik.jianshu.core.http.models.BookRecommendCategory;
import com.sybevik.jianshu.core.http.models.Bookmark;
import com.sybevik.jianshu.core.http.models.BuyRespModel;
import com.sybevik.jianshu.core.http.models.Chat;
import com.sybevik.jianshu.core.http.models.ChatMessage;
import com.sybevik.jianshu.core.http.models.CollectArticleRB;
import com.sybevik.jianshu.core.http.models.Collection;
import com.sybevik.jianshu.core.http.models.CollectionAndNotebookListRsp;
import com.sybevik.jianshu.core.http.models.CollectionSubmissionRB;
import com.sybevik.jianshu.core.http.models.CollectionSubmitNote;
import com.sybevik.jianshu.core.http.models.CollectionTinyUser;
import com.sybevik.jianshu.core.http.models.CommonListReqModel;
import com.sybevik.jianshu.core.http.models.CommonNote;
import com.sybevik.jianshu.core.http.models.CommonRequestModel;
import com.sybevik.jianshu.core.http.models.CommonUser;
import com.sybevik.jianshu.core.http.models.CountrySpell;
import com.sybevik.jianshu.core.http.models.CouponRespModel;
import com.sybevik.jianshu.core.http.models.DefaultEntity;
import com.sybevik.jianshu.core.http.models.DefaultSeniorEntity;
import com.sybevik.jianshu.core.http.models.EditMyInfoModel;
import com.sybevik.jianshu.core.http.models.FeedBackRequestModel;
import com.sybevik.jianshu.core.http.models.FeedbackToken;
import com.sybevik.jianshu.core.http.models.ForCollectionRequestModel;
import com.sybevik.jianshu.core.http.models.ForSubmissionRequestModel;
import com.sybevik.jianshu.core.http.models.FreeNoteResp;
import com.sybevik.jianshu.core.http.models.GeeTestCaptchaEntity;
import com.sybevik.jianshu.core.http.models.GeeTestRespModel;
import com.sybevik.jianshu.core.http.models.GetCollectionRecommendedUsersRequestModel;
import com.sybevik.jianshu.core.http.models.GetSearchPushingListRequestModel;
import com.sybevik.jianshu.core.http.models.HistoryRB;
import com.sybevik.jianshu.core.http.models.HomeRecommendCollectionRsp;
import com.sybevik.jianshu.core.http.models.JianShuBalanceResponse;
import com.sybevik.jianshu.core.http.models.LikeArticleRB;
import com.sybevik.jianshu.core.http.models.MiscInfo;
import com.sybevik.jianshu.core.http.models.ModifyNoteBookNameEntity;
import com.sybevik.jianshu.core.http.models.MyRecentlySubmittedCollectionsListResp;
import com.sybevik.jianshu.core.http.models.MySettingsResponse;
import com.sybevik.jianshu.core.http.models.NeedWalletPassword;
import com.sybevik.jianshu.core.http.models.Note;
import com.sybevik.jianshu.core.http.models.NoteSubmissionRecord;
import com.sybevik.jianshu.core.http.models.Notebook;
import com.sybevik.jianshu.core.http.models.NotebookOrderResponse;
import com.sybevik.jianshu.core.http.models.NotificationRB;
import com.sybevik.jianshu.core.http.models.NovelOrNoteBookSubscribeRB;
import com.sybevik.jianshu.core.http.models.OrderInfoModel;
import com.sybevik.jianshu.core.http.models.OrderStatusRespModel;
import com.sybevik.jianshu.core.http.models.PaidBooksShareUUIDResp;
import com.sybevik.jianshu.core.http.models.Pay;
import com.sybevik.jianshu.core.http.models.PresentRespModel;
import com.sybevik.jianshu.core.http.models.PublishNotes;
import com.sybevik.jianshu.core.http.models.PushEnableEntity;
import com.sybevik.jianshu.core.http.models.PushingListEntity;
import com.sybevik.jianshu.core.http.models.PushingSettingEntity;
import com.sybevik.jianshu.core.http.models.ReadRankRB;
import com.sybevik.jianshu.core.http.models.RecyclerNoteRsp;
import com.sybevik.jianshu.core.http.models.RemainGiftRespModel;
import com.sybevik.jianshu.core.http.models.RequestBadgeModel;
import com.sybevik.jianshu.core.http.models.ResetPasswordRequestModel;
import com.sybevik.jianshu.core.http.models.ResponseBean;
import com.sybevik.jianshu.core.http.models.RewardNotification;
import com.sybevik.jianshu.core.http.models.RowEntity;
import com.sybevik.jianshu.core.http.models.SearchCollectionRequestModel;
import com.sybevik.jianshu.core.http.models.SearchCommonUserRequestModel;
import com.sybevik.jianshu.core.http.models.SearchNote;
import com.sybevik.jianshu.core.http.models.SearchNoteBookRequestModel;
import com.sybevik.jianshu.core.http.models.SearchNoteRequestModel;
import com.sybevik.jianshu.core.http.models.SearchSuggestModel;
import com.sybevik.jianshu.core.http.models.SearchingResult;
import com.sybevik.jianshu.core.http.models.SecureActive;
import com.sybevik.jianshu.core.http.models.SerialList;
import com.sybevik.jianshu.core.http.models.SettingsConfigModelResp;
import com.sybevik.jianshu.core.http.models.ShareTemplateRespModel;
import com.sybevik.jianshu.core.http.models.SignStateModel;
import com.sybevik.jianshu.core.http.models.SimilarRecommendUserModel;
import com.sybevik.jianshu.core.http.models.SimpleNoteBookResp;
import com.sybevik.jianshu.core.http.models.SubBanneRb;
import com.sybevik.jianshu.core.http.models.SubjectRespModel;
import com.sybevik.jianshu.core.http.models.SubmissionCollection;
import com.sybevik.jianshu.core.http.models.TimelineRB;
import com.sybevik.jianshu.core.http.models.TimelineRequestModel;
import com.sybevik.jianshu.core.http.models.UnHandledCollection;
import com.sybevik.jianshu.core.http.models.UpdatePasswordRequestModel;
import com.sybevik.jianshu.core.http.models.UpdateSnsVisibleResponse;
import com.sybevik.jianshu.core.http.models.UpdateUserResponse;
import com.sybevik.jianshu.core.http.models.UpdatedNote;
import com.sybevik.jianshu.core.http.models.UserCollection;
import com.sybevik.jianshu.core.http.models.UserRB;
import com.sybevik.jianshu.core.http.models.ValidChannel;
import com.sybevik.jianshu.core.http.models.WalletInfoRb;
import com.sybevik.jianshu.core.http.models.WalletSetting;
import com.sybevik.jianshu.core.http.models.YuxiAdModel;
import com.sybevik.jianshu.core.http.models.article.BadgeModel;
import com.sybevik.jianshu.core.http.models.article.BaseTemplateRespModel;
import com.sybevik.jianshu.core.http.models.article.CanAccessModel;
import com.sybevik.jianshu.core.http.models.editor.DraftV19Entity;
import com.sybevik.jianshu.core.http.models.editor.EditorV14Info;
import com.sybevik.jianshu.core.http.models.editor.ImageTokenEntity;
import com.sybevik.jianshu.core.http.models.flow.Flow;
import com.sybevik.jianshu.core.http.models.flow.FlowGroupObject;
import com.sybevik.jianshu.core.http.models.flow.FlowRecommendItem;
import com.sybevik.jianshu.core.http.models.flow.FlowRecommendItemBook;
import com.sybevik.jianshu.core.http.models.flow.FlowRecommendItemCollection;
import com.sybevik.jianshu.core.http.models.flow.FlowRecommendItemUser;
import com.sybevik.jianshu.core.http.models.flow.FlowSearch;
import com.sybevik.jianshu.core.http.models.novel.ChapterRespModel;
import com.sybevik.jianshu.core.http.models.novel.FollowedSerialReqModel;
import com.sybevik.jianshu.core.http.models.novel.FollowedSerialRespModel;
import com.sybevik.jianshu.core.http.models.novel.NovelCoverModel;
import com.sybevik.jianshu.core.http.models.novel.SerialRespModel;
import com.sybevik.jianshu.core.http.models.paid.BoughtUser;
import com.sybevik.jianshu.core.http.models.paid.MinePaidArticleModel;

import io.reactivex.Observable;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jianshu.foundation.AppState;
import jianshu.foundation.util.ChannelUtil;
import jianshu.foundation.util.DateFormatUtil;
import jianshu.foundation.util.DeviceIdUtil;
import jianshu.foundation.util.ScreenUtils;
import jianshu.foundation.util.SettingsUtil;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Response;

/**
 * Only one instance exists: the constructor is private and getInstance hands out the
 * SingletonHolder copy.
 */
public class ApiManager {

    /**
     * Captured once in the constructor; every instance method sends its request through this
     * reference.
     */
    private final HttpClientManager api;
    /**
     * A pool of exactly one thread, so tasks given to it run one after another in submission
     * order.
     */
    private final ExecutorService executor;

    /**
     * Holder idiom: the JVM initializes this nested class, and so builds INSTANCE, on the first
     * getInstance call, and class initialization runs only once even with concurrent callers.
     */
    private static class SingletonHolder {
        private static final ApiManager INSTANCE = new ApiManager();
    }

    public static ApiManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Fixes api to whatever HttpClientManager.getInstance returns at first use of the holder.
     */
    private ApiManager() {
        api = HttpClientManager.getInstance();
        executor = Executors.newFixedThreadPool(1);
    }

    // Collects the non-empty, non-zero public fields of the object as request parameters
    private static <T> Map<String, Object> toFieldMap(T obj) {
        // Example: a model whose public fields are page = Integer 2, keyword = "", id = 0L and
        // tags = an empty ArrayList yields {page=2}. Only Long and Double zeros are dropped, so an
        // Integer 0 or a Boolean false is still sent.
        try {
            // getFields returns public fields, inherited and static ones included, so a public
            // static serialVersionUID would appear here; the Long branch below skips it by name.
            Field[] fieldList = obj.getClass().getFields();
            Map<String, Object> map = new HashMap<>();
            for (Field field : fieldList) {
                Object value = field.get(obj);
                // Lists are detected by declared type, but Long, Double and String by the runtime
                // class of the value, so primitive long and double fields, which Field.get boxes,
                // are caught too.
                Class clazz = field.getType();
                if (value == null) {
                    continue;
                } else if (clazz == List.class) {
                    // A List field must hold an ArrayList. Any other implementation fails this
                    // cast, and the catch below then makes the whole method return null.
                    ArrayList list = (ArrayList) value;
                    if (list.size() == 0) {
                        continue;
                    }
                } else if (value.getClass() == Long.class) {
                    Long longValue = (Long) value;
                    if (field.getName().equals("serialVersionUID") || longValue == 0) {
                        continue;
                    }
                } else if (value.getClass() == Double.class) {
                    if ((Double) value == 0) {
                        continue;
                    }
                } else if (value.getClass() == String.class) {
                    String text = (String) value;
                    if (TextUtils.isEmpty(text)) {
                        continue;
                    }
                }
                // Kept values go in unconverted, keyed by the Java field name, so the field name
                // is exactly the parameter name sent.
                map.put(field.getName(), value);
            }
            return map;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }



    /**
     * Multipart counterpart of toFieldMap, with the same skipping of null, zero and empty values,
     * except that every List and Uri field is left out entirely and each kept value becomes a text
     * part holding String.valueOf(value). Example: id = 12L, name = "Tech" and cover = some Uri
     * give {id="12", name="Tech"}. There is no serialVersionUID check here.
     */
    private <T> Map<String, RequestBody> toRequestBodyMap(T obj) {
        //Warning：use obj.getClass().getFields() will get all public's variable and it's super class's public's variable
        //Warning：use obj.getClass().getDeclaredFields() will get all variable without super class's variable
        try {
            Field[] fieldList = obj.getClass().getFields();
            Map<String, RequestBody> map = new HashMap<>();
            for (Field field : fieldList) {
                Object value = field.get(obj);
                Class clazz = field.getType();
                if (value == null) {
                    continue;
                } else if (clazz == List.class) {
                    // Lists are dropped even when non-empty, not only when empty as in toFieldMap.
                    continue;
                } else if (clazz == Uri.class) {
                    // Uri values are dropped rather than sent in their string form.
                    continue;
                } else if (value.getClass() == Long.class) {
                    Long longValue = (Long) value;
                    if (longValue == 0) {
                        continue;
                    }
                } else if (value.getClass() == Double.class) {
                    if ((Double) value == 0) {
                        continue;
                    }
                } else if (value.getClass() == String.class) {
                    String text = (String) value;
                    if (TextUtils.isEmpty(text)) {
                        continue;
                    }
                }
                // Booleans and Integers pass the checks untouched, so false and 0 still become the
                // parts "false" and "0".
                map.put(field.getName(), toRequestBody(String.valueOf(value)));
            }
            return map;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Null or empty text is replaced with "", so RequestBody.create always receives a string; the
     * body is typed multipart/form-data.
     */
    private static RequestBody toRequestBody(String value) {
        if (TextUtils.isEmpty(value)) {
            value = "";
        }
        return RequestBody.create(MediaType.parse("multipart/form-data"), value);
    }


    /**
     * Static, so it can be called without the manager instance; it asks the default service for
     * the release info.
     */
    public static void getAppRelease(HttpCallback<AppReleaseInfo> callback) {

        HttpClientManager.getInstance().request(
                HttpClientManager.getInstance().getDefaultApiService().getAppRelease(), callback
        );

    }

    /**
     * Static; fetches the editor info for the note identified by uuid.
     */
    public static void getEditorInfo(String uuid, HttpCallback<EditorV14Info> callback) {

        HttpClientManager.getInstance().request(
                HttpClientManager.getInstance().getDefaultApiService().getEditorV14Info(uuid), callback);
    }


    /**
     * Buys a paid notebook (a novel); params carry the price and, when chosen, the promotion_id.
     */
    public void buyNotebook(long notebookId, HashMap<String, String> params, HttpCallback<BuyRespModel> callback) {
        api.request(api.getDefaultApiService().buyPaidBook(notebookId, params), callback);
    }

    /**
     * Passes key and type unchanged to updateSnsVisibility.
     */
    public void updateSnsVisible(String key, String type, HttpCallback<UpdateSnsVisibleResponse> callback) {

        api.request(
                api.getDefaultApiService().updateSnsVisibility(key, type), callback
        );
    }


    /**
     * Runs an Observable the caller already built, such as one from postComment or
     * getRecentComments, through the shared request path.
     */
    public void subscribeComment(Observable<ArticleComment> sub, HttpCallback<ArticleComment> callback) {
        api.request(sub, callback);
    }


    /**
     * Same as subscribeComment for a list of comments, such as the result of getCommentsByKey or
     * getCommentsByIds.
     */
    public void subscribeComments(Observable<List<ArticleComment>> sub, HttpCallback<List<ArticleComment>> callback) {
        api.request(sub, callback);
    }


    /**
     * Builds a cursor query whose cursor depends on order: "desc" with maxId > 0 sends max_id =
     * maxId - 1 (100 gives 99), "asc" with sinceId > 0 sends since_id = sinceId + 1 (100 gives
     * 101), and "likes_count" pages by number instead. Any other combination, such as "desc" with
     * maxId 0, sends only count and order, with no cursor at all.
     */
    public void getComments(String slug, long commenterId, int withChildrenCount, int page, int count, String order, long sinceId, long maxId, HttpCallback<List<ArticleComment>> callback) {

        Map<String, String> params = new HashMap<>();
        params.put("count", String.valueOf(count));
        // String.valueOf turns a null order into the text "null", which then matches none of the
        // branches below.
        params.put("order", String.valueOf(order));
        if (maxId > 0 && "desc".equals(order)) {
            // maxId is already positive here, so Math.max never has to clamp; maxId 1 gives max_id
            // 0.
            long matchedMaxId = Math.max(maxId - 1, 0);
            params.put("max_id", String.valueOf(matchedMaxId));
        } else if (sinceId > 0 && "asc".equals(order)) {
            params.put("since_id", String.valueOf(sinceId + 1));
        } else if ("likes_count".equals(order)) {
            params.put("page", String.valueOf(page));
        }
        // Zero or negative values keep with_children_count and commenter_id out of the query.
        if (withChildrenCount > 0) {
            params.put("with_children_count", String.valueOf(withChildrenCount));
        }
        if (commenterId > 0) {
            params.put("commenter_id", String.valueOf(commenterId));
        }
        api.request(
                api.getDefaultApiService().getComments(slug, params), callback
        );
    }


    /**
     * Conversation for slug with a fixed 15, the same number the other first-page and
     * child-comment calls below use.
     */
    public Observable<ArticleComment> getRecentComments(String slug) {
        return api.getDefaultApiService().getNoteCommentConversation(slug, 15);
    }


    /**
     * Returns the Observable unsent so the caller subscribes when ready; parent_id is added only
     * for a positive parentId, so 0 sends no parent.
     */
    public Observable<ArticleComment> postCommentRequest(String slug, long parentId, String content, ArrayList<String> commenterIds) {
        Map<String, String> params = new HashMap<>();
        params.put("content", content);
        if (parentId > 0) {
            params.put("parent_id", String.valueOf(parentId));
        }
        return api.getDefaultApiService().postComment(slug, params, commenterIds);
    }

    /**
     * postCommentRequest under the name the comment-detail screens call it by.
     */
    public Observable<ArticleComment> postComment(String slug, long parentId, String content, ArrayList<String> commenterIds) {
        return postCommentRequest(slug, parentId, content, commenterIds);
    }

    /**
     * Callback form of postCommentRequest: it builds the same params and sends them at once
     * through api.request.
     */
    public void postComment(String slug, long parentId, String content, ArrayList<String> commenterIds, HttpCallback<ArticleComment> callback) {

        Map<String, String> params = new HashMap<>();
        params.put("content", content);
        if (parentId > 0) {
            params.put("parent_id", String.valueOf(parentId));
        }
        api.request(
                api.getDefaultApiService().postComment(slug, params, commenterIds), callback
        );
    }

    /**
     * Differs from postCommentRequest in its target, postBookComment, and in sending parent_id as
     * a long in a Map<String, Object> rather than as text.
     */
    public Observable<ArticleComment> postCommentAsync(String slug, long parentId, String content, ArrayList<String> commenterIds) {
        Map<String, Object> params = new HashMap<>();
        params.put("content", content);
        if (parentId > 0) {
            params.put("parent_id", parentId);
        }
        return api.getDefaultApiService().postBookComment(slug, params, commenterIds);
    }

    /**
     * Unsent Observable of the wallet balance; getBalance is the callback form.
     */
    public Observable<JianShuBalanceResponse> getBalanceObservable() {
        return api.getDefaultApiService().getWalletBalance();
    }

    /**
     * Same pass-through as subscribeComment.
     */
    public void loadComment(Observable<ArticleComment> sub, HttpCallback<ArticleComment> callback) {
        api.request(sub, callback);
    }

    /**
     * Child comments of uuid filtered by key, with a fixed 15 per request.
     */
    public Observable<List<ArticleComment>> getCommentsByKey(String uuid, String key) {
        return api.getDefaultApiService().getBookCommentChildren(uuid, 15, key);
    }

    /**
     * Child comments of uuid for the given comment ids, with a fixed 15 per request.
     */
    public Observable<List<ArticleComment>> getCommentsByIds(String uuid, List<Long> ids) {
        return api.getDefaultApiService().getCommentChildren(uuid, 15, ids);
    }

    /**
     * First page of the conversation for uuid, with a fixed 15 per request.
     */
    public Observable<ArticleComment> getCommentsFirstPage(String uuid) {
        return api.getDefaultApiService().getCommentConversation(uuid, 15);
    }

    /**
     * lastCouponId is passed unchanged to getNotePromotions; the Observable is returned unsent.
     */
    public Observable<List<CouponRespModel>> getCouponsObservable(long lastCouponId) {
        return api.getDefaultApiService().getNotePromotions(lastCouponId);
    }


    /**
     * noteEntity goes as is to createAuthorNote; the caller builds the map.
     */
    public void publishNote(Map<String, String> noteEntity, HttpCallback<PublishNotes> callback) {
        api.request(api.getDefaultApiService().createAuthorNote(noteEntity), callback);
    }


    /**
     * The preview arrives as a raw ResponseBody, leaving parsing to the callback.
     */
    public void getArticlePreview(long noteId, HttpCallback<ResponseBody> callback) {
        api.request(api.getDefaultApiService().getAuthorNotePreview(noteId), callback);
    }


    /**
     * useTags picks getNotesByFilter with type as the field and reverse fixed to false; otherwise
     * getNotesSorted gets the same page, limit and type.
     */
    public void getNotesWithFlag(String notebookId, int page, int limit, String type, boolean useTags, HttpCallback<List<Note>> callback) {
        if (useTags) {
            getNotesByFilter(notebookId, page, limit, type, false, callback);
        } else {
            getNotesSorted(notebookId, page, limit, type, callback);
        }
    }

    /**
     * Sends author to the service's addToBlacklist.
     */
    public void updateNoteStatus(String author, HttpCallback<ResponseBean> callback) {
        api.request(api.getDefaultApiService().addToBlacklist(author), callback);
    }


    /**
     * params go unchanged to saveNoteDetail for notebookId.
     */
    public void saveNoteDetail(long notebookId, HashMap<String, String> params, DefaultHttpCallback<ResponseBean> callback) {
        api.request(api.getDefaultApiService().saveNoteDetail(notebookId, params), callback);
    }

    /**
     * timestamp and password go unchanged to setPayPassword.
     */
    public void setPayPassword(String timestamp, String password, DefaultHttpCallback<ResponseBean> callback) {
        api.request(api.getDefaultApiService().setPayPassword(timestamp, password), callback);
    }

    public void getWalletInfo(DefaultHttpCallback<WalletInfoRb> callback) {
        api.request(api.getDefaultApiService().getWalletInfo(), callback);
    }


    /**
     * Requests getHotNotes with page, per_page and channel in that order.
     */
    public void getFlowsByType(int page, int per_page, String channel, HttpCallback<List<Flow>> callback) {
        api.request(api.getDefaultApiService().getHotNotes(page, per_page, channel), callback);
    }


    /**
     * key goes first to getUserNotebooks, ahead of page and per_page, unlike the order of this
     * method's own parameters.
     */
    public void getNotebooksByKey(int page, int per_page, String key, DefaultHttpCallback<List<Notebook>> callback) {
        api.request(api.getDefaultApiService().getUserNotebooks(key, page, per_page), callback);
    }

    /**
     * Notebooks from getWriteNotebooks, paged by page and per_page.
     */
    public void getNotebooks(int page, int per_page, DefaultHttpCallback<List<Notebook>> callback) {
        api.request(api.getDefaultApiService().getWriteNotebooks(page, per_page), callback);
    }

    /**
     * is_blog is passed through to getSimpleNotebookNotes with the notebook id and paging.
     */
    public void getSimpleNotebooks(String noteBookId, int page, int per_page, boolean is_blog, HttpCallback<List<SimpleNoteBookResp>> callback) {
        api.request(api.getDefaultApiService().getSimpleNotebookNotes(noteBookId, page, per_page, is_blog), callback);
    }


    public void getEditMyInfo(DefaultHttpCallback<EditMyInfoModel> callback) {
        api.request(api.getDefaultApiService().getEditMyInfo(), callback);
    }


    /**
     * Push subscription settings; getPushingSetting forwards here.
     */
    public void getPushingSettings(HttpCallback<PushingSettingEntity> callback) {
        api.request(api.getDefaultApiService().getPushSubscriptionSettings(), callback);
    }


    /**
     * Calls getPushSettingsList with page, per_page and key.
     */
    public void getPushingEntities(int page, int per_page, String key, HttpCallback<List<PushingListEntity.PushingEntity>> callback) {
        api.request(api.getDefaultApiService().getPushSettingsList(page, per_page, key), callback);
    }


    /**
     * noteBookId and slug go to getSimilarAuthors.
     */
    public void getSimilarUsers(long noteBookId, String slug, DefaultHttpCallback<List<SimilarRecommendUserModel>> callback) {
        api.request(api.getDefaultApiService().getSimilarAuthors(noteBookId, slug), callback);
    }


    /**
     * Calls giveGift with id, slug and gift_id in that order.
     */
    public void sendPresent(long id, String slug, long gift_id, DefaultHttpCallback<PresentRespModel> callback) {
        api.request(api.getDefaultApiService().giveGift(id, slug, gift_id), callback);
    }


    /**
     * params go unchanged to signInWithSns.
     */
    public void getUserRecords(Map<String, String> params, DefaultHttpCallback<UserRB> callback) {
        api.request(api.getDefaultApiService().signInWithSns(params), callback);
    }


    public void getSettingsConfig(DefaultHttpCallback<List<SettingsConfigModelResp>> callback) {
        api.request(api.getDefaultApiService().getConfigurableSettings(), callback);
    }


    /**
     * key is passed to getPushingListByUrl.
     */
    public void getPushingListByKey(String key, DefaultHttpCallback<PushingListEntity> callback) {
        api.request(api.getDefaultApiService().getPushingListByUrl(key), callback);
    }


    /**
     * Sends the model's scalar fields as multipart text parts, its editors as a separate argument
     * and, when imagePath is non-empty, the file at imagePath as the "image" part; without a path
     * that part is null. It calls the service's createCollection, while this class's
     * createCollection calls updateCollectionWithCover.
     */
    public void updateCollectionModel(ForCollectionRequestModel requestModel, HttpCallback<ResponseBean> callback) {
        Map<String, RequestBody> params = toRequestBodyMap(requestModel);
        MultipartBody.Part imagePart = buildImagePart("image", requestModel.imagePath);
        api.request(api.getDefaultApiService().createCollection(params, requestModel.editors, imagePart), callback);
    }


    /**
     * The model is flattened by toFieldMap, so its null, empty and zero fields are left out of the
     * query sent to getUserLikedNotes.
     */
    public void getNotesByModel(String key, CommonRequestModel commonRequestModel, HttpCallback<List<Note>> callback) {
        api.request(api.getDefaultApiService().getUserLikedNotes(key, toFieldMap(commonRequestModel)), callback);
    }


    /**
     * Flattened model to getNotesForSubmission.
     */
    public void getSubmitNotes(ForSubmissionRequestModel model, HttpCallback<List<CollectionSubmitNote>> callback) {
        api.request(api.getDefaultApiService().getNotesForSubmission(toFieldMap(model)), callback);
    }


    /**
     * notificationIds goes as its own list argument next to the flattened model.
     */
    public <T> void getRecommendedUsers(GetCollectionRecommendedUsersRequestModel model, List<String> notificationIds, HttpCallback<List<UserRB>> callback) {
        api.request(api.getDefaultApiService().getRecommendedUsersForCollections(notificationIds, toFieldMap(model)), callback);
    }


    /**
     * keyword plus the flattened model go to getUserFollowing.
     */
    public void getUsersByModel(String keyword, CommonRequestModel model, HttpCallback<List<UserRB>> callback) {
        api.request(api.getDefaultApiService().getUserFollowing(keyword, toFieldMap(model)), callback);
    }


    /**
     * Flattened model to getBookmarks.
     */
    public void getBookmarks(CommonRequestModel model, HttpCallback<List<Bookmark>> callback) {
        api.request(api.getDefaultApiService().getBookmarks(toFieldMap(model)), callback);
    }


    /**
     * Flattened model to getBlacklist; _getBlackListByModel sends the same kind of model to
     * getDislikedAuthors.
     */
    public void _getBlackList(BlackListRequestModel model, HttpCallback<List<CommonUser>> callback) {
        api.request(api.getDefaultApiService().getBlacklist(toFieldMap(model)), callback);
    }


    /**
     * Calls enableAllSubscriptionPush with key; setSubscriptionPush(String, HttpCallback) forwards
     * here.
     */
    public void getPushEnable(String key, HttpCallback<PushEnableEntity> callback) {
        api.request(api.getDefaultApiService().enableAllSubscriptionPush(key), callback);
    }

    /**
     * key and value go to enableSubscriptionPush.
     */
    public void setPushEnable(String key, String value, HttpCallback<PushEnableEntity> callback) {
        api.request(api.getDefaultApiService().enableSubscriptionPush(key, value), callback);
    }


    /**
     * Flattened model to searchCollections.
     */
    public void searchSubmissionCollections(SearchCollectionRequestModel model, DefaultHttpCallback<List<Collection>> callback) {
        api.request(api.getDefaultApiService().searchCollections(toFieldMap(model)), callback);
    }


    /**
     * Calls getHasSubscribed and hands back the raw body.
     */
    public void getHomeFeed(DefaultHttpCallback<ResponseBody> callback) {
        api.request(api.getDefaultApiService().getHasSubscribed(), callback);
    }


    /**
     * Builds bracketed abuse_report[...] keys with values kept typed in a Map<String, Object>; the
     * parent key is added only for a positive parent id. Example: reportableId 7 and parent 0 send
     * the id 7, type, reportable type and content, with no parent entry.
     */
    public void submitAbuseReport(long reportableId, String type, String abuseReportableType, String content, long abuse_reportable_parent_id, HttpCallback<ResponseBean> callback) {
        Map<String, Object> map = new HashMap<>();
        map.put("abuse_report[abuse_reportable_id]", reportableId);
        map.put("abuse_report[type]", type);
        map.put("abuse_report[abuse_reportable_type]", abuseReportableType);
        map.put("abuse_report[content]", content);
        if (abuse_reportable_parent_id > 0) {
            map.put("abuse_report[abuse_reportable_parent_id]", abuse_reportable_parent_id);
        }
        api.request(api.getDefaultApiService().reportAbuse(map), callback);
    }


    @Deprecated
    public void exportNotes(HashMap<String, String> params, DefaultHttpCallback<String> callback) {
        api.request(api.getDefaultApiService().getDailyTrending(params), callback);
    }

    /**
     * The raw Map cast lets the HashMap<String, String> fit the service's parameter type; it goes
     * with noteBookId to updateNotebookOrderInNotebookTab.
     */
    public void exportNotesById(long noteBookId, HashMap<String, String> params, DefaultHttpCallback<String> callback) {
        api.request(api.getDefaultApiService().updateNotebookOrderInNotebookTab(noteBookId, (Map) params), callback);
    }


    @Deprecated
    public void getNoteExportRaw(HashMap<String, String> params, DefaultHttpCallback<String> callback) {
        api.request(api.getDefaultApiService().getBookmarksByQuery((Map) params), callback);
    }


    @Deprecated
    public void exportNotesByIdMap(IdentityHashMap<String, String> params, DefaultHttpCallback<String> callback) {
        api.request(api.getDefaultApiService().getNotesBatch(params), callback);
    }


    /**
     * Requests getGeeTest; the overload taking an id calls refreshCaptcha instead.
     */
    public void getGeeTestCaptcha(HttpCallback<GeeTestRespModel> callback) {
        api.request(api.getDefaultApiService().getGeeTest(), callback);
    }


    /**
     * The only method here on the plain service; it requests url as given and returns the raw
     * body.
     */
    public void getRawPage(String url, HttpCallback<ResponseBody> callback) {
        api.request(api.getPlainApiService().requestUrl(url), callback);
    }


    /**
     * Calls getValidOtpChannels.
     */
    public void getValidChannel(HttpCallback<ValidChannel> callback) {
        api.request(api.getDefaultApiService().getValidOtpChannels(), callback);
    }


    /**
     * key goes to getSearchSuggest.
     */
    public void getSearchSuggest(String key, DefaultHttpCallback<SearchSuggestModel> callback) {
        api.request(api.getDefaultApiService().getSearchSuggest(key), callback);

    }


    /**
     * Same service call as the private bindAccount: updateSubscriptionPushByIdentity with type and
     * value.
     */
    public void addToNotebook(String type, String value, HttpCallback<ResponseBean> callback) {
        api.request(api.getDefaultApiService().updateSubscriptionPushByIdentity(type, value), callback);
    }

    /**
     * Calls deleteSocialAccess with noteId.
     */
    public void setNoteStatus(String noteId, HttpCallback<ResponseBean> callback) {
        api.request(api.getDefaultApiService().deleteSocialAccess(noteId), callback);
    }

    /**
     * Calls removeFromBlacklist with noteId; deleteDraftNote and setStatusFlag(false) make the
     * same call.
     */
    public void clearNoteStatus(String noteId, HttpCallback<ResponseBean> callback) {
        api.request(api.getDefaultApiService().removeFromBlacklist(noteId), callback);
    }

    /**
     * Calls unsubscribeCollection with noteId, the same call setNoteVisibility(false) makes.
     */
    public void unsetNoteStatus(String noteId, HttpCallback<ResponseBean> callback) {
        api.request(api.getDefaultApiService().unsubscribeCollection(noteId), callback);
    }

    /**
     * Calls dismissComment with noteId.
     */
    public void archiveNote(String noteId, HttpCallback<ResponseBean> callback) {
        api.request(api.getDefaultApiService().dismissComment(noteId), callback);

    }

    /**
     * Same deleteNotebook service call as the deleteNotebook method below.
     */
    public void unpublishNote(String noteId, HttpCallback<ResponseBean> callback) {
        api.request(api.getDefaultApiService().deleteNotebook(noteId), callback);
    }

    /**
     * Calls the service's deleteNotebook with notebookId.
     */
    public void deleteNotebook(String notebookId, HttpCallback<ResponseBean> callback) {
        api.request(api.getDefaultApiService().deleteNotebook(notebookId), callback);
    }

    /**
     * The ids list is sent whole to deleteBrowsingHistory; the callback is typed Object.
     */
    public void deleteBrowsingHistory(List<Long> ids, HttpCallback<Object> callback) {
        api.request(api.getDefaultApiService().deleteBrowsingHistory(ids), callback);
    }

    /**
     * Calls privatizeNote with noteId.
     */
    public void getUpdatedNote(String noteId, HttpCallback<UpdatedNote> callback) {
        api.request(api.getDefaultApiService().privatizeNote(noteId), callback);
    }

    /**
     * Calls schedulePublish with a fixed -1L as its second argument; updateNote forwards here.
     */
    public void getLatestNote(String noteId, HttpCallback<UpdatedNote> callback) {
        api.request(api.getDefaultApiService().schedulePublish(noteId, -1L), callback);
    }

    /**
     * key goes to selectAvatarWidget.
     */
    public void submitKey(String key, HttpCallback<ResponseBean> callback) {
        api.request(api.getDefaultApiService().selectAvatarWidget(key), callback);
    }

    /**
     * noteId goes to getPushingList.
     */
    public void getPushingList(String noteId, DefaultHttpCallback<PushingListEntity> callback) {
        api.request(api.getDefaultApiService().getPushingList(noteId), callback);
    }


    /**
     * Same removeFromBlacklist call as clearNoteStatus, with uuid as the id.
     */
    public void deleteDraftNote(String uuid, HttpCallback<ResponseBean> callback) {
        api.request(api.getDefaultApiService().removeFromBlacklist(uuid), callback);
    }

    /**
     * Passes noteId and targetId in that order to deleteCollectionNote; this class's
     * deleteCollectionNote and removeNoteFromCollection forward here.
     */
    public void transferNote(String noteId, String targetId, HttpCallback<ResponseBean> callback) {
        api.request(api.getDefaultApiService().deleteCollectionNote(noteId, targetId), callback);
    }

    /**
     * Calls payOrderWithAlipay with noteId and hands back the raw body.
     */
    public void getNoteExport(String noteId, DefaultHttpCallback<ResponseBody> callback) {
        api.request(api.getDefaultApiService().payOrderWithAlipay(noteId), callback);
    }

    /**
     * Forwards maxId and sinceId in that order to getChatMessagesBefore.
     */
    public void getChatMessages(long chatId, int maxId, long sinceId, DefaultHttpCallback<List<ChatMessage>> callback) {
        api.request(api.getDefaultApiService().getChatMessagesBefore(chatId, maxId, sinceId), callback);
    }

    /**
     * Same arguments as getChatMessages(long, int, long, ...) but sent to getChatMessagesSince.
     */
    public void getChatMessagesAfter(long chatId, int maxId, long sinceId, DefaultHttpCallback<List<ChatMessage>> callback) {
        api.request(api.getDefaultApiService().getChatMessagesSince(chatId, maxId, sinceId), callback);

    }

    /**
     * Calls getChatMessages with chatId and count; the three-argument getChatMessages forwards
     * here.
     */
    public void getLatestChatMessages(long chatId, int count, DefaultHttpCallback<List<ChatMessage>> callback) {
        api.request(api.getDefaultApiService().getChatMessages(chatId, count), callback);
    }

    /** getLatestChatMessages under the name the chat screen calls */
    public void getChatMessages(long chatId, int count, DefaultHttpCallback<List<ChatMessage>> callback) {
        getLatestChatMessages(chatId, count, callback);
    }

    /** the messages after sinceTimestamp (getChatMessagesAfter) */
    public void getNewerChatMessages(long chatId, int count, long sinceTimestamp, DefaultHttpCallback<List<ChatMessage>> callback) {
        // count fills the int slot and sinceTimestamp the long slot of getChatMessagesAfter.
        getChatMessagesAfter(chatId, count, sinceTimestamp, callback);
    }

    /**
     * Static, and it changes the map it is given: four logs[][...] entries are added, replacing
     * any existing ones, before sending, and a null map is replaced by a new one. Each call stamps
     * a fresh random UUID, the client time, the build number and the device id.
     */
    public static void uploadLogs(Map<String, String> map, HttpCallback<ResponseBody> callback) {
        if (map == null) {
            map = new HashMap<>();
        }
        map.put("logs[][client_time]", DateFormatUtil.getCurrentTime());
        map.put("logs[][uuid]", UUID.randomUUID().toString());
        map.put("logs[][build]", String.valueOf(ScreenUtils.getVersionCode()));
        map.put("logs[][deviceId]", DeviceIdUtil.getImei(AppState.getContext()));
        // log uploads are not retried
        HttpClientManager.getInstance().request(
                HttpClientManager.getInstance().getDefaultApiService().postAppLogs(map).retry(0L), callback
        );
    }

    /**
     * map goes unchanged to deposit.
     */
    public void postLogs(Map<String, String> map, DefaultHttpCallback<ResponseBody> callback) {
        api.request(api.getDefaultApiService().deposit(map), callback);
    }

    /**
     * key and value go to updateNickname.
     */
    public void updateUserProfile(String key, String value, HttpCallback<UserRB> callback) {
        api.request(api.getDefaultApiService().updateNickname(key, value), callback);
    }

    /**
     * Static; calls approveCollectionSubmission with id.
     */
    public static void getRecycledNote(String id, DefaultHttpCallback<ResponseBean> callback) {
        HttpClientManager.getInstance().request(
                HttpClientManager.getInstance().getDefaultApiService().approveCollectionSubmission(id), callback
        );
    }

    /**
     * Static and takes no arguments; it calls deleteAccount on the default service.
     */
    public static void deleteAllRecycledNotes(HttpCallback<ResponseBean> callback) {
        HttpClientManager.getInstance().request(
                HttpClientManager.getInstance().getDefaultApiService().deleteAccount(), callback
        );
    }

    /**
     * Calls deleteNoteInRecycleBinComplete with noteId; deleteNoteForever forwards here.
     */
    public void deleteRecycledNote(long noteId, DefaultHttpCallback<ResponseBean> callback) {
        api.request(api.getDefaultApiService().deleteNoteInRecycleBinComplete(noteId), callback);
    }

    /**
     * Calls updateRewardSetting with noteId, diff and body_html in that order.
     */
    public void updateNoteContent(String noteId, String diff, String body_html, HttpCallback<ResponseBean> callback) {
        api.request(api.getDefaultApiService().updateRewardSetting(noteId, diff, body_html), callback);
    }

    /**
     * Same restoreNoteFromRecycleBin call as restoreNote, keyed by articleId.
     */
    public void getArticleStatus(long articleId, DefaultHttpCallback<ResponseBean> callback) {
        api.request(api.getDefaultApiService().restoreNoteFromRecycleBin(articleId), callback);
    }

    /**
     * Calls checkCanPublicizeNote and hands back the raw body.
     */
    public void getHomeData(DefaultHttpCallback<ResponseBody> callback) {
        api.request(api.getDefaultApiService().checkCanPublicizeNote(), callback);
    }

    /**
     * Calls getNotebookRows with page and perPage.
     */
    public void getRows(int page, int perPage, HttpCallback<List<RowEntity>> callback) {
        api.request(api.getDefaultApiService().getNotebookRows(page, perPage), callback);
    }

    /**
     * Calls getNoteTemplate; getTemplateList uses getPrivateNoteTemplate instead.
     */
    public void getTemplates(HttpCallback<BaseTemplateRespModel> callback) {
        api.request(api.getDefaultApiService().getNoteTemplate(), callback);
    }


    /**
     * Calls getRealNameAuthInfo.
     */
    public void getSignState(HttpCallback<SignStateModel> callback) {
        api.request(api.getDefaultApiService().getRealNameAuthInfo(), callback);
    }


    public void getMySettings(DefaultHttpCallback<MySettingsResponse> callback) {
        api.request(api.getDefaultApiService().getMySettings(), callback);
    }

    /**
     * enabled is the only value sent to updateMySettings.
     */
    public void updateMySettings(boolean enabled, DefaultHttpCallback<MySettingsResponse> callback) {
        api.request(api.getDefaultApiService().updateMySettings(enabled), callback);
    }


    /**
     * Calls getMostInteractedUsers.
     */
    public void getFollowingUsers(HttpCallback<List<UserRB>> callback) {
        api.request(api.getDefaultApiService().getMostInteractedUsers(), callback);
    }

    public void getCurrentUser(DefaultHttpCallback<UserRB> callback) {
        api.request(api.getDefaultApiService().getMyInfo(), callback);
    }

    public void getMiscInfo(DefaultHttpCallback<MiscInfo> callback) {
        api.request(api.getDefaultApiService().getMiscInfo(), callback);
    }

    /**
     * username goes to getUserById.
     */
    public void getUserProfile(String username, HttpCallback<UserRB> callback) {
        api.request(api.getDefaultApiService().getUserById(username), callback);
    }

    /**
     * username and key go to updateHomepage.
     */
    public void getUserByAccount(String username, String key, HttpCallback<UserRB> callback) {
        api.request(api.getDefaultApiService().updateHomepage(username, key), callback);
    }

    /**
     * params and value go to updateIntro.
     */
    public void updateUserAccount(String params, String value, HttpCallback<UserRB> callback) {
        api.request(api.getDefaultApiService().updateIntro(params, value), callback);

    }

    /**
     * The WalletSetting object is passed whole, not flattened.
     */
    public void updateWalletSetting(WalletSetting requestParams, HttpCallback<ResponseBean> callback) {
        api.request(api.getDefaultApiService().setWalletSetting(requestParams), callback);
    }

    public void getWalletSetting(HttpCallback<WalletSetting> callback) {
        api.request(api.getDefaultApiService().getWalletSetting(), callback);
    }

    /**
     * The String array goes unchanged to getUpdatedUsers.
     */
    public void updateUser(String[] params, HttpCallback<UpdateUserResponse> callback) {
        api.request(api.getDefaultApiService().getUpdatedUsers(params), callback);
    }

    /**
     * Calls getRecommendReceivers with booksId, count and page in that order.
     */
    public void getUsersByPage(long booksId, int count, int page, DefaultHttpCallback<List<UserRB>> callback) {
        api.request(api.getDefaultApiService().getRecommendReceivers(booksId, count, page), callback);
    }

    /**
     * Calls searchRecommendReceivers with id, type, page and per_page.
     */
    public void getUsersByTypes(long id, String type, int page, int per_page, DefaultHttpCallback<List<UserRB>> callback) {
        api.request(api.getDefaultApiService().searchRecommendReceivers(id, type, page, per_page), callback);
    }


    /**
     * The flattened model and the key list go to getUserActivities next to userUuid.
     */
    public void getTimeline(String userUuid, TimelineRequestModel model, List<String> key, HttpCallback<List<Flow>> callback) {
        api.request(api.getDefaultApiService().getUserActivities(userUuid, toFieldMap(model), key), callback);
    }

    /**
     * Calls getFlowListByUrl with keyword, page, per_page and key.
     */
    public void getFlowsByKeyword(String keyword, int page, int per_page, String key, DefaultHttpCallback<List<Flow>> callback) {
        api.request(api.getDefaultApiService().getFlowListByUrl(keyword, page, per_page, key), callback);
    }

    /**
     * key goes to getFlowList.
     */
    public void getFlowsByKey(String key, DefaultHttpCallback<List<Flow>> callback) {
        api.request(api.getDefaultApiService().getFlowList(key), callback);
    }

    /**
     * Calls getTopNotes.
     */
    public void getFlows(DefaultHttpCallback<List<Flow>> callback) {

        api.request(api.getDefaultApiService().getTopNotes(), callback);
    }

    /**
     * map and both lists go unchanged to getGroupTargetFeeds; the callback receives an ArrayList.
     */
    public void getFlowList(Map<String, String> map, List<String> ad, List<String> invisible_entity_collection_tags, HttpCallback<ArrayList<Flow>> callback) {
        api.request(
                api.getDefaultApiService().getGroupTargetFeeds(map, ad, invisible_entity_collection_tags), callback
        );
    }


    /**
     * Collects app name and version plus device fields under bracketed keys and sends them with a
     * null callback, so nothing is handed back to the caller of this method. "" + value turns
     * numbers into text, so SDK_INT 30 becomes "30".
     */
    public void reportAppInfo() {
        Map info = new HashMap<>();
        info.put("app[name]", ScreenUtils.getAppName());
        info.put("app[version]", ScreenUtils.getVersionName());
        info.put("device[os]", "android");
        info.put("device[os_version]", "" + Build.VERSION.SDK_INT);
        info.put("device[guid]", DeviceIdUtil.getGuid());
        info.put("device[brand]", Build.BRAND);
        info.put("device[model]", Build.MODEL);
        info.put("device[resolution_width]", "" + ScreenUtils.getScreenWidth());
        info.put("device[resolution_height]", "" + ScreenUtils.getScreenHeight());
        info.put("device[cpu_arch]", Build.CPU_ABI);
        info.put("device[device_type]", ScreenUtils.getDeviceType());
        info.put("device[imei]", DeviceIdUtil.getImei(AppState.getContext()));
        info.put("device[carrier]", ScreenUtils.getCarrier());
        info.put("device[ppi]", ScreenUtils.getPpi());
        String channel = ChannelUtil.getChannel();
        // An empty or null channel is replaced with a fixed fallback label, so package_source is
        // always present.
        info.put("package_source", TextUtils.isEmpty(channel) ? "未知渠道" : channel);
        api.request(api.getDefaultApiService().uploadDeviceInfo(info), null);
    }

    /**
     * userId goes to removeFollower.
     */
    public void removeFollower(String userId, HttpCallback<ResponseBean> callback) {
        api.request(api.getDefaultApiService().removeFollower(userId), callback);
    }

    /**
     * Same removeFollower service call as removeFollower, with params as the id.
     */
    public void cancelSubmission(String params, HttpCallback<ResponseBean> callback) {
        api.request(api.getDefaultApiService().removeFollower(params), callback);
    }

    /**
     * Calls sendSecureSessionCode with slug.
     */
    public void quitCollection(String slug, HttpCallback<ResponseBean> callback) {
        api.request(api.getDefaultApiService().sendSecureSessionCode(slug), callback);
    }

    /**
     * collectionId goes to getCollectionDetail.
     */
    public void getCollection(String collectionId, HttpCallback<Collection> callback) {
        api.request(api.getDefaultApiService().getCollectionDetail(collectionId), callback);
    }

    /**
     * Calls removeCollectionEditor with slug and slug1 in that order.
     */
    public void updateCollection(String slug, String slug1, HttpCallback<ResponseBean> callback) {
        api.request(api.getDefaultApiService().removeCollectionEditor(slug, slug1), callback);
    }

    /**
     * Switches update pushes of the subscribed collection, whose identity is "<slug>:collection",
     * "on" or "off". For example, slug abc and true send identity "abc:collection" with "on".
     */
    public void setCollection(String slug, boolean status, HttpCallback<ResponseBean> callback) {
        bindAccount(slug + ":collection", status ? "on" : "off", callback);
    }

    /**
     * slug goes to the service's deleteCollection.
     */
    public void deleteCollection(String slug, HttpCallback<ResponseBean> callback) {
        api.request(api.getDefaultApiService().deleteCollection(slug), callback);
    }


    /**
     * Builds the same multipart parts as updateCollectionModel but calls updateCollectionWithCover
     * with requestModel.id and sends no editors argument.
     */
    public void createCollection(ForCollectionRequestModel requestModel, HttpCallback<Collection> callback) {
        Map<String, RequestBody> params = toRequestBodyMap(requestModel);
        MultipartBody.Part body = buildImagePart("image", requestModel.imagePath);
        api.request(api.getDefaultApiService().updateCollectionWithCover(requestModel.id, params, body), callback);

    }


    /**
     * Calls activateSecureSession with slug.
     */
    public void deleteItem(String slug, HttpCallback<ResponseBean> callback) {
        api.request(api.getDefaultApiService().activateSecureSession(slug), callback);
    }

    /**
     * true subscribes to the collection and false unsubscribes.
     */
    public void setNoteVisibility(String slug, boolean privateNote, HttpCallback<ResponseBean> callback) {
        if (privateNote) {
            setArticlePrivate(slug, callback);
        } else {
            setArticlePublic(slug, callback);
        }
    }

    /**
     * true follows the user and false unfollows.
     */
    public void setTopNote(String noteId, boolean isTop, HttpCallback<ResponseBean> callback) {
        if (isTop) {
            api.request(api.getDefaultApiService().followUser(noteId), callback);
        } else {
            api.request(api.getDefaultApiService().unfollowUser(noteId), callback);
        }
    }

    /**
     * isTop becomes the action text: true sends "set_top", false "unset_top", together with key.
     */
    public void setTopState(String key, boolean isTop, HttpCallback<ResponseBean> callback) {
        api.request(api.getDefaultApiService().setNoteTopType(key, isTop ? "set_top" : "unset_top"), callback);
    }

    /**
     * Moves the note (first argument) into the notebook (second argument).
     */
    public static void resetPassword(String type, String slug, HttpCallback<ResponseBean> callback) {
        HttpClientManager.getInstance().request(
                HttpClientManager.getInstance().getDefaultApiService().changeNoteBook(type, slug), callback
        );
    }

    /**
     * Private sender used by setCollection; the public addToNotebook makes the same service call.
     */
    private void bindAccount(String type, String slug, HttpCallback<ResponseBean> callback) {
        api.request(api.getDefaultApiService().updateSubscriptionPushByIdentity(type, slug), callback);
    }

    /**
     * page goes to quitCollectionEditor.
     */
    public void getUserRecommend(String page, HttpCallback<ResponseBean> callback) {
        api.request(api.getDefaultApiService().quitCollectionEditor(page), callback);
    }

    /**
     * Deletes the signed-in user's own comment (others' comments on the user's note go through
     * archiveNote).
     */
    public void followUser(String key, HttpCallback<ResponseBean> callback) {
        api.request(api.getDefaultApiService().deleteComment(key), callback);
    }

    /**
     * Follows the user when follow is true, else unfollows.
     */
    public void followUser(String userId, boolean follow, HttpCallback<ResponseBean> callback) {
        // Delegates to setTopNote, so true calls followUser and false calls unfollowUser on the
        // service.
        setTopNote(userId, follow, callback);
    }

    /**
     * Static; asks getCollectionSubmissionsByState with a fixed "pending" state. The instance
     * method getSubmissionCollections calls getPendingCollections instead.
     */
    public static void getPendingCollections(int page, int per_page, DefaultHttpCallback<List<UnHandledCollection>> callback) {
        HttpClientManager.getInstance().request(
                HttpClientManager.getInstance().getDefaultApiService().getCollectionSubmissionsByState("pending", page, per_page), callback
        );
    }

    /**
     * Fixed "pending" state for notebookId.
     */
    public static void getUnhandledCollections(String notebookId, int page, int per_page, DefaultHttpCallback<List<UnHandledCollection>> callback) {
        getUnhandledByState(notebookId, "pending", page, per_page, callback);
    }

    /**
     * Passes null as the state, so no state filter is chosen here.
     */
    public static void getUnhandledCollectionsByType(String key, int page, int per_page, DefaultHttpCallback<List<UnHandledCollection>> callback) {
        getUnhandledByState(key, null, page, per_page, callback);
    }

    /**
     * Shared static sender for the two wrappers above.
     */
    private static void getUnhandledByState(String key, String type, int page, int per_page, DefaultHttpCallback<List<UnHandledCollection>> callback) {
        HttpClientManager.getInstance().request(
                HttpClientManager.getInstance().getDefaultApiService().getCollectionSubmissions(key, type, page, per_page), callback
        );
    }

    /**
     * Static; calls getCollectionNotes with slug, page, per_page and order.
     */
    public static void getCollectArticles(String slug, int page, int per_page, String order, DefaultHttpCallback<List<CollectArticleRB>> callback) {
        HttpClientManager.getInstance().request(
                HttpClientManager.getInstance().getDefaultApiService().getCollectionNotes(slug, page, per_page, order), callback
        );
    }

    /**
     * isAd and adChannel are passed through with banner_group.
     */
    public void getBanners(String banner_group, boolean isAd, String adChannel, HttpCallback<List<BannerRB>> callback) {
        api.request(api.getDefaultApiService().getBanners(banner_group, isAd, adChannel), callback);
    }

    /**
     * slug goes to getUserListByUrl.
     */
    public void getSuggestedUsers(String slug, HttpCallback<List<UserRB>> callback) {
        api.request(api.getDefaultApiService().getUserListByUrl(slug), callback);
    }


    /**
     * bannerGroup and type go to getSubBanners.
     */
    public void getSubBanners(String bannerGroup, String type, DefaultHttpCallback<List<SubBanneRb>> callback) {
        api.request(api.getDefaultApiService().getSubBanners(bannerGroup, type), callback);
    }

    /**
     * Calls getBookCoverUploadToken for noteBookId.
     */
    public void getNovelCover(long noteBookId, DefaultHttpCallback<NovelCoverModel> callback) {
        api.request(api.getDefaultApiService().getBookCoverUploadToken(noteBookId), callback);
    }

    /**
     * per_page comes before page in this signature and in the service call; reverse is passed
     * through.
     */
    public void getChapterList(String novelId, int per_page, int page, boolean reverse, HttpCallback<List<ChapterRespModel>> callback) {
        api.request(api.getDefaultApiService().getNotebookChapters(novelId, per_page, page, reverse), callback);
    }

    /**
     * params go unchanged to getNovelChapters.
     */
    public void getChapters(long noteBookId, HashMap<String, String> params, DefaultHttpCallback<List<ChapterRespModel>> callback) {
        api.request(api.getDefaultApiService().getNovelChapters(noteBookId, params), callback);
    }

    /**
     * Calls getBookNoteAudios for noteBookId.
     */
    public void getAudioList(long noteBookId, DefaultHttpCallback<List<AudioModel>> callback) {
        api.request(api.getDefaultApiService().getBookNoteAudios(noteBookId), callback);
    }

    /**
     * Calls getNoteAudioSignedUrl for noteId; the getSerialList(long, ...) overload forwards here.
     */
    public void getAudioUrl(long noteId, DefaultHttpCallback<AudioUrlModel> callback) {
        api.request(api.getDefaultApiService().getNoteAudioSignedUrl(noteId), callback);
    }

    /**
     * Calls getYuxiAdSettings.
     */
    public void getAds(DefaultHttpCallback<List<YuxiAdModel>> callback) {
        api.request(api.getDefaultApiService().getYuxiAdSettings(), callback);
    }

    /**
     * Calls refreshCaptcha with id; getCaptcha forwards here.
     */
    public void getGeeTestCaptcha(String id, HttpCallback<GeeTestCaptchaEntity> callback) {
        api.request(api.getDefaultApiService().refreshCaptcha(id), callback);
    }

    /** getGeeTestCaptcha under the name the image-code screen calls */
    public void getCaptcha(String id, HttpCallback<GeeTestCaptchaEntity> callback) {
        getGeeTestCaptcha(id, callback);
    }


    /**
     * slug goes to subscribeNotebook.
     */
    public void subscribeNotebook(String slug, HttpCallback<NovelOrNoteBookSubscribeRB> callback) {
        api.request(api.getDefaultApiService().subscribeNotebook(slug), callback);
    }

    /**
     * slug goes to unsubscribeNotebook; subscribeNovel forwards here.
     */
    public void unsubscribeNotebook(String slug, HttpCallback<NovelOrNoteBookSubscribeRB> callback) {
        api.request(api.getDefaultApiService().unsubscribeNotebook(slug), callback);
    }


    /**
     * type goes to getDefaultEntities.
     */
    public void getDefaultEntities(String type, DefaultHttpCallback<List<DefaultEntity>> callback) {
        api.request(api.getDefaultApiService().getDefaultEntities(type), callback);
    }

    /**
     * key goes to getDefaultSeniorEntities.
     */
    public void getSeniorEntities(String key, DefaultHttpCallback<List<DefaultSeniorEntity>> callback) {
        api.request(api.getDefaultApiService().getDefaultSeniorEntities(key), callback);
    }


    /**
     * Calls getUserCollectionsByNote with uuid, type, page and per_page.
     */
    public void getCollections(String uuid, String type, int page, int per_page, HttpCallback<List<Collection>> callback) {
        api.request(api.getDefaultApiService().getUserCollectionsByNote(uuid, type, page, per_page), callback);
    }

    /**
     * Calls getCurrentUserCollections with slug and paging.
     */
    public void getCollectionsByRange(String slug, int page, int per_page, HttpCallback<List<Collection>> callback) {
        api.request(api.getDefaultApiService().getCurrentUserCollections(slug, page, per_page), callback);
    }

    /**
     * ids goes as a list argument to getCollectionsToSubmitOfficial.
     */
    public void getCollectionsByIds(String slug, int page, int per_page, List<Long> ids, HttpCallback<List<Collection>> callback) {
        api.request(api.getDefaultApiService().getCollectionsToSubmitOfficial(slug, page, per_page, ids), callback);
    }

    /**
     * Calls getUserCollections with slug, type and paging.
     */
    public void getUserCollections(String slug, String type, int page, int per_page, HttpCallback<List<UserCollection>> callback) {
        api.request(api.getDefaultApiService().getUserCollections(slug, type, page, per_page), callback);
    }

    /**
     * key and type go to getFlowGroups.
     */
    public void getFlowGroups(String key, String type, HttpCallback<List<FlowGroupObject>> callback) {
        api.request(api.getDefaultApiService().getFlowGroups(key, type), callback);
    }


    /**
     * flag is passed to getNoteCollectionsAddDirectly between notebookId and paging.
     */
    public void getCollectionsWithFlag(String notebookId, boolean flag, int page, int per_page, HttpCallback<List<Collection>> callback) {
        api.request(api.getDefaultApiService().getNoteCollectionsAddDirectly(notebookId, flag, page, per_page), callback);
    }

    /**
     * Calls getCollectionEditors with slug and paging.
     */
    public void getArticleLikers(String slug, int page, int per_page, HttpCallback<List<UserRB>> callback) {
        api.request(api.getDefaultApiService().getCollectionEditors(slug, page, per_page), callback);
    }

    /**
     * Calls getPendingCollections with page and per_page.
     */
    public void getSubmissionCollections(int page, int per_page, HttpCallback<List<SubmissionCollection>> callback) {
        api.request(api.getDefaultApiService().getPendingCollections(page, per_page), callback);
    }

    /**
     * Calls getRecycleNotes with page and per_page.
     */
    public void getRecyclerNotes(int page, int per_page, DefaultHttpCallback<List<RecyclerNoteRsp>> callback) {
        api.request(api.getDefaultApiService().getRecycleNotes(page, per_page), callback);
    }

    /**
     * isLike is passed through and the last service argument is fixed to true.
     */
    public void getArticleLikeUsers(String url, String key, String value, int isLike, DefaultHttpCallback<List<ArticleLikeUsersResp>> callback) {
        api.request(api.getDefaultApiService().getLikedUsers(url, key, value, isLike, true), callback);
    }

    /**
     * Calls getAdminNotices.
     */
    public void getAppNotices(DefaultHttpCallback<List<AppNoticeResp>> callback) {

        api.request(api.getDefaultApiService().getAdminNotices(), callback);
    }

    /**
     * Calls getNotebookSubscribers with key and paging.
     */
    public void getCollectionUsers(String key, int page, int per_page, HttpCallback<List<CollectionTinyUser>> callback) {
        api.request(api.getDefaultApiService().getNotebookSubscribers(key, page, per_page), callback);

    }

    /**
     * Calls getCollectionSubscribers with slug and paging.
     */
    public void getCollectionUsersByRange(String slug, int page, int per_page, HttpCallback<List<CollectionTinyUser>> callback) {
        api.request(api.getDefaultApiService().getCollectionSubscribers(slug, page, per_page), callback);

    }

    /**
     * slug and content go to updateDevicePushWhitelist; the callback is typed Object.
     */
    public void verifyContent(String slug, String content, HttpCallback<Object> callback) {
        api.request(api.getDefaultApiService().updateDevicePushWhitelist(slug, content), callback);
    }

    /**
     * Calls getLatestGift for noteId.
     */
    public void getRemainGift(long noteId, DefaultHttpCallback<RemainGiftRespModel> callback) {
        api.request(api.getDefaultApiService().getLatestGift(noteId), callback);
    }


    /**
     * Calls getNoteGifts for noteId; the list form of getRemainGift.
     */
    public void getRemainGifts(long noteId, DefaultHttpCallback<List<RemainGiftRespModel>> callback) {
        api.request(api.getDefaultApiService().getNoteGifts(noteId), callback);
    }

    /**
     * param goes unchanged to getBookComments with articleId.
     */
    public void getArticleComments(long articleId, HashMap<String, Object> param, DefaultHttpCallback<List<ArticleComment>> callback) {
        api.request(api.getDefaultApiService().getBookComments(articleId, param), callback);


    }

    /**
     * Calls getFeaturedComments with articleId, page, per_page and extra.
     */
    public void getCommentsPage(long articleId, int page, int per_page, int extra, DefaultHttpCallback<List<ArticleComment>> callback) {
        api.request(api.getDefaultApiService().getFeaturedComments(articleId, page, per_page, extra), callback);
    }


    /**
     * Calls getReadingRanking.
     */
    public void getReadRank(HttpCallback<ReadRankRB> callback) {
        api.request(api.getDefaultApiService().getReadingRanking(), callback);
    }

    /**
     * Calls getMyPurchasedPaidArticles with paging.
     */
    public void getPaidArticles(int page, int per_page, DefaultHttpCallback<List<MinePaidArticleModel>> callback) {
        api.request(api.getDefaultApiService().getMyPurchasedPaidArticles(page, per_page), callback);
    }


    /**
     * remainGift and amount go to buyPaidNote with articleId.
     */
    public void buyArticle(long articleId, int remainGift, long amount, DefaultHttpCallback<BuyRespModel> callback) {
        api.request(api.getDefaultApiService().buyPaidNote(articleId, remainGift, amount), callback);
    }

    /**
     * Example: price 500 with a null promotionId sends {price=500}; with 9L it sends {price=500,
     * promotion_id=9}. Values stay numbers in the Map<String, Object>.
     */
    public void buyWithPrice(long articleId, long price, Long promotionId, DefaultHttpCallback<BuyRespModel> callback) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("price", price);
        if (promotionId != null) {
            params.put("promotion_id", promotionId);
        }
        api.request(api.getDefaultApiService().purchasePaidNote(articleId, params), callback);
    }

    /**
     * Same buyPaidBook call as buyNotebook, with articleId in the id slot.
     */
    public void buyWithMap(long articleId, HashMap<String, String> pricesMap, DefaultHttpCallback<BuyRespModel> callback) {
        api.request(api.getDefaultApiService().buyPaidBook(articleId, pricesMap), callback);
    }

    /**
     * Callback form of getBalanceObservable.
     */
    public void getBalance(HttpCallback<JianShuBalanceResponse> callback) {
        api.request(api.getDefaultApiService().getWalletBalance(), callback);
    }

    /**
     * param goes to giveReward with version as a separate argument.
     */
    public void getOrderInfo(HashMap<String, String> param, int version, DefaultHttpCallback<OrderInfoModel> callback) {
        api.request(api.getDefaultApiService().giveReward(param, version), callback);
    }

    /**
     * Returns the order-status Observable unsent; the caller subscribes to it.
     */
    public Observable<OrderStatusRespModel> getOrderStatus(String orderId) {
        return api.getDefaultApiService().getOrderStatus(orderId);
    }


    /**
     * Calls getBackgroundImageUploadToken.
     */
    public void getBackgroundCover(DefaultHttpCallback<BackgroundCoverModel> callback) {
        api.request(api.getDefaultApiService().getBackgroundImageUploadToken(), callback);
    }

    /**
     * articleId goes to getNeedWalletPassword.
     */
    public void getNeedWalletPassword(long articleId, HttpCallback<NeedWalletPassword> callback) {
        api.request(api.getDefaultApiService().getNeedWalletPassword(articleId), callback);
    }

    /**
     * Calls getNotePurchasedUsers with articleId and paging.
     */
    public void getBoughtUsers(long articleId, int page, int per_page, DefaultHttpCallback<List<BoughtUser>> callback) {
        api.request(api.getDefaultApiService().getNotePurchasedUsers(articleId, page, per_page), callback);
    }


    /**
     * Returns null for a null or empty path, and the multipart callers pass that null on as the
     * image part. Otherwise the file is labelled image/jpeg whatever its real type, and OkHttp
     * reads the file only when the body is written, so a missing file fails at send time rather
     * than here.
     */
    private MultipartBody.Part buildImagePart(String key, String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        File file = new File(path);

        RequestBody requestFile =
                RequestBody.create(MediaType.parse("image/jpeg"), file);

        // MultipartBody.Part is used to send also the actual file name
        return MultipartBody.Part.createFormData(key, file.getName(), requestFile);
    }


    /**
     * Calls getPrivateNoteTemplate.
     */
    public void getTemplateList(HttpCallback<BaseTemplateRespModel> callback) {
        api.request(api.getDefaultApiService().getPrivateNoteTemplate(), callback);
    }

    /**
     * Returns the getPaidBookPromotions Observable for articleId unsent.
     */
    public Observable<List<CouponRespModel>> getCoupons(long articleId) {
        return api.getDefaultApiService().getPaidBookPromotions(articleId);
    }

    /**
     * Calls getSecureSessionActive.
     */
    public void getSecureActive(HttpCallback<SecureActive> callback) {
        api.request(api.getDefaultApiService().getSecureSessionActive(), callback);
    }


    /**
     * params identifies the note for getNoteDetail, and the display options go in the query.
     * nightMode picks read_mode night or day, the font sizes map SMALL to small, NORMAL to normal,
     * LARGER to big and LARGEST to large, and remove_ad_unlock=1 is added only when requested.
     */
    public void updateReadSettings(String params, boolean nightMode, SettingsUtil.FONT_SIZE fontSize, boolean removeAdUnlock, HttpCallback<ResponseBody> callback) {
        Map<String, String> fieldMap = new HashMap<>();
        if (nightMode) {
            fieldMap.put("read_mode", "night");
        } else {
            fieldMap.put("read_mode", "day");
        }
        // A switch on a null fontSize throws NullPointerException, so callers must pass a value; a
        // constant without a case here sends no font_size.
        switch (fontSize) {
            case SMALL:
                fieldMap.put("font_size", "small");
                break;
            case NORMAL:
                fieldMap.put("font_size", "normal");
                break;
            case LARGER:
                fieldMap.put("font_size", "big");
                break;
            case LARGEST:
                fieldMap.put("font_size", "large");
                break;
        }
        if (removeAdUnlock) {
            fieldMap.put("remove_ad_unlock", "1");
        }

        api.request(api.getDefaultApiService().getNoteDetail(params, fieldMap), callback);
    }

    /**
     * Calls bookmarkNote with uuid; used by setBookmark.
     */
    private void bookmarkArticle(String uuid, HttpCallback<BookMarkArticleRB> callback) {
        api.request(api.getDefaultApiService().bookmarkNote(uuid), callback);
    }

    /**
     * Calls unbookmarkArticle with uuid; used by setBookmark.
     */
    private void removeBookmark(String uuid, HttpCallback<BookMarkArticleRB> callback) {
        api.request(api.getDefaultApiService().unbookmarkArticle(uuid), callback);
    }

    /**
     * bookmark true calls bookmarkNote and false calls unbookmarkArticle, both with the first
     * argument as the id.
     */
    public void setBookmark(String isBookmarked, boolean bookmark, HttpCallback<BookMarkArticleRB> callback) {
        if (bookmark) {
            bookmarkArticle(isBookmarked, callback);
        } else {
            removeBookmark(isBookmarked, callback);
        }
    }

    /**
     * Calls cancelVoteDown with slug.
     */
    private void likeArticle(String slug, HttpCallback<LikeArticleRB> callback) {
        api.request(api.getDefaultApiService().cancelVoteDown(slug), callback);
    }

    /**
     * Calls cancelLikeNote with slug.
     */
    private void unlikeArticle(String slug, HttpCallback<LikeArticleRB> callback) {
        api.request(api.getDefaultApiService().cancelLikeNote(slug), callback);

    }

    /**
     * Calls voteDownNote with slug and count.
     */
    private void likeArticleWithCount(String slug, int count, HttpCallback<LikeArticleRB> callback) {
        api.request(api.getDefaultApiService().voteDownNote(slug, count), callback);
    }

    /**
     * Calls voteUpNote with slug and count.
     */
    private void unlikeArticleWithCount(String slug, int count, HttpCallback<LikeArticleRB> callback) {
        api.request(api.getDefaultApiService().voteUpNote(slug, count), callback);
    }

    /**
     * isLiked true sends voteUpNote with like_count; false sends cancelLikeNote and ignores
     * like_count.
     */
    public void setArticleLike(String uuid, boolean isLiked, int like_count, HttpCallback<LikeArticleRB> callback) {
        if (isLiked) {
            unlikeArticleWithCount(uuid, like_count, callback);
        } else {
            unlikeArticle(uuid, callback);
        }
    }

    /**
     * isLiked true sends voteDownNote with like_count; false sends cancelVoteDown and ignores
     * like_count.
     */
    public void setArticleLikeWithCount(String uuid, boolean isLiked, int like_count, HttpCallback<LikeArticleRB> callback) {
        if (isLiked) {
            likeArticleWithCount(uuid, like_count, callback);
        } else {
            likeArticle(uuid, callback);
        }
    }

    /**
     * Calls unsubscribeCollection; only setNoteVisibility uses it.
     */
    private void setArticlePublic(String slug, HttpCallback<ResponseBean> callback) {
        api.request(api.getDefaultApiService().unsubscribeCollection(slug), callback);
    }

    /**
     * Calls subscribeCollection; only setNoteVisibility uses it.
     */
    private void setArticlePrivate(String slug, HttpCallback<ResponseBean> callback) {
        api.request(api.getDefaultApiService().subscribeCollection(slug), callback);
    }

    /**
     * Calls unlikeComment with userId.
     */
    private void getFollowCount(long userId, HttpCallback<Response<Integer>> callback) {
        api.request(api.getDefaultApiService().unlikeComment(userId), callback);
    }

    /**
     * Calls likeComment with userId.
     */
    private void getFansCount(long userId, HttpCallback<Response<Integer>> callback) {
        api.request(api.getDefaultApiService().likeComment(userId), callback);
    }

    /**
     * Calls unlikeBookComment with userId.
     */
    private void getUnreadCount(long userId, HttpCallback<Response<Integer>> callback) {
        api.request(api.getDefaultApiService().unlikeBookComment(userId), callback);
    }

    /**
     * Calls likeBookComment with articleId.
     */
    private void getCollectionCount(long articleId, HttpCallback<Response<Integer>> callback) {
        api.request(api.getDefaultApiService().likeBookComment(articleId), callback);
    }

    /**
     * isFollow true goes to likeComment(userId) and false to unlikeComment(userId); the callback
     * receives the Retrofit Response wrapping an Integer.
     */
    public void setFollow(long userId, boolean isFollow, HttpCallback<Response<Integer>> callback) {
        if (isFollow) {
            getFansCount(userId, callback);
        } else {
            getFollowCount(userId, callback);
        }
    }

    /**
     * Likes or unlikes a book comment (setNoteFavorite under the name the book-comment screen uses).
     */
    public void setCommentLike(long commentId, boolean like, HttpCallback<Response<Integer>> callback) {
        setNoteFavorite(commentId, like, callback);
    }

    /**
     * true sends likeBookComment and false unlikeBookComment, both keyed by articleId;
     * setCommentLike forwards here.
     */
    public void setNoteFavorite(long articleId, boolean isFavorite, HttpCallback<Response<Integer>> callback) {
        if (isFavorite) {
            getCollectionCount(articleId, callback);
        } else {
            getUnreadCount(articleId, callback);
        }
    }

    /**
     * The badge model is flattened and sent with userId to getUserBadgeInfo.
     */
    public void getBadges(String userId, RequestBadgeModel badgeModel, DefaultHttpCallback<List<BadgeModel>> callback) {
        api.request(api.getDefaultApiService().getUserBadgeInfo(userId, toFieldMap(badgeModel)), callback);
    }


    /**
     * The model is passed whole to sendResetCodeWithGeetest.
     */
    public void requestPasswordReset(ResetPasswordRequestModel model, HttpCallback<ResponseBean> callback) {
        api.request(api.getDefaultApiService().sendResetCodeWithGeetest(model), callback);
    }

    /**
     * The model is passed whole to resetPasswordByCode.
     */
    public void resetPasswordWithModel(ResetPasswordRequestModel model, HttpCallback<ResponseBean> callback) {
        api.request(api.getDefaultApiService().resetPasswordByCode(model), callback);
    }

    /**
     * The request model is passed whole to the service's resetPassword.
     */
    public void updatePassword(UpdatePasswordRequestModel requestModel, HttpCallback<ResponseBean> callback) {
        api.request(api.getDefaultApiService().resetPassword(requestModel), callback);
    }

    /**
     * The request model is passed whole to sendResetCode.
     */
    public void resetPassword(ResetPasswordRequestModel requestModel, HttpCallback<ResponseBean> callback) {
        api.request(api.getDefaultApiService().sendResetCode(requestModel), callback);
    }


    /**
     * The model is flattened and imagePaths goes as a separate list argument to submitAppFeedback.
     */
    public void submitFeedback(FeedBackRequestModel requestModel, List<String> imagePaths, HttpCallback<ResponseBean> callback) {
        api.request(api.getDefaultApiService().submitAppFeedback(toFieldMap(requestModel), imagePaths), callback);
    }

    /**
     * count goes to getFeedbackUploadTokens.
     */
    public void getFeedbackTokens(int count, HttpCallback<List<FeedbackToken>> callback) {
        api.request(api.getDefaultApiService().getFeedbackUploadTokens(count), callback);
    }


    /**
     * Calls restoreNoteFromRecycleBin, the same call getArticleStatus makes.
     */
    public void restoreNote(long noteId, DefaultHttpCallback<ResponseBean> callback) {
        api.request(api.getDefaultApiService().restoreNoteFromRecycleBin(noteId), callback);
    }

    /**
     * Static; calls getDraftContent with id.
     */
    public static void getDraft(long id, HttpCallback<DraftV19Entity> callback) {
        HttpClientManager.getInstance().request(
                HttpClientManager.getInstance().getDefaultApiService().getDraftContent(id), callback
        );
    }

    /**
     * keyword goes to searchQuery.
     */
    public void getSearchingResult(String keyword, HttpCallback<SearchingResult> callback) {
        api.request(api.getDefaultApiService().searchQuery(keyword), callback);
    }


    /**
     * Calls addCollectionEditor with slug and slug1 in that order.
     */
    public void setCollectionOwner(String slug, String slug1, HttpCallback<ResponseBean> callback) {
        api.request(api.getDefaultApiService().addCollectionEditor(slug, slug1), callback);
    }


    /**
     * Becomes payOrder("", path, file, null): "" fills userUuid, path the url, file the mobile
     * slot and null the version.
     */
    public void uploadFile(String path, String file, DefaultHttpCallback<ResponseBody> callback) {
        getResponseBodyByFour("", path, file, null, callback);
    }


    /**
     * Reference-keyed map, as in exportNotesByIdMap, sent to getUnreadCounts.
     */
    public void uploadBatch(IdentityHashMap<String, String> params, DefaultHttpCallback<ResponseBody> callback) {
        api.request(api.getDefaultApiService().getUnreadCounts(params), callback);
    }

    /**
     * The only method here on the secondary service; params go to uploadMetrics.
     */
    public void uploadMetrics(Map<String, Object> params, HttpCallback<ResponseBody> callback) {
        api.request(api.getSecondaryApiService().uploadMetrics(params), callback);
    }

    /**
     * Sends the metrics with a fresh DefaultHttpCallback, cast through the raw type to fit
     * HttpCallback<ResponseBody>, so the caller gets no result.
     */
    public void uploadMetricsSilently(Map<String, Object> params) {
        uploadMetrics(params, (HttpCallback) new DefaultHttpCallback());
    }


    /**
     * params go unchanged to signOut.
     */
    public void updateBatch(Map<String, String> params, DefaultHttpCallback<ResponseBean> callback) {
        api.request(api.getDefaultApiService().signOut(params), callback);
    }

    /**
     * Calls updateBook with id and params.
     */
    public void updateById(long id, HashMap<String, String> params, DefaultHttpCallback<ResponseBean> callback) {
        api.request(api.getDefaultApiService().updateBook(id, params), callback);
    }


    /**
     * The caller builds the file part; key and file go to updateUserAvatar.
     */
    public void uploadAvatar(String key, MultipartBody.Part file, HttpCallback<UserRB> callback) {
        api.request(api.getDefaultApiService().updateUserAvatar(key, file), callback);
    }

    /**
     * Calls removeNoteFromCollection with submissionUrl and note_slug.
     */
    public void submitCollection(String submissionUrl, String note_slug, HttpCallback<CollectionSubmissionRB> callback) {
        api.request(api.getDefaultApiService().removeNoteFromCollection(submissionUrl, note_slug), callback);
    }

    /**
     * Calls submitNoteToCollection with collectionId and note_slug.
     */
    public void submitCollectionNote(long collectionId, String note_slug, HttpCallback<CollectionSubmissionRB> callback) {
        api.request(api.getDefaultApiService().submitNoteToCollection(collectionId, note_slug), callback);
    }

    /**
     * slug goes to getNoteSubmissions.
     */
    public void getNoteSubmissionRecord(String slug, HttpCallback<NoteSubmissionRecord> callback) {
        api.request(api.getDefaultApiService().getNoteSubmissions(slug), callback);
    }

    /**
     * collection_slug goes to withdraw.
     */
    public void withdrawCollectionSubmission(String collection_slug, HttpCallback<CollectionSubmissionRB> callback) {
        api.request(api.getDefaultApiService().withdraw(collection_slug), callback);
    }


    /**
     * The four strings go in order to payReward.
     */
    public void getResponseBodyAsync(String userUuid, String url, String mobile, String version, HttpCallback<ResponseBody> callback) {
        api.request(api.getDefaultApiService().payReward(userUuid, url, mobile, version), callback);
    }

    /**
     * The four strings go in order to payOrder; uploadFile forwards here.
     */
    public void getResponseBodyByFour(String userUuid, String url, String mobile, String version, DefaultHttpCallback<ResponseBody> callbacks) {
        api.request(api.getDefaultApiService().payOrder(userUuid, url, mobile, version), callbacks);
    }

    /**
     * key goes to fetchUrlData.
     */
    public void getResponseByStr(String key, DefaultHttpCallback<ResponseBody> callback) {
        api.request(api.getDefaultApiService().fetchUrlData(key), callback);
    }

    /**
     * Calls getPasswordStatus.
     */
    public void getCanAccess(DefaultHttpCallback<CanAccessModel> callback) {
        api.request(api.getDefaultApiService().getPasswordStatus(), callback);
    }

    /**
     * tag goes to getBookSelection.
     */
    public void getSerialList(String tag, DefaultHttpCallback<SerialList> callback) {
        api.request(api.getDefaultApiService().getBookSelection(tag), callback);

    }

    /**
     * Calls addNoteToCollection with collection_slug and note_slug.
     */
    public void getCollectionNote(String collection_slug, String note_slug, HttpCallback<TimelineRB.CollectionNoteObj> callback) {
        api.request(api.getDefaultApiService().addNoteToCollection(collection_slug, note_slug), callback);
    }


    /**
     * Calls payWithBalance with uuid, url and user_token.
     */
    public void submitRequest(String uuid, String url, String user_token, HttpCallback<ResponseBean> callback) {
        api.request(api.getDefaultApiService().payWithBalance(uuid, url, user_token), callback);
    }


    /**
     * Both booleans go to getWriteNotes in order, followed by page, per_page and type.
     */
    public void getCommonNotes(boolean firstOption, boolean secondOption, int page, int per_page, String type, HttpCallback<List<CommonNote>> callback) {
        api.request(api.getDefaultApiService().getWriteNotes(firstOption, secondOption, page, per_page, type), callback);
    }


    /**
     * Flattened model to searchNoteResults.
     */
    public void searchNotes(SearchNoteRequestModel model, HttpCallback<List<SearchNote>> callback) {
        api.request(api.getDefaultApiService().searchNoteResults(toFieldMap(model)), callback);
    }


    /**
     * Flattened model to searchNotebooks.
     */
    public void searchNotebooks(SearchNoteBookRequestModel model, HttpCallback<List<Notebook>> callback) {
        api.request(api.getDefaultApiService().searchNotebooks(toFieldMap(model)), callback);
    }


    /**
     * map goes unchanged to updateMyNotebookOrder.
     */
    public void getNotebookOrder(Map<String, String> map, HttpCallback<List<NotebookOrderResponse>> callback) {
        api.request(api.getDefaultApiService().updateMyNotebookOrder(map), callback);
    }

    /**
     * Flattened model to searchUsers.
     */
    public void searchUsers(SearchCommonUserRequestModel model, HttpCallback<List<UserRB>> callback) {
        api.request(api.getDefaultApiService().searchUsers(toFieldMap(model)), callback);
    }

    /**
     * Flattened model to searchMyNotes.
     */
    public void searchFlows(SearchNoteRequestModel model, HttpCallback<List<FlowSearch>> callback) {
        api.request(api.getDefaultApiService().searchMyNotes(toFieldMap(model)), callback);
    }


    /**
     * Same changeNoteBook call as the static resetPassword, with addNotebook first and note_slug
     * second.
     */
    public void moveToNotebook(String addNotebook, String note_slug, HttpCallback<ResponseBean> callback) {
        api.request(api.getDefaultApiService().changeNoteBook(addNotebook, note_slug), callback);
    }

    /**
     * notebookId and name go to renameNotebook.
     */
    public void renameNotebook(String notebookId, String name, HttpCallback<ModifyNoteBookNameEntity> callback) {
        api.request(api.getDefaultApiService().renameNotebook(notebookId, name), callback);
    }

    /**
     * map goes unchanged to searchChatUsers.
     */
    public void getUsersByMap(Map<String, String> map, DefaultHttpCallback<List<UserRB>> callback) {
        api.request(api.getDefaultApiService().searchChatUsers(map), callback);
    }


    /**
     * identifier and slug go to postNoteAction.
     */
    public void updateArticleTag(String identifier, String slug, DefaultHttpCallback<ResponseBean> callback) {
        api.request(api.getDefaultApiService().postNoteAction(identifier, slug), callback);
    }


    /**
     * flag true sends addToBlacklist and false removeFromBlacklist, both with noteId.
     */
    public void setStatusFlag(String noteId, boolean flag, DefaultHttpCallback<ResponseBean> callback) {
        if (flag) {
            api.request(api.getDefaultApiService().addToBlacklist(noteId), callback);
        } else {
            api.request(api.getDefaultApiService().removeFromBlacklist(noteId), callback);
        }
    }


    /**
     * slug goes to reportError.
     */
    public void deleteNoteTrash(String slug, DefaultHttpCallback<ResponseBean> callback) {
        api.request(api.getDefaultApiService().reportError(slug), callback);
    }


    /**
     * Calls getChats with page and per_page.
     */
    public void getChats(int page, int per_page, DefaultHttpCallback<List<Chat>> callback) {
        api.request(api.getDefaultApiService().getChats(page, per_page), callback);
    }

    /**
     * params go unchanged to sendChatMessage.
     */
    public void sendChatMessage(Map<String, String> params, DefaultHttpCallback<ChatMessage> callback) {
        api.request(api.getDefaultApiService().sendChatMessage(params), callback);
    }


    /**
     * The list model is passed whole, not flattened, to getFeaturedCollections.
     */
    public void getSubjects(CommonListReqModel model, DefaultHttpCallback<List<SubjectRespModel>> callback) {
        api.request(api.getDefaultApiService().getFeaturedCollections(model), callback);
    }

    /**
     * Calls getRecommendCategories with pageNum and per_page.
     */
    public void getBookCategories(int pageNum, int per_page, DefaultHttpCallback<List<BookRecommendCategory>> callback) {
        api.request(api.getDefaultApiService().getRecommendCategories(pageNum, per_page), callback);
    }

    /**
     * Calls getBookRecommendations with pageNum, per_page and type.
     */
    public void getBookRecommends(int pageNum, int per_page, String type, DefaultHttpCallback<List<BookRecommend>> callback) {
        api.request(api.getDefaultApiService().getBookRecommendations(pageNum, per_page, type), callback);
    }

    /**
     * Calls getFirstFreeNote with noteId; getFreeNoteById forwards here.
     */
    public void getFreeNote(long noteId, DefaultHttpCallback<FreeNoteResp> callback) {
        api.request(api.getDefaultApiService().getFirstFreeNote(noteId), callback);
    }

    /** getFreeNote under the name the novel page calls: the book's first free note */
    public void getFreeNoteById(long notebookId, DefaultHttpCallback<FreeNoteResp> callback) {
        getFreeNote(notebookId, callback);
    }


    /**
     * Static; the patterns list and sources go to getUploadImageTokens, and the reply is a map
     * from string to token.
     */
    public static void getImageTokens(List<String> patterns, String sources, HttpCallback<Map<String, ImageTokenEntity>> callback) {
        HttpClientManager.getInstance().request(
                HttpClientManager.getInstance().getDefaultApiService().getUploadImageTokens(patterns, sources), callback
        );
    }

    /**
     * url goes to getNoteStatus and the raw body comes back.
     */
    public void getRawContent(String url, HttpCallback<ResponseBody> callback) {
        api.request(api.getDefaultApiService().getNoteStatus(url), callback);
    }

    /**
     * map goes unchanged to getRecommendCollections.
     */
    public void getHomeCollections(HashMap<String, String> map, DefaultHttpCallback<List<HomeRecommendCollectionRsp>> callback) {
        api.request(api.getDefaultApiService().getRecommendCollections(map), callback);
    }

    /**
     * map goes to getRecommendUsersFlow.
     */
    public void getRecommendUsers(HashMap<String, String> map, DefaultHttpCallback<List<FlowRecommendItem<FlowRecommendItemUser>>> callback) {
        api.request(api.getDefaultApiService().getRecommendUsersFlow(map), callback);
    }

    /**
     * map goes to getRecommendBooksFlow.
     */
    public void getRecommendBooks(HashMap<String, String> map, DefaultHttpCallback<List<FlowRecommendItem<FlowRecommendItemBook>>> callback) {
        api.request(api.getDefaultApiService().getRecommendBooksFlow(map), callback);
    }


    /**
     * Reference-keyed map, as in exportNotesByIdMap, sent to getRewardNotifications.
     */
    public void getRewardNotifications(IdentityHashMap<String, String> map, DefaultHttpCallback<List<RewardNotification>> callback) {
        api.request(api.getDefaultApiService().getRewardNotifications(map), callback);
    }

    /**
     * Flattened model to getDislikedAuthors; _getBlackList sends the same model type to
     * getBlacklist.
     */
    public void _getBlackListByModel(BlackListRequestModel model, DefaultHttpCallback<List<CommonUser>> callback) {
        api.request(api.getDefaultApiService().getDislikedAuthors(toFieldMap(model)), callback);
    }

    /**
     * map goes to getRecommendCollectionsFlow.
     */
    public void getRecommendCollections(HashMap<String, String> map, DefaultHttpCallback<List<FlowRecommendItem<FlowRecommendItemCollection>>> callback) {
        api.request(api.getDefaultApiService().getRecommendCollectionsFlow(map), callback);
    }

    /**
     * map goes unchanged to getRecentSubmittedCollections.
     */
    public void getMyRecentlySubmittedCollectionsList(Map<String, Object> map, DefaultHttpCallback<List<MyRecentlySubmittedCollectionsListResp>> callback) {
        api.request(api.getDefaultApiService().getRecentSubmittedCollections(map), callback);
    }

    /**
     * The flattened model plus the type array go to getSubscriptions; the callback receives the
     * Retrofit Response.
     */
    public void getFollowedSerials(FollowedSerialReqModel model, String[] type, DefaultHttpCallback<Response<FollowedSerialRespModel>> callback) {
        api.request(api.getDefaultApiService().getSubscriptions(toFieldMap(model), type), callback);
    }

    /**
     * type 1 and type 2 both call publicizeNote and type 3 calls updateDraftedNote; for any other
     * type no request is made and the callback is never invoked.
     */
    public void publishNoteByType(long entityId, int type, Map<String, String> module, HttpCallback<PublishNotes> callback) {
        if (type == 1) {
            api.request(api.getDefaultApiService().publicizeNote(entityId, module), callback);
        } else if (type == 2) {
            api.request(api.getDefaultApiService().publicizeNote(entityId, module), callback);
        } else if (type == 3) {
            api.request(api.getDefaultApiService().updateDraftedNote(entityId, module), callback);
        }

    }

    /**
     * module keeps typed values as a Map<String, Object> and goes to updatePublicizeOptions.
     */
    public void publishNoteWithParams(long entityId, Map<String, Object> module, HttpCallback<PublishNotes> callback) {
        api.request(api.getDefaultApiService().updatePublicizeOptions(entityId, module), callback);
    }


    /**
     * type and per_page go to getCategoryBooks.
     */
    public void getSerialByType(String type, int per_page, DefaultHttpCallback<List<SerialRespModel>> callback) {
        api.request(api.getDefaultApiService().getCategoryBooks(type, per_page), callback);
    }


    /**
     * Flattened model to searchNotes, returning flows.
     */
    public void searchFlowList(SearchNoteRequestModel model, DefaultHttpCallback<List<Flow>> callback) {
        api.request(api.getDefaultApiService().searchNotes(toFieldMap(model)), callback);
    }

    /**
     * Overload taking a ready map: it calls getSubscriptionNotes, not searchNotes.
     */
    public void searchNotes(HashMap<String, String> map, DefaultHttpCallback<List<Note>> callback) {
        api.request(api.getDefaultApiService().getSubscriptionNotes(map), callback);
    }

    /**
     * Flattened model to searchPushSubscriptions.
     */
    public void searchPushingList(GetSearchPushingListRequestModel model, HttpCallback<List<PushingListEntity.PushingEntity>> callback) {
        api.request(api.getDefaultApiService().searchPushSubscriptions(toFieldMap(model)), callback);
    }

    /**
     * date is sent as the query map to getViewedHistory.
     */
    public void getHistory(Map<String, String> date, HttpCallback<List<HistoryRB>> callback) {
        api.request(api.getDefaultApiService().getViewedHistory(date), callback);
    }


    /**
     * slug goes to createNotebook.
     */
    public void getRowEntity(String slug, HttpCallback<RowEntity> callback) {
        api.request(api.getDefaultApiService().createNotebook(slug), callback);
    }

    /**
     * map goes to getImageShareThemes.
     */
    public void getShareTemplate(HashMap<String, String> map, DefaultHttpCallback<ShareTemplateRespModel> callback) {
        api.request(api.getDefaultApiService().getImageShareThemes(map), callback);
    }

    /**
     * collection_tags goes as a list with slug and paging to getUserSubscriptions.
     */
    public void getCollectionAndNotebooks(String slug, List<String> collection_tags, int page, int per_page, HttpCallback<List<CollectionAndNotebookListRsp>> callback) {
        api.request(api.getDefaultApiService().getUserSubscriptions(slug, collection_tags, page, per_page), callback);

    }

    /**
     * Raw Map cast as in exportNotesById, sent with id to getUserSubscriptionsV3.
     */
    public void getCollectionAndNotebooksById(long id, HashMap<String, String> params, DefaultHttpCallback<List<CollectionAndNotebookListRsp>> callback) {
        api.request(api.getDefaultApiService().getUserSubscriptionsV3(id, (Map) params), callback);
    }


    /**
     * Reference-keyed query map, as in exportNotesByIdMap, sent to getNotifications.
     */
    public void getNotificationRB(IdentityHashMap<String, String> querys, DefaultHttpCallback<List<NotificationRB>> callback) {
        api.request(api.getDefaultApiService().getNotifications(querys), callback);
    }

    /**
     * Calls deleteMobileNumber with no arguments.
     */
    public void clearCache(HttpCallback<ResponseBean> callback) {
        api.request(api.getDefaultApiService().deleteMobileNumber(), callback);
    }

    /**
     * Static; type fills both of the first two arguments of declineCollectionSubmission, followed
     * by visibility.
     */
    public static void createNotebook(String type, String visibility, DefaultHttpCallback<ResponseBean> callback) {
        HttpClientManager.getInstance().request(
                HttpClientManager.getInstance().getDefaultApiService().declineCollectionSubmission(type, type, visibility), callback
        );
    }

    /**
     * title and map go to getNotebook.
     */
    public void createNotebookWithMap(String title, HashMap<String, String> map, DefaultHttpCallback<Notebook> callback) {
        api.request(api.getDefaultApiService().getNotebook(title, map), callback);
    }

    /**
     * key and the ids list go to setPushWhitelist; the callback is typed Object.
     */
    public void updateStatusList(String key, List<Integer> ids, HttpCallback<Object> callback) {
        api.request(api.getDefaultApiService().setPushWhitelist(key, ids), callback);
    }

    /**
     * key and type go to sharePaidBook.
     */
    public void getPaidBooksShareUUID(String key, String type, DefaultHttpCallback<PaidBooksShareUUIDResp> callback) {
        api.request(api.getDefaultApiService().sharePaidBook(key, type), callback);
    }

    /**
     * key goes to getNotesByUrl.
     */
    public void getNotesByKey(String key, DefaultHttpCallback<List<Note>> callback) {
        api.request(api.getDefaultApiService().getNotesByUrl(key), callback);
    }

    /**
     * id goes to getRewardSetting.
     */
    public void getRewardSetting(String id, HttpCallback<Pay.RewardSetting> callback) {
        api.request(api.getDefaultApiService().getRewardSetting(id), callback);
    }

    /**
     * Always asks getCountries with the fixed "pinyin_initial" argument.
     */
    public void getCountrySpells(HttpCallback<List<CountrySpell>> callback) {
        api.request(api.getDefaultApiService().getCountries("pinyin_initial"), callback);
    }

    /**
     * Calls getWriteNotebookNotes with notebookId, page, limit, field and reverse.
     */
    public void getNotesByFilter(String notebookId, int page, int limit, String field, boolean reverse, HttpCallback<List<Note>> callback) {
        api.request(api.getDefaultApiService().getWriteNotebookNotes(notebookId, page, limit, field, reverse), callback);
    }

    /**
     * Calls updatePushToken with id, diff and body_html in that order.
     */
    public void updateNoteTitle(String id, String diff, String body_html, HttpCallback<ResponseBean> callback) {
        api.request(api.getDefaultApiService().updatePushToken(id, diff, body_html), callback);
    }


    /**
     * Calls getNotebookNotes with notebookId, page, per_page and type.
     */
    public void getNotesSorted(String notebookId, int page, int per_page, String type, HttpCallback<List<Note>> callback) {
        api.request(api.getDefaultApiService().getNotebookNotes(notebookId, page, per_page, type), callback);
    }

    /**
     * Static; calls deleteDraftNote with noteId.
     */
    public static void getResponseBean(String noteId, HttpCallback<ResponseBean> callback) {
        HttpClientManager.getInstance().request(
                HttpClientManager.getInstance().getDefaultApiService().deleteDraftNote(noteId), callback
        );
    }

    // ---- the names other screens call these requests by ----

    /** Subscribes to the collection. */
    public void deleteNote(String collectionId, HttpCallback<ResponseBean> callback) {
        setNoteVisibility(collectionId, true, callback);
    }

    /** Unsubscribes from the notebook. */
    public void subscribeNovel(String notebookId, HttpCallback<NovelOrNoteBookSubscribeRB> callback) {
        unsubscribeNotebook(notebookId, callback);
    }

    public void postCommentWithCallback(String noteId, long parentId, String content, ArrayList<String> imageKeys, HttpCallback<ArticleComment> callback) {
        // imageKeys fills the commenterIds slot of postComment.
        postComment(noteId, parentId, content, imageKeys, callback);
    }

    public void deleteNoteForever(long noteId, DefaultHttpCallback<ResponseBean> callback) {
        // Forwards to deleteRecycledNote.
        deleteRecycledNote(noteId, callback);
    }

    /** Publishes the note. */
    public void updateNote(String noteId, HttpCallback<UpdatedNote> callback) {
        getLatestNote(noteId, callback);
    }

    /** Takes the note out of the collection. */
    public void deleteCollectionNote(String collectionId, String noteId, HttpCallback<ResponseBean> callback) {
        // collectionId fills transferNote's noteId slot and noteId its targetId slot.
        transferNote(collectionId, noteId, callback);
    }

    public void removeNoteFromCollection(String collectionId, String noteId, HttpCallback<ResponseBean> callback) {
        // Same forwarding as deleteCollectionNote.
        transferNote(collectionId, noteId, callback);
    }

    public void getPushingSetting(HttpCallback<PushingSettingEntity> callback) {
        // Forwards to getPushingSettings.
        getPushingSettings(callback);
    }

    /** The main switch of update pushes ("on" / "off"). */
    public void setSubscriptionPush(String switchTo, HttpCallback<PushEnableEntity> callback) {
        // switchTo becomes getPushEnable's key, so the service call is enableAllSubscriptionPush.
        getPushEnable(switchTo, callback);
    }

    /** Update pushes of one subscription ("on" / "off"). */
    public void setSubscriptionPush(String subscriptionId, String switchTo, HttpCallback<ResponseBean> callback) {
        // Calls the service's setSubscriptionPush with subscriptionId and switchTo.
        api.request(api.getDefaultApiService().setSubscriptionPush(subscriptionId, switchTo), callback);
    }

    /** Whether new subscriptions get update pushes ("on" / "off"). */
    public void setDefaultSubscriptionPush(String switchTo, HttpCallback<ResponseBean> callback) {
        // Calls updateDefaultSubscriptionPush with switchTo; removeNote forwards here.
        api.request(api.getDefaultApiService().updateDefaultSubscriptionPush(switchTo), callback);
    }

    /** Whether new subscriptions get update pushes ("on" / "off"). */
    public void removeNote(String switchTo, HttpCallback<ResponseBean> callback) {
        setDefaultSubscriptionPush(switchTo, callback);
    }

    /** The signed address of a note's audio (getAudioUrl under the name the audio service uses). */
    public void getSerialList(long audioId, DefaultHttpCallback<AudioUrlModel> callback) {
        getAudioUrl(audioId, callback);
    }
}
