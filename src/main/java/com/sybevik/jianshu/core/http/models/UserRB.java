/*
 * Holds a user profile as returned by the API: identity, counts, binding states, wallet figures
 * and nested level and shop data. Helpers compare two users by id without failing on null, copy
 * chosen subsets of fields from another instance in place, and derive gender and account-binding
 * checks. mergeMyInfoData overwrites a wider set of fields from a freshly fetched instance and
 * keeps the rest, while copy and copyBase copy smaller sets.
 */
package com.sybevik.jianshu.core.http.models;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * <p>字段注解以“//”双斜杠开始。</p>
 */
public class UserRB extends CommonUser {
    private static final long serialVersionUID = 1L;
    /**
     * Differs from snsNames: google_oauth2 appears only here, while douban and google_plus appear
     * only there. Both arrays are public and non-final, so any code can replace or edit them.
     */
    public static String[] providers = new String[]{"weibo", "qq_connect", "google_oauth2", "wechat"};
    public static String[] snsNames = new String[]{"weibo", "qq_connect", "douban", "google_plus", "wechat"};

    public String email;
    public String background_image;                      //个人主页背景图地址
    public int badges_count;
    public String birthdate;                             // 个人信息中:生日
    public String birthdate_intro;                       // 个人信息中:完整的生日
    public Integer gender;                               // 个人信息中:性别。0为没有填写，1为男，2为女，3为保密
    public String mobile_number;                         //个人中心：手机号
    public String wechat_nickname;                 //如果已绑定微信，这里返回微信昵称
    public boolean wechat_verified;                      //当前账号是否绑定微信账号
    public boolean sms_verified;                         //当前账号是否验证过手机号
    public int following_count;                          //关注的人（用户的）数量
    public int followers_count;                          //粉丝数
    public int notes_count;
    public int public_notes_count;                       //文章数（公开文章）
    public int private_notes_count;                      //文章数（私密文章）
    public boolean has_unread_promotions;
    public boolean check_in_checked;

    public boolean is_newly_registered;
    public boolean default_subscription_push;            //关注该用户时默认是否接收最新文章消息推送
    public boolean enable_subscription_push;             //是否是订阅作者，新文章更新的推送状态

    public int bookmarks_count;                          //收藏（文章总数）
    public int liked_notes_count;                        //喜欢的文章数
    public int liked_posts_count;
    public int owned_collections_count;                  //己创建的专辑数
    public int editable_collections_count;               //可编辑的专辑数（包括创建/被邀请加入的）
    public int my_collections_count;                     //参与建设文集数
    public int promotions_count;
    public int notebooks_count;
    public int subscriptions_count;                      //订阅作者文章更新数
    public City city;                                    //城市的信息
    public boolean is_followed_by_user;                  //这位作者是否为我关注的

    public List<Accesses> accesses;                      //用户第三方登录的情况
    public List<Snses> public_snses;                     //用户第三方登录的情况

    public MiscInfo miscInfo;
    public String homepage;                              //主页地址

    public int public_posts_count = 0;
    public int groups_count = 0;
    public boolean is_nickname_slug;

    public DiamondLevelModel jsd_level;                  //简书钻
    public String pts_balance;
    public long total_fp_amount;                         //收到的打赏总数

    /**
     * Starts as "0", so a fresh instance has a non-null value, but mergeMyInfoData copies the
     * source value over it, null included.
     */
    public String total_assets18 = "0";

    public String jsb_amount18;                          //这个用户的简书贝数量

    public boolean is_spammer;
    public KnowledgeShopBean knowledge_shop;

    public boolean is_profile_completed;                 //真.判断个人信息是否完善
    public boolean received;

    public String mobile_token;
    public String user_ip_addr;
    public boolean contract_author;                      // 是否平台签约作者
    public boolean real_name_auth;                       // 用户是否实名

    public VerifiedAuthorModel author_badge;             //用户认证

    /**
     * True for the same reference, which includes both being null, and false when only one is
     * null; otherwise the inherited ids are compared with ==. E.g. two separate instances with id
     * 7 are equal, while null and any instance are not.
     */
    public static boolean equals(UserRB user1, UserRB user2) {
        return user1 == user2 || !(user1 == null || user2 == null)
                && user1.id == user2.id;
    }

    /**
     * Creates the list on first use, so accesses stays null until an access is added; duplicates
     * are not checked.
     */
    public void addAccesses(Accesses access) {
        if (accesses == null) {
            accesses = new ArrayList<>();
        }
        accesses.add(access);
    }

