/*
 * Holds a note row from the article search results; it looks up its views by id on demand, while
 * the adapter fills in their content. switchTheme recolors the row for the current theme: a
 * pressed-state background on the root, a title color, one shared color for description and
 * author, and the divider background. Each comes from a theme attribute resolved into the passed
 * TypedValue.
 */
package com.sybevik.jianshu.ui.user.userinfo.searcharticle.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.sybevik.jianshu.common.base.adapter.BaseRecyclerViewAdapter;
import com.sybevik.jianshu.jsuser.R;

public class SearchArticleNoteHolder extends BaseRecyclerViewAdapter.ThemeViewHolder {

    public SearchArticleNoteHolder(@NonNull View itemView) {
        super(itemView);
    }

    @Override
    public void switchTheme(@NonNull TypedValue typedValue) {
        super.switchTheme(typedValue);

        Context context = itemView.getContext();
        Resources.Theme theme = context.getTheme();

        View root = getViewById(R.id.search_note_root);
        // Each view is null-checked before styling, so a layout missing one of these ids is only
        // partly themed rather than failing.
        if (null != root) {
            theme.resolveAttribute(R.attr.press_selector, typedValue, true);
            root.setBackgroundResource(typedValue.resourceId);
        }

        TextView title = getViewById(R.id.text_article_title);
        if (null != title) {
            theme.resolveAttribute(R.attr.color_2f_b1, typedValue, true);
            title.setTextColor(context.getResources().getColor(typedValue.resourceId));
        }
        // Resolved once, outside the null checks, and applied to both the description and the
        // author label.
        theme.resolveAttribute(R.attr.color_99_88, typedValue, true);
        int content_author_color = context.getResources().getColor(typedValue.resourceId);
        TextView desc = getViewById(R.id.text_article_content);
        if (null != desc) {
            desc.setTextColor(content_author_color);
        }
        TextView author = getViewById(R.id.author);
        if (null != author) {
            author.setTextColor(content_author_color);
        }

        View divider = getViewById(R.id.bottom_divider);
        if (null != divider) {
            theme.resolveAttribute(R.attr.listview_divider, typedValue, true);
            divider.setBackgroundResource(typedValue.resourceId);
        }

    }
}
