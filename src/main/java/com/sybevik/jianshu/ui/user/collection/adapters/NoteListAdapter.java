/*
 * Backs a RecyclerView list of notes and turns taps on a row into navigation and click tracking.
 * The constructor, setNotes, appendNotes, prependNotes and removeNote change the shared notes
 * list, and all but an early return in removeNote end by calling notifyDataSetChanged.
 * bindItemViewHolder fills a NoteViewHolder from the note at a position and stores that position
 * as a view tag. onClick walks up the view tree to read the tag back. It then opens an article
 * detail page for a shared note, the editor for an unshared one, or the author's user page.
 * Subclasses hook in through bindExtraItem and onItemClick, which run after the base binding and
 * click handling.
 */
package com.sybevik.jianshu.ui.user.collection.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.recyclerview.widget.RecyclerView;

import com.sybevik.jianshu.common.base.theme.ThemeManager;
import com.sybevik.jianshu.common.glide.ImageLoader;
import com.sybevik.jianshu.common.glide.NetworkConnectChangedManager;
import com.sybevik.jianshu.common.util.DeviceUiUtils;
import com.sybevik.jianshu.common.util.SafeToast;
import com.sybevik.jianshu.common.view.rounded_imageview.RoundedImageView;
import com.sybevik.jianshu.common.widget.recyclerview.LoadMoreAdapter;
import com.sybevik.jianshu.common.widget.recyclerview.holder.ThemeViewHolder;
import com.sybevik.jianshu.core.http.models.Note;
import com.sybevik.jianshu.jsuser.R;
import com.sybevik.jianshu.ui.user.userinfo.UserCenterActivity;
import com.obrovan.wireless.tracker.EventTracker;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import jianshu.foundation.bus.BusinessBus;
import jianshu.foundation.util.DateFormatUtil;
import jianshu.foundation.util.ImageUrlUtil;
import jianshu.foundation.util.LogUtil;
import jianshu.foundation.util.NetworkUtil;
import jianshu.foundation.util.SettingsUtil;

/**
 * 文章列表的适配器
 * 子类继承此类后，数据由外部获取与管理
 */
public class NoteListAdapter extends LoadMoreAdapter implements View.OnClickListener, View.OnLongClickListener {

    /**
     * Used to build the inflater, load images, post BusinessBus requests, show toasts and start
     * UserCenterActivity.
     */
    protected Activity activity;
    /**
     * Item positions index straight into this list. The constructor replaces null with an empty
     * list, but setNotes can store null; getItemCount, the getters and insertNotes all handle
     * that.
     */
    private List<Note> notes = null;        //要显示的数据

    protected LayoutInflater inflater = null;           //界面构建器
    private final Calendar calendar = Calendar.getInstance();

    /**
     * Set on every bind from note.shared and read a few lines later in the same bind to choose the
     * timestamp; it carries no meaning from one bind to the next.
     */
    private boolean isPrivateState = false;
    /**
     * When false, the author name view is hidden even if the note has a nickname.
     */
    private boolean showDescription = true;                 //是否显示文章的作者
    /**
     * Used both as the width and height asked for in the thumbnail URL and as the load size for
     * the rounded image.
     */
    private final int thumbSize = DeviceUiUtils.dpToPx(80.0F);           //图片大小根系动态计算

    /**
     * Takes precedence over isTrackerSource in onClick; when true, article clicks are tracked with
     * followSourceId.
     */
    private boolean isFollowSource;                         //是否是从关注的动态点击消息
    private String followSourceId = "";                     //动态id
    private OnItemLongClickListener itemLongClickListener;
    /**
     * Sent with article clicks only when isTrackerSource is true and isFollowSource is false.
     */
    private String trackerSourceId = "";
    private boolean isTrackerSource;
    /**
     * Label passed to click tracking and to the article detail request when a follow or tracker
     * source is set.
     */
    private String sourceName;


    /**
     * The list is kept by reference, so later edits made through this adapter change the caller's
     * list too; a null list becomes a new empty ArrayList.
     */
    public NoteListAdapter(Activity activity, List<Note> notes, String sourceName) {
        this.activity = activity;
        this.notes = notes;
        if (notes == null) {
            this.notes = new ArrayList<>();
        }
        this.sourceName = sourceName;
        inflater = LayoutInflater.from(this.activity);
        checkSettings();
    }


