/*
 * Holds the search results header row, keeping the order spinner, its arrow icon and the bottom
 * divider from the inflated layout. switchTheme resolves each themed attribute into the one
 * TypedValue it is given and applies the resulting resource id, so each lookup overwrites the
 * previous one.
 */
package com.sybevik.jianshu.ui.user.userinfo.searcharticle.adapter;

import android.content.res.Resources;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;

import androidx.annotation.NonNull;

import com.sybevik.jianshu.common.base.adapter.BaseRecyclerViewAdapter;
import com.sybevik.jianshu.jsuser.R;

class SearchArticleHeaderHolder extends BaseRecyclerViewAdapter.ThemeViewHolder {

    public Spinner orderSpinner;
    private ImageView arrowView;
    private View dividerView;

    SearchArticleHeaderHolder(View itemView) {
        super(itemView);

        orderSpinner = (Spinner) itemView.findViewById(R.id.spinner_order);
        arrowView = (ImageView) itemView.findViewById(R.id.spinner_arrow);
        dividerView = getViewById(R.id.bottom_divider);
    }

    @Override
    public void switchTheme(@NonNull TypedValue typedValue) {
        super.switchTheme(typedValue);

        Resources.Theme theme = itemView.getContext().getTheme();

        // setPopupBackgroundResource exists only from API 16, so older devices keep the default
        // popup background.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            theme.resolveAttribute(R.attr.card_corner_frame, typedValue, true);
            orderSpinner.setPopupBackgroundResource(typedValue.resourceId);
        }

        theme.resolveAttribute(R.attr.icon_spinner_arrow, typedValue, true);
        arrowView.setImageResource(typedValue.resourceId);


        theme.resolveAttribute(R.attr.listview_divider, typedValue, true);
        dividerView.setBackgroundResource(typedValue.resourceId);
    }
}
