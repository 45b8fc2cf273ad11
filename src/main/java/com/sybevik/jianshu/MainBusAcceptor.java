/*
 * Receives named requests from the app's business bus and turns them into concrete work: starting
 * screens, showing toasts and dialogs, reporting analytics and crashes, and tearing down login
 * state. doBusinessJob compares bizName against a long chain of keys and reads the positional
 * param array in the order each key expects. It returns a value only for a few query keys (DNS
 * model, current activity, activity list, main-activity check, push-token check) and null for
 * everything else. Several handlers post back onto the bus, some to other modules and some to keys
 * handled here, such as widget refreshes and exception reporting. appEnterBackground stores a
 * timestamp in settings and appBackForeground computes an elapsed time from the value
 * AppConfigManager returns.
 */
package com.sybevik.jianshu;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.sybevik.jianshu.activity.ChatMessagesActivity;
import com.sybevik.jianshu.appstate.ActivityStack;
import com.sybevik.jianshu.appstate.CacheManager;
import com.sybevik.jianshu.common.AppContext;
import com.sybevik.jianshu.common.config.AbConfigManager;
import com.sybevik.jianshu.common.config.AppConfigManager;
import com.sybevik.jianshu.common.rxjava.events.AppStatusEvent;
import com.sybevik.jianshu.common.rxjava.events.LoginStatusEvent;
import com.sybevik.jianshu.common.rxjava.events.OnLoadAdInterstitialEvent;
import com.sybevik.jianshu.common.util.ActivityUtils;
import com.sybevik.jianshu.common.util.JsonUtils;
import com.sybevik.jianshu.common.util.SafeToast;
import com.sybevik.jianshu.common.widget.dialogs.DialogUtils;
import com.sybevik.jianshu.common.widget.dialogs.InputDialog;
import com.sybevik.jianshu.core.http.models.BuyRespModel;
import com.sybevik.jianshu.core.http.models.Collection;
import com.sybevik.jianshu.core.http.models.CouponRespModel;
import com.sybevik.jianshu.core.http.models.FurtherVerifyErrorModel;
import com.sybevik.jianshu.core.http.models.GroupInfoResp;
import com.sybevik.jianshu.core.http.models.MemberErrorModel;
import com.sybevik.jianshu.core.http.models.Note;
import com.sybevik.jianshu.core.http.models.Notebook;
import com.sybevik.jianshu.core.http.models.ResponseBean;
import com.sybevik.jianshu.core.http.models.TraceEventMessage;
import com.sybevik.jianshu.core.http.models.UserRB;
import com.sybevik.jianshu.core.http.models.dns.DnsModel;
import com.sybevik.jianshu.core.http.models.notification.NotificationTypes;
import com.sybevik.jianshu.core.http.models.splash.SplashSetting;
import com.sybevik.jianshu.core.nativelib.Safejni;
import com.sybevik.jianshu.core.user.AppLifecycleTracker;
import com.sybevik.jianshu.core.user.UserSessionManager;
import com.sybevik.jianshu.core.utils.JshuLocationManager;
import com.sybevik.jianshu.core.utils.LoginChecker;
import com.sybevik.jianshu.init.CrashReportHelper;
import com.sybevik.jianshu.jspay.reward.RewardBalanceActivity;
import com.sybevik.jianshu.jspay.widget.BuyNovelDialog;
import com.sybevik.jianshu.jspay.widget.CouponDialog;
import com.sybevik.jianshu.support.share.ShareEditActivity;
import com.sybevik.jianshu.ui.discovery.views.CheckMoreActivity;
import com.sybevik.jianshu.ui.h5.BrowserActivity;
import com.sybevik.jianshu.ui.h5.H5Activity2;
import com.sybevik.jianshu.ui.home.main.follow.makefriend.activity.FollowMoreFriendActivity;
import com.sybevik.jianshu.ui.messages.InteractiveMessageActivity;
import com.sybevik.jianshu.ui.messages.chat.ChatUserListActivity;
import com.sybevik.jianshu.ui.push.HarukiPushManager;
import com.sybevik.jianshu.ui.specialrecommend.SpecialRecommendActivity;
import com.sybevik.jianshu.ui.splash.SplashAdActivity;
import com.sybevik.jianshu.ui.submission.SubmissionManageActivity;
import com.sybevik.jianshu.ui.submission.SubmissionRecommendActivity;
import com.sybevik.jianshu.ui.subscribe.addsubscribe.RecommendSubscribeActivity;
import com.sybevik.jianshu.ui.user.LoveArticleActivity;
import com.sybevik.jianshu.ui.user.PresentGiftActivity;
import com.sybevik.jianshu.ui.user.SelectNoteBookActivity;
import com.sybevik.jianshu.ui.user.account.safeconfirm.ConfirmSecurityCodeActivityNew;
import com.sybevik.jianshu.ui.user.account.safeconfirm.SecurityVerificationNewActivity;
import com.sybevik.jianshu.ui.user.collection.CollectionActivity;
import com.sybevik.jianshu.ui.user.collection.CreateCollectionActivity;
import com.sybevik.jianshu.ui.user.collection.MineCollectionAndNotebookActivity;
import com.sybevik.jianshu.ui.user.collection.UserCollectionsActivity;
import com.sybevik.jianshu.ui.user.collection.intro.IntroDetailManager;
import com.sybevik.jianshu.ui.user.notebook.normal.activity.NotebookActivityOld;
import com.sybevik.jianshu.ui.user.notebook.notebooklist.UserNotebookListActivity;
import com.sybevik.jianshu.ui.user.settings.edituserinfo.activity.EditUserInfoActivityNew;
import com.sybevik.jianshu.ui.user.userarticle.UserArticleActivity;
import com.sybevik.jianshu.ui.user.userinfo.CompleteUserInfoActivity;
import com.sybevik.jianshu.ui.user.userinfo.FollowCollectionNoteNovelActivity;
import com.sybevik.jianshu.ui.user.userinfo.UserCenterActivity;
import com.sybevik.jianshu.ui.user.userinfo.UserFollowingActivity;
import com.sybevik.jianshu.ui.user.userinfo.searcharticle.SearchArticleActivity;
import com.sybevik.jianshu.widget.tablewidget.TableWidgetThemeManager;
import com.sybevik.jianshu.widget.tablewidget.dailydiary.DailyUpdateTableWidgetManager;
import com.sybevik.jianshu.widget.tablewidget.wirteArticleWidget.WriteArticleTableWidgetManager;
import com.obrovan.jshulib.manager.ArticleClickedCache;
import com.obrovan.jshulib.manager.ReaderCacheManager;
import com.obrovan.jshulib.member.MemberManager;
import com.obrovan.jshulib.urlroute.UrlRouter;
import com.obrovan.wireless.editor.v19.EditorV19Activity;
import com.obrovan.wireless.editor.v19below.EditorActivity;
import com.obrovan.wireless.search.SearchActivity;
import com.obrovan.wireless.search.SearchingDetailActivity;
import com.obrovan.wireless.tracker.EventTracker;
import com.obrovan.wireless.tracker.QianEventReporter;
import com.obrovan.wireless.tracker.event.BroadcastActions;
import com.obrovan.wireless.tracker.event.EventUploader;
import com.welvodor.overseas.ad.Trace;
import com.welvodor.overseas.ad.cache.InterstitialAdCache;
import com.welvodor.overseas.ad.impl.bradsdk.web.AdxWebActivity;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import haruki.jianshu.com.jsshare.qq.TencentFactory;
import haruki.jianshu.com.jsshare.weibo.WeiboTokenStore;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import jianshu.foundation.AppState;
import jianshu.foundation.bus.BusinessBus;
import jianshu.foundation.bus.BusinessBusObject;
import jianshu.foundation.event.EventBus;
import jianshu.foundation.event.RxObserver;
import jianshu.foundation.event.RxSchedulers;
import jianshu.foundation.util.ParseUtil;
import jianshu.foundation.util.ParseUtil2;
import jianshu.foundation.util.SettingsPrefs;
import jianshu.foundation.util.ThreadUtil;

