/*
 * Shows one user's notes in three tabs and offers per-user actions from an overflow menu. onCreate
 * takes the user id from saved state when the activity is recreated, otherwise from the launching
 * intent. It builds a three-page adapter whose pages list that user's notes in different sort
 * orders, then starts loadUser. When the user loads, the header is filled and refreshMenu builds
 * the menu from the user's push and block flags. The push and block actions change those flags on
 * the same user object and call refreshMenu again, and the progress dialog shown for a share tap
 * is closed on the next onResume.
 */
package com.sybevik.jianshu.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import com.google.android.material.tabs.TabLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import android.support.v4.app.t;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.viewpager.widget.ViewPager;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatCheckBox;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.sybevik.jianshu.BaseActivity2;
import com.sybevik.jianshu.JSMainApplication;
import com.sybevik.jianshu.api.callback.ApiCallback2;
import com.sybevik.jianshu.api.client.ApiClient;
import com.sybevik.jianshu.base.dialog.DialogCallbacks;
import com.sybevik.jianshu.base.dialog.SimpleDialog;
import com.sybevik.jianshu.base.menu.MenuItemHelper;
import com.sybevik.jianshu.common.util.DimenUtil;
import com.sybevik.jianshu.entity.BaseResponData;
import com.sybevik.jianshu.entity.Note;
import com.sybevik.jianshu.entity.PushEnableEntity;
import com.sybevik.jianshu.entity.UserRB;
import com.sybevik.jianshu.network.ApiErrorListener;
import com.sybevik.jianshu.network.ApiRequest;
import com.sybevik.jianshu.network.BlockHelper;
import com.sybevik.jianshu.network.ReportHelper;
import com.sybevik.jianshu.network.UserInfoLoader;
import com.sybevik.jianshu.session.NotebookActionPopup;
import com.sybevik.jianshu.notebook.framgent.NoteListFragment;
import com.sybevik.jianshu.util.Analytics;
import com.sybevik.jianshu.util.ApiUrls;
import com.sybevik.jianshu.util.CommentDraftStore;
import com.sybevik.jianshu.util.EditorSettings;
import com.sybevik.jianshu.util.ImageLoader;
import com.sybevik.jianshu.util.ImageUrlUtils;
import com.sybevik.jianshu.util.KeyboardUtils;
import com.sybevik.jianshu.util.LogUtil;
import com.sybevik.jianshu.util.NetworkUtil;
import com.sybevik.jianshu.util.ReadModeUtils;
import com.sybevik.jianshu.util.ToastUtil;
import com.sybevik.jianshu.util.VolleyHelper;
import com.sybevik.jianshu.view.dialog.ConfirmDialog;
import com.sybevik.jianshu.view.rounded_imageview.RoundedImageView;
import com.sybevik.jianshu.widget.OverflowMenu;
import com.sybevik.jianshu.widget.TitlebarFragment;
import com.sybevik.jianshu.widget.dialogs.MyProgressDialog;
import com.google.gson.Gson;
import com.obrovan.haruki.R;

import java.util.HashMap;
import java.util.Map;

public class UserPushingDetailActivity extends BaseActivity2 {

    /**
     * Refers to this activity itself; it is passed to the loaders and its hash code tags the push
     * request.
     */
    private Context context = this;

    /**
     * Stays null until loadUser succeeds. While it is null, isPushEnabled and isBlocking report
     * false and the jump methods do nothing.
     */
    private UserRB user;

    /**
     * Read from the "user_id" saved-state key on recreation, and from the "userId" intent extra
     * otherwise.
     */
    private String userId;

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private NoteListPagerAdapter pagerAdapter;

    private NoteListFragment sharedFragment; //最新发布
    private NoteListFragment commentedFragment; //最新评论
    private NoteListFragment likedFragment; //热门

    private String readNoteFrom;

