/*
 * Shows one notebook passed in the launch intent: a header with its name, an owner link, the
 * subscriber count and a subscribe toggle, over four tabs of note lists and a member page.
 * onCreate reads the intent first, then initViews finds views and wires listeners, then
 * setupViewPager builds the overflow menu, binds the notebook and attaches the pager. The Notebook
 * object is the shared state. The subscribe, push and rename handlers change it in place and hand
 * it back to the caller through setResult. Subscribe and push changes go through ApiClient
 * callbacks, which update the model, redraw the button and rebuild the overflow menu. openHeader
 * picks between the full header and a compact title in the toolbar.
 */
package com.sybevik.jianshu.ui.user.notebook.normal;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import com.google.android.material.tabs.TabLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;
import androidx.appcompat.widget.Toolbar;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sybevik.jianshu.base.BaseActivity3;
import com.sybevik.jianshu.base.menu.MenuItemHelper;
import com.sybevik.jianshu.common.util.AssetUtil;
import com.sybevik.jianshu.common.util.ToastUtil;
import com.sybevik.jianshu.common.view.rounded_imageview.RoundedImageView;
import com.sybevik.jianshu.common.widget.dialog.LoadingDialog2;
import com.sybevik.jianshu.common.widget.text.LinkMovementHelper;
import com.sybevik.jianshu.core.account.AccountManager;
import com.sybevik.jianshu.core.http.ApiClient;
import com.sybevik.jianshu.core.http.callback.ApiCallback;
import com.sybevik.jianshu.core.http.callback.FollowChangedEvent;
import com.sybevik.jianshu.core.http.callback.HttpCallback;
import com.sybevik.jianshu.core.http.models.BaseResponData;
import com.sybevik.jianshu.core.http.models.Notebook;
import com.sybevik.jianshu.core.http.models.NovelOrNoteBookSubscribeRB;
import com.sybevik.jianshu.core.http.models.UserRB;
import com.sybevik.jianshu.ui.user.MoreDialog;
import com.sybevik.jianshu.ui.user.notebook.normal.fragment.NoteListFragmentInternal;
import com.sybevik.jianshu.ui.user.notebook.normal.fragment.NotebookMoreFragment;
import com.sybevik.jianshu.ui.user.userinfo.UnloginCommonActivity;
import com.sybevik.jianshu.ui.user.userinfo.UserCenterActivity;
import com.sybevik.jianshu.util.login.LoginChecker;
import com.sybevik.jianshu.widget.NestedScrollLayout;
import com.sybevik.jianshu.widget.OverflowMenu;
import com.sybevik.jianshu.widget.dialogs.EnableSomethingPushDialog;
import com.obrovan.haruki.R;
import com.obrovan.jshulib.Analytics;
import com.obrovan.jshulib.AnalyticsParams;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.HashMap;
import java.util.Map;

import jianshu.foundation.event.EventBus;
import jianshu.foundation.util.Logger;
import jianshu.foundation.util.PayMethods;
import jianshu.foundation.util.ThemeConstants;

/**
 * Implements OnClickListener itself, so one onClick serves the subscribe button, the toolbar menu
 * icon and the compact toolbar title.
 */
public class NotebookActivityOld extends BaseActivity3 implements View.OnClickListener {

    /**
     * Set in onCreate from notebook.id, and only when a notebook arrived in the intent; otherwise
     * it stays null.
     */
    private String notebookId;
    private String searchToken;
    /**
     * True unless the intent passes false, as startWithOptions does. parseIntent runs before
     * initViews because initViews reads this flag to choose what is visible.
     */
    private boolean openHeader = true;

    /**
     * Defaults to true through parseIntent; when false, setupViewPager opens on the second tab
     * instead of the first.
     */
    private boolean hasUnread;

    /**
     * Deserialized from the "key_model" extra and null when that extra is absent. The subscribe,
     * push and rename handlers change it in place, and it goes back to the caller under
     * "key_data".
     */
    private Notebook notebook;
    /**
     * Read once in onCreate; isOwner compares against this snapshot.
     */
    private UserRB currentUser;
    /**
     * Falls back to "文集" when the intent gives nothing; it is forwarded to each note list
     * fragment.
     */
    private String readNoteFrom;