/**
 * 本总线接收器负责处理针对本apk中，所有Activity的总线通信
 */
public class MainBusAcceptor extends BusinessBusObject {

    private static final String TAG = "MainBusAcceptor";
    
    /**
     * The descriptor is handed unchanged to BusinessBusObject; this class keeps no state of its
     * own.
     */
    public MainBusAcceptor(String descriptor) {
        super(descriptor);
    }

    /**
     * Branches are tried top to bottom, and the first key that matches handles the call.
     * Parameters are cast by position with no length or type check, so a caller that passes too
     * few or wrongly typed arguments gets an ArrayIndexOutOfBoundsException or ClassCastException.
     * Primitive casts such as (long) param[0] need a boxed Long, so passing an Integer 5 fails.
     * Many branches cast context to Activity, so those keys need an Activity context. Some keys
     * match with equalsIgnoreCase and others with exact equals, so the case of a key matters only
     * for the second group.
     */
    @Override
    public Object doBusinessJob(Context context, String bizName, Object... param) {
        // Every call is traced before dispatch, including unknown keys; Arrays.toString prints
        // "null" for a null param array.
        Trace.d("bizName : " + bizName);
        Trace.d("param : " + Arrays.toString(param));

        // The work runs on the thread pool, and it only runs while a user is logged in, so a
        // repeated failure after logout does nothing. param[0] is the optional toast text; null or
        // empty skips the toast but still cleans up.
        if ("mainApps/userVerificationFailed".equalsIgnoreCase(bizName)) {
            final String reason = (String) param[0];
            ThreadUtil.runOnThreadPool(new Runnable() {
                @Override
                public void run() {
                    UserSessionManager sessionManager = UserSessionManager.getInstance();
                    ResponseBean user = sessionManager.getCurrentUser();
                    if (user != null) {
                        // This local uses the application context from AppState and shadows the
                        // caller's context, which may already be gone by the time the pool runs
                        // this task.
                        Context context = AppState.getContext();
                        if (!TextUtils.isEmpty(reason)) {
                            SafeToast.showShort(context, reason);
                        }
                        // The current activity from ActivityStack is used, not the caller's
                        // context; if it is null, the cleanup still clears the session but skips
                        // the activity-bound steps.
                        cleanupUserCacheAfterLogout(ActivityStack.getInstance().getCurrentActivity());
                    }
                }
            });

        } else if ("mainApps/cleanupUserCacheAfterLogout".equalsIgnoreCase(bizName)) {
            // Unlike the verification-failed path, this runs synchronously on the caller's thread.
            // A null context passes the cast and is tolerated by the cleanup.
            cleanupUserCacheAfterLogout((Activity) context);
        } else if ("mainApps/bindMobilePhone".equalsIgnoreCase(bizName)) {
            String tip = (String) param[0];
            // A null or empty tip makes bindMobilePhone fall back to a string resource.
            bindMobilePhone(tip);
        } else if ("mainApps/confirmSafeMode".equalsIgnoreCase(bizName)) {
            confirmSafeMode();
        } else if ("mainApps/upgradeAppVersion".equalsIgnoreCase(bizName)) {// APP升级
            // Forwards to the app-update module, using the top activity instead of the caller's
            // context.
            BusinessBus.post(ActivityStack.getInstance().getCurrentActivity(), "appUpdate/upgradeAppVersion");
        } else if ("mainApps/getHttpDnsModel".equalsIgnoreCase(bizName)) {// App程序获取DNS服务的数据模型
            // Both values come from the native Safejni library and are wrapped in a new DnsModel
            // each call; this is the only branch that builds a new return object.
            String id = Safejni.encryptDnsID();
            String key = Safejni.encryptDnsKey();
            return new DnsModel(id, key);
        } else if ("mainApps/showToast".equalsIgnoreCase(bizName)) {
            // The toast is suppressed when no activity is resumed, so messages sent while the app
            // is in the background are dropped.
            boolean existAtLeastOneActivityAlive = AppLifecycleTracker.getInstance().isAnyActivityResumed();
            if (existAtLeastOneActivityAlive) {
                String msg = (String) param[0];
                Context appContext = AppState.getContext();
                SafeToast.showShort(appContext, msg);
            }
        } else if ("mainApps/sendLogInfor-EVENT_ID_SIM_SERIAL_NUMBER".equalsIgnoreCase(bizName)) {
            // These two keys only record a fixed event name; any parameters are ignored.
            EventTracker.trackEventAndLog(context, "event_id_sim_serial_number");
        } else if ("mainApps/sendLogInfor-EVENT_ID_RANDOM_UUID".equalsIgnoreCase(bizName)) {
            EventTracker.trackEventAndLog(context, "event_id_random_uuid");
        } else if ("mainApps/injectUserInfoToBugly".equalsIgnoreCase(bizName)) {
            UserRB user = (UserRB) param[0];
            // Attaches the given user to crash reports; cleanupUserCacheAfterLogout later resets
            // it with a null UserRB.
            CrashReportHelper.setUser(user);
        } else if ("mainApps/launchForSearch".equalsIgnoreCase(bizName)) {
            SearchActivity.start(context);
        } else if ("mainApps/toUserCenter".equals(bizName)) {
            // ParseUtil.toLong accepts whatever type param[0] holds; the id is then turned back
            // into a string, so param "42" or 42L both reach the screen as "42".
            long userId = ParseUtil.toLong(param[0]);
            String source = null;
            // The source is optional: with one parameter it stays null, and with two or more the
            // second must be a String.
            if (param.length > 1) {
                source = (String) param[1];
            }
            UserCenterActivity.startWithSource((Activity) context, String.valueOf(userId), source);
        } else if ("mainApps/toUserCenterWithTrace".equals(bizName)) {
            long userId = ParseUtil.toLong(param[0]);
            // Both parameters are required here; the trace message is passed through unchanged.
            TraceEventMessage traceEventMessage = (TraceEventMessage) param[1];
            UserCenterActivity.startWithTrace((Activity) context, String.valueOf(userId), traceEventMessage);
        } else if ("mainApps/toNovelCenter".equals(bizName)) {
            Notebook notebook = (Notebook) param[0];
            // A null notebook silently skips the intro; the same null guard applies to the
            // collection and group intros below.
            if (notebook != null) {
                IntroDetailManager.showNotebookIntro((Activity) context, notebook);
            }
        } else if ("mainApps/toCollectionIntro".equals(bizName)) {
            Collection collection = (Collection) param[0];
            if (collection != null) {
                IntroDetailManager.showCollectionIntro((Activity) context, collection);
            }
        } else if ("mainApps/toGroupIntro".equals(bizName)) {
            GroupInfoResp groupInfoResp = (GroupInfoResp) param[0];
            if (groupInfoResp != null) {
                IntroDetailManager.showGroupIntro((Activity) context, groupInfoResp);
            }
        } else if ("mainApps/toNotebookActivityOld".equalsIgnoreCase(bizName)) {
            Notebook notebook = (Notebook) param[0];
            String source = (String) param[1];
            NotebookActivityOld.start((Activity) context, notebook, source);
        } else if ("mainApps/toNotebookActivityOldForResult".equalsIgnoreCase(bizName)) {
            Notebook notebook = (Notebook) param[0];
            String source = (String) param[1];
            NotebookActivityOld.startForResult((Activity) context, notebook, source);
        } else if ("mainApps/toNotebookActivityOldForResultWithParam".equalsIgnoreCase(bizName)) {
            Notebook notebook = (Notebook) param[0];
            String source = (String) param[1];
            String author_id = (String) param[2];
            boolean is_create = (boolean) param[3];
            // Parameter order differs from the call: params (notebook, source, authorId, isCreate)
            // become startWithParams(activity, notebook, authorId, source, isCreate). A null in
            // param[3] fails on unboxing.
            NotebookActivityOld.startWithParams((Activity) context, notebook, author_id, source, is_create);
        } else if ("mainApps/jumpToAddSubscribe".equalsIgnoreCase(bizName)) {
            RecommendSubscribeActivity.start(context);
        } else if ("mainApps/toBalancePay".equalsIgnoreCase(bizName)) {
            BuyRespModel model = (BuyRespModel) param[0];
            String isVip = (String) param[1];
            // Here the activity is resolved through ActivityUtils.findActivity rather than by
            // casting context directly.
            RewardBalanceActivity.startForBuy(ActivityUtils.findActivity(context), model, isVip);
        } else if ("mainApps/showCouponAndBalanceDialog".equalsIgnoreCase(bizName)) {
            BuyNovelDialog.CouponCallback couponCallback = (BuyNovelDialog.CouponCallback) param[0];
            // The raw List cast is unchecked; each element is assumed to be a CouponRespModel when
            // the dialog uses it.
            List<CouponRespModel> couponList = (List) param[1];
            // param[2] is the coupon to show as chosen and may be null, which showCouopnDialog
            // maps to id -1.
            CouponRespModel couponId = (CouponRespModel) param[2];
            showCouopnDialog(context, couponCallback, couponList, couponId);
        } else if ("mainApps/startBrowser".equalsIgnoreCase(bizName)) {
            String url = (String) param[0];
            BrowserActivity.launch(context, url);
        } else if ("mainApps/startAdxBrowser".equalsIgnoreCase(bizName)) {
            String url = (String) param[0];
            AdxWebActivity.Companion.launch(context, url);
        } else if ("mainApps/startBrowserForResult".equalsIgnoreCase(bizName)) {
            String url = (String) param[0];
            // The int is handed on as the request code, so the result comes back to the calling
            // activity's onActivityResult.
            int result = (int) param[1];
            BrowserActivity.launchForResult((Activity) context, url, result);
        } else if ("mainApps/callBrowserActivityWithTraceMsg".equalsIgnoreCase(bizName)) {
            String url = (String) param[0];
            TraceEventMessage traceEventMessage = (TraceEventMessage) param[1];
            BrowserActivity.launchWithMessage((Activity) context, url, traceEventMessage);
        } else if ("mainApps/shareWithFriends".equalsIgnoreCase(bizName)) { // 与好友分享
            ChatUserListActivity.start(context, (String) param[0]);
        } else if ("mainApps/startShareEdit".equalsIgnoreCase(bizName)) {
            ShareEditActivity.launch(context, (String) param[0], (String) param[1], (String) param[2]);
        } else if ("mainApps/clearArticleClickCache".equals(bizName)) {
            List articleIds = (List) param[0];
            // Removes every id in the list from the shared clicked-article cache.
            ArticleClickedCache.getInstance().removeAll(articleIds);
        } else if ("mainApps/startPrivateNote".equals(bizName)) {
            // Private and public note lists share one screen; the int is the only difference, 1
            // here and 0 for startPublicNote.
            UserArticleActivity.Companion.launch(context, 1);
        } else if ("mainApps/startPublicNote".equals(bizName)) {
            UserArticleActivity.Companion.launch(context, 0);
        } else if ("mainApps/startSelectBook".equals(bizName)) {
            // The null check only guards a null array; an empty array still fails on param[0]. The
            // uid must be a boxed Long.
            if (param != null) {
                long uid = (long) param[0];
                String userName = (String) param[1];
                SelectNoteBookActivity.start((Activity) context, uid, userName);
            }
        } else if ("mainApps/start_h5".equals(bizName)) {
            if (param != null) {
                String urlStr = (String) param[0];
                H5Activity2.launch(context, urlStr);
            }
        } else if ("mainApps/showPurchaseMemberDialog".equals(bizName)) {
            // param[0] is a JSON string and param[1] the origin label for tracking; the event is
            // recorded even when parsing then fails.
            String str = (String) param[0];
            String origin = (String) param[1];
            EventTracker.trackContextListEvent(context, "open_vipclub_alert", EventTracker.toStringList("origin"), EventTracker.toList(origin));
            // The dialog is shown only if the JSON parses into a MemberErrorModel. It is hosted by
            // the top activity, which must be a FragmentActivity, not by the caller's context.
            MemberErrorModel errorModel = JsonUtils.fromJson3(str, MemberErrorModel.class);
            if (errorModel != null) {
                MemberManager.Companion.getInstance().showMemberCommonDialog(errorModel.getTitle(),
                        errorModel.getDescription(), errorModel.getUrl(), errorModel.getBtn_text(), (FragmentActivity) ActivityStack.getInstance().getCurrentActivity());
            }
        } else if ("mainApps/currentActivity".equals(bizName)) {
            // May return null when no activity is on the stack.
            Activity activity = ActivityStack.getInstance().getCurrentActivity();
            return activity;
        } else if ("mainApps/launchMainActivity".equals(bizName)) {
            if (context != null) {
                // A null context skips the launch instead of failing.
                MainActivity.start(context);
            }
        } else if ("mainApps/get_app_activity_stacks".equals(bizName)) {
            // Returns whatever list ActivityStack exposes, with no copy made here.
            return ActivityStack.getInstance().getActivityList();
        } else if ("mainApps/startCommentDetailArticleForResult".equals(bizName)) {
            // The three values are forwarded unchanged to the article module's key; only their
            // types are checked here by the casts.
            long articleId = (long) param[0];
            Note note = (Note) param[1];
            boolean isCollection = (boolean) param[2];
            BusinessBus.post(context, "article/BookCommentDetailActivity", articleId, note, isCollection);
        }
        else if ("mainApps/write_comment".equalsIgnoreCase(bizName)) {
            // The three strings go to the article module in the same order they arrived.
            BusinessBus.post(context, "article/callCommentDialogActivityFromBook", (String) param[0], (String) param[1],
                    (String) param[2]);
        } else if ("mainApps/startActionUri".equals(bizName)) {
            // The URI is read before the null-context check, so param[0] must exist even when
            // nothing is opened.
            String actionUri = (String) param[0];
            if (context != null) {
                UrlRouter.openUrl(context, actionUri);
            }
        }else if ("mainApps/startActionUriWithTraceMsg".equals(bizName)) {
            String actionUri = (String) param[0];
            TraceEventMessage traceEventMessage = (TraceEventMessage) param[1];
            if (context != null) {
                // Same as startActionUri, but the trace message is handed to UrlRouter with the
                // URI.
                UrlRouter.openUrlWithTraceMessage(context, actionUri,traceEventMessage);
            }
        } else if ("mainApps/callCollectionActivity".equals(bizName)) {
            String collectionId = (String) param[0];
            String track_origin_str = (String) param[1];
            CollectionActivity.start((Activity) context, collectionId, track_origin_str);
        } else if ("mainApps/callCollectionActivityExt".equals(bizName)) {
            String collectionId = (String) param[0];
            String track_origin_str = (String) param[1];
            boolean needCollapsed = (boolean) param[2];
            // The extra boolean chooses whether the collection screen opens collapsed; it must be
            // a non-null Boolean.
            CollectionActivity.startCollapsed((Activity) context, collectionId, track_origin_str, needCollapsed);
        } else if ("mainApps/to_sercurity_verify".equalsIgnoreCase(bizName)) {
            // Opens for a result, so the outcome returns to the calling activity.
            SecurityVerificationNewActivity.Companion.launchForResult((Activity) context);
        } else if ("mainApps/to_present_gift_activity".equalsIgnoreCase(bizName)) {
            long uid = (long) param[0];
            String tarckOrigin = (String) param[1];
            // The uid must be a boxed Long; the track-origin string is passed through.
            PresentGiftActivity.startForResult((Activity) context, uid, tarckOrigin);
        } else if ("mainApps/callChatMessagesActivity".equalsIgnoreCase(bizName)) {
            UserRB user = (UserRB) param[0];
            // Starts the chat with the given user for a result on the calling activity.
            ChatMessagesActivity.startChatForResult((Activity) context, user);
        } else if ("mainApps/callCreateCollectionActivity".equalsIgnoreCase(bizName)) {
            int id = (int) param[0];
            // The int must be a boxed Integer; it is passed to CreateCollectionActivity unchanged.
            CreateCollectionActivity.start((Activity) context, id);
        } else if ("mainApps/callSubmissionManageActivity".equalsIgnoreCase(bizName)) {
            // The casts are to the boxed Long and Boolean, so null entries pass the cast itself.
            SubmissionManageActivity.start(context, (Long) param[0],(Boolean) param[1]);
        } else if ("mainApps/to_article_detail_comment".equals(bizName)) {
            // Non-Activity contexts, including null, skip the branch entirely.
            if (context instanceof Activity) {
                long articleId = (long) param[0];
                Note note = (Note) param[1];
                // trackOrigin is read when at least three parameters are given, and
                // dismissKeyboard only when exactly four; otherwise they keep the defaults ""
                // and false.
                String trackOrigin = param.length >= 3 ? (String) param[2] : "";
                boolean dismissKeyboard = param.length == 4 ? (boolean) param[3] : false;
                // Traced: (id, note) gives trackOrigin "" and dismissKeyboard false; (id, note,
                // "feed") gives "feed" and false; a five-element array still reads "feed" but
                // leaves dismissKeyboard false.
                BusinessBus.post(context, "article/ArticleCommentDetailActivity", articleId, note, trackOrigin, dismissKeyboard);
            }
        } else if ("mainApps/to_love_article".equals(bizName)) {
            String userId = (String) param[0];
            int articleSize = (int) param[1];
            // articleSize must be a boxed Integer; the user id stays a string.
            LoveArticleActivity.start((Activity) context, userId, articleSize);
        } else if ("mainApps/to_my_collection".equals(bizName)) {
            UserRB user = (UserRB) param[0];
            if (user != null) {
                // The logged-in user's own id opens the combined collections-and-notebooks screen;
                // any other user opens that user's collection list. A null user does nothing.
                if (UserSessionManager.getInstance().isUserId(user.id)) {
                    MineCollectionAndNotebookActivity.Companion.launch(context);
                } else {
                    UserCollectionsActivity.start((Activity) context, user);
                }
            }
        } else if ("mainApps/to_my_notebook".equals(bizName)) {
            String userid = (String) param[0];
            int articleSize = (int) param[1];
            // The string id is parsed with ParseUtil2.parseLongOrDefault before the self check;
            // articleSize is only used for another user's notebook list.
            boolean isSelf = UserSessionManager.getInstance().isUserId(ParseUtil2.parseLongOrDefault(userid));
            if (isSelf) {
                MineCollectionAndNotebookActivity.Companion.launch(context);
            } else {
                UserNotebookListActivity.start((Activity) context, userid, articleSize);
            }
        } else if ("mainApps/to_followed_collection_and_novel".equals(bizName)) {
            // Expects a boxed Long then a boxed Integer, passed directly to the screen.
            FollowCollectionNoteNovelActivity.start(context, (long) param[0], (int) param[1]);
        } else if ("mainApps/to_following".equals(bizName)) {
            String userId = (String) param[0];
            boolean isSelf = (boolean) param[1];
            // The string concatenation turns a null userId into the text "null".
            UserFollowingActivity.start((Activity) context, "" + userId, isSelf);
        } else if ("mainApps/to_search_activity".equals(bizName)) {
            // Three-argument form of the search screen; to_search_activity_simple below passes
            // only the first two values.
            SearchArticleActivity.start(context, (String) param[0], (boolean) param[1], (boolean) param[2]);
        } else if ("mainApps/edit_user_info".equals(bizName)) {
            EditUserInfoActivityNew.Companion.launchForResult((Activity) context);
        } else if ("mainApps/article_preview".equals(bizName)) {
            long articleId = (long) param[0];
            int articleLength = (int) param[1];
            // The id and length are forwarded as Long and Integer to the article module's preview
            // key.
            BusinessBus.post(context, "article/ArticlePreviewActivity", articleId, articleLength);
        } else if ("mainApps/startAsPictureNormal".equals(bizName)) {
            // Both parameters are forwarded uncast, so their types are checked only by the
            // receiving module.
            BusinessBus.post(context, "article/startAsPictureNormal", param[0], param[1]);
        } else if ("mainApps/to_search_activity_simple".equals(bizName)) {
            SearchArticleActivity.start(context,(String)param[0],(boolean)param[1]);
        } else if ("mainApps/launchSpecialRecommendActivity".equals(bizName)) {
            SpecialRecommendActivity.start(context);
        } else if ("mainApps/to_check_more".equals(bizName)) {
            // Passes a single string to CheckMoreActivity.
            CheckMoreActivity.start(context,(String) param[0]);
        } else if ("mainApps/postException2Bugly".equalsIgnoreCase(bizName)) {
            // When logged in, the nickname is set as the crash-report user id before the exception
            // is sent, so the report carries it.
            if (LoginChecker.isLoggedIn()) {
                UserSessionManager manager = UserSessionManager.getInstance();
                String nickname = manager.getNickname();
                CrashReportHelper.setUserId(nickname);
            }

            Throwable throwable = (Throwable) param[0];
            // param[0] must be a Throwable. appEnterBackground and appBackForeground also use this
            // key, with a null context that this branch never reads.
            CrashReportHelper.reportException(throwable);
        } else if ("mainApps/setBuglyUserId".equalsIgnoreCase(bizName)) {
            String userId = (String) param[0];
            CrashReportHelper.setUserId(userId);
        } else if ("mainApps/to_search_detail".equalsIgnoreCase(bizName)) {
            // As with startSelectBook, this only guards a null array, not a short one.
            if (param != null) {
                int tabIndex = (int) param[0];
                String key = (String) param[1];
                SearchingDetailActivity.start(context, tabIndex, key);
            }
        } else if ("mainApps/bindPushAlias".equals(bizName)) {
            String alias = (String) param[0];
            Context appContext = AppContext.getContext();
            // Binding always uses the application context from AppContext, whatever context the
            // caller passed.
            HarukiPushManager.bindAlias2(appContext, alias);
        } else if ("mainApps/complete_user_info".equalsIgnoreCase(bizName)) {
            // Null in param[0] fails on unboxing; the flag goes straight to
            // CompleteUserInfoActivity.
            boolean isNewUser = (boolean) param[0];
            CompleteUserInfoActivity.Companion.start(context, isNewUser);
        } else if ("mainApps/check_category_choice".equalsIgnoreCase(bizName)) {
            CompleteUserInfoActivity.Companion.startForCategory(context);
        } else if ("mainApps/is_exist_main".equalsIgnoreCase(bizName)) {
            ActivityStack activityStack = ActivityStack.getInstance();
            // Returns a boxed Boolean from ActivityStack.
            return activityStack.hasMainActivity();
        } else if ("mainApps/startYouzanMall".equalsIgnoreCase(bizName)) {
            // Accepted but intentionally does nothing.
        } else if ("mainApps/callSubmissionRecommendActivity".equals(bizName)) {
            // The single parameter must be a boxed Long.
            SubmissionRecommendActivity.start(context, (long)param[0]);
        } else if ("mainApps/startSplashAd".equalsIgnoreCase(bizName)) {
            // The context must be an Activity; whether an ad is shown is decided asynchronously in
            // handleAdDisplay.
            handleAdDisplay((Activity) context);
        } else if ("mainApps/showRewardSplashAd".equalsIgnoreCase(bizName)) {
            SplashSetting model = (SplashSetting) param[0];
            String uid = (String) param[1];
            // Starts the reward variant of the splash ad with the given setting and the uid as a
            // string.
            SplashAdActivity.Companion.startReward((Activity)context, model, uid);
        }else if ("mainApps/appEnterBackground".equalsIgnoreCase(bizName)) {
            // The two lifecycle keys take no parameters; their handlers swallow and report any
            // exception.
            appEnterBackground();
        }else if ("mainApps/appBackForeground".equalsIgnoreCase(bizName)) {
            appBackForeground();
        }else if ("mainApps/followMoreFriend".equalsIgnoreCase(bizName)) {
            FollowMoreFriendActivity.Companion.launch(context);
        } else if ("mainApps/to_InteractiveMessageActivity".equalsIgnoreCase(bizName)) {
            NotificationTypes.TYPES types = (NotificationTypes.TYPES) param[0];
            // param[0] selects which kind of interaction messages the screen shows.
            InteractiveMessageActivity.start((Activity) context,types);
        } else if ("mainApps/requestIntercepted".equalsIgnoreCase(bizName)) {
            // Shows a fixed message asking the user to try again later, using the caller's
            // context.
            SafeToast.showShort(context, "操作过于频繁，请稍后再试喔～");
        } else if ("mainApps/isRegisteredPushToken".equalsIgnoreCase(bizName)) {
            // Reports whether HarukiPushManager currently holds a push token, boxed as a Boolean.
            boolean result = HarukiPushManager.hasPushToken();
            return result;
        }
        else if ("mainApps/showToast".equalsIgnoreCase(bizName)) {
            String msg = (String) param[0];
            SafeToast.showShort(context, msg);
        } else if ("mainApps/furtherVerify".equalsIgnoreCase(bizName)) {
            FurtherVerifyErrorModel errorModel = (FurtherVerifyErrorModel) param[0];
            String request = (String) param[1];
            // The argument order differs from the parameters: the request string comes before the
            // error model in the call.
            ConfirmSecurityCodeActivityNew.Companion.launchFurtherVerifyForResult((Activity)context, request, errorModel);
        } else if ("mainApps/tableDailyDiaryWidgetUpdate".equals(bizName)) {
            // Also reached from cleanupUserCacheAfterLogout, so the widgets refresh after logout.
            DailyUpdateTableWidgetManager.INSTANCE.updateDailyUpdateStatus(context);
        } else if ("mainApps/jumpToDailyDiary".equals(bizName)) {
            // Opens the daily diary page with a fixed source label.
            DailyUpdateTableWidgetManager.INSTANCE.jumpToDailyDiaryPage(context,  "其他");
        } else if ("mainApps/tableWriteArticleWidgetUpdate".equals(bizName)) {
            WriteArticleTableWidgetManager.INSTANCE.updateWriteArticleInfoStatus(context);
        } else if ("mainApps/tableWidgetThemeUpdate".equals(bizName)) {
            TableWidgetThemeManager.INSTANCE.updateTheme(context);
        } else if ("mainApps/InterstitialAdType".equals(bizName)) {
            // The interstitial is preloaded only after the privacy-policy flag in settings is
            // true; otherwise the request is dropped.
            boolean isAgreedPrivacyPolicy = SettingsPrefs.getBoolean4("is_agree_privacy_policy");
            if (isAgreedPrivacyPolicy) {
                InterstitialAdCache.getInstance().preloadInterstitialAd();
            }
        }else if ("mainApps/articleInterstitialAd".equals(bizName)) {
            Trace.d("加载插屏广告喽");
            // Loading itself is left to whatever listens for OnLoadAdInterstitialEvent on the
            // EventBus; this branch only announces the request.
            EventBus.getInstance().post(new OnLoadAdInterstitialEvent());

        }
        // Reached by every branch that does not return and by unknown keys, so callers cannot tell
        // an unknown key from a handled one.
        return null;
    }

