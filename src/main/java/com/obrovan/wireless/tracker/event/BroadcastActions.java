package com.obrovan.wireless.tracker.event;

/**
 * Action names for broadcasts about push messages, push clicks, app start and
 * foreground/background switches. Each value is identical to its field name, so a receiver can
 * match on either. The push groups follow the same pattern: initialise a channel, receive its id,
 * receive a message, click a notification. The two PUSH_OPEN_APP actions tell apart a push click
 * that brings the app back from the background from one that opens it normally.
 */
public class BroadcastActions {
    /**
     * 华为 push 消息接收
     */
    public static String HUAWEI_PUSH_RECEIVE_MSG = "HUAWEI_PUSH_RECEIVE_MSG";

    /**
     * 小米 push 消息接收
     */
    public static String XIAOMI_PUSH_RECEIVE_MSG = "XIAOMI_PUSH_RECEIVE_MSG";

    /**
     * 个推 push 消息接收
     */
    public static String GETUI_PUSH_RECEIVE_MSG = "GETUI_PUSH_RECEIVE_MSG";

    /**
     * 初始化个推
     */
    public static String INIT_GETUI_PUSH = "INIT_GETUI_PUSH";

    /**
     * 初始化小米
     */
    public static String INIT_XIAOMI_PUSH = "INIT_XIAOMI_PUSH";

    /**
     * 初始化华为
     */
    public static String INIT_HUAWEI_PUSH = "INIT_HUAWEI_PUSH";

    /**
     * 初始化魅族
     */
    public static String INIT_MEIZU_PUSH = "INIT_MEIZU_PUSH";

    /**
     * 获取到个推 push cid
     */
    public static String RECEIVED_GETUI_PUSH_CID = "RECEIVED_GETUI_PUSH_CID";

    /**
     * 获取到小米 push cid
     */
    public static String RECEIVED_XIAOMI_PUSH_CID = "RECEIVED_XIAOMI_PUSH_CID";

    /**
     * 获取到华为 push cid
     */
    public static String RECEIVED_HUAWEI_PUSH_CID = "RECEIVED_HUAWEI_PUSH_CID";

    /**
     * 通知栏消息点击
     */
    public static String NOTIFICATION_BAR_MSG_CLICKED = "NOTIFICATION_BAR_MSG_CLICKED";

    /**
     * 个推 push OPPO 渠道消息点击
     */
    public static String GETUI_PUSH_OPPO_CHANNEL_MSG_CLICK = "GETUI_PUSH_OPPO_CHANNEL_MSG_CLICK";

    /**
     * 个推 push 通知消息点击
     */
    public static String GETUI_PUSH_NOTIFICATION_MSG_CLICK = "GETUI_PUSH_NOTIFICATION_MSG_CLICK";

    /**
     * 华为 push 通知消息点击
     */
    public static String HUAWEI_PUSH_NOTIFICATION_MSG_CLICK = "HUAWEI_PUSH_NOTIFICATION_MSG_CLICK";

    /**
     * 魅族 push 通知消息点击
     */
    public static String MEIZU_PUSH_NOTIFICATION_MSG_CLICK = "MEIZU_PUSH_NOTIFICATION_MSG_CLICK";

    /**
     * 小米 push 通知消息点击
     */
    public static String XIAOMI_PUSH_NOTIFICATION_MSG_CLICK = "XIAOMI_PUSH_NOTIFICATION_MSG_CLICK";

    /**
     * 启动安装新版应用页面
     */
    public static String START_INSTALL_NEW_APP_ACTIVITY = "START_INSTALL_NEW_APP_ACTIVITY";

    /**
     * 上传评论图片
     */
    public static String UPLOAD_COMMENT_IMG_MSG = "UPLOAD_COMMENT_IMG_MSG";

    /**
     * 点击 push 从后台打开应用
     */
    public static String PUSH_OPEN_APP_FROM_BG = "PUSH_OPEN_APP_FROM_BG";

    /**
     * 点击 push 正常打开应用
     */
    public static String PUSH_OPEN_APP_FROM_NORMAL = "PUSH_OPEN_APP_FROM_NORMAL";

    /***
     * app启动
     */
    public static String APP_START = "APP_START";
    /***
     * app从前台进入后台
     */
    public static String APP_ENTER_BG = "APP_ENTER_BG";

    /***
     * app从后台切换至前台
     */
    public static String APP_BACK_TO_THE_FRONT = "APP_BACK_TO_THE_FRONT";
}
