package com.sybevik.jianshu.core.http;

import com.sybevik.jianshu.core.http.apiservices.JianshuApiService;
import com.sybevik.jianshu.core.http.callback.HttpCallback;
import com.sybevik.jianshu.core.http.models.Amount;
import com.sybevik.jianshu.core.http.models.AppReleaseInfo;
import com.sybevik.jianshu.core.http.models.ArticleComment;
import com.sybevik.jianshu.core.http.models.BindPhoneNumberRequestModel;
import com.sybevik.jianshu.core.http.models.BookMarkArticleRB;
import com.sybevik.jianshu.core.http.models.Bookmark;
import com.sybevik.jianshu.core.http.models.CollectionSubmissionRB;
import com.sybevik.jianshu.core.http.models.CommonRequestModel;
import com.sybevik.jianshu.core.http.models.CountrySpell;
import com.sybevik.jianshu.core.http.models.EditMyInfoModel;
import com.sybevik.jianshu.core.http.models.FeedBackRequestModel;
import com.sybevik.jianshu.core.http.models.FeedbackToken;
import com.sybevik.jianshu.core.http.models.JianShuBalanceResponse;
import com.sybevik.jianshu.core.http.models.NeedWalletPassword;
import com.sybevik.jianshu.core.http.models.Notebook;
import com.sybevik.jianshu.core.http.models.Pay;
import com.sybevik.jianshu.core.http.models.PresentRespModel;
import com.sybevik.jianshu.core.http.models.PublishNotes;
import com.sybevik.jianshu.core.http.models.PushEnableEntity;
import com.sybevik.jianshu.core.http.models.PushingSettingEntity;
import com.sybevik.jianshu.core.http.models.RemainGiftRespModel;
import com.sybevik.jianshu.core.http.models.ResetPasswordRequestModel;
import com.sybevik.jianshu.core.http.models.ResponseBean;
import com.sybevik.jianshu.core.http.models.RewardUserResp;
import com.sybevik.jianshu.core.http.models.RowEntity;
import com.sybevik.jianshu.core.http.models.SearchCommonUserRequestModel;
import com.sybevik.jianshu.core.http.models.SecureActive;
import com.sybevik.jianshu.core.http.models.GetMobilePhoneCodeRequestModel;
import com.sybevik.jianshu.core.http.models.SendCodeWithGeetestReqModel;
import com.sybevik.jianshu.core.http.models.SettingsConfigModelResp;
import com.sybevik.jianshu.core.http.models.SubBanneRb;
import com.sybevik.jianshu.core.http.models.UpdatePhoneNumberRequestModel;
import com.sybevik.jianshu.core.http.models.UserRB;
import com.sybevik.jianshu.core.http.models.ValidChannel;
import com.sybevik.jianshu.core.http.models.WalletSetting;
import com.sybevik.jianshu.core.http.models.WeChatLoginRequestModel;
import com.sybevik.jianshu.core.http.models.article.ArticleDetailModel;
import com.sybevik.jianshu.core.http.models.article.CanAccessModel;
import com.sybevik.jianshu.core.http.models.editor.EditorV14Info;
import com.sybevik.jianshu.core.http.models.editor.ImageTokenEntity;
import com.sybevik.jianshu.core.http.models.paid.BoughtUser;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import jianshu.foundation.util.GsonUtil;

import okhttp3.ResponseBody;

import retrofit2.Response;

/**
 * The request facade the comment, wallet, account and editor screens call: each method hands its
 * request to the service through HttpClientManager.request (or ApiManager where it already builds
 * that request), with the caller's callback.
 */
public class CommentApi {

    private static final int COMMENT_PAGE_SIZE = 15;

    private final HttpClientManager api = HttpClientManager.getInstance();

    private static class SingletonHolder {
        private static final CommentApi INSTANCE = new CommentApi();
    }

    public static CommentApi getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private CommentApi() {
    }

    private static JianshuApiService service() {
        return HttpClientManager.getApiService();
    }

