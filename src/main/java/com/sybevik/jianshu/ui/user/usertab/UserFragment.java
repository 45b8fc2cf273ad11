/*
 * Drives the "mine" tab screen for a signed-in or signed-out user. It finds and wires its views,
 * fills the header counts, membership label and points from a UserRB, and routes each row tap to
 * another screen or to a login prompt. The lifecycle sets the order: onAttach caches the host and
 * current user and subscribes to login changes, onViewCreated binds views and requests
 * inspirations, and onResume quietly refetches user and points data. The user field is the shared
 * state: null selects the signed-out layout, and the login handler, network callbacks and click
 * cases all read or replace it. applyTheme recolours views by resolving theme attributes one after
 * another into one TypedValue.
 */
package com.sybevik.jianshu.ui.user.usertab;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import androidx.fragment.app.FragmentActivity;
import androidx.core.view.ViewCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sybevik.jianshu.MainActivity;
import com.sybevik.jianshu.common.base.theme.NightModeHelper;
import com.sybevik.jianshu.common.base.fragment.BaseJianShuFragment;
import com.sybevik.jianshu.common.events.login.LoginStatusChangedEvent;
import com.sybevik.jianshu.common.util.DraftUtil;
import com.sybevik.jianshu.common.util.FastClickUtils;
import com.sybevik.jianshu.common.util.ToastUtils;
import com.sybevik.jianshu.common.widget.refreshview.JSSwipeRefreshLayout;
import com.sybevik.jianshu.common.widget.support.SwitchCompatButton;
import com.sybevik.jianshu.core.account.UserManager;
import com.sybevik.jianshu.core.config.ArticleUrls;
import com.sybevik.jianshu.core.config.LoginChecker;
import com.sybevik.jianshu.core.http.CommentApi;
import com.sybevik.jianshu.core.http.callback.SimpleCallback;
import com.sybevik.jianshu.core.http.models.PtsModelRb;
import com.sybevik.jianshu.core.http.models.SubBanneRb;
import com.sybevik.jianshu.core.http.models.UserRB;
import com.sybevik.jianshu.ui.share.ShareContentImpl;
import com.sybevik.jianshu.ui.articleV2.manager.ArticleManager;
import com.sybevik.jianshu.ui.discovery.adapter.InspirationAdapter;
import com.sybevik.jianshu.ui.h5.BrowserActivity;
import com.sybevik.jianshu.ui.h5.H5Activity;
import com.sybevik.jianshu.ui.login.LoginActivity;
import com.sybevik.jianshu.ui.search.views.SearchActivity;
import com.sybevik.jianshu.ui.user.LoveArticleActivity;
import com.sybevik.jianshu.ui.user.account.InputPhoneActivity;
import com.sybevik.jianshu.ui.user.account.wallet.activity.MinePaidNovelActivity;
import com.sybevik.jianshu.ui.user.bookmark.MyBookmarkActivity;
import com.sybevik.jianshu.ui.user.collection.MyCollectionsActivity;
import com.sybevik.jianshu.ui.user.history.HistoryActivity;
import com.sybevik.jianshu.ui.user.minenotelist.PrivateNoteListActivityV19;
import com.sybevik.jianshu.ui.user.minenotelist.PublicNoteListActivityV19;
import com.sybevik.jianshu.ui.user.notebook.notebooklist.MyNotebookListActivity;
import com.sybevik.jianshu.ui.user.settings.SettingActivity;
import com.sybevik.jianshu.ui.user.userinfo.EditUserInfoActivity;
import com.sybevik.jianshu.ui.user.userinfo.FollowedCollectionandNoteBookandNovelActivity;
import com.sybevik.jianshu.ui.user.userinfo.FollowingActivity;
import com.sybevik.jianshu.ui.user.userinfo.UnloginCommonActivity;
import com.sybevik.jianshu.ui.user.userinfo.UserCenterActivity;
import com.sybevik.jianshu.ui.user.userinfo.UserWalletActivity;
import com.bumptech.glide.Glide;
import com.obrovan.haruki.R;
import com.obrovan.jshulib.Analytics;
import com.obrovan.jshulib.AnalyticsParams;
import com.obrovan.jshulib.points.PointsRepository;
import com.obrovan.jshulib.member.MemberManager;

import haruki.jianshu.com.jsshare.share.ShareChannel;
import haruki.jianshu.com.jsshare.share.ShareChannelProvider;
import haruki.jianshu.com.jsshare.share.ShareDialog;
import haruki.jianshu.com.jsshare.share.ShareHelper;

import io.reactivex.disposables.Disposable;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import jianshu.foundation.router.Router;
import jianshu.foundation.bus.EventBus;
import jianshu.foundation.bus.EventSubscriber;
import jianshu.foundation.util.AppPreferences;
import jianshu.foundation.util.DateUtils;
import jianshu.foundation.util.Theme;

/**
 * Acts as its own click listener for every wired row, icon and link, so onClick dispatches on the
 * clicked view's id.
 */
public class UserFragment extends BaseJianShuFragment implements View.OnClickListener {
    /**
     * Host set in onAttach and cleared in onDetach; starting activities, image loading and
     * preference access go through it, so those calls expect the fragment to be attached.
     */
    private Activity activity;
    /**
     * Cached user, where null means signed out. It is re-read from UserManager on attach and on
     * each login event, and replaced by the freshly fetched copy in loadUserData.
     */
    private UserRB user;

