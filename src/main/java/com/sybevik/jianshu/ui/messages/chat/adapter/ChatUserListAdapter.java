/*
 * Shows users in a list, one row each with nickname, avatar and a message button. setUsers
 * replaces the adapter's own list, addUsers extends it, and updateUser swaps in a fresh copy by
 * id. Each of these calls notifyDataSetChanged. The two label strings from setLabels and the
 * listener from setOnUserClickListener are passed to the holder on every bind. Changes to them
 * apply to rows bound afterwards.
 */
package com.sybevik.jianshu.ui.messages.chat.adapter;

import android.app.Activity;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.util.Pair;

import com.sybevik.jianshu.common.glide.ImageLoader;
import com.sybevik.jianshu.common.view.rounded_imageview.RoundedImageView;
import com.sybevik.jianshu.core.http.models.UserRB;
import com.obrovan.haruki.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.List;

public class ChatUserListAdapter extends BaseAdapter {

    private LayoutInflater inflater;

    private List<UserRB> users;

    private Pair<String, String> labels;

    private ChatUserViewHolder.OnUserClickListener userClickListener;

    /**
     * Returns the live list. Edits made through it reach the screen only after a
     * notifyDataSetChanged call.
     */
    public List<UserRB> getUsers() {
        return users;
    }

    public void setUsers(List<UserRB> users) {
        this.users.clear();
        this.users.addAll(users);
        notifyDataSetChanged();
    }

    public void addUsers(List<UserRB> users) {
        this.users.addAll(users);
        notifyDataSetChanged();
    }

    private Activity activity;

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
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChatUserViewHolder inner;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_chat_user, parent, false);
            inner = new ChatUserViewHolder(convertView, activity);
            convertView.setTag(inner);
        } else {
            inner = (ChatUserViewHolder) convertView.getTag();
        }
        inner.bind(getItem(position), labels, userClickListener);
        return convertView;
    }

    public void setLabels(String firstConversation, String notFollowConversation) {
        // first is shown when a user has not received, second when they have (see bind).
        labels = new Pair<>(firstConversation, notFollowConversation);
    }

    public void setOnUserClickListener(ChatUserViewHolder.OnUserClickListener listener) {
        this.userClickListener = listener;
    }

    /**
     * Every entry with the same id is replaced, not just the first. The list redraws even when no
     * id matched.
     */
    public void updateUser(UserRB user) {
        for (int index = 0; index < users.size(); index++) {
            if (users.get(index).id == user.id) {
                users.set(index, user);
            }
        }
        notifyDataSetChanged();
    }

    public ChatUserListAdapter(Activity activity) {
        this.users = new ArrayList<>();
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
    }

    /**
     * convertView 的 ViewHolder
     */
    public static class ChatUserViewHolder {
        private Activity activity;
        private int avatarSize;
        TextView nameView;
        RoundedImageView avatarView;
        TextView messageView;

        public ChatUserViewHolder(View itemView, Activity activity) {
            this.activity = activity;
            nameView = itemView.findViewById(R.id.text_user_name);
            avatarView = itemView.findViewById(R.id.img_user_avatar);
            messageView = itemView.findViewById(R.id.tv_write_message);
            // 32 dp in pixels, used for both sides of the avatar request.
            avatarSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32, activity.getResources().getDisplayMetrics());
        }

        public void bind(final UserRB user, Pair<String, String> labels, final OnUserClickListener listener) {
            nameView.setText(user.getNickname());
            //头像加载图片
            ImageLoader.loadAvatar(activity, avatarView, user.getAvatar(avatarSize, avatarSize));
            // A new listener is built on each bind to capture this row's user, so a recycled row
            // never reports the user it showed before.
            messageView.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onUserClick(v, user);
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
            // With no labels set, the button keeps whatever text the layout or an earlier bind
            // gave it.
            if (labels != null) {
                // For example, with labels set as (A, B), a user with received true shows B and
                // one with false shows A.
                messageView.setText(user.received ? labels.second : labels.first);
            }
            // The selected state follows received on every bind, even without labels, so the
            // button's look differs between the two cases.
            messageView.setSelected(user.received);
        }

        public interface OnUserClickListener {
            void onUserClick(View userView, UserRB user);
        }
    }
}