    private static <T> void request(Observable<T> call, HttpCallback<T> callback) {
        HttpClientManager.getInstance().request(call, callback);
    }

    // ================ app, editor ====================

    public static void fetchAppRelease(HttpCallback<AppReleaseInfo> callback) {
        request(service().getAppRelease(), callback);
    }

    public static void getEditorInfo(String cpuArch, HttpCallback<EditorV14Info> callback) {
        ApiManager.getEditorInfo(cpuArch, callback);
    }

    public static void uploadImages(List<String> fileNames, String urlProtocol, HttpCallback<Map<String, ImageTokenEntity>> callback) {
        request(service().getUploadImageTokens(fileNames, urlProtocol), callback);
    }

    /** Deletes a note of the writer's own (a draft or a note in a notebook). */
    public static void deleteNote(String noteId, HttpCallback<ResponseBean> callback) {
        request(service().deleteDraftNote(noteId), callback);
    }

    /** Moves a note into another notebook; the three names are the screens' names for one request. */
    public static void moveNoteToNotebook(String noteId, String notebookId, HttpCallback<ResponseBean> callback) {
        request(service().changeNoteBook(noteId, notebookId), callback);
    }

    public static void setNoteBook(String noteId, String notebookId, HttpCallback<ResponseBean> callback) {
        moveNoteToNotebook(noteId, notebookId, callback);
    }

    public static void updateNotebook(String noteId, String notebookId, HttpCallback<ResponseBean> callback) {
        moveNoteToNotebook(noteId, notebookId, callback);
    }

    public void getNoteContent(String url, HttpCallback<ResponseBody> callback) {
        api.request(service().requestUrl(url), callback);
    }

    public void publishNote(Map<String, String> params, HttpCallback<PublishNotes> callback) {
        ApiManager.getInstance().publishNote(params, callback);
    }

    /** status 2 publishes the note, 3 saves it without publishing (as ApiManager.publishNoteByType). */
    public void updateNote(long noteId, int status, Map<String, String> params, HttpCallback<PublishNotes> callback) {
        ApiManager.getInstance().publishNoteByType(noteId, status, params, callback);
    }

    /**
     * Whether the user may publish now; the server answers an error (e.g. a phone must be bound)
     * when not, which reaches the callback's onFailure.
     */
    public void checkPublish(HttpCallback<ResponseBean> callback) {
        api.request(service().checkCanPublicizeNote().map(body -> {
            ResponseBean bean = GsonUtil.fromJson(body.string(), ResponseBean.class);
            return bean == null ? new ResponseBean() : bean;
        }), callback);
    }

    public void fetchArticle(String noteId, Map<String, String> params, HttpCallback<ArticleDetailModel> callback) {
        api.request(service().getArticleDetail(noteId, params), callback);
    }

    public void listNoteBooks(int page, int count, HttpCallback<List<RowEntity>> callback) {
        api.request(service().getNotebookRows(page, count), callback);
    }

    public void createNotebook(String name, HttpCallback<RowEntity> callback) {
        api.request(service().createNotebook(name), callback);
    }

    public void getMyNotebooks(int page, int count, HttpCallback<List<Notebook>> callback) {
        api.request(service().getWriteNotebooks(page, count), callback);
    }

    public void getUserNotebooks(int page, int count, String userId, HttpCallback<List<Notebook>> callback) {
        api.request(service().getUserNotebooks(userId, page, count), callback);
    }

    public void submitToCollection(long collectionId, String noteId, HttpCallback<CollectionSubmissionRB> callback) {
        api.request(service().submitNoteToCollection(collectionId, noteId), callback);
    }

    public void getBanners(String section, HttpCallback<List<SubBanneRb>> callback) {
        api.request(service().getSubBanners(section, null), callback);
    }

    // ================ comments ====================

    public void postComment(String noteId, long parentId, String content, HttpCallback<ArticleComment> callback) {
        ApiManager.getInstance().postComment(noteId, parentId, content, null, callback);
    }

