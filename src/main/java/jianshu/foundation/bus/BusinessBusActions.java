/*
 * Defines string keys for actions passed between business modules, grouped into nested interfaces
 * by module. Each group declares a MODULE prefix ending in a slash and builds every key by joining
 * that prefix with an action name. The twelve prefixes all differ and each ends in a slash, so
 * keys from different groups never equal each other; only keys within one group can coincide.
 * Every member is implicitly public static final and a compile-time constant, so the Java compiler
 * copies the values into code that uses them, and changing a value needs that code recompiled.
 */
package jianshu.foundation.bus;

/**
 * 定义业务组件交互采用的Bus事件定义
 * Module下的交互通过xxModuleActions进行统一定义
 * 跨业务的Module如果之间有交互，也进行统一定义
 */
public interface BusinessBusActions {

    /**
     * Its one key resolves to user/startAvatarWidgetEdit/, which keeps a trailing slash after the
     * action name.
     */
    interface UserBusiness {
        String MODULE = "user/";

        // 启动用户挂件更换页面
        String START_AVATAR_WIDGET_EDIT = MODULE + "startAvatarWidgetEdit/";
    }

    /**
     * Every key here also ends with a slash after the action name. For example, START_GROUP_DETAIL
     * becomes "group/" + "startGroupDetail/" = group/startGroupDetail/. The groups declared after
     * this one build keys without that trailing slash.
     */
    interface GroupBusiness {
        String MODULE = "group/";

        // 启动圈子详情页面
        String START_GROUP_DETAIL = MODULE + "startGroupDetail/";

        // 启动圈子广场页面
        String START_ALL_GROUP = MODULE + "startAllGroup/";

        // 启动编辑页面
        String START_POST_EDITOR_FOR_TOPIC = MODULE + "startPostEditorForTopic/";
        /**
         * This key shares the editor comment above with START_POST_EDITOR_FOR_TOPIC and resolves
         * to group/startPostEditorForDraft/.
         */
        String START_POST_EDITOR_FOR_DRAFT = MODULE + "startPostEditorForDraft/";

        // 启动话题主页
        String START_TOPIC_HOMEPAGE = MODULE + "startTopicHomepage/";

        //帖子详情和评论详情中间页
        String START_POST_DETAIL_MIDDLE_PAGE = MODULE + "startPostDetailMiddlePage/";

        //讨论帖子详情
        String START_POST_DETAIL = MODULE+ "startPostDetail/";

        //讨论帖子评论详情
        String START_POST_COMMENT_DETAIL = MODULE+ "startPostCommentDetailActivity/";

        //我管理的圈子
        String START_MY_MANGER_GROUP_ACTIVITY = MODULE+ "startMyMangerGroupActivity/";

        //过滤重复的标题
        String FILTER_REPEATED_TITLE = MODULE+ "filterRepeatedTitle/";

        //帖子详情（评论）
        String START_POST_DETAIL_FOR_COMMENT = MODULE+ "startPostDetailForComment/";

        /**
         * The value text is plural, startMyPostsActivity, while the constant name is singular, so
         * search by the exact value when tracing uses.
         */
        String START_MY_POST_ACTIVITY = MODULE+ "startMyPostsActivity/";
        String START_MY_LIKED_POSTS = MODULE+ "startMyLikedPosts/";
        String START_PICK_TOPIC = MODULE+ "startPickTopic/";
    }

    interface MiddleBusiness {
        String MODULE = "middle/";

        /**
         * Resolves to middle/onEvent with no trailing slash, the format used from here on, unlike
         * the user/ and group/ keys above.
         */
        String ON_EVENT = MODULE + "onEvent";

    }

    interface Debug {
        String MODULE = "debug/";

        /**
         * The action part uses lower case with underscores, giving debug/ad_okhttp_client.
         */
        String GET_AD_OKHTTP_CLIENT = MODULE + "ad_okhttp_client";

    }

    /**
     * Login keys use lower-case, underscore action names, for example login/start_login, rather
     * than the camel case of the group/ keys.
     */
    interface Login {
        String MODULE = "login/";

        //发起登录
        String START_LOGIN = MODULE + "start_login";

