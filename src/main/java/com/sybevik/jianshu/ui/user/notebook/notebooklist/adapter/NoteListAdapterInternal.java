/*
 * Binds Note items into list cards for a RecyclerView and reports clicks to the owner. Each bind
 * resolves theme attributes into colors and fills in the author, time, title, stats and cover. It
 * also stores the adapter position as the tag on the row and on the author view. That lets one
 * shared click handler and one shared long-click handler find the note again. The owner supplies
 * both callbacks through setListeners. Shared notes show their counters and first-share time.
 * Unshared notes show the private label and their last content update time.
 * NoteViewHolder.switchTheme re-colors a bound row when the theme changes.
 */
package com.sybevik.jianshu.ui.user.notebook.notebooklist.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.sybevik.jianshu.common.base.adapter.AutoFlipOverRecyclerViewAdapter;
import com.sybevik.jianshu.common.base.adapter.BaseRecyclerViewAdapter;
import com.sybevik.jianshu.common.glide.ImageLoader;
import com.sybevik.jianshu.common.glide.NetworkConnectChangedManager;
import com.sybevik.jianshu.common.util.DeviceUiUtils;
import com.sybevik.jianshu.common.util.ViewUtils;
import com.sybevik.jianshu.common.view.rounded_imageview.RoundedImageView;
import com.sybevik.jianshu.core.http.models.Note;
import com.sybevik.jianshu.core.http.models.Notebook;
import com.sybevik.jianshu.jsuser.R;

import jianshu.foundation.util.DateFormatUtil;
import jianshu.foundation.util.ImageUrlUtil;

/**
 * 文章adapter
 */
public class NoteListAdapterInternal extends AutoFlipOverRecyclerViewAdapter<Note> {
    /**
     * The constructor always overwrites this default.
     */
    private boolean showAuthorName = true;

    private int imageSize;

    private final Activity activity;

    public NoteListAdapterInternal(boolean showAuthorName, Activity activity) {
        super();
        this.showAuthorName = showAuthorName;
        // The cover edge in pixels (80dp). It is used as both the width and the height of the
        // requested thumbnail.
        imageSize = DeviceUiUtils.dpToPx(80.0F);
        this.activity = activity;
    }

    public interface ItemLongClickListener {
        void onItemLongClick(int position);
    }

    /**
     * Stays null until setListeners is called, and both handlers check for null before using it.
     */
    private ItemLongClickListener longClickListener;

    public interface NoteActionListener {
        /**
         * 点击条目,返回 true 时选中标题
         *
         * @param state  当前状态
         */
        boolean onSharedClick(long noteId, boolean state);

        /**
         * 点击了作者
         */
        void onAuthorClick(long authorId);

    }

    private NoteActionListener actionListener;

    public void setListeners(ItemLongClickListener longClickListener, NoteActionListener actionListener) {
        this.longClickListener = longClickListener;
        this.actionListener = actionListener;
    }

    /**
     * This returns true even when no listener is set, so a long press is always consumed and never
     * also fires the click handler. The position comes from the tag set in onBindItemViewHolder.
     */
    private View.OnLongClickListener longClickHandler = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            if (longClickListener != null) {
                int position = (int) v.getTag();
                longClickListener.onItemLongClick(position);
            }

