/*
 * Declares the Retrofit endpoints for groups, their posts, post comments, topics and moderation;
 * ServiceGenerator.createService turns it into a proxy that resolves each relative path against
 * its base URL. Every method returns an RxJava 2 Observable that sends nothing until subscribed,
 * emits the Gson-parsed body, and reports a non-2xx status as an error. @Path values fill the
 * braces in a path, @Query and @QueryMap add URL parameters, and @FormUrlEncoded methods send
 * @Field and @FieldMap values as a form body. A null @Query or @Field value is left out, and a
 * list bound to a name ending in [] repeats that name once per element.
 */
package com.sybevik.jianshu.core.http.apiservices

import com.sybevik.jianshu.core.http.models.ApplicationStatusModel
import com.sybevik.jianshu.core.http.models.ArticleComment
import com.sybevik.jianshu.core.http.models.GroupAdminister
import com.sybevik.jianshu.core.http.models.GroupApplicationTypeModel
import com.sybevik.jianshu.core.http.models.GroupCenterPathHistoryModel
import com.sybevik.jianshu.core.http.models.GroupCenterTopicBannerModel
import com.sybevik.jianshu.core.http.models.GroupInfoResp
import com.sybevik.jianshu.core.http.models.GroupManager
import com.sybevik.jianshu.core.http.models.PostDetailResp
import com.sybevik.jianshu.core.http.models.QiniuImageToken
import com.sybevik.jianshu.core.http.models.ResponseBean
import com.sybevik.jianshu.core.http.models.TopicModel
import com.sybevik.jianshu.core.http.models.article.CommentToken
import com.sybevik.jianshu.core.http.models.flow.Flow
import com.sybevik.jianshu.core.http.models.group.GroupFollowedModel
import com.sybevik.jianshu.core.http.models.group.GroupMemberInfoModel
import com.sybevik.jianshu.core.http.models.group.GroupMemberModel
import com.sybevik.jianshu.core.http.models.group.GroupRecommendModel
import com.sybevik.jianshu.core.http.models.group.MyGroupModel
import com.sybevik.jianshu.core.http.models.group.MyLikedPostsModel
import com.sybevik.jianshu.core.http.models.group.MyPublishedPostsModel
import com.sybevik.jianshu.core.http.models.group.PunishUserModel
import com.sybevik.jianshu.core.http.models.group.UserPublishedPostModel
import com.sybevik.jianshu.core.http.models.group.post.PunishPostModel
import com.sybevik.jianshu.core.http.models.group.report.GroupReportActionTypeModel
import com.sybevik.jianshu.core.http.models.group.report.GroupReportModel
import com.sybevik.jianshu.core.http.models.group.report.GroupReportUserModel
import com.sybevik.jianshu.core.http.models.group.report.GroupUnresolvedReportCountModel
import com.sybevik.jianshu.core.http.models.group.report.GroupUnresolvedReportModel
import io.reactivex.Observable
import java.util.HashMap
import retrofit2.http.DELETE
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.QueryMap
import retrofit2.http.Url

interface GroupApiService {

    /**
     * Same path as getGroupUsers and getGroupMembers; here roles are Long IDs, a null list omits
     * group_roles[] entirely, and count is always sent.
     */
    @GET("v5/group_users")
    fun checkCurrentGroupMemberInfo(@Query("group_id") group_id: Long, @Query("group_roles[]") ids: List<Long>?, @Query("count") count: Int): Observable<List<GroupMemberInfoModel>>

    /**
     * 获取我入驻的圈子简书首页
     * @param seenIds
     * @return
     */
    @GET("v5/group_squares/subscription")
    fun getMyGroupInfoFlow(@Query("seen_ids") seenIds: String?): Observable<List<Flow>>

    /**
     * 获取简书圈广场的小横幅公告
     * @return
     */
    @GET("v5/group_squares/notices")
    fun getGroupDiscoverSmallBanner(): Observable<List<GroupCenterTopicBannerModel>>

    /**
     * 获取简书圈子广场数据信息
     * @param seenIds
     * @return
     */
    @GET("v5/group_squares/discovery")
    fun getGroupSquareInfoFlow(@Query("seen_ids") seenIds: String?): Observable<List<Flow>>

