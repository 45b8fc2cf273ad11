/*
 * Shows one followed user's articles in three tabs, with the user's avatar and nickname in a
 * toolbar. onCreate takes the user id from saved state or the launch intent and closes at once if
 * it is empty. Otherwise it builds the pager and tabs, then requests the profile; the callback
 * either fills the toolbar or covers the page with a retry view. A 404 profile response asks
 * whether to unfollow, and either answer closes the page. The pager adapter creates each tab's
 * fragment on first request and caches it in the activity's fields.
 */
package com.sybevik.jianshu.ui.subscribe.main;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.sybevik.jianshu.common.base.activity.BaseJianShuActivity;
import com.sybevik.jianshu.common.base.theme.ThemeManager;
import com.sybevik.jianshu.common.glide.ImageLoader;
import com.sybevik.jianshu.common.util.ActivityUtils;
import com.sybevik.jianshu.common.util.AnalysisTrace;
import com.sybevik.jianshu.common.util.DeviceUiUtils;
import com.sybevik.jianshu.common.util.SafeToast;
import com.sybevik.jianshu.common.util.ViewUtils;
import com.sybevik.jianshu.common.view.rounded_imageview.RoundedImageView;
import com.sybevik.jianshu.common.widget.dialogs.CancelableProgressDialog;
import com.sybevik.jianshu.common.widget.dialogs.DialogUtils;
import com.sybevik.jianshu.core.http.ApiManager;
import com.sybevik.jianshu.core.http.callback.DefaultHttpCallback;
import com.sybevik.jianshu.core.http.models.ResponseBean;
import com.sybevik.jianshu.core.http.models.UserRB;
import com.sybevik.jianshu.jsuser.R;
import com.sybevik.jianshu.ui.flow.ArticleFlowFragment;
import com.sybevik.jianshu.ui.user.userinfo.UserCenterActivity;
import com.sybevik.jianshu.ui.user.userinfo.presenters.UserArticleFlowPresenter;
import com.sybevik.jianshu.ui.user.userinfo.searcharticle.SearchArticleActivity;
import com.google.android.material.tabs.TabLayout;
import com.obrovan.jshulib.response.ResponseSubscriber;
import com.obrovan.wireless.tracker.EventTracker;

import jianshu.foundation.util.ImageUrlUtil;
import jianshu.foundation.util.LogUtil;
import jianshu.foundation.util.NetworkUtil;

public class UserPushingDetailActivity extends BaseJianShuActivity implements View.OnClickListener {
    private ViewPager viewPager;
    private TabLayout tabLayout;
    /**
     * Set in onCreate and saved under "user_id", so a recreated activity shows the same user; the
     * pager adapter keeps its own copy of it.
     */
    private String userId;
    private String traceSource;

    private RoundedImageView avatarView;
    private TextView nicknameView;
    private ImageView menuView;
    private ImageView searchView;
    private CancelableProgressDialog loadingDialog;

    /**
     * Pixel size used for both width and height of the avatar thumbnail request, derived from 30
     * dp in onCreate.
     */
    private int avatarSize;

    /**
     * Null until the profile request succeeds, and until then search taps are ignored.
     */
    private UserRB user;

    private boolean fromShortcut = false;

    private PushingPagerAdapter pagerAdapter;

    /**
     * Filled by PushingPagerAdapter.getItem, one field for each of the tab positions 0, 1 and 2.
     */
    private ArticleFlowFragment sharedFragment, commentFragment, hotFragment;