    /**
     * Called last in bindItemViewHolder, so an override can change anything the base binding has
     * set.
     */
    protected void bindExtraItem(NoteViewHolder holder, int position, Note note) {

    }

    /**
     * Every row inflates this one layout whatever the view type; a subclass changes the row by
     * overriding onCreateItemViewHolder.
     */
    @LayoutRes
    private int getItemLayout() {
        return R.layout.item_note_base;
    }

    /**
     * 检测用户设置中的网络配置
     * <p>
     * 判断流量模式开关和网络状态
     */
    private void checkSettings() {
        if (!SettingsUtil.isImgLoadMode() && NetworkUtil.isMobileNetwork()) {
            //节约流量模式开启，并且是移动网络
        }

    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        this.itemLongClickListener = listener;
    }

    /**
     * Only takes effect when isFollowSource is false, because onClick tests the follow source
     * first.
     */
    public void setTrackerSource(boolean b, String id) {
        this.isTrackerSource = b;
        this.trackerSourceId = id;
    }

    /**
     * 替换数据,外部调用，用于网络操作执行成功的回调中
     *
     * @param notes 数据
     */
    public void setNotes(List<Note> notes) {
        // Stores the list by reference and rebinds everything; passing null leaves zero rows until
        // insertNotes creates a fresh list.
        this.notes = notes;
        notifyDataSetChanged();
        checkSettings();
    }

    /**
     * Returns null for a null or empty list rather than throwing.
     */
    public Note getFirstNote() {
        if (notes == null || notes.size() == 0) {
            return null;
        }
        return notes.get(0);
    }

    public List<Note> getNotes() {
        return notes;
    }

    /**
     * Same null-or-empty rule as getFirstNote.
     */
    public Note getLastNote() {
        if (notes == null || notes.size() == 0) {
            return null;
        }
        return notes.get(notes.size() - 1);
    }

    /**
     * Returns the same list instance as getNotes.
     */
    public List<Note> getData() {
        return notes;
    }

    @Override
    public long getItemId(int position) {
        // Ids follow position, so a note's id changes when notes are inserted or removed before
        // it.
        return position;
    }

    @Override
    public int getItemCount() {
        // The note count, with null counted as zero, goes through LoadMoreAdapter's
        // toAdapterPosition to give the count reported to the RecyclerView.
        return toAdapterPosition(notes == null ? 0 : notes.size());
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // Reads the position tag of the RecyclerView's direct child, so a tap on a nested view
        // such as the author name still resolves to its row.
        int index = findAdapterPosition(v);
        Note note = notes.get(index);
        int i = v.getId();
        // Row taps open the note; taps on author_name open the author's page; any other clicked
        // view falls through to onItemClick only.
        if (i == R.id.recycler_item_root) {
            LogUtil.logFor(this, "===onItemClick=== postion = " + index + " id = " + note.id);
            v.findViewById(R.id.title).setSelected(true);
            if (note.shared) {
                // Chooses the source label for the detail page. With isFollowSource true and
                // sourceName "首页", the label is "首页" and a follow click is tracked with
                // followSourceId. With neither flag set, the label is "未知" and nothing is tracked
                // here.
                String isFollowBySource = "关注";
                if (isFollowSource) {
                    isFollowBySource = "关注".equals(sourceName) ? "关注" : sourceName;
                    EventTracker.trackFollowArticleClick(v.getContext(), followSourceId, isFollowBySource);
                } else if (isTrackerSource) {
                    isFollowBySource = "关注".equals(sourceName) ? "关注" : sourceName;
                    EventTracker.trackSourceArticleClick(v.getContext(), trackerSourceId, isFollowBySource);
                } else {
                    isFollowBySource = "未知";
                }
                // The note id goes as a string, with the label, to the article detail request.
                BusinessBus.post(activity, "article/callArticleDetailActivityForResult", note.id + "", isFollowBySource);
            } else {
                // On KitKat and later the editor request is posted directly. On older versions a
                // boolean result of false shows the editor_not_installed toast.
                if (DeviceUiUtils.isAtLeastKitKat()) {
                    BusinessBus.post(activity, "editor/launch_for_public_private_article", 3, note.id);
                } else {
                    Object result = BusinessBus.post(activity, "editor/launch_for_result_below_v19", note.id, true);
                    if (!((boolean) result)) {
                        SafeToast.showResId(activity, R.string.editor_not_installed);
                    }
                }
            }
        } else if (i == R.id.author_name) {
            // Reads notebook.user.id directly, so a tapped author name needs a note that carries
            // both notebook and user.
            String userId = note.notebook.user.id + "";
            UserCenterActivity.start(activity, userId);
        }
        // Runs for every tap after the built-in handling, including taps on views this method does
        // not handle itself.
        onItemClick(v, index, note);
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    protected void onItemClick(View item, int index, Note model) {

    }

    @Override
    protected ThemeViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        // The adapter passes itself as the holder's click listener, so row and author-name taps
        // reach onClick.
        return new NoteViewHolder(inflater.inflate(getItemLayout(), parent, false), this);
    }