            return true;
        }
    };

    private View.OnClickListener clickHandler = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Rapid repeat taps are ignored. Both the row and the author view carry the bind
            // position as their tag, so one handler serves both.
            if (ViewUtils.isRapidClick() || v == null) return;
            int position = (int) v.getTag();
            Note note = getItem(position);
            int viewId = v.getId();
            if (viewId == R.id.recycler_item_root) {
                // The title is marked selected only when the listener returns true. v is the row
                // root here, so the lookup searches only this row.
                if (actionListener != null && actionListener.onSharedClick(note.id, note.shared)) {
                    View title = v.findViewById(R.id.title);
                    if (title != null) {
                        title.setSelected(true);
                    }
                }
            } else if (viewId == R.id.author_name) {
                if (actionListener != null) {
                    // If the note has no notebook or the notebook has no user, the listener
                    // receives 0 as the author id.
                    long userId = 0;
                    Notebook notebook = note.notebook;
                    if (notebook != null && notebook.user != null) {
                        userId = notebook.user.id;
                    }
                    actionListener.onAuthorClick(userId);
                }
            }
        }
    };

    /**
     * Changes the cached note in place and refreshes the whole list. setSharedStateAndNotify does
     * the same steps.
     */
    public void setSharedState(int index, boolean status, long time) {
        Note note = getItem(index);
        note.shared = status;
        note.first_shared_at = time;
        notifyDataSetChanged();
    }

    @Override
    protected BaseRecyclerViewAdapter.ThemeViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_note_base, parent, false);
        return new NoteViewHolder(root);
    }

    @Override
    protected void onBindItemViewHolder(BaseRecyclerViewAdapter.ThemeViewHolder iHolder, int position) {
        super.onBindItemViewHolder(iHolder, position);
        NoteViewHolder holder = (NoteViewHolder) iHolder;
        final Note note = getItem(position);
        // One TypedValue is reused for every lookup. Each resolveAttribute call overwrites
        // resourceId, so each color must be read before the next lookup.
        Resources.Theme theme = activity.getTheme();
        TypedValue typedValue = new TypedValue();
        theme.resolveAttribute(R.attr.press_selector, typedValue, true);
        holder.rootLayout.setBackgroundResource(typedValue.resourceId);
        theme.resolveAttribute(R.attr.note_read_state_color, typedValue, true);
        holder.authorName.setTextColor(activity.getResources().getColor(typedValue.resourceId));
        holder.titleText.setTextColor(activity.getResources().getColor(typedValue.resourceId));
        theme.resolveAttribute(R.attr.text_b1_color, typedValue, true);
        holder.privateLabel.setTextColor(activity.getResources().getColor(typedValue.resourceId));
        holder.timeText.setTextColor(activity.getResources().getColor(typedValue.resourceId));
        theme.resolveAttribute(R.attr.gray300, typedValue, true);
        holder.coverImage.setBorderColor(activity.getResources().getColor(typedValue.resourceId));
        theme.resolveAttribute(R.attr.listview_divider, typedValue, true);
        holder.dividerLine.setBackgroundColor(activity.getResources().getColor(typedValue.resourceId));
        // The row's tag holds the bind position, which the shared handlers read back to call
        // getItem.
        holder.itemView.setTag(position);
        holder.itemView.setOnLongClickListener(longClickHandler);
        holder.itemView.setOnClickListener(clickHandler);

        // 设置名称
        String authorName = null;
        Notebook notebook = note.notebook;
        if (notebook != null && notebook.user != null) {
            authorName = notebook.user.getNickname();
        }
        // The author line appears only when it is enabled for this adapter and the nickname is
        // non-empty. Otherwise it is hidden and keeps no click handler of its own.
        if (!TextUtils.isEmpty(authorName) && showAuthorName) {
            holder.authorName.setVisibility(View.VISIBLE);
            holder.authorName.setTag(position);
            // 设置名称
            holder.authorName.setText(authorName);
            holder.authorName.setOnClickListener(clickHandler);
        } else {
            holder.authorName.setVisibility(View.GONE);
        }
        // 更新编辑时间
        holder.privateLabel.setVisibility(note.shared ? View.GONE : View.VISIBLE);
        // Shared notes show when they were first shared. Others show their last content update.
        // Both values are in seconds, so 90 becomes 90000 ms for the formatter.
        long timeSecond = note.shared ? note.first_shared_at : note.content_updated_at;
        long timeMills = timeSecond * 1000L;
        String format = "yyyy.MM.dd HH:mm";
        // When DateFormatUtil.isSameYear reports true, the year is dropped from the pattern.
        if (DateFormatUtil.isSameYear(timeSecond)) {
            format = "MM.dd HH:mm";
        }
        String timeText = DateFormatUtil.formatRelativeTime(timeMills, format);
        holder.timeText.setText(timeText);
        holder.titleText.setText(note.title);
        Context context = holder.itemView.getContext();
        // 设置各项数据
        if (note.shared) {
            holder.paidIcon.setVisibility(note.isPaid() ? View.VISIBLE : View.GONE);
            if (note.isHas_audio()) {
                holder.audioText.setVisibility(View.VISIBLE);
            } else {
                holder.audioText.setVisibility(View.GONE);
            }
            holder.seeText.setText(String.valueOf(note.views_count));
            holder.commentText.setText(String.valueOf(note.comments_count));
            holder.likeText.setText(String.valueOf(note.likes_count));
            holder.rewardText.setText(String.valueOf(note.total_rewards_count));
            holder.seeText.setVisibility(View.VISIBLE);
            holder.commentText.setVisibility(View.VISIBLE);
            holder.likeText.setVisibility(View.VISIBLE);
            // The reward count appears only when at least one reward exists.
            holder.rewardText.setVisibility(note.total_rewards_count > 0 ? View.VISIBLE : View.GONE);
        } else {
            holder.paidIcon.setVisibility(View.GONE);
            holder.audioText.setVisibility(View.GONE);
            holder.seeText.setVisibility(View.GONE);
            holder.commentText.setVisibility(View.GONE);
            holder.likeText.setVisibility(View.GONE);
            holder.rewardText.setVisibility(View.GONE);
        }
        // 设置封面图
        String listImage = note.list_image;
        // A null, empty or whitespace-only image address hides the cover entirely.
        if (listImage == null
                || listImage.trim().length() == 0) {
            holder.coverImage.setVisibility(View.GONE);
        } else {
            holder.coverImage.setVisibility(View.VISIBLE);
            // When images should not load, the cover stays visible with the placeholder and no
            // image is requested for this bind.
            if (NetworkConnectChangedManager.getInstance().shouldLoadImage()) {
                // A square thumbnail of imageSize is requested. image_list is used both while it
                // loads and if it fails.
                String url = ImageUrlUtil.thumbnailUrl(note.list_image, imageSize, imageSize);
                ImageLoader.loadRoundedImageWithSize(context, holder.coverImage, url, imageSize,
                        imageSize, R.drawable.image_list, R.drawable.image_list);
            } else {
                holder.coverImage.setImageResource(R.drawable.image_list);
            }
        }
    }

    /**
     * 设置分享状态并提示更新
     */
    public void setSharedStateAndNotify(int index, boolean status, long time) {
        Note note = getItem(index);
        note.shared = status;
        note.first_shared_at = time;
        notifyDataSetChanged();
    }

    /**
     * Caches the row's views once per holder so binding does not search the layout again.
     */
    private static class NoteViewHolder extends BaseRecyclerViewAdapter.ThemeViewHolder {
        final TextView authorName;
        final TextView privateLabel;
        final TextView timeText;
        final TextView titleText;
        final ImageView paidIcon;
        final TextView audioText;
        final TextView seeText;
        final TextView commentText;
        final TextView likeText;
        final TextView rewardText;
        final RoundedImageView coverImage;
        final View dividerLine;
        private final RelativeLayout rootLayout;

        public NoteViewHolder(View itemView) {
            super(itemView);
            authorName = (TextView) getViewById(R.id.author_name);
            privateLabel = (TextView) getViewById(R.id.tv_private);
            timeText = (TextView) getViewById(R.id.last_compiled_time);
            titleText = (TextView) getViewById(R.id.title);
            paidIcon = (ImageView) itemView.findViewById(R.id.iv_paid);
            rewardText = (TextView) itemView.findViewById(R.id.tv_reward);
            commentText = (TextView) itemView.findViewById(R.id.tv_comment);
            likeText = (TextView) itemView.findViewById(R.id.tv_like);
            seeText = (TextView) itemView.findViewById(R.id.tv_see);
            audioText = (TextView) itemView.findViewById(R.id.tv_audio);
            coverImage = (RoundedImageView) getViewById(R.id.image);
            dividerLine = (View) getViewById(R.id.view_line);
            // rootLayout is the view whose background onBindItemViewHolder sets from
            // press_selector.
            rootLayout = (RelativeLayout) getViewById(R.id.recycler_item_root);
        }

        @Override
        public void switchTheme(@NonNull TypedValue typedValue) {
            Context context = itemView.getContext();
            Resources.Theme theme = context.getTheme();
            theme.resolveAttribute(R.attr.gray300, typedValue, true);
            coverImage.setBorderColor(context.getResources().getColor(typedValue.resourceId));
            theme.resolveAttribute(R.attr.press_selector, typedValue, true);
            itemView.setBackgroundResource(typedValue.resourceId);
            theme.resolveAttribute(R.attr.note_read_state_color, typedValue, true);
            int textColor = context.getResources().getColor(typedValue.resourceId);
            authorName.setTextColor(textColor);
            titleText.setTextColor(textColor);
            theme.resolveAttribute(R.attr.text_b1_color, typedValue, true);
            textColor = context.getResources().getColor(typedValue.resourceId);
            timeText.setTextColor(textColor);
            privateLabel.setTextColor(textColor);
            TextView commentText = (TextView) itemView.findViewById(R.id.tv_comment);
            if (commentText != null) {
                theme.resolveAttribute(R.attr.gray500, typedValue, true);
                textColor = context.getResources().getColor(typedValue.resourceId);
                commentText.setTextColor(textColor);
            }
            TextView likeText = (TextView) itemView.findViewById(R.id.tv_like);
            if (likeText != null) {
                theme.resolveAttribute(R.attr.gray500, typedValue, true);
                textColor = context.getResources().getColor(typedValue.resourceId);
                likeText.setTextColor(textColor);
            }
            TextView rewardText = (TextView) itemView.findViewById(R.id.tv_reward);
            if (rewardText != null) {
                theme.resolveAttribute(R.attr.gray500, typedValue, true);
                textColor = context.getResources().getColor(typedValue.resourceId);
                rewardText.setTextColor(textColor);
            }
            TextView audioText = (TextView) itemView.findViewById(R.id.tv_audio);
            if (audioText != null) {
                theme.resolveAttribute(R.attr.gray500, typedValue, true);
                textColor = context.getResources().getColor(typedValue.resourceId);
                audioText.setTextColor(textColor);
            }
            theme.resolveAttribute(R.attr.separate_line_color, typedValue, true);
            dividerLine.setBackgroundResource(typedValue.resourceId);
        }
    }
}
