/*
 * Declares the client's HTTP API as a Retrofit interface, where each abstract method describes one
 * request and Retrofit builds its implementation. The URL comes from the annotation path with
 * @Path, @Query and @QueryMap values filled in or appended; @Field and @FieldMap become a form
 * body, @Body goes through the registered converter and @Part values become multipart parts. Most
 * methods return an RxJava Observable, which is cold: nothing is sent until subscription, each
 * subscription sends the request again, and it emits one decoded body. The few methods returning
 * Call must be executed or enqueued by the caller, and those returning Response also expose status
 * and headers. Paths without a leading slash resolve under the base URL's own path, while a
 * leading slash resolves from the host root. Several endpoints can be reached through more than
 * one method name with identical annotations.
 */
package com.sybevik.jianshu.core.http.apiservices;

import com.sybevik.jianshu.core.http.UserAvatarWidgetModel;
import com.sybevik.jianshu.core.http.log.LogEventRequestModel;
import com.sybevik.jianshu.core.http.models.ABSetting;
import com.sybevik.jianshu.core.http.models.ADSettingModel;
import com.sybevik.jianshu.core.http.models.Accesses;
import com.sybevik.jianshu.core.http.models.AppConfigDataModel;
import com.sybevik.jianshu.core.http.models.AppNoticeResp;
import com.sybevik.jianshu.core.http.models.AppReleaseInfo;
import com.sybevik.jianshu.core.http.models.ArticleComment;
import com.sybevik.jianshu.core.http.models.ArticleLikeUsersResp;
import com.sybevik.jianshu.core.http.models.AudioModel;
import com.sybevik.jianshu.core.http.models.AudioUrlModel;
import com.sybevik.jianshu.core.http.models.BackgroundCoverModel;
import com.sybevik.jianshu.core.http.models.BannerRB;
import com.sybevik.jianshu.core.http.models.BeiPayBean;
import com.sybevik.jianshu.core.http.models.BindPhoneNumberRequestModel;
import com.sybevik.jianshu.core.http.models.BindSocialAccountRequestModel;
import com.sybevik.jianshu.core.http.models.BookCategoryModel;
import com.sybevik.jianshu.core.http.models.BookMarkArticleRB;
import com.sybevik.jianshu.core.http.models.BookRecommend;
import com.sybevik.jianshu.core.http.models.BookRecommendCategory;
import com.sybevik.jianshu.core.http.models.Bookmark;
import com.sybevik.jianshu.core.http.models.BuyRespModel;
import com.sybevik.jianshu.core.http.models.CanUsePicCommentModel;
import com.sybevik.jianshu.core.http.models.CategoryModel;
import com.sybevik.jianshu.core.http.models.ChangeStatus;
import com.sybevik.jianshu.core.http.models.Chat;
import com.sybevik.jianshu.core.http.models.ChatMessage;
import com.sybevik.jianshu.core.http.models.CheckBindSocialAccountRequestModel;
import com.sybevik.jianshu.core.http.models.CheckPublishNoteStateModel;
import com.sybevik.jianshu.core.http.models.CollectArticleRB;
import com.sybevik.jianshu.core.http.models.Collection;
import com.sybevik.jianshu.core.http.models.CollectionAndNotebookListRsp;
import com.sybevik.jianshu.core.http.models.CollectionSubmissionRB;
import com.sybevik.jianshu.core.http.models.CollectionSubmitNote;
import com.sybevik.jianshu.core.http.models.CollectionTinyUser;
import com.sybevik.jianshu.core.http.models.CommonListReqModel;
import com.sybevik.jianshu.core.http.models.CommonNote;
import com.sybevik.jianshu.core.http.models.CommonUser;
import com.sybevik.jianshu.core.http.models.ContactModel;
import com.sybevik.jianshu.core.http.models.CountrySpell;
import com.sybevik.jianshu.core.http.models.CouponRespModel;
import com.sybevik.jianshu.core.http.models.DailyActivityStatusModel;
import com.sybevik.jianshu.core.http.models.DeeplinkModel;
import com.sybevik.jianshu.core.http.models.DefaultEntity;
import com.sybevik.jianshu.core.http.models.DefaultSeniorEntity;
import com.sybevik.jianshu.core.http.models.EditMyInfoModel;
import com.sybevik.jianshu.core.http.models.EnergyPointModel;
import com.sybevik.jianshu.core.http.models.EnergyPointRuleModel;
import com.sybevik.jianshu.core.http.models.FeedbackToken;
import com.sybevik.jianshu.core.http.models.FlowTypeInofModel;
import com.sybevik.jianshu.core.http.models.FreeNoteResp;
import com.sybevik.jianshu.core.http.models.FunctionCardInfoModel;
import com.sybevik.jianshu.core.http.models.FunctionCardModel;
import com.sybevik.jianshu.core.http.models.GeeTestCaptchaEntity;
import com.sybevik.jianshu.core.http.models.GeeTestRespModel;
import com.sybevik.jianshu.core.http.models.HistoryRB;
import com.sybevik.jianshu.core.http.models.HobbyModel;
import com.sybevik.jianshu.core.http.models.HomeRecommendCollectionRsp;
import com.sybevik.jianshu.core.http.models.JianShuBalanceResponse;
import com.sybevik.jianshu.core.http.models.LikeArticleRB;
import com.sybevik.jianshu.core.http.models.LogoutInfo;
import com.sybevik.jianshu.core.http.models.MemberFreeBooksRespModel;
import com.sybevik.jianshu.core.http.models.MerchandisesInfo;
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
import com.sybevik.jianshu.core.http.models.NotificationSettingModel;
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
import com.sybevik.jianshu.core.http.models.ReceiveJSDModel;
import com.sybevik.jianshu.core.http.models.RecommendUserResponse;
import com.sybevik.jianshu.core.http.models.RecyclerNoteRsp;
import com.sybevik.jianshu.core.http.models.RegistedContactModel;
import com.sybevik.jianshu.core.http.models.RemainGiftRespModel;
import com.sybevik.jianshu.core.http.models.ResetPasswordRequestModel;
import com.sybevik.jianshu.core.http.models.ResponseBean;
import com.sybevik.jianshu.core.http.models.RewardNotification;
import com.sybevik.jianshu.core.http.models.RewardShellResp;
import com.sybevik.jianshu.core.http.models.RowEntity;
import com.sybevik.jianshu.core.http.models.SearchBook;
import com.sybevik.jianshu.core.http.models.SearchNote;
import com.sybevik.jianshu.core.http.models.SearchSuggestModel;
import com.sybevik.jianshu.core.http.models.SearchingResult;
import com.sybevik.jianshu.core.http.models.SecureActive;
import com.sybevik.jianshu.core.http.models.SendAccountWithGeetestReqModel;
import com.sybevik.jianshu.core.http.models.GetMobilePhoneCodeRequestModel;
import com.sybevik.jianshu.core.http.models.SendCodeWithGeetestReqModel;
import com.sybevik.jianshu.core.http.models.SerialList;
import com.sybevik.jianshu.core.http.models.SettingsConfigModelResp;
import com.sybevik.jianshu.core.http.models.ShareArticleCoverModel;
import com.sybevik.jianshu.core.http.models.ShareTemplateRespModel;
import com.sybevik.jianshu.core.http.models.SignStateModel;
import com.sybevik.jianshu.core.http.models.SimilarRecommendUserModel;
import com.sybevik.jianshu.core.http.models.SimpleNoteBookResp;
import com.sybevik.jianshu.core.http.models.SpecialTopic;
import com.sybevik.jianshu.core.http.models.SubBanneRb;
import com.sybevik.jianshu.core.http.models.SubjectModel;
import com.sybevik.jianshu.core.http.models.SubjectRespModel;
import com.sybevik.jianshu.core.http.models.SubmissionCollection;
import com.sybevik.jianshu.core.http.models.TimelineRB;
import com.sybevik.jianshu.core.http.models.TodayMissionsRespModel;
import com.sybevik.jianshu.core.http.models.UnHandledCollection;
import com.sybevik.jianshu.core.http.models.UpdatePasswordRequestModel;
import com.sybevik.jianshu.core.http.models.UpdateSnsVisibleResponse;
import com.sybevik.jianshu.core.http.models.UpdateUserResponse;
import com.sybevik.jianshu.core.http.models.UpdatedNote;
import com.sybevik.jianshu.core.http.models.UploadContactsRequest;
import com.sybevik.jianshu.core.http.models.UserCollection;
import com.sybevik.jianshu.core.http.models.UserRB;
import com.sybevik.jianshu.core.http.models.UserUpdateRequest;
import com.sybevik.jianshu.core.http.models.ValidChannel;
import com.sybevik.jianshu.core.http.models.WalletInfoRb;
import com.sybevik.jianshu.core.http.models.WalletSetting;
import com.sybevik.jianshu.core.http.models.YuxiAdModel;
import com.sybevik.jianshu.core.http.models.ad.AdLogRequestModel;
import com.sybevik.jianshu.core.http.models.ad.VendorAdSetting;
import com.sybevik.jianshu.core.http.models.article.ArticleDetailModel;
import com.sybevik.jianshu.core.http.models.article.BadgeModel;
import com.sybevik.jianshu.core.http.models.article.BaseTemplateRespModel;
import com.sybevik.jianshu.core.http.models.article.CanAccessModel;
import com.sybevik.jianshu.core.http.models.article.CommentToken;
import com.sybevik.jianshu.core.http.models.editor.DraftV19Entity;
import com.sybevik.jianshu.core.http.models.editor.EditorV14Info;
import com.sybevik.jianshu.core.http.models.editor.ImageTokenEntity;
import com.sybevik.jianshu.core.http.models.editor.ReprinttableModel;
import com.sybevik.jianshu.core.http.models.flow.Flow;
import com.sybevik.jianshu.core.http.models.flow.FlowGroupObject;
import com.sybevik.jianshu.core.http.models.flow.FlowRecommendItem;
import com.sybevik.jianshu.core.http.models.flow.FlowRecommendItemBook;
import com.sybevik.jianshu.core.http.models.flow.FlowRecommendItemCollection;
import com.sybevik.jianshu.core.http.models.flow.FlowRecommendItemUser;
import com.sybevik.jianshu.core.http.models.flow.FlowSearch;
import com.sybevik.jianshu.core.http.models.novel.ChapterRespModel;
import com.sybevik.jianshu.core.http.models.novel.FollowedSerialRespModel;
import com.sybevik.jianshu.core.http.models.novel.NovelCoverModel;
import com.sybevik.jianshu.core.http.models.novel.SerialRespModel;
import com.sybevik.jianshu.core.http.models.paid.BoughtUser;
import com.sybevik.jianshu.core.http.models.paid.MinePaidArticleModel;
import com.sybevik.jianshu.core.http.models.paid.MinePaidNovelModel;
import com.sybevik.jianshu.core.http.models.pay.BeiOrderModel;
import com.sybevik.jianshu.core.http.models.youzan.YouzanAuthModel;
import com.sybevik.jianshu.core.http.models.youzan.YouzanMallModel;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.HTTP;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface JianshuApiService {

    /**
     * Reads v5/my/account_info into a LogoutInfo; the fixed Content-Type header goes out even
     * though a GET has no body to describe.
     */
    @GET("v5/my/account_info")
    @Headers("Content-Type: application/json")
    Observable<LogoutInfo> getLogoutInfo();

    /**
     * The path value may be an id or a slug; with no body parameter, Retrofit sends this POST with
     * an empty body. subscribeCollection below is the matching subscribe call.
     */
    @POST("v2/collections/{id_or_slug}/unsubscribe")
    Observable<ResponseBean> unsubscribeCollection(@Path("id_or_slug") String collectionId);

    @GET("v3/my/settings")
    Observable<MySettingsResponse> getMySettings();

    /**
     * Returns the user's energy point state; energyCostRule near the end of the interface reads
     * the rule side from v5/notes/energy_point.
     */
    @GET("v3/my/energy_point")
    Observable<EnergyPointModel> energyPoint();

    @GET("v2/mine/most_interacted_users")
    Observable<List<UserRB>> getMostInteractedUsers();

    /**
     * Both paging values are primitive ints, so they are always sent, even as 0; a null id makes
     * Retrofit throw before any request is built.
     */
    @GET("v2/collections/{id}/subscribers")
    Observable<List<CollectionTinyUser>> getCollectionSubscribers(@Path("id") String id,
                                                                  @Query("page") int page,
                                                                  @Query("count") int count);

    /**
     * A null version drops the query parameter entirely rather than sending an empty value;
     * setPushWhitelist posts to this same v5/push_whitelist path.
     */
    @GET("v5/push_whitelist")
    Observable<NotificationSettingModel> getNotificationSettings(@Query("version") String version);

    /**
     * Retrofit throws IllegalArgumentException if the map or any of its values is null, so callers
     * must leave out absent keys. getBadgesOfUser reads the v5 form of this path.
     */
    @GET("v2/users/{id}/badges")
    Observable<List<BadgeModel>> getUserBadgeInfo(@Path("id") String userId,
                                                  @QueryMap Map<String, Object> params);

    /**
     * The v1 DELETE on collection notes returns a plain ResponseBean, while
     * removeNoteFromCollection uses the v2 path and returns a CollectionSubmissionRB.
     */
    @DELETE("v1/collections/{id}/notes/{note_id}")
    Observable<ResponseBean> deleteCollectionNote(@Path("id") String collectionId,
                                                  @Path("note_id") String noteId);

    /**
     * The leading slash makes this resolve from the host root, so any path on the base URL is
     * dropped; the request object is serialized as the JSON body.
     */
    @PUT("/v3/my/phonebooks")
    Observable<ContactModel> uploadContacts(@Body UploadContactsRequest uploadContactsRequest);

    /**
     * Each list element becomes its own keys[] field, so ["a","b"] sends keys[]=a&keys[]=b before
     * percent-encoding; gender is an int and is always present.
     */
    @FormUrlEncoded
    @POST("/v3/subscriptions/hobbies/select")
    Observable<Object> selectHobbiesByGender(@Field("keys[]") List<String> hobbyKeys,
                                             @Field("gender") int gender);

    /**
     * Same endpoint as selectHobbiesByGender but without gender; an empty list sends a form with
     * no fields at all.
     */
    @FormUrlEncoded
    @POST("/v3/subscriptions/hobbies/select")
    Observable<Object> uploadUserInterests(@Field("keys[]") List<String> hobbyKeys);

    /**
     * Badge ids are written as repeated user_badge_ids[] fields in list order, so that order is
     * the order the request carries.
     */
    @FormUrlEncoded
    @PUT("v5/users/badges/sort")
    Observable<ResponseBean> sortUserBadges(@Field("user_badge_ids[]") List<Long> badgeIds);

    /**
     * A bodyless POST on the v1 collection notes path; the reply decodes into the nested
     * CollectionNoteObj type of TimelineRB.
     */
    @POST("v1/collections/{id}/notes/{note_id}")
    Observable<TimelineRB.CollectionNoteObj> addNoteToCollection(@Path("id") String id,
                                           @Path("note_id") String noteId);

    @GET("v2/mine/subscription_settings")
    @Headers("Content-Type: application/json")
    Observable<PushingSettingEntity> getPushSubscriptionSettings();

    /**
     * typeName fills a whole path segment and switch_to is a form field; a null switchTo is
     * omitted from the form.
     */
    @FormUrlEncoded
    @POST("v1/devices/push_whitelist/{type_name}")
    Observable<Object> updateDevicePushWhitelist(@Path("type_name") String typeName,
                                                 @Field("switch_to") String switchTo);

    /**
     * Sends only the token field; verifyTwoFactorAuth later posts that same token field together
     * with the code and returns the signed-in user.
     */
    @FormUrlEncoded
    @POST("v3/two_factor_auth/send_code")
    Observable<ResponseBean> sendTwoFactorCode(@Field("token") String token);

    /**
     * The chosen key is placed in the path, and the POST carries an empty body; getAvatarWidgets
     * reads the list from v5/my/avatar_widgets.
     */
    @POST("v5/my/avatar_widgets/{key}/select")
    Observable<ResponseBean> selectAvatarWidget(@Path("key") String key);

    /**
     * Fetches the captcha parameters; the request models of the send-code and sign-in calls
     * further down carry captcha data in their JSON bodies.
     */
    @GET("v3/geetest")
    Observable<GeeTestRespModel> getGeeTest();

    /**
     * PUTs the phone binding as JSON to mobile_number2; transferMobilePhone sends the same request
     * model type to v3/mobile_phone/transfer.
     */
    @PUT("v3/my/mobile_number2")
    Observable<ResponseBean> updateMobileNumber(@Body BindPhoneNumberRequestModel bindPhoneModel);

    @POST("v2/collections/{id_or_slug}/subscribe")
    Observable<ResponseBean> subscribeCollection(@Path("id_or_slug") String collectionId);

    @GET("v5/tasks/status")
    Observable<TodayMissionsRespModel> getTodayMissionsStatus();

    /**
     * The types list is repeated as types[] entries, and a null list is left out; the page and
     * count ints are always sent.
     */
    @GET("v2/users/{id}/subscriptions")
    Observable<List<CollectionAndNotebookListRsp>> getUserSubscriptions(@Path("id") String id,
                                                                        @Query("types[]") List<String> notebooks,
                                                                        @Query("page") int page,
                                                                        @Query("count") int count);

    /**
     * Function cards are addressed by type string: this reads info, getFunctionCardQuantity reads
     * the user's quantity, and createFreeNote buys one.
     */
    @GET("v5/function_cards/{cardType}/info")
    Observable<FunctionCardInfoModel> getFunctionCardInfo(@Path("cardType") String cardType);

    /** getFunctionCardInfo under the name the editor asks for the timing-publish card with */
    @GET("v5/function_cards/{cardType}/info")
    Observable<FunctionCardInfoModel> getTimingPublishInfo(@Path("cardType") String cardType);

    @GET("v5/widgets/daily_activity")
    Observable<DailyActivityStatusModel> getDailyActivityStatus();

    /**
     * Booleans are sent as the text true or false; paid is a String, so passing null leaves it out
     * instead of forcing a value.
     */
    @GET("v2/write/notes")
    Observable<List<CommonNote>> getWriteNotes(@Query("all") boolean queryAll,
                                               @Query("shared") boolean queryShared,
                                               @Query("page") int page,
                                               @Query("count") int count,
                                               @Query("paid") String isPaid);

    /**
     * Adds add_directly as true or false next to the paging values; the Content-Type header is
     * fixed on a bodyless GET.
     */
    @GET("v2/notes/{id}/collections")
    @Headers("Content-Type: application/json")
    Observable<List<Collection>> getNoteCollectionsAddDirectly(@Path("id") String noteId,
                                                               @Query("add_directly") boolean isAddDirectly,
                                                               @Query("page") int page,
                                                               @Query("count") int count);

    /**
     * Paging for this list goes in a JSON body through a POST rather than in query parameters as
     * in most list calls here.
     */
    @POST("v2/subscriptions/featured_collections")
    Observable<List<SubjectRespModel>> getFeaturedCollections(@Body CommonListReqModel commonListReqModel);

    /**
     * max_id is a long cursor that is always sent; the type reuses the subscriptions bean of
     * FollowedSerialRespModel.
     */
    @GET("v3/my/free_books")
    Observable<List<FollowedSerialRespModel.SubscriptionsBean>> getMyFreeBooks(@Query("max_id") long maxId);

    /**
     * Subscriptions by the time they were last viewed, those viewed before the cursor.
     */
    @GET("v3/my/viewed_subscriptions")
    Observable<List<FollowedSerialRespModel.SubscriptionsBean>> getViewedSubscriptions(@Query("max_viewed_at") long cursor);

    /**
     * Plain page/count paging; both ints go into the query string even when zero.
     */
    @GET("v2/subscriptions/recommended_collections")
    @Headers("Content-Type: application/json")
    Observable<List<SpecialTopic>> getRecommendSubjects(@Query("page") int page,
                                                             @Query("count") int count);

    /**
     * The role goes in the query parameter literally named "as"; a null role omits it.
     */
    @GET("v2/users/{id}/collections")
    Observable<List<UserCollection>> getUserCollections(@Path("id") String userId,
                                                        @Query("as") String role,
                                                        @Query("page") int page,
                                                        @Query("count") int count);

    @GET("v5/merchandises/{slug}")
    Observable<MerchandisesInfo> getMerchandisesInfo(@Path("slug") String merchandiseId);

    /**
     * followType fills a whole path segment, so the string chooses the list; "following" gives the
     * same URL that getUserFollowing builds. The map must not hold null values.
     */
    @GET("v1/users/{userId}/{followType}")
    Observable<List<UserRB>> getUserFollowList(@Path("userId") String userId,
                                               @Path("followType") String followType,
                                               @QueryMap Map<String, String> params);

    /**
     * All search terms and paging come from the map; Retrofit rejects a null map or null value
     * with IllegalArgumentException.
     */
    @GET("v2/search/collections")
    Observable<List<Collection>> searchCollections(@QueryMap Map<String, Object> params);

    /**
     * 获取当前可用 OTP channel
     *
     * @return 当前可用的 otp channel
     */
    @GET("v2/my/otp/valid_channels")
    Observable<ValidChannel> getValidOtpChannels();

    /**
     * 获取推荐关注用户列表
     *
     * @param seenIds     已经被看到的用户id数组
     * @param queryParams 其他查询参数
     */
    @GET("v2/recommendations/users")
    Observable<List<RecommendUserResponse>> getRecommendedUsers(@Query("seen_ids[]") List<String> seenIds,
                                                                @QueryMap Map<String, Object> queryParams);

    /**
     * Returns the signed-in user when token and code pass; the form carries both fields, and a
     * null one is omitted.
     */
    @FormUrlEncoded
    @POST("v3/two_factor_auth")
    Observable<UserRB> verifyTwoFactorAuth(@Field("token") String authToken,
                                           @Field("code") String verifyCode);

    /**
     * The flow URL can be absolute or relative to the base URL, and page, count and seen_ids are
     * appended to whatever query it already has. seen_ids is one string here, not a repeated
     * array.
     */
    @GET
    Observable<List<Flow>> getFlowListByUrl(@Url String flowUrl,
                                            @Query("page") int page,
                                            @Query("count") int count,
                                            @Query("seen_ids") String seenIds);

    @GET("v3/my/configurable_settings")
    Observable<List<SettingsConfigModelResp>> getConfigurableSettings();

    /**
     * All three settings travel as strings, so the caller formats amount and enabled; any null
     * argument is dropped from the form.
     */
    @FormUrlEncoded
    @PUT("v2/mine/reward_setting")
    Observable<ResponseBean> updateRewardSetting(@Field("enabled") String enabled,
                                                 @Field("default_amount") String amount,
                                                 @Field("description") String description);

    /**
     * The placeholder is named notebookId but is filled with the userId parameter, giving
     * v1/users/<userId>/notebooks.
     */
    @GET("v1/users/{notebookId}/notebooks")
    Observable<List<Notebook>> getUserNotebooks(@Path("notebookId") String userId,
                                                @Query("page") int page,
                                                @Query("count") int count);

    /**
     * The three chat message calls hit the same URL and differ only in the cursor they add: none
     * here, since_timestamp in the next, max_timestamp in the last.
     */
    @GET("v5/my/chat_messages")
    Observable<List<ChatMessage>> getChatMessages(@Query("opposite_user_id") long toUid,
                                                  @Query("count") int i);

    /**
     * Adds since_timestamp to the same opposite_user_id and count query as getChatMessages.
     */
    @GET("v5/my/chat_messages")
    Observable<List<ChatMessage>> getChatMessagesSince(@Query("opposite_user_id") long toUid,
                                                       @Query("count") int i,
                                                       @Query("since_timestamp") long mLastChatTimeStamp);

    /**
     * Adds max_timestamp to the same opposite_user_id and count query as getChatMessages.
     */
    @GET("v5/my/chat_messages")
    Observable<List<ChatMessage>> getChatMessagesBefore(@Query("opposite_user_id") long toUid,
                                                        @Query("count") int i,
                                                        @Query("max_timestamp") long mFirstChatTimeStamp);

    @GET("v3/my/check_publish_note_state")
    Observable<CheckPublishNoteStateModel> checkPublishNoteState();

    /**
     * The boolean parameter usePrefetchedData is sent under the query name refresh;
     * getBannerObservable builds the identical request, and a null extraId is omitted.
     */
    @GET("v2/admin_banners")
    Observable<List<BannerRB>> getBanners(@Query("section") String section,
                                               @Query("refresh") boolean usePrefetchedData,
                                               @Query("extra_id") String extraId);

    /**
     * getBanners under the name the serial channel uses.
     */
    @GET("v2/admin_banners")
    Observable<List<BannerRB>> getBannerObservable(@Query("section") String section,
                                               @Query("refresh") boolean usePrefetchedData,
                                               @Query("extra_id") String extraId);

    /**
     * The hobby keys repeat as keys[] next to the map entries; getSubjectRecommendUsers builds the
     * same request.
     */
    @GET("v4/subscriptions/hobbies/users")
    Observable<List<RecommendUserResponse>> getHobbyRecommendUsers(@Query("keys[]") List<String> hobbyKeys,
                                                                   @QueryMap Map<String, Object> params);

    /**
     * The new user's "follow recommended authors" step: the recommended authors among these users, those
     * recommended by the editors (seen ones left out) and those of the chosen subjects; params hold page/count.
     */
    @GET("v2/recommendations/users")
    Observable<List<RecommendUserResponse>> getRecommendUsersByIds(@Query("ids[]") List<String> ids,
                                                                   @QueryMap Map<String, Object> params);

    /**
     * Same URL and parameter shape as getRecommendedUsers: seen ids repeat as seen_ids[] and the
     * map adds the rest.
     */
    @GET("v2/recommendations/users")
    Observable<List<RecommendUserResponse>> getEditorRecommendUsers(@Query("seen_ids[]") List<String> seenIds,
                                                                    @QueryMap Map<String, Object> params);

    @GET("v4/subscriptions/hobbies/users")
    Observable<List<RecommendUserResponse>> getSubjectRecommendUsers(@Query("keys[]") List<String> subjectKeys,
                                                                     @QueryMap Map<String, Object> params);

    /**
     * Follows all these users at once; source (where the follows come from) is left out when null, as the
     * new-user step sends it.
     */
    @FormUrlEncoded
    @POST("v2/users/follow_in_batch")
    Observable<Object> followUsers(@Field("ids[]") List<String> userIds, @Field("source") String source);

    /**
     * order_by is free text; passing null leaves ordering to the server's default because the
     * parameter is omitted.
     */
    @GET("v2/collections/{id}/notes")
    Observable<List<CollectArticleRB>> getCollectionNotes(@Path("id") String id,
                                                          @Query("page") int page,
                                                          @Query("count") int count,
                                                          @Query("order_by") String orderBy);

    @GET("v3/books/{id}/note_audios")
    Observable<List<AudioModel>> getBookNoteAudios(@Path("id") long bookId);

    /**
     * The map's entries become query parameters; its declared type is HashMap, so callers must
     * pass that class or a subclass.
     */
    @GET("v3/recommend_collections")
    Observable<List<HomeRecommendCollectionRsp>> getRecommendCollections(@QueryMap HashMap<String, String> params);

    @GET("v4/search")
    Observable<SearchingResult> searchQuery(@Query("q") String query);

    @GET("v2/blacklists")
    Observable<List<CommonUser>> getBlacklist(@QueryMap Map<String, Object> options);

    /**
     * Seen note ids are passed as one pre-built string under seen_ids, the same shape
     * getRecommendFlows uses.
     */
    @GET("v3/hot_notes")
    Observable<List<Flow>> getHotNotes(@Query("page") int page,
                                       @Query("count") int count,
                                       @Query("seen_ids") String seenNoteIds);

    @GET("v5/ad_display_setting")
    Observable<ADSettingModel> getAdDisplaySetting();

    /**
     * group_by picks how countries are grouped; the list decodes into CountrySpell entries.
     */
    @GET("v2/countries")
    @Headers("Content-Type: application/json")
    Observable<List<CountrySpell>> getCountries(@Query("group_by") String groupType);

    /**
     * Like getNotebookNotes but under the v2 write path and with the all flag, which is always
     * sent as true or false.
     */
    @GET("v2/write/notebooks/{id}/notes")
    Observable<List<Note>> getWriteNotebookNotes(@Path("id") String notebookId,
                                                 @Query("page") int page,
                                                 @Query("count") int count,
                                                 @Query("order_by") String orderBy,
                                                 @Query("all") boolean all);

    /**
     * Each array element becomes a separate include_types[] parameter; an empty array sends none.
     */
    @GET("v2/feeds/updated_users")
    Observable<UpdateUserResponse> getUpdatedUsers(@Query("include_types[]") String[] categories);

    @GET("v3/author/notes/{id}/preview")
    Observable<ResponseBody> getAuthorNotePreview(@Path("id") long articleId);

    /**
     * Secure session calls go together: this reads whether a session is active,
     * sendSecureSessionCode sends a code over a channel, and activateSecureSession posts the code.
     */
    @GET("v2/secure_session/active")
    Observable<SecureActive> getSecureSessionActive();

    /**
     * The CPU architecture string is sent as cpu_arch so the reply can match the device.
     */
    @GET("v1/admin/xwcore")
    Observable<EditorV14Info> getEditorV14Info(@Query("cpu_arch") String cpuArch);

    @GET("v2/admin/app_release")
    @Headers("Content-Type: application/json")
    Observable<AppReleaseInfo> getAppRelease();

    /**
     * The form key sns[public] is a literal field name in bracket notation; the visible value is
     * sent as given.
     */
    @FormUrlEncoded
    @PUT("v2/sns/{id}")
    Observable<UpdateSnsVisibleResponse> updateSnsVisibility(@Path("id") String id,
                                                             @Field("sns[public]") String visible);

    /**
     * Query parameters are added in parameter order, so the map entries come before the repeated
     * include_types[] entries in the URL.
     */
    @GET("v3/users/{userId}/activities")
    Observable<List<Flow>> getUserActivities(@Path("userId") String userId,
                                             @QueryMap Map<String, Object> params,
                                             @Query("include_types[]") List<String> typeIds);

    /**
     * Leading slash: resolves from the host root, skipping any path prefix on the base URL.
     */
    @GET("/v5/books/selection")
    Observable<SerialList> getBookSelection(@Query("type") String specialSlug);

    /**
     * getHobbyCategories builds the identical request.
     */
    @GET("v3/subscriptions/hobbies")
    Observable<List<HobbyModel>> getHobbies();

    /**
     * getHobbies under the name the new-user screens use.
     */
    @GET("v3/subscriptions/hobbies")
    Observable<List<HobbyModel>> getHobbyCategories();

    /**
     * PUTs the old and new password model as JSON to v2/mine/reset_password; the code-based reset
     * uses v2/passwords/reset instead.
     */
    @PUT("v2/mine/reset_password")
    Observable<ResponseBean> resetPassword(@Body UpdatePasswordRequestModel bodyInfo);

    /**
     * PUTs one boolean form field and decodes the reply into the same type getMySettings returns.
     */
    @FormUrlEncoded
    @PUT("v3/my/settings")
    Observable<MySettingsResponse> updateMySettings(@Field("enable_find_by_phone") boolean enableFindByPhone);

    @GET("v3/paid_books/books/{notebookId}/first_free_note")
    Observable<FreeNoteResp> getFirstFreeNote(@Path("notebookId") long noteBookId);

    /**
     * category_id and page are both primitives and always sent.
     */
    @GET("v5/books/lists")
    Observable<BookCategoryModel> getBookLists(@Query("category_id") long category_id,
                                               @Query("page") int page);

    /**
     * Recycle bin notes: this lists them, deleteNoteInRecycleBinComplete removes one and
     * restoreNoteFromRecycleBin brings it back.
     */
    @GET("v2/recycle/notes")
    Observable<List<RecyclerNoteRsp>> getRecycleNotes(@Query("page") int page,
                                                      @Query("count") int count);

    /**
     * The reply is returned as a String rather than a model, so the caller parses it; the map
     * entries are appended after the path.
     */
    @GET("v2/trending/daily?")
    Observable<String> getDailyTrending(@QueryMap Map<String, String> params);

    @GET("v4/search/top_notes")
    Observable<List<Flow>> getTopNotes();

    /**
     * Lists discover sub types filtered by state; selectDiscoverSubTypes posts the chosen ids
     * back.
     */
    @GET("v5/discover/sub_types")
    Observable<List<SubjectModel>> getDiscoverSubTypes(@Query("state") String state);

    /**
     * triggerByReturn and typeId are boxed Integers, so null leaves them out, while the int page
     * and count are always sent.
     */
    @GET("v5/discover")
    @Headers("Content-Type: application/json")
    Observable<List<Flow>> getRecommendFlows(@Query("page") int page,
                                            @Query("count") int count,
                                            @Query("seen_ids") String seenNoteIds,
                                            @Query("trigger_by_return") Integer triggerByReturn,
                                            @Query("type_id") Integer typeId);

    /**
     * Same parameters as getRecommendFlows but against the v5/discover/recommend path.
     */
    @GET("v5/discover/recommend")
    @Headers("Content-Type: application/json")
    Observable<List<Flow>> getPersonalizedRecommendFlows(@Query("page") int page,
                                                     @Query("count") int count,
                                                     @Query("seen_ids") String seenNoteIds,
                                                     @Query("trigger_by_return") Integer triggerByReturn,
                                                     @Query("type_id") Integer typeId);

    /**
     * Lists the user's own submissions filtered by state; getCollectionSubmissions reads a single
     * collection's submissions instead.
     */
    @GET("v2/mine/collection_submissions")
    Observable<List<UnHandledCollection>> getCollectionSubmissionsByState(@Query("state") String state,
                                                                          @Query("page") int page,
                                                                          @Query("count") int count);

    @GET("v3/mobile_app/templates/private_note")
    Observable<BaseTemplateRespModel> getPrivateNoteTemplate();

    /**
     * The value named editorId fills the collection's id_or_slug segment.
     */
    @GET("v2/collections/{id_or_slug}/editors")
    @Headers("Content-Type: application/json")
    Observable<List<UserRB>> getCollectionEditors(@Path("id_or_slug") String editorId,
                                                  @Query("page") int page,
                                                  @Query("count") int count);

    @GET("v3/mobile_app/templates/note")
    Observable<BaseTemplateRespModel> getNoteTemplate();

    /**
     * Leading slash: resolved from the host root.
     */
    @GET("/v4/admin/flow_ads/settings")
    Observable<VendorAdSetting> getVendorAdSetting();

    @GET("v2/notes/{id}/submissions")
    Observable<NoteSubmissionRecord> getNoteSubmissions(@Path("id") String id);

    @GET("v2/notes/{id}/current_user_collections")
    Observable<List<Collection>> getCurrentUserCollections(@Path("id") String noteId,
                                                           @Query("page") int page,
                                                           @Query("count") int count);

    /**
     * Reads how many cards of the given type the user holds, on the v5/user_function_cards path.
     */
    @GET("v5/user_function_cards/{cardType}/quantity")
    Observable<FunctionCardModel> getFunctionCardQuantity(@Path("cardType") String cardType);

    /**
     * Public notebook notes on the v2 path; order_by is omitted when null.
     */
    @GET("v2/notebooks/{id}/notes")
    Observable<List<Note>> getNotebookNotes(@Path("id") String notebookId,
                                            @Query("page") int page,
                                            @Query("count") int count,
                                            @Query("order_by") String orderBy);

    /**
     * Same URL as getSimpleNotebookNotes; the all flag comes from the isPublished parameter here
     * and is decoded into chapter models.
     */
    @GET("v1/write/notebooks/{id}/notes")
    Observable<List<ChapterRespModel>> getNotebookChapters(@Path("id") String bookId,
                                                           @Query("page") int page,
                                                           @Query("count") int count,
                                                           @Query("all") boolean isPublished);

    /**
     * Same request shape as getNotebookChapters with lighter SimpleNoteBookResp models; all is
     * always sent.
     */
    @GET("v1/write/notebooks/{id}/notes")
    Observable<List<SimpleNoteBookResp>> getSimpleNotebookNotes(@Path("id") String noteBookId,
                                                                @Query("page") int page,
                                                                @Query("count") int count,
                                                                @Query("all") boolean isAll);

    /**
     * Filters a user's collections by note_id on the v1 path; a null noteId omits the filter.
     */
    @GET("v1/users/{id}/collections")
    Observable<List<Collection>> getUserCollectionsByNote(@Path("id") String userId,
                                                          @Query("note_id") String noteId,
                                                          @Query("page") int page,
                                                          @Query("count") int count);

    /**
     * The map supplies every query parameter and is appended after the path.
     */
    @GET("v2/subscriptions/notes?")
    Observable<List<Note>> getSubscriptionNotes(@QueryMap HashMap<String, String> params);

    /**
     * Fetches a caller-built URL; a relative value resolves against the base URL and an absolute
     * one replaces it.
     */
    @GET
    Observable<List<DefaultEntity>> getDefaultEntities(@Url String url);

    /**
     * Same as getDefaultEntities but decoded into the senior entity type.
     */
    @GET
    Observable<List<DefaultSeniorEntity>> getDefaultSeniorEntities(@Url String url);

    /**
     * Map entries become form fields and attachment ids repeat as attachment_ids[];
     * getFeedbackUploadTokens supplies upload tokens for a given attachment count.
     */
    @FormUrlEncoded
    @POST("v2/app_feedbacks")
    Observable<ResponseBean> submitAppFeedback(@FieldMap Map<String, Object> params,
                                               @Field("attachment_ids[]") List<String> attachmentIds);

    /**
     * Reads a flow list from a caller-built URL with no added parameters.
     */
    @GET
    Observable<List<Flow>> getFlowList(@Url String url);

    /**
     * Approving takes only the submission id in the path and sends an empty body;
     * declineCollectionSubmission adds form fields.
     */
    @POST("v1/collection_submissions/{submissionId}/approve")
    Observable<ResponseBean> approveCollectionSubmission(@Path("submissionId") String submissionId);

    /**
     * Returns the raw buffered body, so the caller reads the answer itself.
     */
    @GET("v3/my/can_publicize_note")
    Observable<ResponseBody> checkCanPublicizeNote();

    /**
     * Leading slash, like uploadContacts: lists registered users among uploaded contacts, one page
     * at a time.
     */
    @GET("/v3/my/phonebooks/contact_users")
    Observable<List<RegistedContactModel>> getRegisteredContacts(@Query("page") int page);

    @GET("v5/my/avatar_widgets")
    Observable<UserAvatarWidgetModel> getAvatarWidgets();

    @GET("v3/search/suggest")
    Observable<SearchSuggestModel> getSearchSuggest(@Query("q") String shortSuggestKey);

    @GET("v1/admin/notice")
    Observable<List<AppNoticeResp>> getAdminNotices();

    /**
     * Leading slash: resolved from the host root.
     */
    @GET("/v5/hydra")
    Observable<ABSetting> getHydraABSetting();

    /**
     * Polls an order by its guid; the same guid fills the pay paths further down.
     */
    @GET("v2/orders/{guid}/status")
    Observable<OrderStatusRespModel> getOrderStatus(@Path("guid") String guid);

    /**
     * Posts the same three form fields as getOrder but to v2/charges; nulls are omitted.
     */
    @FormUrlEncoded
    @POST("v2/charges")
    Observable<OrderInfoModel> getCharge(@Field("id") String id, @Field("type") String type,
                                         @Field("platform") String platform);

    /**
     * Creates an order from id, type and platform fields on v2/orders.
     */
    @FormUrlEncoded
    @POST("v2/orders")
    Observable<OrderInfoModel> getOrder(@Field("id") String id, @Field("type") String type,
                                        @Field("platform") String platform);

    /**
     * Returns a Call, so nothing is sent until the caller executes or enqueues it; the body is
     * written as given, with its own media type.
     */
    @POST
    Call<ResponseBody> postRawBody(@Url String url, @Body RequestBody body);

    @GET("v2/my/background_image/upload_token")
    Observable<BackgroundCoverModel> getBackgroundImageUploadToken();

    @GET("v3/my/notes/search")
    Observable<List<FlowSearch>> searchMyNotes(@QueryMap Map<String, Object> params);

    @GET("v3/my/can_comment_with_image")
    Observable<CanUsePicCommentModel> getCanUsePicComment();

    @GET("/v4/my/nickname/change_status")
    Observable<ChangeStatus> getNicknameChangeStatus();

    /**
     * setWalletSetting PUTs this same WalletSetting type back to this path as JSON.
     */
    @GET("v2/wallet/setting")
    Observable<WalletSetting> getWalletSetting();

    @GET("v3/my/jsb_reward_setting")
    Observable<RewardShellResp> getRewardShellSetting();

    @GET
    Observable<List<Note>> getNotesByUrl(@Url String url);

    /**
     * Identical to checkNeedWalletPassword: the long amount is always sent as a query parameter.
     */
    @GET("v2/wallet/need_wallet_password")
    @Headers("Content-Type: application/json")
    Observable<NeedWalletPassword> getNeedWalletPassword(@Query("amount") long depositAmount);

    @GET("v2/wallet/need_wallet_password")
    @Headers("Content-Type: application/json")
    Observable<NeedWalletPassword> checkNeedWalletPassword(@Query("amount") long depositAmount);

    /**
     * Paged list of paid articles the user bought.
     */
    @GET("v3/my/paid_notes/purchased")
    Observable<List<MinePaidArticleModel>> getMyPurchasedPaidArticles(@Query("page") int page,
                                                                      @Query("count") int count);

    /**
     * All paging and filters come from the map, which must not hold null values.
     */
    @GET("v3/my/submitted_collections/recent")
    Observable<List<MyRecentlySubmittedCollectionsListResp>> getRecentSubmittedCollections(
            @QueryMap Map<String, Object> params);

    /**
     * Identical to getCollectionRecommendedUsers: collection ids repeat as collection_ids[] before
     * the map entries.
     */
    @GET("v2/collection_recommended_users")
    Observable<List<UserRB>> getRecommendedUsersForCollections(
            @Query("collection_ids[]") List<String> collectionIds,
            @QueryMap Map<String, Object> params);

    /**
     * Lists pending collections; the Content-Type header is fixed on this bodyless GET.
     */
    @GET("v2/collections/pending")
    @Headers("Content-Type: application/json")
    Observable<List<SubmissionCollection>> getPendingCollections(@Query("page") int page,
                                                                 @Query("count") int count);

    /**
     * Disliked authors: add and remove each post one user_id field, and getDislikedAuthors lists
     * them with map options.
     */
    @FormUrlEncoded
    @POST("v3/disliked_authors/remove")
    Observable<ResponseBean> removeDislikedAuthor(@Field("user_id") String userId);

    @GET("v3/disliked_authors")
    Observable<List<CommonUser>> getDislikedAuthors(@QueryMap Map<String, Object> options);

    @FormUrlEncoded
    @POST("v3/disliked_authors/add")
    Observable<ResponseBean> addDislikedAuthor(@Field("user_id") String userId);

    @GET("v2/mine/reading_ranking")
    Observable<ReadRankRB> getReadingRanking();

    /**
     * History entries come from a String map; clearViewedHistory and removeViewedHistory edit this
     * history.
     */
    @GET("v2/mine/viewed_history")
    Observable<List<HistoryRB>> getViewedHistory(@QueryMap Map<String, String> options);

    /**
     * A bodyless POST that clears all history; clearBrowsingHistory builds the same request.
     */
    @POST("v3/viewed_history/clear")
    Observable<Object> clearViewedHistory();

    @POST("v3/viewed_history/clear")
    Observable<Object> clearBrowsingHistory();

    /**
     * Each note id repeats as a note_ids[] field; deleteBrowsingHistory is the same request under
     * another name.
     */
    @FormUrlEncoded
    @POST("v3/viewed_history/remove")
    Observable<Object> removeViewedHistory(@Field("note_ids[]") List<Long> noteIds);

    /** removeViewedHistory under the name the history page calls */
    @FormUrlEncoded
    @POST("v3/viewed_history/remove")
    Observable<Object> deleteBrowsingHistory(@Field("note_ids[]") List<Long> noteIds);

    /**
     * Removes the bound phone number with a DELETE that has no body.
     */
    @DELETE("v2/my/mobile_number")
    Observable<ResponseBean> deleteMobileNumber();

    /**
     * PUT v1/users/{id} is shared by several calls that differ only in body: nickname, homepage
     * and intro forms, a JSON UserUpdateRequest and a multipart avatar.
     */
    @FormUrlEncoded
    @PUT("v1/users/{id}")
    Observable<UserRB> updateNickname(@Path("id") String userId,
                                      @Field("nickname") String nickName);

    /**
     * Leading slash: the account DELETE resolves from the host root.
     */
    @DELETE("/v5/my/account")
    @Headers("Content-Type: application/json")
    Observable<ResponseBean> deleteAccount();

    @GET("v5/real_name_auth/auth_info")
    Observable<SignStateModel> getRealNameAuthInfo();

    @GET("v5/widgets/author_info")
    Observable<UserRB> getAuthorInfoWidget();

    @GET
    @Streaming
    Call<ResponseBody> streamFileFromUrl(@Url String fileUrl);

    /**
     * Removes a follower of the signed-in user by id with a bodyless DELETE.
     */
    @DELETE("v2/my/followers/{id}")
    Observable<ResponseBean> removeFollower(@Path("id") String userId);

    /**
     * Same URL as getWriteNotebooks, decoded into RowEntity rows instead of Notebook models.
     */
    @GET("v2/write/notebooks")
    Observable<List<RowEntity>> getNotebookRows(@Query("page") int page,
                                                @Query("count") int count);

    @GET("v2/write/notebooks")
    Observable<List<Notebook>> getWriteNotebooks(@Query("page") int page,
                                                 @Query("count") int count);

    /**
     * The v2 wallet balance; getWalletInfo reads v3/wallet into a different model.
     */
    @GET("v2/wallet")
    Observable<JianShuBalanceResponse> getWalletBalance();

    @GET("v3/my/info")
    Observable<UserRB> getMyInfo();

    /**
     * Promotions for a whole paid book; getNotePromotions reads them for a single paid note.
     */
    @GET("v3/paid_books/books/{noteBookId}/promotions")
    Observable<List<CouponRespModel>> getPaidBookPromotions(@Path("noteBookId") long noteBookId);

    /**
     * PUTs arbitrary notebook fields as a form; the map must not contain null values.
     * renameNotebook PUTs the same path with notebook[name].
     */
    @FormUrlEncoded
    @PUT("v1/write/notebooks/{id}")
    Observable<ResponseBean> saveNoteDetail(@Path("id") long notebookId, @FieldMap HashMap<String, String> params);

    @DELETE("v1/write/notebooks/{notebookId}")
    @Headers("Content-Type: application/json")
    Observable<ResponseBean> deleteNotebook(@Path("notebookId") String notebookId);

    /**
     * Reads one user by id; a null id throws before any request is made.
     */
    @GET("v2/users/{id}")
    Observable<UserRB> getUserById(@Path("id") String id);

    /**
     * Asks for a secure session code over the given channel; the code then goes to
     * activateSecureSession.
     */
    @FormUrlEncoded
    @POST("v2/secure_session/send_code")
    Observable<ResponseBean> sendSecureSessionCode(@Field("channel") String channel);

    @FormUrlEncoded
    @POST("v2/secure_session/activate")
    Observable<ResponseBean> activateSecureSession(@Field("code") String code);

    /**
     * The keyword fills a path segment, so the category is chosen by that string.
     */
    @GET("v3/toutiao_book/categories/{keyword}/books")
    Observable<List<SerialRespModel>> getCategoryBooks(@Path("keyword") String keyword,
                                                       @Query("page") int page);

    /**
     * The noteId parameter fills the book id path segment, and the slug parameter is sent as the
     * note_id field.
     */
    @FormUrlEncoded
    @POST("v3/paid_books/books/{id}/share")
    Observable<PaidBooksShareUUIDResp> sharePaidBook(@Path("id") String noteId,
                                                     @Field("note_id") String slug);

    /**
     * searchRecommendReceivers adds a q term to this same path, under /search.
     */
    @GET("v3/notes/{id}/recommend_receivers")
    Observable<List<UserRB>> getRecommendReceivers(@Path("id") long recommendBookId,
                                                   @Query("page") int page,
                                                   @Query("count") int count);

    @GET("v3/app_ads/type1/settings")
    Observable<List<YuxiAdModel>> getYuxiAdSettings();

    /**
     * The map holds the reward fields and the user id is an int path value; rewardUser and
     * rewardUserByBalance build the identical request.
     */
    @FormUrlEncoded
    @POST("v3/users/{userId}/rewards")
    Observable<OrderInfoModel> giveReward(@FieldMap HashMap<String, String> params,
                                          @Path("userId") int userId);

    /** giveReward under the names the reward screens call */
    @FormUrlEncoded
    @POST("v3/users/{userId}/rewards")
    Observable<OrderInfoModel> rewardUser(@FieldMap HashMap<String, String> params,
                                          @Path("userId") int userId);

    /**
     * Same request as giveReward under another name.
     */
    @FormUrlEncoded
    @POST("v3/users/{userId}/rewards")
    Observable<OrderInfoModel> rewardUserByBalance(@FieldMap HashMap<String, String> params,
                                                   @Path("userId") int userId);

    /** giveJsbReward (paid in shells) under the name the reward screen calls */
    @FormUrlEncoded
    @POST("v3/users/{userId}/jsb_rewards")
    Observable<OrderInfoModel> rewardUserByShell(@FieldMap HashMap<String, String> params,
                                                 @Path("userId") int userId);

    /** the order for rewarding a note */
    @FormUrlEncoded
    @POST("v2/notes/{id}/rewards")
    Observable<OrderInfoModel> rewardNote(@Path("id") String noteId, @Field("amount") long amount,
                                          @Field("message") String message);

    /** the order for a coupon product, by its slug (as createOrder) */
    @FormUrlEncoded
    @POST("/v5/orders")
    Observable<OrderInfoModel> buyCoupon(@Field("slug") String slug);

    /** createOrder under the name the reward screen calls */
    @FormUrlEncoded
    @POST("/v5/orders")
    Observable<OrderInfoModel> createProductOrder(@Field("slug") String slug);

    /**
     * Same as createOrder: one slug field posted to /v5/orders from the host root.
     */
    @FormUrlEncoded
    @POST("/v5/orders")
    Observable<OrderInfoModel> purchaseProduct(@Field("slug") String slug);

    /** sets the wallet's pay password, sent encrypted under the timestamp */
    @FormUrlEncoded
    @PUT("v2/wallet/password")
    Observable<ResponseBean> setPayPassword(@Header("X-Timestamp") String timestamp,
                                            @Field("password") String password);

    /**
     * A bodyless POST that claims the lending reward and returns the result model.
     */
    @POST("v5/fp/lending_jsd/receive")
    Observable<ReceiveJSDModel> receiveJsd();

    /**
     * Asks for a fresh captcha for the given id; the path segment refreshRequest is literal.
     */
    @POST("v2/captcha/{id}/refreshRequest")
    Observable<GeeTestCaptchaEntity> refreshCaptcha(@Path("id") String id);

    /**
     * Creates an order for a product slug; buyCoupon, createProductOrder and purchaseProduct send
     * the same request.
     */
    @FormUrlEncoded
    @POST("/v5/orders")
    Observable<OrderInfoModel> createOrder(@Field("slug") String slug);

    /**
     * The amount is sent as a string and remark is omitted when null; payJsbOrder pays under the
     * same /v5/jsb_orders prefix.
     */
    @FormUrlEncoded
    @POST("/v5/jsb_orders")
    Observable<OrderInfoModel> createJsbOrder(@Field("product_slug") String slug,
                                              @Field("amount") String jsbAmount,
                                              @Field("remark") String remark);

    /**
     * Reads an open order by guid; payBeiOrder and payWithBei pay it under the same
     * /v5/open_orders prefix.
     */
    @GET("/v5/open_orders/{guid}")
    Observable<BeiOrderModel> getBeiOrder(@Path("guid") String guid);

    /**
     * Theme choices come from the map, which must not hold null values.
     */
    @GET("v4/image_share_themes")
    Observable<ShareTemplateRespModel> getImageShareThemes(@QueryMap HashMap<String, String> params);

    @GET("v3/image_share_pictures")
    Observable<List<ShareArticleCoverModel>> getShareStencilCovers(@Query("note_id") String noteId);

    /**
     * A bodyless POST on the v1 write path; privatizePublishedNote is the v3 PUT form with fields.
     */
    @Headers("Content-Type: application/json")
    @POST("v1/write/notes/{id}/privatize")
    Observable<UpdatedNote> privatizeNote(@Path("id") String noteId);

    /**
     * Each filename repeats as filenames[], and the reply decodes into a map from string keys to
     * token entities.
     */
    @GET("v2/upload_images/tokens")
    Observable<Map<String, ImageTokenEntity>> getUploadImageTokens(
            @Query("filenames[]") List<String> fileNames,
            @Query("url_protocol") String urlProtocol);

    /**
     * schedule_publish_at is a long form field and is always sent.
     */
    @FormUrlEncoded
    @POST("v2/author/notes/{id}/publicize")
    Observable<UpdatedNote> schedulePublish(@Path("id") String articleId, @Field("schedule_publish_at") long scheduleDate);

    /**
     * type fills the first path segment after v4, so one method serves several comment kinds.
     */
    @GET("v4/{type}/comment_image_tokens")
    Observable<List<CommentToken>> getCommentImageTokens(@Path("type") String type,
                                                         @QueryMap Map<String, String> params);

    @GET("v3/sub_banners")
    Observable<List<SubBanneRb>> getSubBanners(@Query("section") String section,
                                                  @Query("extra_id") String categoryId);

    /**
     * The reset flow shares one request model: send_reset_code, the captcha variant under v3 and
     * the final reset each post it as JSON.
     */
    @POST("v2/passwords/send_reset_code")
    Observable<ResponseBean> sendResetCode(@Body ResetPasswordRequestModel resetPasswordRequestModel);

    /**
     * Completes a reset by posting the same model type to v2/passwords/reset.
     */
    @POST("v2/passwords/reset")
    Observable<ResponseBean> resetPasswordByCode(@Body ResetPasswordRequestModel resetPasswordRequestModel);

    @POST("v3/passwords/send_reset_code_with_geetest")
    Observable<ResponseBean> sendResetCodeWithGeetest(@Body ResetPasswordRequestModel resetPasswordRequestModel);

    /**
     * The three recommend flows take a HashMap of query parameters and differ only in path and
     * item type.
     */
    @GET("v3/flow/recommend_books")
    Observable<List<FlowRecommendItem<FlowRecommendItemBook>>> getRecommendBooksFlow(@QueryMap HashMap<String, String> params);

    @GET("v3/flow/recommend_collections")
    Observable<List<FlowRecommendItem<FlowRecommendItemCollection>>> getRecommendCollectionsFlow(@QueryMap HashMap<String, String> params);

    @GET("v3/flow/recommend_users")
    Observable<List<FlowRecommendItem<FlowRecommendItemUser>>> getRecommendUsersFlow(@QueryMap HashMap<String, String> params);

    /**
     * Book comment children take seen ids as one string, whereas getCommentChildren repeats them
     * as seen_comment_ids[] longs.
     */
    @GET("v4/book_comments/{id}/children")
    Observable<List<ArticleComment>> getBookCommentChildren(@Path("id") String id,
                                                            @Query("count") int count,
                                                            @Query("seen_ids") String seenCommentIds);

    /**
     * Seen collection ids repeat as seen_ids[] longs, while note, page and count are ordinary
     * query values.
     */
    @GET("v2/collections/to_submit/official")
    Observable<List<Collection>> getCollectionsToSubmitOfficial(@Query("note_id") String noteId,
                                                                @Query("page") int page,
                                                                @Query("count") int count,
                                                                @Query("seen_ids[]") List<Long> seenCollectionIds);

    /**
     * Posts to the same rewards path as rewardNote but with string amount and a channel field,
     * returning the raw body.
     */
    @FormUrlEncoded
    @POST("v2/notes/{id}/rewards")
    Observable<ResponseBody> payReward(@Path("id") String articleId, @Field("amount") String amount,
                                       @Field("message") String message, @Field("channel") String channelInfo);

    /**
     * Removes a bookmark with a bodyless POST; bookmarkNote is the matching add.
     */
    @POST("v1/notes/{id}/unbookmark")
    Observable<BookMarkArticleRB> unbookmarkArticle(@Path("id") String id);

    /**
     * Returns the reply as a String for the caller to parse; the map entries become the query.
     */
    @GET("v2/notes/batch?")
    Observable<String> getNotesBatch(@QueryMap Map<String, String> params);

    @GET("v2/mine/notes/for_submission")
    Observable<List<CollectionSubmitNote>> getNotesForSubmission(@QueryMap Map<String, Object> params);

    /**
     * Reads a user's reward setting into the nested RewardSetting type of Pay.
     */
    @GET("v2/users/{userId}/reward_setting")
    Observable<Pay.RewardSetting> getRewardSetting(@Path("userId") String id);

    @GET("v4/comments/{id}/children")
    Observable<List<ArticleComment>> getCommentChildren(@Path("id") String id,
                                                        @Query("count") int count,
                                                        @Query("seen_comment_ids[]") List<Long> seen_comment_ids);

    /**
     * Identical in behaviour to streamFileFromUrl: an unbuffered body on a Call the caller
     * executes and closes.
     */
    @GET
    @Streaming
    Call<ResponseBody> downloadFileStreaming(@Url String url);

    @GET
    Observable<ResponseBody> fetchUrlData(@Url String url);

    /**
     * The timestamp goes in the X-Timestamp header and the confidential value in the form; a null
     * header value is omitted rather than sent empty.
     */
    @FormUrlEncoded
    @POST("v2/orders/{guid}/pay/balance")
    Observable<ResponseBean> payWithBalance(@Header("X-Timestamp") String timestamp,
                                            @Path("guid") String guid,
                                            @Field("confidential") String confidential);

    /**
     * Pays through the channel fixed in the path with an empty body and no header; payOrder takes
     * the channel as a path value.
     */
    @POST("v2/orders/{guid}/pay/alipay")
    Observable<ResponseBody> payOrderWithAlipay(@Path("guid") String guid);

    /**
     * Pays a jsb order with the same header and confidential field pattern as payWithBalance.
     */
    @FormUrlEncoded
    @POST("/v5/jsb_orders/{guid}/pay")
    Observable<OrderInfoModel> payJsbOrder(@Header("X-Timestamp") String timestamp,
                                           @Path("guid") String guid,
                                           @Field("confidential") String confidential);

    /**
     * payWithBei builds the identical request.
     */
    @FormUrlEncoded
    @POST("/v5/open_orders/{guid}/pay")
    Observable<BeiPayBean> payBeiOrder(@Header("X-Timestamp") String timestamp,
                                       @Path("guid") String guid,
                                       @Field("confidential") String confidential);

    /** payBeiOrder under the name the shell pay screen calls */
    @FormUrlEncoded
    @POST("/v5/open_orders/{guid}/pay")
    Observable<BeiPayBean> payWithBei(@Header("X-Timestamp") String timestamp,
                                      @Path("guid") String guid,
                                      @Field("confidential") String confidential);

    /**
     * postTaskReward is the same request under another name; ad_type rides in the form with the
     * confidential value.
     */
    @FormUrlEncoded
    @POST("/v5/ad_reward/verify")
    Observable<ResponseBean> verifyAdReward(@Header("X-Timestamp") String timestamp,
                                            @Field("confidential") String confidential,
                                            @Field("ad_type") String adType);

    /**
     * verifyAdReward under the name the article screen uses when an ad unlocks a reward.
     */
    @FormUrlEncoded
    @POST("/v5/ad_reward/verify")
    Observable<ResponseBean> postTaskReward(@Header("X-Timestamp") String timestamp,
                                            @Field("confidential") String confidential,
                                            @Field("ad_type") String adType);

    /**
     * Leading slash; turnMode fills a path segment and the map supplies form fields, none of which
     * may be null.
     */
    @FormUrlEncoded
    @POST("/v5/my/push_disturb_free_setting/{turnMode}")
    Observable<ResponseBean> updatePushStatus(@Path("turnMode") String turnMode,
                                                @FieldMap Map<String, String> params);

    /**
     * Generic form of the pay calls: the channel is a path segment, with the timestamp header and
     * confidential field.
     */
    @FormUrlEncoded
    @POST("v2/orders/{guid}/pay/{channel}")
    Observable<ResponseBody> payOrder(@Header("X-Timestamp") String timestamp,
                                      @Path("guid") String guid,
                                      @Path("channel") String channel,
                                      @Field("confidential") String confidential);

    /**
     * A bodyless POST returning an auth model; the login variant below returns the same model
     * type.
     */
    @POST("v4/youzan/init_token")
    Observable<YouzanAuthModel> fetchYouzanToken();

    @GET("v3/wallet")
    Observable<WalletInfoRb> getWalletInfo();

    /**
     * Leading slash; reads one configuration entry selected by key.
     */
    @GET("/v5/confs")
    Observable<AppConfigDataModel> getAppConfig(@Query("key") String key);

    /**
     * Posts an error name as one form field.
     */
    @FormUrlEncoded
    @POST("v1/error_reports")
    Observable<ResponseBean> reportError(@Field("error") String errorName);

    @POST("v4/youzan/login")
    Observable<YouzanAuthModel> fetchYouzanLoginToken();

    @GET("v4/youzan/kdt_info")
    Observable<YouzanMallModel> getYouzanMallInfo();

    /**
     * Typed bookmarks list; getBookmarksByQuery reads the same resource as a raw String.
     */
    @GET("v2/bookmarks")
    Observable<List<Bookmark>> getBookmarks(@QueryMap Map<String, Object> params);

    @GET("v2/bookmarks?")
    Observable<String> getBookmarksByQuery(@QueryMap Map<String, String> params);

    /**
     * The book id is a long path value and the map carries the paging options.
     */
    @GET("v4/books/{id}/comments")
    Observable<List<ArticleComment>> getBookComments(@Path("id") long articleId, @QueryMap HashMap<String, Object> params);

    /**
     * Note comments with String-valued options; the map must not contain nulls.
     */
    @GET("v4/notes/{id}/comments")
    @Headers("Content-Type: application/json")
    Observable<List<ArticleComment>> getComments(@Path("id") String articleId,
                                                 @QueryMap Map<String, String> params);

    /**
     * Searches receivers for a note by q with page and count.
     */
    @GET("v3/notes/{id}/recommend_receivers/search")
    Observable<List<UserRB>> searchRecommendReceivers(@Path("id") long articleId,
                                                      @Query("q") String key,
                                                      @Query("page") int page,
                                                      @Query("count") int count);

    /**
     * Following list for a user; the same URL as getUserFollowList with "following".
     */
    @GET("v1/users/{id}/following")
    Observable<List<UserRB>> getUserFollowing(@Path("id") String userId, @QueryMap Map<String, Object> params);

    /**
     * Map fields plus image keys repeated as image_keys[]; a null key list omits the field.
     */
    @FormUrlEncoded
    @POST("v4/books/{id}/comments")
    Observable<ArticleComment> postBookComment(@Path("id") String bookId, @FieldMap Map<String, Object> params, @Field("image_keys[]") List<String> imageKeyList);

    /** a comment on a note of a paid book: content, parent_id, and the reader's access records */
    @FormUrlEncoded
    @POST("v4/notes/{id}/comments")
    Observable<ArticleComment> addComment(@Path("id") String articleId,
                                          @FieldMap Map<String, Object> params,
                                          @Field("access_info_uuids[]") List<String> accessInfoUuids);

    /**
     * Same path as addComment but with String map values and image_keys[] instead of
     * access_info_uuids[].
     */
    @FormUrlEncoded
    @POST("v4/notes/{id}/comments")
    Observable<ArticleComment> postComment(@Path("id") String articleId,
                                           @FieldMap Map<String, String> params,
                                           @Field("image_keys[]") List<String> imageKeyList);

    /**
     * The note id and gift id fill two path segments and the receiving user's id is a long form
     * field.
     */
    @FormUrlEncoded
    @POST("v3/notes/{note_id}/gifts/{gift_id}/give")
    Observable<PresentRespModel> giveGift(@Path("note_id") long articleId,
                                          @Path("gift_id") String giftId,
                                          @Field("user_id") long uId);

    /**
     * quantity and price are query parameters on a bodyless POST, e.g. note 5, quantity 2, price
     * 100 gives v3/notes/5/gifts?quantity=2&price=100.
     */
    @POST("v3/notes/{note_id}/gifts")
    Observable<BuyRespModel> buyPaidNote(@Path("note_id") long articleId,
                                         @Query("quantity") int quantity,
                                         @Query("price") long price);

    @GET("v3/notes/{note_id}/latest_gift")
    Observable<RemainGiftRespModel> getLatestGift(@Path("note_id") long articleId);

    /**
     * The path segment is spelled similary_authors; seen ids go as one string.
     */
    @GET("v3/users/{id}/similary_authors")
    Observable<List<SimilarRecommendUserModel>> getSimilarAuthors(@Path("id") long notebookUser, @Query("seen_ids") String seenIds);

    @GET("v3/paid_notes/notes/{id}/promotions")
    Observable<List<CouponRespModel>> getNotePromotions(@Path("id") long articleId);

    /**
     * Paged buyers of a paid note.
     */
    @GET("v3/paid_notes/notes/{id}/purchased_users")
    Observable<List<BoughtUser>> getNotePurchasedUsers(@Path("id") long articleId, @Query("page") int page, @Query("count") int count);

    @GET("v3/notes/{note_id}/gifts")
    Observable<List<RemainGiftRespModel>> getNoteGifts(@Path("note_id") long articleId);

    /**
     * v5 form of the badges call; getUserBadgeInfo uses v2 with the same arguments.
     */
    @GET("v5/users/{id}/badges")
    Observable<List<BadgeModel>> getBadgesOfUser(@Path("id") String userId, @QueryMap Map<String, Object> params);

    /**
     * v2 note search; searchNotes reads v4/search/notes into Flow items.
     */
    @GET("v2/search/notes")
    Observable<List<SearchNote>> searchNoteResults(@QueryMap Map<String, Object> params);

    /**
     * getNoteDetail sends the same request but returns the raw body instead of ArticleDetailModel.
     */
    @GET("v3/notes/{id}")
    @Headers("Content-Type: application/json")
    Observable<ArticleDetailModel> getArticleDetail(@Path("id") String articleId, @QueryMap Map<String, String> params);

    @GET("v3/notes/{id}")
    @Headers("Content-Type: application/json")
    Observable<ResponseBody> getNoteDetail(@Path("id") String articleId, @QueryMap Map<String, String> params);

    /**
     * PUTs to the same path as setPayPassword, but confidential is a query value, so the PUT
     * itself has an empty body.
     */
    @PUT("v2/wallet/password")
    Observable<ResponseBean> resetWalletPassword(@Header("X-Timestamp") String timestamp, @Query("confidential") String confidential);

    /**
     * Reads a signed URL for one audio by id.
     */
    @GET("v3/note_audios/{id}/signed_url")
    Observable<AudioUrlModel> getNoteAudioSignedUrl(@Path("id") long audioId);

    /**
     * The first argument is the full or relative URL; except_ids is filled from lastGroupId and
     * omitted when null.
     */
    @GET
    Observable<List<FlowGroupObject>> getFlowGroups(@Url String idsStr, @Query("except_ids") String lastGroupId);

    /**
     * v5 collection notes decoded into Flow items, with query options from the map.
     */
    @GET("v5/collections/{id}/notes")
    Observable<List<Flow>> getCollectionFlows(@Path("id") String collectionId, @QueryMap Map<String, String> params);

    @FormUrlEncoded
    @PUT("v1/write/notebooks/{id}")
    Observable<ModifyNoteBookNameEntity> renameNotebook(@Path("id") String id, @Field("notebook[name]") String name);

    /**
     * notebook_id is a query value on a bodyless POST to change_notebook.
     */
    @Headers("Content-Type: application/json")
    @POST("v2/write/notes/{id}/change_notebook")
    Observable<ResponseBean> changeNoteBook(@Path("id") String noteId, @Query("notebook_id") String notebook_id);

    /**
     * Notebook order is sent as query parameters on a POST, and the reply is read as a String.
     */
    @POST("v1/write/notebooks/{notebookId}/sequences?")
    Observable<String> updateNotebookOrderInNotebookTab(@Path("notebookId") long notebookId, @QueryMap Map<String, String> params);

    /**
     * Posts the whole notebook order as query parameters and decodes the reply as a list.
     */
    @POST("v1/write/notebooks/sequences")
    Observable<List<NotebookOrderResponse>> updateMyNotebookOrder(@QueryMap Map<String, String> params);

    /**
     * One switch_to form field toggles the default; updateSubscriptionPushByIdentity does the same
     * for one subscription.
     */
    @FormUrlEncoded
    @PUT("v2/subscriptions/push_settings/default_subscription_push")
    Observable<ResponseBean> updateDefaultSubscriptionPush(@Field("switch_to") String switch_to);

    /**
     * Paged chat list; the trailing question mark in the path is followed by page and count.
     */
    @GET("v2/chats?")
    Observable<List<Chat>> getChats(@Query("page") int page, @Query("count") int count);

    /**
     * Deletes one chat by its long id.
     */
    @DELETE("v2/chats/{chatId}?")
    Observable<ResponseBean> deleteChat(@Path("chatId") long chatId);

    /**
     * All message fields come from the map, which must not hold null values.
     */
    @POST("v2/chat_messages?")
    @FormUrlEncoded
    Observable<ChatMessage> sendChatMessage(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @PUT("v2/subscriptions/{identity}/enable_push")
    Observable<ResponseBean> updateSubscriptionPushByIdentity(@Path("identity") String identity, @Field("switch_to") String switch_to);

    /**
     * Sign-in fields come wholly from the map; the reply is the signed-in user.
     */
    @FormUrlEncoded
    @POST("v2/users/sign_in_with_sns?")
    Observable<UserRB> signInWithSns(@FieldMap Map<String, String> params);

    /**
     * The v3 form posts the phone and code as two named fields; the v2 variant below takes a map.
     */
    @FormUrlEncoded
    @POST("v3/users/sign_in_with_sms_code")
    Observable<UserRB> loginBySmsCode(@Field("mobile_number") String phone, @Field("code") String otp_code);

    /**
     * v2 sign-in by SMS code with every field from the map.
     */
    @FormUrlEncoded
    @POST("v2/users/sign_in_with_sms_code?")
    Observable<UserRB> signInWithSmsCodeForm(@FieldMap Map<String, String> params);

    /**
     * Account sign-in with captcha data serialized as JSON.
     */
    @POST("v3/users/sign_in")
    Observable<UserRB> signIn(@Body SendAccountWithGeetestReqModel accountWithGeetestReqModel);

    @POST("v3/mobile_phone/transfer")
    Observable<ResponseBean> transferMobilePhone(@Body BindPhoneNumberRequestModel bindPhoneModel);

    /**
     * Asks for a phone code with a JSON model; the captcha variant below posts a different model
     * to its own path.
     */
    @POST("v3/mobile_phone/send_code")
    Observable<ResponseBean> sendMobilePhoneCode(@Body GetMobilePhoneCodeRequestModel model);

    @POST("v3/mobile_phone/send_code_with_geetest")
    Observable<ResponseBean> sendCodeWithGeetest(@Body SendCodeWithGeetestReqModel bindPhoneModel);

    /**
     * Posts process_id and token fields to finish a one-tap login.
     */
    @FormUrlEncoded
    @POST("v3/users/geetest_one_login")
    Observable<UserRB> loginByGeetestOneLogin(@Field("process_id") String processID, @Field("token") String token);

    /**
     * Users from a caller-built URL.
     */
    @GET
    Observable<List<UserRB>> getUserListByUrl(@Url String url);

    /**
     * Reads a book comment conversation; getNoteCommentConversation is the note comment form.
     */
    @GET("v4/book_comments/{id}/conversation")
    Observable<ArticleComment> getCommentConversation(@Path("id") String articleId, @Query("count") int count);

    /**
     * The collection is addressed by id or slug.
     */
    @DELETE("v2/collections/{id_or_slug}")
    Observable<ResponseBean> deleteCollection(@Path("id_or_slug") String id_or_slug);

    /**
     * user_id is a query value on an otherwise empty POST; removeCollectionEditor is the DELETE
     * counterpart with the same query.
     */
    @POST("v2/collections/{id_or_slug}/editors")
    Observable<ResponseBean> addCollectionEditor(@Path("id_or_slug") String id_or_slug, @Query("user_id") String userId);

    /**
     * Each map entry becomes a named part, each editor id its own editors[] part, and a null file
     * part is skipped.
     */
    @Multipart
    @POST("v2/collections")
    Observable<ResponseBean> createCollection(@PartMap Map<String, RequestBody> params, @Part("editors[]") List<Long> editors, @Part MultipartBody.Part filePart);

    @GET("v3/search/books")
    Observable<List<SearchBook>> searchBooks(@QueryMap HashMap<String, String> params);

    /**
     * Book fields come from a String map sent as a PUT form.
     */
    @FormUrlEncoded
    @PUT("v3/books/{bookId}")
    Observable<ResponseBean> updateBook(@Path("bookId") long bookId, @FieldMap Map<String, String> params);

    /**
     * Reads draft content for a note by long id.
     */
    @GET("v1/write/notes/{id}/content")
    Observable<DraftV19Entity> getDraftContent(@Path("id") long articleId);

    /**
     * Multipart PUT carrying only the avatar file part on the shared v1/users path.
     */
    @Multipart
    @PUT("v1/users/{id}")
    Observable<UserRB> updateUserAvatar(@Path("id") String id, @Part MultipartBody.Part filePart);

    /**
     * The same user path, but the id is a long and the body is JSON.
     */
    @PUT("v1/users/{id}")
    Observable<UserRB> updateUser(@Path("id") long userId, @Body UserUpdateRequest serverUserInfo);

    @FormUrlEncoded
    @PUT("v1/users/{id}")
    Observable<UserRB> updateHomepage(@Path("id") String id, @Field("homepage") String homepage);

    /**
     * Multipart update: map entries as named parts plus a cover file part.
     */
    @Multipart
    @PUT("v1/collections/{id}")
    Observable<Collection> updateCollectionWithCover(@Path("id") String collectionId, @PartMap Map<String, RequestBody> params, @Part MultipartBody.Part filePart);

    /**
     * The map holds the search term and paging; null values are rejected.
     */
    @GET("v3/search/notebooks")
    Observable<List<Notebook>> searchNotebooks(@QueryMap Map<String, Object> params);

    @GET("v2/search/users")
    Observable<List<UserRB>> searchUsers(@QueryMap Map<String, Object> params);

    @GET("v4/search/notes")
    Observable<List<Flow>> searchNotes(@QueryMap Map<String, Object> params);

    /**
     * Paid books with a long max_id cursor that is always sent.
     */
    @GET("v3/my/paid_books")
    Observable<List<MinePaidNovelModel>> getMyPaidNovels(@Query("max_id") long maxId);

    /**
     * The v2 DELETE returns the submission model; the Content-Type header is fixed on a bodyless
     * request.
     */
    @DELETE("v2/collections/{id}/notes/{note_id}")
    @Headers("Content-Type: application/json")
    Observable<CollectionSubmissionRB> removeNoteFromCollection(@Path("id") String collectionId,
                                                                              @Path("note_id") String noteId);

    /**
     * count caps how many categories are asked for.
     */
    @GET("v3/toutiao_book/categories")
    Observable<List<CategoryModel>> getCategories(@Query("count") int count);

    /**
     * order_by chooses the ordering and is omitted when null.
     */
    @GET("v5/books")
    Observable<List<BookRecommend>> getBookRecommendations(@Query("page") int page,
                                                           @Query("count") int count,
                                                           @Query("order_by") String orderBy);

    @GET("v5/books/recommend_categories")
    Observable<List<BookRecommendCategory>> getRecommendCategories(@Query("page") int page,
                                                                   @Query("count") int count);

    /**
     * Withdraws a submission by id with an empty POST body.
     */
    @POST("v2/collection_submissions/{id}/withdraw")
    Observable<CollectionSubmissionRB> withdraw(@Path("id") String submissionId);

    /**
     * 获取问题反馈附件的上传 token
     *
     * @param count 附件数量
     */
    @POST("v2/app_feedbacks/attachments/upload_tokens")
    @FormUrlEncoded
    Observable<List<FeedbackToken>> getFeedbackUploadTokens(@Field("count") int count);

    /**
     * Returns the raw buffered body.
     */
    @GET("v2/mine/has_subscribed")
    Observable<ResponseBody> getHasSubscribed();

    /**
     * Reads one notebook, with extra options from the map appended after the path.
     */
    @GET("v2/notebooks/{notebookId}?")
    Observable<Notebook> getNotebook(@Path("notebookId") String id, @QueryMap Map<String, String> params);

    /**
     * 获取各类型未读消息数量
     */
    @GET("v1/notifications/unread_counts?")
    Observable<ResponseBody> getUnreadCounts(@QueryMap Map<String, String> params);

    /**
     * Same URL as getNotifications, decoded into reward notifications; the map chooses the kind.
     */
    @GET("v1/notifications?")
    Observable<List<RewardNotification>> getRewardNotifications(@QueryMap Map<String, String> params);

    @GET("v1/notifications?")
    Observable<List<NotificationRB>> getNotifications(@QueryMap Map<String, String> params);

    /**
     * Reads a collection by id or slug.
     */
    @GET("v2/collections/{id_or_slug}")
    @Headers("Content-Type: application/json")
    Observable<Collection> getCollectionDetail(@Path("id_or_slug") String id_or_slug);

    // 将笔记投稿到专题中
    @POST("v2/collections/{collectionId}/submit?")
    @FormUrlEncoded
    Observable<CollectionSubmissionRB> submitNoteToCollection(@Path("collectionId") long id, @Field("note_id") String noteId);

    /**
     * Adds a bookmark with a bodyless POST.
     */
    @POST("v1/notes/{id}/bookmark")
    Observable<BookMarkArticleRB> bookmarkNote(@Path("id") String id);

    /**
     * Deletes a bound social access by the id in preId.
     */
    @DELETE("v2/accesses/{id}")
    Observable<ResponseBean> deleteSocialAccess(@Path("id") String preId);

    /**
     * Unfollow and follow are bodyless POSTs with a fixed JSON Content-Type header.
     */
    @Headers("Content-Type: application/json")
    @POST("v2/users/{id_or_slug}/unfollow")
    Observable<ResponseBean> unfollowUser(@Path("id_or_slug") String userId);

    @POST("v2/users/{id_or_slug}/follow")
    @Headers("Content-Type: application/json")
    Observable<ResponseBean> followUser(@Path("id_or_slug") String userId);

    /**
     * Notebook subscribe and unsubscribe return the same model type.
     */
    @POST("v1/notebooks/{id_or_slug}/subscribe")
    Observable<NovelOrNoteBookSubscribeRB> subscribeNotebook(@Path("id_or_slug") String id_or_slug);

    @POST("v1/notebooks/{id_or_slug}/unsubscribe")
    Observable<NovelOrNoteBookSubscribeRB> unsubscribeNotebook(@Path("id_or_slug") String id_or_slug);

    /**
     * since_id and max_id are strings and each is omitted when null, so one call can bound the
     * list from either side; count and only_following are always sent.
     */
    @GET("v2/notes/{id}/liked_users?")
    Observable<List<ArticleLikeUsersResp>> getLikedUsers(@Path("id") String id, @Query("since_id") String sinceId, @Query("max_id") String maxId, @Query("count") int count,@Query("only_following") boolean onlyFollowing);

    /**
     * Cancelling is a DELETE on the v4 path, while voting up and down posts to v5 with an
     * energy_point field.
     */
    @DELETE("v4/notes/{note_id}/votedown")
    Observable<LikeArticleRB> cancelVoteDown(@Path("note_id") String articleId);

    @DELETE("v4/notes/{note_id}/voteup")
    Observable<LikeArticleRB> cancelLikeNote(@Path("note_id") String articleId);

    /**
     * The decline posts the submission id in the path and again as an id field, plus the content
     * text.
     */
    @POST("v2/collection_submissions/{submissionId}/decline")
    @FormUrlEncoded
    Observable<ResponseBean> declineCollectionSubmission(@Path("submissionId") String submissionId, @Field("id") String ids, @Field("content") String content);

    @GET("v3/my/misc")
    Observable<MiscInfo> getMiscInfo();

    /**
     * Map entries come first, then types[] and seen_tids[] repeated; seen_tids[] is filled from
     * the collectionId list.
     */
    @POST("v4/group_target_feeds")
    @FormUrlEncoded
    Observable<ArrayList<Flow>> getGroupTargetFeeds(@FieldMap Map<String, String> params,
                                                    @Field("types[]") List<String> types,
                                                    @Field("seen_tids[]") List<String> collectionId);

    /**
     * Updates a device's push token and channel by the device guid.
     */
    @PUT("v2/devices/{guid}/push_token")
    @FormUrlEncoded
    Observable<ResponseBean> updatePushToken(@Path("guid") String guid, @Field("channel") String channel, @Field("token") String token);

    /**
     * Wrapped in Response, so a non-2xx status arrives as a Response instead of an error and the
     * caller checks the status and headers. types repeat as types[].
     */
    @GET("v3/subscriptions")
    Observable<Response<FollowedSerialRespModel>> getSubscriptions(@QueryMap Map<String, Object> params,
                                                                   @Query("types[]") String[] types);

    /**
     * Deletes a draft by id on the v1 write path.
     */
    @DELETE("v1/write/notes/{id}")
    @Headers("Content-Type: application/json")
    Observable<ResponseBean> deleteDraftNote(@Path("id") String articleId);

    /**
     * Buys a paid book with String form fields; purchasePaidNote does this for a note with Object
     * values.
     */
    @FormUrlEncoded
    @POST("v3/paid_books/books/{bookId}/buy")
    Observable<BuyRespModel> buyPaidBook(@Path("bookId") long bookId, @FieldMap HashMap<String, String> params);

    /**
     * Creates an author note from form fields; the drafted, privatize and publicize calls then PUT
     * to v3/author/notes/{id}.
     */
    @FormUrlEncoded
    @POST("v2/author/notes")
    Observable<PublishNotes> createAuthorNote(@FieldMap Map<String, String> params);

    /**
     * PUTs changed fields for a drafted note by its long id.
     */
    @PUT("v3/author/notes/{id}")
    @FormUrlEncoded
    Observable<PublishNotes> updateDraftedNote(@Path("id") long noteId, @FieldMap Map<String, String> params);

    /**
     * Moves a published note to private with extra form fields.
     */
    @PUT("v3/author/notes/{id}/privatize")
    @FormUrlEncoded
    Observable<PublishNotes> privatizePublishedNote(@Path("id") long noteId, @FieldMap Map<String, String> params);

    /**
     * 公开笔记/文章
     *
     * @param noteId
     * @param params
     * @return
     */
    @PUT("v3/author/notes/{id}/publicize")
    @FormUrlEncoded
    Observable<PublishNotes> publicizeNote(@Path("id") long noteId, @FieldMap Map<String, String> params);

    /**
     * 更新笔记的公开选项
     *
     * @param noteId
     * @param params
     * @return
     */
    @PUT("v3/author/notes/{id}/publicize")
    @FormUrlEncoded
    Observable<PublishNotes> updatePublicizeOptions(@Path("id") long noteId, @FieldMap Map<String, Object> params);

    /**
     * Despite the get prefix, this is a PUT on toggle_reprintable with an empty body;
     * switchReprintable sends the same request.
     */
    @PUT("v3/author/notes/{id}/toggle_reprintable")
    Observable<ReprinttableModel> getReprintable(@Path("id") long noteId);

    /** getReprintable (toggles whether the note may be reprinted) under the name the editors call */
    @PUT("v3/author/notes/{id}/toggle_reprintable")
    Observable<ReprinttableModel> switchReprintable(@Path("id") long noteId);

    /**
     * Leading slash; a bodyless POST on the notebook's free_become_book path.
     */
    @POST("/v3/notebooks/{id}/free_become_book")
    Observable<ResponseBean> upgradeNotebookToBookFree(@Path("id") String noteId);

    /**
     * Buys a card of the given type and returns the order model.
     */
    @POST("v5/function_cards/{cardType}/buy")
    Observable<OrderInfoModel> createFreeNote(@Path("cardType") String cardType);

    /**
     * Serializes the WalletSetting as the JSON body of a PUT.
     */
    @PUT("v2/wallet/setting")
    Observable<ResponseBean> setWalletSetting(@Body WalletSetting body);

    /**
     * Response wraps the integer reply so the caller can also read the HTTP status.
     */
    @POST("v3/book_comments/{id}/like")
    Observable<Response<Integer>> likeBookComment(@Path("id") long commentId);
    /**
     * Unlike mirrors likeBookComment on the unlike path.
     */
    @POST("v3/book_comments/{id}/unlike")
    Observable<Response<Integer>> unlikeBookComment(@Path("id") long commentId);
    // DELETE 请求，但以表单形式携带 parent_id
    @FormUrlEncoded
    @HTTP(hasBody = true, method = "DELETE", path = "v3/book_comments/{id}")
    Observable<ResponseBean> deleteOwnComment(@Path("id") long commentId,@Field("parent_id") long parentId);
    @POST("v3/book_comments/{id}/dismiss")
    Observable<ResponseBean> deleteOthersComment(@Path("id") long commentId,@Query("parent_id") long parentId);
    /**
     * Note comment likes use v3/comments with the same Response<Integer> reply as book comment
     * likes.
     */
    @POST("v3/comments/{id}/like")
    Observable<Response<Integer>> likeComment(@Path("id") long commentId);
    @POST("v3/comments/{id}/unlike")
    Observable<Response<Integer>> unlikeComment(@Path("id") long commentId);
    /**
     * v1 comment dismiss and delete take string ids.
     */
    @POST("v1/comments/{id}/dismiss")
    Observable<ResponseBean> dismissComment(@Path("id") String commentId);
    @DELETE("v1/comments/{id}")
    Observable<ResponseBean> deleteComment(@Path("id") String commentId);

    /**
     * energy_point is an int form field and is always sent; likeNote builds the same request.
     */
    @POST("v5/notes/{note_id}/voteup")
    @FormUrlEncoded
    Observable<LikeArticleRB> voteUpNote(@Path("note_id") String articleId, @Field("energy_point") int num);

    /**
     * voteUpNote under the name the publish-success screen uses.
     */
    @POST("v5/notes/{note_id}/voteup")
    @FormUrlEncoded
    Observable<LikeArticleRB> likeNote(@Path("note_id") String articleId, @Field("energy_point") int num);

    /**
     * Votes down with the same energy_point field.
     */
    @POST("v5/notes/{note_id}/votedown")
    @FormUrlEncoded
    Observable<LikeArticleRB> voteDownNote(@Path("note_id") String articleId, @Field("energy_point") int num);

    /**
     * Search terms for push subscriptions come from the map.
     */
    @GET("v2/subscriptions/search")
    Observable<List<PushingListEntity.PushingEntity>> searchPushSubscriptions(@QueryMap Map<String, Object> params);

    /**
     * Raw body with a fixed Content-Type header on a GET.
     */
    @GET("v3/notes/{id}/status")
    @Headers("Content-Type: application/json")
    Observable<ResponseBody> getNoteStatus(@Path("id") String noteId);

    /**
     * Identical to loadUrlContent: buffered raw body from a caller URL.
     */
    @GET
    Observable<ResponseBody> requestUrl(@Url String url);

    @GET
    Observable<ResponseBody> loadUrlContent(@Url String url);

    /**
     * Blacklist edits post one target_user_id field to add or remove.
     */
    @FormUrlEncoded
    @POST("v2/blacklists/remove")
    Observable<ResponseBean> removeFromBlacklist(@Field("target_user_id") String targetUserId);

    @FormUrlEncoded
    @POST("v2/blacklists/add")
    Observable<ResponseBean> addToBlacklist(@Field("target_user_id") String targetUserId);

    @GET("v3/my/edit")
    Observable<EditMyInfoModel> getEditMyInfo();

    /**
     * Reads the password status; the path ends with a bare question mark.
     */
    @GET("v2/mine/password_status?")
    Observable<CanAccessModel> getPasswordStatus();

    /**
     * DELETE with collection_id as a query value and no body.
     */
    @DELETE("v2/my/collection_editors")
    Observable<ResponseBean> quitCollectionEditor(@Query("collection_id") String collectionId);

    /**
     * Reads cover image info for a note by id.
     */
    @GET("v2/write/notes/{articleId}/cover_images")
    Observable<FlowTypeInofModel> getFlowTypeInfo(@Path("articleId") String articleId);

    /**
     * Map entries plus cover_image_urls[] repeated in list order.
     */
    @FormUrlEncoded
    @POST("v2/write/notes/{articleId}/update_cover_images")
    Observable<ResponseBean> updateNoteCoverImages(@Path("articleId") String articleId,
                                                   @FieldMap Map<String, Object> params,
                                                   @Field("cover_image_urls[]") List<String> coverImageUrls);

    /**
     * All three extras are ints and always sent, so max_score 0 is passed as 0 rather than
     * omitted.
     */
    @GET("v4/notes/{id}/featured_comments")
    Observable<List<ArticleComment>> getFeaturedComments(@Path("id") long noteId,
                                                         @Query("count") int count,
                                                         @Query("max_score") int maxScore,
                                                         @Query("with_children_count") int withChildrenCount);

    /**
     * Three ways to the same log path: two JSON models and one form map.
     */
    @POST("v2/admin/app_logs")
    Observable<ResponseBody> postLogEvent(@Body LogEventRequestModel model);

    @POST("v2/admin/app_logs")
    Observable<ResponseBody> postAdLog(@Body AdLogRequestModel model);

    @FormUrlEncoded
    @POST("v2/admin/app_logs")
    Observable<ResponseBody> postAppLogs(@FieldMap Map<String, String> params);

    /**
     * Social bindings: bind, force_bind, transfer and change post the same model as JSON, and the
     * v2 check posts its own model.
     */
    @POST("v3/accesses")
    Observable<Accesses> bindSocialAccount(@Body BindSocialAccountRequestModel model);

    @POST("v3/accesses/force_bind")
    Observable<Accesses> forceBindSocialAccount(@Body BindSocialAccountRequestModel model);

    @POST("v3/accesses/transfer")
    Observable<Accesses> transferSocialAccount(@Body BindSocialAccountRequestModel model);

    @POST("v3/accesses/change_wechat")
    Observable<Accesses> changeWechatBindAccount(@Body BindSocialAccountRequestModel model);

    @POST("v2/accesses")
    Observable<Accesses> checkBindSocialAccount(@Body CheckBindSocialAccountRequestModel model);

    /**
     * Paged users for one hobby key in the path.
     */
    @GET("v3/subscriptions/hobbies/{key}/users")
    Observable<List<UserRB>> getHobbyUsers(@Path("key") String key, @Query("page") int page);

    /**
     * Creates a reward order, not a payment; amount is a long.
     */
    @FormUrlEncoded
    @POST("v2/notes/{id}/rewards/create")
    Observable<OrderInfoModel> createRewardOrder(@Path("id") String noteId,
                                                 @Field("amount") long amount,
                                                 @Field("message") String message);

    @FormUrlEncoded
    @PUT("v1/users/{id}")
    Observable<UserRB> updateIntro(@Path("id") String id, @Field("intro") String intro);

    /**
     * Per-collection submissions filtered by state, with paging.
     */
    @GET("v2/collections/{id}/submissions")
    Observable<List<UnHandledCollection>> getCollectionSubmissions(@Path("id") String collectionId,
                                                                   @Query("state") String state,
                                                                   @Query("page") int page,
                                                                   @Query("count") int count);

    /**
     * Posts the switch with type ids repeated as type_ids[] on the path getNotificationSettings
     * reads.
     */
    @FormUrlEncoded
    @POST("v5/push_whitelist")
    Observable<Object> setPushWhitelist(@Field("switch_to") String switchTo,
                                        @Field("type_ids[]") List<Integer> typeIds);

    /**
     * Shell rewards for a user; rewardUserByShell builds the same request.
     */
    @FormUrlEncoded
    @POST("v3/users/{userId}/jsb_rewards")
    Observable<OrderInfoModel> giveJsbReward(@FieldMap HashMap<String, String> params,
                                             @Path("userId") int userId);

    /**
     * Integer ids repeat as ids[] fields.
     */
    @FormUrlEncoded
    @POST("v5/discover/sub_types/select")
    Observable<ResponseBean> selectDiscoverSubTypes(@Field("ids[]") List<Integer> ids);

    /**
     * Same request as uploadUserInterests.
     */
    @FormUrlEncoded
    @POST("/v3/subscriptions/hobbies/select")
    Observable<Object> followHobbies(@Field("keys[]") List<String> hobbyKeys);

    /**
     * Either list may be null and is then left out, so subscribe_ids [1] with null unsubscribes
     * sends only subscribe_ids[]=1.
     */
    @FormUrlEncoded
    @POST("v2/collections/subscribe_in_batch")
    Observable<Object> subscribeSubjects(@Field("subscribe_ids[]") List<String> subscribeIds,
                                                   @Field("unsubscribe_ids[]") List<String> unsubscribeIds);

    /**
     * Same batch shape as subscribeSubjects, but for users.
     */
    @FormUrlEncoded
    @POST("v2/users/subscribe_in_batch")
    Observable<Object> subscribeUsersInBatch(@Field("subscribe_ids[]") List<String> subscribeIds,
                                             @Field("unsubscribe_ids[]") List<String> unsubscribeIds);

    /**
     * The fixed text/plain header overrides the body's own media type; the Call is run by the
     * caller.
     */
    @Headers("Content-Type:text/plain; charset=UTF-8")
    @POST
    Call<ResponseBody> postPlainText(@Url String url, @Body RequestBody body);

    /**
     * v3 subscriptions of a user with a long id and String options.
     */
    @GET("v3/users/{id}/subscriptions")
    Observable<List<CollectionAndNotebookListRsp>> getUserSubscriptionsV3(@Path("id") long userId,
                                                                          @QueryMap Map<String, String> params);

    /**
     * Same path and query as enableSubscriptionPush, decoded into a ResponseBean instead of a
     * PushEnableEntity.
     */
    @PUT("v2/subscriptions/{id}/enable_push")
    Observable<ResponseBean> setSubscriptionPush(@Path("id") String id, @Query("switch_to") String switchTo);

    @PUT("v2/subscriptions/{id}/enable_push")
    Observable<PushEnableEntity> enableSubscriptionPush(@Path("id") String id, @Query("switch_to") String switchTo);

    /**
     * Switches push for all subscriptions with one query value on a bodyless PUT.
     */
    @PUT("v2/subscriptions/push_settings/enable_subscription_push")
    Observable<PushEnableEntity> enableAllSubscriptionPush(@Query("switch_to") String switchTo);

    /**
     * types[] here is one string, so exactly one value is sent.
     */
    @GET("v3/subscriptions/push_settings")
    Observable<List<PushingListEntity.PushingEntity>> getPushSettingsList(@Query("page") int page,
                                                                          @Query("count") int count,
                                                                          @Query("types[]") String types);

    /**
     * The schedule time is a long here; the variant below sends it as formatted text.
     */
    @FormUrlEncoded
    @POST("v5/author/note_publish_schedule/{articleId}/update_time")
    Observable<ResponseBean> updateScheduleTime(@Path("articleId") long articleId,
                                                @Field("schedule_time") long scheduleTime);

    /** updateScheduleTime in the form the article preview sends: the time as formatted text */
    @FormUrlEncoded
    @POST("v5/author/note_publish_schedule/{articleId}/update_time")
    Observable<ResponseBean> setSchedulePublishTime(@Path("articleId") long articleId,
                                                    @Field("schedule_time") String scheduleTime);

    /**
     * Object values are converted to strings; the map must not hold nulls.
     */
    @FormUrlEncoded
    @POST("v3/paid_notes/notes/{id}/buy")
    Observable<BuyRespModel> purchasePaidNote(@Path("id") long noteId, @FieldMap HashMap<String, Object> params);

    /**
     * Identical to getRecommendedUsersForCollections.
     */
    @GET("v2/collection_recommended_users")
    Observable<List<UserRB>> getCollectionRecommendedUsers(@Query("collection_ids[]") List<String> collectionIds,
                                                           @QueryMap Map<String, Object> params);

    /**
     * All report fields come from the map.
     */
    @FormUrlEncoded
    @POST("v1/abuse_reports")
    Observable<ResponseBean> reportAbuse(@FieldMap Map<String, Object> params);

    /**
     * Deletes a note from the recycle bin for good.
     */
    @DELETE("v2/recycle/notes/{id}")
    Observable<ResponseBean> deleteNoteInRecycleBinComplete(@Path("id") long noteId);

    @PUT("v2/recycle/notes/{id}/restore")
    Observable<ResponseBean> restoreNoteFromRecycleBin(@Path("id") long noteId);

    /**
     * Novel chapters by long id with String options.
     */
    @GET("v3/books/{novelId}/chapters")
    Observable<List<ChapterRespModel>> getNovelChapters(@Path("novelId") long novelId,
                                                        @QueryMap Map<String, String> params);

    /**
     * Reads the popup into a DeeplinkModel.
     */
    @GET("v2/admin/popup")
    Observable<DeeplinkModel> getDeeplink();

    @GET("v3/member_free_books/columns")
    Observable<List<MemberFreeBooksRespModel>> getFreeBooks(@Query("page") int page,
                                                                        @Query("count") int count);

    /**
     * Note comment conversation by comment id and count.
     */
    @GET("v4/comments/{id}/conversation")
    Observable<ArticleComment> getNoteCommentConversation(@Path("id") String commentId, @Query("count") int count);

    /**
     * Paged subscribers of a notebook.
     */
    @GET("v2/notebooks/{id}/subscribers")
    Observable<List<CollectionTinyUser>> getNotebookSubscribers(@Path("id") String notebookId,
                                                                @Query("page") int page,
                                                                @Query("count") int count);

    /**
     * User notes with String options appended after the path.
     */
    @GET("v4/users/{userId}/notes?")
    Observable<List<Flow>> getUserNotes(@Path("userId") String userId, @QueryMap Map<String, String> params);

    /**
     * Liked notes on the v5 path with Object-valued options.
     */
    @GET("v5/users/{id}/liked_notes")
    Observable<List<Note>> getUserLikedNotes(@Path("id") String userId, @QueryMap Map<String, Object> params);

    /**
     * Reads an upload token for a book cover.
     */
    @GET("v3/books/{bookId}/image_upload_token")
    Observable<NovelCoverModel> getBookCoverUploadToken(@Path("bookId") long bookId);

    /**
     * Same as getPushingListByUrl.
     */
    @GET
    Observable<PushingListEntity> getPushingList(@Url String url);

    @GET
    Observable<PushingListEntity> getPushingListByUrl(@Url String url);

    /**
     * Removes an editor by user_id with a DELETE carrying a query.
     */
    @DELETE("v2/collections/{id_or_slug}/editors")
    Observable<ResponseBean> removeCollectionEditor(@Path("id_or_slug") String id_or_slug, @Query("user_id") String userId);

    /**
     * Creates a notebook from one name field; the reply shares the RowEntity type with
     * getNotebookRows.
     */
    @FormUrlEncoded
    @POST("v1/write/notebooks")
    Observable<RowEntity> createNotebook(@Field("name") String name);

    /**
     * type fills the final path segment, so the string names the action taken on the note.
     */
    @POST("v3/notes/{id}/{type}")
    Observable<ResponseBean> postNoteAction(@Path("id") String noteId, @Path("type") String type);

    /**
     * Deposit fields come from a String map; the reply is the raw body.
     */
    @FormUrlEncoded
    @POST("v2/wallet/deposit")
    Observable<ResponseBody> deposit(@FieldMap Map<String, String> params);

    /**
     * Reads the energy point rule on v5/notes/energy_point.
     */
    @GET("v5/notes/energy_point")
    Observable<EnergyPointRuleModel> energyCostRule();

    /**
     * topType fills the last segment of the v3/author note path.
     */
    @POST("v3/author/notes/{id}/{topType}")
    Observable<ResponseBean> setNoteTopType(@Path("id") String noteId, @Path("topType") String topType);

    /**
     * Chat user search with options appended after the path.
     */
    @GET("v2/chats/search_users?")
    Observable<List<UserRB>> searchChatUsers(@QueryMap Map<String, String> params);

    /**
     * Signs out with form fields from the map.
     */
    @FormUrlEncoded
    @POST("v3/sign_out")
    Observable<ResponseBean> signOut(@FieldMap Map<String, String> params);

    /**
     * Posts device info fields from an Object map as a form.
     */
    @FormUrlEncoded
    @POST("v2/device_infos")
    Observable<ResponseBean> uploadDeviceInfo(@FieldMap Map<String, Object> params);
}