    /**
     * Without a network it only shows a toast and leaves the page open. On success it tracks the
     * unfollow, posts a follow event with the id parsed by Long.valueOf, and closes the page, so
     * the id must be a valid long.
     */
    private void unfollowUser(final String userId) {
        if (!NetworkUtil.isNetworkAvailable()) {
            SafeToast.showResId(this, R.string.network_not_connected);
            return;
        }

        // Only onSuccess reacts to the response, so a failed call leaves the page and its retry
        // cover as they are.
        ApiManager.getInstance().setTopNote(userId, false, new ResponseSubscriber<ResponseBean>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onSuccess(ResponseBean data) {
                super.onSuccess(data);
                if (LogUtil.isEnabled())
                    LogUtil.logInfo(TAG, "unfollow.. isSuccess :" + data.message);
                EventTracker.trackFollowUser(UserPushingDetailActivity.this, null, false);
                postFollowEvent(false, Long.valueOf(userId));
                finish();
            }
        });
    }

    /*
      Dismiss loading dialog
     */
    private void dismissLoadingDialog() {
        // The isShowing check makes this a no-op when nothing is visible, but it relies on
        // loadingDialog having been created at the end of onCreate.
        if (loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Does nothing for an empty id. Both callbacks return first if the activity is finishing, so a
     * response that arrives after close never touches the views.
     */
    private void loadUser() {
        if (TextUtils.isEmpty(userId))
            return;
        ApiManager.getInstance().getUserProfile(userId, new DefaultHttpCallback<UserRB>() {
            @Override
            public void onFailure(int httpCode, String content) {
                // Like onSuccess, a failure that arrives after the page has started closing leaves
                // the views alone.
                if (ActivityUtils.isActivityFinishing(UserPushingDetailActivity.this)) {
                    return;
                }
                // Every failure code puts up the retry cover, and a 404 also shows the confirm
                // dialog on top of it.
                coverWithRetryView();
                if (404 == httpCode) {
                    //如果用户被注销了，则提示用户取消关注 并且退出该activity
                    try {
                        // Confirming unfollows the user, and the page closes once that succeeds.
                        // Cancelling closes the page right away. The catch below stops a
                        // NullPointerException thrown while building the dialog from escaping the
                        // callback.
                        DialogUtils.showConfirmDialog(
                                UserPushingDetailActivity.this,
                                null,
                                getString(R.string.logout_user_reminder_message),
                                getString(R.string.que_ding),
                                getString(R.string.qu_xiao),
                                new DialogUtils.PositiveCallback() {
                                    @Override
                                    public void onPositiveClicked() {
                                        unfollowUser(userId);
                                    }
                                },
                                new DialogUtils.NegativeCallback() {
                                    @Override
                                    public void onNegativeCallback() {
                                        finish();
                                    }
                                });
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onSuccess(UserRB user) {
                if (ActivityUtils.isActivityFinishing(UserPushingDetailActivity.this)) {
                    return;
                }
                // A successful call with no body is handled like a failure and gets the retry
                // cover.
                if (null == user) {
                    coverWithRetryView();
                } else {
                    // The profile is stored before it is shown so that later search clicks can
                    // read its id.
                    UserPushingDetailActivity.this.user = user;
                    AnalysisTrace.Companion.getInstance().setPageData(TAG, traceSource, UserPushingDetailActivity.this.user);
                    showUser(UserPushingDetailActivity.this.user);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Rapid repeat clicks are dropped before any view id is checked.
        if (ViewUtils.isRapidClick()) return;
        int id = v.getId();
        // The nickname, the avatar and the menu icon all open the same user center page.
        if (id == R.id.tv_toolbar_nickname || id == R.id.iv_toolbar_avatar || id == R.id.iv_toolbar_menu) {
            UserCenterActivity.start(this, userId);
        } else if (id == R.id.iv_toolbar_search && user != null) {
            EventTracker.trackEventAndLog(this, "click_object_search",
                    EventTracker.toStringList("origin"),
                    EventTracker.toList("他人用户主页"));
            SearchArticleActivity.start(this, String.valueOf(user.id), true);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_pushing_detail);
        // Saved state takes priority over the intent, so after recreation the id stored in
        // onSaveInstanceState is used.
        if (savedInstanceState != null) {
            userId = savedInstanceState.getString("user_id");
        } else {
            try {
                userId = getIntent().getStringExtra("userId");
                getIntent().getStringExtra("userName");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The trace source and the shortcut flag are read from the intent every time, even when
        // state is restored.
        traceSource = getIntent().getStringExtra("KEY_TRACE_EVENT_SOURCE");

        fromShortcut = getIntent().getBooleanExtra("is_from_short_cut", false);
        if (fromShortcut) {
            EventTracker.trackEvent(this, "open_user_from_desktop");
        }

        //检查userId, 若为非法参数则直接退出当前页面
        if (TextUtils.isEmpty(userId)) {
            // Returning here skips all view setup and the profile request.
            finish();
            return;
        }
        viewPager = findViewById(R.id.vp);
        // With three tabs, keeping two offscreen pages means every fragment stays alive once it
        // has been created.
        viewPager.setOffscreenPageLimit(2);
        pagerAdapter = new PushingPagerAdapter(getSupportFragmentManager(), userId);
        viewPager.setAdapter(pagerAdapter);
        // A missing extra defaults to true, so only an explicit false opens the second tab, the
        // one sorted by comment_updated_at.
        if (!getIntent().getBooleanExtra("hasUnread", true)) {
            viewPager.setCurrentItem(1);
        }
        tabLayout = findViewById(R.id.tb_user);
        avatarView = findViewById(R.id.iv_toolbar_avatar);
        nicknameView = findViewById(R.id.tv_toolbar_nickname);
        menuView = findViewById(R.id.iv_toolbar_menu);
        searchView = findViewById(R.id.iv_toolbar_search);
        searchView.setVisibility(View.VISIBLE);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        nicknameView.setOnClickListener(this);
        avatarView.setOnClickListener(this);
        menuView.setOnClickListener(this);
        searchView.setOnClickListener(this);

        TypedValue typedValue = new TypedValue();
        // The menu icon is resolved from a theme attribute so that it matches the active theme.
        getTheme().resolveAttribute(R.attr.icon_user_detail, typedValue, true);
        menuView.setImageDrawable(getResources().getDrawable(typedValue.resourceId));

        avatarSize = DeviceUiUtils.dpToPx(30.0F);
        // Tab labels come from the adapter's getPageTitle.
        tabLayout.setupWithViewPager(viewPager);

        loadUser();

        loadingDialog = new CancelableProgressDialog(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Closes any progress dialog still open when the page returns to the foreground.
        dismissLoadingDialog();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // An empty id is not saved, so the next onCreate falls back to reading the intent.
        if (!TextUtils.isEmpty(userId))
            outState.putString("user_id", userId);
    }

    @Override
    public void onSwitchTheme(ThemeManager.THEME current, TypedValue value) {
        super.onSwitchTheme(current, value);
        Resources.Theme theme = getTheme();
        ViewGroup rootView = findViewById(R.id.root_ly);
        if (rootView != null) {
            theme.resolveAttribute(R.attr.common_bg_white_black, value, true);
            rootView.setBackgroundResource(value.resourceId);
        }

        if (tabLayout != null) {
            theme.resolveAttribute(R.attr.text_color_2, value, true);
            // Unselected tabs take the theme's text_color_2; the selected tab always uses
            // theme_color.
            tabLayout.setTabTextColors(getResources().getColor(value.resourceId), getResources().getColor(R.color.theme_color));
        }

        View topLine = findViewById(R.id.top_line);
        if (topLine != null) {
            theme.resolveAttribute(R.attr.listview_divider, value, true);
            topLine.setBackgroundResource(value.resourceId);
        }

        View bottomLine = findViewById(R.id.bottom_line);
        if (bottomLine != null) {
            theme.resolveAttribute(R.attr.listview_divider, value, true);
            bottomLine.setBackgroundResource(value.resourceId);
        }
    }

    public static void start(Context context, String userId, String userName, String traceSource, boolean hasUnread) {
        // These extra keys must match the keys read in onCreate for the page to find its user,
        // trace source and starting tab.
        Intent intent = new Intent(context, UserPushingDetailActivity.class);
        intent.putExtra("userId", userId);
        intent.putExtra("userName", userName);
        intent.putExtra("hasUnread", hasUnread);
        intent.putExtra("KEY_TRACE_EVENT_SOURCE", traceSource);
        context.startActivity(intent);
    }

    private void showUser(UserRB user) {
        // A null profile is ignored, so the toolbar keeps what it already shows.
        if (user == null)
            return;
        // Requests a square thumbnail with avatarSize on each side for the 30 dp toolbar avatar.
        ImageLoader.loadRoundedImageSimple((Context) this,
                (ImageView) avatarView,
                ImageUrlUtil.thumbnailUrl(user.avatar, avatarSize, avatarSize));
        nicknameView.setText(user.nickname);
    }

    private class PushingPagerAdapter extends FragmentPagerAdapter {

        /**
         * Positions index these titles and their count sets the page count, so their order must
         * match the cases in getItem.
         */
        String[] titles = {"最新发布", "最新评论", "热门"};
        private String userId;

        public PushingPagerAdapter(FragmentManager fm, String userId) {
            super(fm);
            this.userId = userId;
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        /**
         * Returns the cached fragment for each position. A new fragment gets a presenter for the
         * same user with its own sort key (position 0 shared_at, 1 comment_updated_at, 2 score)
         * plus the activity's trace source. Any other position returns null, which getCount's
         * limit of three keeps from being requested.
         */
        @Override
        public Fragment getItem(int i) {
            Fragment fragment = null;
            switch (i) {
                case 0:
                    if (sharedFragment == null) {
                        UserArticleFlowPresenter presenter = new UserArticleFlowPresenter(userId, "shared_at");
                        presenter.setOrigin(traceSource);
                        sharedFragment = ArticleFlowFragment.Companion.newInstance(presenter);
                        sharedFragment.setSource("关注作者页信息流");
                    }
                    fragment = sharedFragment;
                    break;
                case 1:
                    if (commentFragment == null) {
                        UserArticleFlowPresenter presenter = new UserArticleFlowPresenter(userId, "comment_updated_at");
                        presenter.setOrigin(traceSource);
                        commentFragment = ArticleFlowFragment.Companion.newInstance(presenter);
                        commentFragment.setSource("关注作者页信息流");
                    }
                    fragment = commentFragment;
                    break;
                case 2:
                    if (hotFragment == null) {
                        UserArticleFlowPresenter presenter = new UserArticleFlowPresenter(userId, "score");
                        presenter.setOrigin(traceSource);
                        hotFragment = ArticleFlowFragment.Companion.newInstance(presenter);
                        hotFragment.setSource("关注作者页信息流");
                    }
                    fragment = hotFragment;
                    break;
            }
            return fragment;
        }
    }
}