    /**
     * URL-style async jobs are not handled here: the method returns without calling the listener.
     */
    @Override
    public void doAsyncURLJob(Context context, String bizName, AsyncCallResultListener asyncCallResultListener) {

    }

    /**
     * Every URL job yields null.
     */
    @Override
    public Object doURLJob(Context context, String bizName) {
        return null;
    }

    /**
     * Only the delete-chapter key is handled; other keys return without touching the listener.
     */
    @Override
    public void doAsyncBusinessJob(Context context, String bizName, AsyncCallResultListener listener, Object... param) {
        if("mainApps/showDeleteChapterDialog".equalsIgnoreCase(bizName)){
            showChapterDeleteDialog(context,listener,(String)param[0]);
        }
    }

    /**
     * Reports the foreground event, then logs the time since the stored background moment. For
     * example, a move-back time of 1,000,000 and a current time of 1,004,500 log "4500ms".
     * AppStatusEvent(2) marks foreground, matching the 1 posted by appEnterBackground.
     */
    private void appBackForeground() {
        try{
            HashMap<String, Object> builder_REPORT = QianEventReporter.QianEventBuilder.openApp("ENTER_FG");
            QianEventReporter.upload(builder_REPORT);
            long startTime = AppConfigManager.getInstance().getMoveBackTime();
            String backFrontTime = (System.currentTimeMillis() - startTime) + "ms";

            EventUploader.getInstance().logKeyValue(BroadcastActions.APP_BACK_TO_THE_FRONT, backFrontTime);

            EventBus.getInstance().post(new AppStatusEvent(2));
        } catch(Exception e){
            e.printStackTrace();
            BusinessBus.post(null, "mainApps/postException2Bugly", e);
        }
    }