    /**
     * Set from the "is_from_short_cut" extra; here it only decides whether the desktop-open
     * analytics event is sent.
     */
    private boolean isFromShortcut = false;
    private View moreIconView;
    private OverflowMenu overflowMenu;
    private NotebookActionPopup sharePopup;
    private MyProgressDialog progressDialog;
    /**
     * Assigned only when the shortcut reminder dialog builds its view.
     */
    private AppCompatCheckBox shortcutCheckBox;

    /**
     * Puts the extras under the keys that onCreate reads. Passing hasUnread as false makes the
     * pager open on the second tab instead of the first.
     */
    public static void start(Context context, String userId, String userName, String readNoteFromTag, boolean hasUnread){
        Intent intent = new Intent(context, UserPushingDetailActivity.class);
        intent.putExtra("userId", userId);
        intent.putExtra("userName", userName);
        intent.putExtra("hasUnread",hasUnread);
        intent.putExtra("read_note_from", readNoteFromTag);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_user_pushing_detail);

        viewPager = (ViewPager) findViewById(R.id.vp);
        // Saved state wins so the id survives recreation; onSaveInstanceState writes it under
        // "user_id" when it is not empty.
        if (savedInstanceState != null) {
            userId = savedInstanceState.getString("user_id");
        } else {
            userId = getIntent().getStringExtra("userId");
        }

        // Must be read before the adapter is built, because every page fragment is created with
        // this value.
        readNoteFrom = getIntent().getStringExtra("read_note_from");
        isFromShortcut = getIntent().getBooleanExtra("is_from_short_cut", false);
        if (isFromShortcut){
            Analytics.onEvent(this, "open_user_from_desktop");
        }
        setTitleFromIntent();
        // The adapter works out its own isSelf once, in its constructor, from this same userId.
        pagerAdapter = new NoteListPagerAdapter(getSupportFragmentManager(), userId);
        viewPager.setAdapter(pagerAdapter);
        // The default is true, so a missing extra keeps the first tab. Only an explicit false
        // selects index 1, the latest-comments page.
        if (!getIntent().getBooleanExtra("hasUnread",true)){
            viewPager.setCurrentItem(1);
        }
        tabLayout = (TabLayout) findViewById(R.id.tb_user);
        tabLayout.setupWithViewPager(viewPager);
        // Creates overflowMenu before loadUser runs, because the load callback calls refreshMenu,
        // which writes into that menu.
        setupTitlebar();
        loadUser();
        progressDialog = new MyProgressDialog(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Closes the progress dialog that a share tap opened, once the user returns to this
        // screen.
        dismissProgress();
    }

    private void setTitleFromIntent() {
        String middleTitle = getIntent().getStringExtra("userName");
        setTitle(middleTitle);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // A null or empty id is not saved. Bundle.getString then returns null on recreation, and
        // loadUser skips loading.
        if (!TextUtils.isEmpty(userId)) {
            outState.putString("user_id", userId);
        }
    }

    private void setupTitlebar() {
        // The returned icon view is the anchor the overflow menu shows from.
        moreIconView = titlebar.addIconMenu(R.drawable.zw_icon_more, R.id.menu_more);
        overflowMenu = new OverflowMenu(this, moreIconView);
        overflowMenu.setOnMenuItemClickedListener(new MenuClickListener());
        titlebar.setOnTitlebarClickListener(new TitlebarFragment.OnTitlebarClickListener() {

            @Override
            public boolean onClick(View view) {
                return false;
            }

            @Override
            public void onMenuClick(View view, int menuID) {
                // Only the more icon is handled. Nothing is added to overflowMenu until
                // refreshMenu first runs after a successful load.
                switch (menuID) {
                    case R.id.menu_more:
                        overflowMenu.show();
                        break;
                }
            }
        });

    }

