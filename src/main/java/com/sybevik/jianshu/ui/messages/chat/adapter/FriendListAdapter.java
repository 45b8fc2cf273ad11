/*
 * Shows a list of users, each with avatar, nickname and a line of writing stats. The adapter keeps
 * its own list, reachable only through getFriends. Rows are recycled through the holder stored in
 * each row's tag.
 */
package com.sybevik.jianshu.ui.messages.chat.adapter;

import android.app.Activity;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sybevik.jianshu.common.glide.ImageLoader;
import com.sybevik.jianshu.core.http.models.UserRB;
import com.obrovan.haruki.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FriendListAdapter extends BaseAdapter {
    private Activity activity;
    private LayoutInflater inflater;

    /**
     * Filled by callers through getFriends. The adapter has no add or set method, so the caller
     * must call notifyDataSetChanged after editing the list.
     */
    private List<UserRB> friends;

    @Override
    public int getCount() {
        return friends.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FriendViewHolder holder;
        // A holder is built only for freshly inflated rows. Recycled rows reuse the one in their
        // tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.chat_my_friend_list_item, parent, false);
            holder = new FriendViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (FriendViewHolder) convertView.getTag();
        }

        UserRB user = friends.get(position);

        ImageLoader.loadAvatar(activity, holder.avatarView, user.getAvatar(avatarSize, avatarSize));

        holder.nameView.setText(user.getNickname());

        // Both counts are formatted with the default locale, e.g. 1200 words and 35 likes give
        // "写了1200字, 获得35个喜欢".
        holder.infoView.setText(String.format(Locale.getDefault(), "写了%d字, 获得%d个喜欢", user.total_wordage, user.total_likes_received));

        return convertView;
    }

    public List<UserRB> getFriends() {
        return friends;
    }

    @Override
    public UserRB getItem(int position) {
        return friends.get(position);
    }

    private int avatarSize;

    @Override
    public long getItemId(int position) {
        // The position itself serves as the row id.
        return position;
    }

    public FriendListAdapter(Activity activity) {
        this.friends = new ArrayList<>();
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
        // 40 dp in pixels, e.g. 120 px at density 3, requested as a square avatar.
        this.avatarSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, activity.getResources().getDisplayMetrics());
    }

    class FriendViewHolder {
        private TextView nameView;
        private TextView infoView;
        private ImageView avatarView;

        public FriendViewHolder(View itemView) {
            // These ids come from com.sybevik.jianshu.R, not the haruki R used for the layout.
            avatarView = (ImageView) itemView.findViewById(com.sybevik.jianshu.R.id.avatar);
            nameView = (TextView) itemView.findViewById(com.sybevik.jianshu.R.id.tv_author_name);
            infoView = (TextView) itemView.findViewById(com.sybevik.jianshu.R.id.tv_author_info);
        }
    }
}
