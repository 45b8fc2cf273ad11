package com.sybevik.jianshu.ui.main;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sybevik.jianshu.BaseActivity;
import com.sybevik.jianshu.JSMainApplication;
import com.sybevik.jianshu.activity.ReleaseNoteShareActivity;
import com.sybevik.jianshu.api.TabClickListener;
import com.sybevik.jianshu.bus.EventBus;
import com.sybevik.jianshu.bus.event.NoteEvent;
import com.sybevik.jianshu.bus.event.SpecialRecommendChangedEvent;
import com.sybevik.jianshu.bus.event.SwitchToEditorTabEvent;
import com.sybevik.jianshu.bus.event.TabClickEvent;
import com.sybevik.jianshu.dynamic.views.DynamicFragment;
import com.sybevik.jianshu.entity.ABSetting;
import com.sybevik.jianshu.entity.NotificationTypes;
import com.sybevik.jianshu.entity.UserRB;
import com.sybevik.jianshu.event.EventCenter;
import com.sybevik.jianshu.event.EventType;
import com.sybevik.jianshu.notify.util.UnreadCountUtils;
import com.sybevik.jianshu.subscribe.add_subscribe.views.DefaultFragment;
import com.sybevik.jianshu.subscribe.main.views.SubscribeFragment;
import com.sybevik.jianshu.ui.discovery.views.DiscoveryFragment;
import com.sybevik.jianshu.ui.editor.EditorActivity;
import com.sybevik.jianshu.ui.editor.EditorActivityV19;
import com.sybevik.jianshu.ui.login.LoginActivity;
import com.sybevik.jianshu.ui.mine.minenotelist.PrivateNoteListActivityV19;
import com.sybevik.jianshu.user.MineFragment;
import com.sybevik.jianshu.util.ActionRecorder;
import com.sybevik.jianshu.util.Analytics;
import com.sybevik.jianshu.util.CommentDraftStore;
import com.sybevik.jianshu.util.EditorSettings;
import com.sybevik.jianshu.util.KeyboardUtils;
import com.sybevik.jianshu.util.LogUtil;
import com.sybevik.jianshu.util.ReadModeUtils;
import com.sybevik.jianshu.util.ToastUtil;
import com.sybevik.jianshu.view.ViewHelper;
import com.sybevik.jianshu.writing.EditorFragment;
import com.obrovan.haruki.R;
import com.tencent.tauth.Tencent;

import haruki.jianshu.com.lib_share.helper.ShareHelper;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import rx.Subscription;
import rx.functions.Action1;

public class MainActivity extends BaseActivity implements SubscribeFragment.OnSubscribeStateListener {
    private static final int TAB_INDEX_DISCOVER = 1;
    private static final int TAB_INDEX_EDITOR = 2;
    private static final int TAB_INDEX_DYNAMIC = 3;
    private static final int TAB_INDEX_MAIN = 4;
    public int currentTabIndex = 0;
    private ImageView imgGuanzhuUnread;
    private MainPresenter mainPresenter;

    private DiscoveryFragment discoverFragment;

    private SubscribeFragment subscribeFragment;

    private DynamicFragment dynamicFragment;

    private EditorFragment editorFragment;

    private DefaultFragment addSubscribeFragment;

    private MineFragment mineFragment;

    private Fragment currentFragment;

    private ViewGroup navigationBarMain;
    private ViewGroup navigationBarSign;

    private Subscription specialRecommendSubscription;
    private Subscription editorTabSubscription;
    private Subscription mainTabSubscription;
    private int selectedTabId = R.id.tab_main_page;


    private boolean openEditorTab = false;

    private boolean hasSubscribe = true;

    private boolean homePageLoadReported = false;

    private boolean isRestored = false;

    private TabClickListener tabClickListener = new TabClickListener() {
        @Override
        public void onTabClick(View v) {
            switchTab(v);
        }

        @Override
        public void onAuthTabClick(View v) {
            int id = v.getId();
            if (id == R.id.tab_login) {
                LoginActivity.startWithType(MainActivity.this, 1);
            } else if (id == R.id.tab_register) {
                LoginActivity.startWithType(MainActivity.this, 2);
            }
        }

        @Override
        public void onTabDoubleClick(View v) {
            LogUtil.logDebug(this, "onTabDoubleClick");
            int clickType = 2;
            int id = v.getId();
            if (id == R.id.tab_main_page) {
                EventBus.getDefault().post(new TabClickEvent.MainPageClick(clickType));
            } else if (id == R.id.tab_discover) {
                EventBus.getDefault().post(new TabClickEvent.DiscoverClick(clickType));
            } else if (id == R.id.tab_more) {
                EventBus.getDefault().post(new TabClickEvent.MoreClick(clickType));
            }
        }
    };


