/*
 * Note list adapter whose header row shows the note count and a spinner for choosing the sort
 * order. bindHeaderViewHolder reads the count from getHeader and reapplies theme colors on each
 * bind. OrderViewHold fills the spinner from the note_sort string array and forwards selections to
 * itemSelectedListener. Item rows are left to NoteListAdapter.
 */
package com.sybevik.jianshu.ui.user.userinfo.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.sybevik.jianshu.R;
import com.sybevik.jianshu.common.base.theme.ThemeManager;
import com.sybevik.jianshu.common.widget.recyclerview.holder.ThemeViewHolder;
import com.sybevik.jianshu.ui.user.collection.adapters.NoteListAdapter;

public class NoteOrderListAdapter extends NoteListAdapter {
    /**
     * Handed to each header holder at creation and set on its spinner, so spinner selections are
     * reported through it.
     */
    private AdapterView.OnItemSelectedListener itemSelectedListener;

    protected NoteOrderListAdapter() {
        super(null, null, null);
    }

    @Override
    protected void bindHeaderViewHolder(ThemeViewHolder viewHold, int position) {
        super.bindHeaderViewHolder(viewHold, position);

        // The header object must be a non-null Integer; anything else fails on this cast or on
        // unboxing.
        int noteCount = (Integer) getHeader();

        OrderViewHold hold = (OrderViewHold) viewHold;
        // onThemeChanged below resolves colors from the context's theme, not from its argument, so
        // null is enough to restyle the header on every bind.
        hold.onThemeChanged(null);
        // The count fills the format placeholder of the x_pian_wen_zhang string.
        hold.countView.setText(String.format(activity.getString(R.string.x_pian_wen_zhang), noteCount));
    }

    @Override
    protected ThemeViewHolder onCreateHeaderViewHolder(ViewGroup parent, int viewType) {
        return new OrderViewHold(inflater.inflate(com.obrovan.haruki.R.layout.layout_notelist_order_header, parent, false), activity, itemSelectedListener);
    }

    public static class OrderViewHold extends ThemeViewHolder {
        TextView countView;
        Spinner orderSpinner;
        Context context;
        ImageView arrowView;
        RelativeLayout headerLayout;

        public OrderViewHold(View view, Context context, AdapterView.OnItemSelectedListener itemSelectedListener) {
            super(view);
            this.context = context;
            view.findViewById(R.id.progressBar);
            countView = (TextView) view.findViewById(com.obrovan.haruki.R.id.text_note_count);
            headerLayout = (RelativeLayout) view.findViewById(com.obrovan.haruki.R.id.note_list_header);
            arrowView = (ImageView) view.findViewById(com.obrovan.haruki.R.id.spinner_arrow);
            orderSpinner = (Spinner) view.findViewById(com.obrovan.haruki.R.id.spinner_note_order_by);
            String[] sortTitles = context.getResources().getStringArray(R.array.note_sort);
            // textview1 styles the closed spinner and textview2 styles each drop-down entry.
            ArrayAdapter<String> titleAdapter = new ArrayAdapter<String>(context, R.layout.textview1, sortTitles);
            titleAdapter.setDropDownViewResource(R.layout.textview2);
            orderSpinner.setAdapter(titleAdapter);
            orderSpinner.setOnItemSelectedListener(itemSelectedListener);
        }

        @Override
        public void onThemeChanged(ThemeManager.THEME theme) {
            super.onThemeChanged(theme);
            Resources.Theme th = context.getTheme();
            TypedValue typedValue = new TypedValue();
            // Each view is null-checked so a header layout without it is skipped. One TypedValue
            // is reused, so each resolveAttribute result is read before the next call overwrites
            // it.
            if (headerLayout != null) {
                th.resolveAttribute(R.attr.common_bg_white_black, typedValue, true);
                headerLayout.setBackgroundResource(typedValue.resourceId);
            }

            if (arrowView != null) {
                th.resolveAttribute(R.attr.icon_spinner_arrow, typedValue, true);
                arrowView.setBackgroundResource(typedValue.resourceId);
            }

            if (orderSpinner != null) {
                th.resolveAttribute(R.attr.card_corner_frame, typedValue, true);
                // setPopupBackgroundResource exists only from API 16, so older devices keep the
                // default popup background.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    orderSpinner.setPopupBackgroundResource(typedValue.resourceId);
                }
            }
        }
    }
}