    /**
     * Clears the menu and rebuilds it from the current user flags, in this order: push toggle,
     * optional desktop shortcut, share, report, then block or unblock. For example, a user with
     * push on and no block yields push-disable, shortcut, share, report and block.
     */
    private void refreshMenu() {
        overflowMenu.clearMenus();
        MenuItemHelper.MenuItem2 menuItem;
        if (isPushEnabled()) {
            menuItem = new MenuItemHelper.MenuItem2(R.string.set_push_disabled, R.id.menu_set_push_disable);
        } else {
            menuItem = new MenuItemHelper.MenuItem2(R.string.set_push_enabled, R.id.menu_set_push_enabled);
        }
        overflowMenu.addMenu(menuItem);
        // The shortcut entry is left out whenever KeyboardUtils reports shortcut menus as
        // disabled.
        if (!KeyboardUtils.isShortcutMenuDisabled()) {
            MenuItemHelper.MenuItem2 menuItem1 = new MenuItemHelper.MenuItem2(R.string.add_to_desktop, R.id.menu_short_cut);
            overflowMenu.addMenu(menuItem1);
        }

        MenuItemHelper.MenuItem2 menuItem1 = new MenuItemHelper.MenuItem2(R.string.fen_xiang_yong_hu, R.id.menu_share);
        overflowMenu.addMenu(menuItem1);
        MenuItemHelper.MenuItem2 menuItem2 = new MenuItemHelper.MenuItem2(R.string.ju_bao_yong_hu, R.id.menu_report);
        overflowMenu.addMenu(menuItem2);
        if (isBlocking()) {
            MenuItemHelper.MenuItem2 menuItem3 = new MenuItemHelper.MenuItem2(R.string.jie_chu_hei_ming_dan, R.id.menu_unblock);
            overflowMenu.addMenu(menuItem3);
        } else {
            MenuItemHelper.MenuItem2 menuItem3 = new MenuItemHelper.MenuItem2(R.string.jia_ru_hei_ming_dan, R.id.menu_block);
            overflowMenu.addMenu(menuItem3);
        }
    }

