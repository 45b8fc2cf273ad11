/*
 * Recolours a search result row's text from the current theme when the holder is recycled. Each
 * view is looked up by id and skipped if the layout lacks it, so the same holder works with
 * layouts that contain only some of these text views.
 */
package com.obrovan.wireless.search.viewholder;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.sybevik.jianshu.common.base.adapter.BaseViewHolder;
import com.obrovan.search.R;

public class Coll_UserViewHolder extends BaseViewHolder {

    public Coll_UserViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void onRecycled() {

        super.onRecycled();
        // One TypedValue serves every lookup. Each resolveAttribute call overwrites it, so
        // resourceId must be read before the next call.
        Context context = getItemView().getContext();
        Resources.Theme theme = context.getTheme();
        TypedValue typedValue = new TypedValue();
        Resources res = context.getResources();


        TextView txtHead = (TextView) getViewById(R.id.txt_head);
        if (txtHead != null) {
            theme.resolveAttribute(R.attr.gray500, typedValue, true);
            txtHead.setTextColor(res.getColor(typedValue.resourceId));
        }

        // The colour is resolved once and shared by txt_1 to txt_4. The last three are recoloured
        // only while visible, so a hidden view keeps its old colour until a later recycle finds it
        // shown.
        theme.resolveAttribute(R.attr.gray900, typedValue, true);
        int textColor = res.getColor(typedValue.resourceId);
        TextView tv1 = (TextView) getViewById(R.id.txt_1);
        if (tv1 != null) {
            tv1.setTextColor(textColor);
        }
        TextView tv2 = (TextView) getViewById(R.id.txt_2);
        if (tv2 != null) {
            if (tv2.getVisibility() == View.VISIBLE) {
                tv2.setTextColor(textColor);
            }
        }
        TextView tv3 = (TextView) getViewById(R.id.txt_3);
        if (tv3 != null) {
            if (tv3.getVisibility() == View.VISIBLE) {
                tv3.setTextColor(textColor);
            }
        }

        TextView tv4 = (TextView) getViewById(R.id.txt_4);
        if (tv4 != null) {
            if (tv4.getVisibility() == View.VISIBLE) {
                tv4.setTextColor(textColor);
            }
        }
    }
}
