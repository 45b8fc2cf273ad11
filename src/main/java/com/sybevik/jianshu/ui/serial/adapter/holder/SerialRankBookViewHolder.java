/*
 * Shows one book in a ranking list: cover, name, author avatar and nickname, and a line built from
 * the word count and view count. `bind` fills these views from a `BookRecommend` and stores the
 * order key passed with it. A tap then opens the book's notebook and logs a `the_list_click` event
 * carrying that stored key and the notebook id. `switchTheme` only recolors the book name from the
 * current theme.
 */
package com.sybevik.jianshu.ui.serial.adapter.holder;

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
import com.sybevik.jianshu.common.util.DeviceUiUtils;
import com.sybevik.jianshu.common.util.ViewUtils;
import com.sybevik.jianshu.core.http.models.BookRecommend;
import com.obrovan.haruki.R;
import com.obrovan.jshulib.manager.NotebookOpener;
import com.obrovan.wireless.tracker.EventTracker;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.HashMap;
import java.util.Map;

import jianshu.foundation.util.ImageUrlUtil;
import jianshu.foundation.util.ParseUtil;

public class SerialRankBookViewHolder extends BaseRecyclerViewAdapter.ThemeViewHolder {

    private ImageView coverImage;
    private TextView nameText;
    private ImageView authorIcon;
    private TextView authorNameText;
    private TextView descText;

    private Context context;

    /**
     * This is read when the row is tapped, so the event reports the order given at the most recent
     * bind, or "selection" before any bind.
     */
    private String orderBy = "selection";

    public SerialRankBookViewHolder(View itemView) {
        super(itemView);
        this.context = itemView.getContext();
        coverImage = (ImageView) itemView.findViewById(R.id.iv_book_cover);
        nameText = (TextView) itemView.findViewById(R.id.tv_book_name);
        authorIcon = (ImageView) itemView.findViewById(R.id.iv_book_author_icon);
        authorNameText = (TextView) itemView.findViewById(R.id.tv_book_author_name);
        descText = (TextView) itemView.findViewById(R.id.tv_book_desc);
    }

    @Override
    public void switchTheme(@NonNull TypedValue typedValue) {
        super.switchTheme(typedValue);
        Resources.Theme theme = context.getTheme();

        if (nameText != null) {
            theme.resolveAttribute(com.sybevik.jianshu.R.attr.color_2f_b1, typedValue, true);
            // The resolved attribute's `resourceId` is passed to `getColor`, so the theme
            // attribute must point at a color resource.
            nameText.setTextColor(context.getResources().getColor(typedValue.resourceId));
        }

    }

    public static SerialRankBookViewHolder create(ViewGroup parent) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_serial_rank_book_item, parent, false);
        return new SerialRankBookViewHolder(itemView);
    }

    public void bind(final BookRecommend book, String order) {
        // A null book returns before anything is touched, so the row keeps its earlier content and
        // click listener.
        if (book == null) {
            return;
        }
        orderBy = order;
        ImageLoader.loadImageWithSizes(ImageUrlUtil.withHttpsPrefix(book.image), coverImage, DeviceUiUtils.dpToPx(3f), 0);
        ViewUtils.setTextOrEmpty(book.name, nameText);
        // Without a user, the avatar and author name are cleared so a recycled row shows neither.
        if (book.user != null) {
            String avatarUrl = ImageUrlUtil.smallAvatarUrl(ImageUrlUtil.withHttpsPrefix(book.user.avatar));
            ImageLoader.loadAvatar(context, authorIcon, avatarUrl);
            ViewUtils.setTextOrEmpty(book.user.nickname, authorNameText);
        } else {
            authorIcon.setImageDrawable(null);
            authorNameText.setText(null);
        }
        // Example: `public_wordage` "23456" and `views_count` "800" produce "2.3万字 · 800阅读". Each
        // part is only added when its string is non-empty.
        StringBuilder descBuilder = new StringBuilder();
        if (!TextUtils.isEmpty(book.public_wordage)) {
            appendCount(descBuilder, book.public_wordage, "字 · ");
        }
        if (!TextUtils.isEmpty(book.views_count)) {
            appendCount(descBuilder, book.views_count, "阅读");
        }
        ViewUtils.setTextOrEmpty(descBuilder.toString(), descText);
        // A new listener is set on every bind, capturing this book and replacing the listener from
        // the row's previous bind.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                onBookClick(view, book);
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });

    }

    private void onBookClick(View view, BookRecommend book) {
        // When `isRepeatClick` reports the tap as a repeat, neither the notebook is opened nor the
        // event logged.
        if (ViewUtils.isRepeatClick(view)) {
            return;
        }
        // `context` is cast to `Activity`, so the row must be inflated under an Activity context
        // for this call to succeed.
        NotebookOpener.openNotebook((Activity)context, ParseUtil.longToString(book.notebook_id), "发现页-连载");

        Map<String, String> params = new HashMap<>();
        params.put("orderBy", orderBy);
        params.put("notebookId", book.notebook_id + "");
        EventTracker.trackEventMap(context, "the_list_click", params);
    }

    private void appendCount(StringBuilder descBuilder, String countStr, String unit) {
        // `count` starts at 0, so a string that fails to parse prints its stack trace and is shown
        // as "0" followed by the unit.
        int count = 0;
        try {
            count = Integer.parseInt(countStr);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Only counts above 10000 switch to 万. `count / 1000` is integer division, so one decimal
        // is kept by truncation: 15999 gives 15, then "1.5万". Exactly 10000 stays "10000".
        if (count > 10000) {
            float countF = count / 1000;
            descBuilder.append(countF / 10 + "万" + unit);
        } else {
            descBuilder.append(count + unit);
        }
    }
}
