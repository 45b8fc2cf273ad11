package com.welvodor.overseas.ad.reward.video;

import android.text.TextUtils;

import com.welvodor.overseas.ad.BKAdDataManager;
import com.welvodor.overseas.ad.Trace;
import com.welvodor.overseas.ad.model.AdInfoBean;
import com.welvodor.overseas.ad.util.Tools;

import jianshu.foundation.util.SettingsPrefs;

public class AdMisTouchDB {

    private static AdMisTouchDB sInstance;

    public static AdMisTouchDB getInstance() {
        if (sInstance == null) {
            synchronized (AdMisTouchDB.class) {
                if (sInstance == null) {
                    sInstance = new AdMisTouchDB();
                }
            }
        }
        return sInstance;
    }


    /**
     * 底部广告的上次点击时间
     */
    private long mBottomAdClickTime = 0;

    /**
     * 判断文章页的底部 批量处理广告的误触
     */
    public boolean mArticleAdCouldMisTouch(AdInfoBean.AdPosItem adPosItem) {
        if (adPosItem == null) {
            return false;
        }
        /**
         * 新用户
         */
        if (Tools.isNewUser(3)) {
            return false;
        }
        String codeId = adPosItem.getAdnCodeId();
        if (TextUtils.isEmpty(codeId)) {
            return false;
        }
        if (0 == adPosItem.getMisTouch()) {
            Trace.d("bottom_ad 误触日志 当前代码位误触开关关闭 当前代码位:" + codeId + "不可以进行误触");
            return false;
        }
        int iInterval = adPosItem.getMisTouchInterval();
        if (getIsViewPos(adPosItem.getAdPos())) {
            // 文章页广告位统一使用广告位19的误触间隔
            AdInfoBean.AdPosItem articleAdPosItem = BKAdDataManager.getInstance().getAdPosItemData(19);
            if (articleAdPosItem != null) {
                iInterval = articleAdPosItem.getMisTouchInterval();
            } else {
                iInterval = 5;
            }
        }
        if (0 == iInterval) {
            Trace.d("bottom_ad 误触日志 当前代码位误触间隔为0 当前代码位:" + codeId + "不可以进行误触");
            return false;
        }
        if (0 == mBottomAdClickTime) {
            mBottomAdClickTime = SettingsPrefs.getLong3(BKPreference.KEY_BOTTOM_AD_CLICK_TIME);
        }
        long latectClickTime = System.currentTimeMillis();
        Trace.d("bottom_ad latestClickTime 当前代码位:" + codeId + "可以进行误触 latestClickTime ：" + mBottomAdClickTime);

        long cha = latectClickTime - mBottomAdClickTime;
        Trace.d("bottom_ad latestClickTime 当前代码位:" + codeId + "可以进行误触 cha ：" + cha);
        boolean triggerStatus = false;
        if (cha < 0) {
            SettingsPrefs.setLong(BKPreference.KEY_BOTTOM_AD_CLICK_TIME, latectClickTime);
            triggerStatus = true;
            return triggerStatus;
        } else {
            triggerStatus = (cha > ((long) iInterval * 60 * 1000));
        }
        if (triggerStatus) {
            Trace.d("bottom_ad 误触日志 当前代码位:" + codeId + "可以进行误触");
        } else {
            Trace.d("bottom_ad 误触日志 当前代码位:" + codeId + "在误触间隔内，所以不可以进行误触，误触间隔：" + cha);
        }
        return triggerStatus;
    }

    /**
     * 激励视频大图广告
     */
    public boolean onBigAdCouldMisTouch(AdInfoBean.AdPosItem adPosItem) {
        if (adPosItem == null) {
            return false;
        }
        String codeId = adPosItem.getAdnCodeId();
        if (TextUtils.isEmpty(codeId)) {
            return false;
        }
        if (0 == adPosItem.getMisTouch()) {
            Trace.d("bottom_ad 误触日志 当前代码位误触开关关闭 当前代码位:" + codeId + "不可以进行误触");
            return false;
        }

        int iInterval = adPosItem.getMisTouchInterval();
        if (0 == iInterval) {
            Trace.d("bottom_ad 误触日志 当前代码位误触间隔为0 当前代码位:" + codeId + "不可以进行误触");
            return false;
        }
        long latectClickTime = SettingsPrefs.getLong3(BKPreference.KEY_REWARD_VIDEO_CLICK_TIME);
        long latectClickTime2 = System.currentTimeMillis();
        Trace.d("bottom_ad latestClickTime 当前代码位:" + codeId + "可以进行误触 latestClickTime ：" + latectClickTime);

        long cha = latectClickTime2 - latectClickTime;
        Trace.d("bottom_ad latestClickTime 当前代码位:" + codeId + "可以进行误触 cha ：" + cha);
        boolean triggerStatus = false;
        if (cha < 0) {
            SettingsPrefs.setLong(BKPreference.KEY_REWARD_VIDEO_CLICK_TIME, latectClickTime2);
            triggerStatus = true;
            return triggerStatus;
        } else {
            triggerStatus = (cha > ((long) iInterval * 60 * 1000));
        }
        if (triggerStatus) {
            Trace.d("bottom_ad 误触日志 当前代码位:" + codeId + "可以进行误触");
        } else {
            Trace.d("bottom_ad 误触日志 当前代码位:" + codeId + "在误触间隔内，所以不可以进行误触，误触间隔：" + cha);
        }
        return triggerStatus;
    }
    public void updateClickTime() {
        mBottomAdClickTime = System.currentTimeMillis();
        SettingsPrefs.setLong(BKPreference.KEY_BOTTOM_AD_CLICK_TIME, mBottomAdClickTime);
    }

    public boolean getIsViewPos(int adPosType) {
        if (adPosType == 5
                || adPosType == 19
                || adPosType == 51) {
            return true;
        }
        return false;
    }

}