    private void appEnterBackground() {
        try{
            // The timestamp is saved first so it is stored even if a later reporting or fetch step
            // throws.
            SettingsPrefs.setLong("move_back_time", System.currentTimeMillis());
            Trace.d("LanRen", "【MainBusAcceptor】 [appEnterBackground] " + System.currentTimeMillis());
            // The background event carries the start time from AppLifecycleTracker with it.
            HashMap<String, Object> builder_REPORT = QianEventReporter.QianEventBuilder.openAppEvent("ENTER_BG", AppLifecycleTracker.getInstance().getStartTime());
            QianEventReporter.upload(builder_REPORT);

            // Leaving the foreground triggers fresh fetches of app config and A/B settings, and
            // location tracking stops.
            AppConfigManager.getInstance().fetchAppConfig();
            AbConfigManager.getInstance().fetchAbSetting();
            JshuLocationManager.Companion.getInstance().stop();

            //退到后台时候
            EventUploader.getInstance().logKey(BroadcastActions.APP_ENTER_BG);
            // AppStatusEvent(1) tells subscribers the app went to the background.
            EventBus.getInstance().post(new AppStatusEvent(1));


        } catch(Exception e){
            e.printStackTrace();
            BusinessBus.post(null, "mainApps/postException2Bugly", e);
        }

    }

