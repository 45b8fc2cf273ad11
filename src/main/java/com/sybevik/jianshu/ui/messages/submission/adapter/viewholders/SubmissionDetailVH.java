/*
 * Reapplies theme-dependent styling to a submission detail row's views when the holder is
 * recycled, so a reused row takes on the current theme's colours and backgrounds. Each theme
 * attribute is resolved into one shared TypedValue and its resource id applied at once, and each
 * view lookup is null-checked so that views absent from the layout are skipped.
 */
package com.sybevik.jianshu.ui.messages.submission.adapter.viewholders;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.sybevik.jianshu.R;
import com.sybevik.jianshu.common.base.adapter.BaseViewHolder;

public class SubmissionDetailVH extends BaseViewHolder {
    public SubmissionDetailVH(View itemView) {
        super(itemView);
    }

    @Override
    public void onRecycled() {
        // Reused across lookups: it first holds the text_color_1 colour for the primary text, then
        // the text_color_2 colour for both the date and the accepted label.
        int color;
        View view;
        Context context = getItemView().getContext();
        Resources.Theme theme = context.getTheme();
        // One TypedValue serves every lookup and each resolveAttribute call overwrites it, so each
        // resourceId must be read right after its own resolve call.
        TypedValue typedValue = new TypedValue();

        // Passing true for resolveRefs follows attribute references, so resourceId names the final
        // resource rather than another attribute.
        theme.resolveAttribute(R.attr.text_color_1, typedValue, true);
        color = context.getResources().getColor(typedValue.resourceId);
        TextView tvPrimaryText = (TextView) getViewById(2131299949);
        if (tvPrimaryText != null) {
            tvPrimaryText.setTextColor(color);
        }

        TextView textContent = (TextView) getViewById(com.obrovan.haruki.R.id.text_notify_comment_content);
        if (textContent != null) {
            theme.resolveAttribute(R.attr.shape_rect_frame, typedValue, true);
            textContent.setBackgroundResource(typedValue.resourceId);
        }

        // Resolved once and applied to both the date and the accepted label below, so the two
        // share the secondary text colour.
        theme.resolveAttribute(R.attr.text_color_2, typedValue, true);
        color = context.getResources().getColor(typedValue.resourceId);
        TextView tvDate = (TextView) getViewById(R.id.text_notify_date);
        if (tvDate != null) {
            tvDate.setTextColor(color);
        }

        TextView tvNotifyAccepted = (TextView) getViewById(com.obrovan.haruki.R.id.text_notify_accepted);
        if (tvNotifyAccepted != null) {
            tvNotifyAccepted.setTextColor(color);
        }

        view = getViewById(R.id.bottom_line);
        if (view != null) {
            theme.resolveAttribute(R.attr.listview_divider, typedValue, true);
            view.setBackgroundResource(typedValue.resourceId);
        }
    }
}
