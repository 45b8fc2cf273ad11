/*
 * Shows one collection. It reads the collection from the launching Intent or a deep-link URI,
 * fetches its detail from the API, fills a header (cover, title, owner, description, submission
 * status, subscribe button) and hosts four paged lists under tabs. The loaded Collection and the
 * current user are shared state: isOwner, canEditCollection and shouldShowPushMenu derive from
 * them, and buildMoreMenu rebuilds the overflow menu from them after the load, after subscribe
 * changes and after push or editor changes. Calls run in this order: getDataFromIntent, then
 * initView, then loadCollection, whose success callback builds the menu, binds the header and
 * creates the pager. Subscription, push and title changes go back to the caller through
 * setResultWithCollection.
 */
package com.sybevik.jianshu.ui.user.collection;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.sybevik.jianshu.R;
import com.sybevik.jianshu.common.base.activity.BaseJianShuActivity;
import com.sybevik.jianshu.common.base.theme.ThemeManager;
import com.sybevik.jianshu.common.glide.ImageLoader;
import com.sybevik.jianshu.common.rxjava.events.LoginStatusEvent;
import com.sybevik.jianshu.common.util.AnalysisTrace;
import com.sybevik.jianshu.common.util.AppPreferences;
import com.sybevik.jianshu.common.util.DeviceUiUtils;
import com.sybevik.jianshu.common.util.SafeClickListener;
import com.sybevik.jianshu.common.util.SafeToast;
import com.sybevik.jianshu.common.util.ViewUtils;
import com.sybevik.jianshu.common.view.rounded_imageview.RoundedImageView;
import com.sybevik.jianshu.common.widget.PopupMenuBase;
import com.sybevik.jianshu.common.widget.SimpleMenuPopup;
import com.sybevik.jianshu.common.widget.clickspan.ClickableSpanMovementMethod;
import com.sybevik.jianshu.common.widget.dialogs.CancelableProgressDialog;
import com.sybevik.jianshu.common.widget.dialogs.DialogUtils;
import com.sybevik.jianshu.core.http.ApiManager;
import com.sybevik.jianshu.core.http.HttpClientManager;
import com.sybevik.jianshu.core.http.callback.BaseResponseObserver;
import com.sybevik.jianshu.core.http.callback.DefaultHttpCallback;
import com.sybevik.jianshu.core.http.models.Collection;
import com.sybevik.jianshu.core.http.models.CommonUser;
import com.sybevik.jianshu.core.http.models.GetCollectionRecommendedUsersRequestModel;
import com.sybevik.jianshu.core.http.models.ResponseBean;
import com.sybevik.jianshu.core.http.models.UserRB;
import com.sybevik.jianshu.core.user.UserSessionManager;
import com.sybevik.jianshu.core.utils.LoginChecker;
import com.sybevik.jianshu.appstate.CollectionDeleteManager;
import com.sybevik.jianshu.ui.flow.ArticleFlowFragment;
import com.sybevik.jianshu.ui.sharecontent.ShareCollectionContentImp;
import com.sybevik.jianshu.ui.user.collection.fragment.CollectionDetailListFragment;
import com.sybevik.jianshu.ui.user.collection.fragment.MembersFragment;
import com.sybevik.jianshu.ui.user.collection.intro.IntroDetailManager;
import com.sybevik.jianshu.ui.user.collection.presenter.SubjectArticleFlowPresenter;
import com.sybevik.jianshu.ui.user.collection.search.CollectionSearchNotesActivity;
import com.sybevik.jianshu.ui.user.collection.subscribe.SubscribeHelper;
import com.sybevik.jianshu.ui.user.collection.widget.CollectionSubmitPopup;
import com.sybevik.jianshu.ui.user.collection.widget.PushEnableGuideDialog;
import com.sybevik.jianshu.ui.user.userinfo.UserCenterActivity;
import com.sybevik.jianshu.widget.NestedScrollLayout;
import com.google.android.material.tabs.TabLayout;
import com.obrovan.jshulib.manager.StringStateHolder;
import com.obrovan.jshulib.rxbus.events.EmptyEventC;
import com.obrovan.jshulib.widget.dialogs.PushReminderDialog;
import com.obrovan.wireless.tracker.AnalysisParams;
import com.obrovan.wireless.tracker.EventTracker;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import haruki.jianshu.com.jsshare.share.ShareController;
import haruki.jianshu.com.jsshare.share.ShareDialog;
import haruki.jianshu.com.jsshare.share.ShareItem;
import haruki.jianshu.com.jsshare.share.ShareItemFactory;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jianshu.foundation.AppState;
import jianshu.foundation.bus.BusinessBus;
import jianshu.foundation.callback.ResultCallback;
import jianshu.foundation.event.EventBus;
import jianshu.foundation.util.Constants;
import jianshu.foundation.util.DateFormatUtil;
import jianshu.foundation.util.ImageUrlUtil;
import jianshu.foundation.util.LogUtil;
import jianshu.foundation.util.NetworkUtil;
import jianshu.foundation.util.ParseUtil2;
import jianshu.foundation.util.SettingsUtil;

/**
 * Implements View.OnClickListener so that one onClick serves the header, toolbar icons, submission
 * text and recommended-users row; the subscribe button and toolbar navigation have their own
 * listeners.
 */
public class CollectionActivity extends BaseJianShuActivity implements View.OnClickListener {
    /**
     * Created on the first channel share and then reused by later share dialogs, so it keeps the
     * content object it was first built with.
     */
    private ShareController shareHandler;
    /**
     * Created at the end of onCreate, after loadCollection has started, so it exists by the time
     * onResume dismisses it.
     */
    private CancelableProgressDialog loadingDialog;

    /**
     * From the "openHeader" extra. False (set by startCollapsed) hides the large header, shows the
     * compact title row in the toolbar and skips the scroll listener entirely.
     */
    private boolean showHeader = true;

    /**
     * Null until the detail request succeeds; the scroll listener checks for null before asking it
     * for the current page.
     */
    private CollectionPagerAdapter pagerAdapter;

    /**
     * Overflow popup anchored on the toolbar menu icon; initMoreMenu creates it and buildMoreMenu
     * clears and refills its items.
     */
    private SimpleMenuPopup moreMenu;
    /**
     * Built lazily on the first allowed submission tap and then reused with the id and editor flag
     * it was built with.
     */
    private CollectionSubmitPopup submitPopup;

    private ViewPager viewPager;
    private TabLayout tabLayout;

    // header
    private LinearLayout headerLayout;
    private RoundedImageView coverImage;
    private TextView titleText;
    private TextView countText;
    private TextView descriptionText;
    private TextView tagText;
    private TextView submitStatusText;
    private TextView submitText;
    private LinearLayout followLayout;
    private CircularProgressBar followProgress;
    private ViewGroup subscribeContainer;
    private TextView subscribeCountText;
    private LinearLayout rootLayout;
    private TextView followText;

    // recommend user
    private LinearLayout recommendUserLayout;
    private TextView recommendCountText;

    // toolbar
    private Toolbar toolbar;
    private RoundedImageView toolbarAvatar;
    private TextView toolbarNicknameText;
    private ImageView toolbarMenuIcon;
    private ImageView toolbarDownIcon;
    private ImageView toolbarSearchIcon;

