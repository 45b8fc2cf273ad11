/*
 * Holds a collection row. When the row is recycled, it reads values from the current Context theme
 * and reapplies them as text colors for the title, info and description, the avatar border color,
 * and backgrounds for the bottom divider and the follow button group. Each view is looked up by id
 * and skipped when the layout lacks it, so layouts that hold only some of these views still work.
 */
package com.sybevik.jianshu.ui.subscribe.addsubscribe.adapters.viewholder;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sybevik.jianshu.common.base.adapter.BaseViewHolder;
import com.sybevik.jianshu.common.view.rounded_imageview.RoundedImageView;
import com.lenovo.sdk.R;

public class CollectionVH extends BaseViewHolder {
    public CollectionVH(View itemView) {
        super(itemView);
    }

    @Override
    public void onRecycled() {
        super.onRecycled();

        Context context = getItemView().getContext();
        Resources.Theme theme = context.getTheme();
        // One TypedValue is reused. Each block resolves its attribute just before reading
        // resourceId, so blocks can be removed or reordered independently.
        TypedValue value = new TypedValue();

        TextView tvTitle = getViewById(R.id.tv_title);
        if (tvTitle != null) {
            // With resolveRefs set to true, the attribute is followed to the resource it points
            // at, so resourceId names the color that getColor then reads.
            theme.resolveAttribute(com.sybevik.jianshu.R.attr.color_2f_b1, value, true);
            tvTitle.setTextColor(context.getResources().getColor(value.resourceId));
        }

        TextView tvInfo = getViewById(com.sybevik.jianshu.R.id.tv_info);
        if (tvInfo != null) {
            theme.resolveAttribute(com.sybevik.jianshu.R.attr.color_b1_71, value, true);
            tvInfo.setTextColor(context.getResources().getColor(value.resourceId));
        }

        TextView tvDesc = getViewById(com.sybevik.jianshu.R.id.tv_desc);
        if (tvDesc != null) {
            theme.resolveAttribute(com.sybevik.jianshu.R.attr.color_99_88, value, true);
            tvDesc.setTextColor(context.getResources().getColor(value.resourceId));
        }

        View divider = getViewById(com.sybevik.jianshu.R.id.bottom_line);
        if (divider != null) {
            theme.resolveAttribute(com.sybevik.jianshu.R.attr.listview_divider, value, true);
            // The divider and, further down, the follow group take the resolved resource as a
            // background rather than as one color.
            divider.setBackgroundResource(value.resourceId);
        }

        RoundedImageView avatar = getViewById(com.sybevik.jianshu.R.id.avatar);
        if(avatar != null) {
            theme.resolveAttribute(com.sybevik.jianshu.R.attr.gray300, value, true);
            avatar.setBorderColor(context.getResources().getColor(value.resourceId));
        }


        FrameLayout followBtn = getViewById(com.obrovan.haruki.R.id.follow_collection_group);
        if(followBtn != null) {
            theme.resolveAttribute(com.sybevik.jianshu.R.attr.selector_shap_guanzhu, value, true);
            followBtn.setBackgroundResource(value.resourceId);
        }
    }
}