    /**
     * Handle returned by the bus registration, kept so onDetach can unregister the same
     * subscriber.
     */
    private Disposable eventSubscription;
    /**
     * view root
     */
    public View rootView;
    //头像
    private ImageView avatarView;
    //昵称
    private TextView nicknameText;
    //总文章数量
    private TextView publicNoteCountText;
    //粉丝数量
    private TextView fansCountText;
    //关注数量
    private TextView followingCountText;
    //切换主题
    private SwitchCompatButton themeSwitch;
    private JSSwipeRefreshLayout refreshLayout;
    private ImageView searchIcon;
    private ImageView vipFlagIcon;
    private View editUserInfoView;
    /**
     * Created on the first share channel pick and then kept, so later invitation dialogs reuse the
     * helper built with that first share content object.
     */
    private ShareHelper shareHelper;
    /**
     * Banner asking a user without a phone number to bind one; its visibility is decided in
     * initViews and cleared by the two reminder click cases.
     */
    private LinearLayout telReminderLayout;
    private ImageView telReminderClose;
    /**
     * Shown only while the phone reminder banner is hidden, so the two never appear together.
     */
    private View fansDivider;
    private LinearLayout infoGroupLayout;
    private View walletItem;
    private View memberItem;
    private TextView expireDateText;
    private View unloginTitleLayout;
    private LinearLayout ptsLayout;
    private TextView ptsMineText, ptsMallText;
    /**
     * Points store link taken from the points request; until that request succeeds it stays null
     * and a tap on the mall text does nothing.
     */
    private String ptsMallUrl;
    private RecyclerView createRecycler;
    private RelativeLayout createLayout;
    private TextView earnRewardText;
    private TextView signText;
    /**
     * Built lazily from the first non-empty inspiration list and reused afterwards;
     * loadInspirations also reads it to decide whether the create section is shown.
     */
    private InspirationAdapter inspirationAdapter;

