/*
 * Binds the user's article list, which mixes local drafts and server notes in one recycler view,
 * and turns clicks into position-based callbacks on an OnNoteActionListener. Each item gets one of
 * two view types from isLocalDraft, and that type selects both the layout inflated and the bind
 * routine used. Binding stores the item's position in the tag of each clickable view. The adapter
 * itself is the click and long-click listener for every row, so onClick reads that tag back and
 * forwards it according to the view id. Positions returned by the lookup helpers include the base
 * adapter's header count.
 */
package com.sybevik.jianshu.ui.user.userarticle;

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

import com.sybevik.jianshu.common.base.adapter.AutoFlipOverRecyclerViewAdapter;
import com.sybevik.jianshu.common.base.adapter.BaseRecyclerViewAdapter;
import com.sybevik.jianshu.common.glide.ImageLoader;
import com.sybevik.jianshu.common.glide.NetworkConnectChangedManager;
import com.sybevik.jianshu.common.util.DeviceUiUtils;
import com.sybevik.jianshu.common.util.ViewUtils;
import com.sybevik.jianshu.common.view.rounded_imageview.RoundedImageView;
import com.sybevik.jianshu.core.http.models.CommonNote;
import com.sybevik.jianshu.jsuser.R;
import com.obrovan.jshulib.utils.SpanUtils;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.text.SimpleDateFormat;

import jianshu.foundation.util.DateFormatUtil;

