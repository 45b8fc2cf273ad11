/*
 * Lists ranked serial books, one row per BookRecommend. Each row shows a cover, a name, an author
 * avatar, the author's nickname and a description. Tapping a row opens the book's notebook. Each
 * bind replaces the row's click listener, and switchTheme recolours the book name for the current
 * theme.
 */
package com.sybevik.jianshu.ui.serial.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.sybevik.jianshu.common.base.adapter.AutoFlipOverRecyclerViewAdapter;
import com.sybevik.jianshu.common.glide.ImageLoader;
import com.sybevik.jianshu.common.util.ViewUtils;
import com.sybevik.jianshu.core.http.models.BookRecommend;
import com.obrovan.haruki.R;
import com.obrovan.jshulib.manager.NotebookOpener;

import jianshu.foundation.util.ImageUrlUtil;
import jianshu.foundation.util.ParseUtil;

public class SerialBookRangeAdapter extends AutoFlipOverRecyclerViewAdapter<BookRecommend> {

    @Override
    protected void onBindItemViewHolder(ThemeViewHolder holder, final int position) {
        super.onBindItemViewHolder(holder, position);
        RangeBookItemViewHolder itemViewHolder = (RangeBookItemViewHolder) holder;
        // getItem supplies the book at this position; a null book leaves the row's views
        // untouched.
        itemViewHolder.bind(getItem(position),position);
    }

    @Override
    protected ThemeViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_serial_rank_book_item, parent,false);
        return new RangeBookItemViewHolder(itemView);
    }

    public static class RangeBookItemViewHolder extends ThemeViewHolder{

        private ImageView coverImage;
        private TextView bookName;
        private ImageView authorIcon;
        private TextView authorName;
        private TextView description;

        private Context context;

         public RangeBookItemViewHolder(View itemView) {
             super(itemView);
             this.context = itemView.getContext();
             // Views are found straight from itemView and kept for every later bind.
             coverImage = (ImageView) itemView.findViewById(R.id.iv_book_cover);
             bookName = (TextView) itemView.findViewById(R.id.tv_book_name);
             authorIcon = (ImageView) itemView.findViewById(R.id.iv_book_author_icon);
             authorName = (TextView) itemView.findViewById(R.id.tv_book_author_name);
             description = (TextView) itemView.findViewById(R.id.tv_book_desc);

         }

        @Override
        public void switchTheme(@NonNull TypedValue value) {
            super.switchTheme(value);
            Resources.Theme theme = context.getTheme();
            if (bookName != null) {
                // Resolves the colour attribute into the reused TypedValue, then reads the colour
                // by resource id.
                theme.resolveAttribute(com.sybevik.jianshu.R.attr.color_2f_b1, value, true);
                bookName.setTextColor(context.getResources().getColor(value.resourceId));
            }
        }

        public void bind(final BookRecommend book,int position){

            if (book==null){
                return;
            }
            // The cover URL first gets an https prefix and is then converted to its small-avatar
            // form before loading.
            ImageLoader.loadImageDefaultPlaceholder(ImageUrlUtil.smallAvatarUrl(ImageUrlUtil.withHttpsPrefix(book.image)),coverImage);
            ViewUtils.setTextOrEmpty(book.name,bookName);
            // Avatar, nickname and description come from book.user. Without a user, these three
            // views are cleared.
            if (book.user!=null){
                ImageLoader.loadImageDefaultPlaceholder(ImageUrlUtil.smallAvatarUrl(ImageUrlUtil.withHttpsPrefix(book.user.avatar)),authorIcon);
                ViewUtils.setTextOrEmpty(book.user.nickname,authorName);
                ViewUtils.setTextOrEmpty(book.user.message,description);
            } else {
                // Clearing the image and texts keeps a recycled row from showing the previous
                // book's author.
                authorIcon.setImageDrawable(null);
                authorName.setText("");
                description.setText("");
            }

            // A fresh listener captures the book bound now, not one from an earlier bind of this
            // view.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openBook(v,book);
                }
            });
        }

        private void openBook(View v, BookRecommend book) {

            // Repeat taps on the same view are ignored.
            if (ViewUtils.isRepeatClick(v)){
                return ;
            }
            // The holder's context must be an Activity, or this cast throws. The numeric notebook
            // id is turned into a string, and the fixed source label "发现页-连载" is passed along.
            NotebookOpener.openNotebook((Activity) context, ParseUtil.longToString(book.notebook_id),"发现页-连载");
        }
    }

}