    private long lastBackPressTime = 0L;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        if (savedInstanceState != null) {
            isRestored = true;
        }
        parseIntent();

        detachAllFragments();

        bindViews();
        mainPresenter = new MainPresenter(this);
        mainPresenter.setUser(JSMainApplication.getInstance().getUser());
        mainPresenter.start();
        if (JSMainApplication.getInstance().getUser() != null) {
            Analytics.setUserId(this, CommentDraftStore.getCurrentUserId(this));
        }

        openPrivateNoteListIfNeeded();

        specialRecommendSubscription = EventBus.getDefault().subscribe(SpecialRecommendChangedEvent.class, new Action1<SpecialRecommendChangedEvent>() {
            @Override
            public void call(SpecialRecommendChangedEvent onSpecialRecommendChangedEvent) {
                if (discoverFragment != null)
                    discoverFragment.refresh();
            }
        });
        editorTabSubscription = EventBus.getDefault().subscribe(SwitchToEditorTabEvent.class, new Action1<SwitchToEditorTabEvent>() {
            @Override
            public void call(SwitchToEditorTabEvent onSwitchToEditorTabEvent) {
                findViewById(R.id.tab_writting).setSelected(true);
                findViewById(R.id.tab_more).setSelected(false);
                findViewById(R.id.tab_more).clearFocus();
                showEditorTab();
            }
        });

        mainTabSubscription = EventBus.getDefault().subscribe(NoteEvent.class, new Action1<NoteEvent>() {
            @Override
            public void call(NoteEvent onUpdateMainTabEvent) {
                findViewById(selectedTabId).setSelected(true);
                findViewById(R.id.tab_writting).setSelected(false);
            }
        });

        ActionRecorder.record(this, ActionRecorder.ActionType.TYPE_MAIN);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        recreate();

