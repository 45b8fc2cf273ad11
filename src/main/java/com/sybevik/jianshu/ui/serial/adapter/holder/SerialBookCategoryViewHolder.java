/*
 * Section holder that shows book categories in a horizontal list and adds a synthetic category
 * entry, behind the sorting root view, that opens the books category url. create inflates the
 * layout. The constructor hides the spacer, wires the sorting click and attaches the nested
 * SerialBookRecommendCategoryAdapter, so bindData only feeds it items. switchTheme resets the
 * spacer background and forwards the current theme to the nested adapter. The sorting click goes
 * through onCategoryClick, which writes a source label and the category name into the shared
 * payment tracking model before it posts the category url for navigation.
 */
package com.sybevik.jianshu.ui.serial.adapter.holder;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sybevik.jianshu.R;
import com.sybevik.jianshu.common.base.adapter.BaseRecyclerViewAdapter;
import com.sybevik.jianshu.common.base.theme.ThemeManager;
import com.sybevik.jianshu.common.util.ViewUtils;
import com.sybevik.jianshu.core.http.models.BookRecommendCategory;
import com.sybevik.jianshu.core.utils.ApiUrls;
import com.sybevik.jianshu.jspay.manager.PayTrackEventManager;
import com.sybevik.jianshu.ui.serial.adapter.SerialBookRecommendCategoryAdapter;
import com.obrovan.wireless.tracker.EventTracker;

import java.util.List;

import jianshu.foundation.bus.BusinessBus;

public class SerialBookCategoryViewHolder extends BaseRecyclerViewAdapter.ThemeViewHolder {
    private Context context;
    private View spacerView;
    private View sortingRootView;
    private RecyclerView listView;
    private SerialBookRecommendCategoryAdapter adapter;

    public SerialBookCategoryViewHolder(View itemView) {
        super(itemView);
        this.context = itemView.getContext();
        this.adapter = new SerialBookRecommendCategoryAdapter();
        spacerView = getViewById(R.id.spacer);
        // The spacer is hidden at construction, but switchTheme still updates its background.
        spacerView.setVisibility(View.GONE);
        listView = getViewById(com.obrovan.haruki.R.id.rv_small_banner);
        sortingRootView = getViewById(com.obrovan.haruki.R.id.fl_small_banner_sorting_root);
        sortingRootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fresh BookRecommendCategory is built on each tap rather than taken from the
                // list. It gets a fixed name, ApiUrls.booksCategory as its url and position 0.
                BookRecommendCategory sorting = new BookRecommendCategory();
                sorting.name = "全部分类";
                sorting.url = ApiUrls.booksCategory;
                onCategoryClick(v, sorting, 0);
                // This event is logged after onCategoryClick returns, even when its fast-click
                // guard skipped navigation, so a rapid double tap can log twice while opening
                // once.
                EventTracker.trackEventAndLog(context, "optimization_all_channel_click");
            }
        });
        listView.setAdapter(adapter);
        LinearLayoutManager manager = new LinearLayoutManager(context);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        listView.setLayoutManager(manager);
    }

    @Override
    public void switchTheme(@NonNull TypedValue typedValue) {
        super.switchTheme(typedValue);
        // The spacer resolves bg_mine into the caller's TypedValue. The nested adapter gets the
        // ThemeManager theme object.
        Resources.Theme theme = context.getTheme();
        if (spacerView != null) {
            theme.resolveAttribute(R.attr.bg_mine, typedValue, true);
            spacerView.setBackgroundResource(typedValue.resourceId);
        }

        if (adapter != null) {
            adapter.notifyThemeChanged(ThemeManager.getTheme());
        }
    }

    public static SerialBookCategoryViewHolder create(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(com.obrovan.haruki.R.layout.item_serial_book_recommend_category, parent, false);
        return new SerialBookCategoryViewHolder(view);
    }

    /**
     * A null or empty list keeps the adapter's current items rather than clearing them.
     */
    public void bindData(List<BookRecommendCategory> modules) {
        if ((modules == null ? 0 : modules.size()) > 0) {
            adapter.setItems(modules);
        }
    }

    /**
     * After the fast-click guard, both tracking fields are set before the url is posted to the
     * mainApps/startActionUri handler. The position parameter is not read here.
     */
    private void onCategoryClick(View view, BookRecommendCategory activity, final int position) {
        if (ViewUtils.isFastClick(view)) {
            return;
        }
        PayTrackEventManager.Companion.getMEventmodel().setBuy_source("标签页");
        PayTrackEventManager.Companion.getMEventmodel().setSource_title(activity.name);
        BusinessBus.post(
                context,
                "mainApps/startActionUri",
                activity.url
        );
    }
}
