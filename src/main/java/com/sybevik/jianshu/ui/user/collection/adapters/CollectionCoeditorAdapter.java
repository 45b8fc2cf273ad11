/*
 * Backs a list of co-editor users for a collection, holding its own copy of the users and reusing
 * row views through a view holder. bindItem renders each row in one of three modes chosen by the
 * selectable and followMode flags: a creator marker, a follow toggle, or a delete button. Delete
 * clicks come back through this adapter's onClick, which reads the row position from the button
 * tag and hands that user to the delete listener. Follow clicks check login, then toggleFollow
 * sends the request, flips is_following_user on success and redraws the label when the call
 * completes.
 */
package com.sybevik.jianshu.ui.user.collection.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sybevik.jianshu.common.AppContext;
import com.sybevik.jianshu.common.glide.ImageLoader;
import com.sybevik.jianshu.common.util.DeviceUiUtils;
import com.sybevik.jianshu.common.util.SafeToast;
import com.sybevik.jianshu.common.view.rounded_imageview.RoundedImageView;
import com.sybevik.jianshu.core.http.ApiManager;
import com.sybevik.jianshu.core.http.models.ResponseBean;
import com.sybevik.jianshu.core.http.models.UserRB;
import com.sybevik.jianshu.core.utils.LoginChecker;
import com.sybevik.jianshu.jsuser.R;
import com.obrovan.jshulib.response.ResponseSubscriber;
import com.obrovan.wireless.tracker.EventTracker;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;
import java.util.List;

import jianshu.foundation.bus.BusinessBus;
import jianshu.foundation.util.NetworkUtil;

/**
 * 专题协作者适配器
 */
public class CollectionCoeditorAdapter extends BaseAdapter implements View.OnClickListener {

    /**
     * Receives the user whose delete button was tapped; onClick calls it only for rows where
     * setupDeleteButton attached this adapter, which happens only when a listener is set.
     */
    public interface OnCoeditorDeleteListener {
        void onDelete(UserRB coeditor);
    }

    private Context context;
    /**
     * Owned list that replaceUsers, addUser, addUsers and removeUser mutate; getUsers returns this
     * same instance, so edits made through it skip notifyDataSetChanged.
     */
    private List<UserRB> users = new ArrayList<>();
    private LayoutInflater inflater;

    /**
     * In selectable mode the row with this id shows the creator label; in the default mode that
     * row hides its delete button instead.
     */
    private long selectedUserId;
    /**
     * When true this takes precedence over followMode in bindItem.
     */
    private boolean selectable;
    private OnCoeditorDeleteListener deleteListener;
    private boolean followMode;

    public CollectionCoeditorAdapter(Context activity) {
        context = activity;
        inflater = LayoutInflater.from(context);
    }


