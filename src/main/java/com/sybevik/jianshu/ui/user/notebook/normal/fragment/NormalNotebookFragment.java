/*
 * Shows one notebook: a header with its title, a linked owner line, a subscriber count and a
 * subscribe button, above a four-tab pager of note lists and members. Arguments are read in
 * onAttach; initViews wires the views and ends in initData, which binds the model and builds the
 * pager. Subscribe and push toggles go through ApiClient callbacks that change the shared notebook
 * model, rebuild the overflow menu and report the notebook to the host activity through
 * setResultNotebook. When openHeader is false the header starts collapsed, and tapping the toolbar
 * avatar or nickname expands it.
 */
package com.sybevik.jianshu.ui.user.notebook.normal.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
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
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sybevik.jianshu.common.base.fragment.BaseJianShuFragment;
import com.sybevik.jianshu.common.util.AssetUtil;
import com.sybevik.jianshu.common.util.DeviceUtils;
import com.sybevik.jianshu.common.util.ToastUtil;
import com.sybevik.jianshu.common.view.rounded_imageview.RoundedImageView;
import com.sybevik.jianshu.common.widget.dialog.LoadingDialog2;
import com.sybevik.jianshu.common.widget.text.LinkMovementHelper;
import com.sybevik.jianshu.base.menu.MenuItemHelper;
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
import com.sybevik.jianshu.ui.user.notebook.normal.EditNoteBookActivity;
import com.sybevik.jianshu.ui.user.notebook.normal.NotebookActivityNew;
import com.sybevik.jianshu.ui.user.userinfo.UserCenterActivity;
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
 * Must be hosted by NotebookActivityNew, because onAttach casts the host activity to that type and
 * the cast throws otherwise.
 */
public class NormalNotebookFragment extends BaseJianShuFragment implements View.OnClickListener {
    /**
     * Shared model that the subscribe and push callbacks change in place; it is also what
     * setResultNotebook hands back to the host, and most methods check it for null.
     */
    private Notebook notebook;
    private NotebookActivityNew activity;
    /**
     * True shows the full header at once; false starts with the header hidden and the toolbar
     * avatar and nickname in its place.
     */
    private boolean openHeader = true;
    private View shareAnchor;
    /**
     * Selects the starting tab: with unread notes the pager stays on tab 0, otherwise initData
     * moves to tab 1.
     */
    private boolean hasUnread;

    private ViewPager viewPager;
    private TabLayout tabLayout;
    private TextView titleView;
    private TextView collectionCountView;
    private TextView subscribeCountView;
    private TextView toolbarNicknameView;
    private RoundedImageView toolbarAvatar;
    private ImageView toolbarMenuIcon;
    private ImageView toolbarDownIcon;
    private View statusHeightView;
    private LinearLayout headerLayout;
    private LinearLayout followLayout;
    private CircularProgressBar followLoadingBar;
    private ViewGroup subscribeContainer;
    private TextView operationText;
    private View rootView;
    /**
     * Created in initViews and dereferenced without a null check by the show and dismiss helpers,
     * so it must exist before they run.
     */
    private LoadingDialog2 subscribeLoadingDialog;
    /**
     * Created lazily by showPushLoading, which is why dismissPushLoading checks it for null.
     */
    private LoadingDialog2 pushLoadingDialog;
    /**
     * Passed unchanged to every note list tab built by the pager adapter.
     */
    private String readNoteFromTag;

    private MoreDialog moreDialog;

    private OverflowMenu overflowMenu;
    /**
     * Snapshot of the signed-in user, taken once in initData; isOwnNotebook and showMoreDialog
     * compare against this copy, not a fresh lookup.
     */
    private UserRB currentUser;

    /**
     * The bundle keys here must match the ones readArguments reads back; creating the fragment any
     * other way leaves getArguments null.
     */
    public static NormalNotebookFragment newInstance(Notebook model, boolean shouldOpenHeader, boolean hasUnread, String readNoteFromTag) {
        Bundle args = new Bundle();
        args.putSerializable("KEY_NOTEBOOK_NORMAL", model);
        args.putBoolean("KEY_NOTEBOOK_OPENHEADER", shouldOpenHeader);
        args.putBoolean("KEY_NOTEBOOK_HASUNREAD", hasUnread);
        args.putString("KEY_NOTEBOOK_READNOTE_FROM_TAG", readNoteFromTag);
        NormalNotebookFragment fragment = new NormalNotebookFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_notebook;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Reading the arguments in onAttach means openHeader and hasUnread are already set when
        // initViews and initData use them.
        readArguments();
        activity = (NotebookActivityNew) getActivity();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Any subscribe spinner left open by a MoreDialog item click is closed each time the
        // fragment resumes.
        dismissSubscribeLoading();
    }

