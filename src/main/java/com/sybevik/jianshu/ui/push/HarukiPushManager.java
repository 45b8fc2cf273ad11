/*
 * Picks one vendor push service to match the device ROM, starts it and shuts the others down, and
 * reports the push token, the allowed push hours and the master on/off switch to the server.
 * initPush is the entry point. It checks Huawei EMUI first, then MIUI, then Meizu, and falls back
 * to Getui, so a device that matches several checks gets the earliest one. The token and its
 * channel are written to AppPreferences only after the server accepts them in uploadPushToken, and
 * clearPushToken wipes both. Alias bind and unbind calls go to the Xiaomi and Getui clients
 * together.
 */
package com.sybevik.jianshu.ui.push;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.sybevik.jianshu.common.AppContext;
import com.sybevik.jianshu.common.util.AppPreferences;
import com.sybevik.jianshu.core.http.ApiManager;
import com.sybevik.jianshu.core.http.HttpClientManager;
import com.sybevik.jianshu.core.http.callback.BaseResponseObserver;
import com.sybevik.jianshu.core.http.callback.DefaultHttpCallback;
import com.sybevik.jianshu.core.http.models.ResponseBean;
import com.sybevik.jianshu.ui.push.getui.GeTuiPushOVActivity;
import com.sybevik.jianshu.ui.push.huawei.HuaweiPushHelper;
import com.igexin.sdk.PushManager;
import com.obrovan.wireless.tracker.event.BroadcastActions;
import com.obrovan.wireless.tracker.event.EventUploader;
import com.meizu.cloud.pushsdk.util.MzSystemUtils;
import com.xiaomi.channel.commonutils.logger.LoggerInterface;
import com.xiaomi.mipush.sdk.Logger;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.lang.reflect.Method;
import java.util.HashMap;

import jianshu.foundation.util.APIUtil;
import jianshu.foundation.util.DeviceIdUtil;
import jianshu.foundation.util.DeviceRomUtil;
import jianshu.foundation.util.LogUtil;
import jianshu.foundation.util.SettingsUtil;

public class HarukiPushManager {

    public enum CHANNEL {
        getui, mipush, hwpush, hwpush2, oppopush, meizupush
    }

    /**
     * True once a push id has been stored; a null or empty stored value counts as no token.
     */
    public static boolean hasPushToken() {
        return !TextUtils.isEmpty(AppPreferences.getPushId());
    }

    /**
     * The application context is passed so the SDK does not hold on to a short-lived Activity.
     */
    private static void initGetuiPush(Context ctx) {
        PushManager.getInstance().initialize(ctx.getApplicationContext());
    }

    private static void registerFlymePush(Context c) {
        LogUtil.logInfo("HarukiPushManager", "start register flyme push");
        com.meizu.cloud.pushsdk.PushManager.register(c, "YOUR_MEIZU_APP_ID", "YOUR_MEIZU_APP_KEY");
    }

    private static void initMiPush(Context app) {
        LogUtil.logVerboseFor(HarukiPushManager.class,"初始化MiPush");
        MiPushClient.registerPush(app, "YOUR_MIPUSH_APP_ID", "YOUR_MIPUSH_APP_KEY");
        // Routes MiPush SDK log output into the app's LogUtil; the tag callback is ignored.
        Logger.setLogger(app, new LoggerInterface() {
            @Override
            public void setTag(String s) {
            }

            @Override
            public void log(String s, Throwable throwable) {
                LogUtil.logFor(HarukiPushManager.class, s);
            }

            @Override
            public void log(String s) {
                LogUtil.logFor(HarukiPushManager.class, s);
            }
        });

        // When app logging is off, the SDK's own file log is switched off as well.
        if (!LogUtil.isEnabled()) {
            Logger.disablePushFileLog(app);
        }
    }

    /**
     * 关闭个推推送
     */
    private static void turnOffGetuiPush(Context c) {
        PushManager pushManager = PushManager.getInstance();
        // Only turns Getui off when it reports itself on, so repeated calls from initPush do
        // nothing extra.
        if (pushManager.isPushTurnedOn(c)) {
            pushManager.turnOffPush(c);
        }
    }

    /**
     * 注销魅族推送
     */
    private static void unregisterFlymePush(Context c) {
        com.meizu.cloud.pushsdk.PushManager.unRegister(c, "YOUR_MEIZU_APP_ID", "YOUR_MEIZU_APP_KEY");
    }

    /**
     * 注销小米推送
     */
    private static void unregisterMiPush(Context context) {
        MiPushClient.unregisterPush(context.getApplicationContext());
    }

    /**
     * context must be an Application, because the Huawei branch casts it directly; activity is
     * only used by the Huawei connect call. In each branch one service is started, the other
     * services are unregistered or turned off so only one channel stays active, and the choice is
     * logged as a tracker event.
     */
    public static void initPush(Context context, Activity activity) {
        if (DeviceRomUtil.HuaweiRom.isEmui()) {//华为推送
            LogUtil.logWarnFor(HarukiPushManager.class," --初始化华为推送-- ");
            // Huawei needs init before connect; the connect step uses the Activity passed in.
            HuaweiPushHelper.init((Application) context);
            HuaweiPushHelper.connect(activity);
            unregisterMiPush(context);
            turnOffGetuiPush(context);
            unregisterFlymePush(context);
            EventUploader.getInstance().logKey(BroadcastActions.INIT_HUAWEI_PUSH);
        } else if (DeviceRomUtil.MiuiRom.isMiui()) {//初始化小米推送
            LogUtil.logWarnFor(HarukiPushManager.class," --初始化小米推送-- ");
            initMiPush(context);
            turnOffGetuiPush(context);
            unregisterFlymePush(context);
            EventUploader.getInstance().logKey(BroadcastActions.INIT_XIAOMI_PUSH);
        } else if(MzSystemUtils.isMeizu(context)) {
            registerFlymePush(context);
            unregisterMiPush(context);
            turnOffGetuiPush(context);
            EventUploader.getInstance().logKey(BroadcastActions.INIT_MEIZU_PUSH);

            android.util.Log.e("GTIntentService", " --初始化魅族推送-- ");
        } else {//初始化个推
            android.util.Log.e("GTIntentService", " --初始化个推-- ");
            // The Getui push activity is registered before the SDK is initialised.
            registerGetuiPushActivity();
            initGetuiPush(context);
            unregisterMiPush(context);
            unregisterFlymePush(context);
            EventUploader.getInstance().logKey(BroadcastActions.INIT_GETUI_PUSH);
        }
    }

