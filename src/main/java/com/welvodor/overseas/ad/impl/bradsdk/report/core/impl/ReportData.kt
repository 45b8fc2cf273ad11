/*
 * Holds the values for one report as strings. Each starts as its own name wrapped in double
 * underscores, so a field that was never assigned still shows that token. setInitData overwrites
 * the device, network, time and version fields from Tools and AppUtils calls. The touch, ad-area,
 * video, bid and event fields are left for callers to assign directly. toString renders most of
 * the fields as one line.
 */
package com.welvodor.overseas.ad.impl.bradsdk.report.core.impl

import com.welvodor.overseas.ad.util.AppUtils
import com.welvodor.overseas.ad.util.Tools

class ReportData {
    /**
     * Until assigned, each field holds its own token, so WIDTH reads "__WIDTH__" until a caller
     * sets it.
     */
    var VERSION: String = "__VERSION__"
    var SDK__VERSION: String = "__SDK__VERSION__"
    var MAC: String = "__MAC__"
    var ANDROIDID: String = "__ANDROIDID__"
    var NET_TYPE: String = "__NET_TYPE__"
    var IMEI: String = "__IMEI__"
    var DOWN_X: String = "__DOWN_X__"
    var DOWN_Y: String = "__DOWN_Y__"
    var UP_X: String = "__UP_X__"
    var UP_Y: String = "__UP_Y__"
    var WIDTH: String = "__WIDTH__"
    var HEIGHT: String = "__HEIGHT__"
    var CARRIER: String = "__CARRIER__"
    /**
     * setInitData fills TS with epoch milliseconds and TSS with whole epoch seconds.
     */
    var TS: String = "__TS__"
    var TSS: String = "__TSS__"
    var EVENT: String = "__EVENT__"
    var BID_RESULT: String = "__BID_RESULT__"
    var PROGRESS: String = "__PROGRESS__"
    var AUCTION_PRICE: String = "__AUCTION_PRICE__"
    var ABS_DOWN_X: String = "__ABS_DOWN_X__"
    var ABS_DOWN_Y: String = "__ABS_DOWN_Y__"
    var ABS_UP_X: String = "__ABS_UP_X__"
    var ABS_UP_Y: String = "__ABS_UP_Y__"
    var DP_RESULT: String = "__DP_RESULT__"
    var DP_REASON: String = "__DP_REASON__"
    var DLD_PHASE: String = "__DLD_PHASE__"
    var AD_LT_X: String = "__AD_LT_X__"
    var AD_LT_Y: String = "__AD_LT_Y__"
    var AD_RB_X: String = "__AD_RB_X__"
    var AD_RB_Y: String = "__AD_RB_Y__"
    var CLICKAREA: String = "__CLICKAREA__"
    var SLD: String = "__SLD__"
    var VIDEO_TIME: String = "__VIDEO_TIME__"
    var BEGIN_TIME: String = "__BEGIN_TIME__"
    var END_TIME: String = "__END_TIME__"
    var PLAY_FIRST_FRAME: String = "__PLAY_FIRST_FRAME__"
    var PLAY_LAST_FRAME: String = "__PLAY_LAST_FRAME__"
    var SCENE: String = "__SCENE__"
    var INNERIP: String = "__INNERIP__"
    var BEHAVIOR: String = "__BEHAVIOR__"
    var UA: String = "__UA__"
    var IP: String = "__IP__"
    var CLICK_ID: String = "__CLICK_ID__"
    var READY_TIME: String = "__READY_TIME__"
    var SHOW_TIME: String = "__SHOW_TIME__"
    var CLICK_TIME: String = "__CLICK_TIME__"
    var PLAY_RATE: String = "__PLAY_RATE__"
    var AD_SLD: String = "__AD_SLD__"
    /**
     * PHONE_DENSITY and PLAY_STATUS have no declared type but are inferred as String from their
     * initialisers, so they accept only strings like the other fields.
     */
    var PHONE_DENSITY = "__PHONE_DENSITY__"
    var PLAY_STATUS = "__PLAY_STATUS__"
    var GD_DOWN_X: String = "__GD_DOWN_X__"
    var GD_DOWN_Y: String = "__GD_DOWN_Y__"
    var GD_UP_X: String = "__GD_UP_X__"
    var GD_UP_Y: String = "__GD_UP_Y__"