    @Override
    public boolean onLongClick(View v) {
        // The row index comes from the item view tag set in bindItemViewHolder. Returning true
        // even without a listener consumes the long press, so no click follows it.
        if (itemLongClickListener != null) {
            int index = (int) v.getTag();
            itemLongClickListener.onItemLongClick(index);
        }

        return true;
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(int position);
    }

    /**
     * 是否是从关注的动态点击进来的文章
     */
    public void setFollowSource(boolean isFollow, String id) {
        // When true, onClick tracks article taps as follow clicks with this id and ignores the
        // tracker source.
        this.isFollowSource = isFollow;
        this.followSourceId = id;
    }

    /**
     * 设置是否显示文章的作者名
     *
     * @param show true-显示，false-隐藏
     */
    public void setShowDescription(boolean show) {
        this.showDescription = show;
    }

    /**
     * 移除指定id的文章
     */
    public void removeNote(Note deletedNote) {
        // Matches by id and removes only the first match. The break ends the loop right after the
        // removal, so the for-each iterator never advances over the changed list. A null or empty
        // list returns without notifying.
        if (notes != null && notes.size() > 0) {
            for (Note note : notes) {
                if (deletedNote.id == note.id) {
                    notes.remove(note);
                    break;
                }
            }
        } else {
            return;
        }

        notifyDataSetChanged();
        checkSettings();
    }

    /**
     * 添加笔记到列表头部，外部调用，用于网络操作执行成功的回调中
     *
     * @param notes 数据
     */
    public void prependNotes(List<Note> notes) {
        // Inserts at index 0 and rebinds every row instead of notifying only the inserted range.
        insertNotes(0, notes);
        notifyDataSetChanged();
        checkSettings();
    }