    /**
     * 获取简书圈历史圈子数据
     * @return
     */
    @GET("v5/group_squares/histories")
    fun requestGroupSquareHistories(): Observable<GroupCenterPathHistoryModel>

    /**
     * group of me
     */
    //  申请状态
    @GET("v5/group_applications/current")
    fun requestApplicationStatus(): Observable<ApplicationStatusModel>

    /**
     * 获取我的简书圈三级分类数据
     * @param params
     * @return
     */
    @GET("v5/group_categories")
    fun requestGroupCategoriesList(@QueryMap params: Map<String, String>): Observable<GroupApplicationTypeModel>

    @GET
    fun requestGroupFollowedData(@Url requestUrl: String): Observable<List<GroupFollowedModel>>

    /**
     * 提交入驻申请
     * @param params
     * @return
     */
    @FormUrlEncoded
    @POST("v5/group_applications")
    fun requestSubmitGroupApplication(@FieldMap params: Map<String, String>): Observable<ResponseBean>

    /**
     * @return 获取QiniuUploadImage toke
     */
    @GET("v5/group_applications/image_token")
    fun requestGroupApplicationImageTokens(): Observable<CommentToken>

    /**
     * 圈子广场数据解析
     * @param page
     * @param count
     * @return
     */
    @GET("v5/groups/discovery")
    fun requestGroupRecommendDate(@Query("page") page: Int, @Query("count") count: Int): Observable<List<GroupRecommendModel>>

    /**
     * 获取我创建／加入的简书圈数据列表
     * @param id
     * @param page
     * @param count
     * @param super_group
     * @return
     */
    @GET("v5/users/{id}/groups")
    fun requestMyGroupsDate(
            @Path("id") id: String,
            @Query("page") page: Int,
            @Query("count") count: Int,
            @Query("super_group") super_group: Boolean
    ): Observable<List<MyGroupModel>>

    /**
     * 获取我喜欢的简书
     * @param id
     * @param page
     * @param count
     * @return
     */
    @GET("v5/users/{id}/liked_posts")
    fun requestMyLikedPostsDate(@Path("id") id: String, @Query("page") page: Int, @Query("count") count: Int): Observable<List<MyLikedPostsModel>>

    /**
     * 我发表的简书列表
     * @param id
     * @param page
     * @param count
     * @return
     */
    @GET("v5/users/{id}/public_posts")
    fun requestMyPublishedPostsData(
            @Path("id") id: String,
            @Query("page") page: Int,
            @Query("count") count: Int
    ): Observable<List<MyPublishedPostsModel>>

    /**
     * Same endpoint as requestMyPublishedPostsData; only the model Gson parses each item into
     * differs.
     */
    @GET("v5/users/{id}/public_posts")
    fun requestUserPublishedPostsData(
            @Path("id") id: String,
            @Query("page") page: Int,
            @Query("count") count: Int
    ): Observable<List<UserPublishedPostModel>>
    /**
     * 每个圈子的开始数据
     * @param slug
     * @return
     */
    @GET("v5/groups/{slug}")
    fun requestGroupMainPage(@Path("slug") slug: String): Observable<GroupInfoResp>

    /**
     * Parses into the same GroupInfoResp model as requestGroupMainPage.
     */
    @GET("v5/groups/{slug}/current_group_role")
    fun getGroupRole(@Path("slug") slug: String): Observable<GroupInfoResp>

    /**
     * PUT with a form body: every entry of params becomes one form field, and the response is
     * parsed as GroupInfoResp.
     */
    @FormUrlEncoded
    @PUT("v5/groups/{slug}")
    fun editGroupInfo(@Path("slug") slug: String, @FieldMap params: Map<String, String>): Observable<GroupInfoResp>

    /**
     * Shares its path with requestGroupPostImageTokens; this one sends only count and parses items
     * as QiniuImageToken rather than CommentToken.
     */
    @GET("v5/groups/{slug}/post_image_tokens")
    fun requestGroupAvatarToken(@Path("slug") slug: String, @Query("count") count: Int): Observable<List<QiniuImageToken>>

