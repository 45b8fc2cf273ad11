/*
 * Re-themes the view-all row of the submission list when its holder is recycled. It sets the
 * root's pressed-state background, the image's circular background, the view-all label's text
 * colour and the divider's background from the current theme. Each attribute is resolved into a
 * single shared TypedValue immediately before its resourceId is used, and views missing from the
 * layout are skipped by null checks.
 */
package com.sybevik.jianshu.ui.messages.submission.adapter.viewholders;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sybevik.jianshu.R;
import com.sybevik.jianshu.common.base.adapter.BaseViewHolder;

public class SubmissionViewAllVH extends BaseViewHolder {
    public SubmissionViewAllVH(View itemView) {
        super(itemView);
    }

    @Override
    public void onRecycled() {
        View view;
        Context context = getItemView().getContext();
        Resources.Theme theme = context.getTheme();
        TypedValue typedValue = new TypedValue();

        view = getViewById(R.id.root);
        if (view != null) {
            // press_selector is applied as the root's background resource, so the row's touch
            // feedback follows the active theme too.
            theme.resolveAttribute(R.attr.press_selector, typedValue, true);
            view.setBackgroundResource(typedValue.resourceId);
        }

        ImageView ivAccepted = (ImageView)getViewById(com.obrovan.haruki.R.id.img);
        if(ivAccepted != null) {
            theme.resolveAttribute(R.attr.circle_40_background, typedValue, true);
            ivAccepted.setBackgroundResource(typedValue.resourceId);
        }


        TextView tvViewAll = (TextView)getViewById(com.obrovan.group.R.id.tv_view_all);
        if(tvViewAll != null) {
           theme.resolveAttribute(R.attr.color_2f_b1, typedValue, true);
           tvViewAll.setTextColor(context.getResources().getColor(typedValue.resourceId));
        }

        view = getViewById(R.id.bottom_line);
        if (view != null) {
            theme.resolveAttribute(R.attr.listview_divider, typedValue, true);
            view.setBackgroundResource(typedValue.resourceId);
        }
    }
}
