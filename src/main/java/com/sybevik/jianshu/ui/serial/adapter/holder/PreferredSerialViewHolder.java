/*
 * Section holder that shows a title above a horizontally scrolling list of serial items, driven by
 * a nested ItemSerialAdapter. create inflates the section layout, and the constructor wires the
 * nested list, its adapter and its horizontal layout manager once. bindData therefore only pushes
 * items and a title into views that already exist. On a theme switch the spacer background is
 * resolved again and the current theme is passed to the nested adapter, so its rows follow the
 * switch too.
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
import com.sybevik.jianshu.ui.serial.adapter.ItemSerialAdapter;

import java.util.List;

public class PreferredSerialViewHolder extends BaseRecyclerViewAdapter.ThemeViewHolder {
    private Context context;
    private TextView titleView;
    private View spacerView;
    private RecyclerView listView;
    private ItemSerialAdapter itemAdapter;

    public PreferredSerialViewHolder(View itemView) {
        super(itemView);
        this.context = itemView.getContext();
        // Each holder owns its own nested adapter for as long as the holder lives, and rebinding
        // reuses it instead of creating a new one.
        this.itemAdapter = new ItemSerialAdapter();
        spacerView = getViewById(R.id.spacer);
        titleView = getViewById(com.obrovan.haruki.R.id.item_serial_title);
        listView = getViewById(com.obrovan.haruki.R.id.list_serial);
        listView.setAdapter(itemAdapter);
        LinearLayoutManager manager = new LinearLayoutManager(context);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        listView.setLayoutManager(manager);
    }

    public static PreferredSerialViewHolder create(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(com.obrovan.haruki.R.layout.item_serial, parent, false);
        return new PreferredSerialViewHolder(view);
    }

    @Override
    public void switchTheme(@NonNull TypedValue typedValue) {
        super.switchTheme(typedValue);
        // The spacer takes bg_mine from the context theme. The nested adapter receives the
        // ThemeManager theme object, not the TypedValue.
        Resources.Theme theme = context.getTheme();
        if (spacerView != null) {
            theme.resolveAttribute(R.attr.bg_mine, typedValue, true);
            spacerView.setBackgroundResource(typedValue.resourceId);
        }

        if (itemAdapter != null) {
            itemAdapter.notifyThemeChanged(ThemeManager.getTheme());
        }
    }

    /**
     * A null or empty module list leaves the nested adapter's previous items in place, and a null
     * selections or empty position_name leaves the previous title. In those cases a recycled
     * holder keeps an earlier section's content.
     */
    public void bindData(SerialList selections, List<SerialList.Selections> modules) {
        if ((modules == null ? 0 : modules.size()) > 0) {
            itemAdapter.setItems(modules);
        }
        if (titleView != null && selections != null && !TextUtils.isEmpty(selections.position_name)) {
            titleView.setText(selections.position_name);
        }
    }
}