    /**
     * Analytics source label taken from the Intent; getDataFromIntent replaces an empty value with
     * a fixed default label.
     */
    private String traceSource;

    /**
     * From the "hasUnread" extra, defaulting to true when absent. It makes the pager open on page
     * 1 and changes which article lists may refresh.
     */
    private boolean hasUnread;
    private boolean fromShortcut = false;

    /**
     * Only set from the "KEY_ID" extra or the deep-link URI; loadCollection sends no request while
     * it is empty.
     */
    private String collectionId;
    /**
     * Replaced wholesale by the API result, by edit results and by KEY_DATA. Many methods read its
     * fields without a null check and so assume it has loaded.
     */
    private Collection collection;
    /**
     * Set once the user leaves the editor role. From then on canEditCollection is false and the
     * menu is rebuilt every time it opens.
     */
    private boolean exitedEditing = false;
    /**
     * Refreshed on login only; a logout leaves the previous value in place.
     */
    private UserRB currentUser;
    /**
     * Kept in a field so the shortcut reminder dialog's checkbox listener stays reachable after
     * the view callback returns.
     */
    private AppCompatCheckBox shortcutCheckBox;

    /**
     * 27dp converted to pixels in initView and used to size recommended-user avatar thumbnails.
     */
    private int avatarSizePx;

    /**
     * Routes overflow menu selections by item id. Every path, including ids with no case, ends by
     * dismissing the popup.
     */
    private class MenuItemClickListener implements PopupMenuBase.OnMenuItemClickedListener {
        @Override
        public void onMenuItemClicked(int itemId, View view) {
            switch (itemId) {
                case R.id.menu_edit:
                    // Edit opens only for a loaded collection with a positive id.
                    if (collection != null && collection.id > 0) {
                        CreateCollectionActivity.start(CollectionActivity.this, 1, collection.id);
                    }
                    break;
                case R.id.menu_share:
                    HashMap<String, String> analysisParams = AnalysisParams.buildObjParams("专题");
                    EventTracker.trackEventMap(CollectionActivity.this, "share", analysisParams);
                    showShareDialog();
                    break;
                case R.id.menu_remove:
                    // Delete reads collection without a null check. The delete item is only added
                    // by buildMoreMenu, which is first called after a successful load.
                    String idStr = String.valueOf(collection.id);
                    CollectionDeleteManager.getInstance().showDeleteDialog(view.getContext(), idStr, collection.notes_count);
                    break;
                case R.id.menu_short_cut:
                    // A shortcut needs the cover image to draw its icon; without one the item only
                    // closes the menu.
                    if (collection == null || collection.getImage() == null) {
                        break;
                    }
                    // The image is loaded at 128x128 px with the app icon as both placeholder and
                    // error image, so a failed load still reaches the callback with a bitmap.
                    ImageLoader.loadBitmapWithCallback(CollectionActivity.this, collection.getImage(), 128, 128, R.drawable
                            .jianshu_icon, R.drawable.jianshu_icon, new ImageLoader.BitmapCallback() {
                        @Override
                        public void onResult(Bitmap resource) {
                            // Rounds the corners with a 30 px radius and flattens the drawable
                            // back into a Bitmap, because addShortcut takes a Bitmap.
                            RoundedBitmapDrawable roundDrawable = RoundedBitmapDrawableFactory.create(getResources(), resource);
                            roundDrawable.setCornerRadius(30);
                            Bitmap roundedBitmap = DeviceUiUtils.drawableToBitmap(roundDrawable);
                            addShortcut(roundedBitmap);
                        }
                    });
                    break;
                case R.id.menu_set_push_enabled:
                    setPushEnabled(true);
                    break;
                case R.id.menu_set_push_disable:
                    setPushEnabled(false);
                    break;
                case R.id.menu_exit:
                    confirmExitEdit();
                    break;
            }
            moreMenu.dismiss();
        }
    }

    /**
     * Reads the launch extras and picks where the collection comes from. It returns false, so
     * onCreate finishes, when no id can be found or anything throws. Precedence: a serialized
     * Collection under KEY_DATA, else the KEY_ID string, else the last path segment of the data
     * URI when its host is "collections" or "c" (case-insensitive). For example, host
     * "collections" with path "/123" gives "123"; any other host leaves the id null and shows the
     * wrong-parameter toast.
     */
    private boolean getDataFromIntent() {
        Intent intent = getIntent();
        if (intent == null) {
            return false;
        }
        try {
            showHeader = intent.getBooleanExtra("openHeader", true);
            hasUnread = intent.getBooleanExtra("hasUnread", true);
            traceSource = intent.getStringExtra("KEY_TRACE_EVENT_SOURCE");
            fromShortcut = intent.getBooleanExtra("is_from_short_cut", false);

            // Launches flagged as coming from a desktop shortcut are tracked before any other
            // parsing.
            if (fromShortcut) {
                EventTracker.trackEventAndLog(this, "event_open_collection_from_desktop");
            }
            if (TextUtils.isEmpty(traceSource)) {
                traceSource = "专题";
            }

            // With a Collection present under KEY_DATA, the id extras and URI are never read, so
            // collectionId stays null and loadCollection sends no request.
            collection = (Collection) intent.getSerializableExtra("KEY_DATA");
            if (collection == null) {
                collectionId = intent.getStringExtra("KEY_ID");
                if (collectionId == null || collectionId.equals("")) {
                    Uri uri = intent.getData();
                    if (uri == null) {
                        SafeToast.showShort(this, getString(R.string.collection_wrong_param));
                        return false;
                    }
                    if (LogUtil.isEnabled()) {
                        LogUtil.logFor(this, "url host:" + uri.getHost() + ", " + uri.getAuthority() + ", " + uri.getEncodedPath() + ", " +
                                uri.getLastPathSegment());
                    }
                    // A URI without a host makes getHost return null. The resulting exception
                    // lands in the catch below and returns false.
                    if (uri.getHost().equalsIgnoreCase("collections") || uri.getHost().equalsIgnoreCase("c")) {
                        collectionId = uri.getLastPathSegment();
                    }
                    if (collectionId == null) {
                        SafeToast.showShort(this, getString(R.string.collection_wrong_param));
                        return false;
                    }
                }
            }
            LogUtil.logVerboseFor(this, "colleciton_id = " + collectionId);
        } catch (Exception e) {
            // Any failure while parsing, including a bad Serializable extra, is swallowed and
            // treated like a missing parameter.
            e.printStackTrace();
            return false;
        }
        return true;
    }

