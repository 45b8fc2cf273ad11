/*
 * Holds a friend-news list row, exposing its unread and notify text views for binding, and in
 * onRecycled restyles the row from the current theme. Each part of the row (entry area, label,
 * divider, feed icon border, three buyer avatar borders, three small circle backgrounds and unread
 * text) is looked up by id. A part is skipped when getViewById returns null. Otherwise it gets the
 * resource that the theme maps its attribute to.
 */
package com.sybevik.jianshu.ui.subscribe.main.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sybevik.jianshu.common.base.adapter.BaseViewHolder;
import com.sybevik.jianshu.common.view.rounded_imageview.RoundedImageView;
import com.sybevik.jianshu.jsuser.R;

public class FriendNewsItemVH extends BaseViewHolder {
    public TextView unreadText;
    public TextView notifyText;

    public FriendNewsItemVH(View itemView) {
        super(itemView);
        // These lookups run once here; unreadText and the tv_unread lookup in onRecycled refer to
        // the same id.
        unreadText = (TextView) itemView.findViewById(R.id.tv_unread);
        notifyText = (TextView) itemView.findViewById(R.id.tv_notify);
    }

    @Override
    public void onRecycled() {
        Context context = getItemView().getContext();
        // One TypedValue is reused for every lookup: each resolveAttribute overwrites it, so each
        // block must resolve its attribute right before reading resourceId.
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = context.getTheme();

        // 进入动态页的部分内容
        View enterOfDynamic = getViewById(R.id.enter_of_dynamic);
        if (enterOfDynamic != null) {
            // Passing true follows attribute references, so resourceId names the final resource
            // rather than an intermediate attribute.
            theme.resolveAttribute(R.attr.press_selector, typedValue, true);
            enterOfDynamic.setBackgroundResource(typedValue.resourceId);
        }
        TextView labelDynamic = (TextView) getViewById(R.id.label_dynamic);
        if (labelDynamic != null) {
            theme.resolveAttribute(R.attr.color_2f_b1, typedValue, true);
            // getColor needs resourceId to name a color resource; an attribute holding a literal
            // color leaves it 0, and the lookup would throw.
            labelDynamic.setTextColor(context.getResources().getColor(typedValue.resourceId));
        }


        // 分割线
        View line = getViewById(R.id.line);
        if (line != null) {
            theme.resolveAttribute(R.attr.listview_divider, typedValue, true);
            line.setBackgroundResource(typedValue.resourceId);
        }

        // 图标圆角边框颜色
        RoundedImageView imgIconFeed = (RoundedImageView) getViewById(R.id.img_icon_feed);
        if (imgIconFeed != null) {
            theme.resolveAttribute(R.attr.gray300, typedValue, true);
            imgIconFeed.setBorderColor(context.getResources().getColor(typedValue.resourceId));
        }

        int[] imageResIds = new int[] {R.id.img_first_buyer, R.id.img_second_buyer, R.id.img_third_buyer};
        for (int imageResId : imageResIds) {
            // The attribute is re-resolved on each pass, so all three avatars get the same gray300
            // border as the feed icon.
            theme.resolveAttribute(R.attr.gray300, typedValue, true);
            RoundedImageView img = (RoundedImageView) getViewById(imageResId);
            if (img != null) {
                img.setBorderColor(context.getResources().getColor(typedValue.resourceId));
            }
        }

        // 小图标背景
        int[] layoutResIds= new int[] {R.id.rl_iv_1, R.id.rl_iv_2, R.id.rl_iv_3};
        for(int layoutResId : layoutResIds) {
            theme.resolveAttribute(R.attr.shape_circle_common, typedValue, true);
            RelativeLayout rl = (RelativeLayout) getViewById(layoutResId);
            if (rl != null) {
                rl.setBackgroundResource(typedValue.resourceId);
            }
        }

        // 未读数文字
        TextView tvUnread = (TextView) getViewById(R.id.tv_unread);
        if (tvUnread != null) {
            theme.resolveAttribute(R.attr.color_b1_71, typedValue, true);
            tvUnread.setTextColor(context.getResources().getColor(typedValue.resourceId));
        }
    }
}
