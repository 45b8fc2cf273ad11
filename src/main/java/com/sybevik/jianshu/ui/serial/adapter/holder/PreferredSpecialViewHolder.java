/*
 * Section holder for a title plus a horizontal list of special items, backed by a nested
 * ItemSpecialAdapter. create inflates the special-section layout. The constructor finds the views
 * and attaches the adapter with a horizontal LinearLayoutManager, so all wiring is done once per
 * holder. bindData only feeds items and a title into that setup. switchTheme resets the spacer
 * background from the context theme and forwards the current theme to the nested adapter so its
 * rows recolor.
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
import com.sybevik.jianshu.ui.serial.adapter.ItemSpecialAdapter;

import java.util.List;

public class PreferredSpecialViewHolder extends BaseRecyclerViewAdapter.ThemeViewHolder {
    private Context context;
    private TextView titleView;
    private View spacerView;
    private RecyclerView listView;
    private ItemSpecialAdapter itemAdapter;

    public PreferredSpecialViewHolder(View itemView) {
        super(itemView);
        this.context = itemView.getContext();
        // The nested adapter is created per holder and reused on every bind.
        this.itemAdapter = new ItemSpecialAdapter();
        spacerView = getViewById(R.id.spacer);
        titleView = getViewById(com.obrovan.haruki.R.id.item_special_title);
        listView = getViewById(com.obrovan.haruki.R.id.list_special);
        listView.setAdapter(itemAdapter);
        LinearLayoutManager manager = new LinearLayoutManager(context);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        listView.setLayoutManager(manager);
    }

    public static PreferredSpecialViewHolder create(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(com.obrovan.haruki.R.layout.item_special, parent, false);
        return new PreferredSpecialViewHolder(view);
    }

    @Override
    public void switchTheme(@NonNull TypedValue typedValue) {
        super.switchTheme(typedValue);
        // bg_mine is resolved into the caller's TypedValue for the spacer. The nested adapter
        // receives ThemeManager.getTheme() directly.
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
     * Items are replaced only when the list has at least one entry. The title is replaced only
     * when selections is present and position_name is non-empty. Otherwise both keep what the
     * recycled holder showed before.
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
