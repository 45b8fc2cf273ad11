/*
 * Formats ad, lucky-prize and crash events as bracket-delimited log lines and passes each line to
 * LoggerWriter. Each public builder drops a null item or an empty event id on the caller's thread,
 * then queues the formatting on a one-worker executor, so lines reach LoggerWriter in the order
 * they were queued. Every line has twenty "[value] " segments: placeholders for user and IP, the
 * field count, a client header, a timestamp, the event id, its extra value and its looked-up name,
 * nine fillers, a JSON payload, a trailing value and an empty segment that ends in a newline.
 */
package com.welvodor.ibreader.luckyprizesdk.lwbyLog;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.welvodor.ibreader.luckyprizesdk.lwbyExternal.BKRequestBase;
import com.welvodor.ibreader.luckyprizesdk.lwbyModel.AdConfigModel;
import com.welvodor.ibreader.luckyprizesdk.lwbyModel.AdLogInfo;
import com.welvodor.ibreader.luckyprizesdk.lwbyModel.CachedNativeAd;
import com.welvodor.ibreader.luckyprizesdk.lwbyModel.EventResult;
import com.welvodor.ibreader.luckyprizesdk.lwbyNetwork.utils.Tools;
import com.welvodor.overseas.ad.util.ToolsGsonCommon;
import com.welvodor.ibreader.luckyprizesdk.lwbyUtil.CustomThreadFactory;