    @GET("v5/groups/{slug}/post_image_tokens")
    fun requestGroupPostImageTokens(@Path("slug") slug: String, @QueryMap params: Map<String, String>): Observable<List<CommentToken>>

    /**
     * The form body is built from image_keys[] repeated per key, then topic_id, then each params
     * entry; a null key list or topic ID adds no field, and an empty key list likewise sends no
     * image_keys[].
     */
    @FormUrlEncoded
    @POST("v5/groups/{slug}/posts")
    fun requestForPost(@Path("slug") slug: String, @Field("image_keys[]") keylist: List<String>?, @Field("topic_id") topicId: Long?, @FieldMap params: Map<String, String>): Observable<PostDetailResp>

    /**
     * Equivalent to requestJoinOrLeaveGroup with action "join_in"; the POST carries an empty body.
     */
    @POST("v5/groups/{slug}/join_in")
    fun requestJoinGroup(@Path("slug") slug: String): Observable<ResponseBean>

    @POST("v5/groups/{slug}/leave")
    fun requestLeaveGroup(@Path("slug") slug: String): Observable<ResponseBean>

    /**
     * The action string becomes the last path segment as passed, so the caller decides which group
     * endpoint is hit.
     */
    @POST("v5/groups/{slug}/{action}")
    fun requestJoinOrLeaveGroup(@Path("slug") slug: String, @Path("action") action: String): Observable<ResponseBean>

    /**
     * A null topicId, maxId or sinceId is omitted from the URL, while orderBy and count are always
     * sent.
     */
    @GET("v5/groups/{slug}/posts")
    fun getPostList(@Path("slug") slug: String, @Query("topic_id") topicId: Long?, @Query("order_by") orderBy: String, @Query("max_id") maxId: Long?, @Query("since_id") sinceId: Long?, @Query("count") count: Int): Observable<List<Flow>>

    @GET("v5/group_manages/group_action_options")
    fun requestReportActionOptionsData(@Query("group_action") group_action: Int): Observable<List<GroupReportActionTypeModel>>

    /**
     * Form fields action_option and content are always sent; the slug in the path names the post
     * being reported.
     */
    @FormUrlEncoded
    @POST("v5/posts/{slug}/abuse")
    fun requestReportPost(@Field("action_option") typeAlias: String, @Field("content") reportContent: String, @Path("slug") slug: String?): Observable<ResponseBean>

    /**
     * Kotlin fills params with an empty map when the caller omits it, which adds no query
     * parameters; Int values are written with toString.
     */
    @GET("v5/posts/{slug}")
    fun requestPostDetail(@Path("slug") slug: String, @QueryMap params: Map<String, Int> = mapOf() ): Observable<PostDetailResp>

    @GET("v5/posts/{slug}/similar_posts")
    fun requestSimilarPost(@Path("slug") slug: String): Observable<List<Flow>>

    /**
     * likeType fills the last path segment; the body is parsed as Any, so Gson yields untyped
     * maps, lists or primitives.
     */
    @POST("v5/posts/{slug}/{likeType}")
    fun requestLikePost(@Path("slug") slug: String, @Path("likeType") likeType: String): Observable<Any>

    @DELETE("v5/posts/{slug}")
    fun requestDeletePost(@Path("slug") slug: String): Observable<ResponseBean>

    /**
     * Builds exactly the same DELETE request as requestDeletePost.
     */
    @DELETE("v5/posts/{slug}")
    fun deletePost(@Path("slug") slug: String): Observable<ResponseBean>

    /**
     * Query values here are strings, while requestPostWonderFulComment takes Int values; each map
     * entry becomes one query parameter.
     */
    @GET("v5/posts/{id}/comments")
    fun requestPostComment(@Path("id") id: String, @QueryMap params: Map<String, String>): Observable<List<ArticleComment>>

    @GET("v5/posts/{id}/featured_comments")
    fun requestPostWonderFulComment(@Path("id") id: String, @QueryMap params: Map<String, Int>): Observable<List<ArticleComment>>