    /**
     * Copies identity, display and stats fields from user; object fields such as badges are shared
     * by reference, not cloned. Binding, count and wallet fields other than those listed stay
     * untouched, and a null user throws NullPointerException.
     */
    public void copy(UserRB user) {
        id = user.id;
        slug = user.slug;
        nickname = user.nickname;
        email = user.email;
        avatar = user.avatar;
        background_image = user.background_image;
        badges = user.badges;
        badges_count = user.badges_count;
        total_likes_received = user.total_likes_received;
        total_wordage = user.total_wordage;
    }

    /**
     * Narrowest copy: only id, nickname and avatar change, everything else keeps its value.
     */
    public void copyBase(UserRB user) {
        id = user.id;
        nickname = user.nickname;
        avatar = user.avatar;
    }

    /**
     * Needs WeChat binding plus either a non-empty mobile number or SMS verification. E.g.
     * wechat_verified true, mobile_number "" and sms_verified true gives true; wechat_verified
     * false gives false whatever the rest.
     */
    public boolean isBindWechatAndPhone() {
        return wechat_verified && (!TextUtils.isEmpty(mobile_number) || sms_verified);
    }

    /**
     * Values stored in gender; the checks below compare the boxed Integer with these, so each
     * handles null first, since unboxing null would throw.
     */
    public static final int GENDER_NONE = 0;
    public static final int GENDER_BOY = 1;         //性别男
    public static final int GENDER_GIRL = 2;        //性别女
    public static final int GENDER_SECRECY = 3;     //性别保密
    public boolean isMale() {
        return gender != null && gender == GENDER_BOY;
    }

    //未选择
    public boolean isNotSetGender() {
        // Null and 0 both count as not set; 3 (secrecy) counts as set.
        return gender == null || gender == GENDER_NONE;
    }

    //展示用户性别图标
    public boolean isShowGender() {
        // Only 1 and 2 show an icon; 0, 3, null and any other value hide it.
        return gender != null && (gender == GENDER_BOY || gender == GENDER_GIRL);
    }

    /**
     * When mergeMyInfoData copies jsd_level, both users share the same instance of this.
     */
    public static class DiamondLevelModel implements Serializable {
        public String name;                              //等级名称
        public long level;                               //等级
        public String icon;                              //等级成就标识
    }

    /**
     * Overwrites this instance with r's values for the listed fields and returns this, not a new
     * object. Fields not listed, such as city, accesses, public_snses, homepage, background_image
     * and knowledge_shop, keep their current values; object fields end up shared with r. A null r
     * throws NullPointerException.
     */
    public UserRB mergeMyInfoData(UserRB r) {
        UserRB user = this;
        user.id = r.id;
        user.email = r.email;
        user.nickname = r.nickname;
        user.gender = r.gender;
        user.slug = r.slug;
        user.avatar = r.avatar;
        user.avatar_widget = r.avatar_widget;
        user.birthdate = r.birthdate;
        user.birthdate_intro = r.birthdate_intro;
        user.mobile_number = r.mobile_number;
        user.following_count = r.following_count;
        user.followers_count = r.followers_count;
        user.public_notes_count = r.public_notes_count;
        user.private_notes_count = r.private_notes_count;
        user.bookmarks_count = r.bookmarks_count;
        user.liked_notes_count = r.liked_notes_count;
        user.editable_collections_count = r.editable_collections_count;
        user.my_collections_count = r.my_collections_count;
        user.promotions_count = r.promotions_count;
        user.notebooks_count = r.notebooks_count;
        user.subscriptions_count = r.subscriptions_count;
        user.has_unread_promotions = r.has_unread_promotions;
        user.check_in_checked = r.check_in_checked;
        user.is_profile_completed = r.is_profile_completed;

        user.total_fp_amount = r.total_fp_amount;
        user.total_assets18 = r.total_assets18;
        user.jsb_amount18 = r.jsb_amount18;

        user.wechat_nickname = r.wechat_nickname;
        user.wechat_verified = r.wechat_verified;
        user.jsd_level = r.jsd_level;
        user.member = r.member;
        user.sms_verified = r.sms_verified;
        user.identity_tag = r.identity_tag;
        user.badges = r.badges;

        user.public_posts_count = r.public_posts_count;
        user.groups_count = r.groups_count;
        user.author_badge = r.author_badge;
        user.is_spammer = r.is_spammer;
        user.real_name_auth = r.real_name_auth;
        user.contract_author = r.contract_author;
        return user;
    }

    /**
     * Knowledge shop link plus tags, each tag holding a text and a colour string.
     */
    public static class KnowledgeShopBean implements Serializable {
        public String url;
        public List<TagsBean> tags;

        public static class TagsBean implements Serializable {
            public String text;
            public String color;
        }
    }
}