    public Observable<ArticleComment> createReply(String noteId, long parentId, String content) {
        return ApiManager.getInstance().postCommentRequest(noteId, parentId, content, null);
    }

    public void sendReply(Observable<ArticleComment> call, HttpCallback<ArticleComment> callback) {
        api.request(call, callback);
    }

    /** A comment with its first page of replies. */
    public Observable<ArticleComment> getCommentDetail(String commentId) {
        return service().getNoteCommentConversation(commentId, COMMENT_PAGE_SIZE);
    }

    public void fetchCommentDetail(Observable<ArticleComment> call, HttpCallback<ArticleComment> callback) {
        api.request(call, callback);
    }

    /** The next page of replies, leaving out those already shown. */
    public Observable<List<ArticleComment>> getChildComments(String commentId, List<Long> seenIds) {
        return service().getCommentChildren(commentId, COMMENT_PAGE_SIZE, seenIds);
    }

    public void fetchChildComments(Observable<List<ArticleComment>> call, HttpCallback<List<ArticleComment>> callback) {
        api.request(call, callback);
    }

    public void likeComment(long commentId, boolean like, HttpCallback<Response<Integer>> callback) {
        api.request(like ? service().likeComment(commentId) : service().unlikeComment(commentId), callback);
    }

    public void deleteOwnComment(String commentId, HttpCallback<ResponseBean> callback) {
        api.request(service().deleteComment(commentId), callback);
    }

    /** The note's author removes another user's comment from the note. */
    public void deleteNoteComment(String commentId, HttpCallback<ResponseBean> callback) {
        api.request(service().dismissComment(commentId), callback);
    }

    public void report(long reportableId, String type, String reportableType, String content, long parentId, HttpCallback<ResponseBean> callback) {
        ApiManager.getInstance().submitAbuseReport(reportableId, type, reportableType, content, parentId, callback);
    }

    /** The users the signed-in user talks with most, offered first for @-mentions. */
    public void getCommonUsers(HttpCallback<List<UserRB>> callback) {
        api.request(service().getMostInteractedUsers(), callback);
    }

    public void searchCommonUsers(SearchCommonUserRequestModel model, HttpCallback<List<UserRB>> callback) {
        ApiManager.getInstance().searchUsers(model, callback);
    }

    // ================ user, account ====================

    public void getUserInfo(HttpCallback<UserRB> callback) {
        api.request(service().getMyInfo(), callback);
    }

    public void getEditMyInfo(HttpCallback<EditMyInfoModel> callback) {
        api.request(service().getEditMyInfo(), callback);
    }

    public void updateHomepage(String userId, String homepage, HttpCallback<UserRB> callback) {
        api.request(service().updateHomepage(userId, homepage), callback);
    }

    public void unbindSocialAccount(String accessId, HttpCallback<ResponseBean> callback) {
        api.request(service().deleteSocialAccess(accessId), callback);
    }

    public void unbindPhone(HttpCallback<ResponseBean> callback) {
        api.request(service().deleteMobileNumber(), callback);
    }

    public void updatePhoneNumber(UpdatePhoneNumberRequestModel model, HttpCallback<ResponseBean> callback) {
        BindPhoneNumberRequestModel bind = new BindPhoneNumberRequestModel();
        bind.mobile_number = model.mobile_number;
        bind.code = model.code;
        bind.country_iso_code = model.country_iso_code;
        api.request(service().updateMobileNumber(bind), callback);
    }

    /** The verification code by SMS or voice (model.channel) to a phone number, without the geetest check. */
    public void sendMobilePhoneCode(GetMobilePhoneCodeRequestModel model, HttpCallback<ResponseBean> callback) {
        api.request(service().sendMobilePhoneCode(model), callback);
    }

    public void sendCodeWithGeetest(SendCodeWithGeetestReqModel model, HttpCallback<ResponseBean> callback) {
        api.request(service().sendCodeWithGeetest(model), callback);
    }

    public void checkCanAccess(HttpCallback<CanAccessModel> callback) {
        api.request(service().getPasswordStatus(), callback);
    }