        //发起绑定手机或者邮箱
        String TEST_LOGIN_BY_MAIL_OR_TEL = MODULE + "test_login_by_mail_or_tel";

        //发起绑定QQ
        String CALL_FOR_BIND_QQ = MODULE + "call_for_bind_qq";
    }

    interface Video {
        String MODULE = "video/";

        /**
         * This key and SET_CLICK_ACTION_BTN below differ only in their is_ and set_ prefixes:
         * video/is_click_action_btn and video/set_click_action_btn.
         */
        String IS_CLICK_ACTION_BTN = MODULE + "is_click_action_btn";
        String SET_CLICK_ACTION_BTN = MODULE + "set_click_action_btn";

        //初始化播放器
        String INIT_MEDIA_PLAYER = MODULE + "initMediaPlayer";


        /**
         * The value runs the words together with no separator: video/release_nicevideoplayer.
         */
        String RELEASE_NICEVIDEOPLAYER = MODULE + "release_nicevideoplayer";

        String ON_BACKPRESSED = MODULE + "on_backpressed";
    }

    interface Article {
        String MODULE = "article/";
        /**
         * The value spells out more than the constant name does:
         * article/callArticleDetailActivityWithTrace.
         */
        String CALL_ARTICLE_WITH_TRACE = MODULE + "callArticleDetailActivityWithTrace";
        String START_AS_PICTURE_NORMAL = MODULE + "startAsPictureNormal";
        String START_AS_PICTURE_POST = MODULE + "startAsPicturePost";
        String START_AS_PICTURE_TOPIC = MODULE + "startAsPictureTopic";

        String START_IMAGE_PREVIEW_ACTIVITY_FOR_POST = MODULE + "startImagePreviewActivityForPost";

    }

    interface Novel {
        String MODULE = "novel/";
        String TO_NOVEL = MODULE + "toNovel";

        String TO_NOVEL_FOR_RESULT = MODULE + "toNovelForResult";
        String TO_NOVEL_FOR_RESULT_WITH_PARAMS = MODULE + "toNovelForResultWithParams";
        String SHOW_CHAPTER_WINDOW = MODULE + "showChapterWindow";
        /**
         * The constant name and value text differ; the key is novel/toPostAnalysisEvent.
         */
        String POST_EVENT = MODULE + "toPostAnalysisEvent";
    }

    interface Audio {

        String MODULE = "audio/";
        //获取图书类型
        String GET_BOOK = MODULE + "get_book";
        //当前音频类型，例如点击列表某本书，播放的是当前一本书
        String GET_CURRENT_AUDIOMODEL = MODULE + "get_current_audiomodel";
        //读书是否赞赏过
        String GET_SPONSOR = MODULE + "get_sponsor";
        //播放单个声音
        String PLAY_SINGLE_SONG = MODULE + "play_single_song";
        //播放列表声音
        String PLAY = MODULE + "play";
        //当前播放暂停
        String PAUSE = MODULE + "pause";
        //设置音频变化监听
        String SET_AUDIOCHANGE_LISTENERS = MODULE + "set_audiochange_listeners";
        //清除音频变化监听
        String CLEAR_AUDIOCHANGE_LISTENERS = MODULE + "clear_audiochange_listeners";
        //获取音频的播放状态
        String GET_CURRENT_PLAY_STATUS = MODULE + "get_current_play_status";
        String IS_CURRENT_PLAY_AUDIO_BY_ID = MODULE + "is_current_play_audio_by_id";
        //保存赞赏信息，更新播放数据时用。
        String SET_SPONSOR = MODULE + "set_sponsor";
        /**
         * The value keeps a capital S: audio/is_Sponsor, next to otherwise lower-case keys in this
         * group.
         */
        String  IS_SPONSOR = MODULE + "is_Sponsor";

        String PLAY_AUDIO = MODULE + "play_audio";

        String UNREGISTER_LISTENERS = MODULE + "unregister_listeners";
        //是否是当前播放
        String IS_CURRENT_PLAY_AUDIO = MODULE + "is_current_play_audio";

        //设置书和书的信息
        String SET_BOOK_SONG = MODULE + "set_book_song";

        String IS_AUDIOPLAYLIST_ACTIVITY = MODULE + "is_audioplaylist_activity";

