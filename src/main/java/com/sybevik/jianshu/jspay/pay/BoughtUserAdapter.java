/*
 * Shows the buyers of a note as a list. BoughtUserViewHolder.create inflates each row from
 * item_bought_user. onBindItemViewHolder casts the holder back to that type and passes it the item
 * at the position, so bind can fill in the avatar, caption and purchase time. Paging is handled by
 * the AutoFlipOverRecyclerViewAdapter base; this class only supplies the rows.
 */
package com.sybevik.jianshu.jspay.pay;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sybevik.jianshu.common.base.adapter.AutoFlipOverRecyclerViewAdapter;
import com.sybevik.jianshu.common.base.adapter.BaseRecyclerViewAdapter;
import com.sybevik.jianshu.common.glide.ImageLoader;
import com.sybevik.jianshu.core.http.models.paid.BoughtUser;
import com.sybevik.jianshu.jspay.R;

import jianshu.foundation.util.DateFormatUtil;
import jianshu.foundation.util.ImageUrlUtil;

public class BoughtUserAdapter extends AutoFlipOverRecyclerViewAdapter<BoughtUser> {

    @Override
    protected void onBindItemViewHolder(BaseRecyclerViewAdapter.ThemeViewHolder holder, int position) {
        // The base binding runs first, and the row content is applied on top of it.
        super.onBindItemViewHolder(holder, position);
        ((BoughtUserViewHolder) holder).bind(getItem(position));
    }

    @Override
    protected BaseRecyclerViewAdapter.ThemeViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        // Every view type gets the same holder, which is what keeps the cast in
        // onBindItemViewHolder valid.
        return BoughtUserViewHolder.create(parent);
    }

    public static class BoughtUserViewHolder extends BaseRecyclerViewAdapter.ThemeViewHolder {

        private ImageView avatarView;
        private TextView titleView;
        private TextView timeView;

        public BoughtUserViewHolder(View itemView) {
            super(itemView);

            avatarView = (ImageView) mViewBuilder.setUnusedAttr(R.id.iv_avatar).build();
            titleView = (TextView) mViewBuilder.setUnusedAttr(R.id.tv_title).build();
            timeView = (TextView) mViewBuilder.setUnusedAttr(R.id.tv_time).build();
        }

        public static BoughtUserViewHolder create(ViewGroup parent) {
            // attachToRoot is false so that RecyclerView can attach the row itself.
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_bought_user, parent, false);
            return new BoughtUserViewHolder(itemView);
        }

        public void bind(BoughtUser user) {
            // A null item is skipped, and the row's views keep whatever content they held from
            // their previous binding.
            if (user == null) {
                return;
            }

            // ImageUrlUtil turns the raw avatar value into a load address before ImageLoader
            // fetches it into avatarView.
            String avatarUrl = ImageUrlUtil.smallAvatarUrl(user.getAvatar());
            ImageLoader.loadAvatar(itemView.getContext(), avatarView, avatarUrl);
            titleView.setText(String.format("%s 购买了文章", user.getNickname()));
            timeView.setText(DateFormatUtil.format(user.getPurchased_at()));
        }
    }
}
