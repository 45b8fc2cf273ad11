/*
 * Represents one feed item whose payload class is chosen by an integer type code. The JsonObject
 * constructor reads type, lets getDataClass map it to a payload class and parses data into that
 * class. It also reads is_cached, topline, hot_tag and foot_tag. Typed getters cast data back,
 * guarded either by a type predicate or by instanceof, and return null on a mismatch. Predicates
 * such as isHomepageSupportType and isOnlyPropsInMon group type codes for callers. createVendorAd
 * and the setters build or change items outside JSON.
 */
package com.sybevik.jianshu.core.http.models.flow;

import com.sybevik.jianshu.core.http.models.PostDetailResp;
import com.sybevik.jianshu.core.http.models.TimelineRB;
import com.sybevik.jianshu.core.http.models.ad.IADEntity;
import com.sybevik.jianshu.core.http.models.ad.VendorAdModel;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.JsonAdapter;

import java.io.Serializable;

import jianshu.foundation.util.GsonUtil;
import jianshu.foundation.util.TraceLog;

/**
 * The annotation makes Gson build every FlowObject through FlowObjectJsonDeserializer, which hands
 * the JsonObject to the constructor below.
 */
@JsonAdapter(FlowObjectJsonDeserializer.class)
public class FlowObject implements Serializable {
    private FootTag foot_tag;

    /**
     * The JSON constructor never sets this, so it starts false and changes only through
     * setHasShow. Being non-transient, it is kept across Java serialization.
     */
    private boolean hasShow;//该广告是否展现过

    public boolean isHasShow() {
        return hasShow;
    }

    public void setHasShow(boolean hasShow) {
        this.hasShow = hasShow;
    }

    /**
     * -1 matches no constant, so every type predicate is false until a parsed type or setType
     * supplies one.
     */
    private int type = -1;
    /**
     * Defaults to true for objects built without JSON, such as those from createVendorAd.
     */
    private boolean is_cached = true;
    private Object data;
    private ToplineModel topline;

    private Integer hot_tag;//可能为0的字段，最好为null

    //官方必前推广位广告
    public static final int TYPE_STENCIL_VENDOR_AD = 55;
    public static final int TYPE_TIMELINE = 2;//timeline
    public static final int TYPE_GROUP = 3;//ios 约定
    public static final int TYPE_FRIEND_CIRCLE = 5;
    public static final int TYPE_BUTTON = 6;//流入占位的按钮[${作者}在简书写了${笔记总数}篇笔记，写下了${总字数}个字。]
    public static final int TYPE_AD = 4;//banner广告
    public static final int TYPE_NOTE = 1;
    public static final int TYPE_AD_10 = 10;//热点评论
    public static final int TYPE_AD_11 = 11;//直播推送类型

    public static final int TYPE_AD_9=9;//专题详情页广告，有封面图
    public static final int TYPE_AD_VIDEO=8;//video广告
    //专题{"items":[{"type" : 13, "data" : CommunityModel}, {"type" : 12, "data" : TResponse<CommunityModel>}]}
    public static final int TYPE_CARD = 13;//文章和专题合一的数据
    public static final int TYPE_LIST = 12;//专题列表页
    public static final int TYPE_SEARCH_NOTE = 18;//search note


    //固定刷新按钮
    public static final int TYPE_REFRESH = 100;

    //客户端数据必须穿插出现的广告item,
    public static final int TYPE_NOTE_14 = 14;//合并文章
    public static final int TYPE_PICTURE_3 = 16;//合并专题
    public static final int TYPE_TOP_POST = 1000;//合并置顶Post

    //用户详情页广告
    public static final int TYPE_USER_THREE_IMAGE = 33;//三图
    public static final int TYPE_USER_SINGLE_IMAGE_WITH_DESC = 31;//单图带描述
    public static final int TYPE_USER_SINGLE_IMAGE_WITHOUT_DESC = 32;//单图无描述

