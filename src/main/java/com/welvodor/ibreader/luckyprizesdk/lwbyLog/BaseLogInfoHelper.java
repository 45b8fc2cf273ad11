/*
 * Supplies the event-code constants, the event-name lookup, the field count, the header and the
 * bracket delimiters that AdLogInfoHelper uses to frame each log segment. The delimiter getters
 * are public instance methods, so a subclass can override them to change the framing.
 */
package com.welvodor.ibreader.luckyprizesdk.lwbyLog;

import android.text.TextUtils;

import com.welvodor.ibreader.luckyprizesdk.lwbyExternal.BKRequestBase;

public abstract class BaseLogInfoHelper {
    public static final String EXPOSURE_TYPE = "1";//曝光

    public static final String CLICK_TYPE = "2";//点击

    public static final String LUCKY_PRIZE_TYPE = "1";

    public static final String CRASH_TYPE = "999";//崩溃情况上报

    protected static final String LOG_PREFIX = new String("[");

    protected static final String LOG_SUFFIX = "] ";

    protected static final String LOG_END_SUFFIX = "] \n";

    public static final String LUCKY_PRIZE_PAGE_TYPE = "2";

    public static final String LUCKY_PRIZE_TASK_SUCCESS = "4";//福利任务领取成功情况上报

    public static final String LUCKY_PRIZE_TASK_FAIL = "5";//福利任务领取失败情况上报

    public static final String LUCKY_PRIZE_EXCHANGE_RESULT = "6";//福利兑换结果上报

    public static final String LUCKY_PRIZE_PAGE_EXCEPTION = "7";//福利任务页面异常情况上报


    //定义日志说明
    public String getEventName(String secondEvent) {
        // Null or empty input gives the literal string "null", not a Java null, and so does any
        // code outside "1" to "7". For example, "3" gives "lucky_prize_page_click" and "999" gives
        // "null".
        if (TextUtils.isEmpty(secondEvent)) {
            return "null";
        }
        String eventName = "null";
        switch (secondEvent) {
            // The case label needs a compile-time constant, and LUCKY_PRIZE_TYPE qualifies as a
            // string literal. EXPOSURE_TYPE has the same value "1", so an exposure code is also
            // named "lucky_prize_type".
            case LUCKY_PRIZE_TYPE:
                eventName = eventNameToLowCase("LUCKY_PRIZE_TYPE");
                break;
            case "2":
                eventName = eventNameToLowCase("LUCKY_PRIZE_PAGE_EXPOSURE");//福利任务页面曝光
                break;
            case "3":
                eventName = eventNameToLowCase("LUCKY_PRIZE_PAGE_CLICK");//福利任务页面点击
                break;
            case "4":
                eventName = eventNameToLowCase("LUCKY_PRIZE_TASK_SUCCESS");//福利任务领取成功
                break;
            case "5":
                eventName = eventNameToLowCase("LUCKY_PRIZE_TASK_FAIL");//福利任务领取失败
                break;
            case "6":
                eventName = eventNameToLowCase("LUCKY_PRIZE_EXCHANGE_RESULT");//福利任务兑换
                break;
            case "7":
                eventName = eventNameToLowCase("LUCKY_PRIZE_PAGE_EXCEPTION");//福利任务页面异常
                break;
            default:
                break;
        }
        return eventName;
    }

    private String eventNameToLowCase(String eventName) {
        if (TextUtils.isEmpty(eventName)) {
            return "";
        }
        return eventName.toLowerCase();
    }

    /**
     * Twenty matches the number of segments each AdLogInfoHelper builder writes, counting the
     * empty closing one. The count is itself written as the third segment.
     */
    public int getLogFieldCount(){
        return 20;
    }

    public String getLogHeaders() {
        return BKRequestBase.getLogXClient();
    }

    public String geneSuffix() {
        return LOG_SUFFIX;
    }

    public String geneEndSuffix() {
        return LOG_END_SUFFIX;
    }

    public String genePrefix() {
        return LOG_PREFIX;
    }
}