    public void checkSecureActive(HttpCallback<SecureActive> callback) {
        getSecureActive(callback);
    }

    public void getSecureActive(HttpCallback<SecureActive> callback) {
        ApiManager.getInstance().getSecureActive(callback);
    }

    public void getValidChannels(HttpCallback<ValidChannel> callback) {
        api.request(service().getValidOtpChannels(), callback);
    }

    public void sendVerifyCode(ResetPasswordRequestModel model, HttpCallback<ResponseBean> callback) {
        api.request(service().sendResetCode(model), callback);
    }

    public void sendVerifyCodeWithGeetest(ResetPasswordRequestModel model, HttpCallback<ResponseBean> callback) {
        api.request(service().sendResetCodeWithGeetest(model), callback);
    }

    public void resetPassword(ResetPasswordRequestModel model, HttpCallback<ResponseBean> callback) {
        api.request(service().resetPasswordByCode(model), callback);
    }

    public void wechatLogin(WeChatLoginRequestModel model, HttpCallback<UserRB> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("provider", model.provider);
        params.put("authorize_code", model.authorize_code);
        params.put("package_source", model.package_source);
        api.request(service().signInWithSns(params), callback);
    }

    public void logout(Map<String, String> params, HttpCallback<ResponseBean> callback) {
        api.request(service().signOut(params), callback);
    }

    public void getCountries(HttpCallback<List<CountrySpell>> callback) {
        ApiManager.getInstance().getCountrySpells(callback);
    }

    public void getSettingsConfig(HttpCallback<List<SettingsConfigModelResp>> callback) {
        api.request(service().getConfigurableSettings(), callback);
    }

    public void reportLog(String content, HttpCallback<ResponseBean> callback) {
        api.request(service().reportError(content), callback);
    }

    public void getFeedbackTokens(int count, HttpCallback<List<FeedbackToken>> callback) {
        ApiManager.getInstance().getFeedbackTokens(count, callback);
    }

    public void submitFeedback(FeedBackRequestModel model, List<String> attachmentIds, HttpCallback<ResponseBean> callback) {
        ApiManager.getInstance().submitFeedback(model, attachmentIds, callback);
    }

    public void getBookmarks(CommonRequestModel model, HttpCallback<List<Bookmark>> callback) {
        ApiManager.getInstance().getBookmarks(model, callback);
    }

    public void bookmarkNote(String noteId, boolean bookmark, HttpCallback<BookMarkArticleRB> callback) {
        api.request(bookmark ? service().bookmarkNote(noteId) : service().unbookmarkArticle(noteId), callback);
    }

    /** Sends one tracking event, {event, event_data}, to the tracking host; nobody waits for it. */
    public void sendEvent(String event, Map<String, Object> data) {
        Map<String, Object> params = new HashMap<>();
        params.put("event", event);
        params.put("event_data", data);
        api.getSecondaryApiService().uploadMetrics(params).subscribeOn(Schedulers.io())
                .subscribe(body -> body.close(), Throwable::printStackTrace);
    }

    // ================ subscriptions, push ====================

    public void followCollection(String collectionId, HttpCallback<ResponseBean> callback) {
        api.request(service().subscribeCollection(collectionId), callback);
    }

    public void unfollowCollection(String collectionId, HttpCallback<ResponseBean> callback) {
        api.request(service().unsubscribeCollection(collectionId), callback);
    }

    public void setCollectionPush(String collectionId, boolean on, HttpCallback<ResponseBean> callback) {
        ApiManager.getInstance().setCollection(collectionId, on, callback);
    }

    public void getPushingSettings(HttpCallback<PushingSettingEntity> callback) {
        api.request(service().getPushSubscriptionSettings(), callback);
    }

    /** The main switch of update pushes for every subscription ("on" / "off"). */
    public void setPushEnable(String switchTo, HttpCallback<PushEnableEntity> callback) {
        api.request(service().enableAllSubscriptionPush(switchTo), callback);
    }