    //专题详情页广告
    public static final int TYPE_SUBJECT_THREE_IMAGE = 43;//三图
    public static final int TYPE_SUBJECT_SINGLE_IMAGE_WITH_DESC = 41;//单图带描述
    public static final int TYPE_SUBJECT_SINGLE_IMAGE_WITHOUT_DESC = 42;//单图无描述

    public static final int TYPE_VENDOR_AD = 54;//第三方广告

    public static final int TYPE_AD_FOLLOW = 20; // 旧关注中的广告
    /**
     * Neither parsing nor createVendorAd fills this; only setLanRenModel does. isLanRenAd checks
     * type 19 whether or not it is set.
     */
    private IADEntity lanRenModel;//拉人广告
    public static final int TYPE_AD_LAN_REN = 19;

    public boolean isLanRenAd() {
        return TYPE_AD_LAN_REN == type;
    }

    public IADEntity getLanRenModel() {
        return lanRenModel;
    }

    public void setLanRenModel(IADEntity lanRenModel) {
        this.lanRenModel = lanRenModel;
    }

    public boolean isCached() {
        return is_cached;
    }

    /**
     * Each type-guarded getter casts data only when type selects the same class that getDataClass
     * chose while parsing. For example, type 4 gives a FlowAd and every other type gives null.
     */
    public FlowAd getFlowAd() {
        return isFlowAd() ? (FlowAd) getData() : null;
    }

    public FlowRecommend getFlowRecommend() {
        return isFlowRecommend() ? (FlowRecommend) getData() : null;
    }

    // 专题和文章合一的卡片
    public boolean isFlowRecommend() {
        return TYPE_LIST == type || TYPE_CARD == type;
    }

    public FlowVideoAd getFlowVideoAd() {
        return isVideoAd() ? (FlowVideoAd) getData() : null;
    }

    public boolean isVideoAd(){
        return TYPE_AD_VIDEO == type;
    }

    public boolean isFlowAd9() {
        return TYPE_AD_9 == type;
    }

    public boolean isFlowAd() {
        return TYPE_AD == type;
    }

    public FlowAd9 getFlowAd9() {
        return isFlowAd9() ? (FlowAd9) getData() : null;
    }

    public FlowAd10 getFlowAd10() {
        return isFlowAd10() ? (FlowAd10) getData() : null;
    }

    public FlowAd11 getFlowAd11() {
        return isFlowAd11() ? (FlowAd11) getData() : null;
    }

    public boolean isFlowAd10() {
        return TYPE_AD_10 == type;
    }

    public boolean isFlowAd11() {
        return TYPE_AD_11 == type;
    }

    public FlowObject() {
    }

    public FlowObject(JsonObject jsonObject) {
        // type is read first because getDataClass, used on the next line, picks the payload class
        // from it.
        this.type = jsonObject.get("type").getAsInt();
        TraceLog.traceDefault("type: " + this.type);
        this.data = GsonUtil.fromJson6(jsonObject.get("data"), getDataClass());
        // A missing is_cached key keeps the value true; only an explicit false marks the item as
        // not cached.
        this.is_cached = jsonObject.get("is_cached") == null || jsonObject.get("is_cached").getAsBoolean();
        // topline and foot_tag are parsed with fixed classes, independent of type.
        this.topline = GsonUtil.fromJson6(jsonObject.get("topline"), ToplineModel.class);
        JsonElement element = jsonObject.get("hot_tag");
        this.hot_tag = element != null ? Integer.valueOf(element.getAsInt()) : null;
        this.foot_tag = GsonUtil.fromJson6(jsonObject.get("foot_tag"), FootTag.class);
    }

    /**
     * Builds an item without JSON. The entity's vendor and data and the feed ad go into a
     * VendorAdModel, and the type comes from the entity's getFlowAdType, so the type predicates
     * follow that value. is_cached stays true, and topline, hot_tag and foot_tag stay null.
     */
    public static FlowObject createVendorAd(IADEntity iadEntity, TTFeedAd ttFeedAd) {
        VendorAdModel adModel = new VendorAdModel();
        adModel.setVendor(iadEntity.getVendor());
        adModel.setAdData(iadEntity);
        adModel.setTtFeedAd(ttFeedAd);
        FlowObject object = new FlowObject();
        object.setType(iadEntity.getFlowAdType());
        object.setData(adModel);
        return object;
    }