    private void readArguments() {
        Bundle bundle = getArguments();
        notebook = (Notebook) bundle.getSerializable("KEY_NOTEBOOK_NORMAL");
        openHeader = bundle.getBoolean("KEY_NOTEBOOK_OPENHEADER");
        hasUnread = bundle.getBoolean("KEY_NOTEBOOK_HASUNREAD");
        readNoteFromTag = bundle.getString("KEY_NOTEBOOK_READNOTE_FROM_TAG");
    }

    @Override
    protected void initViews(View rootView) {
        super.initViews(rootView);
        toolbarNicknameView = findView(R.id.tv_toolbar_nickname);
        toolbarAvatar = findView(R.id.iv_toolbar_avatar);
        viewPager = findView(R.id.vp);
        tabLayout = findView(R.id.tb_user);
        titleView = findView(R.id.tv_title);
        collectionCountView = findView(R.id.tv_collection_count);
        subscribeCountView = findView(R.id.text_collect_subscribe_count);

        // The toolbar avatar is drawn square and shows a fixed placeholder image, not the owner's
        // picture.
        toolbarAvatar.setOval(false);
        toolbarAvatar.setImageResource(R.drawable.wj_image);
        toolbarMenuIcon = findView(R.id.iv_toolbar_menu);
        headerLayout = findView(R.id.ll_header);
        followLayout = findView(R.id.ll_follow);
        followLoadingBar = findView(R.id.follow_loading);
        subscribeContainer = findView(R.id.container_subscribe);
        operationText = findView(R.id.text_opration);
        this.rootView = findView(R.id.rootView);
        toolbarDownIcon = findView(R.id.iv_toolbar_down);
        statusHeightView = findView(R.id.view_status_height);

        // The down arrow only appears in collapsed mode, hinting that the toolbar can be tapped to
        // expand the header.
        toolbarDownIcon.setVisibility(openHeader ? View.GONE : View.VISIBLE);

        toolbarAvatar.setOnClickListener(this);
        toolbarNicknameView.setOnClickListener(this);
        toolbarMenuIcon.setOnClickListener(this);

        // On API 21-22 the status bar spacer is shown and the bar is tinted to match the theme
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT < 23) {
            statusHeightView.setVisibility(View.VISIBLE);
            ThemeConstants.ThemeEnum theme = PayMethods.getTheme();
            boolean isDayTheme = ThemeConstants.ThemeEnum.DAY.equals(theme);
            activity.getWindow()
                    .setStatusBarColor(getResources().getColor(isDayTheme ? R.color.text_gray_light : R.color.bg_black_light));

        } else if (DeviceUtils.romChecker.isTranslucentStatusSupported()) {
            // Other ROMs that support a translucent status bar also get the spacer, but the
            // window's status bar color is left unchanged.
            statusHeightView.setVisibility(View.VISIBLE);
        } else {
            // Without translucent status support the spacer is removed so the toolbar sits
            // directly below the system bar.
            statusHeightView.setVisibility(View.GONE);
        }

        Toolbar toolbar = findView(R.id.toolbar);
        // The toolbar's navigation button closes the whole host activity, not just this fragment.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });

        toolbarNicknameView.setVisibility(openHeader ? View.GONE : View.VISIBLE);
        toolbarAvatar.setVisibility(openHeader ? View.GONE : View.VISIBLE);
        headerLayout.setVisibility(openHeader ? View.VISIBLE : View.GONE);

        if (!openHeader) {
            toolbarNicknameView.setOnClickListener(this);
            toolbarAvatar.setOnClickListener(this);
        }


        subscribeContainer.setOnClickListener(this);
        subscribeLoadingDialog = new LoadingDialog2(activity);
        // The overflow menu has to exist before initData, because initData calls refreshMenus and
        // that clears the menu straight away.
        initOverflowMenu(toolbarMenuIcon);