    private void dismissLoadingDialog() {
        // Precondition: loadingDialog was already created in onCreate.
        if (loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * True only for a logged-in co-editor who has not exited editing. Owners get false here
     * because the pager adapter checks isOwner separately.
     */
    private boolean canEditCollection() {
        if (exitedEditing) {
            return false;
        }
        if (isOwner()) {
            return false;
        }
        return currentUser != null && collection != null && collection.is_current_user_editor;
    }

    private boolean shouldShowPushMenu() {
        // The push toggle is offered to subscribers who do not own the collection. collection must
        // be loaded, since is_subscribed is read directly.
        return !isOwner() && collection.is_subscribed;
    }

    private boolean isOwner() {
        // Ownership is an id match between the collection owner and the current user. Any missing
        // piece (not loaded, no owner, logged out) gives false.
        return collection != null &&
                collection.owner != null &&
                currentUser != null &&
                collection.owner.id == currentUser.id;
    }

    private boolean isPushEnabled() {
        return collection != null && collection.enable_subscription_push;
    }

    private void showFollowLoading() {
        // INVISIBLE rather than GONE keeps the follow label's space, so the button keeps its size
        // while the spinner shows. updateFollowState reverses this.
        followLayout.setVisibility(View.INVISIBLE);
        followProgress.setVisibility(View.VISIBLE);
    }

    /**
     * Asks for confirmation, then sends a request with the collection id; the local editor role is
     * dropped only on success. Cancelling does nothing.
     */
    private void confirmExitEdit() {
        DialogUtils.showConfirmDialog(this, getString(R.string.reminder), getString(R.string.exit_edit_collection_prompt),
                getString(R.string.que_ding), getString(R.string.qu_xiao),
                new DialogUtils.PositiveCallback() {
                    @Override
                    public void onPositiveClicked() {
                        ApiManager.getInstance().getUserRecommend(collection.id + "", new DefaultHttpCallback<ResponseBean>() {
                            @Override
                            public void onSuccess(ResponseBean responseBean) {
                                // Success flips exitedEditing, turns off administrator mode in
                                // every CollectionDetailListFragment the fragment manager holds,
                                // and posts EmptyEventC on the app event bus before the toast.
                                exitedEditing = true;
                                List<Fragment> list = getSupportFragmentManager().getFragments();
                                if (list != null && list.size() > 0) {
                                    for (int i = 0; i < list.size(); i++) {
                                        Fragment fragment = list.get(i);
                                        if (fragment instanceof CollectionDetailListFragment) {
                                            ((CollectionDetailListFragment) fragment).setAdministrator(false);
                                        }
                                    }
                                }
                                EventBus.getInstance().post(new EmptyEventC());
                                SafeToast.showShort(CollectionActivity.this, getString(R.string.exit_success));
                            }
                        });
                    }
                },
                new DialogUtils.NegativeCallback() {
                    @Override
                    public void onNegativeCallback() {
                    }
                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set before the Intent check so that views exist for initView. An invalid
        // Intent finishes before any view binding or network call.
        setContentView(R.layout.activity_collect);

        if (!getDataFromIntent()) {
            finish();
            return;
        }
        // currentUser must be read before loadCollection, because the ownership checks in its
        // success callback depend on it.
        currentUser = UserSessionManager.getInstance().getCurrentUser();
        initView();
        loadCollection();
        loadingDialog = new CancelableProgressDialog(this);
    }

    @Override
    protected void onLoginStatusChange(LoginStatusEvent event) {
        super.onLoginStatusChange(event);
        // Only a login updates currentUser. The menu and pager are not rebuilt here, so
        // role-dependent items change only on the next buildMoreMenu call.
        if (event.isLogin()) {
            currentUser = UserSessionManager.getInstance().getCurrentUser();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Closes any progress dialog still showing when the screen comes back to the foreground.
        dismissLoadingDialog();
    }

    @Override
    public void onSwitchTheme(ThemeManager.THEME oldTheme, TypedValue typedValue) {
        super.onSwitchTheme(oldTheme, typedValue);
        Resources.Theme theme = this.getTheme();
        ViewGroup rootLayout = (ViewGroup) findViewById(R.id.root_ly);
        // Recommended avatars are added at runtime, so applyAvatarTheme walks them one by one.
        applyAvatarTheme(recommendUserLayout, theme, typedValue);
        // rootLayout
        if (rootLayout != null) {
            theme.resolveAttribute(R.attr.common_bg_white_black, typedValue, true);
            rootLayout.setBackgroundResource(typedValue.resourceId);
        }
        theme.resolveAttribute(R.attr.listview_divider, typedValue, true);
        View toolbarDivider = findViewById(R.id.divider_toolbar);
        if (toolbarDivider != null) {
            toolbarDivider.setBackgroundResource(typedValue.resourceId);
            // The subscribe and recommend dividers are looked up here without null checks, so this
            // block assumes they exist whenever the toolbar divider does.
            findViewById(R.id.divider_subscribe).setBackgroundResource(typedValue.resourceId);
            findViewById(R.id.divider_recommend_user).setBackgroundResource(typedValue.resourceId);
        }
        // image view
        RoundedImageView imageView = (RoundedImageView) findViewById(R.id.iv_collection);
        if (imageView != null) {
            theme.resolveAttribute(R.attr.gray300, typedValue, true);
            imageView.setBorderColor(getResources().getColor(typedValue.resourceId));
        }
        // textView
        TextView titleText = (TextView) findViewById(R.id.tv_title);
        if (titleText != null) {
            theme.resolveAttribute(R.attr.gray900, typedValue, true);
            titleText.setTextColor(getResources().getColor(typedValue.resourceId));
        }
        TextView countText = (TextView) findViewById(R.id.tv_collection_count);
        if (countText != null) {
            theme.resolveAttribute(R.attr.gray900, typedValue, true);
            countText.setTextColor(getResources().getColor(typedValue.resourceId));
        }
        TextView descriptionText = (TextView) findViewById(R.id.tv_detail);
        if (descriptionText != null) {
            theme.resolveAttribute(R.attr.gray900, typedValue, true);
            descriptionText.setTextColor(getResources().getColor(typedValue.resourceId));
        }
        TextView submitStateText = (TextView) findViewById(R.id.tv_check_status);
        if (submitStateText != null) {
            theme.resolveAttribute(R.attr.gray900, typedValue, true);
            submitStateText.setTextColor(getResources().getColor(typedValue.resourceId));
        }
        TextView recommendAuthorText = (TextView) findViewById(R.id.tv_recommend_author_count);
        if (recommendAuthorText != null) {
            theme.resolveAttribute(R.attr.gray900, typedValue, true);
            recommendAuthorText.setTextColor(getResources().getColor(typedValue.resourceId));
        }

        ImageView iconFlagRight = (ImageView) findViewById(R.id.iv_flag_right);
        if (iconFlagRight != null) {
            theme.resolveAttribute(R.attr.intro_arrow, typedValue, true);
            iconFlagRight.setImageResource(typedValue.resourceId);
        }
        // 分割线颜色
        View subscribeDivider = findViewById(R.id.divider_subscribe);
        if (subscribeDivider != null) {
            theme.resolveAttribute(R.attr.listview_divider, typedValue, true);
            subscribeDivider.setBackgroundResource(typedValue.resourceId);
        }

        View recommendDivider = findViewById(R.id.divider_recommend_user);
        if (recommendDivider != null) {
            theme.resolveAttribute(R.attr.listview_divider, typedValue, true);
            recommendDivider.setBackgroundResource(typedValue.resourceId);
        }

        // 标题
        TabLayout mTabLayout = (TabLayout) findViewById(R.id.tb_user);
        if (mTabLayout != null) {
            theme.resolveAttribute(R.attr.text_color_2, typedValue, true);
            mTabLayout.setTabTextColors(getResources().getColorStateList(typedValue.resourceId));
        }

        View mLine = findViewById(R.id.view_tablayout);
        if (mLine != null) {
            theme.resolveAttribute(R.attr.listview_divider, typedValue, true);
            mLine.setBackgroundResource(typedValue.resourceId);
        }

        // ===== 订阅控件设置
        FrameLayout framelayout = (FrameLayout) findViewById(R.id.container_subscribe);
        if (framelayout != null) {
            theme.resolveAttribute(R.attr.selector_shap_guanzhu, typedValue, true);
            framelayout.setBackgroundResource(typedValue.resourceId);
        }
    }

    @Override
    public void onClick(View v) {
        // Rapid repeat taps are dropped before any id is handled.
        if (ViewUtils.isRapidClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.iv_flag_right:
            case R.id.tv_detail:
                IntroDetailManager.showCollectionIntro(CollectionActivity.this, collection);
                break;
            case R.id.tv_submission: // 投稿
                onSubmitClicked();
                break;
            case R.id.tv_toolbar_nickname:
            case R.id.iv_toolbar_avatar:
            case R.id.iv_toolbar_down:
                // Expands from the collapsed toolbar: the header becomes visible and the compact
                // avatar, title and arrow are hidden and stop taking clicks. No scroll listener
                // was attached in collapsed mode, so the toolbar title then stays hidden.
                headerLayout.setVisibility(View.VISIBLE);
                toolbarAvatar.setVisibility(View.GONE);
                toolbarNicknameText.setVisibility(View.GONE);
                toolbarDownIcon.setVisibility(View.GONE);
                toolbarNicknameText.setClickable(false);
                toolbarAvatar.setClickable(false);
                break;
            case R.id.iv_toolbar_menu:
                // After the user leaves the editor role, the menu is rebuilt on open so the exit
                // item disappears. Otherwise the items from the last buildMoreMenu call are shown.
                if (exitedEditing) {
                    buildMoreMenu();
                }
                moreMenu.show();
                break;
            case R.id.ll_recommend_user_root:
                // Opens the recommended-users list with the collection id and its total count. The
                // row only becomes visible after loadRecommendedUsers receives results.
                CollectionCoEditorsListActivity.startRecommended(this, collection.id, collection.recommended_users_count, true);
                break;
            case R.id.iv_toolbar_search:
                // Search needs a loaded collection, because it passes the collection id as a
                // string.
                if (CollectionActivity.this.collection != null) {
                    EventTracker.trackContextListEvent(this, "click_object_search", EventTracker.toStringList("origin"), EventTracker.toList
                            ("专题"));
                    CollectionSearchNotesActivity.launch(this, ParseUtil2.longToString(collection.id));
                }
                break;
            default:
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                Serializable serializable = data.getSerializableExtra("KEY_DATA");
                // instanceof is false for null, so the type is checked before the cast.
                if (serializable != null && (serializable instanceof Collection)) {
                    collection = (Collection) serializable;
                    if (collection != null) {
                        titleText.setText(collection.title);
                        setResultWithCollection();
                    }
                }
            }
        } else if (resultCode == Activity.RESULT_OK && requestCode == 109) {
            final String idStr = String.valueOf(collection.id);
            CollectionDeleteManager.getInstance().deleteCollection(this, idStr, new ResultCallback<String>() {
                @Override
                public void success(String data) {
                    CollectionDeleteManager.getInstance().postEvent(idStr);
                    finish();
                }

                @Override
                public void fail(String msg) {
                }
            });
        }

    }

    @Override
    protected void initView() {
        viewPager = (ViewPager) findViewById(R.id.vp);
        tabLayout = (TabLayout) findViewById(R.id.tb_user);
        coverImage = (RoundedImageView) findViewById(R.id.iv_collection);
        titleText = (TextView) findViewById(R.id.tv_title);
        countText = (TextView) findViewById(R.id.tv_collection_count);
        descriptionText = (TextView) findViewById(R.id.tv_detail);
        tagText = (TextView) findViewById(R.id.tv_tag);
        submitStatusText = (TextView) findViewById(R.id.tv_check_status);
        submitText = (TextView) findViewById(R.id.tv_submission);
        followLayout = (LinearLayout) findViewById(R.id.ll_follow);
        followProgress = (CircularProgressBar) findViewById(R.id.follow_loading);
        subscribeContainer = findViewById(R.id.container_subscribe);
        subscribeCountText = (TextView) findViewById(R.id.text_collect_subscribe_count);
        rootLayout = (LinearLayout) findViewById(R.id.rootView);
        followText = (TextView) findViewById(R.id.text_opration);
        // 推荐作者
        recommendUserLayout = (LinearLayout) findViewById(R.id.ll_recommend_user);
        recommendCountText = (TextView) findViewById(R.id.tv_recommend_author_count);

        toolbarAvatar = findViewById(R.id.iv_toolbar_avatar);
        toolbarNicknameText = (TextView) findViewById(R.id.tv_toolbar_nickname);
        headerLayout = (LinearLayout) findViewById(R.id.ll_header);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        RelativeLayout toolbarContainer = (RelativeLayout) findViewById(R.id.rl_toolbar);
        toolbarMenuIcon = (ImageView) findViewById(R.id.iv_toolbar_menu);
        toolbarDownIcon = (ImageView) findViewById(R.id.iv_toolbar_down);
        toolbarSearchIcon = (ImageView) findViewById(R.id.iv_toolbar_search);

        findViewById(R.id.iv_flag_right).setOnClickListener(this);

        // For example, 27dp is 81 px on a screen with density 3.0.
        avatarSizePx = DeviceUiUtils.dpToPx(27.0f);

        submitText.setOnClickListener(this);
        findViewById(R.id.ll_recommend_user_root).setOnClickListener(this);
        // showHeader chooses between the large header and the compact toolbar (avatar, title,
        // arrow). The search and menu icons are shown in both modes.
        headerLayout.setVisibility(showHeader ? View.VISIBLE : View.GONE);
        toolbarNicknameText.setVisibility(showHeader ? View.GONE : View.VISIBLE);
        toolbarAvatar.setVisibility(showHeader ? View.GONE : View.VISIBLE);
        toolbarDownIcon.setVisibility(showHeader ? View.GONE : View.VISIBLE);
        toolbarSearchIcon.setVisibility(View.VISIBLE);
        toolbarAvatar.setOval(false);
        toolbarAvatar.setImageResource(R.drawable.zt_image);
        toolbarAvatar.setCornerRadius(R.dimen.spacing_2dp);
        toolbarMenuIcon.setVisibility(View.VISIBLE);

        // The compact toolbar items only get tap handlers in collapsed mode, where tapping any of
        // them expands the header.
        if (!showHeader) {
            toolbarNicknameText.setOnClickListener(this);
            toolbarAvatar.setOnClickListener(this);
            toolbarDownIcon.setOnClickListener(this);
        }

        headerLayout.setOnClickListener(this);
        toolbarMenuIcon.setOnClickListener(this);
        toolbarSearchIcon.setOnClickListener(this);
        // The popup is created here with its listener only; its items come from buildMoreMenu once
        // the collection loads.
        initMoreMenu(toolbarMenuIcon);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        descriptionText.setOnClickListener(this);

        NestedScrollLayout nestedScrollLayout = (NestedScrollLayout) findViewById(R.id.nested_linear);
        // The listener is attached only when the header is shown; see bindScrollListener.
        bindScrollListener(nestedScrollLayout);

    }

    /**
     * Rebuilds the overflow items from the current collection and roles, in this order: push
     * on/off (subscribed non-owner), add to desktop (not on special ROMs), edit and delete
     * (owner), exit editing (non-owner editor), share (always last). Precondition: collection is
     * non-null, since is_subscribed and is_current_user_editor are read directly. Example: a
     * subscribed co-editor with push off, on a normal ROM, gets enable push, add to desktop, exit
     * editing and share.
     */
    public void buildMoreMenu() {
        moreMenu.clearMenus();
        if (shouldShowPushMenu()) {
            PopupMenuBase.MenuItem2 menuItem2;
            // The toggle offers the opposite of the current push state.
            if (isPushEnabled()) {
                menuItem2 = new PopupMenuBase.MenuItem2(R.drawable.ic_report_grey, R.string.set_push_disabled, R.id.menu_set_push_disable);
            } else {
                menuItem2 = new PopupMenuBase.MenuItem2(R.drawable.ic_report_grey, R.string.set_push_enabled, R.id.menu_set_push_enabled);
            }
            moreMenu.addMenu(menuItem2);
        }
        if (!DeviceUiUtils.isSpecialRom()) {
            PopupMenuBase.MenuItem2 cutMenu = new PopupMenuBase.MenuItem2(R.drawable.ic_subject_grey, R.string.add_to_desktop, R.id
                    .menu_short_cut);
            moreMenu.addMenu(cutMenu);
        }

        if (isOwner()) {// 专题所有者
            PopupMenuBase.MenuItem2 editMenu = new PopupMenuBase.MenuItem2(R.drawable.ic_edit_grey, R.string.action_edit, R.id.menu_edit);
            moreMenu.addMenu(editMenu);
        }

        if (isOwner()) { // 专题所有者
            PopupMenuBase.MenuItem2 removeMenu = new PopupMenuBase.MenuItem2(R.drawable.ic_delete_grey, R.string
                    .delete_collection_dialog_title, R.id.menu_remove);
            moreMenu.addMenu(removeMenu);
        }

        if (!isOwner() && collection.is_current_user_editor) {
            PopupMenuBase.MenuItem2 exitMenu = new PopupMenuBase.MenuItem2(R.drawable.zw_icon_close, R.string.exit_edit_collection, R
                    .id.menu_exit);
            moreMenu.addMenu(exitMenu);
        }

        PopupMenuBase.MenuItem2 shareMenu = new PopupMenuBase.MenuItem2(R.drawable.ic_share_grey, R.string.share_collection, R.id
                .menu_share);
        moreMenu.addMenu(shareMenu);
    }

    /**
     * Hands the current collection back to the starting screen under KEY_DATA, so that screen sees
     * subscription, push and title changes. Each call replaces the previous result.
     */
    public void setResultWithCollection() {
        Intent intent = new Intent();
        intent.putExtra("KEY_DATA", collection);
        setResult(RESULT_OK, intent);
    }

    /**
     * Checks in order: the collection is loaded, the user is logged in (otherwise the login route
     * is posted), and contribution is allowed (otherwise a toast). Only then is the event tracked
     * and the submission popup shown at the bottom over the pager.
     */
    public void onSubmitClicked() { // 点击投稿
        if (collection == null) {
            return;
        }
        if (!LoginChecker.isLoggedIn()) {
            BusinessBus.post(this, "login/start_login");
            return;
        }
        if (!collection.isCanContribute()) {
            SafeToast.showResId(this, R.string.collection_submit_forbid_prompt);
            return;
        }
        EventTracker.trackEventAndLog(this, "click_collection_submit");
        if (submitPopup == null) {
            submitPopup = new CollectionSubmitPopup(this, collection.id, collection.is_current_user_editor);
        }
        submitPopup.showAtLocation(viewPager, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Sends the push setting for this collection under a subscription key, for example
     * "42:collection" for id 42, with the value "on" or "off". Only on success does the local flag
     * change, a toast confirm it and the menu rebuild so the toggle label flips. A failed call
     * leaves everything as it was.
     */
    public void setPushEnabled(final boolean enable) {
        String subscriptionId = collection.id + ":collection";
        ApiManager.getInstance().addToNotebook(subscriptionId, enable ? "on" : "off", new DefaultHttpCallback<ResponseBean>() {
            @Override
            public void onSuccess(ResponseBean responseBean) {
                collection.enable_subscription_push = enable;
                if (enable) {
                    SafeToast.showResId(CollectionActivity.this, R.string.push_open);
                } else {
                    SafeToast.showResId(CollectionActivity.this, R.string.push_close);
                }
                buildMoreMenu();
            }
        });
    }

    private void initMoreMenu(View anchorView) {
        // One popup per activity; buildMoreMenu later clears and refills this same instance.
        moreMenu = new SimpleMenuPopup(this, anchorView);
        moreMenu.setOnMenuItemClickedListener(new MenuItemClickListener());
    }

    /**
     * Supplies the four tabs: three article flows of this collection, sorted by created_at,
     * comment_updated_at and score, plus a members page. Each fragment is built on first request
     * and cached in a field, so later getItem calls, including the scroll listener's, return the
     * same instance. It has to be constructed after the collection loads, since the constructor
     * reads collection.id and the roles.
     */
    private class CollectionPagerAdapter extends FragmentPagerAdapter {
        /**
         * Tab titles indexed by positions 0 to 3, in the same order as the cases in getItem.
         */
        private String[] pageTitles = {"最新收录", "最新评论", "热门", "成员"};
        private String collectionIdText;

        private ArticleFlowFragment latestFragment;
        private ArticleFlowFragment commentFragment;
        private ArticleFlowFragment hotFragment;
        private MembersFragment membersFragment;

        /**
         * Manager mode for the article presenters: owner or active co-editor, decided once when
         * the adapter is built.
         */
        private boolean isManager;

        public CollectionPagerAdapter(FragmentManager fm) {
            super(fm);
            collectionIdText = String.valueOf(collection.id);
            initManagerFlag();
        }

        private void initManagerFlag() {
            if (isOwner() || canEditCollection()) {
                isManager = true;
            }
        }

        @Override
        public long getItemId(int position) {
            // The position serves as a stable id, so each page keeps a single fragment.
            return position;
        }

        @Override
        public int getCount() {
            // Fixed at four to match pageTitles and the cases in getItem.
            return 4;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return pageTitles[position];
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    if (latestFragment == null) {
                        SubjectArticleFlowPresenter articlePresenter = new
                                SubjectArticleFlowPresenter(collectionIdText, "created_at");
                        articlePresenter.setManager(isManager);
                        articlePresenter.setOrigin(traceSource);
                        latestFragment = ArticleFlowFragment.Companion.newInstance(articlePresenter);
                        latestFragment.setSource("专题页信息流");
                    }
                    // With unread content, the newest-first list has refresh turned off and the
                    // comment list, which opens first, has it on. Without unread content neither
                    // list is changed here.
                    if (hasUnread) {
                        latestFragment.setCanRefresh(false);
                    }
                    return latestFragment;
                case 1:
                    if (commentFragment == null) {
                        SubjectArticleFlowPresenter articlePresenter = new SubjectArticleFlowPresenter(collectionIdText,
                                "comment_updated_at");
                        articlePresenter.setManager(isManager);
                        articlePresenter.setOrigin(traceSource);
                        commentFragment = ArticleFlowFragment.Companion.newInstance(articlePresenter);
                        commentFragment.setSource("专题页信息流");
                    }
                    if (hasUnread) {
                        commentFragment.setCanRefresh(true);
                    }

                    return commentFragment;
                case 2:
                    if (hotFragment == null) {
                        SubjectArticleFlowPresenter articlePresenter = new SubjectArticleFlowPresenter(collectionIdText,
                                "score");
                        articlePresenter.setManager(isManager);
                        articlePresenter.setOrigin(traceSource);
                        hotFragment = ArticleFlowFragment.Companion.newInstance(articlePresenter);
                        hotFragment.setSource("专题页信息流");
                    }
                    return hotFragment;
                case 3:
                    if (membersFragment == null) {
                        // newInstance takes an ArrayList; a missing coeditors list gives no editors.
                        membersFragment = MembersFragment.newInstance(collection, collection.owner, collection.coeditors == null
                                ? null : new ArrayList<UserRB>(collection.coeditors));
                    }
                    return membersFragment;
            }
            // Positions outside 0 to 3 return null; getCount keeps the pager within that range.
            return null;
        }
    }

    /**
     * Fetches the collection detail when an id is known, and on success drives the rest of the
     * screen setup. The callback stores the collection, tracks the page view, builds the menu and
     * binds the header. It then creates the pager with all four pages kept off screen, links the
     * tabs and opens page 1 when hasUnread, else page 0. Subscribers who have never seen the push
     * guide get it last.
     */
    private void loadCollection() {

        if (TextUtils.isEmpty(collectionId)) {
            return;
        }

        // The detail request is unwrapped by wrapResponse and tied to the activity through
        // bindUntilDestroy before subscribing.
        HttpClientManager.getApiService().getCollectionDetail(collectionId).compose(HttpClientManager.wrapResponse())
                .compose(bindUntilDestroy()).subscribe(new BaseResponseObserver<Collection>() {
            @Override
            public void onSuccess(Collection collection) {
                CollectionActivity.this.collection = collection;
                AnalysisTrace.Companion.getInstance().setPageData(TAG, traceSource, collection);
                if (CollectionActivity.this.collection != null) {
                    if (TextUtils.isEmpty(traceSource)) {
                        traceSource = "其它";
                    }
                    // The page-view event reports the source, whether the collection has any
                    // recommended users, and its title.
                    EventTracker.trackCollectionPage(CollectionActivity.this, traceSource, CollectionActivity.this.collection
                            .recommended_users_count > 0, CollectionActivity.this.collection.title);
                }
                buildMoreMenu();
                bindCollection(CollectionActivity.this.collection);
                pagerAdapter = new CollectionPagerAdapter(getSupportFragmentManager());
                viewPager.setAdapter(pagerAdapter);
                // An offscreen limit equal to the page count keeps every page alive once created,
                // so switching tabs does not rebuild the lists.
                viewPager.setOffscreenPageLimit(pagerAdapter.getCount());
                tabLayout.setupWithViewPager(viewPager);
                // 有未读时默认打开“最新评论”
                if (hasUnread) {
                    viewPager.setCurrentItem(1);
                } else {
                    viewPager.setCurrentItem(0);
                }

                // 开启推送
                if (CollectionActivity.this.collection.is_subscribed && !SettingsUtil.isSubscribePushGuideShown(CollectionActivity.this)) {
                    showSubscribePushGuide();
                }
            }
        });
    }

    /**
     * Opens a share sheet for the loaded collection. Type 0 posts a route to the collection intro
     * with the collection as payload; every other type goes to the share controller for that
     * channel.
     */
    private void showShareDialog() {
        if (collection == null) {
            return;
        }
        List<ShareItem> items = ShareItemFactory.getTopicShareItems();
        final ShareCollectionContentImp shareCollectionContent = new ShareCollectionContentImp(this, collection);
        final ShareDialog dialog = ShareDialog.newInstance();
        dialog.setItems(items);
        dialog.setShareContent(shareCollectionContent);
        dialog.setItemClickListener(new ShareDialog.ItemClickListener() {
            @Override
            public void onShareItemClick(int type) {
                if (type == 0) {
                    BusinessBus.post(CollectionActivity.this, "mainApps/toCollectionIntro", collection);
                } else {
                    if (shareHandler == null) {
                        shareHandler = new ShareController(CollectionActivity.this, shareCollectionContent);
                    }
                    shareHandler.shareToChannel(type);
                }
            }
        });
        dialog.show(getSupportFragmentManager());
    }

    private void showSubscribePushGuide() {
        // The shown flag is written on dismiss, so the guide appears once after the first load of
        // a subscribed collection. If it is never dismissed, it shows again on the next load.
        PushEnableGuideDialog dialog = new PushEnableGuideDialog(this, new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                SettingsUtil.setSubscribePushGuideShown(CollectionActivity.this, true);
            }
        });
        dialog.show();
    }

    /**
     * Ends the loading state and draws the button from collection.is_subscribed: selected with the
     * followed label when subscribed, the follow label otherwise. The subscribe click reads the
     * selected state back, so this must run after every change.
     */
    private void updateFollowState() {
        followLayout.setVisibility(View.VISIBLE);
        followProgress.setVisibility(View.GONE);

        subscribeContainer.setSelected(collection.is_subscribed);
        if (collection.is_subscribed) { // 已经关注
            followText.setText(R.string.yi_guan_zhu);
        } else { // 去关注
            followText.setText(R.string.guan_zhu);
        }
    }

    /**
     * Makes the owner's name in the count line open that user's page; it is drawn in a fixed blue
     * color without an underline.
     */
    private class AuthorClickSpan extends ClickableSpan {
        private Activity activity;
        private long userId;
        private String source;

        AuthorClickSpan(Activity activity, long userId, String source) {
            this.activity = activity;
            this.userId = userId;
            this.source = source;
        }

        @Override
        public void onClick(View widget) {
            // The user id is passed as a decimal string together with the stored source label.
            UserCenterActivity.startWithSource(activity, "" + userId, source);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(activity.getResources().getColor(R.color.color_3194d0));
            ds.setUnderlineText(false);
        }
    }

    /**
     * -1 never matches a real scroll offset, so the first scroll event always counts as a change.
     */
    private int lastScrollY = -1;

    /**
     * In expanded mode, shows the toolbar title once the content scrolls past 120dp and lets the
     * visible article list record impressions. Example: at density 3.0 the threshold is 360 px, so
     * scrollY 361 shows the title and 360 hides it again (INVISIBLE). Impressions are recorded
     * only when scrollY differs from the last value seen and the pager exists; the members page
     * fails the instanceof check and is skipped.
     */
    private void bindScrollListener(final NestedScrollLayout nestedScrollLayout) {
        if (!showHeader) {
            return;
        }

        final int showTitleHeight = DeviceUiUtils.dpToPx(120.0f);
        LogUtil.logVerbose("showTitleHeight", "___" + showTitleHeight);
        nestedScrollLayout.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {

            @Override
            public void onScrollChanged() {
                int scrollY = nestedScrollLayout.getScrollY();
                LogUtil.logVerbose("scrollY_____", "___" + scrollY);
                toolbarNicknameText.setVisibility(scrollY > showTitleHeight ? View.VISIBLE : View.INVISIBLE);
                if (lastScrollY != scrollY && pagerAdapter != null) {
                    int currentItem = viewPager.getCurrentItem();
                    Fragment fragment = pagerAdapter.getItem(currentItem);
                    if (fragment instanceof ArticleFlowFragment) {
                        ((ArticleFlowFragment) fragment).trackImps();
                    }
                    lastScrollY = scrollY;
                }
            }
        });
    }

    /**
     * Fills the header from the collection, wires the subscribe button and starts the
     * recommended-users request. It returns at once on null.
     */
    private void bindCollection(final Collection collection) {
        if (collection == null) {
            return;
        }
        titleText.setText(collection.title);
        // The title is also stored as the secondary value of the shared StringStateHolder.
        StringStateHolder.getInstance().setSecondaryValue(collection.title);
        toolbarNicknameText.setText(collection.title);
        if (collection.owner != null) { // 设置收录数和作者
            SpannableStringBuilder ssOwnerBuilder = new SpannableStringBuilder();
            String authorName = collection.owner.nickname;
            // The owner line comes from a format string with the nickname and note count. The
            // click span covers the first authorName.length() characters, which matches the name
            // when the formatted text begins with it. The result is appended to whatever countText
            // already holds.
            ssOwnerBuilder.append(getString(R.string.collection_owner_info, authorName, collection.notes_count));
            ssOwnerBuilder.setSpan(new AuthorClickSpan(CollectionActivity.this, collection.owner.id, "专题"), 0, authorName.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            countText.append(ssOwnerBuilder);
            countText.setMovementMethod(ClickableSpanMovementMethod.getInstance());
        }

        // 设置封面
        int imageSize = DeviceUiUtils.dpToPx(75.0f);
        ImageLoader.loadRoundedImageWithSizeAndPlaceholder(this, coverImage, ImageUrlUtil.fittedImageUrl(collection.getImage(), imageSize,
                imageSize),
                imageSize, imageSize);

        ImageLoader.loadRoundedImageWithSizeAndPlaceholder(this, toolbarAvatar, ImageUrlUtil.fittedImageUrl(collection.getImage(), imageSize,
                imageSize),
                imageSize, imageSize);

        // 标题的简介
        if (TextUtils.isEmpty(collection.description) || "null".equals(collection.description)) {
            descriptionText.setText(getString(R.string.no_intro));
        } else {
            descriptionText.setText(collection.description);
        }
        // 投稿状态，和配置
        if (collection.can_contribute) {
            // The status is one of: submission forbidden, open without audit, or audited. Audited
            // collections show a fixed audit text unless both timing values are positive.
            if (collection.audit_contribute) {
                // 设置投稿文本
                submitStatusText.setText(R.string.collection_submit_audit);
                // 设置审核，达到条件
                if (collection.average_response_time > 0 && collection.last_responded_at > 0) {
                    // Time since the last response is counted in seconds: for example, now at
                    // 1,000,600 s and a last response at 1,000,000 s passes 600 to formatDuration.
                    String auditInfo = String.format(getString(R.string.audit_info), DateFormatUtil.formatDuration(collection.average_response_time),
                            DateFormatUtil.formatDuration(System.currentTimeMillis() / 1000L - collection.last_responded_at));
                    submitStatusText.setText("" + auditInfo);
                }
            } else {
                submitStatusText.setText(R.string.submit_without_audit);
            }
        } else { // 不可投稿
            submitStatusText.setText(R.string.collection_submit_forbid);
        }
        // 标签显示
        StringBuilder strBuilder = new StringBuilder();
        // Joins at most the first three tags with a full-width comma; for example tags a, b, c, d
        // give "a，b，c".
        if (collection.tags != null) {
            for (int i = 0; i < collection.tags.length; i++) {
                if (i >= 3) {
                    break;
                }
                if (i != 0) {
                    strBuilder.append("，");
                }
                strBuilder.append(collection.tags[i]);
            }
        }
        tagText.setText(strBuilder.toString());
        tagText.setVisibility(!TextUtils.isEmpty(strBuilder.toString()) ? View.VISIBLE : View.GONE);
        tagText.setVisibility(View.GONE);

        // 订阅回调
        SubscribeHelper.SubscribeCallback callback = new SubscribeHelper.SubscribeCallback() {
            @Override
            public void response(boolean isSubscribed, int count) {
                // After a successful subscribe, a push reminder is offered when push is off for
                // this collection, the root view is still attached, reminders are enabled in
                // settings and the reminder has not been shown yet. Finishing the reminder turns
                // push on through setPushEnabled.
                if (isSubscribed) { // 订阅成功
                    if (!collection.enable_subscription_push && ViewCompat.isAttachedToWindow(rootLayout) &&
                            SettingsUtil.isPushReminderEnabled(CollectionActivity.this) && !SettingsUtil.isPushReminderShown
                            (CollectionActivity.this)) {
                        PushReminderDialog dialog = new PushReminderDialog(CollectionActivity.this);
                        dialog.setListener(new PushReminderDialog.Callback2() {
                            @Override
                            public void onFinished() {
                                setPushEnabled(true);
                            }
                        });
                        dialog.show();
                    }
                }
                // The new state and the server's count replace the local values, are returned to
                // the caller as the result, and redraw the button.
                collection.is_subscribed = isSubscribed;
                collection.subscribers_count = count;
                subscribeCountText.setText(String.valueOf(collection.subscribers_count));
                setResultWithCollection();
                updateFollowState();

                // Unsubscribing also clears the push flag before the menu rebuild, so the push
                // toggle, which is only for subscribers, goes away.
                if (!isSubscribed) {
                    collection.enable_subscription_push = false;
                }
                buildMoreMenu();
            }

            @Override
            public void onFailure() {
                // On failure the spinner is replaced by the button in its unchanged state.
                updateFollowState();
            }
        };

        // 订阅按钮
        subscribeContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap needs a login and then a network connection. Either check failing returns
                // before the spinner shows, so the button stays as it was.
                if (!LoginChecker.isLoggedIn()) {
                    BusinessBus.post(CollectionActivity.this, "login/start_login");
                    return;
                }

                if (!NetworkUtil.isNetworkAvailable()) {
                    SafeToast.showResId(AppState.getContext(), R.string.network_not_connected);
                    return;
                }

                showFollowLoading();

                // Selected means currently subscribed (set by updateFollowState), so a tap on a
                // selected button unsubscribes and a tap on an unselected one subscribes.
                if (v.isSelected()) {
                    SubscribeHelper.toggleSubscribe(v, CollectionActivity.this, collection, false, callback);
                } else {
                    SubscribeHelper.toggleSubscribe(v, CollectionActivity.this, collection, true, callback);
                }
            }
        });
        // 关注数目
        subscribeCountText.setText(String.valueOf(collection.subscribers_count));
        updateFollowState();
        // 加载被推荐的用戶
        loadRecommendedUsers(String.valueOf(collection.id), collection.recommended_users_count);
    }