        String PLAY_BOOK_AUDIO = MODULE + "play_book_audio";

        String CHECK = MODULE + "check";

        String PLAY_QUICK = MODULE + "play_quick";

        String UPDATE_PLAYLIST_AND_BOOK = MODULE + "update_playlist_and_book";

        String UPDATE_PURCHASED = MODULE + "update_purchased";

        String START_PLAY_LIST = MODULE + "start_play_list";
    }

    interface Editor {
        String MODULE = "editor/";

        //启动阅读发布编辑器
        String LAUNCH_FOR_NEW_ARTICLE = MODULE + "launch_for_new_article";

        //版本低于19
        String LAUNCH_FOR_NEW_ARTICLE_v19 = MODULE + "launch_for_new_article_v19";

        //用于草稿箱继续编辑
        String LAUNCH_FOR_LOCAL_DRAFT = MODULE + "launch_for_local_draft";

        //用于公开/私密文章编辑
        String LAUNCH_FOR_PUBLIC_PRIVATE_ARTICLE = MODULE + "launch_for_public_private_article";

        /**
         * Resolves to editor/launch_for_result_below_v19. Its value ends in _below_v19, while
         * LAUNCH_FOR_NEW_ARTICLE_v19 ends in a plain _v19.
         */
        String LAUNCH_FOR_RESULT_BELOW_v19 = MODULE + "launch_for_result_below_v19";

        String IS_EDITOR_ACTIVITY = MODULE + "is_editor_activity";

        String CREATE_EDITOR_SHORT_CUT = MODULE + "create_editor_short_cut";

        String LAUNCH_FOR_NEW_FROM_H5 = MODULE + "launch_for_new_from_h5";

        String START_FLOW_COVER_EDIT = MODULE + "start_flow_cover_edit";
    }

    interface AppUpdate {
        String MODULE = "appUpdate/";
        String CHECK_SETTING_UPDATE = MODULE + "checkSettingUpdate";
    }

    interface MainApp {
        /**
         * The prefix is plural, mainApps/, although the group is named MainApp.
         */
        String MODULE = "mainApps/";
        //获取当前activity
        String CURRENT_ACTIVITY = MODULE + "currentActivity";
        //主页面是否存在
        String IS_EXIST_MAIN = MODULE + "is_exist_main";
        //启动启动页广告
        String START_SPLASH_AD = MODULE + "startSplashAd";
        //跳转到个人
        String START_USER_CENTER = MODULE + "toUserCenter";
        /**
         * The value starts with to, not start: mainApps/toUserCenterWithTrace.
         */
        String START_USER_CENTER_WITH_TRACE = MODULE + "toUserCenterWithTrace";
        //跳转到book评论详情
        String TO_BOOK_DETAIL_COMMENT = MODULE + "startCommentDetailArticleForResult";
        String TO_ARTICLE_DETAIL_COMMENT = MODULE + "to_article_detail_comment";
        String GET_ARTICLE_TYPEALIAS = MODULE + "get_article_typealias";
        //跳转到 小说的有赞商城
        String START_YOUZAN_MALL = MODULE + "startYouzanMall";

        /**
         * Resolves to mainApps/startCommentDetailArticleForResult, the same string as
         * TO_BOOK_DETAIL_COMMENT. Either name therefore yields an identical key, and changing one
         * value separates them.
         */
        String START_COMMENT_DETAIL_FOR_RESULT = MODULE+"startCommentDetailArticleForResult";
        //弹出需要购买提示窗口
        String NEED_PURCHASE_MEMBER = MODULE + "showPurchaseMemberDialog";
        //启动h5
        String START_H5 = MODULE + "start_h5";

        //获取文章所有分类
        String GET_ALL_FEEDS_TYPE = MODULE + "get_all_feed_type";

        //跳转到日记
        String JUMP_TO_DAILY_DIARY = MODULE + "jumpToDailyDiary";

        //选择书籍
        String START_SELECT_BOOK = MODULE + "startSelectBook";

        // 分享给好友
        String SHARE_WITH_FRIENDS = MODULE + "shareWithFriends";

        //更新挂件主题
        String UPDATE_TABLE_WIDGET_THEME = MODULE + "tableWidgetThemeUpdate";