    /**
     * The tip is captured for the pool task; the dialog is attached to whatever activity is on top
     * when the task runs, not when the request came in.
     */
    private void bindMobilePhone(final String tip) {
        ThreadUtil.runOnThreadPool(new Runnable() {
            @Override
            public void run() {
                final Activity activity = ActivityStack.getInstance().getCurrentActivity();
                // With no usable activity the prompt is dropped without retry.
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                // An empty or null tip falls back to the library string resource; a non-empty tip
                // is shown as is.
                String content = TextUtils.isEmpty(tip) ? activity.getString(com.obrovan.haruki.R.string.user_must_binding_mobile_phone) : tip;
                DialogUtils.showConfirmDialog(activity, activity.getString(R.string.ti_shi), content, activity.getString(R.string.que_ding), activity.getString(R.string.cancel), new DialogUtils.PositiveCallback() {
                    @Override
                    public void onPositiveClicked() {
                        // Confirming posts to the login module with the bind-phone title; the
                        // cancel callback does nothing.
                        BusinessBus.post(activity, "login/callInputPhoneActivity", activity.getString(R.string.bind_phone_number));
                    }
                }, new DialogUtils.NegativeCallback() {
                    @Override
                    public void onNegativeCallback() {

                    }
                });
            }
        });
    }