    @Override
    protected void bindItemViewHolder(ThemeViewHolder holder, int position) {
        // position is used directly as an index into notes.
        Note note = notes.get(position);

        NoteViewHolder viewHolder = (NoteViewHolder) holder;
        // Theme colors are re-resolved from the current context theme on every bind; null means no
        // specific theme is passed to the holder.
        viewHolder.onThemeChanged(null);

        // These tags are read back by findAdapterPosition in onClick and by onLongClick.
        viewHolder.authorNameView.setTag(position);
        viewHolder.itemView.setTag(position);
        viewHolder.itemView.setOnLongClickListener(this);

        // A null note collapses the row to 1 pixel high and hides it; a non-null note restores
        // full width and wrapped height.
        bindItemVisibility(note, viewHolder);

        // A note without list_image hides the thumbnail. When image loading is disabled, the
        // thumbnail stays visible but no image is loaded into it here.
        if (TextUtils.isEmpty(note.list_image)) {
            viewHolder.avatarImage.setVisibility(View.GONE);
        } else {
            viewHolder.avatarImage.setVisibility(View.VISIBLE);
            if (NetworkConnectChangedManager.getInstance().isImageLoadEnabled()) {
                // Asks for a thumbnail of thumbSize by thumbSize pixels and uses image_list as
                // both the placeholder and the error image.
                String real_list_image = ImageUrlUtil.thumbnailUrl(note.list_image, thumbSize, thumbSize);
                ImageLoader.loadRoundedImageWithSize(activity, viewHolder.avatarImage, real_list_image, thumbSize, thumbSize, R.drawable.image_list, R.drawable.image_list);
            }
        }

        viewHolder.titleView.setText(note.title);
        viewHolder.titleView.setMaxLines(2);

        // The author name shows only when showDescription is true and getUserName returns a
        // non-empty nickname.
        if (showDescription) {
            String name = getUserName(note);
            if (TextUtils.isEmpty(name)) {
                viewHolder.authorNameView.setVisibility(View.GONE);
            } else {
                viewHolder.authorNameView.setVisibility(View.VISIBLE);
                viewHolder.authorNameView.setText(name);
            }
        } else {
            viewHolder.authorNameView.setVisibility(View.GONE);
        }

        // Unshared notes show the private label and their content_updated_at time; shared notes
        // hide the label and show first_shared_at. privateView is null-checked because the layout
        // may lack it.
        if (!note.shared) {
            isPrivateState = true;
            if (viewHolder.privateView != null) {
                viewHolder.privateView.setVisibility(View.VISIBLE);
            }
        } else {
            isPrivateState = false;
            if (viewHolder.privateView != null) {
                viewHolder.privateView.setVisibility(View.GONE);
            }
        }

        /*文章时间*/
        String timeText = DateFormatUtil.formatTime(isPrivateState ? note.content_updated_at : note.first_shared_at);
        viewHolder.timeView.setText(timeText);

        viewHolder.paidIcon.setVisibility(note.isPaid() ? View.VISIBLE : View.GONE);
        viewHolder.audioBadgeView.setVisibility(note.isHas_audio() ? View.VISIBLE : View.GONE);
        viewHolder.viewsCountView.setText(String.valueOf(note.views_count));
        viewHolder.commentCountView.setText(String.valueOf(note.comments_count));
        viewHolder.likeCountView.setText(String.valueOf(note.likes_count));
        viewHolder.rewardCountView.setText(String.valueOf(note.total_rewards_count));
        // Rewards are hidden at zero; for example, 0 rewards gives GONE. Views, likes and comments
        // stay visible even when they are 0.
        viewHolder.rewardCountView.setVisibility(note.total_rewards_count > 0 ? View.VISIBLE : View.GONE);
        viewHolder.viewsCountView.setVisibility(View.VISIBLE);
        viewHolder.likeCountView.setVisibility(View.VISIBLE);
        viewHolder.commentCountView.setVisibility(View.VISIBLE);

        // Runs after all base fields are bound so subclass changes win.
        bindExtraItem(viewHolder, position, note);
    }

    /**
     * Returns "" when the notebook, the user or the nickname is missing, so callers only have to
     * test for an empty string.
     */
    private String getUserName(Note note) {
        String name = (note.notebook != null && note.notebook.user != null) ? note.notebook.user.getNickname() : null;
        if (name == null) name = "";
        return name;
    }

    /**
     * 添加笔记，外部调用，用于网络操作执行成功的回调中
     *
     * @param notes 数据
     */
    public void appendNotes(List<Note> notes) {
        // Appends at the current size; a null list counts as size 0, and insertNotes then creates
        // the list.
        insertNotes(this.notes == null ? 0 : this.notes.size(), notes);
        notifyDataSetChanged();
        checkSettings();
    }

    /**
     * 添加笔记到指定位置
     *
     * @param position 位置
     * @param notes    数据
     */
    private void insertNotes(int position, List<Note> notes) {
        // Creates the list on demand. position must lie between 0 and the current size, and notes
        // must be non-null for addAll.
        if (this.notes == null) {
            this.notes = new ArrayList<>();
        }
        this.notes.addAll(position, notes);
    }

