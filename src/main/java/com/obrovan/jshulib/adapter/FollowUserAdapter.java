/*
 * Backs a list of user rows, each showing an avatar, a nickname, a word and like count, a member
 * badge and a follow button. A tap on the follow button checks login and then flips the user's
 * is_following_user flag at once and shows a spinner. It then sends the request through ApiManager
 * with a FollowCallback. The callback restores the old flag on failure and, on success, records
 * tracking events for the current mode. It then rebinds the button from the flag 300 ms after
 * completion. The follow button carries its row position and sub-views as tags, so click handling
 * and rebinding need only that view.
 */
package com.obrovan.jshulib.adapter;

import android.app.Activity;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import com.sybevik.jianshu.common.AppContext;
import com.sybevik.jianshu.common.glide.ImageLoader;
import com.sybevik.jianshu.common.util.ViewUtils;
import com.sybevik.jianshu.core.http.ApiManager;
import com.sybevik.jianshu.core.http.models.ResponseBean;
import com.sybevik.jianshu.core.http.models.UserRB;
import com.sybevik.jianshu.core.user.UserSessionManager;
import com.sybevik.jianshu.core.utils.LoginChecker;
import com.obrovan.jshulib.R;
import com.obrovan.jshulib.member.MemberBadgeUtil;
import com.obrovan.jshulib.response.ResponseSubscriber;
import com.obrovan.wireless.tracker.EventTracker;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;
import java.util.List;

import jianshu.foundation.bus.BusinessBus;
import jianshu.foundation.util.LogUtil;

public class FollowUserAdapter extends BaseAdapter implements View.OnClickListener {
    /**
     * Only mode 1 and mode 0 get named pages in follow tracking, and mode 4 hides every follow
     * button; other values track with a null page.
     */
    int mode;//展现模式
    /**
     * The adapter keeps its own list; the constructor and appendData copy the elements into it
     * instead of keeping the caller's list.
     */
    private List<UserRB> users = new ArrayList<>();
    private LayoutInflater inflater;
    Activity activity;
    private int avatarSize;
    public FollowUserAdapter(List<UserRB> users, Activity context,int mode) {
        activity = context;
        this.mode=mode;
        inflater = LayoutInflater.from(context);
        // Avatar size is 40 dp in pixels, for example 120 px at density 3.0, and is used to
        // request an avatar image of that size.
        avatarSize = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 40, context
                        .getResources().getDisplayMetrics());
        // A null or empty list leaves the adapter with no rows.
        if (users != null && users.size() > 0)
        this.users.addAll(users);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Rows are inflated only when there is no recycled view; a recycled view reuses the
        // ViewHolder stored in its tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_search_author_result, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        UserRB user = users.get(position);
        ImageLoader.loadAvatar(activity, holder.avatar, user.getAvatar(avatarSize, avatarSize));
        holder.nameText.setText(user.getNickname());
        holder.infoText.setText(String.format("写了%d字, 获得%d个喜欢", user.total_wordage, user.total_likes_received));
        // The position tag tells onClick which user was tapped, and the keyed tags let
        // bindFollowState and showFollowLoading reach the label, container and spinner from the
        // button alone.
        holder.followButton.setTag(position);
        holder.followButton.setTag(R.id.tv_follow_id, holder.followText);
        holder.followButton.setTag(R.id.ll_follow_id, holder.followContainer);
        holder.followButton.setTag(R.id.progressBar_id, holder.loadingBar);
        bindFollowState(user, holder.followButton);
        holder.followButton.setOnClickListener(this);

        MemberBadgeUtil.Companion.initMemberBadge(holder.badge, user);