    public void updateSubscriptionPushEnabled(String switchTo, HttpCallback<PushEnableEntity> callback) {
        setPushEnable(switchTo, callback);
    }

    public void updateDefaultSubscriptionPush(String switchTo, HttpCallback<ResponseBean> callback) {
        api.request(service().updateDefaultSubscriptionPush(switchTo), callback);
    }

    // ================ wallet, reward, gifts ====================

    public void getBalance(HttpCallback<JianShuBalanceResponse> callback) {
        api.request(service().getWalletBalance(), callback);
    }

    public void fetchJianshuBalance(HttpCallback<JianShuBalanceResponse> callback) {
        getBalance(callback);
    }

    public void getWalletSetting(HttpCallback<WalletSetting> callback) {
        api.request(service().getWalletSetting(), callback);
    }

    public void updateWalletSetting(WalletSetting setting, HttpCallback<ResponseBean> callback) {
        api.request(service().setWalletSetting(setting), callback);
    }

    public void setWalletPassword(String timestamp, String confidential, HttpCallback<ResponseBean> callback) {
        api.request(service().resetWalletPassword(timestamp, confidential), callback);
    }

    public void checkNeedWalletPassword(long amount, HttpCallback<NeedWalletPassword> callback) {
        api.request(service().getNeedWalletPassword(amount), callback);
    }

    public void getRewardSetting(String userId, HttpCallback<Pay.RewardSetting> callback) {
        api.request(service().getRewardSetting(userId), callback);
    }

    public void updateRewardSetting(String enabled, String amount, String description, HttpCallback<ResponseBean> callback) {
        api.request(service().updateRewardSetting(enabled, amount, description), callback);
    }

    /** Makes the order for a reward to a note's author; the answer carries its guid and amount. */
    public void rewardNote(String noteId, long amount, String message, HttpCallback<Amount> callback) {
        api.request(service().createRewardOrder(noteId, amount, message).map(order -> {
            Amount result = new Amount();
            result.guid = order.guid;
            result.amount = order.amount == null ? 0 : Integer.parseInt(order.amount);
            return result;
        }), callback);
    }

    /** Makes the order for a reward to a user; the answer carries its guid. */
    public void rewardUser(HashMap<String, String> params, int userId, HttpCallback<RewardUserResp> callback) {
        api.request(service().giveReward(params, userId).map(order -> new RewardUserResp(order.guid)), callback);
    }

    /** Rewards a note, paid through channel; the answer is what the payment app is started with. */
    public void rewardArticle(String noteId, String amount, String message, String channel, HttpCallback<ResponseBody> callback) {
        api.request(service().payReward(noteId, amount, message, channel), callback);
    }

    /** Pays order guid through channel ("alipay", "wx"); the answer starts the payment app. */
    public void payCharge(String guid, String channel, HttpCallback<ResponseBody> callback) {
        api.request(service().payOrder(null, guid, channel, null), callback);
    }

    public void payWithBalance(String timestamp, String guid, String confidential, HttpCallback<ResponseBean> callback) {
        api.request(service().payWithBalance(timestamp, guid, confidential), callback);
    }

    public void getBoughtUsers(long noteId, int page, int count, HttpCallback<List<BoughtUser>> callback) {
        api.request(service().getNotePurchasedUsers(noteId, page, count), callback);
    }

    public void getRemainGift(long noteId, HttpCallback<RemainGiftRespModel> callback) {
        api.request(service().getLatestGift(noteId), callback);
    }

    public void getGiftReceivers(long noteId, int page, int count, HttpCallback<List<UserRB>> callback) {
        api.request(service().getRecommendReceivers(noteId, page, count), callback);
    }

    public void searchGiftReceivers(long noteId, String keyword, int page, int count, HttpCallback<List<UserRB>> callback) {
        api.request(service().searchRecommendReceivers(noteId, keyword, page, count), callback);
    }

    public void presentGift(long noteId, String giftId, long userId, HttpCallback<PresentRespModel> callback) {
        api.request(service().giveGift(noteId, giftId, userId), callback);
    }
}
