/*
 * Binds follow notifications to list rows that show the follower's avatar, nickname, member badge,
 * notification time and a follow button, and lets the user follow or unfollow from the row.
 * getView stores the row's user and its follow widgets as tags on the button, so bindFollowState,
 * showFollowLoading and onClick can reach them through the button alone. A click flips
 * is_following_user at once, shows a spinner and sends the request with a FollowRequestCallback.
 * That callback restores the flag on failure and later redraws the button through
 * UpdateFollowStateRunnable. The fragment reads and appends to the list returned by getData.
 */
package com.sybevik.jianshu.ui.messages.other.adapter;

import android.app.Activity;
import android.text.SpannableStringBuilder;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sybevik.jianshu.R;
import com.sybevik.jianshu.common.glide.ImageLoader;
import com.sybevik.jianshu.common.util.SafeToast;
import com.sybevik.jianshu.common.util.ViewUtils;
import com.sybevik.jianshu.core.http.ApiManager;
import com.sybevik.jianshu.core.http.models.NotificationRB;
import com.sybevik.jianshu.core.http.models.TimelineRB;
import com.sybevik.jianshu.core.user.UserSessionManager;
import com.sybevik.jianshu.core.utils.LoginChecker;
import com.obrovan.jshulib.member.MemberBadgeUtil;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;
import java.util.List;

import jianshu.foundation.AppState;
import jianshu.foundation.util.DateFormatUtil;
import jianshu.foundation.util.NetworkUtil;
import jianshu.foundation.bus.BusinessBus;

public class FollowNotifyAdapter extends NotifyBaseAdapter implements View.OnClickListener {
    private LayoutInflater inflater;
    /**
     * The adapter owns this list. getData hands out this same instance, so a caller that appends
     * to it must call notifyDataSetChanged afterwards.
     */
    private List<NotificationRB> notifications = new ArrayList<>();
    Activity activity;
    private int avatarSize;

