/*
 * Builds ad and page log records, writes them to the local log through LoggerWriter, and often
 * also sends their JSON detail to EventTracker.trackJsonEvent under the action name. Each
 * record-building method starts from the buffer returned by getCurrentBuffer and appends fields,
 * each wrapped in genePrefix() and geneSuffix(): an event or action name, a key that is sometimes
 * left empty, and a JSON detail string. That detail comes from one of the private builders, such
 * as getAdLogInfo, getAdFetchActionInfo or getAPIErrorLogInfo. Every such method except
 * adPosRequestLog does this inside a task handed to ThreadPoolUtils' singleExecutor, so the caller
 * returns before the record is written. The only shared state is the lazily created singleton.
 */
package com.welvodor.overseas.ad.log;

import android.os.SystemClock;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sybevik.jianshu.core.user.UserSessionManager;
import com.obrovan.wireless.tracker.EventTracker;
import com.welvodor.overseas.ad.Trace;
import com.welvodor.overseas.ad.cache.CachedAd;
import com.welvodor.overseas.ad.cache.CachedNativeAd;
import com.welvodor.overseas.ad.log.logreport.LoggerWriter;
import com.welvodor.overseas.ad.model.ActionAdFetch;
import com.welvodor.overseas.ad.model.AdInfoBean;
import com.welvodor.overseas.ad.model.AdLogInfo;
import com.welvodor.overseas.ad.model.AdPositionLogInfo;
import com.welvodor.overseas.ad.model.ViewExposure;
import com.welvodor.overseas.ad.statistics.AdEnumTrack;
import com.welvodor.overseas.ad.thread.ThreadPoolUtils;
import com.welvodor.overseas.ad.util.AdPosUtil;
import com.welvodor.overseas.ad.util.ToolsGsonCommon;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Singleton log helper; callers obtain it through getInstance so that everyone shares one
 * instance.
 */
public class LogInfoHelper extends BasesLogInfoHelper {
    /**
     * The shared instance; it stays null until the first getInstance call creates it.
     */
    private static LogInfoHelper sLogInfoHelper;

    /**
     * Checks once without the lock for the common case, then checks again inside the class lock so
     * that two threads racing on the first call do not each create an instance.
     */
    public static LogInfoHelper getInstance() {
        if (null == sLogInfoHelper) {
            synchronized (LogInfoHelper.class) {
                if (null == sLogInfoHelper) sLogInfoHelper = new LogInfoHelper();
            }
        }
        return sLogInfoHelper;
    }

    public static final String READ_TYPE = "1";//阅读

    public static final String CLICK_TYPE = "2";//点击

    public static final String DOWNLOAD_TYPE = "3";//下载

    /**
     * 按广告位返回页面分类
     */
    public static String getAdActionInCategory(int adPos) {
        // Splash positions map to "ad_splash" and every other position maps to
        // "un_support_category". Both getAdLogInfo overloads repeat this rule for pageCategory, so
        // change all three together.
        return AdPosUtil.isSplashAdPos(adPos) ? "ad_splash" : "un_support_category";
    }