    /**
     * Walks the recommended-avatar container from its last child to its first. Each RelativeLayout
     * child gets the circle background, and each ImageView directly inside it the avatar border,
     * both resolved from the current theme. Other child types are left alone, and a null group or
     * TypedValue returns at once.
     */
    private void applyAvatarTheme(ViewGroup viewGroup, Resources.Theme theme, TypedValue typedValue) {
        if (viewGroup == null || typedValue == null) {
            return;
        }
        int index = viewGroup.getChildCount() - 1;
        for (; index >= 0; index--) {
            View avatarLayoutView = viewGroup.getChildAt(index);
            if (avatarLayoutView == null) {
                continue;
            }
            if (avatarLayoutView instanceof RelativeLayout) {
                // 背景
                theme.resolveAttribute(R.attr.shape_circle_common, typedValue, true);
                avatarLayoutView.setBackgroundResource(typedValue.resourceId);
                for (int i = 0; i < ((RelativeLayout) avatarLayoutView).getChildCount(); i++) {
                    View childView = ((RelativeLayout) avatarLayoutView).getChildAt(i);
                    if (childView != null && childView instanceof ImageView) {
                        theme.resolveAttribute(R.attr.avatar_border, typedValue, true);
                        childView.setBackgroundResource(typedValue.resourceId);
                    }
                }
            }
        }
    }

