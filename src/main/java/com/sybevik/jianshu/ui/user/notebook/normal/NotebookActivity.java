/*
 * Shows one notebook's detail screen. parseIntent finds the notebook from a passed Notebook, an
 * "_id" extra or a deep-link URI. loadNotebook then fetches it again, fills the header and builds
 * a four-tab pager. The shared notebook field is replaced when the load completes. Subscribe, push
 * and edit results then change it in place, and refreshMenus rebuilds the overflow menu after each
 * change. parseIntent must succeed before initViews and loadNotebook run, and the callbacks that
 * rebind views assume the notebook has loaded.
 */
package com.sybevik.jianshu.ui.user.notebook.normal;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import com.google.android.material.tabs.TabLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;
import androidx.appcompat.widget.Toolbar;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sybevik.jianshu.base.BaseActivity;
import com.sybevik.jianshu.base.menu.BaseOverflowMenu;
import com.sybevik.jianshu.common.util.DensityUtil;
import com.sybevik.jianshu.common.util.ToastUtil;
import com.sybevik.jianshu.common.view.rounded_imageview.RoundedImageView;
import com.sybevik.jianshu.common.widget.dialog.LoadingDialog;
import com.sybevik.jianshu.core.account.UserManager;
import com.sybevik.jianshu.core.event.RxBus;
import com.sybevik.jianshu.core.event.model.FollowChangedEvent;
import com.sybevik.jianshu.core.http.ApiClient;
import com.sybevik.jianshu.core.http.callback.ApiCallback;
import com.sybevik.jianshu.core.http.callback.RequestCallback;
import com.sybevik.jianshu.core.http.models.BaseResponData;
import com.sybevik.jianshu.core.http.models.NoteBookSubscribeRB;
import com.sybevik.jianshu.core.http.models.Notebook;
import com.sybevik.jianshu.core.http.models.UserRB;
import com.sybevik.jianshu.ui.user.ShareWindow;
import com.sybevik.jianshu.ui.user.notebook.normal.fragment.NoteListFragmentInternal;
import com.sybevik.jianshu.ui.user.notebook.normal.fragment.NotebookMoreFragment;
import com.sybevik.jianshu.ui.user.userinfo.UserCenterActivity;
import com.sybevik.jianshu.util.EventStats;
import com.sybevik.jianshu.widget.NestedScrollLayout;
import com.sybevik.jianshu.widget.OverflowMenu;
import com.sybevik.jianshu.widget.dialogs.EnableSomethingPushDialog;
import com.obrovan.haruki.R;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.HashMap;
import java.util.Map;

import jianshu.foundation.util.Logger;
import jianshu.foundation.util.Preferences;

/**
 * 文集详情
 */


public class NotebookActivity extends BaseActivity implements View.OnClickListener {
    /**
     * When true, the full header shows and the compact toolbar avatar, nickname and down arrow are
     * hidden. startWithUnread passes false to open in the compact mode.
     */
    private boolean openHeader = true;
    /**
     * Read from the intent with a default of true. When false, the pager jumps to index 1 once the
     * notebook has loaded.
     */
    private boolean hasUnread;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private TextView toolbarNickname;
    private RoundedImageView toolbarAvatar;
    /**
     * Holds the notebook passed under "key_data", or null until loadNotebook succeeds and replaces
     * it. Subscribe, push and edit callbacks change its fields in place, and onBackPressed returns
     * it to the caller.
     */
    private Notebook notebook;
    /**
     * Set from the "_id" extra or the URI's last path segment. When the intent carried a Notebook,
     * onCreate fills it from notebook.id instead.
     */
    private String notebookId;
    /**
     * Sent to the server as "search_token" only when it is not empty.
     */
    private String searchToken;
    /**
     * Passed to each list fragment. parseIntent substitutes a default label when the extra is
     * missing or empty.
     */
    private String readNoteFrom;

