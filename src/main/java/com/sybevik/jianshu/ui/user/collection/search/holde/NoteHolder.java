/*
 * View holder for one note search result. The constructor binds the title, summary, author,
 * divider and row background to theme attributes, and bind fills them from a SearchNote. Tags in
 * the title and summary are highlighted in a fixed red. The time, the counters and the paid icon
 * are looked up on each bind through the holder argument and hidden when there is nothing to show.
 */
package com.sybevik.jianshu.ui.user.collection.search.holde;

import android.text.SpannableString;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.sybevik.jianshu.common.base.adapter.BaseRecyclerViewAdapter;
import com.sybevik.jianshu.common.base.theme.ThemeBinding;
import com.sybevik.jianshu.core.http.models.CommonUser;
import com.sybevik.jianshu.core.http.models.SearchNote;
import com.sybevik.jianshu.jsuser.R;
import com.obrovan.jshulib.flow.util.TagSpanHelper;

import jianshu.foundation.util.DateFormatUtil;

public class NoteHolder extends BaseRecyclerViewAdapter.ThemeViewHolder {

    private TextView titleView;
    private TextView contentView;
    private TextView authorView;
    /**
     * Read once from red_100 and not tied to a theme attribute, so it stays the same after a theme
     * switch.
     */
    private int highlightColor;

    public NoteHolder(View itemView) {
        super(itemView);
        highlightColor = itemView.getResources().getColor(R.color.red_100);
       // Each binding names a view id and the attribute to apply, and build() returns that view,
       // which is how the three text views are kept as fields.
       ThemeBinding.Builder builder=mViewBuilder;
       builder.setUnusedAttr(R.id.text_article_title);
       builder.setTextColorAttr(R.attr.color_2f_b1);
       titleView=(TextView)builder.build();

       builder=mViewBuilder;
       builder.setUnusedAttr(R.id.text_article_content);
       builder.setTextColorAttr(R.attr.color_99_88);
       contentView=(TextView)builder.build();

       builder=mViewBuilder;
       builder.setUnusedAttr(R.id.author);
       builder.setTextColorAttr(R.attr.color_99_88);
       authorView=(TextView)builder.build();

       builder=mViewBuilder;
       builder.setUnusedAttr(R.id.bottom_divider);
       builder.setBackgroundAttr(R.attr.listview_divider);
       builder.build();

       builder=mViewBuilder;
       builder.setUnusedAttr(R.id.search_note_root);
       builder.setBackgroundAttr(R.attr.press_selector);
       builder.build();

    }

    /**
     * Title and summary pass through TagSpanHelper, so tagged words appear in highlightColor.
     */
    public void bind(NoteHolder holder, SearchNote note) {
        SpannableString title = TagSpanHelper.highlightTags(note.title, highlightColor);
        titleView.setText(title);
        SpannableString content = TagSpanHelper.highlightTags(note.desc, highlightColor);
        contentView.setText(content);


        CommonUser user = note.user;
        // A missing user leaves the author line empty instead of showing null.
        String author = null==user ? "" : user.nickname;
        authorView.setText(author);
        String timeText = DateFormatUtil.formatPostTimeShort(note.first_shared_at);
        TextView timeView=(TextView)holder.getViewById(R.id.tv_time);
        timeView.setText(timeText);
        // The time is formatted from first_shared_at but shown only for shared notes.
        timeView.setVisibility(note.shared ? View.VISIBLE : View.GONE);

        //付费标签
        ImageView payIv=(ImageView)holder.getViewById(R.id.iv_paid);

        TextView seeTv=(TextView)holder.getViewById(R.id.tv_see);
        TextView commentTv=(TextView)holder.getViewById(R.id.tv_comment);
        TextView likeTv=(TextView)holder.getViewById(R.id.tv_like);
        TextView rewardTv=(TextView)holder.getViewById(R.id.tv_reward);

        //comment

        commentTv.setVisibility(note.comments_count>0 ? View.VISIBLE : View.GONE);
        // Each counter is hidden when its count is zero or less, though its text is still set. For
        // example, comments_count 12 shows "12", while 0 hides the view.
        commentTv.setText(String.valueOf(note.comments_count));

        likeTv.setVisibility(note.likes_count>0 ? View.VISIBLE : View.GONE);
        likeTv.setText(String.valueOf(note.likes_count));

        rewardTv.setVisibility(note.total_rewards_count>0 ? View.VISIBLE : View.GONE);
        rewardTv.setText(String.valueOf(note.total_rewards_count));

        seeTv.setVisibility(note.view_count>0 ? View.VISIBLE : View.GONE);
        seeTv.setText(String.valueOf(note.view_count));

        // The paid icon follows note.paid.
        payIv.setVisibility(note.paid ? View.VISIBLE : View.GONE);
    }

    @Override
    public void switchTheme(@NonNull TypedValue value) {
        super.switchTheme(value);
    }
}
