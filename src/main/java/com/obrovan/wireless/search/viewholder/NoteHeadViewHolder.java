/*
 * Holds the header of a note result list: the relevancy and like toggles, the order spinner with
 * its arrow, and a bottom divider. The constructor looks each view up once and keeps it in a
 * field. onRecycled then reapplies the spinner popup background, the arrow icon and the divider
 * from the current theme attributes.
 */
package com.obrovan.wireless.search.viewholder;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;

import com.sybevik.jianshu.common.base.adapter.BaseViewHolder;
import com.obrovan.jshulib.widget.CheckTextView;
import com.obrovan.search.R;

public class NoteHeadViewHolder extends BaseViewHolder {
    public CheckTextView relevancyText;
    public CheckTextView likeText;
    public Spinner orderSpinner;
    private ImageView arrowImage;
    private View bottomDivider;

    /**
     * Every id looked up here must exist in itemView. relevancyText is used at once, and
     * onRecycled uses orderSpinner, arrowImage and bottomDivider without null checks.
     */
    public NoteHeadViewHolder(View itemView) {
        super(itemView);
        orderSpinner = (Spinner) itemView.findViewById(R.id.spinner_order);
        arrowImage = (ImageView) itemView.findViewById(R.id.spinner_arrow);
        relevancyText = (CheckTextView) itemView.findViewById(R.id.tv_relevancy_note);
        relevancyText.setTextColorSelected(true);
        likeText = (CheckTextView) itemView.findViewById(R.id.tv_like_note);
        bottomDivider = getViewById(R.id.bottom_divider);
    }

    @Override
    public void onRecycled() {
        super.onRecycled();
        Context context = getItemView().getContext();
        Resources.Theme theme = context.getTheme();
        // A single TypedValue is overwritten by each resolveAttribute call, so each resourceId is
        // used right after its own lookup.
        TypedValue typedValue = new TypedValue();
        // Spinner.setPopupBackgroundResource needs API 16
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            theme.resolveAttribute(R.attr.card_corner_frame, typedValue, true);
            orderSpinner.setPopupBackgroundResource(typedValue.resourceId);
        }

        theme.resolveAttribute(R.attr.icon_spinner_arrow, typedValue, true);
        arrowImage.setImageResource(typedValue.resourceId);

        theme.resolveAttribute(R.attr.listview_divider, typedValue, true);
        bottomDivider.setBackgroundResource(typedValue.resourceId);
    }
}