        String FURTHER_VERIFY = MODULE + "furtherVerify";
        //更新写文章挂件
        String UPDATE_TABLE_WRITE_WIDGET = MODULE + "tableWriteArticleWidgetUpdate";
        //更新日记挂件
        String UPDATE_TABLE_DAILY_WIDGET = MODULE + "tableDailyDiaryWidgetUpdate";

        /**
         * Whatever the constant's spelling, its value is mainApps/appBackForeground.
         */
        String APP_BACK_GOREGROUND = MODULE + "appBackForeground";

        String APP_ENTER_BACKGROUND = MODULE + "appEnterBackground";
        //写书评
        String WRITE_BOOK_COMMENT = MODULE + "write_comment";
        //跳转到评论回复页面
        String TO_INPUT_PAGE = MODULE + "to_input_page";
        //启动主页面
        String LAUNCH_MAIN_ACTIVITY = MODULE + "launchMainActivity";

        String SHOW_TOAST = MODULE + "showToast";

        String START_PUBLIC_NOTE = MODULE + "startPublicNote";

        String START_SHARE_EDIT = MODULE + "startShareEdit";

        String START_PRIVATE_NOTE = MODULE + "startPrivateNote";

        String START_FOLLOW_MORE_FRIEND = MODULE+ "followMoreFriend";

        String TO_INTERACTIVITY_MESSAGE_ACTIVITY = MODULE+ "to_InteractiveMessageActivity";

        String TO_LOVE_ARTICLE = MODULE+ "to_love_article";

        String TO_COMPLETE_USER_INFO = MODULE+ "complete_user_info";

        String TO_EDIT_USER_INFO = MODULE+ "edit_user_info";

        String IS_REGISTERED_PUSH_TOKEN = MODULE+ "isRegisteredPushToken";

        String TO_SEARCH_ACTIVITY = MODULE+ "to_search_activity";

        String TO_FOLLOWING = MODULE+ "to_following";

        String TO_FOLLOWED_COLLECTION_AND_NOVEL = MODULE+ "to_followed_collection_and_novel";

        String TO_NOTEBOOK = MODULE+ "to_my_notebook";

        String TO_MY_COLLECTION = MODULE+ "to_my_collection";

        String TO_SERCURITY_VERIFY = MODULE+ "to_sercurity_verify";

        String TO_SEARCH_ACTIVITY_SIMPLE = MODULE+ "to_search_activity_simple";

        String TO_SEARCH_DETAIL_ACTIVITY = MODULE+ "to_search_detail";

        String TO_CHECK_MORE_ACTIVITY = MODULE+ "to_check_more";

        String TO_CHECK_CATEGORY_CHOICE = MODULE+ "check_category_choice";

        String TO_BALANCE_PAY = MODULE+ "toBalancePay";

        String REQUEST_INTERCEPTED = MODULE+ "requestIntercepted";

        String START_BROWSER_FOR_RESULT = MODULE+ "startBrowserForResult";

        String START_ADX_BROWSER = MODULE+ "startAdxBrowser";

        String START_ACTION_URI = MODULE+ "startActionUri";
        //跳转浏览器
        String START_BROWSER = MODULE+ "startBrowser";
        // 预览文章
        String TO_ARTICLE_PREIVEW = MODULE + "article_preview";
        // 获取app activity 堆栈
        String GET_APP_ACTIVITY_STACKS = MODULE +"get_app_activity_stacks";

        // 请求赠送礼物
        String TO_PRESENT_GIFT_ACTIVITY = MODULE + "to_present_gift_activity";


        // 缓存插屏广告
        String CACHE_INTERSTITIAL_AD = MODULE+"InterstitialAdType";

        // 缓存文章插屏广告
        String CACHE_ARTICLE_INTERSTITIAL_AD = MODULE+"articleInterstitialAd";

        String SHOW_REWARD_SPLASH_AD = MODULE + "showRewardSplashAd";

        /**
         * The value is only mainApps/startVideo, much shorter than the constant name, like
         * SHOW_REWARD_SPLASH_AD resolving to mainApps/showRewardSplashAd.
         */
        String START_REWARD_VIDEO_AD = MODULE + "startVideo";
    }
}
