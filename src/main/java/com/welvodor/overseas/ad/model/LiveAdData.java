/*
 * Wraps an ad's extra-info map and extracts live-stream details from it: coupon data, host
 * nickname and avatar, and follower and watch counts. The constructor keeps the map and parses it
 * once, so the typed fields reflect the map as it was at construction. isLiveAd and isMLiveAd read
 * the map afresh on each call. The count getters return display strings shortened by formatBigNum.
 */
package com.welvodor.overseas.ad.model;

import android.text.TextUtils;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Map;

import org.json.JSONObject;

public class LiveAdData {
    /**
     * Value of pro_type that isLiveAd treats as a live ad.
     */
    private static final int LIVE_AD = 2;

    /**
     * 头像
     */
    private String avatarUrl;
    /**
     * 主播昵称
     */
    private String nickname;
    /**
     * 粉丝数
     */
    private int followerCount;
    /**
     * 观看直播人数
     */
    private int watchCount;
    /**
     * 是否有优惠券
     */
    private boolean hasCoupon;
    /**
     * 优惠券金额
     */
    private int amount = 0;
    /**
     * 有效期
     */
    private String startTime;
    private String expireTime;

    /**
     * 广告扩展信息
     */
    public Map<String, Object> mediaExtraInfo;

    public LiveAdData(Map<String, Object> mediaExtraInfo) {
        this.mediaExtraInfo = mediaExtraInfo;
        parseInfo(mediaExtraInfo);
    }

    /**
     * Shortens a number string for display. Below 10000 it is returned unchanged; from 10000 it is
     * expressed in units of 10000 with suffix w, and from 100000000 in units of 100000000 with
     * suffix 亿. For example, 12345 becomes 1.2345, rounds to 1.23 and gives 1.23w, while 250000000
     * becomes 2.50, shown as 2.5亿. Empty input gives 0, and input BigDecimal cannot parse is
     * returned as given.
     */
    private String formatBigNum(String number) {
        if (TextUtils.isEmpty(number)) {
            return "0";
        }
        try {
            StringBuffer sb = new StringBuffer();
            BigDecimal wan = new BigDecimal("10000");
            BigDecimal yi = new BigDecimal("100000000");
            String unit = "";
            String num = "";
            BigDecimal data = new BigDecimal(number);
            if (data.compareTo(wan) == -1) {
                //小于万
                sb.append(data.toString());
            } else if ((data.compareTo(wan) == 0 || data.compareTo(wan) == 1) && data.compareTo(yi) == -1) {
                //大于等于万,小于亿
                unit = "w";
                // Rounding mode 4 is BigDecimal's half-up constant, so 15555 gives 1.5555 and then
                // 1.56.
                num = data.divide(wan).setScale(2, 4).toString();
            } else if (data.compareTo(yi) == 0 || data.compareTo(yi) == 1) {
                //大于等于亿
                unit = "亿";
                num = data.divide(yi).setScale(2, 4).toString();
            }
            if (!TextUtils.isEmpty(num)) {
                num = showAmountHandle(num);
                sb.append(num).append(unit);
            }
            if (sb.length() == 0) {
                return "0";
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return number;
        }
    }

    /**
     * Fills the typed fields in four steps: coupon, live_room, follower count, then watch count.
     * All steps share one try, so a value of another type, such as a count stored as a Long,
     * throws ClassCastException. That abandons the remaining steps but keeps the fields already
     * set. Missing keys inside the JSONObjects fall back to org.json's defaults of 0, empty string
     * and false.
     */
    private void parseInfo(Map<String, Object> info) {
        if (info == null || info.isEmpty()) {
            return;
        }
        try {
            JSONObject coupon = (JSONObject) info.get("coupon");
            if (coupon != null) {
                setAmount(coupon.optInt("amount"));
                setStartTime(coupon.optString("start_time"));
                setExpireTime(coupon.optString("expire_time"));
                setHasCoupon(coupon.optBoolean("has_coupon"));
            }

            JSONObject liveRoom = (JSONObject) info.get("live_room");
            if (liveRoom != null) {
                setNickname(liveRoom.optString("author_nickname"));
                setAvatarUrl(liveRoom.optString("avatar_url"));
            }

            Integer followerCount = (Integer) info.get("live_author_follower_count");
            if (followerCount != null) {
                setFollowerCount(followerCount);
            }

            Integer watchCount = (Integer) info.get("live_watch_count");
            if (watchCount != null) {
                setWatchCount(watchCount);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Formats through a default-locale NumberFormat with grouping off. This drops the trailing
     * zeros left by setScale, so 1.50 becomes 1.5 and 1.00 becomes 1, and the decimal separator
     * follows the device locale.
     */
    private String showAmountHandle(String number) {
        String result;
        if (TextUtils.isEmpty(number)) {
            return BigDecimal.ZERO.toString();
        }
        NumberFormat nf = NumberFormat.getInstance();
        nf.setGroupingUsed(false);
        result = String.valueOf(nf.format(new BigDecimal(number).doubleValue()));
        return result;
    }

    public int getAmount() {
        return amount;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getExpireTime() {
        return expireTime;
    }

    /**
     * Formats the stored int, so a count never set shows as 0, and 23456 shows as 2.35w.
     */
    public String getFollowerCount() {
        return formatBigNum(String.valueOf(followerCount));
    }

    public String getNickname() {
        return nickname;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getWatchCount() {
        return formatBigNum(String.valueOf(watchCount));
    }

    public boolean isHasCoupon() {
        return hasCoupon;
    }

    /**
     * @return 是否直播广告
     */
    public boolean isLiveAd() {
        if (mediaExtraInfo == null || mediaExtraInfo.isEmpty()) {
            return false;
        }

        // The value is expected as an Integer; 2 marks a live ad, and any other value or a missing
        // key returns false.
        Integer adType = (Integer) mediaExtraInfo.get("pro_type");
        if (adType == null) {
            return false;
        }
        return adType == LIVE_AD;
    }

    public boolean isMLiveAd() {
        if (mediaExtraInfo == null || mediaExtraInfo.isEmpty()) {
            return false;
        }

        // Only the presence of a non-null live_room value matters here, independent of pro_type.
        JSONObject liveRoom = (JSONObject) mediaExtraInfo.get("live_room");
        return liveRoom != null;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public void setExpireTime(String expireTime) {
        this.expireTime = expireTime;
    }

    public void setFollowerCount(int followerCount) {
        this.followerCount = followerCount;
    }

    public void setHasCoupon(boolean hasCoupon) {
        this.hasCoupon = hasCoupon;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setWatchCount(int watchCount) {
        this.watchCount = watchCount;
    }

    @Override
    public String toString() {
        return "LiveAdData{" +
                "avatarUrl='" + avatarUrl + '\'' +
                ", nickname='" + nickname + '\'' +
                ", followerCount='" + followerCount + '\'' +
                ", watchCount='" + watchCount + '\'' +
                ", hasCoupon=" + hasCoupon +
                ", amount=" + amount +
                ", startTime='" + startTime + '\'' +
                ", expireTime='" + expireTime + '\'' +
                '}';
    }
}