    /**
     * Requests the first page of up to six recommended users for this one collection id, including
     * users already followed. With results, the row and its divider become visible and one avatar
     * is added per user. The caption uses the count passed in, not the list size: above 6 the
     * overflow form, 1 to 6 the plain form, 0 or less no caption. Example: count 10 with six users
     * returned shows six avatars and the overflow caption with 10. A failure changes nothing.
     */
    private void loadRecommendedUsers(final String collectionId, final int count) {
        List<String> idList = new ArrayList<>(1);
        idList.add(collectionId);

        GetCollectionRecommendedUsersRequestModel request = new GetCollectionRecommendedUsersRequestModel();
        request.count = 6;
        request.page = 1;
        request.only_unfollowed = false;
        ApiManager.getInstance().getRecommendedUsers(request, idList, new DefaultHttpCallback<List<UserRB>>() {
            @Override
            public void onSuccess(List<UserRB> userRBList) {
                if (userRBList != null && userRBList.size() > 0) {
                    View recommendView = findViewById(R.id.ll_recommend_user_root);
                    recommendView.setVisibility(View.VISIBLE);
                    findViewById(R.id.divider_recommend_user).setVisibility(View.VISIBLE);
                    if (count > 6) {
                        recommendCountText.setVisibility(View.VISIBLE);
                        recommendCountText.setText(getString(R.string.x_recommend_author_count, count));
                    } else if (count > 0) {
                        recommendCountText.setVisibility(View.VISIBLE);
                        recommendCountText.setText(getString(R.string.recommend_author_count, count));
                    }
                    for (int i = 0; i < userRBList.size(); i++) {
                        addRecommendUserView(userRBList.get(i), recommendUserLayout, i);
                    }
                }
            }

            @Override
            public void onFailure(int errorCode, String message) {
            }

            @Override
            public void onCompleted() {
            }
        });
    }

