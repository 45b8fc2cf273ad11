/*
 * Shows book recommendation categories as tappable text labels, one per BookRecommendCategory.
 * Tapping a label records the pay-tracking source fields, asks the business bus to open the
 * category's URL, and logs a click event with the name and URL. Each bind sets the label text and
 * replaces the label's listener with one that captures the current category.
 */
package com.sybevik.jianshu.ui.serial.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.sybevik.jianshu.common.base.adapter.BaseRecyclerViewAdapter;
import com.sybevik.jianshu.common.util.ViewUtils;
import com.sybevik.jianshu.core.http.models.BookRecommendCategory;
import com.sybevik.jianshu.jspay.manager.PayTrackEventManager;
import com.obrovan.haruki.R;
import com.obrovan.wireless.tracker.EventTracker;

import java.util.HashMap;
import java.util.Map;

import jianshu.foundation.bus.BusinessBus;

public class SerialBookRecommendCategoryAdapter extends BaseRecyclerViewAdapter<BookRecommendCategory> {
    @Override
    protected void onBindItemViewHolder(ThemeViewHolder holder, final int position) {
        super.onBindItemViewHolder(holder, position);
        BookRecommendCategoryItemViewHolder itemViewHolder = (BookRecommendCategoryItemViewHolder) holder;
        // A null category makes bind return before the label is touched.
        itemViewHolder.bind(getItem(position),position);
    }

    @Override
    protected ThemeViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_serial_book_recommend_category_item, parent,false);
        return new BookRecommendCategoryItemViewHolder(itemView);
    }

    public static class BookRecommendCategoryItemViewHolder extends ThemeViewHolder{

        private TextView bannerText;
        private Context context;

         public BookRecommendCategoryItemViewHolder(View itemView) {
             super(itemView);
             this.context = itemView.getContext();
             // The only view held is the label, and only it responds to taps.
             bannerText = (TextView) getViewById(R.id.tv_small_banner_text);
         }

        @Override
        public void switchTheme(@NonNull TypedValue value) {
            super.switchTheme(value);
            Resources.Theme theme = context.getTheme();
        }

        public void bind(final BookRecommendCategory category, final int position){

            if (category==null){
                return;
            }

            // Sets the label to the category name, or to empty text when the name is empty, per
            // the method's name.
            ViewUtils.setTextOrEmpty(category.name,bannerText);
            // The listener sits on the text view, not the whole item, so taps outside the label do
            // nothing.
            bannerText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openCategory(v ,category, position);
                }
            });
        }

        private void openCategory(View view, BookRecommendCategory category, int position) {
            // Repeat taps on the same view are dropped before any tracking or navigation.
            if (ViewUtils.isRepeatClick(view)){
                return ;
            }
            // The shared pay-tracking model is given the source "标签页" and the category name before
            // the route is posted, so both are already set when navigation starts.
            PayTrackEventManager.Companion.getMEventmodel().setBuy_source("标签页");
            PayTrackEventManager.Companion.getMEventmodel().setSource_title(category.name);
            // Hands the category URL to the bus route that starts an action from a URI.
            BusinessBus.post(context,"mainApps/startActionUri",category.url);
            Map<String, String> params = new HashMap<>();
            params.put("title", category.name);
            // The logged event carries the same name and URL that drove the navigation.
            params.put("url", category.url);
            EventTracker.trackEventMap(context, "optimization_channel_click", params);
        }
    }
}
