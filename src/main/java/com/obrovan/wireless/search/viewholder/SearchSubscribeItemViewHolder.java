/*
 * Recolours a subscription item in search results from the current theme when the holder is
 * recycled. It covers the row background, the name, unread count and description text, the
 * divider, the avatar border and the avatar background. Each view is looked up by id and skipped
 * if it is missing.
 */
package com.obrovan.wireless.search.viewholder;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sybevik.jianshu.common.base.adapter.BaseViewHolder;
import com.sybevik.jianshu.common.view.rounded_imageview.RoundedImageView;
import com.obrovan.search.R;

public class SearchSubscribeItemViewHolder extends BaseViewHolder {
    public SearchSubscribeItemViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void onRecycled() {
        // The blocks below are independent of each other. Each one resolves its own attribute into
        // the shared TypedValue and reads it right away, so their order does not matter.
        Context context = getItemView().getContext();
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = context.getTheme();

        View root = getViewById(R.id.subscribe_root);
        if (root != null) {
            theme.resolveAttribute(R.attr.press_selector, typedValue, true);
            root.setBackgroundResource(typedValue.resourceId);
        }

        TextView tv_name = (TextView) getViewById(R.id.tv_name);
        if (tv_name != null) {
            theme.resolveAttribute(R.attr.color_2f_b1, typedValue, true);
            tv_name.setTextColor(context.getResources().getColor(typedValue.resourceId));
        }

        // The unread count and the description share color_b1_71. Each block resolves it again
        // instead of reusing the earlier result, so either block can be removed alone.
        TextView tv_unread = (TextView) getViewById(R.id.tv_unread);
        if (tv_unread != null) {
            theme.resolveAttribute(R.attr.color_b1_71, typedValue, true);
            tv_unread.setTextColor(context.getResources().getColor(typedValue.resourceId));
        }

        TextView tv_desc = (TextView) getViewById(R.id.tv_desc);
        if (tv_desc != null) {
            theme.resolveAttribute(R.attr.color_b1_71, typedValue, true);
            tv_desc.setTextColor(context.getResources().getColor(typedValue.resourceId));
        }

        View divider = getViewById(R.id.item_divider);
        if (divider != null) {
            theme.resolveAttribute(R.attr.listview_divider, typedValue, true);
            divider.setBackgroundResource(typedValue.resourceId);
        }

        // The avatar takes a border colour value, while iv_avatar takes a drawable resource. The
        // first therefore goes through getColor, and the second uses the resource id as is.
        RoundedImageView avatar = (RoundedImageView) getViewById(R.id.avatar);
        if (avatar != null) {
            theme.resolveAttribute(R.attr.gray300, typedValue, true);
            avatar.setBorderColor(context.getResources().getColor(typedValue.resourceId));
        }

        ImageView avatarBg = (ImageView) getViewById(R.id.iv_avatar);
        if (avatarBg != null) {
            theme.resolveAttribute(R.attr.avatar_border, typedValue, true);
            avatarBg.setBackgroundResource(typedValue.resourceId);
        }
    }
}