    public Object getData() {
        return data;
    }

    /**
     * Picks the payload class from type alone; each branch tests distinct values. Any type none of
     * them match falls back to FlowNoteV2, including 14, 16, 19, 20, 21, 22, 100 and the 31–33 and
     * 41–43 ad types. For example, type 37 parses as FlowGroupTopicModel and type 1000 as
     * PostDetailResp.
     */
    private Class<?> getDataClass() {
        if (isFlowNote()) {
            return FlowNote.class;
        } else if (isFriendCircle()) {
            return FlowFeed.class;
        } else if (isFlowGroup()) {
            return FlowGroup.class;
        } else if (isFlowAd()) {
            return FlowAd.class;
        } else if (isFlowButton()) {
            return FlowButton.class;
        } else if (isVideoAd()) {
            return FlowVideoAd.class;
        }else if (isFlowAd9()) {
            return FlowAd9.class;
        } else if (isFlowAd10()) {
            return FlowAd10.class;
        } else if (isFlowAd11()) {
            return FlowAd11.class;
        } else if (isFlowRecommend()) {
            return FlowRecommend.class;
        } else if (isTimeLineType()) {
            return TimelineRB.class;
        } else if (isSearchNote()) {
            return FlowSearch.class;
        } else if (isVendorAd()) {
            return VendorAdModel.class;
        } else if (isPost()) {
            return PostDetailResp.class;
        } else if (isPostInSquare()) {
            return FlowPostInSquare.class;
        } else if (isGroupListCardList()) {//广场，卡片+列表
            return FlowGroupListCardListModel.class;
        } else if (isGroupTopicList()) {//广场，话题列表
            return FlowGroupTopicListModel.class;
        } else if (isGroupTopicCard()) {//广场，话题卡片
            return FlowGroupTopicModel.class;
        } else if (isGroupCardList()) {//广场，卡片列表
            return FlowGroupCardListModel.class;
        } else {
            return FlowNoteV2.class;
        }
    }

    /**
     * Groups types 1, 14 and 16 as notes, though only type 1 parses to FlowNote; 14 and 16 parse
     * to FlowNoteV2.
     */
    public boolean isFlowNoteType() {
        return TYPE_NOTE == type || TYPE_NOTE_14 == type || TYPE_PICTURE_3 == type;
    }

    public boolean isFriendCircle() {
        return TYPE_FRIEND_CIRCLE == type;
    }

    public boolean isFlowGroup() {
        return TYPE_GROUP == type;
    }

    private boolean isFlowButton() {
        return TYPE_BUTTON == type;
    }

    public boolean isFlowNote() {
        return TYPE_NOTE == type;
    }

    public FlowFeed getFriendCircleFeed() {
        return isFriendCircle() ? (FlowFeed) getData() : null;
    }

    public TimelineRB getTimeLineRB() {
        return isTimeLineType() ? (TimelineRB) getData() : null;
    }

    public FlowGroup getFlowGroup() {
        return isFlowGroup() ? (FlowGroup) getData() : null;
    }

    public FlowButton getFlowButton() {
        return isFlowButton() ? (FlowButton) getData() : null;
    }

    public FlowNote getFlowNote() {
        return isFlowNote() ? (FlowNote) getData() : null;
    }

    /**
     * 用户主页
     */
    public static boolean isThreeImage(int type) {
        // Pairs the user-page and subject-page three-image types, 33 and 43. The two methods below
        // pair 31 with 41 and 32 with 42 the same way.
        return FlowObject.TYPE_USER_THREE_IMAGE == type || FlowObject.TYPE_SUBJECT_THREE_IMAGE == type;
    }

    public static boolean isSingleImageWithDesc(int type) {
        return FlowObject.TYPE_USER_SINGLE_IMAGE_WITH_DESC == type || FlowObject.TYPE_SUBJECT_SINGLE_IMAGE_WITH_DESC == type;
    }

