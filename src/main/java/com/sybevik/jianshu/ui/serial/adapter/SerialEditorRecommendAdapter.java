/*
 * Shows editor-picked entries as rows with a rounded cover image and a title, and sends a tap on a
 * row to either a notebook screen or a collection screen based on the item's type string.
 * onCreateItemViewHolder inflates one row layout per item. onBindItemViewHolder hands the item and
 * its position to the holder's bind, which sets the image, the text and the click listener. The
 * holder recolors its title when the base adapter calls switchTheme. Each click passes a
 * fast-click guard, opens its target with the same fixed source label, and then logs one shared
 * analytics event keyed by a slug.
 */
package com.sybevik.jianshu.ui.serial.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.sybevik.jianshu.common.base.adapter.BaseRecyclerViewAdapter;
import com.sybevik.jianshu.common.glide.ImageLoader;
import com.sybevik.jianshu.common.util.ActivityUtils;
import com.sybevik.jianshu.common.util.DeviceUiUtils;
import com.sybevik.jianshu.common.util.ViewUtils;
import com.sybevik.jianshu.core.http.models.SerialList;
import com.sybevik.jianshu.ui.user.collection.CollectionActivity;
import com.obrovan.haruki.R;
import com.obrovan.jshulib.manager.NotebookOpener;
import com.obrovan.wireless.tracker.EventTracker;

import java.util.HashMap;
import java.util.Map;

import jianshu.foundation.util.ImageUrlUtil;
import jianshu.foundation.util.NumberUtils;

public class SerialEditorRecommendAdapter extends BaseRecyclerViewAdapter<SerialList.Selections> {
    @Override
    protected void onBindItemViewHolder(ThemeViewHolder holder, int position) {
        // The base class call runs before the item fields are set. The cast below holds only
        // because onCreateItemViewHolder creates nothing but EditorRecommendItemViewHolder.
        super.onBindItemViewHolder(holder, position);
        ((EditorRecommendItemViewHolder) holder).bind(getItem(position), position);
    }

    @Override
    protected ThemeViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_serial_editor_recommend_item, parent, false);
        return new SerialEditorRecommendAdapter.EditorRecommendItemViewHolder(view);
    }

    /**
     * Keeps the row's context and its two views. The context is reused for theme lookups, for
     * starting screens and for analytics.
     */
    public static class EditorRecommendItemViewHolder extends ThemeViewHolder {
        private Context context;
        private TextView nameView;
        private ImageView iconView;

        public EditorRecommendItemViewHolder(View itemView) {
            super(itemView);
            this.context = itemView.getContext();
            this.iconView = getViewById(R.id.iv_recommend_item_icon);
            this.nameView = getViewById(R.id.tv_recommend_item_name);
        }

        @Override
        public void switchTheme(@NonNull TypedValue typedValue) {
            super.switchTheme(typedValue);
            // The caller's TypedValue is overwritten. resolveAttribute with resolveRefs true fills
            // it with the resource id behind color_2f_b1 in the current theme, and getColor turns
            // that id into the text color.
            Resources.Theme theme = context.getTheme();
            if (nameView != null) {
                theme.resolveAttribute(com.sybevik.jianshu.R.attr.color_2f_b1, typedValue, true);
                nameView.setTextColor(context.getResources().getColor(typedValue.resourceId));
            }
        }

        /**
         * A null item leaves the row untouched. The image is loaded for every non-null item. The
         * title and the click listener are set only when type is exactly "notebook" or
         * "collection", so with an empty or other type the recycled row keeps its earlier text and
         * listener.
         */
        public void bind(final SerialList.Selections item, int position) {
            if (null == item) {
                return;
            }
            // Converts 4dp to pixels for the corner radius of the rounded cover.
            int dp4 = DeviceUiUtils.dp2px(4f);
            ImageLoader.loadRoundedImage(ImageUrlUtil.formatUrl(item.image_url), iconView, dp4, R.drawable.ic_deft);
            if (!TextUtils.isEmpty(item.type)) {
                if (item.type.equals("notebook")) {
                    ViewUtils.setText(item.title, nameView);
                    itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The listener captures the final item bound here, and each bind
                            // replaces the row's previous listener.
                            onNotebookClick(v, item);
                        }
                    });
                } else if (item.type.equals("collection")) {
                    ViewUtils.setText(item.title, nameView);
                    itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onCollectionClick(v, item);
                        }
                    });
                }
            }
        }

        /**
         * Returns without opening anything or logging when the fast-click guard trips or col_slug
         * is empty. Otherwise it starts the collection screen through the activity resolved from
         * the holder context, and then logs the slug under optimization_novel_click.
         */
        private void onCollectionClick(View view, SerialList.Selections item) {
            if (ViewUtils.isFastClick(view)) {
                return;
            }
            if (TextUtils.isEmpty(item.col_slug)) {
                return;
            }
            CollectionActivity.start(ActivityUtils.toActivity(context), item.col_slug, "优选小说");
            Map<String, String> map = new HashMap<>();
            map.put("slug", item.col_slug);
            EventTracker.trackEvent(context, "optimization_novel_click", map);
        }

        /**
         * Unlike the collection path, this has no empty check. The notebook_id long is turned into
         * a string and opened directly, and the context is cast to Activity, so the row must have
         * been inflated with an Activity context. The same string is logged as the slug under the
         * same event name used for collections.
         */
        private void onNotebookClick(View view, SerialList.Selections item) {
            if (ViewUtils.isFastClick(view)) {
                return;
            }
            NotebookOpener.openNotebook(
                    (Activity) context,
                    NumberUtils.longToString(item.notebook_id),
                    "优选小说"
            );
            Map<String, String> map = new HashMap<>();
            map.put("slug", NumberUtils.longToString(item.notebook_id));
            EventTracker.trackEvent(context, "optimization_novel_click", map);
        }
    }
}
