/*
 * Restyles a card-style list item on recycle: the banner background is reset from the current
 * theme, so a reused row does not keep its old look.
 */
package com.sybevik.jianshu.ui.discovery.adapters.view_holders;

import android.content.res.Resources;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

import com.sybevik.jianshu.common.base.adapter.BaseViewHolder;
import com.sybevik.jianshu.jsuser.R;

public class CardViewViewHolder extends BaseViewHolder {
    public CardViewViewHolder(View itemView) {
        super(itemView);

    }

    @Override
    public void onRecycled() {
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = getItemView().getContext().getTheme();

        LinearLayout bannerBg = (LinearLayout) getViewById(R.id.ll_banner_bg);
        if (bannerBg != null) {
            // With resolveRefs true, resolveAttribute fills typedValue.resourceId with the
            // drawable that the current theme maps this attribute to.
            theme.resolveAttribute(R.attr.common_bg_white_black, typedValue, true);
            bannerBg.setBackgroundResource(typedValue.resourceId);
        }

    }
}