    /**
     * Visibility and layout params are both reset on every bind, so a recycled row that was
     * collapsed for a null note is restored for a real one.
     */
    private void bindItemVisibility(Note note, NoteViewHolder holder) {
        //数据为空时隐藏item
        if (note == null) {
            holder.itemView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 1));
            holder.itemView.setVisibility(View.GONE);
            LogUtil.logVerboseFor(this, " 数据空item");
        } else {
            holder.itemView.setVisibility(View.VISIBLE);
            holder.itemView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * Recurses up the parents until it reaches the view whose parent is the RecyclerView and
     * returns that view's position tag; a view with no parent yields -1.
     */
    private int findAdapterPosition(View v) {
        ViewParent viewParent = v.getParent();

        LogUtil.logDebugFor(this, "viewParent = " + viewParent);
        if (viewParent == null) {
            return -1;
        } else if (viewParent instanceof RecyclerView) {
            return (int) v.getTag();
        } else {
            return findAdapterPosition((View) viewParent);
        }
    }

    /**
     * 显示文章基本信息的 ViewHolder
     */
    public static class NoteViewHolder extends ThemeViewHolder {

        View dividerView;

        RelativeLayout rootLayout;
        RoundedImageView avatarImage;
        TextView authorNameView;
        TextView timeView;
        TextView titleView;
        TextView privateView;

        TextView viewsCountView;
        TextView commentCountView;
        TextView likeCountView;
        TextView rewardCountView;
        TextView audioBadgeView;

        ImageView paidIcon;

        /**
         * Looks up every row view once. The item view and the author name share the adapter's
         * click listener.
         */
        public NoteViewHolder(View itemView, View.OnClickListener listener) {
            super(itemView);

            rootLayout = (RelativeLayout) itemView.findViewById(R.id.recycler_item_root);
            avatarImage = itemView.findViewById(R.id.image);
            authorNameView = itemView.findViewById(R.id.author_name);
            timeView = itemView.findViewById(R.id.last_compiled_time);

            titleView = itemView.findViewById(R.id.title);
            privateView = itemView.findViewById(R.id.tv_private);
            dividerView = itemView.findViewById(R.id.view_line);

            ImageView iv_badge = itemView.findViewById(R.id.iv_badge);

            paidIcon = (ImageView) itemView.findViewById(R.id.iv_paid);

            rewardCountView = itemView.findViewById(R.id.tv_reward);
            commentCountView = itemView.findViewById(R.id.tv_comment);
            likeCountView = itemView.findViewById(R.id.tv_like);
            viewsCountView = itemView.findViewById(R.id.tv_see);

            audioBadgeView = itemView.findViewById(R.id.tv_audio);

            itemView.setOnClickListener(listener);
            authorNameView.setOnClickListener(listener);
        }

        /**
         * One TypedValue is reused, so each resolveAttribute overwrites the previous result before
         * it is applied. Any view missing from the layout is skipped by its null check. The
         * comment, like, reward and audio views are looked up again by id here.
         */
        @Override
        public void onThemeChanged(ThemeManager.THEME theme) {
            super.onThemeChanged(theme);

            TypedValue value = new TypedValue();
            Context context = itemView.getContext();
            Resources.Theme theme1 = context.getTheme();

            if (rootLayout != null) {
                theme1.resolveAttribute(R.attr.common_bg_white_black, value, true);
                rootLayout.setBackgroundResource(value.resourceId);
            }

            if (authorNameView != null) {
                theme1.resolveAttribute(R.attr.note_read_state_color, value, true);
                authorNameView.setTextColor(context.getResources().getColor(value.resourceId));
            }

            if (avatarImage != null) {
                theme1.resolveAttribute(R.attr.gray300, value, true);
                avatarImage.setBorderColor(context.getResources().getColor(value.resourceId));
            }

            if (privateView != null) {
                theme1.resolveAttribute(R.attr.text_b1_color, value, true);
                privateView.setTextColor(context.getResources().getColor(value.resourceId));
            }
            if (timeView != null) {
                theme1.resolveAttribute(R.attr.text_b1_color, value, true);
                timeView.setTextColor(context.getResources().getColor(value.resourceId));
            }

            if (titleView != null) {
                theme1.resolveAttribute(R.attr.note_read_state_color, value, true);
                titleView.setTextColor(context.getResources().getColor(value.resourceId));
            }

            TextView commentView = itemView.findViewById(R.id.tv_comment);
            if (commentView != null) {
                theme1.resolveAttribute(R.attr.gray500, value, true);
                commentView.setTextColor(context.getResources().getColor(value.resourceId));
            }

            TextView likeCountView = itemView.findViewById(R.id.tv_like);
            if (likeCountView != null) {
                theme1.resolveAttribute(R.attr.gray500, value, true);
                likeCountView.setTextColor(context.getResources().getColor(value.resourceId));
            }

            TextView rewardView = itemView.findViewById(R.id.tv_reward);
            if (rewardView != null) {
                theme1.resolveAttribute(R.attr.gray500, value, true);
                rewardView.setTextColor(context.getResources().getColor(value.resourceId));
            }

            TextView audioView = itemView.findViewById(R.id.tv_audio);
            if (audioView != null) {
                theme1.resolveAttribute(R.attr.gray500, value, true);
                audioView.setTextColor(context.getResources().getColor(value.resourceId));
            }


            if (dividerView != null) {
                theme1.resolveAttribute(R.attr.listview_divider, value, true);
                dividerView.setBackgroundResource(value.resourceId);
            }
        }
    }
}
