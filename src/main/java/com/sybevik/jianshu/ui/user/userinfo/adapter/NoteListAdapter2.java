/*
 * Binds a list of Note objects into themed rows for an AbsListView, each built from one item
 * layout with a ViewHolder kept in the row's tag. getView reuses a recycled row only when the
 * theme tagged on it matches the adapter's current theme; otherwise it inflates a new one. Null
 * entries become hidden one-pixel rows. bindItem fills the cover, author, time, title, icons and
 * counters, and tags the author name with the row position so the shared click listener can find
 * the note in the same list and open its user's page.
 */
package com.sybevik.jianshu.ui.user.userinfo.adapter;

import android.app.Activity;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.sybevik.jianshu.common.glide.NetworkConnectChangedManager;
import com.sybevik.jianshu.common.glide.ImageLoader;
import com.sybevik.jianshu.common.util.DeviceUiUtils;
import com.sybevik.jianshu.common.view.rounded_imageview.RoundedImageView;
import com.sybevik.jianshu.core.http.models.Note;
import com.sybevik.jianshu.jsuser.R;
import com.sybevik.jianshu.ui.user.userinfo.UserCenterActivity;
import com.obrovan.jshulib.adapter.ThemedAdapter;
import com.obrovan.jshulib.member.MemberBadgeUtil;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.List;

import jianshu.foundation.util.DateFormatUtil;
import jianshu.foundation.util.ImageUrlUtil;
import jianshu.foundation.util.LogUtil;

public class NoteListAdapter2 extends ThemedAdapter {

    protected Activity activity;
    protected List<Note> notes = null;
    private LayoutInflater inflater = null;
    /**
     * Pixel width asked of the image server for covers. The constructor replaces it with eight
     * times the dp_10 dimension; for example, 10dp at density 3.0 is 30px, giving 240px.
     */
    private int imageWidth = 160;
    /**
     * Chooses the timestamp bindItem shows: content_updated_at when true, first_shared_at while it
     * keeps its initial false.
     */
    private boolean useContentUpdatedTime = false;

    public NoteListAdapter2(Activity activity, List<Note> notes) {
        this.activity = activity;
        // The caller's list is stored by reference, so later edits to it appear once
        // notifyDataSetChanged is called.
        this.notes = notes;
        this.inflater = LayoutInflater.from(activity);
        Resources res = activity.getResources();
        if (res != null) {
            imageWidth = res.getDimensionPixelSize(R.dimen.dp_10) * 8;
            LogUtil.logDebugFor(this, "img width = " + imageWidth);
        }
        res.getDrawable(R.drawable.img_article_video);
        res.getDrawable(R.drawable.icon_feed_paid_note);
    }

    public List<Note> getNotes() {
        return notes;
    }

    public List<Note> getNoteList(){
        return notes;
    }

    @Override
    public int getCount() {
        // A null list is reported as zero rows.
        return notes == null ? 0 : notes.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null without a list; otherwise the position goes straight to List.get, which
        // throws when it is out of range.
        return notes == null ? null : notes.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they are not stable when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // The theme is compared by reference with the one tagged at inflation, so a row built
        // under an earlier theme is dropped and inflated again with the current theme's
        // attributes.
        if (convertView == null || convertView.getTag(R.id.key_theme) != theme) {
            convertView = inflater.inflate(R.layout.item_new_article_list, parent, false);
            holder = new ViewHolder(convertView);
            // The holder goes in the default tag and the theme under key_theme; the reuse check
            // above needs both.
            convertView.setTag(holder);
            convertView.setTag(R.id.key_theme, theme);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Note note = notes.get(position);
        if (note == null) {
            // A null note keeps its slot, so positions still match indices in notes, but the row
            // shrinks to one pixel and is hidden.
            convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 1));
            convertView.setVisibility(View.GONE);
            LogUtil.logVerboseFor(this, " 数据空item ： " + position);
        } else {
            convertView.setVisibility(View.VISIBLE);
            // The height has to be reset because a recycled row may have been collapsed by the
            // null branch.
            convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
            // authorClickListener reads this tag to find the note. It is set on every bind because
            // recycled rows move between positions.
            holder.authorName.setTag(position);

            bindItem(holder, note);
        }
        return convertView;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    private static class ViewHolder {
        RoundedImageView image;
        TextView authorName;
        TextView lastCompiledTime;
        TextView title;

        ImageView badgeIcon;
        ImageView paidIcon;

        TextView rewardCount;
        TextView commentCount;
        TextView likeCount;
        TextView viewCount;
        TextView audioIcon;

        public ViewHolder(View itemView) {
            image = itemView.findViewById(R.id.image);
            authorName = itemView.findViewById(R.id.author_name);
            lastCompiledTime = itemView.findViewById(R.id.last_compiled_time);
            title = itemView.findViewById(R.id.title);

            badgeIcon = itemView.findViewById(R.id.iv_badge);
            paidIcon = itemView.findViewById(R.id.iv_paid);

            rewardCount = itemView.findViewById(R.id.tv_reward);
            commentCount = itemView.findViewById(R.id.tv_comment);
            likeCount = itemView.findViewById(R.id.tv_like);
            viewCount = itemView.findViewById(R.id.tv_see);

            audioIcon = itemView.findViewById(R.id.tv_audio);
        }
    }