        NestedScrollLayout scrollView = findView(R.id.nested_linear);
        observeScroll(scrollView);
        // Runs last, so every view and the overflow menu are ready before data is bound to them.
        initData();
    }

    private void initData() {
        currentUser = AccountManager.getInstance().getUser();
        refreshMenus();
        bindNotebook(notebook);
        // With hasUnread false the pager opens on index 1, the "最新评论" tab; with true it stays on
        // index 0, "最新发布".
        viewPager.setAdapter(new NotebookPagerAdapter(getChildFragmentManager()));
        if (!hasUnread)
            viewPager.setCurrentItem(1);
        // Linked after the adapter is set, so the tabs take their labels from getPageTitle.
        tabLayout.setupWithViewPager(viewPager);
    }

    /**
     * With null data nothing is bound, and the subscribe button keeps its layout defaults.
     */
    private void bindNotebook(Notebook data) {
        if (data != null) {
            toolbarNicknameView.setText(data.name);
            titleView.setText(data.name);
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
            // The owner line is formatted from the nickname and the note count; the span below
            // covers the first nickname.length() characters, so a nickname "abc" makes characters
            // 0 to 3 open the owner's page. This assumes the format string starts with the
            // nickname.
            spannableStringBuilder.append(getString(R.string.collection_owner_info, data.user.nickname, data.notes_count));
            UserSpan span = new UserSpan(activity, data.user.id, "专题");
            spannableStringBuilder.setSpan(span, 0, data.user.nickname.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Appended to whatever text the view already holds, so the line appears once only
            // because bindNotebook runs once here.
            collectionCountView.append(spannableStringBuilder);
            collectionCountView.setMovementMethod(LinkMovementHelper.getInstance());
            subscribeCountView.setText(String.valueOf(data.subscribers_count));
            updateSubscribeState();
        }
    }

    /**
     * Reads the notebook field directly and is reached only through bindNotebook after its null
     * check.
     */
    private void updateSubscribeState() {
        followLayout.setVisibility(View.VISIBLE);
        followLoadingBar.setVisibility(View.GONE);
        subscribeContainer.setSelected(notebook.is_subscribing);
        if (notebook.is_subscribing) {
            operationText.setText(R.string.yi_guan_zhu);
        } else {
            operationText.setText(R.string.guan_zhu);
        }
    }

    /**
     * Updates the model when present and the two title views in any case, then republishes the
     * result so the host receives the new name.
     */
    public void updateNotebookName(String newNoteBookName) {
        if (notebook != null)
            notebook.name = newNoteBookName;
        toolbarNicknameView.setText(newNoteBookName);
        titleView.setText(newNoteBookName);
        setResultNotebook();
    }

    private void initOverflowMenu(View anchorView) {
        overflowMenu = new OverflowMenu(activity, anchorView);
        overflowMenu.setOnMenuItemClickedListener(new MenuItemClickListener());
    }

    /**
     * Rebuilds the menu from scratch in this order: push toggle, edit, share. For example, a
     * subscribed notebook owned by someone else with push on gets "set push disabled" then share,
     * while the owner gets edit then share.
     */
    public void refreshMenus() {
        overflowMenu.clearMenus();

        // The push toggle is offered only to subscribers who do not own the notebook; its label
        // shows the action opposite to the current push state.
        if (!isOwnNotebook() && isSubscribed()) {
            MenuItemHelper.MenuItem2 pushMenu;
            if (isPushEnabled()) {
                pushMenu = new MenuItemHelper.MenuItem2(R.string.set_push_disabled, R.id.menu_set_push_disable);
            } else {
                pushMenu = new MenuItemHelper.MenuItem2(R.string.set_push_enabled, R.id.menu_set_push_enabled);
            }
            overflowMenu.addMenu(pushMenu);
        }

        if (isOwnNotebook()) {
            MenuItemHelper.MenuItem2 editMenu = new MenuItemHelper.MenuItem2(R.string.action_edit, R.id.menu_edit);
            overflowMenu.addMenu(editMenu);
        }
        MenuItemHelper.MenuItem2 menu = new MenuItemHelper.MenuItem2(R.string.share_note_book, R.id.menu_share);
        overflowMenu.addMenu(menu);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.container_subscribe:
                if (notebook == null) {
                    return;
                }
                // INVISIBLE rather than GONE keeps the button's space while the spinner runs.
                // Both views are restored once the request completes, whatever the outcome.
                followLayout.setVisibility(View.INVISIBLE);
                followLoadingBar.setVisibility(View.VISIBLE);
                // Captured before the request because updateSubscription rewrites
                // notebook.is_subscribing, and the callback still needs to know which action was
                // sent.
                final boolean isSubscribe = notebook.is_subscribing;
                ApiCallback subscribeCallback = new HttpCallback<NovelOrNoteBookSubscribeRB>() {
                    @Override
                    public void onSuccess(NovelOrNoteBookSubscribeRB model) {
                        // The host's result is refreshed on every successful toggle, so closing
                        // the screen reports the latest state.
                        setResultNotebook();
                        if (!isSubscribe) {
                            Analytics.onEvent(activity, "subscribe_notebook", notebook.name + "_" + notebook.id);
                        } else {
                            Analytics.onEvent(activity, "unsubscribe_notebook", notebook.name + "_" + notebook.id);
                        }
                        // The server's subscription flag and count replace the local values rather
                        // than adjusting them by one.
                        updateSubscription(model.is_subscribed, model.count);

                        //fresh subscribe state in users page
                        FollowChangedEvent event = new FollowChangedEvent();
                        // Other screens listening on the event bus receive the notebook id and its
                        // new followed state.
                        event.targetId = notebook.id;
                        event.followed = model.is_subscribed;
                        EventBus.getInstance().post(event);

                    }

                    @Override
                    public void onCompleted() {
                        // Runs whatever the outcome, putting back the button hidden when the
                        // request started.
                        followLayout.setVisibility(View.VISIBLE);
                        followLoadingBar.setVisibility(View.GONE);
                    }
                };
                // A true flag means the user is already subscribed, so the tap unsubscribes; the
                // numeric id is sent as a string.
                if (isSubscribe) {
                    ApiClient.getInstance().unsubscribeNotebook(notebook.id + "", subscribeCallback);
                } else {
                    ApiClient.getInstance().subscribeNotebook(notebook.id + "", subscribeCallback);
                }

                break;
            case R.id.iv_toolbar_avatar:
            case R.id.tv_toolbar_nickname:
                // Expanding the header hides the toolbar avatar, nickname and arrow together.
                headerLayout.setVisibility(View.VISIBLE);
                toolbarAvatar.setVisibility(View.GONE);
                toolbarNicknameView.setVisibility(View.GONE);
                toolbarDownIcon.setVisibility(View.GONE);

                // Nothing shown here makes these clickable again, so the header stays expanded for
                // the life of the fragment.
                toolbarNicknameView.setClickable(false);
                toolbarAvatar.setClickable(false);
                break;
            case R.id.iv_toolbar_menu:
                overflowMenu.show();
                break;
            default:
                break;
        }
    }

    /**
     * Each call overwrites the previous result; the type marker accompanies the notebook in the
     * returned Intent.
     */
    public void setResultNotebook() {
        Intent intent = new Intent();
        intent.putExtra("key_data", notebook);
        intent.putExtra("KEY_RESULT_PARAMS_NOTEBOOK_TYPE", "KEY_RESULT_PARAMS_NOTEBOOK_TYPE_NOTE");
        activity.setResult(Activity.RESULT_OK, intent);
    }

    /**
     * Applies a completed subscribe or unsubscribe to the model and views, and may offer to turn
     * on push.
     */
    private void updateSubscription(boolean is_subscribed, int count) {
        followLayout.setVisibility(View.VISIBLE);
        followLoadingBar.setVisibility(View.GONE);
        // The push prompt appears only after subscribing, when push is still off for this
        // notebook, the app allows the dialog and it has not been shown before.
        if (is_subscribed && !notebook.enable_subscription_push && PayMethods.canShowPushDialog(activity) && !PayMethods.isPushDialogShown(activity)) {
            final EnableSomethingPushDialog dialog = new EnableSomethingPushDialog(activity);
            dialog.setOnEnablePushListener(new EnableSomethingPushDialog.OnEnablePushListener() {
                @Override
                public void onEnablePush() {
                    // Accepting starts a real push request through setPushEnabled, with its own
                    // loading dialog.
                    setPushEnabled(true);
                }
            });
            dialog.show();
        }
        // The model is updated after the dialog is created but before any acceptance, so a later
        // push toggle sees the new subscription state.
        notebook.is_subscribing = is_subscribed;
        notebook.subscribers_count = count;

        subscribeCountView.setText(String.valueOf(notebook.subscribers_count));
        subscribeContainer.setSelected(is_subscribed);
        if (is_subscribed) {
            operationText.setText(R.string.yi_guan_zhu);
        } else {
            operationText.setText(R.string.guan_zhu);
        }
        // Unsubscribing clears the local push flag without a network call, so the menu no longer
        // offers a push toggle.
        if (!is_subscribed) {
            notebook.enable_subscription_push = false;
        }
        // Rebuilt last because the push entry depends on both fields changed above.
        refreshMenus();
    }

    /**
     * Only the open-header layout listens: once scrolled past the dp2px(120) threshold, the
     * toolbar nickname appears; at or below it, the nickname becomes INVISIBLE, keeping its space.
     */
    private void observeScroll(NestedScrollLayout scrollView) {
        if (openHeader) {
            final int showTitleHeight = AssetUtil.dp2px(120.0F);
            Logger.e("showTitleHeight", "___" + showTitleHeight);
            scrollView.getViewTreeObserver()
                    .addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
                        @Override
                        public void onScrollChanged() {
                            int scrollY = scrollView.getScrollY();
                            Logger.e("scrollY_____", "___" + scrollY);
                            toolbarNicknameView.setVisibility(scrollY > showTitleHeight ? View.VISIBLE : View.INVISIBLE);
                        }
                    });
        }
    }

    /**
     * The dialog is built on the first call only, so the avatar, ownership flag and notebook
     * reference it receives are those of that first call. Later calls reuse it and toggle between
     * showing and dismissing it.
     */
    private void showMoreDialog(View v) {
        if ((notebook == null)) {
            ToastUtil.show(activity, "文集信息不能为空", Toast.LENGTH_LONG);
            return;
        }
        String mUserAvater = "";
        boolean isOneself = isOwnNotebook();
        if (isOneself) {
            // The owner sees their own account avatar, others see the notebook owner's avatar, and
            // with no owner data the value stays an empty string.
            mUserAvater = currentUser.getAvatar();
        } else if (notebook.user != null) {
            mUserAvater = notebook.user.avatar;
        }
        if (this.moreDialog == null) {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("fromNotebookActivty", true);
            params.put("notebook", notebook);
            params.put("avatar", mUserAvater);
            params.put("oneself", isOneself);
            this.moreDialog = new MoreDialog(activity, this, params, "专题");
            moreDialog.setOnPopupActionListener(new MoreDialog.OnPopupActionListener() {
                @Override
                public void onAction() {
                    dismissSubscribeLoading();
                }
            });
        }

        if (moreDialog.isShowing()) {
            moreDialog.dismiss();
        } else {
            moreDialog.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
        }
        // Set again on every call; tapping any dialog item shows the subscribe spinner, which
        // onAction or onResume later closes.
        moreDialog.setOnItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSubscribeLoading();
            }

        });
    }

    /**
     * False whenever the user, notebook or owner is missing; otherwise it compares ids.
     */
    private boolean isOwnNotebook() {
        return currentUser != null && notebook != null
                && notebook.user != null && currentUser.id == notebook.user.id;
    }

    private boolean isSubscribed() {
        return (notebook != null && notebook.is_subscribing);
    }

    private boolean isPushEnabled() {
        return (notebook != null) && notebook.enable_subscription_push;
    }

    /**
     * Builds the reader id from the notebook id, so id 42 with enable true sends "42:notebook" and
     * "on". The local flag and the menu change only on success, while the spinner closes in
     * onCompleted whatever the outcome.
     */
    public void setPushEnabled(final boolean enable) {
        showPushLoading();
        String reader_id = notebook.id + ":notebook";
        ApiClient.getInstance().switchPush(reader_id, enable ? "on" : "off", new HttpCallback<BaseResponData>() {

            @Override
            public void onSuccess(BaseResponData model) {
                notebook.enable_subscription_push = enable;
                refreshMenus();
                ToastUtil.show(activity, enable ? R.string.push_open : R.string.push_close, Toast.LENGTH_SHORT);
            }

            @Override
            public void onCompleted() {
                dismissPushLoading();
            }
        });
    }

    private void dismissPushLoading() {
        if (pushLoadingDialog != null && pushLoadingDialog.isShowing()) {
            pushLoadingDialog.dismiss();
        }
    }

    private void dismissSubscribeLoading() {
        if (subscribeLoadingDialog.isShowing())
            subscribeLoadingDialog.dismiss();
    }

    private void showSubscribeLoading() {
        if (!subscribeLoadingDialog.isShowing())
            subscribeLoadingDialog.show();
    }

    private void showPushLoading() {
        if (pushLoadingDialog == null) {
            pushLoadingDialog = new LoadingDialog2(activity);
        }
        if (!pushLoadingDialog.isShowing()) {
            pushLoadingDialog.show();
        }
    }

    /**
     * Link on the owner's nickname: a tap opens that user's center page with the given label,
     * drawn in a fixed blue without underline.
     */
    private class UserSpan extends ClickableSpan {
        private Activity activity;
        private long userId;
        private String label;

        UserSpan(Activity activity, long userId, String label) {
            super();
            this.activity = activity;
            this.userId = userId;
            this.label = label;
        }

        @Override
        public void onClick(View widget) {
            UserCenterActivity.launch(activity, userId + "", label);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(activity.getResources().getColor(R.color.color_3194d0));    // 设置文字颜色
            ds.setUnderlineText(false);      // 设置下划线
        }
    }

    /**
     * Four fixed tabs; positions 0, 1 and 2 are note lists created with type codes 2, 4 and 1, and
     * position 3 is the members fragment.
     */
    private class NotebookPagerAdapter extends FragmentPagerAdapter {
        private String[] titles = new String[]{"最新发布", "最新评论", "目录", "成员"};
        private NotebookMoreFragment moreFragment;
        private boolean isOwner;

        public NotebookPagerAdapter(FragmentManager fm) {
            super(fm);
            // Computed once at construction, and true only when the signed-in user id equals the
            // owner id; when someone is signed in, notebook.user must not be null here.
            if (notebook != null && AccountManager.getInstance().getUser() != null)
                isOwner = !(AccountManager.getInstance().getUserId() != notebook.user.id);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            switch (position) {
                case 0:
                    fragment = NoteListFragmentInternal.newInstance(notebook.id, 2,
                            isOwner, readNoteFromTag);
                    break;
                case 1:
                    fragment = NoteListFragmentInternal.newInstance(notebook.id, 4,
                            isOwner, readNoteFromTag);
                    break;
                case 2:
                    fragment = NoteListFragmentInternal.newInstance(notebook.id, 1,
                            isOwner, readNoteFromTag);
                    break;
                case 3:
                    // Cached so setData runs only once even if the pager asks for this position
                    // again.
                    if (moreFragment == null) {
                        moreFragment = NotebookMoreFragment.newInstance();
                        moreFragment.setData(notebook.id + "", notebook.user);
                    }
                    fragment = moreFragment;
                    break;
            }
            // Positions outside 0 to 3 would return null, but getCount limits the pager to four.
            return fragment;
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
    }

    /**
     * Dispatches overflow menu choices; the menu is dismissed after every click, including unknown
     * ids.
     */
    private class MenuItemClickListener implements MenuItemHelper.OnMenuItemClickedListener {
        @Override
        public void onMenuItemClicked(int viewId, View view) {
            switch (viewId) {
                case R.id.menu_share:
                    // Records a share analytics event typed as "文集" before opening the more
                    // dialog.
                    HashMap<String, String> shareParams = AnalyticsParams.buildTypeParams("文集");
                    Analytics.onEvent(activity, "share", shareParams);
                    showMoreDialog(shareAnchor);
                    break;
                case R.id.menu_set_push_enabled:
                    setPushEnabled(true);
                    break;
                case R.id.menu_set_push_disable:
                    setPushEnabled(false);
                    break;
                case R.id.menu_edit:
                    if (notebook != null) {
                        // Opens the editor with request code 10, passing the current id and name.
                        EditNoteBookActivity.start(activity, 10, notebook.id, notebook.name);
                    }
                    break;
                default:
                    break;
            }
            overflowMenu.dismiss();
        }
    }

}
