/*
 * Re-applies theme-dependent styling to a subscription list row each time its holder is recycled.
 * Theme attributes are resolved against the item view's own context, and the resulting resource
 * ids are set as backgrounds, text colors and the avatar border color. Each target view is looked
 * up by id and skipped when absent, so a row layout lacking some of these views is still handled.
 */
package com.sybevik.jianshu.ui.subscribe.main.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sybevik.jianshu.common.base.adapter.BaseViewHolder;
import com.sybevik.jianshu.common.view.rounded_imageview.RoundedImageView;
import com.sybevik.jianshu.jsuser.R;

public class SubscribeItemVH extends BaseViewHolder {

    public SubscribeItemVH(View itemView) {
        super(itemView);
    }

    @Override
    public void onRecycled() {
        // The theme comes from the item view's context, so the colors follow whatever theme is
        // active on the hosting screen at recycle time.
        Context context = getItemView().getContext();
        // One TypedValue is shared by every lookup; each resolveAttribute overwrites it, so every
        // resourceId is read right after its own resolve and before the next one.
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = context.getTheme();
        View view = getViewById(R.id.subscribe_root);
        if (view != null) {
            // Passing true resolves references through to the final resource, so resourceId is
            // usable directly with setBackgroundResource.
            theme.resolveAttribute(R.attr.press_selector, typedValue, true);
            view.setBackgroundResource(typedValue.resourceId);
        }
        TextView textView = (TextView) getViewById(R.id.tv_name);
        if (textView != null) {
            theme.resolveAttribute(R.attr.color_2f_b1, typedValue, true);
            textView.setTextColor(context.getResources().getColor(typedValue.resourceId));
        }
        textView = (TextView) getViewById(R.id.tv_unread);
        if (textView != null) {
            // The unread count and the description share one color attribute, while the name uses
            // a different one.
            theme.resolveAttribute(R.attr.color_b1_71, typedValue, true);
            textView.setTextColor(context.getResources().getColor(typedValue.resourceId));
        }
        textView = (TextView) getViewById(R.id.tv_desc);
        if (textView != null) {
            theme.resolveAttribute(R.attr.color_b1_71, typedValue, true);
            textView.setTextColor(context.getResources().getColor(typedValue.resourceId));
        }
        view = getViewById(R.id.item_divider);
        if (view != null) {
            theme.resolveAttribute(R.attr.listview_divider, typedValue, true);
            view.setBackgroundResource(typedValue.resourceId);
        }
        RoundedImageView imageView = (RoundedImageView) getViewById(R.id.avatar);
        if (imageView != null) {
            theme.resolveAttribute(R.attr.gray300, typedValue, true);
            // The avatar's border is recolored rather than replaced, whereas the frame image below
            // gets a whole new background drawable.
            imageView.setBorderColor(context.getResources().getColor(typedValue.resourceId));
        }
        ImageView avatarFrameView = (ImageView) getViewById(R.id.iv_avatar);
        if (avatarFrameView != null) {
            theme.resolveAttribute(R.attr.avatar_border, typedValue, true);
            avatarFrameView.setBackgroundResource(typedValue.resourceId);
        }
    }
}