import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class AdLogInfoHelper extends BaseLogInfoHelper {
    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully built instance
     * to other threads.
     */
    private static volatile AdLogInfoHelper sLogInfoHelper;

    /**
     * One worker runs every log task in FIFO order. Up to 1000 tasks wait in the bounded queue.
     * Once the queue is full, DiscardPolicy silently drops new tasks, so those events are lost
     * rather than blocking or throwing at the caller. The 60-second keep-alive only affects
     * threads above the core size, so the single worker is kept.
     */
    private ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 60, TimeUnit.SECONDS,
            new ArrayBlockingQueue<Runnable>(1000), new CustomThreadFactory("bk-log-info-helper"),
            new ThreadPoolExecutor.DiscardPolicy());

    protected AdLogInfoHelper() {

    }

    /**
     * The unlocked check skips the lock once the instance exists. The second check inside the lock
     * stops two threads that both saw null from creating two instances.
     */
    public static AdLogInfoHelper getInstance() {
        if (sLogInfoHelper == null) {
            synchronized (AdLogInfoHelper.class) {
                if (sLogInfoHelper == null) {
                    sLogInfoHelper = new AdLogInfoHelper();
                }
            }
        }
        return sLogInfoHelper;
    }

    /**
     * A null result gives "", and so does any Throwable thrown while serializing. Either way the
     * payload segment is left empty instead of the log task failing.
     */
    private String getEventLog(EventResult errorResult) {
        if(errorResult == null) {
            return "";
        }

        try {
            return ToolsGsonCommon.GsonString(errorResult);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * The report map is serialized to its own JSON string only when it is non-empty, and a Gson
     * failure just leaves it unset. For the position, the server value wins when it is positive.
     * For the advertiser, the local value wins when it is positive. For example, adPos 0 with
     * adPosLocal 12 gives position 12, and advertiserIdLocal 5 with advertiserId 9 gives
     * advertiser 5.
     */
    private String getAdPosInfo(AdConfigModel.AdPosItem adPosItem) {
        if (adPosItem == null) {
            return "";
        }
        AdLogInfo adLogInfo = new AdLogInfo();
        Map<String, Object> reportInfo = adPosItem.reportInfo;
        if (reportInfo != null && reportInfo.size() > 0) {
            try {
                adLogInfo.setReportInfo(new Gson().toJson(reportInfo));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if(adPosItem.adPos > 0) {
            adLogInfo.setAdPosId(adPosItem.adPos);
        } else {
            adLogInfo.setAdPosId(adPosItem.adPosLocal);
        }
        adLogInfo.setAdId(adPosItem.adCodeId);
        adLogInfo.setAdvertType(adPosItem.adType);

        if(adPosItem.advertiserIdLocal > 0) {
            adLogInfo.setAdvertiserId(adPosItem.advertiserIdLocal);
        } else {
            adLogInfo.setAdvertiserId(adPosItem.advertiserId);
        }
        return ToolsGsonCommon.GsonString(adLogInfo);
    }

    /**
     * Any native video ad gives "landcsape", whether or not it is an app ad. A non-video app ad
     * gives "download", and anything else gives "scan". data must be non-null, which its only
     * caller checks first.
     */
    private String getSdkAdType(CachedNativeAd data) {
        if (data.isAppAd()) {
            if (data.isNativeVideoAd()) {
                return "landcsape";
            } else {
                return "download";
            }
        } else if (data.isNativeVideoAd()) {
            return "landcsape";
        }
        return "scan";
    }

    /**
     * Unlike the AdPosItem overload, this always takes adPosLocal and advertiserId with no
     * positive-value fallback. It also adds the ad description and the getSdkAdType result, and
     * sets no advert type.
     */
    private String getAdPosInfo(CachedNativeAd data) {
        if (data == null || data.adPosItem == null) {
            return "";
        }
        AdLogInfo adLogInfo = new AdLogInfo();
        Map<String, Object> reportInfo = data.adPosItem.reportInfo;
        if (reportInfo != null && reportInfo.size() > 0) {
            try {
                adLogInfo.setReportInfo(new Gson().toJson(reportInfo));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        adLogInfo.setAdPosId(data.adPosItem.adPosLocal);
        adLogInfo.setAdId(data.adPosItem.adCodeId);
        adLogInfo.setAdDescription(data.mDesc);
        adLogInfo.setAdvertiserId(data.adPosItem.advertiserId);

        adLogInfo.setAdType(getSdkAdType(data));
        return ToolsGsonCommon.GsonString(adLogInfo);
    }

    /**
     * A null item returns without queuing anything. If eventId or eventId_extra is null,
     * StringBuffer appends it as the text "null".
     */
    public void geneLog(AdConfigModel.AdPosItem adPosItem, final String eventId, final String eventId_extra) {
        if (adPosItem == null) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                StringBuffer logContent = new StringBuffer();
                logContent.append(genePrefix()).append("__USER_ID__").append(geneSuffix());
                logContent.append(genePrefix()).append("__IP__").append(geneSuffix());
                logContent.append(genePrefix()).append(getLogFieldCount()).append(geneSuffix());

                // This overload writes BKRequestBase.getXClient() here, where the other builders
                // use getLogHeaders().
                logContent.append(genePrefix()).append(BKRequestBase.getXClient()).append(geneSuffix());
                logContent.append(genePrefix()).append(Tools.getCurrentDateTime()).append(geneSuffix());
                logContent.append(genePrefix()).append(eventId).append(geneSuffix());
                logContent.append(genePrefix()).append(eventId_extra).append(geneSuffix());
                logContent.append(genePrefix()).append(getEventName(eventId)).append(geneSuffix());

                // The nine fillers are "0", an empty segment, then seven "0" values. Every builder
                // writes the same nine, so the payload always lands in segment eighteen.
                logContent.append(genePrefix()).append("0").append(geneSuffix());
                logContent.append(genePrefix()).append(geneSuffix());
                logContent.append(genePrefix()).append("0").append(geneSuffix());
                logContent.append(genePrefix()).append("0").append(geneSuffix());
                logContent.append(genePrefix()).append("0").append(geneSuffix());
                logContent.append(genePrefix()).append("0").append(geneSuffix());
                logContent.append(genePrefix()).append("0").append(geneSuffix());
                logContent.append(genePrefix()).append("0").append(geneSuffix());
                logContent.append(genePrefix()).append("0").append(geneSuffix());

                // Segment eighteen is the ad position JSON and segment nineteen is a fixed "0".
                // The empty twentieth segment closes the line with "] \n", which makes the twenty
                // segments that getLogFieldCount reports.
                logContent.append(genePrefix()).append(getAdPosInfo(adPosItem)).append(geneSuffix());
                logContent.append(genePrefix()).append("0").append(geneSuffix());
                logContent.append(genePrefix()).append(geneEndSuffix());
                LoggerWriter.getInstance().contentWrite(logContent.toString());
            }
        });
    }

    /**
     * Same layout as the AdPosItem overload, with three differences: the header comes from
     * getLogHeaders(), the payload comes from the cached-ad getAdPosInfo, and segment nineteen
     * holds scanTime instead of "0".
     */
    public void geneLog(CachedNativeAd data, final String eventId, final String eventId_extra) {
        if (data == null) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                StringBuffer logContent = new StringBuffer();
                logContent.append(genePrefix()).append("__USER_ID__").append(geneSuffix());
                logContent.append(genePrefix()).append("__IP__").append(geneSuffix());
                logContent.append(genePrefix()).append(getLogFieldCount()).append(geneSuffix());

                logContent.append(genePrefix()).append(getLogHeaders()).append(geneSuffix());
                logContent.append(genePrefix()).append(Tools.getCurrentDateTime()).append(geneSuffix());
                logContent.append(genePrefix()).append(eventId).append(geneSuffix());
                logContent.append(genePrefix()).append(eventId_extra).append(geneSuffix());
                logContent.append(genePrefix()).append(getEventName(eventId)).append(geneSuffix());

                logContent.append(genePrefix()).append("0").append(geneSuffix());
                logContent.append(genePrefix()).append(geneSuffix());
                logContent.append(genePrefix()).append("0").append(geneSuffix());
                logContent.append(genePrefix()).append("0").append(geneSuffix());
                logContent.append(genePrefix()).append("0").append(geneSuffix());
                logContent.append(genePrefix()).append("0").append(geneSuffix());
                logContent.append(genePrefix()).append("0").append(geneSuffix());
                logContent.append(genePrefix()).append("0").append(geneSuffix());
                logContent.append(genePrefix()).append("0").append(geneSuffix());

                logContent.append(genePrefix()).append(getAdPosInfo(data)).append(geneSuffix());
                // data is read when the task runs, not when geneLog is called, so any change made
                // to it in between shows up in the line.
                logContent.append(genePrefix()).append(data.scanTime).append(geneSuffix());
                logContent.append(genePrefix()).append(geneEndSuffix());
                LoggerWriter.getInstance().contentWrite(logContent.toString());
            }
        });
    }

    /**
     * Delegates with a null result, which leaves the payload segment empty.
     */
    public void generateLuckyPrizeEventLog(String eventId, String eventId_extra) {
        if (TextUtils.isEmpty(eventId)) {
            return;
        }
        generateLuckyPrizeEventLog(eventId, eventId_extra, null);
    }

    /**
     * Crash lines put eventName in the event-id slot and leave the extra slot empty. The looked-up
     * name is "null" for any value outside "1" to "7", such as CRASH_TYPE "999". The payload is
     * errorResult's JSON, or empty when errorResult is null.
     */
    public void generateCrashEventLog(String eventName, EventResult errorResult) {
        if (TextUtils.isEmpty(eventName)) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                StringBuffer logContent = new StringBuffer();
                logContent.append(genePrefix()).append("__USER_ID__").append(geneSuffix());
                logContent.append(genePrefix()).append("__IP__").append(geneSuffix());
                logContent.append(genePrefix()).append(getLogFieldCount()).append(geneSuffix());

                logContent.append(genePrefix()).append(getLogHeaders()).append(geneSuffix());
                logContent.append(genePrefix()).append(Tools.getCurrentDateTime()).append(geneSuffix());
                logContent.append(genePrefix()).append(eventName).append(geneSuffix());
                logContent.append(genePrefix()).append(geneSuffix());
                logContent.append(genePrefix()).append(getEventName(eventName)).append(geneSuffix());

                logContent.append(genePrefix()).append("0").append(geneSuffix());
                logContent.append(genePrefix()).append(geneSuffix());
                logContent.append(genePrefix()).append("0").append(geneSuffix());
                logContent.append(genePrefix()).append("0").append(geneSuffix());
                logContent.append(genePrefix()).append("0").append(geneSuffix());
                logContent.append(genePrefix()).append("0").append(geneSuffix());
                logContent.append(genePrefix()).append("0").append(geneSuffix());
                logContent.append(genePrefix()).append("0").append(geneSuffix());
                logContent.append(genePrefix()).append("0").append(geneSuffix());

                logContent.append(genePrefix()).append(getEventLog(errorResult)).append(geneSuffix());
                // Segment nineteen is empty here, where the ad builders write "0" or a scan time.
                logContent.append(genePrefix()).append(geneSuffix());

                logContent.append(genePrefix()).append(geneEndSuffix());
                LoggerWriter.getInstance().contentWrite(logContent.toString());
            }
        });
    }

    /**
     * Same layout as the crash builder, except that eventId_extra fills the extra slot. A null or
     * empty eventId is dropped before anything is queued.
     */
    public void generateLuckyPrizeEventLog(String eventId, String eventId_extra, EventResult errorResult) {
        if (TextUtils.isEmpty(eventId)) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                StringBuffer logContent = new StringBuffer();
                logContent.append(genePrefix()).append("__USER_ID__").append(geneSuffix());
                logContent.append(genePrefix()).append("__IP__").append(geneSuffix());
                logContent.append(genePrefix()).append(getLogFieldCount()).append(geneSuffix());

                logContent.append(genePrefix()).append(getLogHeaders()).append(geneSuffix());
                logContent.append(genePrefix()).append(Tools.getCurrentDateTime()).append(geneSuffix());
                logContent.append(genePrefix()).append(eventId).append(geneSuffix());
                logContent.append(genePrefix()).append(eventId_extra).append(geneSuffix());
                logContent.append(genePrefix()).append(getEventName(eventId)).append(geneSuffix());

                logContent.append(genePrefix()).append("0").append(geneSuffix());
                logContent.append(genePrefix()).append(geneSuffix());
                logContent.append(genePrefix()).append("0").append(geneSuffix());
                logContent.append(genePrefix()).append("0").append(geneSuffix());
                logContent.append(genePrefix()).append("0").append(geneSuffix());
                logContent.append(genePrefix()).append("0").append(geneSuffix());
                logContent.append(genePrefix()).append("0").append(geneSuffix());
                logContent.append(genePrefix()).append("0").append(geneSuffix());
                logContent.append(genePrefix()).append("0").append(geneSuffix());

                logContent.append(genePrefix()).append(getEventLog(errorResult)).append(geneSuffix());
                logContent.append(genePrefix()).append(geneSuffix());
                logContent.append(genePrefix()).append(geneEndSuffix());
                LoggerWriter.getInstance().contentWrite(logContent.toString());
            }
        });
    }
}
