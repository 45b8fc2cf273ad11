/*
 * View holder for a header row with an order spinner, its arrow icon and a bottom divider, which
 * restyles them from theme attributes when the theme switches.
 */
package com.sybevik.jianshu.ui.user.collection.search.holde;

import android.content.res.Resources;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;

import androidx.annotation.NonNull;

import com.sybevik.jianshu.common.base.adapter.BaseRecyclerViewAdapter;
import com.sybevik.jianshu.jsuser.R;

public class HeaderHolder extends BaseRecyclerViewAdapter.ThemeViewHolder {

    /**
     * Public, unlike the other views, so code outside the holder can reach the spinner.
     */
    public Spinner orderSpinner ;
    private ImageView arrowView;
    private View dividerView;

    public HeaderHolder(View itemView) {
        super(itemView);
        orderSpinner = itemView.findViewById(R.id.spinner_order);
        arrowView = itemView.findViewById(R.id.spinner_arrow);
        dividerView = getViewById(R.id.bottom_divider);
    }

    /**
     * Reuses the passed TypedValue for three lookups. Each resolveAttribute overwrites it, so each
     * resourceId is applied before the next lookup. The popup background is skipped below API 16,
     * where setPopupBackgroundResource does not exist.
     */
    @Override
    public void switchTheme(@NonNull TypedValue value) {
        super.switchTheme(value);
        Resources.Theme theme = itemView.getContext().getTheme();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            theme.resolveAttribute(R.attr.card_corner_frame, value, true);
            orderSpinner.setPopupBackgroundResource(value.resourceId);
        }
        theme.resolveAttribute(R.attr.icon_spinner_arrow, value, true);
        arrowView.setImageResource(value.resourceId);
        theme.resolveAttribute(R.attr.listview_divider, value, true);
        dividerView.setBackgroundResource(value.resourceId);
    }
}