    /**
     * The form body carries each params entry, then image_keys[] once per key; an empty key list
     * adds nothing, but the list itself may not be null.
     */
    @FormUrlEncoded
    @POST("v5/posts/{slug}/comments")
    fun requestSendPostComment(@Path("slug") slug: String, @FieldMap params: Map<String, String>, @Field("image_keys[]") keylist: List<String>): Observable<ArticleComment>
    /**
     * Deletes by comment ID without a parent; requestDeletePostComment hits the same path with a
     * parent_id query.
     */
    @DELETE("v5/post_comments/{id}")
    fun requestPostDeleteComment(@Path("id") commentId: String): Observable<ResponseBean>

    /**
     * No form body here; requestDismissedComment and requestDeletePostCommentByAuthor POST to the
     * same dismiss path with form fields.
     */
    @POST("v5/post_comments/{id}/dismiss")
    fun requesPostDeleteCommentByAuthor(@Path("id") commentId: String): Observable<ResponseBean>

    /**
     * commentId and likeType both come from the caller as path segments; the untyped Any body
     * leaves interpretation to the caller.
     */
    @POST("v5/post_comments/{commentId}/{likeType}")
    fun requestLikeOrDislikeComment(@Path("commentId") commentId: String, @Path("likeType") likeType: String): Observable<Any>

    /**
     * Each params entry becomes a form field of the abuse report on the comment named in the path.
     */
    @FormUrlEncoded
    @POST("v5/post_comments/{id}/abuse")
    fun postPostAbuseReports(@Path("id") parentCommentId: String, @FieldMap params: Map<String, String>): Observable<ResponseBean>

    //回复评论
    @GET("v5/post_comments/{id}/conversation")
    fun requestPostCommentObservable(@Path("id") parentCommentId: String, @Query("count") count: Int): Observable<ArticleComment>

    /**
     * seen_comment_ids[] repeats once per ID and is left out when the list is null; count is
     * always sent.
     */
    @GET("v5/post_comments/{id}/children")
    fun requestPostChildCommentObservable(@Path("id") parentCommentId: String, @Query("count") count: Int, @Query("seen_comment_ids[]") ids: List<Long>?): Observable<List<ArticleComment>>
    //end

    /*== 圈主功能 =================================================================*/
    //举报管理模块
    @GET("v5/group_manages/accusations")
    fun requestMyGroupReportData(@Query("group_id") group_id: Long, @Query("state") state: String, @Query("since_id") since_id: Long, @Query("max_id") max_id: Long, @Query("count") count: Int): Observable<List<GroupReportModel>>

    /**
     * Same path as requestMyTotalUnresolvedReportCount; adding group_id and parsing into a
     * different model are the only differences.
     */
    @GET("v5/group_manages/total_unresolved_accusations")
    fun requestUnresolvedReportCount(@Query("group_id") group_id: Long): Observable<GroupUnresolvedReportCountModel>

    @GET("v5/group_manages/total_unresolved_accusations")
    fun requestMyTotalUnresolvedReportCount(): Observable<GroupUnresolvedReportModel>

    /**
     * Page-numbered, unlike the max_id/since_id lists nearby; both page and count are always sent.
     */
    @GET("v5/group_manages/group")
    fun requestMyUnresolvedReportGroupListData(@Query("page") page: Int, @Query("count") count: Int): Observable<List<GroupUnresolvedReportModel>>

    /**
     * max_id is non-null here, so it is always present in the query, unlike the punishment lists
     * below.
     */
    @GET("v5/group_manages/children_accusations")
    fun getGroupReportUserList(@Query("parent_id") parent_id: Long, @Query("max_id") max_id: Long, @Query("count") count: Int): Observable<List<GroupReportUserModel>>

    /**
     * The four punishment lists share one shape: group_id and count always go out, while a null
     * max_id or since_id is dropped from the query.
     */
    @GET("v5/group_manages/post_logs")
    fun getPunishPostLogs(@Query("group_id") group_id: Long, @Query("max_id") max_id: Long?, @Query("since_id") since_id: Long?, @Query("count") count: Int): Observable<List<PunishPostModel>>