class UserArticleAdapter extends AutoFlipOverRecyclerViewAdapter<CommonNote>
        implements View.OnClickListener, View.OnLongClickListener {
    private OnNoteActionListener listener;
    /**
     * Used both to inflate row layouts and as the context for image loading.
     */
    private Context context;
    private int imageSize;

    /**
     * imageSize is 80dp converted to pixels, used as both width and height when requesting list
     * images.
     */
    public UserArticleAdapter(Context context) {
        this.context = context;
        imageSize = DeviceUiUtils.dpToPx(80.0F);
    }

    public void setListener(OnNoteActionListener listener) {
        this.listener = listener;
    }

    /**
     * Searches the items, headers excluded, for a matching server id and returns the adapter
     * position, which is that index plus the header count. For example, a match at index 3 with 2
     * headers returns 5. Returns -1 when nothing matches.
     */
    public int findPositionById(long id) {
        for (int i = 0; i < getPureItemCount(); i++) {
            CommonNote note = getItemViaPurePosition(i);
            if (note.id == id) {
                return i + getHeadersCount();
            }
        }
        return -1;
    }

    /**
     * Matches on the local _id, and only among local drafts, since drafts and server notes keep
     * their ids in different fields. Returns the adapter position or -1.
     */
    public int findDraftPositionById(long id) {
        for (int i = 0; i < getPureItemCount(); i++) {
            CommonNote note = getItemViaPurePosition(i);
            if (note.isLocalDraft() && note._id == id) {
                return i + getHeadersCount();
            }
        }
        return -1;
    }

    @Override
    public int getViewType(int position) {
        CommonNote note = getItem(position);
        // 1: local draft, 2: note from the server
        if (note.isLocalDraft()) {
            return 1;
        } else {
            return 2;
        }
    }

    @Override
    protected void onBindItemViewHolder(BaseRecyclerViewAdapter.ThemeViewHolder holder, int position) {
        super.onBindItemViewHolder(holder, position);
        CommonNote note = getItem(position);
        int viewType = holder.getItemViewType();
        // The view type recorded on the holder decides the cast, and it matches the holder class
        // created for that type in onCreateItemViewHolder.
        switch (viewType) {
            case 1:
                bindDraftViewHolder(note, (DraftViewHolder) holder, position);
                break;
            case 2:
                bindNoteViewHolder(note, (NoteViewHolder2) holder, position);
                break;
            default:
                break;
        }
    }

    @Override
    protected BaseRecyclerViewAdapter.ThemeViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        // Inflates the draft layout for type 1 and the note layout for type 2, matching
        // getViewType; any other type returns null.
        switch (viewType) {
            case 1:
                View draftView = LayoutInflater.from(context).inflate(R.layout.item_draft, parent, false);
                return new DraftViewHolder(draftView);
            case 2:
                View noteView = LayoutInflater.from(context).inflate(R.layout.item_note_self, parent, false);
                return new NoteViewHolder2(noteView);
            default:
                break;
        }
        return null;
    }

    /**
     * The tag is the position set at bind time. Both the note row and the draft row go to
     * onItemClick, while the two draft buttons have their own callbacks. Nothing is forwarded
     * while no listener is set.
     */
    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {
        // Rapid repeat clicks are dropped but still passed to the Sensors Data tracker, which each
        // exit of this method calls once.
        if (ViewUtils.isRapidClick()) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }
        int viewId = v.getId();
        if (viewId == R.id.recycler_item_root) {
            if (listener != null) {
                listener.onItemClick((Integer) v.getTag());
            }
        } else if (viewId == R.id.text_delete_draft) {
            if (listener != null) {
                listener.onDeleteDraft((Integer) v.getTag());
            }
        } else if (viewId == R.id.text_save_to_private) {
            if (listener != null) {
                listener.onSaveToPrivate((Integer) v.getTag());
            }
        } else if (viewId == R.id.rootView) {
            if (listener != null) {
                listener.onItemClick((Integer) v.getTag());
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Only note rows register for long clicks. Returning true consumes the event so no click
     * follows it; any other view returns false.
     */
    @Override
    public boolean onLongClick(View v) {
        if (v.getId() == R.id.recycler_item_root) {
            if (listener != null) {
                listener.onItemLongClick((Integer) v.getTag());
            }
            return true;
        }
        return false;
    }

    /**
     * Fills a draft row with its title and content update time, and tags the row and both buttons
     * with the position so onClick can report which draft was acted on.
     */
    private void bindDraftViewHolder(CommonNote note, DraftViewHolder holder, int position) {
        String timeContent = DateFormatUtil.formatTime(note.content_updated_at);
        holder.titleView.setText(note.title);
        holder.timeView.setText(timeContent);
        holder.saveToPrivateView.setOnClickListener(this);
        holder.deleteDraftView.setOnClickListener(this);
        holder.rootView.setOnClickListener(this);
        holder.deleteDraftView.setTag(position);
        holder.saveToPrivateView.setTag(position);
        holder.rootView.setTag(position);
    }

    /**
     * Binds a server note. The title carries status marks built from is_top and locked, and an
     * empty title clears any text left by a reused holder.
     */
    private void bindNoteViewHolder(CommonNote note, NoteViewHolder2 holder, int position) {
        if (!TextUtils.isEmpty(note.title)) {
            holder.titleView.setText(
                    SpanUtils.INSTANCE.getStatusTag(
                            note.title,
                            note.is_top,
                            note.locked
                    )
            );
        } else {
            holder.titleView.setText("");
        }

        if (!TextUtils.isEmpty(note.list_image)) {
            holder.imageView.setVisibility(View.VISIBLE);
            // When the network manager disallows image loading, the image view stays visible and
            // shows the placeholder, and no request is made.
            if (NetworkConnectChangedManager.getInstance().canLoadImage()) {
                ImageLoader.loadImage(context, holder.imageView, note.list_image, imageSize, imageSize,
                        R.drawable.image_list, R.drawable.image_list);
            } else {
                holder.imageView.setImageResource(R.drawable.image_list);
            }
        } else {
            holder.imageView.setVisibility(View.GONE);
        }

        // Published notes show their counters and first share time and hide the unpublished flag
        // and last-edit label; unpublished notes do the reverse and show their content update
        // time. Each of these views has its visibility set on both paths (the paid icon after the
        // branch), so recycled holders carry nothing over from another note.
        if (note.shared) {
            holder.lastCompiledTimeView.setVisibility(View.GONE);
            holder.flagView.setVisibility(View.GONE);
            holder.extraInfoView.setVisibility(View.GONE);

            holder.paidIcon.setVisibility(note.paid ? View.VISIBLE : View.GONE);
            holder.audioView.setVisibility(note.has_audio ? View.VISIBLE : View.GONE);
            holder.seeView.setText(String.valueOf(note.views_count));
            holder.commentView.setText(String.valueOf(note.comments_count));
            holder.likeView.setText(String.valueOf(note.likes_count));
            holder.rewardView.setText(String.valueOf(note.total_rewards_count));

            holder.seeView.setVisibility(View.VISIBLE);
            holder.commentView.setVisibility(View.VISIBLE);
            holder.likeView.setVisibility(View.VISIBLE);
            // The reward count shows only when it is above zero; views, comments and likes show
            // even at zero.
            holder.rewardView.setVisibility(note.total_rewards_count > 0 ? View.VISIBLE : View.GONE);

            // Published notes are dated by their first share, not by their last edit.
            String updateTime = DateFormatUtil.formatTime(note.first_shared_at);
            holder.updateTimeView.setText(updateTime);

            holder.scheduleTimeView.setVisibility(View.GONE);
        } else {
            holder.lastCompiledTimeView.setVisibility(View.VISIBLE);
            holder.flagView.setVisibility(View.VISIBLE);
            holder.extraInfoView.setVisibility(View.GONE);

            holder.lastCompiledTimeView.setText(R.string.wei_gong_kai);

            holder.seeView.setVisibility(View.GONE);
            holder.commentView.setVisibility(View.GONE);
            holder.likeView.setVisibility(View.GONE);
            holder.rewardView.setVisibility(View.GONE);
            holder.audioView.setVisibility(View.GONE);

            // A schedule_publish_at of 0 means no scheduled release. Any other value is converted
            // to milliseconds and formatted with a new SimpleDateFormat, so the default locale and
            // time zone apply, and the result is wrapped in fixed text.
            if (note.schedule_publish_at == 0) {
                holder.scheduleTimeView.setVisibility(View.GONE);
            } else {
                holder.scheduleTimeView.setVisibility(View.VISIBLE);
                String text = "预计于" + new SimpleDateFormat("yyyy-MM-dd日 HH:mm").format(DateFormatUtil.toMillis(note.schedule_publish_at)) + "发布";

                holder.scheduleTimeView.setText(text);
            }

            String updateTime = DateFormatUtil.formatTime(note.content_updated_at);
            holder.updateTimeView.setText(updateTime);
        }

        holder.rootLayout.setOnClickListener(this);
        holder.rootLayout.setOnLongClickListener(this);
        holder.rootLayout.setTag(position);
        // Set after the branch because the unpublished path never touches the paid icon; on the
        // published path it repeats the same value.
        holder.paidIcon.setVisibility(note.paid ? View.VISIBLE : View.GONE);
    }

    /**
     * Holder for server notes. The counter, audio and schedule views are found directly on the
     * root view, the others through the base holder's getViewById.
     */
    private static class NoteViewHolder2 extends BaseRecyclerViewAdapter.ThemeViewHolder {
        private TextView titleView;
        private TextView extraInfoView;
        private TextView flagView;
        private RoundedImageView imageView;
        private TextView updateTimeView;
        private LinearLayout rootLayout;
        private TextView lastCompiledTimeView;
        private View lineView;
        private TextView seeView;
        private TextView commentView;
        private TextView likeView;
        private TextView rewardView;
        private ImageView paidIcon;
        private TextView audioView;
        private TextView scheduleTimeView;

        public NoteViewHolder2(View root) {
            super(root);
            titleView = (TextView) getViewById(R.id.title);
            extraInfoView = (TextView) getViewById(R.id.extra_info);
            flagView = (TextView) getViewById(R.id.tv_flag);
            imageView = (RoundedImageView) getViewById(R.id.image);
            updateTimeView = (TextView) getViewById(R.id.tv_update_time);
            rootLayout = (LinearLayout) getViewById(R.id.recycler_item_root);
            lastCompiledTimeView = (TextView) getViewById(R.id.last_compiled_time);
            lineView = (View) getViewById(R.id.view_line);
            paidIcon = (ImageView) getViewById(R.id.iv_paid);
            rewardView = (TextView) root.findViewById(R.id.tv_reward);
            commentView = (TextView) root.findViewById(R.id.tv_comment);
            likeView = (TextView) root.findViewById(R.id.tv_like);
            seeView = (TextView) root.findViewById(R.id.tv_see);
            audioView = (TextView) root.findViewById(R.id.tv_audio);
            scheduleTimeView = (TextView) root.findViewById(R.id.tv_schedule_time);
        }

        /**
         * Reapplies theme colours by resolving each attribute into the one shared TypedValue, so
         * each resolve must come right before the line that reads it; reordering would apply
         * another attribute's resource. The counter and audio views are looked up again and
         * null-checked, so a layout without them is tolerated here.
         */
        @Override
        public void switchTheme(@NonNull TypedValue typedValue) {
            super.switchTheme(typedValue);
            Context context = itemView.getContext();
            Resources.Theme theme = context.getTheme();
            theme.resolveAttribute(R.attr.press_selector, typedValue, true);
            rootLayout.setBackgroundResource(typedValue.resourceId);
            theme.resolveAttribute(R.attr.note_read_state_color, typedValue, true);
            lastCompiledTimeView.setTextColor(context.getResources().getColor(typedValue.resourceId));
            titleView.setTextColor(context.getResources().getColor(typedValue.resourceId));
            theme.resolveAttribute(R.attr.gray300, typedValue, true);
            imageView.setBorderColor(context.getResources().getColor(typedValue.resourceId));
            theme.resolveAttribute(R.attr.color_b1_71, typedValue, true);
            extraInfoView.setTextColor(context.getResources().getColor(typedValue.resourceId));
            theme.resolveAttribute(R.attr.listview_divider, typedValue, true);
            lineView.setBackgroundResource(typedValue.resourceId);
            theme.resolveAttribute(R.attr.gray500, typedValue, true);
            scheduleTimeView.setTextColor(context.getResources().getColor(typedValue.resourceId));
            TextView commentView = (TextView) itemView.findViewById(R.id.tv_comment);
            if (commentView != null) {
                theme.resolveAttribute(R.attr.gray500, typedValue, true);
                commentView.setTextColor(context.getResources().getColor(typedValue.resourceId));
            }
            TextView likeView = (TextView) itemView.findViewById(R.id.tv_like);
            if (likeView != null) {
                theme.resolveAttribute(R.attr.gray500, typedValue, true);
                likeView.setTextColor(context.getResources().getColor(typedValue.resourceId));
            }
            TextView rewardView = (TextView) itemView.findViewById(R.id.tv_reward);
            if (rewardView != null) {
                theme.resolveAttribute(R.attr.gray500, typedValue, true);
                rewardView.setTextColor(context.getResources().getColor(typedValue.resourceId));
            }

            TextView audioView = (TextView) itemView.findViewById(R.id.tv_audio);
            if (audioView != null) {
                theme.resolveAttribute(R.attr.gray500, typedValue, true);
                audioView.setTextColor(context.getResources().getColor(typedValue.resourceId));
            }

        }
    }

    /**
     * Holder for a local draft row: title, time, draft and not-synced labels, the delete and
     * save-to-private buttons, and the divider.
     */
    private static class DraftViewHolder extends BaseRecyclerViewAdapter.ThemeViewHolder {
        private TextView timeView;
        private TextView titleView;
        private TextView tagDraftView;
        private TextView notSyncView;
        private TextView deleteDraftView;
        private TextView saveToPrivateView;
        private RelativeLayout rootView;
        private View lineView;

        public DraftViewHolder(View root) {
            super(root);
            timeView = (TextView) getViewById(R.id.text_time);
            titleView = (TextView) getViewById(R.id.text_title);
            tagDraftView = (TextView) getViewById(R.id.text_tag_draft);
            notSyncView = (TextView) getViewById(R.id.tv_not_sync);
            deleteDraftView = (TextView) getViewById(R.id.text_delete_draft);
            saveToPrivateView = (TextView) getViewById(R.id.text_save_to_private);
            rootView = (RelativeLayout) getViewById(R.id.rootView);
            lineView = (View) getViewById(R.id.view_line);
        }

        /**
         * Same theme pattern as the note holder. The press selector goes on itemView, and
         * text_b1_color is resolved again before its later uses because note_read_state_color
         * overwrites the shared TypedValue between them.
         */
        @Override
        public void switchTheme(@NonNull TypedValue typedValue) {
            super.switchTheme(typedValue);
            Context context = itemView.getContext();
            Resources.Theme theme = context.getTheme();
            theme.resolveAttribute(R.attr.press_selector, typedValue, true);
            itemView.setBackgroundResource(typedValue.resourceId);
            theme.resolveAttribute(R.attr.text_b1_color, typedValue, true);
            notSyncView.setTextColor(context.getResources().getColor(typedValue.resourceId));
            theme.resolveAttribute(R.attr.text_b1_color, typedValue, true);
            timeView.setTextColor(context.getResources().getColor(typedValue.resourceId));
            theme.resolveAttribute(R.attr.note_read_state_color, typedValue, true);
            titleView.setTextColor(context.getResources().getColor(typedValue.resourceId));
            theme.resolveAttribute(R.attr.text_b1_color, typedValue, true);
            tagDraftView.setTextColor(context.getResources().getColor(typedValue.resourceId));
            theme.resolveAttribute(R.attr.listview_divider, typedValue, true);
            lineView.setBackgroundResource(typedValue.resourceId);
        }
    }


    /**
     * Callbacks keyed by adapter position; callers subclass it and override what they need. The
     * two draft callbacks do nothing unless overridden.
     */
    public static class OnNoteActionListener {
        public void onItemClick(int position) {
            throw null;
        }

        public void onItemLongClick(int position) {
            throw null;
        }

        public void onDeleteDraft(int position) {

        }

        public void onSaveToPrivate(int position) {

        }
    }
}