    /**
     * 广告相关日志
     */
    public void geneLog(CachedAd cacheAd, final String eventName, final String key) {
        // A null ad writes nothing and submits no task.
        if (null == cacheAd) {
            return;
        }
        try {
            Trace.e("ad_report_ad", "【自营】[geneLog] 生成广告相关日志");
            // The lambda holds a reference to cacheAd and reads it only when the task runs, so
            // changes made to the ad after this call can still show up in the record.
            ThreadPoolUtils.getInstance().singleExecutor().execute(() -> {
                // The record has three fields: eventName, then key, then the ad's JSON detail.
                StringBuffer currentBuffer = getCurrentBuffer(new StringBuffer());
                currentBuffer.append(genePrefix()).append(eventName).append(geneSuffix());
                currentBuffer.append(genePrefix()).append(key).append(geneSuffix());
                // This returns "" when the ad has no adPosItem, so the third field and the tracked
                // JSON are then empty.
                String logInfoJson = getAdLogInfo(cacheAd);
                currentBuffer.append(genePrefix()).append(logInfoJson).append(geneSuffix());

                Trace.d("ad_report_ad", "【自营】[geneLog] 拉取 曝光或点击 上报广告拉取日志，log: " + currentBuffer);

                // The same JSON goes to the local log inside the record and to EventTracker on its
                // own under eventName.
                LoggerWriter.getInstance().contentWrite(currentBuffer.toString());
                EventTracker.trackJsonEvent(eventName, logInfoJson);
            });
        } catch (Throwable e) {
            Trace.e("ad_report_ad", "【自营】[geneLog] [error] " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * 广告相关日志
     */
    public void geneLog(String detail, final String eventName, final String key) {
        // The detail string is appended exactly as given, not built into JSON. This variant does
        // not call EventTracker.
        if (detail == null) {
            return;
        }
        try {
            Trace.e("ad_report_ad", "【自营】[geneLog] 生成广告相关日志");
            ThreadPoolUtils.getInstance().singleExecutor().execute(() -> {
                StringBuffer currentBuffer = getCurrentBuffer(new StringBuffer());
                currentBuffer.append(genePrefix()).append(eventName).append(geneSuffix());
                currentBuffer.append(genePrefix()).append(key).append(geneSuffix());
                currentBuffer.append(genePrefix()).append(detail).append(geneSuffix());
                Trace.d("ad_report_ad", "【自营】[geneLog] 拉取 曝光或点击 上报广告拉取日志，log: " + currentBuffer);

                LoggerWriter.getInstance().contentWrite(currentBuffer.toString());
            });
        } catch (Throwable e) {
            Trace.e("ad_report_ad", "【自营】[geneLog] [error] " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * 广告相关日志
     */
    public void geneLog(AdInfoBean.AdPosItem adPosItem, final String eventName, final String key) {
        // Uses the position-only getAdLogInfo, which carries load-limit, frequency and ad-code
        // error fields but no creative fields such as title or images.
        if (adPosItem == null) {
            return;
        }

        try {
            Trace.e("ad_report_ad", "【自营】[geneLog2] 生成广告相关日志");
            ThreadPoolUtils.getInstance().singleExecutor().execute(() -> {
                StringBuffer currentBuffer = getCurrentBuffer(new StringBuffer());
                currentBuffer.append(genePrefix()).append(eventName).append(geneSuffix());
                currentBuffer.append(genePrefix()).append(key).append(geneSuffix());
                String logInfoJson = getAdLogInfo(adPosItem);
                currentBuffer.append(genePrefix()).append(logInfoJson).append(geneSuffix());

                Trace.d("ad_report_ad", "【自营】[geneLog2] 110上报广告点击日志，: " + ", log: " + currentBuffer);

                LoggerWriter.getInstance().contentWrite(currentBuffer.toString());
                EventTracker.trackJsonEvent(eventName, logInfoJson);
            });
        } catch (Throwable e) {
            e.printStackTrace();
            Trace.e("ad_report_ad", "【自营】[geneLog2] [error] " + e.getMessage());
        }
    }

    /**
     * 接口错误日志上报
     */
    public void geneLog(Map<String, String> errorMsg, final String event, final String eventName) {
        // There is no null check here: getAPIErrorLogInfo turns a null or empty map into "", so a
        // record is still written. The first field is event, the second is eventName, and a final
        // field built from geneEndSuffix closes the record, which the ad geneLog overloads do not
        // add.
        try {
            ThreadPoolUtils.getInstance().singleExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    StringBuffer currentBuffer = getCurrentBuffer(new StringBuffer());
                    currentBuffer.append(genePrefix() + event + geneSuffix());
                    currentBuffer.append(genePrefix() + eventName + geneSuffix());
                    String logInfoJson = getAPIErrorLogInfo(errorMsg);
                    currentBuffer.append(genePrefix() + logInfoJson + geneSuffix());
                    currentBuffer.append(genePrefix() + geneEndSuffix());
                    LoggerWriter.getInstance().contentWrite(currentBuffer.toString());
                }
            });
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 进程结束日志
     */
    public void geneKillProcessLog(final String eventId, final String eventType) {
        // Unlike the other methods, the submission is not wrapped in a try. The detail field is
        // always the literal "{}", and the record ends with the geneEndSuffix field.
        ThreadPoolUtils.getInstance().singleExecutor().execute(new Runnable() {
            @Override
            public void run() {
                StringBuffer currentBuffer = getCurrentBuffer(new StringBuffer());
                currentBuffer.append(genePrefix() + eventId + geneSuffix());
                currentBuffer.append(genePrefix() + eventType + geneSuffix());
                currentBuffer.append(genePrefix() + "{}" + geneSuffix());
                currentBuffer.append(genePrefix() + geneEndSuffix());
                if (currentBuffer != null) {
                    LoggerWriter.getInstance().contentWrite(currentBuffer.toString());
                }
            }
        });
    }

    /**
     * 广告配置请求日志
     */
    public void adPosRequestLog(String actionName, String adPosList, String errorCode, String errorMsg, long requestDelay) {
        // Runs on the caller's thread, so the write and the tracker call finish before this method
        // returns. The key field is left empty, with a prefix and suffix around nothing.
        try {
            StringBuffer currentBuffer = getCurrentBuffer(new StringBuffer());
            currentBuffer.append(genePrefix());
            currentBuffer.append(actionName);
            currentBuffer.append(geneSuffix());
            currentBuffer.append(genePrefix());
            currentBuffer.append(geneSuffix());
            // The adPosList string becomes the codeId argument and is stored with setAdPosList.
            String logInfoJson = getAdPosLogInfo(adPosList, errorCode, errorMsg, requestDelay);
            currentBuffer.append(genePrefix());
            currentBuffer.append(logInfoJson);
            currentBuffer.append(geneSuffix());
            Trace.d("ad_report_ad", "【自营】[adPosRequestLog] 广告配置 日志上报，log: " + currentBuffer);
            LoggerWriter.getInstance().contentWrite(currentBuffer.toString());
            EventTracker.trackJsonEvent(actionName, logInfoJson);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 广告拉取成功和失败
     */
    public void adFetchActionLog(@Nullable AdInfoBean.AdPosItem adPosItem, @Nullable CachedAd cachedAd, @NonNull final String actionName, @Nullable final String category,
                                 @Nullable final String errorCode, @Nullable final String errorMsg) {
        // For "ad_fetch_success" the detail comes from cachedAd, and adPosItem, category and the
        // error arguments are ignored. For any other action the detail is built from adPosItem and
        // the error arguments.
        try {
            ThreadPoolUtils.getInstance().singleExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    StringBuffer currentBuffer = getCurrentBuffer(new StringBuffer());
                    currentBuffer.append(genePrefix());
                    currentBuffer.append(actionName);
                    currentBuffer.append(geneSuffix());
                    currentBuffer.append(genePrefix());
                    currentBuffer.append(geneSuffix());
                    String logInfoJson = "";
                    if ("ad_fetch_success".equals(actionName)) {
                        // A null cachedAd gives "", so a success record can carry an empty detail.
                        logInfoJson = getAdLogInfo(cachedAd);
                        currentBuffer.append(genePrefix());
                        currentBuffer.append(logInfoJson);
                        currentBuffer.append(geneSuffix());
                    } else {
                        logInfoJson = getAdFetchActionInfo(adPosItem, actionName, category, errorCode, errorMsg);
                        currentBuffer.append(genePrefix());
                        currentBuffer.append(logInfoJson);
                        currentBuffer.append(geneSuffix());
                    }
                    // client Log save
                    if ("ad_click".equals(actionName) || "ad_exposure".equals(actionName)
                            || "ad_fetch_success".equals(actionName)) {
                        LoggerWriter.getInstance().reportLogImmediately(currentBuffer.toString());
                    } else if ("ad_fetch_fail".equals(actionName)) {
                        LoggerWriter.getInstance().contentWrite(currentBuffer.toString());
                    } else {
                        LoggerWriter.getInstance().contentWrite(currentBuffer.toString());
                    }
                    // The tracker receives the same JSON that was written into the record.
                    EventTracker.trackJsonEvent(actionName, logInfoJson);
                }
            });
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 广告拉取成功和失败
     */
    public void adFetchActionLog(@Nullable AdInfoBean.AdPosItem adPosItem, @NonNull final String actionName, @Nullable final String category,
                                 @Nullable final String errorCode, @Nullable final String errorMsg) {
        // Always builds the detail with getAdFetchActionInfo, even for "ad_fetch_success", so the
        // record carries a fetch delay, error fields and a category instead of creative fields. It
        // always writes through contentWrite, never the immediate path.
        try {
            ThreadPoolUtils.getInstance().singleExecutor().execute(() -> {
                StringBuffer currentBuffer = getCurrentBuffer(new StringBuffer());
                currentBuffer.append(genePrefix()).append(actionName).append(geneSuffix());
                currentBuffer.append(genePrefix()).append(geneSuffix());
                String logInfoJson = getAdFetchActionInfo(adPosItem, actionName, category, errorCode, errorMsg);
                currentBuffer.append(genePrefix()).append(logInfoJson).append(geneSuffix());
                switch (actionName) {
                    case "ad_fetch" -> {
                        // 广告调用请求
                    }
                    case "ad_fetch_success" -> {
                        // 广告请求成功
                    }
                    case "ad_fetch_fail" -> {
                        // 广告请求失败
                    }
                }
                // The tracker is called before the local write here, the reverse of most other
                // methods in this class.
                EventTracker.trackJsonEvent(actionName, logInfoJson);

                LoggerWriter.getInstance().contentWrite(currentBuffer.toString());
            });
        } catch (Throwable e) {
            Trace.d("ad_report_ad", "【自营】[adFetchActionLog] error " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * 广告取消加载
     */
    public void adStopFetchLog(@Nullable AdInfoBean.AdPosItem adPosItem, @NonNull final String actionName) {
        // Logs a cancelled load with the position-only detail; a null adPosItem gives an empty
        // detail field.
        try {
            ThreadPoolUtils.getInstance().singleExecutor().execute(() -> {
                StringBuffer currentBuffer = getCurrentBuffer(new StringBuffer());
                currentBuffer.append(genePrefix());
                currentBuffer.append(actionName);
                currentBuffer.append(geneSuffix());
                currentBuffer.append(genePrefix());
                currentBuffer.append(geneSuffix());
                String logInfoJson = "";
                logInfoJson = getAdLogInfo(adPosItem);
                currentBuffer.append(genePrefix());
                currentBuffer.append(logInfoJson);
                currentBuffer.append(geneSuffix());
                String log = "【自营】[adStopFetchLog] log: " + currentBuffer;

                EventTracker.trackJsonEvent(actionName, logInfoJson);
                LoggerWriter.getInstance().contentWrite(currentBuffer.toString());
            });
        } catch (Throwable e) {
            // On a submission failure only the message is traced; no stack trace is printed.
            Trace.d("ad_report_ad", "【自营】[adStopFetchLog] error " + e.getMessage());
        }
    }


    /**
     * 广告过期清理
     */
    public void adExpiredLog(@NonNull final String actionName, @NonNull CachedAd cached) {
        // Records an expired cached ad with the full cached-ad detail under actionName. The key
        // field is left empty.
        try {
            ThreadPoolUtils.getInstance().singleExecutor().execute(() -> {
                StringBuffer currentBuffer = getCurrentBuffer(new StringBuffer());
                currentBuffer.append(genePrefix()).append(actionName).append(geneSuffix());
                currentBuffer.append(genePrefix()).append(geneSuffix());
                String logInfoJson = getAdLogInfo(cached);
                currentBuffer.append(genePrefix()).append(logInfoJson).append(geneSuffix());

                EventTracker.trackJsonEvent(actionName, logInfoJson);
                LoggerWriter.getInstance().contentWrite(currentBuffer.toString());
            });
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    /**
     * 页面曝光日志
     */
    public void viewExposureLog(@NonNull final String event, @Nullable final String categoryName, @Nullable final String openSource) {
        // The detail holds only categoryName and openSource, and this record is not sent to
        // EventTracker.
        try {
            ThreadPoolUtils.getInstance().singleExecutor().execute(() -> {
                StringBuffer currentBuffer = getCurrentBuffer(new StringBuffer());
                currentBuffer.append(genePrefix()).append(event).append(geneSuffix());
                currentBuffer.append(genePrefix()).append(geneSuffix());
                currentBuffer.append(genePrefix()).append(getViewPopLogInfo(categoryName, openSource)).append(geneSuffix());
                LoggerWriter.getInstance().contentWrite(currentBuffer.toString());
            });
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }


    /**
     * 广告本地上报日志信息
     */
    public String getAdLogInfo(@Nullable CachedAd cached) {
        // Returns "" rather than null for a missing ad or position, so callers can append the
        // result without a check.
        if (null == cached) {
            return "";
        }
        AdInfoBean.AdPosItem posItem = cached.adPosItem;
        if (null == posItem) {
            return "";
        }

        Trace.d("ad_report_ad", "[getAdLogInfo] adType: " + posItem.getAdType());

        AdLogInfo adLogInfo = new AdLogInfo();
        //广告类型
        if (cached.isRewardAd()) {
            adLogInfo.setAdType("videoAd");
        } else if (cached.isNativeFeedAd()) {
            // The cast requires that anything isNativeFeedAd accepts is a CachedNativeAd instance.
            CachedNativeAd cachedNative = (CachedNativeAd) cached;
            adLogInfo.setAdDesc(cachedNative.mDesc);
            adLogInfo.setAdTitle(cachedNative.mTitle);
            List<String> iconList = cachedNative.mMultiImg;
            // The image list is set only when it has entries, while the single content image is
            // always set, even when it is null.
            if (iconList != null && !iconList.isEmpty()) {
                adLogInfo.setAdImageList(iconList);
            }
            adLogInfo.setAdImage(cachedNative.mContentImg);

            adLogInfo.setAdType(getAdType(cachedNative));
        } else {
            adLogInfo.setAdType(getAdType(posItem.getAdType()));
        }
        //广告位
        int adPos = posItem.getAdPos();
        adLogInfo.setAdPos(adPos);
        adLogInfo.setAdCodeId(posItem.getAdnCodeId());
        // ECPM is included only for bidding positions; for other positions it stays at AdLogInfo's
        // default.
        if (posItem.isBiddingAdPosItem()) {
            adLogInfo.setAdECPM(cached.getECPM());
        }
        // The boolean is stored as the string "true" or "false".
        adLogInfo.setLpBannerStyle(String.valueOf(cached.isBannerStyleAd()));
        adLogInfo.setPrice(posItem.getPrice());
        adLogInfo.setPlatformName(posItem.getPlatformName());
        adLogInfo.setAdnName(posItem.getAdnName());
        adLogInfo.setNetworkRitId(posItem.getNetworkRitId());
        adLogInfo.setAdvertiserId(posItem.getAdvertiserId());
        adLogInfo.setSourceId(posItem.getSourceId());
        String localTraceId = posItem.getTraceIdLocal();
        // A null or empty trace id leaves the field at AdLogInfo's default instead of writing an
        // empty value.
        if (!TextUtils.isEmpty(localTraceId)) {
            adLogInfo.setAdTraceId(localTraceId);
        }

        // The user id is read at build time; when this runs inside an executor task, that is when
        // the task runs, not when the caller asked for the log.
        adLogInfo.setUserId(String.valueOf(UserSessionManager.getInstance().getCurrentUserId()));
        adLogInfo.setGroupId(posItem.getGroupIdLocal());

        if (AdPosUtil.isSplashAdPos(adPos)) {
            adLogInfo.setPageCategory("ad_splash");
        } else {
            adLogInfo.setPageCategory("un_support_category");
        }

        return adLogInfo.buildAdLog();
    }

    /**
     * 广告本地上报日志信息
     */
    private String getAdLogInfo(@Nullable AdInfoBean.AdPosItem adPosItem) {
        // Position-only detail: it has no creative, ECPM, platform or source fields, but it adds
        // the ad-code flag and reason, the load frequencies and the ad-code error fields.
        if (adPosItem == null) {
            return "";
        }
        AdLogInfo adLogInfo = new AdLogInfo();
        //广告位
        int adPos = adPosItem.getAdPos();
        adLogInfo.setAdPos(adPos);
        adLogInfo.setAdCodeId(adPosItem.getAdnCodeId());
        adLogInfo.setPrice(adPosItem.getPrice());
        adLogInfo.setAdvertiserId(adPosItem.getAdvertiserId());
        //广告类型
        adLogInfo.setAdType(getAdType(adPosItem.getAdType()));
        String localTraceId = adPosItem.getTraceIdLocal();
        if (!TextUtils.isEmpty(localTraceId)) {
            adLogInfo.setAdTraceId(localTraceId);
        }
        adLogInfo.setUserId(String.valueOf(UserSessionManager.getInstance().getCurrentUserId()));

        // This flag can be replaced further down when adCodeLoadLimit is 90 or 91, so this line
        // must stay before that check.
        adLogInfo.setAdCodeFlag(adPosItem.getAdCodeFlag());
        String reason = adPosItem.getAdCodeReason();
        if (!TextUtils.isEmpty(reason)) {
            adLogInfo.setAdCodeReason(reason);
        }
        if (AdPosUtil.isSplashAdPos(adPos)) {
            adLogInfo.setPageCategory("ad_splash");
        } else {
            adLogInfo.setPageCategory("un_support_category");
        }

        // When adCodeLoadLimit is exactly 90 or 91, its value replaces the flag set above; any
        // other value keeps getAdCodeFlag's result.
        if (adPosItem.adCodeLoadLimit == 91 || adPosItem.adCodeLoadLimit == 90) {
            adLogInfo.setAdCodeFlag(adPosItem.adCodeLoadLimit);
        }
        int currentFrequency = adPosItem.adLoadCurrentFrequency;
        // Zero is treated as not set, for both the current frequency and the limit below, so those
        // fields are left out of the log.
        if (currentFrequency != 0) {
            adLogInfo.setAdLoadCurrentFrequency(currentFrequency);
        }
        int limitFrequency = adPosItem.adLoadLimitFrequency;
        if (limitFrequency != 0) {
            adLogInfo.setAdLoadLimitFrequency(limitFrequency);
        }
        String adCodeErrorCode = adPosItem.adCodeErrorCode;
        if (!TextUtils.isEmpty(adCodeErrorCode)) {
            adLogInfo.setAdCodeErrorCode(adCodeErrorCode);
        }
        String adCodeErrorMsg = adPosItem.adCodeErrorMsg;
        if (!TextUtils.isEmpty(adCodeErrorMsg)) {
            adLogInfo.setAdCodeErrorMsg(adCodeErrorMsg);
        }
        return adLogInfo.buildAdLog();
    }

    /**
     * Json 打包
     */
    private String getAdFetchActionInfo(@Nullable AdInfoBean.AdPosItem adPosItem, String actionName, @Nullable String category,
                                        @Nullable final String errorCode, @Nullable String errorMsg) {
        // With a null adPosItem, only the error code, error message and page category are filled
        // in.
        ActionAdFetch actionAdFetch = new ActionAdFetch();
        if (adPosItem != null) {
            //广告位
            actionAdFetch.setAdPos(adPosItem.getAdPos());
            actionAdFetch.setAdCodeId(adPosItem.getAdnCodeId());
            actionAdFetch.setPrice(adPosItem.getPrice());
            actionAdFetch.setAdvertiserId(adPosItem.getAdvertiserId());
            //广告类型
            actionAdFetch.setAdType(getAdType(adPosItem.getAdType()));
            actionAdFetch.setUserId(String.valueOf(UserSessionManager.getInstance().getCurrentUserId()));
            String localTraceId = adPosItem.getTraceIdLocal();
            if (!TextUtils.isEmpty(localTraceId)) {
                actionAdFetch.setAdTraceId(localTraceId);
            }
            actionAdFetch.setSourceId(adPosItem.getSourceId());
            actionAdFetch.setGroupId(adPosItem.getGroupIdLocal());
            // A plain "ad_fetch" reports a delay of 0. Any other action reports the elapsed
            // milliseconds since fetchStartTimeLocal. For example, a start at 10000 and a current
            // elapsedRealtime of 10350 give 350.
            if ("ad_fetch".equals(actionName)) {
                actionAdFetch.setAdFetchDelay(0L);
            } else {
                actionAdFetch.setAdFetchDelay((SystemClock.elapsedRealtime() - adPosItem.fetchStartTimeLocal));
            }
        }
        // 错误信息达到 30 位时截断
        actionAdFetch.setErrorCode(errorCode);
        // A message of 30 characters or more keeps only its first 27 characters, so a 45-character
        // message becomes 27 characters while a 29-character message is kept whole. The error code
        // is never cut.
        if (!TextUtils.isEmpty(errorMsg) && errorMsg.length() >= 30) {
            actionAdFetch.setErrorMsg(errorMsg.substring(0, 27));
        } else {
            actionAdFetch.setErrorMsg(errorMsg);
        }
        // A null or empty category falls back to "un_support_category".
        if (TextUtils.isEmpty(category)) {
            actionAdFetch.setPageCategory("un_support_category");
        } else {
            actionAdFetch.setPageCategory(category);
        }
        return actionAdFetch.buildAdLog();
    }

    /**
     * Json 信息打包
     */
    private String getAdPosLogInfo(String codeId, String errorCode, String errorMsg, long requestDelay) {
        // Packs the position request result; codeId holds the position list string that
        // adPosRequestLog passes in.
        AdPositionLogInfo positionLogInfo = new AdPositionLogInfo();
        positionLogInfo.setAdPosList(codeId);
        positionLogInfo.setErrorCode(errorCode);
        positionLogInfo.setErrorMsg(errorMsg);
        positionLogInfo.setReqDelay(requestDelay);
        return positionLogInfo.buildAdLog();
    }

    /**
     * Builds the page exposure detail from the page category and the open source, either of which
     * may be null.
     */
    private String getViewPopLogInfo(@Nullable String pageCategory, @Nullable String openSource) {
        ViewExposure viewExposure = new ViewExposure();
        viewExposure.setOpenSource(openSource);
        viewExposure.setPageCategory(pageCategory);
        return viewExposure.buildLog();
    }

    /**
     * Json 信息打包
     */
    private String getPermissionLog(String permissionAction) {
        PermissionModel permissionModel = new PermissionModel();
        permissionModel.setPermissionAction(permissionAction);

        return ToolsGsonCommon.GsonString(permissionModel);
    }

    private String getAPIErrorLogInfo(Map<String, String> errorMsg) {
        // A null or empty map gives "". Otherwise every entry becomes a JSON string field, so
        // {path=x} becomes {"path":"x"}.
        if (null == errorMsg || errorMsg.isEmpty()) return "";
        JSONObject errorObject = new JSONObject(errorMsg);
        return errorObject.toString();
    }


    /**
     * Plain holder with a single field; getPermissionLog serializes it to JSON with
     * ToolsGsonCommon.GsonString.
     */
    public static class PermissionModel {
        private String permissionAction;

        public String getPermissionAction() {
            return permissionAction;
        }

        public void setPermissionAction(String permissionAction) {
            this.permissionAction = permissionAction;
        }
    }

    /**
     * Compares against eight AdEnumTrack keys in order and returns the first match's value. Any
     * unmatched code, for example one from a new ad type, is reported as the reward-video value.
     */
    private String getAdType(int adType) {
        if (adType == AdEnumTrack.SPLASH.key) {
            return AdEnumTrack.SPLASH.value;
        } else if (adType == AdEnumTrack.NATIVE.key) {
            return AdEnumTrack.NATIVE.value;
        } else if (adType == AdEnumTrack.BANNER.key) {
            return AdEnumTrack.BANNER.value;
        } else if (adType == AdEnumTrack.INTERSTITIAL_AD_TYPE.key) {
            return AdEnumTrack.INTERSTITIAL_AD_TYPE.value;
        } else if (adType == AdEnumTrack.REWARD_VIDEO.key) {
            return AdEnumTrack.REWARD_VIDEO.value;
        } else if (adType == AdEnumTrack.ZK_AD_TYPE.key) {
            return AdEnumTrack.ZK_AD_TYPE.value;
        } else if (adType == AdEnumTrack.JI_FEN_AD.key) {
            return AdEnumTrack.JI_FEN_AD.value;
        } else if (adType == AdEnumTrack.DRAW.key) {
            return AdEnumTrack.DRAW.value;
        }
        return AdEnumTrack.REWARD_VIDEO.value;
    }

    /**
     * The first true check wins, so an app ad that is also a big-image ad reports "app". A native
     * ad that matches none of the checks reports "landing".
     */
    private String getAdType(CachedNativeAd cachedNativeAd) {
        if (cachedNativeAd.isAppAd()) {
            return "app";
        } else if (cachedNativeAd.isNativeBigImgAd()) {
            return "bigImgAd";
        } else if (cachedNativeAd.isNativeSmallImgAd()) {
            return "smallImgAd";
        } else if (cachedNativeAd.isNativeThreeImgAd()) {
            return "threeImgAd";
        } else if (cachedNativeAd.isNativeVideoAd()) {
            return "nativeVideoAd";
        } else if (cachedNativeAd.isNativeVerticalImgAd()) {
            return "verticalBigImgAd";
        } else if (cachedNativeAd.isNativeVerticalVideoAd()) {
            return "verticalVideoAd";
        } else if (cachedNativeAd.isLiveAd()) {
            return "liveAd";
        } else {
            return "landing";
        }
    }
}