    @GET("v5/group_manages/punish_posts")
    fun getPunishPosts(@Query("group_id") group_id: Long, @Query("max_id") max_id: Long?, @Query("since_id") since_id: Long?, @Query("count") count: Int): Observable<List<PunishPostModel>>

    @GET("v5/group_manages/user_logs")
    fun getPunishUserLogs(@Query("group_id") group_id: Long, @Query("max_id") max_id: Long?, @Query("since_id") since_id: Long?, @Query("count") count: Int): Observable<List<PunishUserModel>>

    @GET("v5/group_manages/punish_users")
    fun getPunishUsers(@Query("group_id") group_id: Long, @Query("max_id") max_id: Long?, @Query("since_id") since_id: Long?, @Query("count") count: Int): Observable<List<PunishUserModel>>

    /**
     * Any null argument drops that form field, so a call with all three null posts an empty form.
     */
    @FormUrlEncoded
    @POST("v5/group_manages/resolve_accusation")
    fun handelGroupReport(@Field("accusation_id") accusation_id: Long?, @Field("action_option") action_option: String?, @Field("content") content: String?): Observable<ResponseBean>

    /**
     * user_ids[] repeats once per ID; with a null or empty list only group_id is sent.
     */
    @FormUrlEncoded
    @POST("v5/group_users/on_duty")
    fun assignGroupReportsToSomeBody(@Field("group_id") group_id: Long, @Field("user_ids[]") user_ids: List<Long>?): Observable<ResponseBean>

    /**
     * The caller's inBlackType picks the final path segment and params supplies every form field;
     * silenceAuthor has the same shape.
     */
    @FormUrlEncoded
    @POST("v5/group_users/{inBlackType}")
    fun inBlackList(@Path("inBlackType") inBlackType: String, @FieldMap params: Map<String, String>): Observable<ResponseBean>

    @FormUrlEncoded
    @POST("v5/group_users/{silenceType}")
    fun silenceAuthor(@Path("silenceType") silenceType: String, @FieldMap params: Map<String, String>): Observable<ResponseBean>

    /**
     * Takes a HashMap specifically, so callers holding another Map type must copy it first; every
     * entry becomes a query parameter.
     */
    @GET("v5/group_users")
    fun getGroupUsers(@QueryMap params: HashMap<String, String>): Observable<List<GroupManager>>

    @GET("v5/groups/{slug}/admin_histories")
    fun getGroupAdminList(@Path("slug") slug: String, @Query("page") page: Int, @Query("count") count: Int): Observable<List<GroupAdminister>>

    /**
     * asTop and asBest share the same path template; only the caller's segment string decides
     * which action the server receives.
     */
    @POST("v5/posts/{slug}/{asTopType}")
    fun asTop(@Path("slug") slug: String, @Path("asTopType") asTopType: String): Observable<ResponseBean>

    @POST("v5/posts/{slug}/{asBestType}")
    fun asBest(@Path("slug") slug: String, @Path("asBestType") asBestType: String): Observable<ResponseBean>

    /**
     * The default empty HashMap still sends a form-encoded POST, just with no fields.
     */
    @FormUrlEncoded
    @POST("v5/posts/{slug}/{dismissType}")
    fun dismissPost(@Path("slug") slug: String, @Path("dismissType") dismissType: String, @FieldMap params: HashMap<String, String> = hashMapOf()): Observable<ResponseBean>

    @FormUrlEncoded
    @POST("v5/posts/{slug}/{avoidType}")
    fun avoidReply(@Path("slug") slug: String, @Path("avoidType") avoidType: String, @FieldMap params: Map<String, String> = hashMapOf()): Observable<ResponseBean>

    @FormUrlEncoded
    @POST("v5/post_comments/{id}/dismiss")
    fun requestDismissedComment(@Path("id") commentId: String, @FieldMap params: Map<String, String> = hashMapOf()): Observable<ResponseBean>

    /**
     * commentId and parentId are Longs here, written as decimal strings; parent_id travels as a
     * query parameter on the DELETE.
     */
    @DELETE("v5/post_comments/{id}")
    fun requestDeletePostComment(@Path("id") commentId: Long,@Query("parent_id") parentId: Long): Observable<ResponseBean>

