/*
 * Shows each special-topic selection as a card with a title and up to three book slots.
 * bindSelection hides all three slots, fills one slot per item through bindBook, and sets the card
 * title. It then replaces the card's click listener. Tapping the card opens the collection screen
 * for the selection's col_slug, and tapping a slot opens that item's article. Both taps log a
 * tracking event with the slug. The adapter inflates one layout per row and hands the row's
 * selection to its holder.
 */
package com.sybevik.jianshu.ui.serial.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.sybevik.jianshu.common.base.adapter.BaseRecyclerViewAdapter;
import com.sybevik.jianshu.common.glide.ImageLoader;
import com.sybevik.jianshu.common.util.ActivityUtils;
import com.sybevik.jianshu.common.util.DeviceUiUtils;
import com.sybevik.jianshu.common.util.ViewUtils;
import com.sybevik.jianshu.core.http.models.SerialList;
import com.sybevik.jianshu.core.http.models.TraceEventMessage;
import com.sybevik.jianshu.ui.user.collection.CollectionActivity;
import com.obrovan.haruki.R;
import com.obrovan.jshulib.manager.ArticleClickedCache;
import com.obrovan.wireless.tracker.EventTracker;

import java.util.HashMap;
import java.util.Map;

import jianshu.foundation.bus.BusinessBus;
import jianshu.foundation.util.ImageUrlUtil;

public class ItemSpecialAdapter extends BaseRecyclerViewAdapter<SerialList.Selections> {

    /**
     * Holds the three book slots, each made of a layout, a cover, a name and an author, plus the
     * card title and the recommend label that switchTheme recolours.
     */
    public static class SpecialItemViewHolder extends BaseRecyclerViewAdapter.ThemeViewHolder{

        private RelativeLayout bookLayout1;
        private RelativeLayout bookLayout2;
        private RelativeLayout bookLayout3;

        private ImageView bookImage1;
        private ImageView bookImage2;
        private ImageView bookImage3;

        private TextView bookName1;
        private TextView bookName2;
        private TextView bookName3;

        private TextView bookAuthor1;
        private TextView bookAuthor2;
        private TextView bookAuthor3;

        private TextView title;

        /**
         * Taken from the item view; used for theme lookups, navigation and tracking.
         */
        private Context context;
        private TextView recommendName;

        public SpecialItemViewHolder(View itemView) {
            super(itemView);
            this.context = itemView.getContext();
            LinearLayout layout = (LinearLayout) getViewById(R.id.lay_item);

            bookLayout1 = (RelativeLayout) getViewById(R.id.ral_item1);
            bookLayout2 = (RelativeLayout) getViewById(R.id.ral_item2);
            bookLayout3 = (RelativeLayout) getViewById(R.id.ral_item3);

            bookImage1 = (ImageView) getViewById(R.id.special_book_img1);
            bookImage2 = (ImageView) getViewById(R.id.special_book_img2);
            bookImage3 = (ImageView) getViewById(R.id.special_book_img3);

            bookName1 = (TextView) getViewById(R.id.special_book_name1);
            bookName2 = (TextView) getViewById(R.id.special_book_name2);
            bookName3 = (TextView) getViewById(R.id.special_book_name3);

            bookAuthor1 = (TextView) getViewById(R.id.special_book_author1);
            bookAuthor2 = (TextView) getViewById(R.id.special_book_author2);
            bookAuthor3 = (TextView) getViewById(R.id.special_book_author3);

            title = (TextView) getViewById(com.sybevik.jianshu.R.id.title);

            TextView more = (TextView) getViewById(R.id.more);

            ImageView  Recommend_icon =  (ImageView)getViewById(R.id.iv_recommend_item_icon);
            recommendName = (TextView)getViewById(R.id.tv_recommend_item_name);
        }

        @Override
        public void switchTheme(@NonNull TypedValue value) {
            super.switchTheme(value);
            // The passed TypedValue is reused as the output of resolveAttribute, so its earlier
            // contents are overwritten.
            Resources.Theme theme = context.getTheme();

            if (recommendName != null) {
                // Only recommendName is recoloured here; the resolved colour is looked up by
                // resource id from the holder's context.
                theme.resolveAttribute(com.sybevik.jianshu.R.attr.color_2f_b1, value, true);
                recommendName.setTextColor(context.getResources().getColor(value.resourceId));
            }
        }