    /**
     * Caches the host and the user (null when signed out), then subscribes to login changes; the
     * subscription lasts from attach to detach, not just while the view exists.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        user = UserManager.getInstance().getUser();

        eventSubscription = EventBus.getInstance().register(LoginStatusChangedEvent.class, new EventSubscriber() {
            @Override
            public void onEvent(Object data) {
                onLoginStatusChanged((LoginStatusChangedEvent) data);
            }

            // Re-reads the user and rebuilds the whole view state through initViews, which picks
            // the logged-in or logged-out layout; the counts are then set INVISIBLE when signed
            // out, which keeps their space in the header.
            public void onLoginStatusChanged(LoginStatusChangedEvent event) {
                user = UserManager.getInstance().getUser();
                initViews();

                boolean hideCount = user == null;
                publicNoteCountText.setVisibility(hideCount ? View.INVISIBLE : View.VISIBLE);
                followingCountText.setVisibility(hideCount ? View.INVISIBLE : View.VISIBLE);
                fansCountText.setVisibility(hideCount ? View.INVISIBLE : View.VISIBLE);
                followingCountText.setVisibility(hideCount ? View.INVISIBLE : View.VISIBLE);
                // Signed out: replaces whatever avatar was loaded for the previous user with the
                // default head image.
                if (hideCount) {
                    Glide.with(activity)
                            .load(R.drawable.icon_minehead)
                            .into(avatarView);
                }
                // Banners are only requested when a user is present, so after a logout the create
                // section keeps whatever visibility it had.
                loadInspirations();
            }
        });
    }

    /**
     * Undoes onAttach: drops the host reference and unregisters the login subscriber, both before
     * the base class detach runs.
     */
    @Override
    public void onDetach() {
        activity = null;

        EventBus.getInstance().unregister(eventSubscription);
        eventSubscription = null;

        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated without attaching to the container; every later view lookup goes through
        // rootView.
        rootView = inflater.inflate(R.layout.fragment_user, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views are bound before the inspiration request starts, because its callbacks touch
        // createLayout and createRecycler.
        initViews();
        ArticleManager.getInstance().init();
        loadInspirations();
    }

    /**
     * Looks up every view and chooses the signed-in or signed-out layout from the user field. It
     * runs again on each login change, so it re-sets every listener and visibility rather than
     * assuming a freshly inflated view.
     */
    private void initViews() {
        nicknameText = (TextView) rootView.findViewById(R.id.text_user_name);

        ptsLayout = (LinearLayout) rootView.findViewById(R.id.pts_ll);
        ptsMineText = (TextView)rootView.findViewById(R.id.pts_mine);
        ptsMallText = (TextView)rootView.findViewById(R.id.pts_mall);
        avatarView = (ImageView) rootView.findViewById(R.id.img_user_avatar);
        publicNoteCountText = (TextView) rootView.findViewById(R.id.tv_public_note_count);

        fansCountText = (TextView) rootView.findViewById(R.id.tvFansCount);
        followingCountText = (TextView) rootView.findViewById(R.id.tvFollowingCount);
        searchIcon = (ImageView) rootView.findViewById(R.id.iv_search);
        telReminderLayout = (LinearLayout) rootView.findViewById(R.id.ll_tel_reminder);
        telReminderClose = (ImageView) rootView.findViewById(R.id.iv_tel_reminder_close);

        refreshLayout = (JSSwipeRefreshLayout) rootView.findViewById(R.id.refresh_user_info);
        fansDivider=rootView.findViewById(R.id.divider_fans);
        infoGroupLayout = (LinearLayout) rootView.findViewById(R.id.ll_info_group);
        walletItem = rootView.findViewById(R.id.item_wallet);
        memberItem = rootView.findViewById(R.id.item_member);

        expireDateText = (TextView) rootView.findViewById(R.id.text_expire_date);

        unloginTitleLayout = rootView.findViewById(R.id.ll_title_unlogin);

        editUserInfoView = rootView.findViewById(R.id.edit_user_info);
        vipFlagIcon = (ImageView) rootView.findViewById(R.id.iv_vip_flag);
        createRecycler = (RecyclerView) rootView.findViewById(R.id.rv_create);
        createLayout=(RelativeLayout)rootView.findViewById(R.id.rl_create);
        earnRewardText = (TextView) rootView.findViewById(R.id.tv_earn_reward);
        signText = (TextView) rootView.findViewById(R.id.tvSign);
        // Divider backgrounds are applied through the base class theme helper, separately from the
        // per-view work in applyTheme.
        themeHelper.view(R.id.divider_title).dividerBackground().apply();
       themeHelper.view(com.sybevik.jianshu.R.id.divider_bottom).dividerBackground().apply();
        themeHelper.view(R.id.divider_text_member).dividerBackground().apply();
       themeHelper.view(R.id.divider_fans).dividerBackground().apply();

        telReminderClose.setOnClickListener(this);
        ptsMineText.setOnClickListener(this);
        ptsMallText.setOnClickListener(this);
        telReminderLayout.setOnClickListener(this);
        editUserInfoView.setOnClickListener(this);

        // Phone reminder timing, traced: for a user with no phone number, a stored time of 0 shows
        // the banner and records now; within the next 7 days it stays hidden; once more than 7
        // days have passed it shows again and stores 0, so the next initViews shows it once more
        // and records a new start time.
        if (user != null && TextUtils.isEmpty(user.mobile_number)) {
            long oldTime = AppPreferences.getLong(getActivity(), "key_record_tel_reminder_time");
            if (oldTime == 0) {
                telReminderLayout.setVisibility(View.VISIBLE);
                AppPreferences.putLong(getActivity(), "key_record_tel_reminder_time", System.currentTimeMillis());
            } else {
                int days = DateUtils.getDaysSince(oldTime);
                if (days > 7) {
                    telReminderLayout.setVisibility(View.VISIBLE);
                    AppPreferences.putLong(getActivity(), "key_record_tel_reminder_time", 0L);
                } else
                    telReminderLayout.setVisibility(View.GONE);
            }
        } else {
            telReminderLayout.setVisibility(View.GONE);
        }

       // Keeps the rule that the fans divider and the reminder banner are not shown together; the
       // reminder click cases restore the divider when they hide the banner.
       fansDivider.setVisibility(telReminderLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);

        searchIcon.setOnClickListener(this);
        // Signed out: header info, points and pull-to-refresh are turned off and the default
        // avatar is shown. The wallet row stays visible and leads to a login prompt in onClick.
        if (user == null) {
            nicknameText.setEnabled(false);
            ptsLayout.setVisibility(View.GONE);
            walletItem.setVisibility(View.VISIBLE);
            memberItem.setVisibility(View.GONE);
            infoGroupLayout.setVisibility(View.GONE);
            unloginTitleLayout.setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.middle_line).setVisibility(View.GONE);
            refreshLayout.setEnabled(false);
            avatarView.setImageResource(R.drawable.icon_minehead);
        } else {
            // Signed in: fills the header from the cached user first, so the cached copy shows
            // until loadUserData replaces it with fetched data.
            bindUserInfo();
            ptsLayout.setVisibility(View.VISIBLE);
            walletItem.setVisibility(View.VISIBLE);
            memberItem.setVisibility(View.GONE);
            infoGroupLayout.setVisibility(View.VISIBLE);
            avatarView.setVisibility(View.VISIBLE);
            unloginTitleLayout.setVisibility(View.GONE);
            rootView.findViewById(R.id.middle_line).setVisibility(View.VISIBLE);
            refreshLayout.setEnabled(true);
        }


        // The switch starts from the stored theme preference; onResume re-syncs it the same way.
        themeSwitch = (SwitchCompatButton) rootView.findViewById(R.id.switch_theme);
        themeSwitch.setIsChecked(AppPreferences.getThemeMode() == Theme.ThemeMode.NIGHT);
        themeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Night mode is only toggled when the host is MainActivity; the switch event is
                // tracked in either case.
                if (activity instanceof MainActivity) {
                    NightModeHelper.toggle(getContext());
                }
                Analytics.trackEvent(getContext(), "switch_mode");
            }
        });
        // A pull refresh goes through reloadData, which shows the spinner, and also refetches
        // inspirations.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reloadData();
                loadInspirations();
            }
        });
       // Every id wired here has a matching case in onClick, so a new row needs both a listener
       // and a case.
       rootView.findViewById(R.id.iv_setting).setOnClickListener(this);

        rootView.findViewById(R.id.item_user).setOnClickListener(this);
        rootView.findViewById(R.id.publicNote_ly).setOnClickListener(this);
        rootView.findViewById(R.id.following_ly).setOnClickListener(this);
        rootView.findViewById(R.id.fans_ly).setOnClickListener(this);
        rootView.findViewById(R.id.item_private_note).setOnClickListener(this);
        rootView.findViewById(R.id.item_mark_note).setOnClickListener(this);
        rootView.findViewById(R.id.item_liked_note).setOnClickListener(this);
        rootView.findViewById(R.id.item_paid_novel).setOnClickListener(this);
        rootView.findViewById(R.id.item_topic).setOnClickListener(this);
        rootView.findViewById(R.id.item_mine_book).setOnClickListener(this);
        rootView.findViewById(R.id.item_member).setOnClickListener(this);
        rootView.findViewById(R.id.item_focus_note).setOnClickListener(this);
        rootView.findViewById(R.id.item_wallet).setOnClickListener(this);
        rootView.findViewById(R.id.item_history).setOnClickListener(this);

        rootView.findViewById(R.id.item_invitation).setOnClickListener(this);
        rootView.findViewById(R.id.item_feedback).setOnClickListener(this);
        rootView.findViewById(R.id.item_rate_star).setOnClickListener(this);

        rootView.findViewById(R.id.ll_sign).setOnClickListener(this);
        rootView.findViewById(R.id.tv_start_create).setOnClickListener(this);
    }

    /**
     * Requests the inspiration banners only for a signed-in user; the result feeds
     * showInspirations and then sets the create section's visibility.
     */
    private void loadInspirations() {
        if (user != null) {
            CommentApi.getInstance().getBanners("inspiration", new SimpleCallback<List<SubBanneRb>>() {
                @Override
                public void onSuccess(List<SubBanneRb> model) {
                    showInspirations(model);
                }

                @Override
                public void onCompleted() {
                    // Visibility depends on the adapter's current items rather than on this
                    // response, so an empty reply keeps the section visible if earlier items were
                    // loaded, and a null adapter keeps it hidden.
                    boolean hidden=inspirationAdapter==null||inspirationAdapter.getItems()==null||inspirationAdapter.getItems().isEmpty();
                    createLayout.setVisibility(hidden?View.GONE:View.VISIBLE);
                }
            });
        }
    }

    /**
     * Ignores a null or empty list, leaving any earlier items in place.
     */
    private void showInspirations(List<SubBanneRb> model) {
        if(model==null||model.isEmpty())
            return;
        if (inspirationAdapter == null) {
            inspirationAdapter = new InspirationAdapter(activity);
            inspirationAdapter.setDisplayMode(3);

            // Four vertical columns; fixed size tells RecyclerView that item changes do not resize
            // the list view itself.
            RecyclerView.LayoutManager gridLayoutManager = new StaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL);
            createRecycler.setLayoutManager(gridLayoutManager);
            createRecycler.setHasFixedSize(true);
            createRecycler.setAdapter(inspirationAdapter);
        }
        // Identity check only: passing the same list instance again is a no-op, while any other
        // list, even with equal contents, replaces the items and refreshes.
        if (model!=inspirationAdapter.getItems()) {
            inspirationAdapter.setItems(model);
            inspirationAdapter.refresh();
        }

    }

    /**
     * Builds the membership label from the cached user, which must be non-null here; bindUserInfo
     * only calls it after its own null check.
     */
    private void updateExpireDate() {
        if (user.member == null) {
            expireDateText.setText("未开通");
            return;
        }

        long expiresAt = user.member.expires_at;
        // expires_at is handled in seconds: current millis are divided by 1000 before subtracting,
        // and DateUtils splits the remaining seconds into parts whose first element is shown with
        // a days label.
        int[] expiredDateArray = DateUtils.splitDuration(expiresAt - System.currentTimeMillis() / 1000L);

        // Choosing the label, traced on that first element: 5 or more shows the opened label; 3
        // shows "3天后过期"; 0 shows the expiry time as MM/dd HH:mm after scaling seconds back to
        // millis; any negative value clears the text.
        if (expiredDateArray[0] >= 5) {
            expireDateText.setText("已开通");
        } else if (expiredDateArray[0] >= 1 && expiredDateArray[0] < 5) {
            expireDateText.setText(expiredDateArray[0] + "天后过期");
        } else if (expiredDateArray[0] == 0) {
            expireDateText.setText(DateUtils.formatTime(expiresAt * 1000L, "MM/dd HH:mm"));
        } else {
            expireDateText.setText("");
        }
    }

    /**
     * Public entry that re-renders the header from the cached user without fetching anything.
     */
    public void refreshUserInfo() {
        bindUserInfo();
    }

    /**
     * Fills the header from the cached user; it does nothing when signed out.
     */
    private void bindUserInfo() {
        if (user != null) {
            // A null avatar URL leaves the current image untouched rather than clearing it.
            if (user.getAvatar() != null) {
                com.sybevik.jianshu.common.glide.ImageLoader.loadImage(activity, avatarView, user.getAvatar());
            }
            nicknameText.setText(user.getNickname());
            nicknameText.setEnabled(true);
            publicNoteCountText.setText(String.valueOf(user.public_notes_count));
            fansCountText.setText(String.valueOf(user.followers_count));
            followingCountText.setText(String.valueOf(user.following_count));
            updateExpireDate();

            // A non-empty member type other than the two known values leaves the previous badge in
            // place; a missing member or an empty type shows the no-VIP badge.
            if (user.member != null && !TextUtils.isEmpty(user.member.type)) {
                if (TextUtils.equals(user.member.type, "distinguished")) {
                    vipFlagIcon.setImageResource(R.drawable.ic_my_super_vip);
                } else if (TextUtils.equals(user.member.type, "ordinary")) {
                    vipFlagIcon.setImageResource(R.drawable.ic_my_vip);
                }
            } else {
                vipFlagIcon.setImageResource(R.drawable.ic_my_novip);
            }

            // The badge listener is replaced on every bind; the string passed tells the member
            // page which entry point opened it.
            vipFlagIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MemberManager.Companion.getInstance().openMemberPage(getActivity(), "我的页面头像旁");
                }
            });

        }
    }

    @Override
    public void onResume() {
        // themeSwitch is null until initViews has run, so the sync is skipped before the view
        // exists.
        super.onResume();
        if (themeSwitch != null) {
            Theme.ThemeMode currTheme = AppPreferences.getThemeMode();
            themeSwitch.setIsChecked(currTheme == Theme.ThemeMode.NIGHT);
        }
        // Resume refresh is silent: isResume true skips the spinner.
        loadUserData(true);
    }

    public static UserFragment newInstance() {
        return new UserFragment();
    }

    /**
     * Pull-refresh variant of loadUserData that shows the spinner.
     */
    public void reloadData() {
        loadUserData(false);
    }

    /**
     * Fires two independent requests: user info, which rebuilds the header and sign-in state, and
     * points info, which only stores the mall URL; neither waits for the other.
     */
    public void loadUserData(final boolean isResume) {
        // Signed out or no view yet: there is nothing to fetch for or to show.
        if (user == null || rootView == null)
            return;

        if (!isResume) {
            showRefreshing();
        }
        CommentApi.getInstance()
                .getUserInfo(new SimpleCallback<UserRB>() {
                    @Override
                    public void onSuccess(UserRB user) {
                        onUserLoaded(user);
                    }

                    public void onUserLoaded(UserRB user) {
                        // The spinner is hidden before the attach check, so it is turned off even
                        // when the result is discarded.
                        hideRefreshing();
                        // A reply that arrives after the view has left the window is dropped, and
                        // the cached user field is not replaced in that case.
                        if (rootView == null || !ViewCompat.isAttachedToWindow(rootView))
                            return;
                        // The fetched user replaces the cached one before refreshUserInfo, because
                        // bindUserInfo reads the field rather than a parameter.
                        UserFragment.this.user = user;
                        refreshUserInfo();
                        // For example, a pts_balance of "120" shows "积分 120", and a null or empty
                        // balance shows "积分 0".
                        ptsMineText.setText(TextUtils.isEmpty(user.pts_balance) ? "积分 0" : "积分 " + user.pts_balance);
                        // The reward hint shows only when the user has not checked in and ll_sign
                        // has not been tapped today; either condition hides it.
                        earnRewardText.setVisibility(user.checked ? View.GONE : View.VISIBLE);
                        if (user.checked) {
                            signText.setText(R.string.has_signed);
                        }
                        if (isShownToday()) {
                            earnRewardText.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        super.onFailure(code, msg);
                        hideRefreshing();
                    }
                });

        PointsRepository.getPointsInfo(new SimpleCallback<PtsModelRb>() {
            @Override
            public void onSuccess(PtsModelRb model) {
                onPtsLoaded(model);
            }

            // Only a non-null model updates ptsMallUrl; otherwise the previous link stays.
            public void onPtsLoaded(PtsModelRb model) {
                if (model != null) {
                    ptsMallUrl = model.url;
                }
            }
        });
    }

    @Override
    public void showRefreshing() {
        refreshLayout.setRefreshing(true);
    }

    @Override
    public void hideRefreshing() {
        refreshLayout.setRefreshing(false);
    }

    /**
     * Compares the stored day-of-year with today's. The -1 default means a day that was never
     * recorded is never today; marked on day 45, it is true on day 45 and false on day 46.
     */
    private boolean isShownToday() {
        int dayOfYear = DraftUtil.getInt(activity, "is_new_day", -1);
        Calendar calendar = Calendar.getInstance();
        int todayOfYear = calendar.get(Calendar.DAY_OF_YEAR);
        return dayOfYear == todayOfYear;
    }

    /**
     * Records today's day-of-year so that isShownToday stays true for the rest of the day.
     */
    private void markNewDay() {
        Calendar calendar = Calendar.getInstance();
        int todayOfYear = calendar.get(Calendar.DAY_OF_YEAR);
        DraftUtil.putInt(activity, "is_new_day", todayOfYear);
    }

    @Override
    public void onClick(View v) {
        // Debounce: a tap that FastClickUtils treats as too quick is dropped before any dispatch.
        if(FastClickUtils.isFastClick())
            return;

        switch (v.getId()) {
            case R.id.iv_search:
                SearchActivity.start(activity);
                Analytics.trackSearchClick(activity, "我的");
                break;
            case R.id.iv_setting:
                SettingActivity.start(activity);
                Analytics.trackEvent(getContext(), "view_settings_page");
                break;
            // Signed out opens login and signed in opens the user's own page; the event is tracked
            // either way.
            case R.id.item_user:
                if (user == null) {
                    LoginActivity.start(activity);
                } else {
                    UserCenterActivity.start(activity, "" + user.id, "我的");
                }
                Analytics.trackEvent(getContext(), "view_my_detail_page");
                break;
            case R.id.root_personalinfo_rl:
                EditUserInfoActivity.start(getActivity());
                break;
            case R.id.edit_user_info:
                EditUserInfoActivity.start(activity);
                break;
            case R.id.pts_mine:
                BrowserActivity.start(getContext(), ArticleUrls.URL_POINTS);
                Analytics.trackEvent(getContext(), "view_points_page");
                break;
            case R.id.pts_mall:
                // The mall link is only known after the points request succeeds, so the tap is
                // ignored until then.
                if (!TextUtils.isEmpty(ptsMallUrl)) {
                    BrowserActivity.start(getContext(), ptsMallUrl);
                    Analytics.trackEvent(getContext(), "points_store");
                }
                break;
            case R.id.publicNote_ly:
                PublicNoteListActivityV19.start(activity);
                Analytics.trackEvent(getContext(), "view_my_public_note_page");
                break;
            case R.id.following_ly:
                // Signed out, no screen opens, but the event is still tracked.
                if (user != null) {
                    FollowingActivity.start(activity, "" + user.id, true);
                }
                Analytics.trackEvent(activity, "view_my_followings_page");
                break;
            case R.id.fans_ly:
                FollowingActivity.start(activity, "" + user.id, false);
                Analytics.trackEvent(activity, "view_my_followers_page");
                break;
            // Signed in: opens the points page, hides the reward hint at once and records today,
            // so later loads keep it hidden until the day changes.
            case R.id.ll_sign:
                if (!LoginChecker.isLoggedIn()) {
                    UnloginCommonActivity.start(activity, "登录");
                } else {
                    H5Activity.start(activity, ArticleUrls.URL_POINTS);
                    earnRewardText.setVisibility(View.GONE);
                    markNewDay();
                    Analytics.trackEvent(activity, "view_my_check_in_page");
                }
                break;
            // Opens phone binding and hides the banner, restoring the fans divider as in
            // initViews.
            case R.id.ll_tel_reminder:
                InputPhoneActivity.startWithTitle(getActivity(), null, getString(R.string.bind_phone_number));
                telReminderLayout.setVisibility(View.GONE);
                fansDivider.setVisibility(View.VISIBLE);
                break;
            case R.id.iv_tel_reminder_close:
                telReminderLayout.setVisibility(View.GONE);
                fansDivider.setVisibility(View.VISIBLE);
                break;
            // Guarded rows follow one pattern: signed out opens UnloginCommonActivity with the
            // row's title, and signed in opens the target screen; here the event is tracked in
            // both cases.
            case R.id.item_private_note:
                if (!LoginChecker.isLoggedIn()) {
                    UnloginCommonActivity.start(activity, "私密文章");
                } else {
                    PrivateNoteListActivityV19.start(activity);
                }
                Analytics.trackEvent(getContext(), "view_my_private_note_page");
                break;
            case R.id.item_mark_note:
                if (!LoginChecker.isLoggedIn()) {
                    UnloginCommonActivity.start(activity, "收藏的文章");
                } else {
                    if (user != null) {
                        MyBookmarkActivity.start(activity, user.bookmarks_count);
                    }
                }
                Analytics.trackEvent(getContext(), "view_my_bookmarks_page");
                break;
            case R.id.item_liked_note:
                if (!LoginChecker.isLoggedIn()) {
                    UnloginCommonActivity.start(activity, "喜欢的文章");
                } else {
                    if (user != null) {
                        LoveArticleActivity.start(activity, "" + user.id, user.liked_notes_count);
                    }
                }
                Analytics.trackEvent(getContext(), "view_my_liked_notes_page");
                break;
            // Unlike most guarded rows, this one and the followed-content row are tracked only
            // when the target screen actually opens.
            case R.id.item_paid_novel:
                if (!LoginChecker.isLoggedIn()) {
                    UnloginCommonActivity.start(activity, "已购内容");
                } else {
                    if (user != null) {
                        MinePaidNovelActivity.Companion.start(activity, user.id);
                        Analytics.trackEvent(activity, "view_my_paid_content_page");
                    }
                }
                break;
            case R.id.item_topic:
                if (!LoginChecker.isLoggedIn()) {
                    UnloginCommonActivity.start(activity, "我的专题");
                } else {
                    if (user != null) {
                        MyCollectionsActivity.start(activity, user);
                    }
                }
                Analytics.trackEvent(activity, "view_my_collection_page");
                break;
            case R.id.item_mine_book:
                if (!LoginChecker.isLoggedIn()) {
                    UnloginCommonActivity.start(activity, "我的文集");
                } else {
                    if (user != null) {
                        MyNotebookListActivity.start(activity, "" + user.id, user.notebooks_count);
                    }
                }
                Analytics.trackEvent(activity, "view_my_notebook_page");
                break;
            case R.id.item_focus_note:
                if (!LoginChecker.isLoggedIn()) {
                    UnloginCommonActivity.start(activity, "关注的专题/文集/连载");
                } else {
                    if (user != null) {
                        FollowedCollectionandNoteBookandNovelActivity.start(activity, user.id, user.subscriptions_count);
                        Analytics.trackEvent(activity, "view_my_follow_content_page");
                    }
                }
                break;
            case R.id.item_wallet:
                if (!LoginChecker.isLoggedIn()) {
                    UnloginCommonActivity.start(activity, "我的钱包");
                } else {
                    UserWalletActivity.start(getActivity());
                }
                Analytics.trackEvent(getContext(), "view_my_wallet_page");
                break;
            // Opens the member page with no login check, passing its own entry-point label.
            case R.id.item_member:
                MemberManager.Companion.getInstance().openMemberPage(activity, "我的页面固定入口");
                break;
            case R.id.tv_start_create:
                // Opens the editor through the router by path instead of a direct activity start.
                Router.open(activity,"editor/launch_for_new_article");
                Analytics.trackEvent(activity, "click_start_to_write");
                break;
            case R.id.item_history:
                if (!LoginChecker.isLoggedIn()) {
                    UnloginCommonActivity.start(activity, "浏览记录");
                } else {
                    HistoryActivity.start(activity);
                }
                Analytics.trackEvent(getContext(), "view_my_history_page");
                break;
            case R.id.item_invitation:
                // Tracks the share event before the dialog opens, so it is counted even if no
                // channel is picked.
                HashMap<String, String> channelTypeParam = AnalyticsParams.buildChannelParams("客户端");
                Analytics.trackEventWithParams(getContext(), "share", channelTypeParam);
                List<ShareChannel> shareChannels = ShareChannelProvider.getShareChannels();
                final ShareContentImpl shareContentImp = new ShareContentImpl(activity, null, "客户端");
                ShareDialog.newInstance().setChannels(shareChannels).setShareContent(shareContentImp).setListener(new ShareDialog.ShareChannelListener() {
                    @Override
                    public void onChannelSelected(int channel) {
                        // The helper is built once with this click's share content and reused for
                        // later picks.
                        if (shareHelper == null) {
                            shareHelper = new ShareHelper(activity, shareContentImp);
                        }
                        shareHelper.share(channel);
                    }
                }).show((FragmentActivity) activity);
                break;
            case R.id.item_feedback:
                H5Activity.start(activity, ArticleUrls.URL_FEEDBACK);
                Analytics.trackEvent(getContext(), "view_feedback_page");
                break;
            case R.id.item_rate_star:
                // Points the store at this app's own package; NEW_TASK lets the store open in its
                // own task.
                Uri uri = Uri.parse("market://details?id=" + activity.getPackageName());
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // resolveActivity checks that some app can handle the market URI before starting
                // it, since startActivity would throw otherwise; when none can, a toast is shown
                // instead.
                if (goToMarket.resolveActivity(activity.getPackageManager()) != null) {
                    startActivity(goToMarket);
                } else {
                    ToastUtils.show(activity, "您的手机未安装市场应用", 1);
                }
                Analytics.trackEvent(getContext(), "review_app");
                break;
        }
    }

    /**
     * Recolours the screen for a theme mode after the base class has applied its part.
     */
    @Override
    public void applyTheme(Theme.ThemeMode themeEnum, TypedValue typedValue) {
        super.applyTheme(themeEnum, typedValue);
        // Every resolveAttribute below writes into the same shared TypedValue, so each block
        // resolves its attribute right before reading resourceId; reordering steps would apply the
        // wrong resource.
        Resources.Theme theme = activity.getTheme();
        Resources resources = getResources();

        LinearLayout llRoot = (LinearLayout) rootView.findViewById(R.id.linear_root);
        if (llRoot != null) {
            theme.resolveAttribute(com.sybevik.jianshu.R.attr.bg_mine, typedValue, true);
            llRoot.setBackgroundResource(typedValue.resourceId);
        }

        if (refreshLayout != null) {
            refreshLayout.updateTheme();
        }

        theme.resolveAttribute(com.sybevik.jianshu.R.attr.shap_line, typedValue, true);
        // Views in these id loops are dereferenced without null checks, so every listed id must
        // exist in fragment_user; the single views further down are null-checked instead.
        int[] lines = new int[]{com.sybevik.jianshu.R.id.linear_container, R.id.linear_container_user, R.id.linear_container_user_secondpart};
        for (int i = 0; i < lines.length; i++) {
            LinearLayout line = (LinearLayout) rootView.findViewById(lines[i]);
            line.setDividerDrawable(resources.getDrawable(typedValue.resourceId));
        }

        theme.resolveAttribute(com.sybevik.jianshu.R.attr.press_selector, typedValue, true);
        // Applies the pressed-state selector as background to every tappable row.
        int[] rowIds = new int[]{R.id.item_user, R.id.item_focus_note, R.id.item_private_note, R.id.item_mark_note, R.id.item_liked_note, R.id.item_wallet,
                R.id.itme_theme, R.id.item_invitation, R.id.item_feedback, R.id.item_rate_star,
                R.id.item_history, R.id.item_topic, R.id.item_mine_book,R.id.item_paid_novel,R.id.item_member};
        for (int i = 0; i < rowIds.length; i++) {
            View view = rootView.findViewById(rowIds[i]);
            view.setBackgroundResource(typedValue.resourceId);
        }

        theme.resolveAttribute(com.sybevik.jianshu.R.attr.text_color_1, typedValue, true);
        int[] textViewIds = new int[]{R.id.text_title_user, R.id.text_focus_note, R.id.text_private_note, R.id.text_mark_note, R.id.text_like_note,
                R.id.text_wallet, R.id.text_theme_name, R.id.text_invitation, R.id.text_feedback,
                R.id.text_rate_star, R.id.text_user_name, R.id.text_history, R.id.tv_topic_paid_novel,R.id.text_memeber};
        for (int i = 0; i < textViewIds.length; i++) {
            TextView textView = (TextView) rootView.findViewById(textViewIds[i]);
            textView.setTextColor(resources.getColorStateList(typedValue.resourceId));
        }
        // These two use getColor rather than getColorStateList with the same text_color_1
        // resource.
        TextView tvMineNotebook = (TextView) rootView.findViewById(R.id.tv_mine_book);
        if (tvMineNotebook != null) {
            tvMineNotebook.setTextColor(resources.getColor(typedValue.resourceId));
        }
        TextView tvMineCollection = (TextView) rootView.findViewById(R.id.tv_topic_note);
        if (tvMineCollection != null) {
            tvMineCollection.setTextColor(resources.getColor(typedValue.resourceId));
        }

        // Secondary text colour, currently applied only to the expiry label.
        theme.resolveAttribute(com.sybevik.jianshu.R.attr.text_color_2, typedValue, true);
        int[] subTextIds = new int[]{R.id.text_expire_date};
        for (int i = 0; i < subTextIds.length; i++) {
            TextView textView = (TextView) rootView.findViewById(subTextIds[i]);
            textView.setTextColor(resources.getColor(typedValue.resourceId));
        }

        theme.resolveAttribute(com.sybevik.jianshu.R.attr.common_bg_white_black, typedValue, true);
        int[] itemIds = new int[]{R.id.text_title_user, R.id.container_login, R.id.linear_container_user, R.id.linear_container_user_secondpart};
        for (int i = 0; i < itemIds.length; i++) {
            View container = rootView.findViewById(itemIds[i]);
            container.setBackgroundResource(typedValue.resourceId);
        }

        View topLine = rootView.findViewById(R.id.top_line);
        if(topLine!=null){
            theme.resolveAttribute(com.sybevik.jianshu.R.attr.listview_divider, typedValue, true);
            topLine.setBackgroundResource(typedValue.resourceId);
        }

        TextView txtTitle = (TextView) rootView.findViewById(R.id.text_title_user);
        if (txtTitle != null) {
            theme.resolveAttribute(com.sybevik.jianshu.R.attr.color_2f_b1, typedValue, true);
            txtTitle.setTextColor(getResources().getColor(typedValue.resourceId));
        }

        ImageView ivSetting = (ImageView) rootView.findViewById(R.id.iv_setting);
        if (ivSetting != null) {
            theme.resolveAttribute(com.sybevik.jianshu.R.attr.icon_setting, typedValue, true);
            ivSetting.setImageResource(typedValue.resourceId);
        }

        ImageView ivAvatar = (ImageView) rootView.findViewById(R.id.img_user_avatar);
        if (ivAvatar != null) {
            theme.resolveAttribute(com.sybevik.jianshu.R.attr.avatar_border, typedValue, true);
            ivAvatar.setBackgroundResource(typedValue.resourceId);
        }

        if (searchIcon != null) {
            theme.resolveAttribute(com.sybevik.jianshu.R.attr.icon_search, typedValue, true);
            searchIcon.setImageResource(typedValue.resourceId);
        }

        RelativeLayout rlTitleBar = (RelativeLayout) rootView.findViewById(R.id.rl_title_bar);
        if (rlTitleBar != null) {
            theme.resolveAttribute(com.sybevik.jianshu.R.attr.common_bg_white_black, typedValue, true);
            rlTitleBar.setBackgroundResource(typedValue.resourceId);
        }

        View viewStatusBarHeight = rootView.findViewById(R.id.view_status_height);
        if (viewStatusBarHeight != null) {
            theme.resolveAttribute(com.sybevik.jianshu.R.attr.view_status_bar_bg, typedValue, true);
            viewStatusBarHeight.setBackgroundResource(typedValue.resourceId);
        }

        View middleLine = rootView.findViewById(R.id.middle_line);
        if (middleLine != null) {
            theme.resolveAttribute(com.sybevik.jianshu.R.attr.listview_divider, typedValue, true);
            middleLine.setBackgroundResource(typedValue.resourceId);
        }

        // Count values and their labels take the primary text colour.
        theme.resolveAttribute(com.sybevik.jianshu.R.attr.text_color_1, typedValue, true);
        int[] statusTextIds = new int[]{R.id.tv_public_note_count, R.id.tvFollowingCount, R.id.tvFansCount,R.id.tvSign,R.id.tv_create};
        for (int id : statusTextIds) {
            TextView statusText = (TextView) rootView.findViewById(id);
            statusText.setTextColor(resources.getColor(typedValue.resourceId));
        }

        theme.resolveAttribute(com.sybevik.jianshu.R.attr.text_color_1, typedValue, true);
        int[] statusTxtIds = new int[]{R.id.tv_public_note, R.id.tvFollowing, R.id.tvFans,R.id.tvSign};
        for (int id : statusTxtIds) {
            TextView statusTxt = (TextView) rootView.findViewById(id);
            statusTxt.setTextColor(resources.getColor(typedValue.resourceId));
        }

        LinearLayout llTelClose = (LinearLayout) rootView.findViewById(R.id.ll_tel_reminder);
        if (llTelClose != null) {
            theme.resolveAttribute(com.sybevik.jianshu.R.attr.tel_reminder_bg, typedValue, true);
            llTelClose.setBackgroundResource(typedValue.resourceId);
        }

        ImageView ivCheckIn = (ImageView) rootView.findViewById(R.id.iv_check_in);
        if (ivCheckIn != null) {
            theme.resolveAttribute(com.sybevik.jianshu.R.attr.icon_mine_checkin, typedValue, true);
            ivCheckIn.setImageResource(typedValue.resourceId);
        }

        // Backgrounds the other-items container and sets its divider drawable, resolving the two
        // attributes in turn.
        LinearLayout llContainer = (LinearLayout) rootView.findViewById(R.id.ll_container_others);
        if (llContainer != null) {
            theme.resolveAttribute(com.sybevik.jianshu.R.attr.common_bg_white_black, typedValue, true);
            llContainer.setBackgroundResource(typedValue.resourceId);
            theme.resolveAttribute(com.sybevik.jianshu.R.attr.shap_line, typedValue, true);
            llContainer.setDividerDrawable(getResources().getDrawable(typedValue.resourceId));
        }

        View dividerCreate=rootView.findViewById(R.id.divider_create);
        if(dividerCreate!=null){
            theme.resolveAttribute(com.sybevik.jianshu.R.attr.bg_mine, typedValue, true);
            dividerCreate.setBackgroundResource(typedValue.resourceId);
        }

        RelativeLayout rlCreate=(RelativeLayout)rootView.findViewById(R.id.rl_create);
        if(rlCreate!=null){
            theme.resolveAttribute(com.sybevik.jianshu.R.attr.common_bg_white_black, typedValue, true);
            rlCreate.setBackgroundResource(typedValue.resourceId);
        }

        View viewCreateBottom=rootView.findViewById(R.id.view_create_bottom);
        if(viewCreateBottom!=null){
            theme.resolveAttribute(com.sybevik.jianshu.R.attr.listview_divider, typedValue, true);
            viewCreateBottom.setBackgroundResource(typedValue.resourceId);
        }

        View viewCreateDivider=rootView.findViewById(R.id.divider_below_head);
        if(viewCreateDivider!=null){
            theme.resolveAttribute(com.sybevik.jianshu.R.attr.listview_divider, typedValue, true);
            viewCreateDivider.setBackgroundResource(typedValue.resourceId);
        }

        // Skipped until the first non-empty inspiration list has created the adapter.
        if(inspirationAdapter!=null){
            inspirationAdapter.onThemeChanged(themeEnum);
        }

    }

}