    /**
     * Read once in onCreate. isOwner and showMoreMenu use it to decide owner-only menu items and
     * which avatar to share.
     */
    private UserRB currentUser;
    private ImageView toolbarMenu;
    private ImageView toolbarDown;
    private LinearLayout headerLayout;
    private LinearLayout followLayout;
    private TextView collectionCountView;
    private TextView subscribeCountView;
    private TextView operationText;
    private ViewGroup subscribeContainer;
    private CircularProgressBar followLoading;
    private OverflowMenu overflowMenu;
    private View shareAnchor;
    /**
     * Created lazily by showLoading and used only around the push-switch request.
     */
    private LoadingDialog loadingDialog;
    /**
     * Created eagerly in initViews. It is shown when the share window is clicked and dismissed
     * when that window closes or the activity resumes.
     */
    private LoadingDialog popupDialog;
    private View rootView;
    /**
     * Built once on the first share and reused after that. Its avatar and owner flags are captured
     * at that moment.
     */
    private ShareWindow moreDialog;
    private TextView titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notebook);
        // Read before parseIntent so that isOwner has a user to compare against once the notebook
        // arrives.
        currentUser = UserManager.getInstance().getUser();

        // Must run before initViews, because openHeader, which it sets, decides which header views
        // are visible.
        boolean res = parseIntent();
        if (!res) {
            finish();
            return;
        }

        initViews();
        // parseIntent leaves notebookId unset when a Notebook extra was passed, so it is derived
        // here; a notebook with id 42 gives "42".
        if (notebook != null) {
            notebookId = String.valueOf(notebook.id);
        }
        // Always fetches from the server, even when a Notebook came with the intent, so the pager
        // and menus are built from fresh data.
        loadNotebook();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Closes the share popup dialog when the user returns, for example from an app the share
        // window opened.
        dismissPopup();
    }

    private void initViews() {
        toolbarNickname = (TextView) findViewById(R.id.tv_toolbar_nickname);
        toolbarAvatar = (RoundedImageView) findViewById(R.id.iv_toolbar_avatar);
        viewPager = (ViewPager) findViewById(R.id.vp);
        tabLayout = (TabLayout) findViewById(R.id.tb_user);
        titleView = (TextView) findViewById(R.id.tv_title);
        collectionCountView = (TextView) findViewById(R.id.tv_collection_count);
        subscribeCountView = (TextView) findViewById(R.id.text_collect_subscribe_count);
        // The avatar slot shows a square placeholder image rather than a user photo.
        toolbarAvatar.setOval(false);
        toolbarAvatar.setImageResource(R.drawable.wj_image);
        toolbarMenu = (ImageView) findViewById(R.id.iv_toolbar_menu);

        headerLayout = (LinearLayout) findViewById(R.id.ll_header);
        followLayout = (LinearLayout) findViewById(R.id.ll_follow);
        followLoading = (CircularProgressBar) findViewById(R.id.follow_loading);

        subscribeContainer = (ViewGroup) findViewById(R.id.container_subscribe);
        operationText = (TextView) findViewById(R.id.text_opration);

        followLayout = (LinearLayout) findViewById(R.id.ll_follow);
        followLoading = (CircularProgressBar) findViewById(R.id.follow_loading);
        rootView = (View) findViewById(R.id.rootView);


        toolbarDown = (ImageView) findViewById(R.id.iv_toolbar_down);
        // In collapsed mode the toolbar down arrow, nickname and avatar stand in for the header;
        // in expanded mode only the header shows.
        toolbarDown.setVisibility(openHeader ? View.GONE : View.VISIBLE);
        toolbarAvatar.setOnClickListener(this);
        toolbarNickname.setOnClickListener(this);
        toolbarMenu.setOnClickListener(this);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        toolbarNickname.setVisibility(openHeader ? View.GONE : View.VISIBLE);
        toolbarAvatar.setVisibility(openHeader ? View.GONE : View.VISIBLE);
        headerLayout.setVisibility(openHeader ? View.VISIBLE : View.GONE);
        if (!openHeader) {
            toolbarNickname.setOnClickListener(this);
            toolbarAvatar.setOnClickListener(this);
        }
        subscribeContainer.setOnClickListener(this);
        // Must exist before onResume, because dismissPopup uses it without a null check.
        popupDialog = new LoadingDialog(this);

        // The menu gets its items only when refreshMenus runs after the notebook loads.
        setupOverflowMenu(toolbarMenu);
        NestedScrollLayout scrollLayout = (NestedScrollLayout) findViewById(R.id.nested_linear);
        // The scroll-driven title is wired only when the header starts expanded.
        setupScrollTitle(scrollLayout);
    }

    /**
     * Fills the title, the owner line and the subscriber count, then sets the subscribe button
     * state. A null notebook leaves the views untouched.
     */
    private void bindNotebook(Notebook notebook) {
        if (notebook != null) {
            toolbarNickname.setText(notebook.name);
            titleView.setText(notebook.name);
            SpannableStringBuilder ssb = new SpannableStringBuilder();
            // The span covers characters 0 to the nickname's length, which assumes the format
            // string puts the nickname first. A nickname "Ann" makes characters 0–3 clickable.
            ssb.append(getString(R.string.collection_owner_info, notebook.user.nickname, notebook.notes_count));
            ssb.setSpan(new UserNameSpan(this, notebook.user.id, "专题"), 0, notebook.user.nickname.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
            collectionCountView.append(ssb);
            // Without LinkMovementMethod the TextView would not pass taps to the ClickableSpan.
            collectionCountView.setMovementMethod(LinkMovementMethod.getInstance());
            subscribeCountView.setText(String.valueOf(notebook.subscribers_count));
            updateSubscribeState();
        }
    }

    /**
     * Dereferences notebook without a check, so it is only called from bindNotebook after the null
     * test. The selected state drives the button's look.
     */
    private void updateSubscribeState() {
        followLayout.setVisibility(View.VISIBLE);
        followLoading.setVisibility(View.GONE);
        subscribeContainer.setSelected(notebook.is_subscribing);
        if (notebook.is_subscribing) {
            operationText.setText(R.string.yi_guan_zhu);
        } else {
            operationText.setText(R.string.guan_zhu);
        }
    }

    @Override
    public void onBackPressed() {
        // Returns the possibly changed notebook under "key_data" with RESULT_OK, so launchers
        // using request code 2007 see the new subscription, push and name values. It may be null
        // if nothing loaded.
        Intent data = new Intent();
        data.putExtra("key_data", notebook);
        setResult(RESULT_OK, data);
        super.onBackPressed();
    }

    private void setupOverflowMenu(View anchorView) {
        overflowMenu = new OverflowMenu(this, anchorView);
        overflowMenu.setOnMenuItemClickedListener(new MenuItemClickListener());
    }

    /**
     * Each branch acts on the chosen item, and the menu is dismissed after any item, including ids
     * not handled here.
     */
    private class MenuItemClickListener implements BaseOverflowMenu.OnMenuItemClickedListener {
        @Override
        public void onMenuItemClicked(int menuId, View v) {
            switch (menuId) {
                case R.id.menu_share:
                    EventStats.trackLabeledEvent(NotebookActivity.this, "share", "文集");
                    showMoreMenu(shareAnchor);
                    break;
                case R.id.menu_edit:
                    if (null != notebook) {
                        // Request code 10 must match the case in onActivityResult that reads back
                        // the new name.
                        EditNoteBookActivity.startForResult(NotebookActivity.this, 10, notebook.id, notebook.name);
                    }
                    break;
                case R.id.menu_set_push_enabled:
                    setPushEnabled(true);
                    break;
                case R.id.menu_set_push_disable:
                    setPushEnabled(false);
                    break;
            }
            overflowMenu.dismiss();
        }
    }

    /**
     * Rebuilds the menu from scratch, in this order: a push toggle (only for a subscriber who is
     * not the owner), edit (owner only), then share (always). A non-owner subscriber with push off
     * sees "enable push" followed by "share".
     */
    public void refreshMenus() {
        overflowMenu.clearMenus();
        if (!isOwner() && isSubscribing()) {
            BaseOverflowMenu.MenuItem menuItem;
            if (isPushEnabled()) {
                menuItem = new BaseOverflowMenu.MenuItem(R.string.set_push_disabled, R.id.menu_set_push_disable);
            } else {
                menuItem = new BaseOverflowMenu.MenuItem(R.string.set_push_enabled, R.id.menu_set_push_enabled);
            }
            overflowMenu.addMenu(menuItem);
        }

        if (isOwner()) {
            BaseOverflowMenu.MenuItem menuItem = new BaseOverflowMenu.MenuItem(R.string.action_edit, R.id.menu_edit);
            overflowMenu.addMenu(menuItem);
        }
        BaseOverflowMenu.MenuItem menuItem = new BaseOverflowMenu.MenuItem(R.string.share_note_book, R.id.menu_share);
        overflowMenu.addMenu(menuItem);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.container_subscribe:
                if (notebook != null) {
                    // INVISIBLE keeps the button's space in the layout while the spinner shows.
                    // Both views are restored once the request completes, whatever the outcome.
                    followLayout.setVisibility(View.INVISIBLE);
                    followLoading.setVisibility(View.VISIBLE);
                    // Captures the state before the request, so the API call and the analytics
                    // label match the action the user took even though onSubscribeResult later
                    // overwrites the field.
                    final boolean isSubscribe = notebook.is_subscribing;
                    RequestCallback<NoteBookSubscribeRB> callback = new ApiCallback<NoteBookSubscribeRB>() {
                        @Override
                        public void onSuccess(NoteBookSubscribeRB model) {
                            if (!isSubscribe) {
                                EventStats.trackLabeledEvent(NotebookActivity.this, "subscribe_notebook", notebook.name + "_" + notebook.id);
                            } else {
                                EventStats.trackLabeledEvent(NotebookActivity.this, "unsubscribe_notebook", notebook.name + "_" + notebook.id);
                            }
                            // Uses the server's subscribed flag and count rather than assuming the
                            // toggle succeeded.
                            onSubscribeResult(model.is_subscribed, model.count);
                            FollowChangedEvent event = new FollowChangedEvent();
                            event.targetId = notebook.id;
                            event.followed = model.is_subscribed;
                            // Broadcasts the follow change so that other screens listening on
                            // RxBus can update their own state for this notebook id.
                            RxBus.getInstance().post(event);
                        }

                        @Override
                        public void onCompleted() {
                            followLayout.setVisibility(View.VISIBLE);
                            followLoading.setVisibility(View.GONE);
                        }
                    };
                    if (isSubscribe) {
                        ApiClient.getInstance().unsubscribeNotebook(notebook.id + "", callback);
                    } else {
                        ApiClient.getInstance().subscribeNotebook(notebook.id + "", callback);
                    }
                }
                break;
            case R.id.iv_toolbar_avatar:
            case R.id.tv_toolbar_nickname:
                // Expanding from collapsed mode shows the header, then hides the toolbar entries
                // and makes them unclickable so they cannot fire again.
                headerLayout.setVisibility(View.VISIBLE);
                toolbarAvatar.setVisibility(View.GONE);
                toolbarNickname.setVisibility(View.GONE);
                toolbarDown.setVisibility(View.GONE);
                toolbarNickname.setClickable(false);
                toolbarAvatar.setClickable(false);
                break;
            case R.id.iv_toolbar_menu:
                // The menu holds whatever refreshMenus last built, which is nothing until the load
                // completes.
                overflowMenu.show();
                break;
        }
    }

    /**
     * Applies a subscribe or unsubscribe result to the model and views. It can offer to turn on
     * push, and it rebuilds the menus.
     */
    private void onSubscribeResult(boolean is_subscribed, int count) {
        followLayout.setVisibility(View.VISIBLE);
        followLoading.setVisibility(View.GONE);

        // The push prompt appears only after a subscribe, when push is not yet on for this
        // notebook, push is enabled app-wide and the user has not dismissed the prompt.
        if (is_subscribed && !notebook.enable_subscription_push && Preferences.isPushEnabled(this) &&
                !Preferences.isPushPromptDismissed(this)) {
            EnableSomethingPushDialog dialog = new EnableSomethingPushDialog(this);
            dialog.setOnEnablePushListener(new EnableSomethingPushDialog.OnEnablePushListener() {
                @Override
                public void onEnablePush() {
                    setPushEnabled(true);
                }
            });
            dialog.show();
        }

        notebook.is_subscribing = is_subscribed;
        notebook.subscribers_count = count;
        subscribeCountView.setText(String.valueOf(notebook.subscribers_count));
        subscribeContainer.setSelected(is_subscribed);
        if (is_subscribed) {
            operationText.setText(R.string.yi_guan_zhu);
        } else {
            operationText.setText(R.string.guan_zhu);
        }
        // After an unsubscribe the local push flag is cleared, so that a later resubscribe offers
        // "enable" rather than "disable".
        if (!is_subscribed) {
            notebook.enable_subscription_push = false;
        }
        // Called last, so the menu sees the updated subscription and push flags.
        refreshMenus();
    }

    private void loadNotebook() {
        HashMap<String, String> params = new HashMap<>();
        if (!TextUtils.isEmpty(searchToken)) {
            params.put("search_token", searchToken);
        }
        // The request keeps the search token when there is one. On success the fetched notebook
        // replaces any passed in the intent.
        ApiClient.getInstance().getNotebook(notebookId, params, new ApiCallback<Notebook>() {
            @Override
            public void onSuccess(Notebook data) {
                notebook = data;
                // Must run after the field is set, because isOwner and isSubscribing read the new
                // notebook.
                refreshMenus();
                bindNotebook(notebook);
                // The adapter is created only now, because its constructor and getItem dereference
                // notebook.
                viewPager.setAdapter(new NotebookPagerAdapter(getSupportFragmentManager()));
                // With the default hasUnread of true the first tab stays selected; false selects
                // the second tab.
                if (!hasUnread) {
                    viewPager.setCurrentItem(1);
                }
                // Runs after setAdapter so the tabs take their labels from getPageTitle.
                tabLayout.setupWithViewPager(viewPager);
            }
        });
    }

    private void setupScrollTitle(final NestedScrollLayout scrollLayout) {
        if (openHeader) {
            // The 120dp threshold is converted to pixels once and compared against the scroll
            // offset.
            final int showTitleHeight = DensityUtil.dp2px(120.0F);
            Logger.e("showTitleHeight", "___" + showTitleHeight);
            // 头部滚过一定高度后在标题栏显示文集名
            scrollLayout.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
                @Override
                public void onScrollChanged() {
                    int scrollY = scrollLayout.getScrollY();
                    Logger.e("scrollY_____", "___" + scrollY);
                    // Switches between VISIBLE and INVISIBLE rather than GONE, so showing the name
                    // does not shift the other toolbar views.
                    toolbarNickname.setVisibility(scrollY > showTitleHeight ? View.VISIBLE : View.INVISIBLE);
                }
            });
        }
    }

    /**
     * Resolves the notebook in this order: a Notebook under "key_data", then a non-empty "_id"
     * extra, then the last path segment of a URI whose host is "notebooks" or "nb". A URI with
     * host nb and path /123 gives "123". It returns false when none of these yields an id.
     */
    private boolean parseIntent() {
        Intent intent = getIntent();
        if (null == intent) {
            return false;
        }

        try {
            openHeader = intent.getBooleanExtra("openHeader", true);
            // The missing-extra default of true keeps the pager on its first tab.
            hasUnread = intent.getBooleanExtra("hasUnread", true);
            searchToken = intent.getStringExtra("search_token");
            readNoteFrom = intent.getStringExtra("read_note_from");
            if (TextUtils.isEmpty(readNoteFrom)) {
                readNoteFrom = "文集";
            }
            notebook = (Notebook) intent.getSerializableExtra("key_data");
            if (notebook == null) {
                notebookId = intent.getStringExtra("_id");
                // An empty id string counts as missing, so the code falls through to the URI.
                if (notebookId == null || notebookId.equals("")) {
                    Uri uri = intent.getData();
                    if (uri == null) {
                        ToastUtil.showText(this, "参数不正确", Toast.LENGTH_LONG);
                        return false;
                    }
                    if (Logger.isDebug()) {
                        Logger.d(this, "url host:" + uri.getHost()
                                + ", " + uri.getAuthority()
                                + ", " + uri.getEncodedPath()
                                + ", " + uri.getLastPathSegment()
                        );
                    }
                    // A URI without a host throws here; the catch block reports it and returns
                    // false, so the activity finishes.
                    if (uri.getHost().equalsIgnoreCase("notebooks") || uri.getHost().equalsIgnoreCase("nb")) {
                        notebookId = uri.getLastPathSegment();
                    }
                    // Any other host leaves notebookId null, which is rejected.
                    if (notebookId == null) {
                        ToastUtil.showText(this, "参数不正确", Toast.LENGTH_LONG);
                        return false;
                    }
                }
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            StringBuilder sb = new StringBuilder(getClass().getSimpleName());
            sb.append("[intent获取参数异常]:");
            sb.append(e.getMessage());
            EventStats.reportError(this, sb.toString());
            return false;
        }
    }

    /**
     * Toggles the share window. If nothing has loaded it only shows a toast.
     */
    private void showMoreMenu(View v) {
        if (notebook == null) {
            ToastUtil.showText(this, "文集信息不能为空", Toast.LENGTH_LONG);
        } else {
            // An owner shares with their own account avatar, anyone else with the author's avatar,
            // and the avatar stays empty when neither is available.
            boolean oneSelf = isOwner();
            String avatar = "";
            if (oneSelf) {
                avatar = currentUser.getAvatar();
            } else if (notebook.user != null) {
                avatar = notebook.user.avatar;
            }
            if (moreDialog == null) {
                Map<String, Object> map = new HashMap<>();
                map.put("fromNotebookActivty", true);
                map.put("notebook", notebook);
                map.put("avatar", avatar);
                map.put("oneself", oneSelf);
                moreDialog = new ShareWindow(this, this, map, "专题");
                moreDialog.setOnDismissListener(new ShareWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        dismissPopup();
                    }
                });
            }
            // A second call while the window is open closes it.
            if (moreDialog.isShowing()) {
                moreDialog.dismiss();
            } else {
                moreDialog.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
            }
            // The listener is set again on each call. A click inside the window shows popupDialog,
            // which the window's dismiss listener or onResume closes.
            moreDialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPopup();
                }
            });
        }
    }

    /**
     * Returns false whenever the user is logged out or the notebook or its author is not yet
     * known, so owner-only items stay hidden until then.
     */
    private boolean isOwner() {
        return currentUser != null && notebook != null && notebook.user != null && currentUser.id == notebook.user.id;
    }

    private boolean isSubscribing() {
        return notebook != null && notebook.is_subscribing;
    }

    private boolean isPushEnabled() {
        return notebook != null && notebook.enable_subscription_push;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 10:
                // Only the model's name changes here; onBackPressed carries it back to the caller.
                if (RESULT_OK == resultCode && data != null) {
                    String newNoteBookName = data.getStringExtra("notebookName");
                    if (newNoteBookName != null && notebook != null) {
                        notebook.name = newNoteBookName;
                    }
                }
                break;
        }
    }

    /**
     * Makes the owner nickname in the header open that user's profile, passing along the label it
     * was given.
     */
    private class UserNameSpan extends ClickableSpan {

        private Activity activity;
        private long userId;
        private String label;

        UserNameSpan(Activity activity, long userId, String label) {
            this.activity = activity;
            this.userId = userId;
            this.label = label;
        }

        @Override
        public void onClick(View widget) {
            UserCenterActivity.start(activity, userId + "", label);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Draws the span in the link colour with no underline, in place of the default link
            // style.
            ds.setColor(activity.getResources().getColor(R.color.color_3194d0));
            ds.setUnderlineText(false);
        }
    }

    /**
     * Needs a loaded notebook, because it dereferences notebook at once. The switch id has the
     * form "<id>:notebook", so notebook 42 sends "42:notebook" with "on" or "off".
     */
    public void setPushEnabled(final boolean enable) {
        showLoading();
        String id = notebook.id + ":notebook";
        ApiClient.getInstance().setPushSwitch(id, enable ? "on" : "off", new ApiCallback<BaseResponData>() {
            @Override
            public void onSuccess(BaseResponData model) {
                // The local flag changes only on success, and refreshMenus then swaps the enable
                // and disable items.
                notebook.enable_subscription_push = enable;
                refreshMenus();
                ToastUtil.showTextRes(NotebookActivity.this, enable ? R.string.push_open : R.string.push_close, Toast.LENGTH_SHORT);
            }

            @Override
            public void onCompleted() {
                // onCompleted closes the loading dialog that showLoading opened.
                dismissLoading();
            }
        });
    }

    /**
     * Safe to call before showLoading has created the dialog.
     */
    private void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    private void dismissPopup() {
        if (popupDialog.isShowing()) {
            popupDialog.dismiss();
        }
    }

    private void showPopup() {
        if (!popupDialog.isShowing()) {
            popupDialog.show();
        }
    }

    private void showLoading() {
        // The dialog is created on first use and reused afterwards.
        if (loadingDialog == null) loadingDialog = new LoadingDialog(this);
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    /**
     * start and startWithTag use startActivity and so never receive the notebook that
     * onBackPressed returns.
     */
    public static void start(Activity act, String notebook_id) {
        startWithTag(act, notebook_id, null);
    }

    public static void startWithTag(Activity act, String notebook_id, String fromTag) {
        Intent intent = new Intent(act, NotebookActivity.class);
        intent.putExtra("launch_from_explicit_intent", true);
        intent.putExtra("_id", notebook_id);
        intent.putExtra("read_note_from", fromTag);
        act.startActivity(intent);
        EventStats.trackEvent(act, "view_notebook_page");
    }

    /**
     * Passes the whole Notebook, which lets parseIntent skip the id lookup; loadNotebook still
     * fetches fresh data.
     */
    public static void startWithNotebook(Activity ctx, Notebook body) {
        Intent intent = new Intent();
        intent.putExtra("launch_from_explicit_intent", true);
        intent.putExtra("key_data", body);
        intent.setClass(ctx, NotebookActivity.class);
        ctx.startActivityForResult(intent, 2007);
        EventStats.trackEvent(ctx, "view_notebook_page");
    }

    /**
     * The three result-based launchers use request code 2007, so callers can match the returned
     * "key_data" notebook.
     */
    public static void startForResult(Activity ctx, String notebook_id) {
        Intent intent = new Intent();
        intent.putExtra("launch_from_explicit_intent", true);
        intent.putExtra("_id", notebook_id);
        intent.setClass(ctx, NotebookActivity.class);
        ctx.startActivityForResult(intent, 2007);
        EventStats.trackEvent(ctx, "view_notebook_page");
    }

    public static void startWithUnread(Activity activity, String notebook_id,
                                       String sourceIdentity, String readNoteFromTag, boolean hasUnread) {
        Intent i = new Intent(activity, NotebookActivity.class);
        i.putExtra("launch_from_explicit_intent", true);
        i.putExtra("_id", notebook_id);
        i.putExtra("sourceIdentity", sourceIdentity);
        // Opens in collapsed mode, and the caller's hasUnread decides which tab is selected first.
        i.putExtra("openHeader", false);
        i.putExtra("hasUnread", hasUnread);
        i.putExtra("read_note_from", readNoteFromTag);
        activity.startActivityForResult(i, 2007);
        EventStats.trackEvent(activity, "view_notebook_page");
    }

    /**
     * Supplies four tabs. The first three are note lists that differ only in the integer passed to
     * the fragment; the fourth is a single cached fragment.
     */
    private class NotebookPagerAdapter extends FragmentPagerAdapter {

        /**
         * The order of the titles must match the positions in getItem.
         */
        private String[] titles = {"最新发布", "最新评论", "目录", "成员"};
        private NotebookMoreFragment moreFragment;
        private boolean ownerMode;

        public NotebookPagerAdapter(FragmentManager fm) {
            super(fm);
            // ownerMode is computed once from the loaded notebook and passed to every list
            // fragment. It assumes notebook.user is present.
            if (notebook != null && UserManager.getInstance().getUser() != null) {
                ownerMode = UserManager.getInstance().getUserId()
                        == notebook.user.id;
            }
        }

        @Override
        public Fragment getItem(int position) {
            Fragment ret = null;
            switch (position) {
                case 0:
                    ret = NoteListFragmentInternal.newInstance(notebook.id, 2, ownerMode, readNoteFrom);
                    break;
                case 1:
                    ret = NoteListFragmentInternal.newInstance(notebook.id, 4, ownerMode, readNoteFrom);
                    break;
                case 2:
                    ret = NoteListFragmentInternal.newInstance(notebook.id, 1, ownerMode, readNoteFrom);
                    break;
                case 3:
                    // The fourth fragment is created once per adapter, and later getItem calls
                    // reuse it together with its notebook info.
                    if (moreFragment == null) {
                        moreFragment = NotebookMoreFragment.newInstance();
                        moreFragment.setNotebookInfo(String.valueOf(notebook.id), notebook.user);
                    }
                    ret = moreFragment;
                    break;
            }
            return ret;
        }

        @Override
        public int getCount() {
            // The count follows the titles array. A new title needs a matching getItem case, or
            // that position returns null.
            return titles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
    }
}
