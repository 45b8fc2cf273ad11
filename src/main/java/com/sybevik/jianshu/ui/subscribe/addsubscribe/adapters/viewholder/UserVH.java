/*
 * Holds a user row and, on recycle, reapplies theme-resolved values. The nickname, the two article
 * titles and the avatar border get colors. The two divider lines and the follow button group get
 * backgrounds. Any view missing from the layout is skipped. A single TypedValue carries each
 * resolved attribute to the views that use it.
 */
package com.sybevik.jianshu.ui.subscribe.addsubscribe.adapters.viewholder;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sybevik.jianshu.R;
import com.sybevik.jianshu.common.base.adapter.BaseViewHolder;
import com.sybevik.jianshu.common.view.rounded_imageview.RoundedImageView;

public class UserVH extends BaseViewHolder {
    public UserVH(View itemView) {
        super(itemView);
    }

    @Override
    public void onRecycled() {
        super.onRecycled();

        Context context = getItemView().getContext();
        Resources.Theme theme = context.getTheme();
        TypedValue value = new TypedValue();

        TextView tv_nickName = getViewById(R.id.tv_nickname);
        // Resolved before the null check, so the attribute is looked up even when the nickname
        // view is absent.
        theme.resolveAttribute(R.attr.color_2f_b1, value, true);
        if (tv_nickName != null) {
            tv_nickName.setTextColor(context.getResources().getColor(value.resourceId));
        }


        View topLine = getViewById(com.obrovan.haruki.R.id.line_1);
        // value now holds the divider resource, and the line_2 block reuses it without resolving
        // again. Anything resolved between the two blocks would change line_2's background.
        theme.resolveAttribute(R.attr.listview_divider, value, true);
        if(topLine != null) {
            topLine.setBackgroundResource(value.resourceId);
        }

        View bottomLine = getViewById(com.obrovan.haruki.R.id.line_2);
        if(bottomLine != null) {
            bottomLine.setBackgroundResource(value.resourceId);
        }



        theme.resolveAttribute(R.attr.color_99_88, value, true);
        // The color is read once and set on both article views, so the two always match.
        int color = context.getResources().getColor(value.resourceId);
        TextView textView1 = getViewById(R.id.tv_article_1);
        if(textView1 != null) {
            textView1.setTextColor(color);
        }
        TextView textView2 = getViewById(R.id.tv_article_2);
        if(textView2 != null) {
            textView2.setTextColor(color);
        }


        RoundedImageView userAvatar = getViewById(com.obrovan.haruki.R.id.user_avatar);
        if(userAvatar != null) {
            theme.resolveAttribute(R.attr.gray300, value, true);
            userAvatar.setBorderColor(context.getResources().getColor(value.resourceId));
        }

        FrameLayout followBtn = getViewById(com.obrovan.haruki.R.id.follow_user_group);
        if(followBtn != null) {
            theme.resolveAttribute(R.attr.selector_shap_guanzhu, value, true);
            followBtn.setBackgroundResource(value.resourceId);
        }


    }
}