    /**
     * Creates a desktop shortcut that opens this user's page with the given bitmap as its icon.
     * When the stored reminder flag is set and shortcut permission is needed, it first asks for a
     * reminder dialog. The shortcut call below runs straight after that request and does not wait
     * for a button.
     */
    private void shareUserWithBitmap(Bitmap bitmap) {
        if (CommentDraftStore.shouldShowShortcutReminder(this) && KeyboardUtils.needsShortcutPermission()) {
            ConfirmDialog.showWithLayout(this, getString(R.string.warm_prompt), R.layout.dialog_checkout,
                    getString(R.string.goto_setting), getString(R.string.qu_xiao), new ConfirmDialog.DialogViewCallback() {
                        @Override
                        public void onViewCreated(View view) {
                            TextView tvMsg = (TextView) view.findViewById(R.id.tv_msg);
                            tvMsg.setText(getString(R.string.create_edit_shortcut_reminder));
                            shortcutCheckBox = (AppCompatCheckBox) view.findViewById(R.id.checkbox);
                            // The reminder flag is cleared as soon as the dialog view exists, so
                            // by default it appears only once. The checkbox then stores the
                            // opposite of its checked state: checked means no more reminders, and
                            // unchecked turns them back on.
                            CommentDraftStore.setShortcutReminder(UserPushingDetailActivity.this, false);
                            shortcutCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                @Override
                                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                    CommentDraftStore.setShortcutReminder(UserPushingDetailActivity.this, !isChecked);
                                }
                            });
                        }
                    }, new ConfirmDialog.DialogCallback() {
                        @Override
                        public void onDialogShown(AlertDialog dialog) {
                            // Setting a listener directly on the positive button replaces
                            // AlertDialog's default handler. Tapping it opens the shortcut
                            // settings without closing the dialog.
                            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    KeyboardUtils.openShortcutSettings(UserPushingDetailActivity.this);
                                }
                            });
                        }
                    }, new ConfirmDialog.OnCancelListener() {
                        @Override
                        public void onCancel() {
                        }
                    });
        }
        // Reads user.id and nickname. The only caller, the shortcut menu case, has already checked
        // that user is non-null.
        KeyboardUtils.createUserShortcut(this, UserPushingDetailActivity.class, ReadModeUtils.PageSource.USER, String.valueOf(user.id), user.nickname, bitmap);
        Analytics.onClickEvent(this, "用户页右上角", "用户");
    }

    /**
     * isSelf is always passed as false here. With an empty userId nothing is requested, so user
     * stays null and the menu stays empty.
     */
    private void loadUser() {
        boolean isSelf = false;
        if (!TextUtils.isEmpty(userId)) {
            UserInfoLoader.load(this, context, userId, isSelf, new UserInfoLoader.UserInfoCallback() {
                @Override
                public void onSuccess(UserRB user) {
                    // The response can arrive after the activity is destroyed; returning early
                    // keeps the callback away from views that no longer exist.
                    if (isDestroyed()) {
                        return;
                    }
                    if (user == null) {
                        showLoadFailed();
                        return;
                    }
                    UserPushingDetailActivity.this.user = user;
                    if (UserPushingDetailActivity.this.user != null) {
                        showUserInfo(UserPushingDetailActivity.this.user);
                    }
                    // Rebuilds the menu only after user is set, since every flag the menu reads
                    // comes from it.
                    refreshMenu();
                }

                @Override
                public void onError(VolleyError error) {
                    if (isDestroyed()) {
                        return;
                    }
                    showLoadFailed();
                    try {
                        // Only a 404 status opens the dialog. Confirming unfollows the id, and
                        // unfollowUser then finishes the activity; cancelling finishes at once.
                        // Any other status, or an error with no network response (the caught
                        // NullPointerException), leaves just the failed state showing.
                        if (error.networkResponse.statusCode == 404) {
                            ConfirmDialog.show(UserPushingDetailActivity.this, null, getString(R.string.logout_user_reminder_message), getString(R.string.que_ding), getString(R.string.qu_xiao),
                                    new ConfirmDialog.OnConfirmListener() {
                                        @Override
                                        public void onConfirm() {
                                            unfollowUser(userId);
                                        }
                                    }, new ConfirmDialog.OnCancelListener() {
                                        @Override
                                        public void onCancel() {
                                            UserPushingDetailActivity.this.finish();
                                        }
                                    });
                        }
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                }

            });

        }

    }

    /**
     * When offline it only shows a toast and the activity stays open. When online, the activity
     * finishes whether the follow change succeeds or fails.
     */
    private void unfollowUser(final String userId) {
        if (!NetworkUtil.isNetworkConnected()) {
            ToastUtil.showToast(JSMainApplication.getInstance(), R.string.network_not_connected, 2000);
        } else {
            ApiClient.getInstance().changeFollow(userId, false, new ApiCallback2<BaseResponData>() {
                @Override
                public void onFailure() {
                    UserPushingDetailActivity.this.finish();
                }

                @Override
                public void onSuccess(BaseResponData model) {
                    if (LogUtil.isDebug()) {
                        LogUtil.debug("UserPushingDetailActivity_", "unfollow.. isSuccess :" + model.message);
                    }
                    Analytics.onFollowEvent(JSMainApplication.getAppContext(), null, false);
                    // Long.valueOf needs a numeric id string; "42" gives 42L, while a non-numeric
                    // id would throw NumberFormatException here.
                    notifyFollowChanged(false, Long.valueOf(userId).longValue());
                    UserPushingDetailActivity.this.finish();
                }
            });
        }
    }

    /**
     * Fills the header with the avatar, the nickname and one stats line built from three counters
     * on the user.
     */
    private void showUserInfo(UserRB user) {
        loadAvatar(user.getAvatar());

        TextView tvName = (TextView) findViewById(R.id.tv_name);
        tvName.setText(user.getNickname());

        TextView tvDesc = (TextView) findViewById(R.id.tv_desc);
        // Followers, notes and likes received, in that order. For example, counts of 12, 3 and 40
        // give "12人关注 • 3篇文章 • 获得40个喜欢".
        String fmtDesc = String.format("%1$s人关注 • %2$s篇文章 • 获得%3$s个喜欢",
                String.valueOf(user.followers_count),
                String.valueOf(user.notes_count),
                String.valueOf(user.total_likes_received));
        tvDesc.setText(fmtDesc);
    }

    private void loadAvatar(String url) {
        // 40dp in pixels, used for both sides; on a screen density of 3 that is 120, so the
        // resized URL asks for 120 by 120.
        int picSize = DimenUtil.dp2px(this, 40);

        url = ImageUrlUtils.getResizedUrl(url, picSize, picSize);

        RoundedImageView imageView = (RoundedImageView) findViewById(R.id.avatar);
        ImageView ivAvatarGif = (ImageView) findViewById(R.id.avatar_gif);
        // Both the static avatar view and the separate GIF view are handed over, and ImageLoader
        // decides how to show the image.
        ImageLoader.displayAvatar(this.context, ivAvatarGif, imageView, url);
    }

    /**
     * Does nothing until the user has loaded. The chat screen receives a new UserRB that holds
     * only the id, avatar and nickname.
     */
    public void jumpToChat(View v) {
        if (user != null) {
            UserRB user = new UserRB();
            user.id = this.user.id;
            user.avatar = this.user.getAvatar();
            user.nickname = this.user.getNickname();
            ChatMessagesActivity.start(this, user);
        }

    }

    public void jumpToUserCenter(View v) {
        if (user != null) {
            UserCenterActivity.start(this, String.valueOf(user.id));
        }
    }

    private boolean isPushEnabled() {
        return user != null && user.enable_subscription_push;
    }

    private boolean isBlocking() {
        return user != null && user.is_blocking_user;
    }

    private void setPushEnabled(final boolean enable) {
        // The push switch is keyed by the user id with a ":user" suffix; user id 42 gives
        // "42:user".
        String id = user.id + ":user";
        String url = ApiUrls.getPushSwitchUrl(id);
        // Sends a PUT with the form field switch_to set to "on" or "off". A successful response
        // flips the local flag, shows the server message and rebuilds the menu. Any exception
        // while parsing or applying the response leaves the flag and menu as they were.
        ApiRequest request = new ApiRequest(Request.Method.PUT, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String json) {
                try {
                    PushEnableEntity entity = new Gson().fromJson(json, PushEnableEntity.class);
                    user.enable_subscription_push = !user.enable_subscription_push;
                    ToastUtil.showTextToast(UserPushingDetailActivity.this, entity.message, 0);
                    refreshMenu();
                } catch (Exception e) {
                }

            }
        }, new ApiErrorListener(false)) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("switch_to", enable ? "on" : "off");
                return params;
            }
        };

        request.setRequestCallback(new ApiRequest.RequestCallback() {
            @Override
            public void onResult(boolean isSuccess) {
            }
        });

        // Requests sent from this activity share one tag, the activity's hash code, so the queue
        // can group them.
        request.setTag(context.hashCode());

        RequestQueue mQueue = VolleyHelper.getRequestQueue(this);
        mQueue.add(request);
        mQueue.start();
    }

    /**
     * Used when app-wide notifications are off. Confirming switches them on in the stored
     * settings, then sends the request to turn on push for this user.
     */
    public void showEnablePushDialog() {
        final SimpleDialog dialog = new SimpleDialog(this);
        dialog.setMessage("您已关闭简书的关注更新推送,打开后才能收到TA的更新消息,现在打开?");
        dialog.setConfirmCallback(new DialogCallbacks.ConfirmCallback() {
            @Override
            public void onConfirm(View v) {
                EditorSettings.setNotificationEnabled(UserPushingDetailActivity.this, true);
                setPushEnabled(true);
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Branches on the current block flag. Both callbacks write back the state that BlockHelper
     * reports, then rebuild the menu so the block and unblock entry matches it.
     */
    private void toggleBlock() {
        if (user.is_blocking_user) {
            BlockHelper.unblock(this, user.is_blocking_user, user.id, this, new BlockHelper.BlockCallback() {
                @Override
                public void onBlockChanged(boolean isBlocking) {
                    user.is_blocking_user = isBlocking;
                    refreshMenu();
                }
            });
        } else {
            BlockHelper.block(this, user.is_blocking_user, user.id, this, new BlockHelper.BlockCallback() {
                @Override
                public void onBlockChanged(boolean isBlocking) {
                    user.is_blocking_user = isBlocking;
                    refreshMenu();
                }
            });
        }
    }

    /**
     * Serves the three note lists. Each fragment is kept in an activity field, so asking again for
     * the same position returns the same instance.
     */
    private class NoteListPagerAdapter extends t {

        /**
         * Index i is the tab title for position i; the order must match the cases in the switch
         * below.
         */
        String[] titles = {"最新发布", "最新评论", "热门"};

        private String userId;

        private boolean isSelf;

        public NoteListPagerAdapter(FragmentManager fm, String userId) {
            super(fm);
            // Compares ids as strings: a current user id of 42 and a userId of "42" give true. A
            // null userId gives false.
            isSelf = (JSMainApplication.getInstance().getCurrentUser().id + "").equals(userId);
            this.userId = userId;
        }

        /**
         * Creates each page's fragment on first request and then reuses it. Pages 0, 1 and 2 sort
         * the user's notes by shared_at, comment_updated_at and likes_count. Any other position
         * returns null.
         */
        @Override
        public Fragment a(int position) {
            NoteListFragment fragment = null;
            switch (position) {
                case 0:
                    if (sharedFragment == null) {
                        sharedFragment = NoteListFragment.newInstanceWithLongPress(readNoteFrom, isSelf);
                        sharedFragment.setConfig(new NoteListFragment.RequestUrlProvider() {
                            @Override
                            public String getUrl() {
                                // The first page and every later page both use a size of 15, so
                                // page numbers stay aligned with what has already loaded.
                                return ApiUrls.getUserNotesUrl(userId, 1, 15, "shared_at");
                            }

                            @Override
                            public String getPageUrl(int page, Note endNote) {
                                return ApiUrls.getUserNotesUrl(userId, page, 15, "shared_at");
                            }

                            @Override
                            public String getUrlForNote(Note firstNote) {
                                // An empty string is returned because this provider has no URL for
                                // a single note.
                                return "";
                            }
                        }, NoteListFragment.PageType.PAGE);
                    }
                    fragment = sharedFragment;
                    break;
                case 1:
                    if (commentedFragment == null) {
                        commentedFragment = NoteListFragment.newInstanceWithLongPress(readNoteFrom, isSelf);
                        commentedFragment.setConfig(new NoteListFragment.RequestUrlProvider() {
                            @Override
                            public String getUrl() {
                                return ApiUrls.getUserNotesUrl(userId, 1, 15, "comment_updated_at");
                            }

                            @Override
                            public String getPageUrl(int page, Note endNote) {
                                return ApiUrls.getUserNotesUrl(userId, page, 15,"comment_updated_at");
                            }

                            @Override
                            public String getUrlForNote(Note firstNote) {
                                return "";
                            }
                        }, NoteListFragment.PageType.PAGE);
                    }
                    fragment = commentedFragment;
                    break;
                case 2:
                    if (likedFragment == null) {
                        likedFragment = NoteListFragment.newInstanceWithLongPress(readNoteFrom, isSelf);
                        likedFragment.setConfig(new NoteListFragment.RequestUrlProvider() {
                            @Override
                            public String getUrl() {
                                return ApiUrls.getUserNotesUrl(userId, 1, 15, "likes_count");
                            }

                            @Override
                            public String getPageUrl(int page, Note endNote) {
                                return ApiUrls.getUserNotesUrl(userId, page, 15, "likes_count");
                            }

                            @Override
                            public String getUrlForNote(Note firstNote) {
                                return "";
                            }
                        }, NoteListFragment.PageType.PAGE);
                    }
                    fragment = likedFragment;
                    break;
                default:
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // Must stay equal to the length of titles and the number of switch cases, because
            // getPageTitle indexes titles directly.
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
    }

    /**
     * Routes each overflow menu entry to its action and always closes the menu afterwards,
     * including for ids it does not know.
     */
    private class MenuClickListener implements MenuItemHelper.MenuItemClickListener {

        @Override
        public void onMenuItemClicked(int menuId, View v) {
            switch (menuId) {
                case R.id.menu_share:
                    showShareDialog();
                    break;
                case R.id.menu_set_push_enabled:
                    // Checks app-wide notifications first. When they are off, the dialog asks to
                    // turn them on before the per-user push request goes out.
                    if (EditorSettings.isNotificationEnabled(UserPushingDetailActivity.this)) {
                        setPushEnabled(true);
                    } else {
                        showEnablePushDialog();
                    }
                    break;
                case R.id.menu_set_push_disable:
                    setPushEnabled(false);
                    break;
                case R.id.menu_report:
                    ReportHelper.report(UserPushingDetailActivity.this, ReportHelper.ReportType.user, user.id + "", UserPushingDetailActivity.this);
                    break;
                // Block and unblock both go through toggleBlock, which picks the direction from
                // the current flag rather than from the menu id.
                case R.id.menu_block:
                    toggleBlock();
                    break;
                case R.id.menu_unblock:
                    toggleBlock();
                    break;
                case R.id.menu_short_cut:
                    // Only runs when an avatar URL is known. It loads a 128 by 128 image with the
                    // app icon as both fallbacks, rounds its corners to a 30 radius, converts it
                    // back to a Bitmap and uses that as the shortcut icon.
                    if (user != null && user.getAvatar() != null) {
                        ImageLoader.load(
                                UserPushingDetailActivity.this,
                                user.getAvatar(), 128, 128, R.drawable.jianshu_icon,
                                R.drawable.jianshu_icon, new ImageLoader.ImageLoadCallback() {
                                    @Override
                                    public void onLoaded(Bitmap bitmap) {
                                        RoundedBitmapDrawable drawableB = RoundedBitmapDrawableFactory.create(getResources(), bitmap);
                                        drawableB.setCornerRadius(30f);
                                        bitmap = KeyboardUtils.drawableToBitmap(drawableB);
                                        shareUserWithBitmap(bitmap);
                                    }
                                });
                    }
                    break;
                default:
                    break;
            }
            overflowMenu.dismiss();
        }
    }


    /**
     * Builds the popup once, with the user as it stands at the first call. Each later call hides
     * it if it is showing and shows it at the bottom otherwise. The share-click listener is set
     * again on every call.
     */
    private void showShareDialog() {
        if (sharePopup == null) {
            sharePopup = new NotebookActionPopup(this, this, user);
        }
        if (sharePopup.isShowing()) {
            sharePopup.dismiss();
        } else {
            sharePopup.showAtLocation(viewPager, Gravity.BOTTOM, 0, 0);
        }
        sharePopup.setOnShareClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The progress dialog opened here is closed by dismissProgress when the activity
                // resumes.
                showProgress();
            }
        });
    }

    /**
     * Guarded by isShowing, so calling it when nothing is showing does nothing.
     */
    private void dismissProgress() {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Guarded so that repeated share taps never show the dialog twice.
     */
    private void showProgress() {
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }
}