        if (intent != null) {
            setIntent(intent);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void bindViews() {
        imgGuanzhuUnread = (ImageView) findViewById(R.id.img_guanzhu_unread);
        navigationBarMain = (ViewGroup) findViewById(R.id.navigation_bar_main);
        navigationBarSign = (ViewGroup) findViewById(R.id.navigation_bar_sign);
    }

    public void setupNavigation(UserRB user) {
        if (user == null) {
            navigationBarMain.setVisibility(View.GONE);
            navigationBarSign.setVisibility(View.VISIBLE);

            findViewById(R.id.tab_login).setOnClickListener(tabClickListener);
            findViewById(R.id.tab_register).setOnClickListener(tabClickListener);
            showHomeTab();
        } else {
            navigationBarMain.setVisibility(View.VISIBLE);
            navigationBarSign.setVisibility(View.GONE);

            navigationBarMain.findViewById(R.id.tab_main_page).setOnClickListener(tabClickListener);
            navigationBarMain.findViewById(R.id.tab_discover).setOnClickListener(tabClickListener);
            navigationBarMain.findViewById(R.id.tab_writting).setOnClickListener(tabClickListener);
            navigationBarMain.findViewById(R.id.tab_dynamic).setOnClickListener(tabClickListener);
            navigationBarMain.findViewById(R.id.tab_more).setOnClickListener(tabClickListener);
            if (openEditorTab) {
                switchTab(navigationBarMain.findViewById(R.id.tab_writting));
                return;
            } else {
                ABSetting abSetting = ABSettingManager.getInstance().getSetting(this);
                if (abSetting != null && abSetting.showDiscoverPage()) {
                    switchTab(navigationBarMain.findViewById(R.id.tab_main_page));
                } else {
                    switchTab(navigationBarMain.findViewById(R.id.tab_discover));
                    updateNotifyCount(EditorSettings.getNotifyCounts(this));
                }
            }

        }

        if (!homePageLoadReported) {
            // 发送加载首页完成消息
            EventCenter.getInstance().post(EventType.LOAD_HOME_PAGE_FINISH, null);
            homePageLoadReported = true;
        }
    }

    private void detachAllFragments() {
        final List<Fragment> list = getSupportFragmentManager().e();
        if (list != null) {
            final FragmentTransaction manager = getSupportFragmentManager().beginTransaction();
            for (int i = 0; i < list.size(); i++) {
                Fragment fragment = list.get(i);
                if (fragment != null) {
                    manager.remove(fragment);
                }
            }
            manager.commit();
        }
    }

    private void openPrivateNoteListIfNeeded() {
        boolean isLogin = JSMainApplication.getInstance().isLogin();
        if (isLogin && !isRestored) {
            if (CommentDraftStore.shouldOpenPrivateNote(this)) {
                Analytics.recordEvent(this, "闪退");
                Analytics.recordPage(this, "go_to_private_note");
                if (Build.VERSION.SDK_INT >= 19) {
                    PrivateNoteListActivityV19.start(this);
                } else {
                    PrivateNoteListActivityV19.start(this);
                }
                CommentDraftStore.setShouldOpenPrivateNote(this, false);
            }
        }
    }

    public void switchTab(View v) {
        int id = v.getId();
        ViewHelper.selectTab(v);

        switch (id) {
            case R.id.tab_discover:
                Analytics.recordTabSwitch(this, 1);
                if (hasSubscribe) {
                    showDiscoverTab(false);
                } else {
                    showSubscribeTab(false);
                }
                updateNotifyCount(EditorSettings.getNotifyCounts(this));
                break;
            case R.id.tab_main_page:
                Analytics.recordTabSwitch(this, 0);
                showHomeTab();
                break;
            case R.id.tab_writting:
                Analytics.recordTabSwitch(this, 2);
                showEditorTab();
                break;
            case R.id.tab_dynamic:
                Analytics.recordTabSwitch(this, 3);
                showDynamicTab();
                updateNotifyCount(EditorSettings.getNotifyCounts(this));
                break;
            case R.id.tab_more:
                Analytics.recordTabSwitch(this, 4);
                showMoreTab();
                updateNotifyCount(EditorSettings.getNotifyCounts(this));
                break;
        }

        if (LogUtil.isDebug()) {
            LogUtil.logInfo(this, "after switchTab Fragment list = \n " + getSupportFragmentManager().e());
        }
    }

    private void showHomeTab() {
        findViewById(R.id.iv_home).setSelected(true);
        final FragmentTransaction fTransaction = getSupportFragmentManager().beginTransaction();
        currentTabIndex = 0;
        selectedTabId = R.id.tab_main_page;
        if (discoverFragment == null) {
            discoverFragment = new DiscoveryFragment();
            fTransaction.add(R.id.container, discoverFragment, DiscoveryFragment.class.getSimpleName());
        }

        if (currentFragment == discoverFragment) {
            if (findViewById(R.id.iv_home).isSelected()) {
                discoverFragment.refresh();
            }
        } else {
            fTransaction.show(discoverFragment);
            if (currentFragment != null) {
                fTransaction.hide(currentFragment);
            }
            fTransaction.commit();

            currentFragment = discoverFragment;
        }
    }

    private void showDiscoverTab(boolean needRefresh) {
        final FragmentTransaction fTransaction = getSupportFragmentManager().beginTransaction();
        currentTabIndex = TAB_INDEX_DISCOVER;
        selectedTabId = R.id.tab_discover;
        imgGuanzhuUnread.setVisibility(View.GONE);
        mainPresenter.setGuanzhuCount(0);
        if (subscribeFragment == null || needRefresh) {
            subscribeFragment = SubscribeFragment.newInstance(mainPresenter.getSubscribeType());
            String tag = subscribeFragment.tag;
            fTransaction.add(R.id.container, subscribeFragment,
                    tag);
        }

        if (currentFragment != subscribeFragment) {
            fTransaction.show(subscribeFragment);
            if (currentFragment != null) {
                fTransaction.hide(currentFragment);
            }
            fTransaction.commit();

            currentFragment = subscribeFragment;
            EventBus.getDefault().post(new TabClickEvent.DiscoverClick(1));
        }
    }

    private void showSubscribeTab(boolean needRefresh) {
        final FragmentTransaction fTransaction = getSupportFragmentManager().beginTransaction();
        currentTabIndex = TAB_INDEX_DISCOVER;
        selectedTabId = R.id.tab_discover;
        if (addSubscribeFragment == null || needRefresh) {
            addSubscribeFragment = DefaultFragment.newInstance(true);
            String tag = addSubscribeFragment.tag;
            fTransaction.add(R.id.container, addSubscribeFragment,
                    tag);
        }

        if (currentFragment != addSubscribeFragment) {
            fTransaction.show(addSubscribeFragment);
            if (currentFragment != null) {
                fTransaction.hide(currentFragment);
            }
            fTransaction.commit();

            currentFragment = addSubscribeFragment;
            EventBus.getDefault().post(new TabClickEvent.DiscoverClick(1));
        }
    }

    private void showEditorTab() {
        if (KeyboardUtils.shouldUseV19Editor()) {
            EditorActivityV19.start(this);
            return;
        }

        final FragmentTransaction fTransaction = getSupportFragmentManager().beginTransaction();

        if (JSMainApplication.getInstance().canEdit(this)) {
            currentTabIndex = TAB_INDEX_EDITOR;
            if (editorFragment != null && editorFragment.isLoading)
                return;

            if (EditorActivity.startIfNeeded(this)) {
                return;
            }

            if (editorFragment == null) {
                editorFragment = EditorFragment.newInstance();
                fTransaction.add(R.id.container, editorFragment,
                        EditorFragment.class.getSimpleName());
            }

            if (currentFragment != editorFragment) {
                fTransaction.show(editorFragment);
                if (currentFragment != null) {
                    fTransaction.hide(currentFragment);
                }
                fTransaction.commit();

                currentFragment = editorFragment;
            }
        }
    }

    private void showDynamicTab() {
        final FragmentTransaction fTransaction = getSupportFragmentManager().beginTransaction();
        currentTabIndex = TAB_INDEX_DYNAMIC;
        selectedTabId = R.id.tab_dynamic;
        if (dynamicFragment == null) {
            dynamicFragment = new DynamicFragment();
            fTransaction.add(R.id.container, dynamicFragment, DynamicFragment.class.getSimpleName());
        }

        if (currentFragment != dynamicFragment) {
            fTransaction.show(dynamicFragment);
            if (currentFragment != null) {
                fTransaction.hide(currentFragment);
            }
            fTransaction.commit();

            currentFragment = dynamicFragment;
        }
    }


    private void showMoreTab() {
        final FragmentTransaction fTransaction = getSupportFragmentManager().beginTransaction();
        currentTabIndex = TAB_INDEX_MAIN;
        selectedTabId = R.id.tab_more;
        if (mineFragment == null) {
            mineFragment = MineFragment.newInstance();
            fTransaction.add(R.id.container, mineFragment, MineFragment.class.getSimpleName());
        }

        if (currentFragment == mineFragment) {
            if (findViewById(R.id.tab_more).isSelected()) {
                mineFragment.refresh();
            }
        } else {
            fTransaction.show(mineFragment);
            if (currentFragment != null) {
                fTransaction.hide(currentFragment);
            }
            fTransaction.commit();

            currentFragment = mineFragment;
        }
    }


    @Override
    public void onBackPressed() {
        if (getSupportFragmentManager().d() == 0) {
            if (System.currentTimeMillis() - lastBackPressTime > 2000) {
                ToastUtil.show(this, R.string.double_click_exit, -1);
                lastBackPressTime = System.currentTimeMillis();
            } else {
                finish();
            }
        } else {
            getSupportFragmentManager().b();
        }
    }

    @Override
    @SuppressLint("NewApi")
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 把 QQ 分享的结果交给分享回调
        if (requestCode == 10104) {
            Tencent.onActivityResultData(requestCode, resultCode, data, ShareHelper.INSTANCE.getListener(null));
        }
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 2170
                && resultCode == 3001) {
            long noteID = data.getLongExtra("note_id", -1);
            ReleaseNoteShareActivity.start(this, noteID);
        }
        //取消了发布，应该取消掉写的tab，返回前一个默认tab
        if (requestCode == 2170
                && resultCode == 0) {
            findViewById(selectedTabId).setSelected(true);
            findViewById(R.id.tab_writting).setSelected(false);
        }
    }

    private void parseIntent() {
        final Intent intent = getIntent();
        if (intent != null) {
            Uri uri = intent.getData();
            if (uri != null && uri.getHost().equalsIgnoreCase("homepage")) {
                if (LogUtil.isDebug()) {
                    LogUtil.logDebug(this, "url host:" + uri.getHost() + ", "
                            + uri.getAuthority() + ", " + uri.getEncodedPath()
                            + ", "
                            + uri.getLastPathSegment());
                }
                currentTabIndex = 0;
                openEditorTab = false;
            } else {
                currentTabIndex = intent.getIntExtra("tab", 0);
                openEditorTab = intent.getBooleanExtra("is_open_editor_tab", false);
                final Bundle bundle = getIntent().getExtras();
                if (bundle != null) {
                    openEditorTab = bundle.getBoolean("is_open_editor_tab", false);
                }
            }
        }
    }

    public static void start(Context ctx) {
        Intent intent = new Intent(ctx, MainActivity.class);
        ctx.startActivity(intent);
    }

    public static void startWithEditorTab(Context context, boolean isSwitchToEditor) {
        Intent intent = new Intent(context, MainActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("is_open_editor_tab", isSwitchToEditor);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    protected List<EventType> getSubscribedEvents() {
        return Arrays.asList(EventType.PUSH_NOTIFY,
                EventType.USER_UPDATE,
                EventType.LOAD_HOME_PAGE_FINISH);
    }

    @Override
    protected void onEventReceived(EventType eventType, Object data) {
        super.onEventReceived(eventType, data);
        mainPresenter.onEventReceived(eventType, data);
    }

    public void updateUserInfo(UserRB user) {
        if (mineFragment != null)
            mineFragment.setUser(user);
    }

    public void updateUnReadNotificationState(int subscribeCount, int userActivityCount, Map<NotificationTypes.TYPES, Integer> notifyCount) {
        if (LogUtil.isDebug())
            LogUtil.logInfo(this, " updateUnReadNotificationState = subscribeCount = " +
                    subscribeCount + " userActivityCount = " + userActivityCount + "    " + notifyCount);
        updateGuanzhuUnread(subscribeCount);
        updateDynamicNotify(notifyCount);
        updateNotifyCount(notifyCount);
    }

    private void updateGuanzhuUnread(int subscribeCount) {
        if (subscribeCount == 1 && currentTabIndex != 1) {
            imgGuanzhuUnread.setVisibility(View.VISIBLE);
        }

    }

    private void updateDynamicNotify(Map<NotificationTypes.TYPES, Integer> notifyCount) {
        if (dynamicFragment != null) dynamicFragment.updateNotifyCount(notifyCount);
    }

    public void updateNotifyCount(Map<NotificationTypes.TYPES, Integer> notifyCount) {
        int count = UnreadCountUtils.getTotalCount(notifyCount);
        TextView textNotifyCount = (TextView) findViewById(R.id.text_notify_sum_count);

        if (count > 0) {
            String str;
            if (count > 99) {
                str = "99+";
            } else {
                str = count + "";
            }
            textNotifyCount.setVisibility(View.VISIBLE);
            textNotifyCount.setText(str);
        } else {
            textNotifyCount.setVisibility(View.INVISIBLE);
            textNotifyCount.setText("");
        }
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        mainPresenter.refresh();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (JSMainApplication.needRefreshHome) {
            updateDynamicNotify(EditorSettings.getNotifyCounts(this));
            JSMainApplication.needRefreshHome = false;
        }
    }

    @Override
    protected void onDestroy() {
        mainPresenter.release();
        EventBus.getDefault().unsubscribe(specialRecommendSubscription);
        EventBus.getDefault().unsubscribe(editorTabSubscription);
        EventBus.getDefault().unsubscribe(mainTabSubscription);
        super.onDestroy();
    }

    private void applyThemeToTabs(Resources.Theme theme, TypedValue typedValue) {
        //main tabs
        if (navigationBarMain != null) {
            theme.resolveAttribute(R.attr.separate_line_color_2, typedValue, true);
            findViewById(R.id.separate_line_main).setBackgroundResource(typedValue.resourceId);
            theme.resolveAttribute(R.attr.press_selector, typedValue, true);
            for (int i = 0; i < navigationBarMain.getChildCount(); i++) {
                if (i != 2) {
                    navigationBarMain.getChildAt(i).setBackgroundResource(typedValue.resourceId);
                }
            }
        }
        //sign tabs
        if (navigationBarSign != null) {
            Resources resources = getResources();
            theme.resolveAttribute(R.attr.bg_theme_black, typedValue, true);
            navigationBarSign.setBackgroundResource(typedValue.resourceId);
            TextView textLogin = (TextView) navigationBarSign.findViewById(R.id.text_login);
            TextView textRegister = (TextView) navigationBarSign.findViewById(R.id.text_register);
            theme.resolveAttribute(R.attr.text_color_white_theme, typedValue, true);
            textLogin.setTextColor(resources.getColor(typedValue.resourceId));
            textRegister.setTextColor(resources.getColor(typedValue.resourceId));
            navigationBarSign.findViewById(R.id.divider_line).setBackgroundResource(typedValue.resourceId);
            theme.resolveAttribute(R.attr.home_icon_login, typedValue, true);
            textLogin.setCompoundDrawablesWithIntrinsicBounds(typedValue.resourceId, 0, 0, 0);
            theme.resolveAttribute(R.attr.home_icon_signup, typedValue, true);
            textRegister.setCompoundDrawablesWithIntrinsicBounds(typedValue.resourceId, 0, 0, 0);
        }
    }

    @Override
    public void applyTheme(ReadModeUtils.Theme themeEnum) {
        super.applyTheme(themeEnum);
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = getTheme();
        applyThemeToTabs(theme, typedValue);

        theme.resolveAttribute(R.attr.common_bg_white_black, typedValue, true);
        findViewById(R.id.root_view).setBackgroundResource(typedValue.resourceId);

        // 消息数量修改背景
        theme.resolveAttribute(R.attr.tips_bg, typedValue, true);
        View notify_count = findViewById(R.id.text_notify_sum_count);
        int leftPadding = notify_count.getPaddingLeft();
        int topPadding = notify_count.getPaddingTop();
        int rightPadding = notify_count.getPaddingRight();
        int bottomPadding = notify_count.getPaddingBottom();
        notify_count.setBackgroundResource(typedValue.resourceId);
        if (notify_count instanceof TextView) {
            TextView tv = (TextView) notify_count;
            tv.setGravity(Gravity.CENTER);
        }
        notify_count.setPadding(leftPadding, topPadding, rightPadding, bottomPadding);
        // 关注未读状态修改图标颜色
        if (imgGuanzhuUnread != null)
            imgGuanzhuUnread.setImageResource(typedValue.resourceId);
        // 各个tab图标切换主题
        ImageView mIvTabHome = (ImageView) findViewById(R.id.iv_home);
        if (mIvTabHome != null) {
            theme.resolveAttribute(R.attr.tab_bar_home, typedValue, true);
            mIvTabHome.setImageResource(typedValue.resourceId);
        }

        ImageView mIvFollow = (ImageView) findViewById(R.id.tab_iv_follow);
        if (mIvFollow != null) {
            theme.resolveAttribute(R.attr.tab_bar_follow, typedValue, true);
            mIvFollow.setImageResource(typedValue.resourceId);
        }


        ImageView mIvWrite = (ImageView) findViewById(R.id.iv_write);
        if (mIvWrite != null) {
            theme.resolveAttribute(R.attr.tab_bar_write, typedValue, true);
            mIvWrite.setImageResource(typedValue.resourceId);
        }

        ImageView mIvNotification = (ImageView) findViewById(R.id.iv_notification);
        if (mIvNotification != null) {
            theme.resolveAttribute(R.attr.tab_bar_notification, typedValue, true);
            mIvNotification.setImageResource(typedValue.resourceId);
        }

        ImageView mIvMine = (ImageView) findViewById(R.id.iv_mine);
        if (mIvMine != null) {
            theme.resolveAttribute(R.attr.tab_bar_mine, typedValue, true);
            mIvMine.setImageResource(typedValue.resourceId);
        }


        theme.resolveAttribute(R.attr.tab_bar_color, typedValue, true);
        TextView mTvDiscover = (TextView) findViewById(R.id.tv_discover);
        if (mTvDiscover != null) {
            mTvDiscover.setTextColor(getResources().getColor(typedValue.resourceId));
        }

        TextView mTvFollow = (TextView) findViewById(R.id.tv_guanzhu);
        if (mTvFollow != null) {
            mTvFollow.setTextColor(getResources().getColor(typedValue.resourceId));
        }

        TextView mTvWrite = (TextView) findViewById(R.id.tv_writting_bg);
        if (mTvWrite != null) {
            mTvWrite.setTextColor(getResources().getColor(typedValue.resourceId));
        }

        TextView mTvNotification = (TextView) findViewById(R.id.tv_msg);
        if (mTvNotification != null) {
            mTvNotification.setTextColor(getResources().getColor(typedValue.resourceId));
        }

        TextView mTvMine = (TextView) findViewById(R.id.tv_more_menu);
        if (mTvMine != null) {
            mTvMine.setTextColor(getResources().getColor(typedValue.resourceId));
        }
    }

    @Override
    public void onSubscribeStateChanged(boolean hasSubscribe) {
        this.hasSubscribe = hasSubscribe;
        if (hasSubscribe) {
            showDiscoverTab(true);
        } else {
            showSubscribeTab(true);
        }
        updateNotifyCount(EditorSettings.getNotifyCounts(this));
        findViewById(R.id.tab_discover).setSelected(true);
        findViewById(R.id.tab_main_page).setSelected(false);
    }
}
