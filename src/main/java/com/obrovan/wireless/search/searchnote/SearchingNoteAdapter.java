/*
 * Binds note search results into list rows. Each row shows a title and a description with tags
 * highlighted, plus an author line. The highlight colour depends on the theme, and it is cached
 * until a bound holder reports that its theme differs. The adapter keeps theme2 in step with the
 * inherited current theme when it binds such a holder.
 */
package com.obrovan.wireless.search.searchnote;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sybevik.jianshu.common.base.adapter.AutoFlipOverRecyclerAdapter;
import com.sybevik.jianshu.common.base.adapter.BaseViewHolder;
import com.sybevik.jianshu.common.base.theme.ThemeManager;
import com.sybevik.jianshu.core.http.models.CommonUser;
import com.sybevik.jianshu.core.http.models.SearchNote;
import com.obrovan.search.R;
import com.obrovan.jshulib.flow.util.TagSpanHelper;
import com.obrovan.wireless.search.viewholder.NoteViewHolder;

public class SearchingNoteAdapter extends AutoFlipOverRecyclerAdapter<SearchNote> {

    private Context context;
    /**
     * Theme the cached highlightColor was computed for; it is compared against the inherited theme
     * field to detect a switch.
     */
    private ThemeManager.THEME theme2 = null;

    /**
     * Colour passed to TagSpanHelper for title and description tags; it is set in the constructor
     * and recomputed only on theme change.
     */
    private int highlightColor;

    public SearchingNoteAdapter(Context context) {
        super();
        this.context = context;
        theme2 = ThemeManager.getCurrentTheme();
        removeFooterPlaceholder();
    }

    /**
     * Sets highlightColor from theme2: DAY gets "#FFEB3B", and every other theme gets "#2F2F2F".
     * It removes nothing.
     */
    private void removeFooterPlaceholder() {
        if (theme2 == ThemeManager.THEME.DAY) {
            highlightColor = Color.parseColor("#FFEB3B");
        } else {
            highlightColor = Color.parseColor("#2F2F2F");
        }
    }

    private void refreshTheme() {
        // Skips the recompute when no theme is set yet or when the cached colour already matches
        // it.
        if (theme != null && theme2 != theme) {
            theme2 = theme;
            removeFooterPlaceholder();
        }
    }

    @Override
    protected BaseViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context)
                .inflate(R.layout.item_search_note, parent, false);
        return new NoteViewHolder(itemView);
    }

    @Override
    protected void onBindItemViewHolder(BaseViewHolder holder, int position) {
        super.onBindItemViewHolder(holder, position);
        // When the holder was styled for another theme, it is reset, the colour is refreshed, and
        // the holder is tagged so later binds under the same theme skip this block.
        if (holder.needsThemeSwitch(theme)) {
            holder.onRecycled();
            refreshTheme();
            holder.setThemeTag(theme);
        }

        /*刷新数据*/
        SearchNote note = getItem(position);
        bindNote(holder, note);
    }


    protected void bindNote(BaseViewHolder holder, SearchNote note) {
        // 标题
        SpannableString spannableString = TagSpanHelper.highlightTags(note.title, highlightColor);
        ((TextView) holder.getViewById(R.id.text_article_title)).setText(spannableString);
        // 描述
        spannableString = TagSpanHelper.highlightTags(note.desc, highlightColor);
        ((TextView) holder.getViewById(R.id.text_article_content)).setText(spannableString);
        // 用户名
        CommonUser user = note.user;
        // If the note has no user, the nickname stays empty and the row reads " 著".
        String nickname = "";
        if (null != user) {
            nickname = user.nickname;
        }
        ((TextView) holder.getViewById(R.id.author)).setText(String.format("%1$s 著", nickname));
    }


}
