/*
 * Shows a five-column grid of small banner shortcuts inside one list item. The constructor gets
 * the container and an inner RecyclerView through the inherited view builder and attaches a
 * SmallBannerAdapter. bindItems then sizes the inner list to hold all rows and hands it the items,
 * or hides both views when there are none.
 */
package com.sybevik.jianshu.ui.discovery.adapters.view_holders;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sybevik.jianshu.common.base.adapter.BaseRecyclerViewAdapter;
import com.sybevik.jianshu.core.http.models.SubBanneRb;
import com.sybevik.jianshu.jsuser.R;
import com.sybevik.jianshu.ui.discovery.adapters.SmallBannerAdapter;

import java.util.List;

public class SmallBannerViewHolder extends BaseRecyclerViewAdapter.ThemeViewHolder {

    private LinearLayout bannerItemLayout;
    private RecyclerView recyclerView;
    private SmallBannerAdapter adapter;

    private int itemHeight;
    private int verticalPadding;

    private Context context;

    public SmallBannerViewHolder(View itemView) {
        super(itemView);

        context = itemView.getContext();
        itemHeight = context.getResources().getDimensionPixelSize(R.dimen.spacing_86dp);
        verticalPadding = context.getResources().getDimensionPixelSize(R.dimen.spacing_15dp);

        // The builder is used in set-then-build pairs. The spacer pair also calls
        // setBgMineBackground, and the view it builds is not stored.
        adapter = new SmallBannerAdapter();
        mViewBuilder.setUnusedAttr(R.id.spacer);
        mViewBuilder.setBgMineBackground();
        mViewBuilder.build();
        mViewBuilder.setUnusedAttr(R.id.ll_small_banner_item);
        bannerItemLayout = (LinearLayout) mViewBuilder.build();
        mViewBuilder.setUnusedAttr(R.id.rv_small_banner);
        recyclerView = (RecyclerView) mViewBuilder.build();

        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new GridLayoutManager(itemView.getContext(), 5));

    }

    public static SmallBannerViewHolder create(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_small_banner, parent, false);
        return new SmallBannerViewHolder(view);
    }

    public void bindItems(List<SubBanneRb> smallBanners) {
        int size = smallBanners == null ? 0 : smallBanners.size();
        bannerItemLayout.setVisibility(size > 0 ? View.VISIBLE : View.GONE);
        recyclerView.setVisibility(size > 0 ? View.VISIBLE : View.GONE);
        if (size > 0) {
            // Rows are the ceiling of size / 5, matching the five-column grid. For example, 7
            // items give 1 + 1 = 2 rows, so the height becomes 2 * itemHeight + verticalPadding
            // and every row fits.
            int rowCount = size / 5;
            rowCount = size % 5 == 0 ? rowCount : rowCount + 1;
            recyclerView.getLayoutParams().height = itemHeight * rowCount + verticalPadding;
            adapter.setItems(smallBanners);
        }
    }
}
