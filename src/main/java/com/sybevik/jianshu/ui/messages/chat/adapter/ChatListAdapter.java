/*
 * Feeds a list with chat rows, each showing the nickname and avatar of the chat's user. The
 * adapter keeps its own list of Chat items. setChats replaces that list and addChats extends it,
 * and both call notifyDataSetChanged so the view redraws. getView recycles rows through the view
 * holder stored in each row's tag. The holder fills in the name and asks for a square avatar 32 dp
 * on each side.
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
import com.sybevik.jianshu.core.http.models.Chat;
import com.obrovan.haruki.R;

import java.util.ArrayList;
import java.util.List;

public class ChatListAdapter extends BaseAdapter {

    private LayoutInflater inflater;

    private List<Chat> chats;

    private Pair<String, String> labels;

    private ChatViewHolder.OnChatClickListener chatClickListener;

    public void addChats(List<Chat> chats) {
        // Appends after the current rows, so earlier positions keep their items. Duplicates are
        // not filtered out.
        this.chats.addAll(chats);
        notifyDataSetChanged();
    }

    public void setChats(List<Chat> chats) {
        // The list is cleared and refilled rather than swapped, so later changes to the caller's
        // list do not reach the rows.
        this.chats.clear();
        this.chats.addAll(chats);
        notifyDataSetChanged();
    }

    private Activity activity;

    @Override
    public int getCount() {
        return chats.size();
    }

    @Override
    public Chat getItem(int position) {
        return chats.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChatViewHolder inner;
        // A null convertView means no row is available for reuse. The holder is made once and
        // stored in the tag, and later reuses read it back.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.chat_user_list_item, parent, false);
            inner = new ChatViewHolder(convertView, activity);
            convertView.setTag(inner);
        } else {
            inner = (ChatViewHolder) convertView.getTag();
        }
        inner.bind(getItem(position), labels, chatClickListener);
        return convertView;
    }

    public ChatListAdapter(Activity activity) {
        this.chats = new ArrayList<>();
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
    }

    public static class ChatViewHolder {
        TextView nameView;
        RoundedImageView avatarView;
        private Activity activity;
        private int avatarSize;

        public ChatViewHolder(View itemView, Activity activity) {
            this.activity = activity;
            nameView = (TextView) itemView.findViewById(R.id.text_user_name);
            avatarView = (RoundedImageView) itemView.findViewById(R.id.img_user_avatar);
            // Converts 32 dp to pixels for this screen, e.g. 64 px at density 2. The value serves
            // as both width and height of the avatar request.
            avatarSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32, activity.getResources().getDisplayMetrics());
        }

        public void bind(final Chat chat, Pair<String, String> labels, final OnChatClickListener listener) {
            nameView.setText(chat.user.nickname);
            //头像加载图片
            ImageLoader.loadAvatar(activity, avatarView, chat.user.getAvatar(avatarSize, avatarSize));

        }

        public interface OnChatClickListener {
        }
    }
}