    /**
     * Copies the entries into the internal list, so later changes to the argument do not reach the
     * adapter; a null argument makes addAll throw.
     */
    public void replaceUsers(List<UserRB> users) {
        this.users.clear();
        this.users.addAll(users);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return users.size();
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CoeditorViewHolder holder;
        if (convertView == null) {
            // The row is inflated without a parent, so any layout params on its root element are
            // ignored.
            convertView = inflater.inflate(R.layout.item_collection_coeditor, null);
            holder = new CoeditorViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (CoeditorViewHolder) convertView.getTag();
        }
        // Runs for new and recycled rows alike, so a recycled row keeps any view state that this
        // bind does not set again.
        bindItem(holder, position);
        return convertView;
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // Only delete buttons route here; their tag holds the Integer position written by
        // setupDeleteButton.
        if (v.getId() == R.id.action_delete) {
            int position = (Integer) v.getTag();
            deleteListener.onDelete(getItem(position));
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public UserRB getItem(int position) {
        return users.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change whenever rows are added or removed.
        return position;
    }

    public void addUser(UserRB user) {
        if (user != null) {
            users.add(user);
            notifyDataSetChanged();
        }
    }

    /**
     * Removes the first entry equal to the argument and notifies only if one was found.
     */
    public void removeUser(UserRB user) {
        if (users.remove(user)) {
            notifyDataSetChanged();
        }
    }

    private String getFollowText(boolean isFollow) {
        // A null context yields an empty label; otherwise the text depends on whether the user is
        // followed.
        return context == null ? "" : isFollow ? context.getString(R.string.has_follow) : context.getString(R.string.follow);
    }

    /**
     * A null or empty list is ignored and does not trigger a refresh.
     */
    public void addUsers(List<UserRB> users) {
        if (users != null && users.size() > 0) {
            this.users.addAll(users);
            notifyDataSetChanged();
        }
    }

    public void setDeleteListener(OnCoeditorDeleteListener coeditorDeleteListener) {
        this.deleteListener = coeditorDeleteListener;
    }

    /**
     * Neither this nor setFollowMode notifies, so the new mode shows only once rows are bound
     * again.
     */
    public void setSelectedUser(boolean hasSelected, long seletedUserId) {
        selectable = hasSelected;
        selectedUserId = seletedUserId;
    }

    public List<UserRB> getUsers() {
        return users;
    }

    public void setFollowMode(boolean followMode) {
        this.followMode = followMode;
    }

    /**
     * Holder 持有布局View的引用
     */
    private static class CoeditorViewHolder {
        private View itemView;
        private RoundedImageView avatarView;
        private TextView nameView;
        private TextView descView;
        private ImageView deleteView;
        private TextView creatorView;
        /**
         * The subscribe views are looked up eagerly in the constructor, while the other views are
         * found lazily in the getters below.
         */
        ViewGroup subscribeContainer;
        TextView subscribeText;
        CircularProgressBar subscribeProgress;

        public CoeditorViewHolder(View itemView) {
            super();
            this.itemView = itemView;
            subscribeContainer = (ViewGroup) itemView.findViewById(R.id.subscribe_flt);
            subscribeText = (TextView) itemView.findViewById(R.id.tvSubscribe);
            subscribeProgress = (CircularProgressBar) itemView.findViewById(R.id.subscribe_pb);
        }

        /**
         * Each getter calls findViewById once and then reuses the cached reference for the life of
         * the row view.
         */
        public RoundedImageView getAvatarView() {
            if (avatarView == null) {
                avatarView = (RoundedImageView) itemView.findViewById(R.id.avatar);
            }
            return avatarView;
        }

        public TextView getCreatorView() {
            if (creatorView == null) {
                creatorView = (TextView) itemView.findViewById(R.id.tv_creator);
            }
            return creatorView;
        }

        public ImageView getDeleteView() {
            if (deleteView == null) {
                deleteView = (ImageView) itemView.findViewById(R.id.action_delete);
            }
            return deleteView;
        }

        public TextView getDescView() {
            if (descView == null) {
                descView = (TextView) itemView.findViewById(R.id.desc);
            }
            return descView;
        }

        public TextView getNameView() {
            if (nameView == null) {
                nameView = (TextView) itemView.findViewById(R.id.name);
            }
            return nameView;
        }

    }

    private void bindItem(final CoeditorViewHolder holder, final int position) {
        final UserRB coeditor = getItem(position);
        loadAvatar(holder.getAvatarView(), coeditor);
        setTextSafe(holder.getNameView(), coeditor.nickname);
        setDescText(holder.getDescView(), coeditor.total_wordage, coeditor.total_likes_received);

        // Selectable mode hides delete with INVISIBLE, so the button keeps its space while the
        // creator label toggles.
        if (selectable) {
            holder.getDeleteView().setVisibility(View.INVISIBLE);
            if (selectedUserId == coeditor.id) {
                holder.getCreatorView().setVisibility(View.VISIBLE);
            } else {
                holder.getCreatorView().setVisibility(View.GONE);
            }
        } else if (followMode) {
            holder.getDeleteView().setVisibility(View.GONE);
            holder.subscribeContainer.setVisibility(View.VISIBLE);
            holder.subscribeText.setText(getFollowText(coeditor.is_following_user));
            holder.subscribeText.setSelected(coeditor.is_following_user);
            // Each bind installs a new listener bound to this row's holder and user, replacing the
            // one left by an earlier bind of a recycled row.
            holder.subscribeText.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    // A signed-out user is sent to the login route through the bus and the follow
                    // state is left unchanged.
                    if (!LoginChecker.isLoggedIn()) {
                        BusinessBus.post(context, "login/start_login");
                    } else {
                        toggleFollow(holder, coeditor);
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });

        } else {
            // Default mode: every row except the selected user's gets a delete button, and
            // setupDeleteButton may still hide it if no listener is set.
            if (selectedUserId == coeditor.id) {
                holder.getDeleteView().setVisibility(View.INVISIBLE);
            } else {
                holder.getDeleteView().setVisibility(View.VISIBLE);
                setupDeleteButton(holder.getDeleteView(), position);
            }
        }
    }

    private void loadAvatar(RoundedImageView v, UserRB coeditor) {
        // Requests a 32dp square avatar in pixels; a null URL is turned into an empty string
        // before it reaches the image loader.
        int size = DeviceUiUtils.dpToPx(32.0F);
        String avatar = coeditor.getAvatar(size, size);
        if (avatar == null) {
            avatar = "";
        }
        ImageLoader.loadAvatar(context, v, avatar);
    }

    private void setTextSafe(TextView v, String text) {
        if (text == null) {
            text = "";
        }
        v.setText(text);
    }

    private void setDescText(TextView v, int textCount, int likes) {
        // Fills the user_desc format with the total word count and the total likes received, in
        // that order.
        v.setText(String.format(context.getString(R.string.user_desc), textCount, likes));
    }

    /**
     * With no delete listener the button is removed with GONE, so onClick never has to deal with a
     * missing listener.
     */
    private void setupDeleteButton(ImageView v, int position) {
        if (deleteListener != null) {
            v.setOnClickListener(this);
            v.setTag(position);
        } else {
            v.setVisibility(View.GONE);
        }
    }

    private void toggleFollow(final CoeditorViewHolder holder, final UserRB user) {
        // Without a network connection the method shows a toast and returns before the progress
        // bar is shown or any request is sent.
        if (!NetworkUtil.isNetworkAvailable()) {
            SafeToast.showResId(AppContext.getContext(), R.string.network_not_connected);
            return;
        }
        holder.subscribeProgress.setVisibility(View.VISIBLE);
        // Sends the user id as a string together with the opposite of the current follow flag as
        // the requested state.
        ApiManager.getInstance().setTopNote(user.id + "",
                !user.is_following_user, new ResponseSubscriber<ResponseBean>() {
                    @Override
                    public void onFailure(int code, String msg) {
                        super.onFailure(code, msg);
                    }

                    @Override
                    public void onSuccess(ResponseBean data) {
                        super.onSuccess(data);
                        // The flag flips only on success, so the label redrawn in onCompleted
                        // still shows the old state after a failure.
                        user.is_following_user = !user.is_following_user;
                        EventTracker.trackFollowUser(context, "专题推荐作者", user.is_following_user);
                        postFollowEvent(user.is_following_user, user.id);
                    }

                    @Override
                    public void onCompleted() {
                        // Hides the progress bar and redraws the label and its selected state from
                        // the user's current flag.
                        holder.subscribeProgress.setVisibility(View.GONE);
                        holder.subscribeText.setText(getFollowText(user.is_following_user));
                        holder.subscribeText.setSelected(user.is_following_user);
                    }
                });
    }
}
