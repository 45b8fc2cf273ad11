package com.welvodor.overseas.ad.impl.bradsdk.utils

/**
 * Tokens are matched by exact text, for example through replaceIfNonNull, so changing a string
 * stops it matching any text that still holds the old token.
 */
const val AD_LT_X = "__AD_LT_X__"  //点击发生区域左上角相对坐标X
const val AD_LT_Y = "__AD_LT_Y__"   //点击发生区域左上角相对坐标Y
const val AD_RB_X = "__AD_RB_X__"  //点击发生区域右下角相对坐标X
const val UP_X = "__UP_X__" //广告点击抬起坐标点X
const val UP_Y = "__UP_Y__" //广告点击抬起坐标点Y
const val DOWN_X = "__DOWN_X__" //广告按下相对坐标X
const val DOWN_Y = "__DOWN_Y__" //广告按下相对坐标Y
const val ABS_DOWN_X = "__ABS_DOWN_X__" //广告准确按下相对坐标X（带有状态栏高度）
const val ABS_DOWN_Y = "__ABS_DOWN_Y__" //广告准确按下相对坐标Y（带有状态栏高度）
const val ABS_UP_X = "__ABS_UP_X__" //广告准确抬起相对坐标X（带有状态栏高度）
const val ABS_UP_Y = "__ABS_UP_Y__" //广告准确抬起相对坐标Y（带有状态栏高度）
const val WIDTH = "__WIDTH__" //广告宽度
const val HEIGHT = "__HEIGHT__" //广告高度
const val TS = "__TS__" //时间戳 秒级
const val TSS = "__TSS__" //时间戳 毫秒级
const val CLICKAREA = "__CLICKAREA__" //点击区域 clickarea=控制台的bannerId-best
const val CLICK_ID = "__CLICK_ID__" //每次点击后生成的唯一id
const val KEY_RANDOM_UUID = "KEY_RANDOM_UUID" //存储到SP中的key 该key里面存的是SDK启动后创建的唯一id
const val SDK_VERSION = "__SDK__VERSION__" //sdk版本
const val READY_TIME = "__READY_TIME__" //广告创建时间
const val VIDEO_TIME = "__VIDEO_TIME__" //已播放时长
const val UA = "__UA__" //User-Agent
const val ANDROID_ID = "__ANDROIDID__"
const val IP = "__IP__"
const val IMEI = "__IMEI__"
const val MAC = "__MAC__"
const val CARRIER = "__CARRIER__"
const val BID_RESULT = "__BID_RESULT__"
const val BEGIN_TIME = "__BEGIN_TIME__" //广告吐出时间 毫秒级 时间戳
const val AUCTION_PRICE = "__AUCTION_PRICE__"  //竞价成功价格
const val DP_RESULT = "__DP_RESULT__" //主信息流一审状态成功是1 否则是2
const val DP_REASON = "__DP_REASON__" //一审失败原因
const val SCENE = "__SCENE__" // 竞价场景
const val NET_TYPE = "__NET_TYPE__"
const val VERSION = "__VERSION__"
const val INNERIP = "__INNERIP__" // ip地址
const val EVENT = "__EVENT__" // 事件类型
const val BEHAVIOR = "__BEHAVIOR__" // 小程序行为数据并用base64编码
const val PROGRESS = "__PROGRESS__" // 视频进度
const val SHOW_TIME = "__SHOW_TIME__" // 曝光时间
const val CLICK_TIME = "__CLICK_TIME__" // 点击时间
const val PLAY_FIRST_FRAME = "__PLAY_FIRST_FRAME__" // 开始播放 首帧
const val PLAY_LAST_FRAME = "__PLAY_LAST_FRAME__" // 开始播放 末屏
const val DLD_PHASE = "__DLD_PHASE__" // 下载阶段
const val END_TIME = "__END_TIME__" // 广告消费结束时间（格式：毫秒级时间戳）
const val SLD = "__SLD__" // 域名不同表示打开方式不同（直接从落地页打开、点击到应用商店打开）
const val AD_RB = "__AD_RB__" // 广告素材尺寸



/**
 * Process-wide and mutable; it stays empty until something assigns it.
 */
var RANDOM_UUID: String = ""