    public FollowNotifyAdapter(List<NotificationRB> list, Activity context) {
        activity = context;
        inflater = LayoutInflater.from(activity);
        // Converts 40 dp to pixels for the avatar request, truncating toward zero: at density 2.75
        // this gives 110 px, and at 1.5 it gives 60 px.
        avatarSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40F, activity.getResources().getDisplayMetrics());
        // A null or empty list leaves the adapter empty. Otherwise the elements are copied into
        // the adapter's own list, so later changes to the caller's list do not reach the adapter.
        if (list != null && list.size() > 0) {
            notifications.addAll(list);
        }
    }

    @Override
    public int getCount() {
        return notifications.size();
    }

    @Override
    public NotificationRB getItem(int position) {
        return notifications.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are plain positions, so they are not stable when rows shift.
        return position;
    }

    @Override
    public List<NotificationRB> getData() {
        return notifications;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Reuses the recycled row and its cached holder when one is passed in, and inflates a new
        // row only when none is.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_search_author_result, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        NotificationRB notificationRB = notifications.get(position);
        // Each notification must wrap a TimelineRB whose source resolves to a UserObj; otherwise
        // these casts throw ClassCastException.
        TimelineRB timelineRB = (TimelineRB) notificationRB.notifiable.getObject();
        TimelineRB.UserObj userObj = (TimelineRB.UserObj) timelineRB.source.getObject();
        ImageLoader.loadAvatar(activity, viewHolder.avatar, userObj.getAvatar(avatarSize, avatarSize));
        SpannableStringBuilder authorName = new SpannableStringBuilder();
        authorName.append(userObj.nickname);
        viewHolder.authorName.setText(authorName);
        viewHolder.infoText.setVisibility(View.VISIBLE);
        viewHolder.infoText.setText("");
        MemberBadgeUtil.Companion.initMemberBadge(viewHolder.badge, userObj);
        // created_at is in seconds. Multiplying by 1000L widens it to long milliseconds before
        // formatting, so 1600000000 becomes 1600000000000.
        viewHolder.authorInfo.setText(DateFormatUtil.formatTimestamp(notificationRB.created_at * 1000L, ""));
        // These tags must be set before bindFollowState, which reads the text, layout and spinner
        // back from them. They are rewritten on every bind because a recycled row may now show a
        // different user.
        viewHolder.followButton.setTag(userObj);
        viewHolder.followButton.setTag(R.id.tv_follow_id, viewHolder.followText);
        viewHolder.followButton.setTag(R.id.ll_follow_id, viewHolder.followLayout);
        viewHolder.followButton.setTag(R.id.progressBar_id, viewHolder.followLoading);
        bindFollowState(userObj, viewHolder.followButton);
        viewHolder.followButton.setOnClickListener(this);
        // The button is made INVISIBLE rather than GONE, so it keeps its space in the row.
        if (isCurrentUser(timelineRB.id)) {
            viewHolder.followButton.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.followButton.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    /**
     * True only when a user is logged in and the session's id equals targetUserId. With no current
     * user it returns false without reading the id.
     */
    private boolean isCurrentUser(long targetUserId) {
        return UserSessionManager.getInstance().getCurrentUser() != null
                && UserSessionManager.getInstance().getCurrentUserId() == targetUserId;
    }

    /**
     * Resets the button to its idle look: label shown, spinner hidden, and selected state matching
     * is_following_user. It is called from getView and, after a request finishes, from
     * UpdateFollowStateRunnable. v must carry the tags set in getView, or getTag returns null and
     * the visibility calls throw.
     */
    final void bindFollowState(TimelineRB.UserObj userObj, View v) {
        TextView followText = (TextView) v.getTag(R.id.tv_follow_id);
        LinearLayout followLayout = (LinearLayout) v.getTag(R.id.ll_follow_id);
        CircularProgressBar followLoading = (CircularProgressBar) v.getTag(R.id.progressBar_id);

        followLayout.setVisibility(View.VISIBLE);
        followLoading.setVisibility(View.GONE);

        // Both arguments are is_following_user, so a followed user gets the both_follow text and
        // any other user gets follow_back.
        String text = getFollowText(userObj.is_following_user, userObj.is_following_user);
        followText.setText(text);
        v.setSelected(userObj.is_following_user);
    }

    /**
     * Picks the label: both flags true gives both_follow, only isFollowing gives has_follow, and
     * neither gives follow_back.
     */
    private String getFollowText(boolean isFollowing, boolean isCrossFollow) {
        String text;
        if (isCrossFollow && isFollowing) {
            text = activity.getString(R.string.both_follow);
        }
        else {
            if (isFollowing)
                text = activity.getString(R.string.has_follow);
            else
                text = activity.getString(R.string.follow_back);
        }
        return text;
    }

    /**
     * Caches the row's child views so that recycled rows skip findViewById.
     */
    class ViewHolder {
        private ImageView avatar;
        private TextView authorName;
        private TextView authorInfo;
        private TextView followText;
        private LinearLayout followLayout;
        private FrameLayout followButton;
        private CircularProgressBar followLoading;
        private ImageView badge;
        private TextView infoText;

        public ViewHolder(View view) {
            avatar = (ImageView) view.findViewById(R.id.avatar);
            authorName = (TextView) view.findViewById(R.id.tv_author_name);
            authorInfo = (TextView) view.findViewById(R.id.tv_author_info);
            followText = (TextView) view.findViewById(R.id.tv_follow);
            followLayout = (LinearLayout) view.findViewById(R.id.ll_follow);
            followButton = (FrameLayout) view.findViewById(R.id.rl_follow);
            followLoading = view.findViewById(R.id.follow_loading);
            badge = view.findViewById(R.id.iv_badge);
            infoText = view.findViewById(R.id.tv_info);
        }
    }
    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // A repeated click is still reported to the analytics helper before returning; every exit
        // path ends with trackViewOnClick.
        if(ViewUtils.isRepeatClick(v)){
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }

        int viewId = v.getId();
        if (viewId == R.id.rl_follow) {
            // Logged-out users are sent to login through the bus route, and the follow state is
            // left unchanged.
            if (!LoginChecker.isLoggedIn())
                BusinessBus.post(activity, "login/start_login");
            else {
                // The button's default tag slot holds the row's UserObj, set in getView.
                TimelineRB.UserObj userObj = (TimelineRB.UserObj) v.getTag();
                if (userObj != null) {
                    toggleFollow(userObj, v);
                }
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    private void showFollowLoading(View v) {
        LinearLayout followLayout = (LinearLayout) v.getTag(R.id.ll_follow_id);
        CircularProgressBar followLoading = (CircularProgressBar) v.getTag(R.id.progressBar_id);

        // INVISIBLE keeps the label's space, so the button does not resize while the spinner
        // shows.
        followLayout.setVisibility(View.INVISIBLE);
        followLoading.setVisibility(View.VISIBLE);
    }

    private void toggleFollow(TimelineRB.UserObj userObj, View v) {
        // With no network nothing changes: the flag and the button stay as they were, and only a
        // toast is shown.
        if (!NetworkUtil.isNetworkAvailable()) {
            SafeToast.showResId(AppState.getContext(), R.string.network_not_connected);
            return;
        }

        // Flips the flag before the request so the row can show the new state at once. The old
        // value travels to the callback, which uses it to restore the flag on failure and to
        // choose which events to track. For example, a followed user (true) is sent false, and the
        // callback holds true.
        boolean oldFollowingStatus = userObj.is_following_user;
        userObj.is_following_user = !oldFollowingStatus;
        showFollowLoading(v);

        // setTopNote receives the user id as a string and the new following value.
        ApiManager.getInstance().setTopNote("" + userObj.id, !oldFollowingStatus, new FollowRequestCallback(this, oldFollowingStatus, userObj, v));
    }
}