    /**
     * 在退出登录后清理CacheManager中关于用户的缓存信息
     */
    private static void cleanupUserCacheAfterLogout(Activity activity) {
        // Order matters: the user is read before clearCurrentUser so its id is still available to
        // unbind the push alias. Every step is in one try block and errors are only printed, so a
        // failure partway leaves the later steps undone. Without a logged-in user nothing happens.
        try {
            final UserSessionManager sessionManager = UserSessionManager.getInstance();
            ResponseBean user = sessionManager.getCurrentUser();
            if (user != null) {
                Context context = AppState.getContext();

                ReaderCacheManager.getInstance().clearAll();

                sessionManager.clearCurrentUser();

                // The numeric user id is used as the alias, converted by concatenation.
                HarukiPushManager.unbindAlias(context, user.id + "");
                HarukiPushManager.clearPushToken();
                // LoginStatusEvent(false) notifies subscribers of logout before the widget
                // refreshes and activity cleanup.
                EventBus.getInstance().post(new LoginStatusEvent(false));
                //更新出来 日更状态显示
                BusinessBus.post(activity, "mainApps/tableDailyDiaryWidgetUpdate");
                //更新写字 widget
                BusinessBus.post(activity, "mainApps/tableWriteArticleWidgetUpdate");

                // Cookie clearing, the logout of the session created through TencentFactory, token
                // removal and the restart of MainActivity all need a live activity; otherwise they
                // are skipped.
                if (activity != null && !activity.isFinishing()) {
                    CacheManager.getInstance().clearCookies(activity);

                    // 清理qq Cookie
                    TencentFactory tencentFactory = new TencentFactory();
                    tencentFactory.createTencent(activity).logout(activity);


                    //清除微博sp
                    WeiboTokenStore.clearToken(activity);
                    // Restarts MainActivity from the given activity after the session data has
                    // been cleared.
                    MainActivity.start(activity);
                }
                // The crash-report user is reset whether or not the activity-bound steps ran.
                CrashReportHelper.setUser((UserRB) null);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The safe-mode event is recorded every time; the verification screen opens only for a
     * logged-in user, started from the top activity on the stack.
     */
    private void confirmSafeMode() {
        ThreadUtil.runOnThreadPool(new Runnable() {
            @Override
            public void run() {
                EventTracker.trackEventAndLog(AppState.getContext(), "trigger_safe_mode");
                final UserSessionManager sessionManager = UserSessionManager.getInstance();
                ResponseBean user = sessionManager.getCurrentUser();
                if (user != null) {
                    SecurityVerificationNewActivity.Companion.launchForResult(ActivityStack.getInstance().getCurrentActivity());
                }
            }
        });
    }

    /**
     * Emits one boolean: true only when the ad interval has passed and the activity is not an
     * editor. For example, interval passed plus EditorActivity gives false and records
     * write_no_ads; interval not passed gives false with no event. Threading comes from
     * RxSchedulers.applySchedulers, and the splash is started only for true.
     */
    private void handleAdDisplay(final Activity activity) {
        Trace.d("LanRen", "【MainBusAcceptor】[handleAdDisplay]" + activity);
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> e) {
                boolean isAdType = false;
                if (AppConfigManager.getInstance().isExceedAdInterval()) {
                    if (!inWhiteList(activity)) {
                        isAdType = true;
                    } else {
                        EventTracker.trackEvent("write_no_ads");
                    }
                }
                Trace.d("LanRen", "【MainBusAcceptor】[handleAdDisplay]-[subscribe] adSplashSetting: " + isAdType);

                e.onNext(isAdType);
                e.onComplete();
            }
        }).compose(RxSchedulers.applySchedulers())
        .subscribe(new RxObserver<Boolean>() {
            @Override
            public void onNext(Boolean isAdType) {
                super.onNext(isAdType);
                Trace.d("LanRen", "【MainBusAcceptor】[handleAdDisplay]-[onNext] " + isAdType);
                // The activity captured when the request arrived is the one used to start the
                // splash ad.
                if (isAdType) { SplashAdActivity.Companion.start(activity, isAdType); }
            }
        });
    }