    /**
     * Created lazily by showProgressDialog and shown only while a push on/off request is running.
     */
    private LoadingDialog2 progressDialog;
    /**
     * Created in initViews and shown when a share action is clicked; the share popup's action
     * callback and onResume dismiss it.
     */
    private LoadingDialog2 loadingDialog;
    /**
     * Anchored to the toolbar menu icon; its items are cleared and rebuilt by refreshMenus.
     */
    private OverflowMenu overflowMenu;
    private View anchorView;

    /**
     * Built on the first share and reused afterwards, so it keeps the parameters captured at that
     * first call.
     */
    private MoreDialog shareDialog;

    /** views **/
    private View rootView;
    private LinearLayout rootLinear;
    private View headerDivider;
    private View toolbarDivider;
    private View contentDivider;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private RoundedImageView avatarView;
    private RoundedImageView toolbarAvatar;
    private TextView titleView;
    private TextView collectionCountView;
    private TextView subscribeCountView;
    private ImageView toolbarMenu;
    private TextView toolbarNickname;
    private LinearLayout headerLayout;
    //订阅
    private ViewGroup subscribeContainer;
    /**
     * Holds the subscribe label; while a subscribe request runs it turns INVISIBLE and
     * followLoading takes its place.
     */
    private LinearLayout followLayout;
    private CircularProgressBar followLoading;
    private TextView operationText;
    /**
     * Its scroll position drives the toolbar title in header mode, and it is told when the pager
     * scrolls or a tab is selected.
     */
    private NestedScrollLayout nestedScrollLayout;
    /**
     * Down arrow that shows only in compact mode, next to the toolbar title that expands the
     * header.
     */
    private ImageView toolbarDown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notebook);
        currentUser = AccountManager.getInstance().getUser();
        // Returns false only for a null intent or an exception while reading extras. Missing
        // extras still give true with defaults, so notebook can be null on the next branch.
        boolean hasIntentData = parseIntent();
        if (!hasIntentData) {
            finish();
        } else {
            initViews();
            if (notebook != null) {
                notebookId = String.valueOf(notebook.id);
            }
            // Also performs the first bindNotebook and refreshMenus, so the UI is filled only
            // after the views exist.
            setupViewPager();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears the loading dialog that a share action may have shown, in case it is still up
        // when the activity returns to the foreground.
        dismissLoadingDialog();
    }

    /**
     * Must run after parseIntent, because the visibility of the header and the toolbar parts is
     * chosen from openHeader.
     */
    private void initViews() {
        rootLinear = (LinearLayout) findViewById(R.id.root_linear);
        headerDivider = findViewById(R.id.header_divider);
        toolbarDivider = findViewById(R.id.toolbar_dividr);
        contentDivider = findViewById(R.id.content_divider);
        avatarView = (RoundedImageView) findViewById(R.id.riv_avatar);
        toolbarNickname = (TextView) findViewById(R.id.tv_toolbar_nickname);
        toolbarAvatar = (RoundedImageView) findViewById(R.id.iv_toolbar_avatar);
        viewPager = (ViewPager) findViewById(R.id.vp);
        tabLayout = (TabLayout) findViewById(R.id.tb_user);
        titleView = (TextView) findViewById(R.id.tv_title);
        collectionCountView = (TextView) findViewById(R.id.tv_collection_count);
        subscribeCountView = (TextView) findViewById(R.id.text_collect_subscribe_count);
        // The toolbar avatar gets square corners and a fixed drawable, not an image from the
        // notebook.
        toolbarAvatar.setOval(false);
        toolbarAvatar.setImageResource(R.drawable.wj_image);
        toolbarMenu = (ImageView) findViewById(R.id.iv_toolbar_menu);
        headerLayout = (LinearLayout) findViewById(R.id.ll_header);

        //关注
        followLayout = (LinearLayout) findViewById(R.id.ll_follow);
        followLoading = (CircularProgressBar) findViewById(R.id.follow_loading);
        subscribeContainer = (ViewGroup) findViewById(R.id.container_subscribe);
        operationText = (TextView) findViewById(R.id.text_opration);
        followLayout = (LinearLayout) findViewById(R.id.ll_follow);
        followLoading = (CircularProgressBar) findViewById(R.id.follow_loading);

        rootView = findViewById(R.id.rootView);

        toolbarDown = (ImageView) findViewById(R.id.iv_toolbar_down);
        // The arrow shows only in compact mode (openHeader false), next to the tappable toolbar
        // title.
        toolbarDown.setVisibility(openHeader ? View.GONE : View.VISIBLE);

        toolbarAvatar.setOnClickListener(this);
        toolbarNickname.setOnClickListener(this);
        toolbarMenu.setOnClickListener(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Calling finish directly skips onBackPressed and its setResult. The caller then receives
        // whatever setResultWithNotebook last stored, or no result if it never ran.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Header mode shows the large header and hides the toolbar title. Compact mode does the
        // reverse until the title is tapped, and onClick then expands the header.
        toolbarNickname.setVisibility(openHeader ? View.GONE : View.VISIBLE);
        toolbarAvatar.setVisibility(openHeader ? View.GONE : View.VISIBLE);

        headerLayout.setVisibility(openHeader ? View.VISIBLE : View.GONE);
        if (!openHeader) {
            toolbarNickname.setOnClickListener(this);
            toolbarAvatar.setOnClickListener(this);
        }

        subscribeContainer.setOnClickListener(this);

        // dismissLoadingDialog and showLoadingDialog use this instance without a null check, so it
        // must exist before onResume.
        loadingDialog = new LoadingDialog2(this);
        // Only attaches the anchor and the click listener; items appear when refreshMenus runs
        // from setupViewPager.
        setupOverflowMenu(toolbarMenu);

        nestedScrollLayout = (NestedScrollLayout) findViewById(R.id.nested_linear);
        // The scroll-driven title is wired only in header mode, since compact mode already shows
        // the title.
        setupScrollTitle(nestedScrollLayout);

    }

    /**
     * A null notebook leaves every view at its layout defaults. Otherwise it reads notebook.user
     * directly, so a bound notebook must carry its owner.
     */
    private void bindNotebook(Notebook notebook) {
        if (null != notebook) {
            toolbarNickname.setText(notebook.name);
            titleView.setText(notebook.name);

            /** 创建带用户信息的字符串并渲染到View **/
            SpannableStringBuilder ssb = new SpannableStringBuilder();
            // The span covers characters 0 to nickname.length, which assumes the formatted string
            // begins with the nickname. For a nickname "Ann", characters 0–3 become the link to
            // the owner's page.
            ssb.append(getString(R.string.collection_owner_info, notebook.user.nickname, notebook.notes_count));
            ssb.setSpan(new UserLinkSpan(this, notebook.user.id, "专题"), 0, notebook.user.nickname.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // append adds to whatever text the layout already holds; bindNotebook is called once,
            // from setupViewPager.
            collectionCountView.append(ssb);
            // The span reacts to taps only once a movement method is set on the TextView.
            collectionCountView.setMovementMethod(LinkMovementHelper.getInstance());

            subscribeCountView.setText(String.valueOf(notebook.subscribers_count));
            // Reads the notebook field, not the parameter; they are the same object because
            // setupViewPager passes the field.
            refreshSubscribeState();
        }
    }

    /**
     * Restores the button over the spinner. The selected state drives the container's background
     * selector, and the label switches between the followed and follow strings.
     */
    private void refreshSubscribeState() {
        followLayout.setVisibility(View.VISIBLE);
        followLoading.setVisibility(View.GONE);
        subscribeContainer.setSelected(notebook.is_subscribing);
        if (notebook.is_subscribing) {
            operationText.setText(R.string.yi_guan_zhu);
        } else {
            operationText.setText(R.string.guan_zhu);
        }
    }

    /**
     * Called after a successful subscribe change and after a rename, so later exits carry
     * RESULT_OK with the updated notebook and a type marker.
     */
    public void setResultWithNotebook() {
        Intent intent = new Intent();
        intent.putExtra("key_data", notebook);
        intent.putExtra("KEY_RESULT_PARAMS_NOTEBOOK_TYPE", "KEY_RESULT_PARAMS_NOTEBOOK_TYPE_NOTE");
        setResult(RESULT_OK, intent);
    }

    @Override
    public void onBackPressed() {
        // setResult replaces any earlier result, so a back-key exit returns only "key_data",
        // without the type marker.
        Intent intent = new Intent();
        intent.putExtra("key_data", notebook);
        setResult(RESULT_OK, intent);
        super.onBackPressed();
    }

    private void setupOverflowMenu(View anchor) {
        overflowMenu = new OverflowMenu(this, anchor);
        overflowMenu.setOnMenuItemClickedListener(new MenuItemClickListener());
    }

    /**
     * Rebuilds the menu from scratch in a fixed order: the push toggle, then edit for the owner,
     * then share, which is always present. A subscribed non-owner with push off sees enable-push
     * then share; the owner sees edit then share.
     */
    public void refreshMenus() {
        overflowMenu.clearMenus();

        // The push item is offered only to subscribed non-owners, and its label offers the
        // opposite of the current push state.
        if (!isOwner() && isSubscribed()) {
            MenuItemHelper.MenuItem2 mi;
            if (isPushEnabled()) {
                mi = new MenuItemHelper.MenuItem2(R.string.set_push_disabled, R.id.menu_set_push_disable);
            } else {
                mi = new MenuItemHelper.MenuItem2(R.string.set_push_enabled, R.id.menu_set_push_enabled);
            }

            overflowMenu.addMenu(mi);
        }

        if (isOwner()) {
            MenuItemHelper.MenuItem2 mi = new MenuItemHelper.MenuItem2(R.string.action_edit, R.id.menu_edit);
            overflowMenu.addMenu(mi);
        }

        MenuItemHelper.MenuItem2 mi = new MenuItemHelper.MenuItem2(R.string.share_note_book, R.id.menu_share);
        overflowMenu.addMenu(mi);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.container_subscribe:
                // A logged-out user is sent to the login prompt screen and no request is made.
                if (!LoginChecker.isLoggedIn()) {
                    UnloginCommonActivity.start(this, "文集");
                    return;
                }
                if (notebook != null) {

                    // INVISIBLE keeps the button's size while the spinner shows.
                    // Both views are restored once the request completes, whatever the outcome.
                    followLayout.setVisibility(View.INVISIBLE);
                    followLoading.setVisibility(View.VISIBLE);

                    // Captured before the request so the analytics event names the action actually
                    // taken, because updateSubscribeState later overwrites
                    // notebook.is_subscribing.
                    final boolean isSubscribe = notebook.is_subscribing;
                    ApiCallback callback = new HttpCallback<NovelOrNoteBookSubscribeRB>() {
                        @Override
                        public void onSuccess(NovelOrNoteBookSubscribeRB model) {
                            handleSubscribeResult(model);
                        }

                        // Order: store the result for the caller, track the event, apply the
                        // server state, then post FollowChangedEvent with the notebook id and the
                        // server's is_subscribed so other screens can follow.
                        public void handleSubscribeResult(final NovelOrNoteBookSubscribeRB model) {
                            NotebookActivityOld.this.setResultWithNotebook();

                            if (isSubscribe) {
                                Analytics.trackEvent(NotebookActivityOld.this, "unsubscribe_notebook", notebook.name + "_" + notebook.id);
                            } else {
                                Analytics.trackEvent(NotebookActivityOld.this, "subscribe_notebook", notebook.name + "_" + notebook.id);
                            }
                            // Uses the server's subscribed flag and count rather than toggling the
                            // local values.
                            updateSubscribeState(model.is_subscribed, model.count);
                            FollowChangedEvent onFollowChangedEvent = new FollowChangedEvent();
                            onFollowChangedEvent.targetId = notebook.id;
                            onFollowChangedEvent.followed = model.is_subscribed;
                            EventBus.getInstance().post(onFollowChangedEvent);
                        }

                        @Override
                        public void onCompleted() {
                            followLayout.setVisibility(View.VISIBLE);
                            followLoading.setVisibility(View.GONE);
                        }
                    };
                    // The request direction comes from the captured state, and the id is sent as a
                    // string.
                    if (isSubscribe) {
                        ApiClient.getInstance().unsubscribeNotebook("" + notebook.id, callback);
                    } else {
                        ApiClient.getInstance().subscribeNotebook("" + notebook.id, callback);
                    }
                }
                break;

            case R.id.iv_toolbar_menu:
                overflowMenu.show();
                break;
            // Tapping the compact title expands the full header, hides the compact parts and makes
            // them non-clickable, so further taps on them do nothing.
            case R.id.iv_toolbar_avatar:
            case R.id.tv_toolbar_nickname:
                headerLayout.setVisibility(View.VISIBLE);
                toolbarAvatar.setVisibility(View.GONE);
                toolbarNickname.setVisibility(View.GONE);
                toolbarDown.setVisibility(View.GONE);

                toolbarNickname.setClickable(false);
                toolbarAvatar.setClickable(false);

                break;
        }
    }

    /**
     * Applies a subscribe result to the model and the UI. When the notebook is newly subscribed
     * with push off, it may offer a push prompt gated by the two PayMethods checks. Enabling push
     * from that dialog calls setPushEnabled, which runs its own request.
     */
    private void updateSubscribeState(boolean isSubscribed, int count) {
        followLayout.setVisibility(View.VISIBLE);
        followLoading.setVisibility(View.GONE);
        if (isSubscribed && !notebook.enable_subscription_push) {
            if (PayMethods.shouldShowPushPrompt(this) && !PayMethods.isPushPromptShown(this)) {
                EnableSomethingPushDialog subscribePushDialog = new EnableSomethingPushDialog(this);
                subscribePushDialog.setOnEnablePushListener(new EnableSomethingPushDialog.OnEnablePushListener() {
                    @Override
                    public void onEnablePush() {
                        setPushEnabled(true);
                    }
                });
                subscribePushDialog.show();
            }
        }

        // The model is overwritten first so that isSubscribed, isPushEnabled and the pager read
        // the new state.
        notebook.is_subscribing = isSubscribed;
        notebook.subscribers_count = count;
        subscribeCountView.setText(String.valueOf(notebook.subscribers_count));
        subscribeContainer.setSelected(isSubscribed);
        if (isSubscribed) {
            operationText.setText(R.string.yi_guan_zhu);
        } else {
            operationText.setText(R.string.guan_zhu);
        }
        // Unsubscribing clears the push flag locally, so a later re-subscribe starts with push
        // off, the state that lets the prompt appear.
        if (!isSubscribed) {
            notebook.enable_subscription_push = false;
        }

        // The menus depend on the subscription and push state, so they are rebuilt after every
        // change.
        refreshMenus();
    }

    private void setupViewPager() {
        // refreshMenus and bindNotebook both read the notebook field, so they run only after
        // parseIntent has filled it.
        refreshMenus();
        bindNotebook(notebook);
        viewPager.setAdapter(new NotebookPagerAdapter(getSupportFragmentManager()));

        // With the default hasUnread of true the pager stays on position 0; false moves it to
        // position 1.
        if (!hasUnread) {
            viewPager.setCurrentItem(1);
        }

        // Linked after the adapter is set, so the tabs take their titles from getPageTitle.
        tabLayout.setupWithViewPager(viewPager);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Tells the scroll layout on every horizontal scroll callback; nothing here sets
                // the flag back to false.
                nestedScrollLayout.setIsPagerScrolling(true);
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Same pattern for tab taps; the flag is only ever set to true here.
                nestedScrollLayout.setIsTabSelected(true);

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * Header mode only. The threshold is 120dp in pixels, e.g. 240px at density 2.0. The toolbar
     * name becomes VISIBLE past that scroll offset and INVISIBLE before it, which keeps its layout
     * space.
     */
    private void setupScrollTitle(final NestedScrollLayout nestedScrollLayout) {
        if (openHeader) {
            final int showTitleHeight = AssetUtil.dp2px(120.0F);
            Logger.e("showTitleHeight", "___" + showTitleHeight);

            // Listens on the view tree observer, so any scroll in the window fires it, but only
            // nestedScrollLayout's offset is read.
            nestedScrollLayout.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
                @Override
                public void onScrollChanged() {
                    int scrollY = nestedScrollLayout.getScrollY();
                    Logger.e("scrollY_____", "___" + scrollY);
                    toolbarNickname.setVisibility(scrollY > showTitleHeight ? View.VISIBLE : View.INVISIBLE);
                }
            });
            nestedScrollLayout.setCurrentActivity(this);
        }
    }

    /**
     * An exception while reading extras, such as a failed deserialization, is printed and reported
     * to analytics, and false makes onCreate finish. Absent extras just yield the defaults.
     */
    private boolean parseIntent() {
        Intent intent = getIntent();
        if (intent == null)
            return false;

        try {
            openHeader = intent.getBooleanExtra("openHeader", true);
            hasUnread = intent.getBooleanExtra("hasUnread", true);
            searchToken = intent.getStringExtra("search_token");
            readNoteFrom = intent.getStringExtra("read_note_from");
            if (TextUtils.isEmpty(readNoteFrom)){
                readNoteFrom = "文集";
            }
            // getSerializableExtra returns null when the extra is absent.
            notebook = (Notebook) intent.getSerializableExtra("key_model");

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            StringBuilder sb = new StringBuilder(getClass().getSimpleName());
            sb.append("[intent获取参数异常]:").append(e.getMessage());
            Analytics.reportError(this, sb.toString());
        }
        return false;
    }

    /**
     * Dispatches by menu id and dismisses the menu after every click, including ids it does not
     * handle.
     */
    private class MenuItemClickListener implements MenuItemHelper.OnMenuItemClickedListener {
        @Override
        public void onMenuItemClicked(int menuId, View anchor) {
            switch (menuId) {
                case R.id.menu_edit:
                    if (notebook != null) {
                        // Request code 10 is the case onActivityResult handles to pick up a new
                        // name.
                        EditNoteBookActivity.start(NotebookActivityOld.this, 10, notebook.id, notebook.name);
                    }
                    break;
                case R.id.menu_share:
                    // The share event is tagged with the "文集" source before the dialog opens.
                    HashMap<String, String> params = AnalyticsParams.createSourceParams("文集");
                    Analytics.trackEvent(NotebookActivityOld.this, "share", params);
                    showShareDialog(anchorView);
                    break;
                case R.id.menu_set_push_disable:
                    setPushEnabled(false);
                    break;
                case R.id.menu_set_push_enabled:
                    setPushEnabled(true);
                    break;
            }
            overflowMenu.dismiss();
        }
    }

    /**
     * Serves four fixed pages. FragmentPagerAdapter calls getItem only when the fragment for a
     * position is not already in the fragment manager.
     */
    private class NotebookPagerAdapter extends FragmentPagerAdapter {
        private String[] titles = new String[]{"最新发布", "最新评论", "目录", "成员"};

        private NotebookMoreFragment moreFragment;
        private boolean isOwner;

        public NotebookPagerAdapter(FragmentManager fm) {
            super(fm);
            // Ownership is computed once, when the adapter is built, from AccountManager's user
            // id; it stays false when logged out or when there is no notebook.
            if (null != notebook
                    && AccountManager.getInstance().getUser() != null) {
                isOwner = AccountManager.getInstance().getUserId() == notebook.user.id;
            }
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            switch (position) {
                case 0:
                    // Positions 0–2 reuse one list fragment. The integer second argument chooses
                    // what each tab lists and is passed through as it stands.
                    fragment = NoteListFragmentInternal.newInstance(notebook.id, 2, isOwner, readNoteFrom);
                    break;
                case 1:
                    fragment = NoteListFragmentInternal.newInstance(notebook.id, 4, isOwner,readNoteFrom);
                    break;
                case 2:
                    fragment = NoteListFragmentInternal.newInstance(notebook.id, 1, isOwner,readNoteFrom);
                    break;
                case 3:
                    // Cached so that repeated calls for position 3 return the same instance, with
                    // the notebook info set only once.
                    if (moreFragment == null) {
                        moreFragment = NotebookMoreFragment.newInstance();
                        moreFragment.setNotebookInfo(String.valueOf(notebook.id), notebook.user);
                    }
                    fragment = moreFragment;
                    break;
                default:
                    break;
            }

            return fragment;
        }

        @Override
        public int getCount() {
            // The count comes from the titles array, so any added title needs a matching getItem
            // case; otherwise that position gets a null fragment.
            return titles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
    }

    /**
     * Link span on the owner's nickname. A tap opens the user center with the stored id as a
     * string and the label; drawing uses a fixed color with no underline.
     */
    private class UserLinkSpan extends ClickableSpan {
        private Activity activity;
        private long userId;
        private String label;

        /**
         * The second argument is stored as userId; bindNotebook passes the owner's id.
         */
        UserLinkSpan(Activity activity, long articleId, String label) {
            this.activity = activity;
            this.userId = articleId;
            this.label = label;
        }

        @Override
        public void onClick(View widget) {
            UserCenterActivity.start(activity, "" + userId, label);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(activity.getResources().getColor(R.color.color_3194d0));
            ds.setUnderlineText(false);
        }
    }

    /**
     * Needs a notebook; without one it shows a toast and returns. The avatar is the current user's
     * when owner, else the owner's, and stays an empty string when the notebook has no user.
     */
    private void showShareDialog(View v) {

        if ( notebook == null ){
            ToastUtil.show(this, "文集信息不能为空", Toast.LENGTH_LONG);
            return;
        }

        boolean owner = isOwner();
        String avatar = "";
        if (owner) {
            // currentUser cannot be null here, because isOwner returns true only when currentUser
            // is non-null.
            avatar = currentUser.getAvatar();
        } else {
            if ( notebook.user != null ){
                avatar = notebook.user.avatar;
            }
        }

        // Built once; later calls reuse the map captured here, including the notebook object,
        // which is mutated in place.
        if (shareDialog == null) {
            Map<String, Object> parameterMap = new HashMap<>();
            parameterMap.put("fromNotebookActivty", true);
            parameterMap.put("notebook", notebook);
            parameterMap.put("avatar", avatar);
            parameterMap.put("oneself", owner);
            shareDialog = new MoreDialog(this, this, parameterMap, "专题");
            shareDialog.setOnPopupActionListener(new MoreDialog.OnPopupActionListener() {

                @Override
                public void onPopupAction() {
                    dismissLoadingDialog();
                }
            });
        }

        // Acts as a toggle: calling it while the popup is showing dismisses it instead of showing
        // it again.
        if (shareDialog.isShowing()) {
            shareDialog.dismiss();
        } else {
            shareDialog.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
        }

        // Re-set on each call. An action click shows the loading dialog, which onPopupAction or
        // onResume later dismisses.
        shareDialog.setOnActionClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoadingDialog();
            }
        });
    }

    /**
     * False whenever the current user, the notebook or its owner is missing; otherwise it compares
     * ids.
     */
    private boolean isOwner() {
        if (currentUser == null || notebook == null || notebook.user == null) {
            return false;
        }

        return currentUser.id == notebook.user.id;
    }

    /**
     * Null-tolerant reads of the notebook flags, used by refreshMenus before it decides which push
     * item to add.
     */
    private boolean isSubscribed() {
        if (notebook == null)
            return false;

        return notebook.is_subscribing;
    }

    private boolean isPushEnabled() {
        if (notebook == null)
            return false;

        return notebook.enable_subscription_push;
    }

    /**
     * Handles only request 10, the edit screen. It acts only on RESULT_OK with a "notebookName"
     * extra, then updates the model, both title views and the stored result.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 10:
                if (resultCode == RESULT_OK && data != null) {
                    String newName = data.getStringExtra("notebookName");
                    if (newName != null) {
                        if (notebook != null) {
                            notebook.name = newName;
                        }
                        toolbarNickname.setText(newName);
                        titleView.setText(newName);

                        setResultWithNotebook();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Shows the blocking progress dialog, then sends an id like "42:notebook" for id 42, with "on"
     * or "off". The local flag, the menus and the toast change only on success; onCompleted
     * dismisses the dialog in every outcome.
     */
    public void setPushEnabled(final boolean enable) {
        showProgressDialog();
        String subscriptionId = notebook.id + ":notebook";
        ApiClient.getInstance().setSubscriptionPush(subscriptionId, enable ? "on" : "off", new HttpCallback<BaseResponData>() {
            @Override
            public void onSuccess(BaseResponData model) {
                handlePushResult(model);
            }

            public void handlePushResult(BaseResponData model) {
                notebook.enable_subscription_push = enable;
                refreshMenus();
                ToastUtil.show(NotebookActivityOld.this, enable ? R.string.push_open : R.string.push_close, Toast.LENGTH_SHORT);
            }

            @Override
            public void onCompleted() {
                dismissProgressDialog();
            }
        });
    }

    /**
     * progressDialog stays null until the first push toggle, hence the extra null check that the
     * loading dialog helpers do not need.
     */
    private void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private void dismissLoadingDialog() {
        if (loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    private void showLoadingDialog() {
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    private void showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new LoadingDialog2(this);
        }

        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    /**
     * Plain launch with no result expected; the page-view event is tracked after starting.
     */
    public static void start(Activity act, Notebook notebook, String readNoteFrom) {
        Intent intent = new Intent(act, NotebookActivityOld.class);
        intent.putExtra("launch_from_explicit_intent", true);
        intent.putExtra("key_model", notebook);
        intent.putExtra("read_note_from", readNoteFrom);
        act.startActivity(intent);

        Analytics.trackEvent(act, "view_notebook_page");
    }

    /**
     * Uses request code 2007. The caller receives RESULT_OK with "key_data" when the screen is
     * left by back or after a change.
     */
    public static void startForResult(Activity ctx, Notebook notebook, String readNoteFrom) {
        Intent intent = new Intent();
        intent.putExtra("launch_from_explicit_intent", true);
        intent.putExtra("key_model", notebook);
        intent.putExtra("read_note_from", readNoteFrom);

        intent.setClass(ctx, NotebookActivityOld.class);
        ctx.startActivityForResult(intent, 2007);

        Analytics.trackEvent(ctx, "view_notebook_page");
    }

    /**
     * Opens in compact mode (openHeader false), and the caller chooses the starting tab through
     * hasUnread; it also uses request code 2007.
     */
    public static void startWithOptions(Activity activity, Notebook notebook, String sourceIdentity, String readNoteFrom, boolean hasUnread) {
        Intent intent = new Intent(activity, NotebookActivityOld.class);
        intent.putExtra("launch_from_explicit_intent", true);
        intent.putExtra("key_model", notebook);
        intent.putExtra("sourceIdentity", sourceIdentity);
        intent.putExtra("openHeader", false);
        intent.putExtra("hasUnread", hasUnread);
        intent.putExtra("read_note_from", readNoteFrom);
        activity.startActivityForResult(intent, 2007);

        Analytics.trackEvent(activity, "view_notebook_page");
    }

    /**
     * Resolves theme attributes to resource ids and recolors the views. Each block checks its
     * views for null and skips them if initViews has not found them. One TypedValue is reused, and
     * each resolveAttribute overwrites it before it is read.
     */
    @Override
    public void onSwitchTheme(ThemeConstants.ThemeEnum newTheme) {
        super.onSwitchTheme(newTheme);
        Resources.Theme theme = getTheme();
        TypedValue typedValue = new TypedValue();

        if (null != rootLinear) {
            theme.resolveAttribute(R.attr.common_bg_white_black, typedValue, true);
            rootLinear.setBackgroundColor(getResources().getColor(typedValue.resourceId));
        }

        if (null != titleView && null != collectionCountView) {
            theme.resolveAttribute(R.attr.gray900, typedValue, true);
            titleView.setTextColor(getResources().getColor(typedValue.resourceId));
            collectionCountView.setTextColor(getResources().getColor(typedValue.resourceId));
        }

        if (null != tabLayout) {
            theme.resolveAttribute(R.attr.text_color_2, typedValue, true);
            // Unselected tabs take the theme's text color, and the selected tab always uses the
            // fixed theme_color.
            tabLayout.setTabTextColors(getResources().getColor(typedValue.resourceId), getResources().getColor(R.color.theme_color));
        }

        if (null != headerDivider && null != toolbarDivider && null != contentDivider) {
            theme.resolveAttribute(R.attr.listview_divider, typedValue, true);
            headerDivider.setBackgroundColor(getResources().getColor(typedValue.resourceId));
            toolbarDivider.setBackgroundColor(getResources().getColor(typedValue.resourceId));
            contentDivider.setBackgroundColor(getResources().getColor(typedValue.resourceId));
        }

        if (null != avatarView) {
            theme.resolveAttribute(R.attr.gray300, typedValue, true);
            avatarView.setBorderColor(getResources().getColor(typedValue.resourceId));
        }

        if (null != subscribeContainer) {
            theme.resolveAttribute(R.attr.selector_shap_guanzhu, typedValue, true);
            // Set as a resource so the selector background still follows the setSelected state
            // from the subscribe handlers.
            subscribeContainer.setBackgroundResource(typedValue.resourceId);
        }
    }

}