    /**
     * Inflates one avatar item and appends it to the container. Every item after the first gets a
     * -10dp left margin so the avatars overlap; the margin params start as a copy of the
     * container's own layout params. Null users are skipped.
     */
    private void addRecommendUserView(UserRB userRB, LinearLayout layout, int position) {
        if (userRB == null) {
            return;
        }
        // 创建
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View userView = inflater.inflate(R.layout.collection_item_recommend_user, null);
        RelativeLayout recommendItemRl = (RelativeLayout) userView.findViewById(R.id.rl_recommend_user);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(layout.getLayoutParams());
        if (position != 0) {
            layoutParams.setMargins(DeviceUiUtils.dpToPx(-10.0f), 0, 0, 0);
            recommendItemRl.setLayoutParams(layoutParams);
        }
        ImageView avatarImage = (ImageView) userView.findViewById(R.id.iv_avatar);
        // The avatar thumbnail URL is sized to a square of avatarSizePx pixels.
        ImageLoader.loadAvatar(this, avatarImage, ImageUrlUtil.thumbnailUrl(userRB.avatar, avatarSizePx, avatarSizePx));
        layout.addView(userView);
    }

    /**
     * Creates a desktop shortcut targeting this activity with the collection id, title and the
     * given icon, then tracks it. On devices flagged as full-permission, while the reminder
     * preference is on, a dialog explaining the permission is also shown; it does not hold back
     * the shortcut call below it. Checking the box stores the reminder as off, so the dialog is
     * not shown again.
     */
    private void addShortcut(final Bitmap bitmap) {
        if (AppPreferences.isShowShortCutReminder(this) && DeviceUiUtils.isFullPermissionDevice()) {
            DialogUtils.showCustomViewDialog(this, getString(R.string.warm_prompt), R.layout.dialog_checkout, getString(R.string
                            .goto_setting), getString(R.string.qu_xiao),
                    new DialogUtils.CustomViewCallback() {
                        @Override
                        public void onCustomViewListener(View customView) {
                            TextView content = (TextView) customView.findViewById(R.id.tv_msg);
                            content.setText(getString(R.string.create_edit_shortcut_reminder));
                            shortcutCheckBox = (AppCompatCheckBox) customView.findViewById(R.id.checkbox);
                            shortcutCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                @Override
                                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                    AppPreferences.setShortCutReminder(CollectionActivity.this, !isChecked);
                                }
                            });
                        }
                    }, new DialogUtils.DialogShowCallback() {
                        @Override
                        public void onDialogShowListener(AlertDialog dialog) {
                            Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                            // Replacing the positive button's listener after the dialog is shown
                            // means a tap opens the permission settings instead of running the
                            // dialog's default dismiss.
                            button.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    DeviceUiUtils.openPermissionSettings(CollectionActivity.this);
                                }
                            });
                        }
                    }, new DialogUtils.NegativeCallback() {
                        @Override
                        public void onNegativeCallback() {
                        }
                    });
        }

        // Reads collection.id and title directly; the menu only offers this after the collection
        // has loaded.
        DeviceUiUtils.createShortcutWithType(this, CollectionActivity.class, Constants.SHORTCUT_TYPE.COLLECTION, String.valueOf(collection
                .id), collection.title, bitmap);

        EventTracker.trackDesktopShortcut(this, "专题页右上角", "专题");
    }

    public static void startWithId(Activity activity, String collectionId) {
        // Same as start with no event source, so getDataFromIntent falls back to the default
        // label.
        start(activity, collectionId, null);
    }

    public static void start(Activity activity, String collectionId, String eventSource) {
        // Opens the expanded screen for a collection id with request code 2001; a fast repeated
        // tap is ignored. The caller receives any collection this screen returned under KEY_DATA
        // in its onActivityResult.
        if (SafeClickListener.isFastMultiClick()) {
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("KEY_ID", collectionId);
        intent.putExtra("KEY_TRACE_EVENT_SOURCE", eventSource);
        intent.setClass(activity, CollectionActivity.class);
        activity.startActivityForResult(intent, 2001);
    }

    public static void startCollapsed(Activity activity, String collectionId, String eventSource, boolean hasUnread) {
        // Like start, but with the header collapsed into the toolbar and an explicit hasUnread
        // flag; with unread content the comment tab opens first.
        if (SafeClickListener.isFastMultiClick()) {
            return;
        }
        Intent intent = new Intent(activity, CollectionActivity.class);
        intent.putExtra("KEY_ID", collectionId);
        intent.putExtra("openHeader", false);
        intent.putExtra("hasUnread", hasUnread);
        intent.putExtra("KEY_TRACE_EVENT_SOURCE", eventSource);

        activity.startActivityForResult(intent, 2001);
    }
}
