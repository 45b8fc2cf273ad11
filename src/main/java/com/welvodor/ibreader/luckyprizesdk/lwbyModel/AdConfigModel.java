/*
 * Ad configuration model: each AdPosInfo holds the ordered AdPosItem list for one ad position plus
 * its algorithm settings. In mode 0, each fetch removes the head item. In mode 1, the items are
 * chained through nextNodeLocal and the head is reused, with fresh trace ids on each fetch. A
 * fetched item is always handed out as a clone, with cachedRealCodeId cleared and a new trace id.
 * An AdPosInfo clone remembers its source, so that consuming from the clone rotates the source's
 * head item to the end and marks it used.
 */
package com.welvodor.ibreader.luckyprizesdk.lwbyModel;

import android.text.TextUtils;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.welvodor.ibreader.luckyprizesdk.lwbyNetwork.utils.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Keep
public class AdConfigModel {
    /**
     * Compared against AdPosInfo.hasData in hasAdData.
     */
    public static final int HAVE_AD_DATA = 1;  // 有数据
    public static final int NO_AD_DATA = 0;  // 无数据

    public List<AdPosInfo> adInfoList = new ArrayList<>();
    public Map<Integer, AdPosInfo> adInfoMap;
    /**
     * 针对pos114-120的补充,特化显示逻辑
     */

    public static class OpAdInfo {
        @Keep
        public int bookPos;
        @Keep
        public String copyDescription;
        @Keep
        public String copyText;
        @Keep
        public String pic;

        @Keep
        public List<Image> imageList;
        @Keep
        public String title;
        @Keep
        public String description;
        @Keep
        public int action;
        @Keep
        public String link;
        @Keep
        public String dpUrl;
        @Keep
        public String scheme;
        @Keep
        public String downloadUrl;
        public String packageName;
        @Keep
        public int countDown;
        @Keep
        public String buttonDescription;

        @Keep
        public String rewardImageUrl;

        @Keep
        public long effectiveTime;

        /**
         * 图片
         */
        public static class Image {
            @Keep
            public String imgUrl;
        }
    }

    /**
     * 书单相关信息
     */
    public static class BookListOperationInfo {
        @Keep
        public long id;
        @Keep
        public String title;
        @Keep
        public String icon;
        @Keep
        public String scheme;
        @Keep
        public String bookCoverUrl;
    }

    public static class AdAlgInfo implements Cloneable {
        // 广告算法模式：0-v1版本（只取一条广告），1-v2版本<多次曝光使用一次请求返回的广告数据>
        public int adAlgMode = 0;
        // 全屏音频类广告多次曝光的间隔时间
        public int fullScreenAdInterval;
        // 广告v2版本请求广告配置队列算法间隔时间（秒）
        public int adAlgIntervalTime;
        // 客户端广告偏移间隔
        public int adOffsetInterval;