    /**
     * Gathers every source value into locals first, then assigns them. A repeated call refreshes
     * the timestamps and overwrites only these fields, leaving caller-set fields such as DOWN_X or
     * EVENT as they were.
     */
    fun setInitData() {
        val mas = Tools.getMas()
        val versionName = Tools.getVersionName()
        val dId = AppUtils.getDId()
        val cId = AppUtils.getCId()
        val netWorkType = Tools.getNetWorkType()
        // The two clock reads are separate, so TS and TSS can disagree near a second boundary: a
        // first read of 4999 ms and a second of 5001 ms give TS "4999" but TSS "5".
        val currentTimeMillis = System.currentTimeMillis()
        val l = System.currentTimeMillis() / 1000
        val netWorkTypeInt = Tools.getNetWorkTypeInt()
        val deviceUA = Tools.getDeviceUA()
        val localIpAddress = Tools.getLocalIpAddress()
        val screenDensity = Tools.getScreenDensity()
        this.MAC = mas
        this.VERSION = versionName
        // The SDK version is a fixed literal, not read from any call.
        this.SDK__VERSION = "1.00.00"
        this.ANDROIDID = dId
        this.IMEI = cId
        this.NET_TYPE = netWorkType
        // CARRIER takes the integer from getNetWorkTypeInt, while NET_TYPE takes the string from
        // getNetWorkType; appending "" only turns the number into its decimal text.
        this.CARRIER = netWorkTypeInt.toString() + ""
        this.TS = currentTimeMillis.toString() + ""
        this.TSS = l.toString() + ""
        this.UA = deviceUA
        this.IP = localIpAddress
        this.PHONE_DENSITY = screenDensity.toString() + ""

        // AD_SLD is reset to "0" on every call, while SLD keeps its token until a caller sets it.
        this.AD_SLD = "0"
    }

    /**
     * Leaves out PLAY_RATE, AD_SLD, PHONE_DENSITY, PLAY_STATUS and the four GD_ fields, so those
     * values never appear in this output.
     */
    override fun toString(): String {
        return "ReportData(VERSION='$VERSION', " +
                "SDK__VERSION='$SDK__VERSION', " +
                "MAC='$MAC', " +
                "ANDROIDID='$ANDROIDID', " +
                "NET_TYPE='$NET_TYPE', " +
                "IMEI='$IMEI', " +
                "DOWN_X='$DOWN_X', " +
                "DOWN_Y='$DOWN_Y', " +
                "UP_X='$UP_X', " +
                "UP_Y='$UP_Y', " +
                "WIDTH='$WIDTH', " +
                "HEIGHT='$HEIGHT', " +
                "CARRIER='$CARRIER', " +
                "TS='$TS', TSS='$TSS', " +
                "EVENT='$EVENT', " +
                "BID_RESULT='$BID_RESULT', " +
                "PROGRESS='$PROGRESS', " +
                "AUCTION_PRICE='$AUCTION_PRICE', ABS_DOWN_X='$ABS_DOWN_X', " +
                "ABS_DOWN_Y='$ABS_DOWN_Y', " +
                "ABS_UP_X='$ABS_UP_X', " +
                "ABS_UP_Y='$ABS_UP_Y', " +
                "DP_RESULT='$DP_RESULT', " +
                "DP_REASON='$DP_REASON', DLD_PHASE='$DLD_PHASE', " +
                "AD_LT_X='$AD_LT_X', " +
                "AD_LT_Y='$AD_LT_Y', " +
                "AD_RB_X='$AD_RB_X', " +
                "AD_RB_Y='$AD_RB_Y', " +
                "CLICKAREA='$CLICKAREA', SLD='$SLD', " +
                "VIDEO_TIME='$VIDEO_TIME', " +
                "BEGIN_TIME='$BEGIN_TIME', " +
                "END_TIME='$END_TIME', " +
                "PLAY_FIRST_FRAME='$PLAY_FIRST_FRAME', PLAY_LAST_FRAME='$PLAY_LAST_FRAME', SCENE='$SCENE', INNERIP='$INNERIP', BEHAVIOR='$BEHAVIOR', UA='$UA', IP='$IP', CLICK_ID='$CLICK_ID', READY_TIME='$READY_TIME', SHOW_TIME='$SHOW_TIME', CLICK_TIME='$CLICK_TIME')"
    }
}