    /**
     * Same dismiss path as requesPostDeleteCommentByAuthor, but sends parent_id as a form field.
     */
    @FormUrlEncoded
    @POST("v5/post_comments/{id}/dismiss")
    fun requestDeletePostCommentByAuthor(@Path("id")commentId: Long,@Field("parent_id") parentId: Long): Observable<ResponseBean>

    @GET("v5/group_users/managers")
    fun getGroupLeaders(@Query("group_id")group_id:Long):Observable<List<GroupMemberModel>>

    /**
     * keyword and group_roles[] are dropped when null; pageCount's entries are appended as extra
     * query parameters, with Int values turned to strings.
     */
    @GET("v5/group_users")
    fun getGroupMembers(@Query("group_id")group_id:Long,@Query("keyword")keyword:String?,@Query("group_roles[]")group_roles:List<Int>?,@QueryMap pageCount:Map<String,Int>):Observable<List<GroupMemberModel>>

    /**
     * A null desc omits that field, so only group_id and title are sent.
     */
    @FormUrlEncoded
    @POST("v5/group_topics")
    fun addTopic(@Field("group_id")groupId:Long,@Field("title")title:String,@Field("desc")desc:String?):Observable<TopicModel>

    /**
     * The group is named by numeric ID in the path here, while getManageTopicList passes it as a
     * group_id query and can filter by state.
     */
    @GET("v5/groups/{id}/topics")
    fun getTopicList(@Path("id")id:Long,@Query("keyword")keyword:String?,@Query("page")page:Int,@Query("count")count:Int):Observable<List<TopicModel>>

    @GET("v5/group_topics")
    fun getManageTopicList(@Query("group_id")groupId:Long,@Query("state")state:String?,@Query("page")page:Int,@Query("count")count:Int):Observable<List<TopicModel>>

    /**
     * Looks a topic up by slug, whereas editTopic, deleteTopic, closeTopic and openTopic address
     * it by numeric ID.
     */
    @GET("v5/group_topics/{slug}")
    fun getTopicInfo(@Path("slug")slug:String):Observable<TopicModel>

    @FormUrlEncoded
    @PUT("v5/group_topics/{id}")
    fun editTopic(@Path("id")id:Long,@Field("desc")desc:String?):Observable<Any>

    @DELETE("v5/group_topics/{id}")
    fun deleteTopic(@Path("id")id:Long):Observable<Any>

    /**
     * seqs[] is sent once per ID in list order, so the list's order is the order the request
     * carries.
     */
    @FormUrlEncoded
    @POST("v5/groups/{id}/reorder_topics")
    fun sortTopics(@Path("id")groupId:Long,@Field("seqs[]")topicIds:List<Long>):Observable<Any>

    /**
     * closeTopic and openTopic differ only in the final segment; both POST an empty body.
     */
    @POST("v5/group_topics/{id}/closed")
    fun closeTopic(@Path("id")id:Long):Observable<Any>

    @POST("v5/group_topics/{id}/active")
    fun openTopic(@Path("id")id:Long):Observable<Any>

    @POST("v5/group_users/{userId}/manager")
    fun addGroupLeader(@Path("userId")userId:Long):Observable<Any>

    @FormUrlEncoded
    @POST("v5/group_users/leave_manager_office")
    fun resignManager(@Field("group_id")groupId:Long):Observable<Any>

  /**
   * Same path as addGroupLeader; the DELETE method alone makes this the removal.
   */
  @DELETE("v5/group_users/{userId}/manager")
  fun removeGroupLeader(@Path("userId")userId:Long):Observable<Any>

  /**
   * self_hide and self_display, the two halves of this pair, POST an empty body to the post named
   * by slug.
   */
  @POST("v5/posts/{slug}/self_hide")
  fun setPostSelfVisible(@Path("slug")slug:String?):Observable<Any>

  @POST("v5/posts/{slug}/self_display")
  fun cancelPostSelfVisible(@Path("slug")slug:String?):Observable<Any>
}