    private void bindItem(ViewHolder holder, Note note) {
        // A null, empty or whitespace-only list_image hides the cover.
        if (note.list_image == null || note.list_image.trim().length() == 0) {
            holder.image.setVisibility(View.GONE);
        } else {
            holder.image.setVisibility(View.VISIBLE);
            String imageUrl = ImageUrlUtil.imageUrlWithWidth(note.list_image, imageWidth);
            // When canLoadImage returns false, the cover stays visible but no load is requested
            // for this note.
            if (NetworkConnectChangedManager.getInstance().canLoadImage()) {
                ImageLoader.loadRoundedImageWithSize(activity, holder.image, imageUrl,
                        DeviceUiUtils.dpToPx(80.0F),
                        DeviceUiUtils.dpToPx(80.0F),
                        R.drawable.image_list, R.drawable.image_list
                );
            }
        }

        String author = getAuthorName(note);
        holder.authorName.setText(author);
        // The badge is only updated when the note has a notebook user.
        if (note.notebook != null && note.notebook.user != null) {
            MemberBadgeUtil.Companion.initMemberBadge(holder.badgeIcon, note.notebook.user);
        }

        long timeLong = useContentUpdatedTime ? note.content_updated_at : note.first_shared_at;
        // Timestamps are in seconds, so they are multiplied by 1000 below. A time in the current
        // year uses "MM.dd HH:mm"; any other year uses the pattern with "yyyy." in front.
        String date = DateFormatUtil.isCurrentYear(timeLong)?"MM.dd HH:mm":"yyyy.MM.dd HH:mm";
        String timeString = DateFormatUtil.formatTime(timeLong * 1000, date);
        holder.lastCompiledTime.setText(timeString);
        holder.title.setText(note.title);

        // Every row gets the same listener instance.
        holder.authorName.setOnClickListener(authorClickListener);

        holder.paidIcon.setVisibility(note.isPaid() ? View.VISIBLE : View.GONE);
        holder.audioIcon.setVisibility(note.isHas_audio() ? View.VISIBLE : View.GONE);

        holder.viewCount.setText(String.valueOf(note.views_count));
        holder.commentCount.setText(String.valueOf(note.comments_count));
        holder.likeCount.setText(String.valueOf(note.likes_count));
        holder.rewardCount.setText(String.valueOf(note.total_rewards_count));
        // A count of zero or less hides its view, even though its text was set above; for example,
        // views_count 0 hides the text "0".
        holder.viewCount.setVisibility(note.views_count > 0 ? View.VISIBLE : View.GONE);
        holder.commentCount.setVisibility(note.comments_count > 0 ? View.VISIBLE : View.GONE);
        holder.likeCount.setVisibility(note.likes_count > 0 ? View.VISIBLE : View.GONE);
        holder.rewardCount.setVisibility(note.total_rewards_count > 0 ? View.VISIBLE : View.GONE);
    }

    private String getAuthorName(Note note) {
        String author = null;
        if (note.notebook != null && note.notebook.user != null) {
            author = note.notebook.user.getNickname();
        }
        // Never returns null; a missing notebook, user or nickname gives an empty string.
        return author == null ? "" : author;
    }

    /**
     * Shared by all rows. Notes without notebook.user do not open the author page.
     */
    private View.OnClickListener authorClickListener = new View.OnClickListener() {

        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            // Only clicks on author_name navigate.
            if (v.getId() == R.id.author_name) { // 进入作者主页
                // Unboxes the position tag set in getView.
                int pos = (Integer) v.getTag();
                Note note = notes.get(pos);
                if (note != null && note.notebook != null && note.notebook.user != null) {
                    // The numeric user id is turned into a string by concatenation.
                    UserCenterActivity.start(activity, note.notebook.user.id + "");
                }
            }
            // Runs for every click, whatever the view id.
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

}