        @NonNull
        @Override
        protected AdAlgInfo clone() {
            // Every field is a primitive int, so the shallow copy from Object.clone already yields
            // a fully independent copy.
            try {
                return (AdAlgInfo) super.clone();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
    }

    @Keep
    public static class Advertiser {
        @Keep
        public int advertiserId;
        @Keep
        public String appId;
    }

    /**
     * One ad slot entry. Items of a position can be chained through nextNodeLocal for mode 1, and
     * are copied with clone before being handed out.
     */
    @Keep
    public static class AdPosItem  implements Cloneable{  // 广告位信息
        @Keep
        public int adPos;
        @Keep
        public String adTemplate;
        @Keep
        public String adCategory;
        @Keep
        public String adCodeId;
        @Keep
        public int adType; // 0 表示普通信息流 1表示信息流激励视频,2表示开屏广告，3表示话单运营位广告,4表示样式广告
        @Keep
        public int adApiType; // 广告API对应的二级分类:二级分类（0=肥料吧，1=TT，2=GDT，3=百度，4=KS,5=汇川...）
        @Keep
        public String appId;
        @Keep
        public int localAdWidth; // 本地广告宽度
        @Keep
        public int localAdHeight; // 本地广告高度
        @Keep
        public int picCount; // 广告图数量
        @Keep
        public String proportion; // 广告显示比例
        @Keep
        public int showType; // 0 客户端展示广告; 1 服务端(详情页)展示广告
        public int adCount = 1; // 广告拉取条数
        public Float adOffset; // 广告位显示前多少章开始展示, 总是优先于 adCodeId, 所以优先使用他
        public int adInterval = 1; // 间隔多少章显示一次该广告
        public String verifyId; // 服务器端校验id
        public boolean isPostReward; // 广告是否在所有回调后才发放福利
        public int rewardProbability; // 激励视频广告播放完成发金币的概率
        public int adOffsetByClient; // 客户端偏移（0-没有偏移，1-有偏移）
        public String noticeContent; // 开屏广告加载中提示语
        public int isStub; // 是否使用后台返回的广告数据(0:不是，1:是)
        public AdApiResult adApiResult; // 广告api返回结果封装
        public Map<String, Object> reportInfo; // 广告上报信息
        public OpAdInfo opAdInfo; // 针对pos114-120的补充,特化显示逻辑
        public int advertiserId; // 广告主id
        private boolean used = false;  // 广告是否已被使用
        public boolean isAdvancedAd;
        public int adAlgMode; // 广告展示算法（0--v1版本，1--v2版本）
        public int advertiserIdLocal; // 广告主id（本地id，v2版本使用）
        public int adPosLocal; // 广告位id（本地id，v2版本使用）
        // 视频类型广告(0--非视频，1--有视频)
        public int isFullScreenAd;
        //全屏类型广告所在广告位
        public String counterInfo;
        /**
         * Cleared on every clone, so a fetched copy never carries a code id cached on its source.
         */
        public String cachedRealCodeId;

        /**
         * Set by AdPosInfo.link to the following item in the list; the last item holds null.
         */
        public AdPosItem nextNodeLocal;
        private String traceId;

        public BookListOperationInfo bookListOperationInfo;
        private Map<String, String> statParams;

        /**
         * Prefers the server position when positive, otherwise the local one set by link or
         * getFirstAdPosItem. For example, adPos 0 and adPosLocal 15 give 15.
         */
        public int getAdPosition() {
            if (adPos > 0) {
                return adPos;
            } else {
                return adPosLocal;
            }
        }

        public boolean isUsed() {
            return used;
        }

        public void setUsed(boolean used) {
            this.used = used;
        }

        /**
         * Returns a clone of the next node, so the caller gets a new trace id and no cached code
         * id. The clone is shallow and keeps the same nextNodeLocal, so walking the chain still
         * works. If the clone comes back null, the node itself is returned.
         */
        public AdPosItem getNextNodeLocal() {
            if (nextNodeLocal == null) {
                return null;
            }
            try {
                AdPosItem cloneNode = nextNodeLocal.clone();
                if (cloneNode != null) {
                    return cloneNode;
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
            return nextNodeLocal;
        }

        /**
         * Creates the trace id on first read. Clones never reach this lazy path, because clone
         * resets the id.
         */
        public String getTraceId() {
            if (traceId == null) {
                resetTraceId();
            }
            return traceId;
        }

        public Map<String, String> getStatParams() {
            return statParams;
        }

        /**
         * Empty or null keys and values are dropped silently, and the map is only created on the
         * first accepted put. The map is shared with any clone taken after it exists, so a put on
         * either object shows in both.
         */
        public void putStatParam(String key, String value) {
            if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
                return;
            }
            if (statParams == null) {
                statParams = new HashMap<>();
            }
            statParams.put(key, value);
        }

        public void resetTraceId() {
            traceId = Tools.getUuid();
        }

        @Override
        public AdPosItem clone() {
            try {
                // Object.clone copies fields shallowly: reportInfo, opAdInfo, adApiResult,
                // bookListOperationInfo, statParams and nextNodeLocal stay shared with the
                // original. Only cachedRealCodeId and traceId are made distinct.
                AdPosItem cloneItem = (AdPosItem) super.clone();
                if (cloneItem != null) {
                    cloneItem.cachedRealCodeId = null;
                    cloneItem.resetTraceId();
                }
                return cloneItem;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    @Keep
    public static class AdApiResult {
        public int adType; // 0 广告样式, 1 视频样式（普通），2 左右大图，3 左右小图，4 上下大图，5 上下小图，6 上下全图，7 上下半图, 8  全屏音频, 9全屏视频, 10 全屏图片
        public int showTime; // 广告素材展示时间
        public String title;
        public String videoUrl; // 视频地址
        public String appName; // 广告应用名称
        public String logoUrl; // 广告logo地址
        public String desc; // 广告描述
        public String icon; // 广告图标
        public String picUrl; // 广告主图片地址
        public List<String> imageList; // 目前只有gdt广告，且用于组图展示
        public String link;
        public int action; // 行为 1, 应用下载; 2, 网页打开; 3,跳转dp链接
        public List<Trackingevents> trackingEvents; // 广告监播链接集合
        public String dpUrl; // app下载deepLink
        public List<ClickReport> clickReport; // 点击上报（掘金）
        public List<DisplayReport> displayReport; // 曝光上报（掘金）
        public String packageName; //包名

        // 本地服务器返回时间,单位是毫秒
        public long localApiAdDownloadTime;
    }

    @Keep
    public static class DisplayReport {
        public List<String> url;
        public Integer mode;
        public Integer reportTime;
    }

    @Keep
    public static class ClickReport {
        public List<String> url;
        public Integer mode;
    }

    @Keep
    public static class Trackingevents {
        public List<String> url;
        public int trackingType;
    }

    @Keep
    public static class AdPosInfo implements Cloneable{ // 广告位信息
        @Keep
        public int adPos; // 书架位置(1）, 推荐位置(2）, 阅读器位置(3）,听书阅读器底部广告(4),MyTag(5),ContinePassQuestion(6),NextPassQuestion(7),ContinePassSuccess(8),NextPassSuccess(9),
        // TextGiftDialog(10),FullScreenVideo(11),VoiceWidget(12),TextStart(13),ReadEnd(14),刮刮乐(15),ReadingStart(16), playStart(17),
        // pkCalculate(18),AwardBox(19); FullScreenAudio(20)
        @Keep
        public int hasData; // 0  没有广告数据 , 1 有广告数据
        @Keep
        public List<AdPosItem> adList = new ArrayList<>();
        public AdAlgInfo adAlgInfo; // v2版本广告参数配置

        /**
         * Starts when the object is built. A clone copies this value, so it keeps its source's age
         * for needSupplement.
         */
        private long createTimeLocal = System.currentTimeMillis();

        /**
         * Requires a non-empty adList, because the last-item lines index size minus one. Take
         * items A, B, C: A links to B and B to C, C links to null. B and C get adPosLocal set to
         * pos, and all three get the current algorithm mode. A's adPosLocal is set later in
         * getFirstAdPosItem.
         */
        private void link(int pos) {
            // 构造广告位链表
            int adAlgMode = getAdAlgMode();
            for (int i = 0; i < adList.size() - 1; i++) {
                AdPosItem curr = adList.get(i);
                curr.nextNodeLocal = adList.get(i + 1);
                adList.get(i).nextNodeLocal.adPosLocal = pos;
                adList.get(i).adAlgMode = adAlgMode;
            }
            adList.get(adList.size() - 1).nextNodeLocal = null;
            adList.get(adList.size() - 1).adAlgMode = adAlgMode;
        }

        public int getAdAlgMode() {
            // A missing adAlgInfo counts as mode 0, which also keeps needSupplement from reading a
            // null adAlgInfo in mode 1.
            return adAlgInfo != null ? adAlgInfo.adAlgMode : 0;
        }

        public boolean hasAdData() {
            return hasData == AdConfigModel.HAVE_AD_DATA && adList != null && !adList.isEmpty();
        }

        /**
         * Counts non-null items not marked used. Used items stay in the list after rotation but
         * are not counted. For example, [A, B, C] after one markAdPosItemUsed becomes [B, C,
         * A(used)] and gives 2.
         */
        public int effectiveSize() {
            int result = 0;
            if (adList != null && !adList.isEmpty()) {
                for (AdPosItem adPosItem : adList) {
                    if (adPosItem != null && !adPosItem.isUsed()) {
                        result += 1;
                    }
                }
            }
            return result;
        }

        // 过期需要重新触发服务器请求
        public boolean needSupplement() {
            // Mode 0 always asks for a new request. Mode 1 asks once adAlgIntervalTime seconds
            // have passed since creation. For example, an interval of 300 turns true 300000 ms
            // after createTimeLocal.
            return (getAdAlgMode() == 1 && createTimeLocal + (adAlgInfo.adAlgIntervalTime * 1000) < System.currentTimeMillis()) ||
                    getAdAlgMode() == 0;
        }

        /**
         * Returns null for an empty list. Mode 1 leaves the head in place: it links the list the
         * first time and gives every node a new trace id. Mode 0 removes the head, rotates the
         * source's head via markAdPosItemUsed and unlinks the result. Any exception in that block
         * is swallowed, and whatever result was reached by then is still stamped and cloned.
         */
        @Nullable
        public AdPosItem getFirstAdPosItem() {
            AdPosItem result = null;
            try {
                if (!adList.isEmpty()) {
                    // v1版本，则直接删除该广告；v2版本，有可能需要重复使用多次首节点
                    if (getAdAlgMode() == 1) {
                        result = adList.get(0);
                        if (result != null && result.nextNodeLocal == null) {
                            link(adPos);
                        }

                        for (AdPosItem node : adList) {
                            if (node != null) {
                                node.resetTraceId();
                            }
                        }
                    } else {
                        // Removes only from this object's list. When this object is a clone,
                        // markAdPosItemUsed mirrors the consumption on the source list.
                        result = adList.remove(0);
                        markAdPosItemUsed();
                        result.nextNodeLocal = null;
                    }
                }
                if (result != null) {
                    result.adPosLocal = adPos;
                }
            } catch (Exception e) {
            }
            if (result != null) {
                try {
                    AdPosItem cloneItem = result.clone();
                    if (cloneItem != null) {
                        result = cloneItem;
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
            return result;
        }

        /**
         * Set only by clone. It is null on objects not made by clone, which makes
         * markAdPosItemUsed a no-op.
         */
        private AdPosInfo originalAdPosInfo; // 浅复制缓存对象
        // 原始广告位信息
        public void markAdPosItemUsed() {
            if (originalAdPosInfo == null) {
                return;
            }
            List<AdPosItem> list = originalAdPosInfo.adList;
            if (list == null || list.isEmpty()) {
                return;
            }
            AdPosItem adPosItem = list.remove(0);
            if (adPosItem != null) {
                adPosItem.setUsed(true);
                // 将已被使用的广告位数据移到集合最后
                list.add(adPosItem);
            }
        }

        @NonNull
        @Override
        // 广告位信息浅复制
        public AdPosInfo clone() {
            try {
                AdPosInfo cloneNode = (AdPosInfo) super.clone();
                if (cloneNode == null) {
                    return null;
                }

                cloneNode.originalAdPosInfo = this;
                // 广告位信息深复制
                if (adList != null && !adList.isEmpty()) {
                    List<AdPosItem> newAdList = new ArrayList<>();
                    for (AdPosItem item : adList) {
                        if (item == null) {
                            continue;
                        }
                        AdPosItem newItem = item.clone();
                        if (newItem != null) {
                            newAdList.add(newItem);
                        }
                    }
                    cloneNode.adList = newAdList;
                }
                if (adAlgInfo != null) {
                    cloneNode.adAlgInfo = adAlgInfo.clone();
                }
                return cloneNode;
            } catch (Throwable throwable) {
                // Rethrows the caught throwable unchanged. The generic cast is erased at runtime,
                // so checked exceptions pass without being wrapped or declared.
                throw sneakyThrow(throwable);
            }
        }

        // 不声明受检异常而直接抛出原异常
        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
