/*
 * Carries Gson-mapped reward video event fields and a static helper that records a next-video
 * request through LogInfoHelper.
 */
package com.welvodor.overseas.ad.log;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.welvodor.overseas.ad.model.AdInfoBean;
import com.welvodor.overseas.ad.reward.video.RewardVideoEnum;

/** 奖励视频事件bean */
public class RewardVideoEvent {
  @Expose
  @SerializedName("lw_reward_video_bottom_error")
  protected String errorName;

  @Expose
  @SerializedName("ad_rv_show")
  protected Integer adShowNum;

  /** 埋点请求下一条视频的状态 */
  public static void trackRewardVideoNextEvent(
      AdInfoBean.AdPosItem adPosItem, RewardVideoEnum rewardVideoEnum) {
    // rewardVideoEnum.key is read below, so a null for either argument records nothing.
    if (adPosItem == null || rewardVideoEnum == null) {
      return;
    }
    LogInfoHelper.getInstance().geneLog(adPosItem, rewardVideoEnum.key, "1");
  }
}