    public static boolean isSingleImageWithoutDesc(int type) {
        return FlowObject.TYPE_USER_SINGLE_IMAGE_WITHOUT_DESC == type || FlowObject.TYPE_SUBJECT_SINGLE_IMAGE_WITHOUT_DESC == type;
    }

    public FlowNoteV2 getFlowNoteV2() {
        // Uses instanceof rather than type, so types that parse to FlowNoteV2 return it. Type 1,
        // parsed as FlowNote, returns null.
        if (getData() instanceof FlowNoteV2) {
            return (FlowNoteV2) getData();
        } else {
            return null;
        }
    }

    public FlowSearch getFlowSearch() {
        return isSearchNote() ? (FlowSearch) getData() : null;
    }

    public boolean isSearchNote() {
        return TYPE_SEARCH_NOTE == type;
    }

    public int getSeenId() {
        // Only type 14 reports a seen id, read from its FlowNoteV2 payload; every other type
        // returns 0.
        if (type == TYPE_NOTE_14) return getFlowNoteV2().getSeen_id();
        return 0;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isHomepageSupportType() {
        // Accepts notes, friend circle, group, button, the ad types 4 and 8–11, recommend cards,
        // search, 21, 22, the refresh item, the vendor ads and the square types. Timeline (2),
        // posts (35, 1000), 19, 20 and the 31–33 and 41–43 ad types yield false.
        return isFriendCircle() || isFlowNoteType() || isFlowGroup() || isFlowAd() || isFlowButton() || isFlowAd9() || isFlowAd10() || isFlowAd11() || isFlowRecommend()||isVideoAd()
                || isSearchNote() || TYPE_21 == type || TYPE_22 == type || TYPE_REFRESH == type
                || isVendorAd() || isPostInSquare()
                || isGroupTopicList() || isGroupTopicCard() || isGroupCardList() || isGroupListCardList();
    }

    public boolean isPost() {
        // Both post codes, 35 and 1000, parse their data as PostDetailResp.
        return type == TYPE_POST || type == TYPE_TOP_POST;
    }


    public void setData(Object data) {
        this.data = data;
    }

    public PostDetailResp getPost() {
        if (getData() instanceof PostDetailResp) {
            return (PostDetailResp) getData();
        } else {
            return null;
        }
    }

    public void setPost(PostDetailResp post) {
        // Replaces data only when it already holds a PostDetailResp. Otherwise the call is
        // ignored, so it cannot change what kind of item this is.
        if (getData() instanceof PostDetailResp) {
            this.data = post;
        }
    }


    public boolean isVendorAd() {
        // Covers the seven vendor codes 50–56, all of which getDataClass parses as VendorAdModel.
        return TYPE_VENDOR_AD_SMALL_IMAGE == type || TYPE_VENDOR_AD_LARGE_IMAGE == type
                || TYPE_VENDOR_AD_GROUP_IMAGE == type || TYPE_VENDOR_AD_VIDEO == type
                || TYPE_VENDOR_AD == type
                || TYPE_STENCIL_VENDOR_AD == type
                || TYPE_VENDOR_GDT_LARGE_IMAGE == type;

    }

    public static final int TYPE_VENDOR_AD_SMALL_IMAGE = 51;//广点通广告小图
    public static final int TYPE_VENDOR_AD_LARGE_IMAGE = 50;//广点通广告大图
    public static final int TYPE_VENDOR_GDT_LARGE_IMAGE = 56;//广点通广告大图
    public static final int TYPE_VENDOR_AD_GROUP_IMAGE = 52;//广点通广告组图
    public static final int TYPE_VENDOR_AD_VIDEO = 53;//广点通广告视频

    public VendorAdModel getVendorAd() {
        // Casts data without a type check. data holds a VendorAdModel for parsed types that
        // isVendorAd accepts and for results of createVendorAd.
        return (VendorAdModel) getData();
    }

    public ToplineModel getTopline() {
        return topline;
    }

    public void setTopline(ToplineModel topline) {
        this.topline = topline;
    }

    /**
     * 专题改版新增类型
     **/
    public static final int TYPE_21 = 21;//旧专题
    public static final int TYPE_22 = 22;//新专题

    public FootTag getFoot_tag() {
        return foot_tag;
    }

    public void setFoot_tag(FootTag foot_tag) {
        this.foot_tag = foot_tag;
    }

    /**
     * 广场相关，
     * 但会和之前的timeline统一一起
     */
    public static final int TYPE_POST = 35;
    public static final int TYPE_GROUP_SQUARE_HOT_TOPIC_LIST = 36;
    public static final int TYPE_GROUP_SQUARE_TOPIC_CARD = 37;
    public static final int TYPE_GROUP_SQUARE_GROUP_CARD_LIST = 38;
    public static final int TYPE_GROUP_SQUARE_GROUP_LIST_CARD_LIST = 39;
    public static final int TYPE_GROUP_SQUARE_POST = 40;
    public static final int TYPE_SIMPLIFIED_GROUP_SQUARE_POST = 45;

    /**
     * 广场动态，为四个动态合并的Item，
     */
    public boolean isGroupTopicList() {
        return type == TYPE_GROUP_SQUARE_HOT_TOPIC_LIST;
    }

    public boolean isGroupTopicCard() {
        return type == TYPE_GROUP_SQUARE_TOPIC_CARD;
    }

    public boolean isGroupCardList() {
        return type == TYPE_GROUP_SQUARE_GROUP_CARD_LIST;
    }

    //含有topic和group的列表
    public boolean isGroupListCardList() {
        return type == TYPE_GROUP_SQUARE_GROUP_LIST_CARD_LIST;
    }

    public boolean isPostInSquare() {
        return type == TYPE_GROUP_SQUARE_POST || type == TYPE_SIMPLIFIED_GROUP_SQUARE_POST;
    }

    // 唯一数据源是广场上的item
    public boolean isOnlyPropsInMon() {
        // True for the square types 36–40 and 45.
        return isGroupListCardList() || isGroupCardList() || isGroupTopicList() || isGroupTopicCard() || isPostInSquare();
    }

    public FlowGroupListCardListModel getGroupListCardList() {
        // These square getters test data with instanceof instead of type, so they also return null
        // when setData stored a different class.
        return getData() instanceof FlowGroupListCardListModel ? (FlowGroupListCardListModel) getData() : null;
    }

    public FlowGroupTopicListModel getGroupTopicListModel() {
        return getData() instanceof FlowGroupTopicListModel ? (FlowGroupTopicListModel) getData() : null;
    }

    public FlowGroupTopicModel getGroupTopic() {
        return getData() instanceof FlowGroupTopicModel ? (FlowGroupTopicModel) getData() : null;
    }

    public FlowPostInSquare getFlowPostInSquare() {
        return getData() instanceof FlowPostInSquare ? (FlowPostInSquare) getData() : null;
    }

    public FlowGroupCardListModel getGroupCardListModel() {
        return getData() instanceof FlowGroupCardListModel ? (FlowGroupCardListModel) getData() : null;
    }

    public FlowGroupNewTopicListModel getFlowGroupNewTopicList() {
        return getData() instanceof FlowGroupNewTopicListModel ? (FlowGroupNewTopicListModel) getData() : null;
    }

    public int getNoteIdByType() {
        // Type 1 reads the id from FlowNote, and types 14 and 16 read it from FlowNoteV2, matching
        // how getDataClass parses them. For example, type 16 with a data id of 42 returns 42.
        // Every other type returns 0.
        switch (type) {
            case TYPE_NOTE:
                return getFlowNote().getId();
            case TYPE_NOTE_14:
                return getFlowNoteV2().getId();
            case TYPE_PICTURE_3:
                return getFlowNoteV2().getId();
            default:
                return 0;
        }
    }

    public Integer getHot_tag() {
        return hot_tag;
    }

    public void setHot_tag(Integer hot_tag) {
        this.hot_tag = hot_tag;
    }

    public boolean isTimeLineType() {
        return TYPE_TIMELINE == type;
    }
}
