/*
 * Shows one list row with a title, a spacer, and a horizontally scrolling strip of recommended
 * selections. `create` inflates the row layout and hands it to the constructor. The constructor
 * attaches the strip to the holder's own adapter with a horizontal `LinearLayoutManager`.
 * `switchTheme` repaints the spacer from the current theme and passes the theme on to that
 * adapter. `bind` gives the adapter the selections and sets the title.
 */
package com.sybevik.jianshu.ui.serial.adapter.holder;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sybevik.jianshu.R;
import com.sybevik.jianshu.common.base.adapter.BaseRecyclerViewAdapter;
import com.sybevik.jianshu.common.base.theme.ThemeManager;
import com.sybevik.jianshu.core.http.models.SerialList;
import com.sybevik.jianshu.ui.serial.adapter.SerialEditorRecommendAdapter;

import java.util.List;

public class SerialEditorRecommendViewHolder extends BaseRecyclerViewAdapter.ThemeViewHolder {

    private RecyclerView recommendList;
    private SerialEditorRecommendAdapter adapter;
    private TextView titleView;
    private View spacerView;
    private Context context;

    public SerialEditorRecommendViewHolder(View itemView) {
        super(itemView);
        this.context = itemView.getContext();
        // The adapter is created once per holder and kept across binds, so later binds only
        // replace its items rather than rebuilding the strip.
        adapter = new SerialEditorRecommendAdapter();
        spacerView = getViewById(R.id.spacer);
        titleView = getViewById(com.obrovan.haruki.R.id.title_novel);
        recommendList = (RecyclerView) getViewById(com.obrovan.haruki.R.id.rv_editor_recommend);
        recommendList.setAdapter(adapter);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recommendList.setLayoutManager(linearLayoutManager);
    }

    public static SerialEditorRecommendViewHolder create(ViewGroup parent) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(com.obrovan.haruki.R.layout.item_serial_editor_recommend, parent, false);
        return new SerialEditorRecommendViewHolder(itemView);
    }

    @Override
    public void switchTheme(@NonNull TypedValue typedValue) {
        super.switchTheme(typedValue);
        Resources.Theme theme = context.getTheme();

        if (spacerView != null) {
            // `resolveAttribute` writes into the `TypedValue` it is given, so the caller's object
            // is reused here, and `resourceId` is read from it right after.
            theme.resolveAttribute(R.attr.bg_mine, typedValue, true);
            spacerView.setBackgroundResource(typedValue.resourceId);
        }

        if (adapter != null) {
            adapter.notifyThemeChanged(ThemeManager.getTheme());
        }
    }

    public void bind(SerialList serialList, List<SerialList.Selections> selectionsList) {
        int size = selectionsList == null ? 0 : selectionsList.size();
        // A null or empty list skips `setItems`, so the adapter keeps whatever items it already
        // held from an earlier bind.
        if (size > 0) {
            adapter.setItems(selectionsList);
        }
        // The title is only replaced when `position_name` is non-empty; otherwise the view keeps
        // its current text.
        if (titleView != null && serialList != null && !TextUtils.isEmpty(serialList.position_name)) {
            titleView.setText(serialList.position_name);
        }
    }
}