    /**
     * A null activity fails both instanceof tests and so is not whitelisted.
     */
    private boolean inWhiteList(Activity activity) {
        return activity instanceof EditorV19Activity
                || activity instanceof EditorActivity;
    }

    private void showChapterDeleteDialog(Context context, final AsyncCallResultListener listener, String name){
        // The chapter name is wrapped in book-title marks and put into the delete-prompt format;
        // the result becomes the hint text, while the title is a fixed string.
        final String title = String.format(context.getString(com.obrovan.haruki.R.string.delete_note_tips),"《"+name+"》");
        InputDialog dialog = new InputDialog(context, 3);
        //dialog中提示的title
        dialog.setTitleText(context.getString(com.obrovan.haruki.R.string.delete_note));
        dialog.setHintText(title);
        //dialog取消键
        dialog.setNegativeText(context.getString(R.string.qu_xiao));
        //dialog删除键
        dialog.setPositiveText(context.getString(R.string.shan_chu));
        // Only the positive button gets a listener here; it sends an empty string back, and a null
        // listener is tolerated. trackViewOnClick then records the tap for the Sensors Data
        // analytics library.
        dialog.setPositiveListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if(listener!=null){
                    listener.asyncCallResult("");
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);

            }
        });
        dialog.show();
    }
    private void showCouopnDialog(Context context, final BuyNovelDialog.CouponCallback callback, List<CouponRespModel> list, CouponRespModel couponModel){
        // With no preselected coupon the dialog gets id -1.
        long couponId = couponModel == null ? -1 :couponModel.id;
        CouponDialog couponDialog = CouponDialog.newInstance(couponId);
        couponDialog.setCoupons(list);
        couponDialog.setOnCouponPickedListener(new CouponDialog.OnCouponPickedListener() {
            @Override
            public void onCouponPicked(CouponRespModel couponResponse) {
                // The picked coupon is passed straight to the caller's callback, which must be
                // non-null when a coupon is picked.
                callback.onCouponResult(couponResponse);
            }
        });
        // The context must be a FragmentActivity for the dialog to be shown.
        couponDialog.show((FragmentActivity)context);
    }

}