    /**
     * 清除推送通道与Push Token
     */
    public static void clearPushToken() {
        // Clears both values, so hasPushToken returns false afterwards.
        AppPreferences.savePushToken((String) null);
        AppPreferences.setPushChannel((String) null);
    }

    public static void unbindAlias(Context c, String alias) {
        // The alias is URL-encoded twice before it goes to each client; bindAlias2 encodes the
        // same way, so an alias bound there is unbound with the identical string here.
        MiPushClient.unsetAlias(c, APIUtil.urlEncode(APIUtil.urlEncode(alias)), null);
        PushManager.getInstance().unBindAlias(c, APIUtil.urlEncode(APIUtil.urlEncode(alias)), true);
    }

    /**
     * Called only from the success callback of uploadPushToken, so the stored token always matches
     * one the server has accepted.
     */
    private static void savePushToken(String pushToken, String channel) {
        AppPreferences.savePushToken(pushToken);
        AppPreferences.setPushChannel(channel);
    }

    /**
     * Reads the saved start and end hour and minute from settings and sends them with
     * uploadPushTime.
     */
    public static void syncPushTime(Context c) {
        int startHour = SettingsUtil.getPushStartHour(c);
        int startMin = SettingsUtil.getPushStartMinute(c);
        int endHour = SettingsUtil.getPushEndHour(c);
        int endMin = SettingsUtil.getPushEndMinute(c);

        uploadPushTime(c, startHour, startMin, endHour, endMin);
    }


    private static void registerGetuiPushActivity() {
        try {
            // The method is looked up by reflection and made accessible because it is a declared,
            // non-public member of the SDK's PushManager.
            Method registerMethod = PushManager.class.getDeclaredMethod("registerPushActivity", Context.class, Class.class);
            registerMethod.setAccessible(true);
            registerMethod.invoke(PushManager.getInstance(), AppContext.getContext().getApplicationContext(), GeTuiPushOVActivity.class);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static void bindAlias2(Context c, String alias) {
        MiPushClient.setAlias(c, APIUtil.urlEncode(APIUtil.urlEncode(alias)), null);
        PushManager.getInstance().bindAlias(c, APIUtil.urlEncode(APIUtil.urlEncode(alias)));
    }

    public static void uploadPushToken(final String pushToken, final String channel, Context context) {
        String deviceId = DeviceIdUtil.getDeviceId();
        // Sends the device id, channel name and token to the server; a failed request leaves the
        // previously stored token and channel unchanged.
        ApiManager.getInstance().updateNoteTitle(deviceId, channel, pushToken, new DefaultHttpCallback<ResponseBean>() {
            @Override
            public void onSuccess(ResponseBean responseBean) {
                // 更新push token 成功
                savePushToken(pushToken, channel);
                if (LogUtil.isEnabled()) {
                    LogUtil.logFor(HarukiPushManager.class, "Update push token to service:" + channel + "/push_token:" + pushToken);
                }
            }

            @Override
            public void onFailure(int code, String message) {
            }
        });
    }

    /**
     * 上传推送时间段到服务器
     */
    public static void uploadPushTime(final Context c, final int startHour, final int startMin,
                                      final int endHour, final int endMin) {
        // Switches push on and sends the window as start_time and end_time strings; for example
        // 22, 0, 7, 30 becomes "22:00" and "07:30".
        HashMap<String, String> params = new HashMap<>();
        String start = formatTime(startHour, startMin);
        String end = formatTime(endHour, endMin);
        params.put("start_time", start);
        params.put("end_time", end);
        HttpClientManager.getApiService()
                .updatePushStatus("turn_on", params)
                .compose(HttpClientManager.wrapResponse())
                .subscribe(new BaseResponseObserver<ResponseBean>() {
                    @Override
                    public void onSuccess(ResponseBean responseBean) {
                        LogUtil.logInfo("HarukiPushManager", "set push time start " + startHour
                                + ":" + startMin + " end " + endHour + ":" + endMin);
                    }
                });
    }

    /**
     * Pads the hour and minute to two digits each with a leading zero: 9 and 5 give "09:05", 14
     * and 30 give "14:30".
     */
    private static String formatTime(int h, int m) {
        String ret = "";

        if (h >= 10) {
            ret += String.valueOf(h);
        } else {
            ret += "0" + h;
        }

        ret += ":";

        if (m >= 10) {
            ret += String.valueOf(m);
        } else {
            ret += "0" + m;
        }

        return ret;
    }

    /**
     * 关闭推送总开关
     */
    public static void turnOffPush(Context context) {
        // Sends turn_off with no time parameters; the server response is not used.
        HashMap<String, String> params = new HashMap<>();
        HttpClientManager.getApiService()
                .updatePushStatus("turn_off", params)
                .compose(HttpClientManager.wrapResponse())
                .subscribe(new BaseResponseObserver<ResponseBean>() {
                    @Override
                    public void onSuccess(ResponseBean responseBean) {

                    }
                });
    }


}