        // INVISIBLE keeps the button's space, so the row layout stays the same for the logged-in
        // user's own row and in mode 4.
        if (isCurrentUser(user.id) || mode ==4) {
            holder.followButton.setVisibility(View.INVISIBLE);
        } else {
            holder.followButton.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // Repeated clicks are still reported to tracking but change nothing.
        if (ViewUtils.isRepeatClick(v)) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }
        int i = v.getId();
        if (i == R.id.rl_follow) {
            if (!LoginChecker.isLoggedIn()) {
                // A logged-out user is sent to login and the follow state is left untouched.
                BusinessBus.post(activity, "login/start_login");
            } else {
                // The cast relies on getView having stored the row position as an Integer tag on
                // this button.
                toggleFollow((int) v.getTag(), v);
            }

        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    public void replaceData(List<UserRB> mUsers) {
        // A null argument still clears the rows but skips notifyDataSetChanged.
        users.clear();
        if (mUsers != null) {
            users.addAll(mUsers);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return users.size();
    }

    @Override
    public UserRB getItem(int position) {
        return users.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are positions, so ids are not stable across replaceData or appendData.
        return position;
    }

    public void appendData(List<UserRB> user) {
        // Null or empty input is ignored and does not trigger a redraw.
        if (user != null && user.size() > 0) {
            users.addAll(user);
            notifyDataSetChanged();
        }
    }

    public List<UserRB> getData() {
        // Returns the live backing list, so changes made by the caller alter the rows without a
        // redraw.
        return users;
    }

    private boolean isCurrentUser(long userId) {
        // With no logged-in user this is false for every id.
        return UserSessionManager.getInstance().getCurrentUser() != null
                && UserSessionManager.getInstance().getCurrentUserId() == userId;
    }

    /**
     * Being followed without following back still shows the plain follow label; for example,
     * isFollowUser false and isFanUser true gives R.string.follow.
     */
    private String getFollowLabel(boolean isFollowUser, boolean isFanUser) {
        if (isFanUser && isFollowUser) {
            return activity.getString(R.string.both_follow);
        } else if (isFollowUser) {
            return activity.getString(R.string.has_follow);
        } else {
            return activity.getString(R.string.follow);
        }
    }

    /**
     * Ends the loading state: the label container is shown, the spinner is hidden, and the
     * selected state mirrors is_following_user so the button styling matches the label.
     */
    private void bindFollowState(UserRB user, View view) {
        TextView followText = (TextView) view.getTag(R.id.tv_follow_id);
        LinearLayout followContainer = (LinearLayout) view.getTag(R.id.ll_follow_id);
        CircularProgressBar loadingBar = (CircularProgressBar) view.getTag(R.id.progressBar_id);

        followContainer.setVisibility(View.VISIBLE);
        loadingBar.setVisibility(View.GONE);

        followText.setText(getFollowLabel(user.is_following_user, user.is_followed_by_user));
        view.setSelected(user.is_following_user);
    }

    private void showFollowLoading(View view) {
        LinearLayout followContainer = (LinearLayout) view.getTag(R.id.ll_follow_id);
        CircularProgressBar loadingBar = (CircularProgressBar) view.getTag(R.id.progressBar_id);

        // INVISIBLE rather than GONE keeps the container's size, so the button does not shrink
        // while the spinner shows.
        followContainer.setVisibility(View.INVISIBLE);
        loadingBar.setVisibility(View.VISIBLE);
    }

    private void toggleFollow(int position, View view) {
        UserRB user = getItem(position);
        boolean prevFollowState = user.is_following_user;

        // The flag is flipped before the request so the next bind shows the new state;
        // prevFollowState is kept so FollowCallback can restore it.
        user.is_following_user = !prevFollowState;
        showFollowLoading(view);

        // The numeric id is turned into a string for the request, for example 42 becomes "42".
        String userId = "" + user.id;
        ApiManager.getInstance().setTopNote(userId, !prevFollowState,
                new FollowCallback(this, prevFollowState, user, view));
    }

    /**
     * Holds the user object, the tapped button and the state before the tap, so the result can be
     * applied to that exact user after the request returns.
     */
    class FollowCallback extends ResponseSubscriber<ResponseBean> {

        final FollowUserAdapter adapter;
        final boolean previousFollowing;
        final UserRB user;
        final View view;

        FollowCallback(FollowUserAdapter adapter, boolean previousFollowing, UserRB user, View view) {
            this.adapter = adapter;
            this.previousFollowing = previousFollowing;
            this.user = user;
            this.view = view;
        }

        @Override
        public void onCompleted() {
            // The delayed rebind is skipped when the button has left the window, so a detached
            // view is not touched.
            if (view != null && ViewCompat.isAttachedToWindow(view)) {
                view.postDelayed(new FollowRefreshTask(this), 300);
            }
        }

        @Override
        public void onFailure(int rspCode, String msg) {
            super.onFailure(rspCode, msg);
            // Restoring the flag makes the next bind show the state from before the tap.
            user.is_following_user = previousFollowing;
        }

        @Override
        public void onSuccess(ResponseBean response) {
            super.onSuccess(response);
            if (LogUtil.isEnabled()) {
                if (response != null) {
                    LogUtil.logFor(this, "requestFollowing onSuccess:" + response.message);
                }
            }
            // Mode picks the page name for follow tracking, and the tracked value is the new
            // state, true when the tap followed.
            if (1 == adapter.mode) {
                EventTracker.trackFollowUser(adapter.activity, "粉丝列表页面", !previousFollowing);
            } else if (adapter.mode == 0) {
                EventTracker.trackFollowUser(adapter.activity, "用户关注列表页", !previousFollowing);
            } else {
                EventTracker.trackFollowUser(adapter.activity, null, !previousFollowing);
            }

            // The subscription event records true for a new follow and false for an unfollow.
            if (previousFollowing) {
                EventTracker.trackUserSubscription(AppContext.getContext(), user.id, false);
            } else {
                EventTracker.trackUserSubscription(AppContext.getContext(), user.id, true);
            }

            postFollowEvent(!previousFollowing, user.id);
        }

        /**
         * Runs on the view's thread after the 300 ms delay and redraws the button from the user's
         * current flag, which may have been restored by onFailure.
         */
        class FollowRefreshTask implements Runnable {
            final FollowCallback callback;

            FollowRefreshTask(FollowCallback callback) {
                this.callback = callback;
            }

            @Override
            public void run() {
                callback.adapter.bindFollowState(callback.user, callback.view);
            }
        }
    }

    /**
     * Looks up each row's sub-views once at inflation, so getView does not search the view tree
     * again for recycled rows.
     */
    class ViewHolder {
        private ImageView avatar;
        private TextView nameText;
        private TextView infoText;
        private TextView followText;
        private ImageView badge;
        private LinearLayout followContainer;
        private FrameLayout followButton;
        private CircularProgressBar loadingBar;

        public ViewHolder(View view) {
            avatar = (ImageView) view.findViewById(R.id.avatar);
            nameText = (TextView) view.findViewById(R.id.tv_author_name);
            infoText = (TextView) view.findViewById(R.id.tv_author_info);
            followText = (TextView) view.findViewById(R.id.tv_follow);
            followContainer = (LinearLayout) view.findViewById(R.id.ll_follow);
            followButton = (FrameLayout) view.findViewById(R.id.rl_follow);
            loadingBar = (CircularProgressBar) view.findViewById(R.id.follow_loading);

           badge = (ImageView) view.findViewById(R.id.iv_badge);
        }
    }
}