        public void bindSelection(final SerialList.Selections selection, final int position) {
            // A null selection returns before any view is touched.
            if (selection == null) {
                return;
            }
            // Hiding all slots first stops a recycled holder from showing books left over from an
            // earlier selection; bindBook makes visible only the slots that get an item.
            bookLayout1.setVisibility(View.INVISIBLE);
            bookLayout2.setVisibility(View.INVISIBLE);
            bookLayout3.setVisibility(View.INVISIBLE);
            // 专题
            if (selection.items!=null&&selection.items.size()>0){
                // Only indexes 0 to 2 are bound and later items are ignored. With fewer than three
                // items, the remaining slots stay invisible.
                for(int i=0;i<selection.items.size();i++){
                    final SerialList.Selections.Items item = selection.items.get(i);
                    if (i==0){
                        bindBook(bookLayout1,bookImage1,bookName1,bookAuthor1,item);
                    }else if(i==1){
                        bindBook(bookLayout2,bookImage2,bookName2,bookAuthor2,item);
                    }else if(i==2){
                        bindBook(bookLayout3,bookImage3,bookName3,bookAuthor3,item);
                    }
                }
            }

            // Runs whether or not the items list is null or empty, so the title is set even when
            // every slot stays hidden.
            ViewUtils.setTextOrEmpty(selection.title, title);

            // A new listener is set on every bind so that it captures the selection now shown, not
            // one bound earlier to this recycled view.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Rapid repeat taps on the same view are dropped before any navigation.
                    if (ViewUtils.isRepeatClick(v)) {
                        return;
                    }
                    // Without a col_slug the tap does nothing: no screen opens and no event is
                    // logged.
                    if (TextUtils.isEmpty(selection.col_slug)){
                        return ;
                    }
                    // Opens the collection in the activity resolved from the holder's context,
                    // with the fixed label "优选专题".
                    CollectionActivity.start(ActivityUtils.findActivity(context), selection.col_slug, "优选专题");
                    Map<String, String> params = new HashMap<>();
                    params.put("slug", selection.col_slug);
                    EventTracker.trackEventMap(context, "optimization_special_click", params);
                }
            });
        }

        /**
         * Fills one book slot from an item. An empty name or author clears that text.
         */
        private void bindBook(RelativeLayout bookLayout, ImageView bookImage, TextView bookName, TextView bookAuthor, final SerialList.Selections.Items item) {

            bookLayout.setVisibility(View.VISIBLE);
            // The cover URL is given an https prefix before loading. The call also passes 4 dp
            // converted to pixels and the ic_deft drawable.
            ImageLoader.loadImageWithSizes(ImageUrlUtil.withHttpsPrefix(item.image_url),bookImage,DeviceUiUtils.dpToPx(4.0F),R.drawable.ic_deft);
            // Writing an empty string matters in a recycled slot, where the old name or author
            // would otherwise stay on screen.
            if (!TextUtils.isEmpty(item.name)){
                bookName.setText(item.name);
            } else {
                bookName.setText("");
            }
            if (!TextUtils.isEmpty(item.author_name)){
                bookAuthor.setText(item.author_name);
            } else {
                bookAuthor.setText("");
            }

            // The listener captures this item. If note_slug is empty, the tap does nothing.
            bookLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (!TextUtils.isEmpty(item.note_slug)) {
                        // The slug is recorded in the shared clicked cache before the detail
                        // screen is requested.
                        ArticleClickedCache.getInstance().markClicked(item.note_slug);
                        TraceEventMessage traceEventMessage = new TraceEventMessage();
                        // Asks the bus route for the article detail screen, passing the slug and a
                        // new, empty trace message.
                        BusinessBus.post(context, "article/callArticleDetailActivityWithTrace", item.note_slug,traceEventMessage);
                        Map<String, String> params = new HashMap<>();
                        params.put("slug", item.note_slug);
                        EventTracker.trackEventMap(context, "optimization_special_article_click", params);
                    }
                }

            });
        }
    }

    @Override
    protected void onBindItemViewHolder(ThemeViewHolder holder, final int position) {
        super.onBindItemViewHolder(holder, position);
        // The cast holds because onCreateItemViewHolder only ever builds SpecialItemViewHolder.
        SpecialItemViewHolder itemViewHolder = (SpecialItemViewHolder) holder;
        itemViewHolder.bindSelection(getItem(position), position);
    }

    @Override
    protected ThemeViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false, because the RecyclerView attaches the row itself.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_adapter_special, parent, false);
        return new SpecialItemViewHolder(itemView);
    }

}
