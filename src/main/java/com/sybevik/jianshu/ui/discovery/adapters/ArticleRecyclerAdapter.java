/*
 * Binds a list of Note articles into rows showing avatar, author, share time, title, collection
 * tag, thumbnail, member badge and counts. setData replaces the items and checkNotNull appends
 * them; both first recompute loadImages. Binding makes the adapter the click listener of several
 * views and stores the row position in each view's tag. onClick reads that tag, chooses an action
 * by view id, and opens the author profile or collection or forwards to the item listener. When
 * the current theme differs from a holder's theme tag, binding calls the holder's onRecycled to
 * reapply theme colours.
 */
package com.sybevik.jianshu.ui.discovery.adapters;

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

import com.sybevik.jianshu.R;
import com.sybevik.jianshu.common.base.adapter.AutoFlipOverRecyclerAdapter;
import com.sybevik.jianshu.common.base.adapter.BaseViewHolder;
import com.sybevik.jianshu.common.glide.ImageLoader;
import com.sybevik.jianshu.common.util.DeviceUiUtils;
import com.sybevik.jianshu.common.view.rounded_imageview.RoundedImageView;
import com.sybevik.jianshu.core.http.models.Note;
import com.sybevik.jianshu.ui.user.collection.CollectionActivity;
import com.sybevik.jianshu.ui.user.userinfo.UserCenterActivity;
import com.obrovan.jshulib.member.MemberBadgeUtil;
import com.obrovan.wireless.tracker.EventTracker;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.List;

import jianshu.foundation.util.DateFormatUtil;
import jianshu.foundation.util.ImageUrlUtil;
import jianshu.foundation.util.NetworkUtil;
import jianshu.foundation.util.SettingsUtil;

public class ArticleRecyclerAdapter extends AutoFlipOverRecyclerAdapter<Note> implements View.OnClickListener {

    /**
     * Receives row clicks with the position stored on the row when it was bound.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Pixel sizes computed once in the constructor: 26dp for avatars and 80dp for list images.
     */
    private int avatarSize;
    private int imageSize;

    private LayoutInflater inflater;
    private Context context;

    /**
     * Starts true and is recomputed on every setData or checkNotNull; loadListImage starts no
     * thumbnail load while it is false.
     */
    private boolean loadImages = true;

    private OnItemClickListener itemClickListener2;

    public ArticleRecyclerAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        avatarSize = DeviceUiUtils.dpToPx(26.0F);
        imageSize = DeviceUiUtils.dpToPx(80.0F);
        this.context.getResources().getDrawable(R.drawable.img_article_video);
    }

    private void removeFooterPlaceholder() {
        // Example: when isImgLoadMode() is false and the network is mobile, the result is false
        // and thumbnails are not loaded; Wi-Fi, or the setting returning true, gives true.
        loadImages = SettingsUtil.isImgLoadMode() || !NetworkUtil.isMobileNetwork();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener2 = listener;
    }

    /**
     * These getters return defaults ("" or 0 or "0") when any link in the item chain is null, so
     * binding and click handling never dereference a missing author or collection.
     */
    protected String getAuthorName(Note item) {
        if (item != null && item.notebook != null && item.notebook.user != null) {
            return item.notebook.user.getNickname();
        }
        return "";
    }

    protected String getCollectionTitle(Note item) {
        if (item != null && item.vip_collection != null) {
            return item.vip_collection.title;
        }
        return "";
    }

    protected String getAuthorAvatarUrl(Note item) {
        if (item != null && item.notebook != null && item.notebook.user != null) {
            return item.notebook.user.getAvatar(avatarSize, avatarSize);
        }
        return "";
    }

    /**
     * 0 with no author; openAuthorProfile then opens the profile for "0".
     */
    protected long getAuthorId(Note item) {
        if (item != null && item.notebook != null && item.notebook.user != null) {
            return item.notebook.user.id;
        }
        return 0;
    }

    protected String getCollectionId(Note item) {
        if (item != null && item.vip_collection != null) {
            return item.vip_collection.id;
        }
        return "0";
    }

    /**
     * The position tag lets onClick find the item again; clicks arrive under the author_name id.
     */
    protected void bindAuthorName(int position, Note item, TextView textView) {
        textView.setText(getAuthorName(item));
        textView.setTag(position);
        textView.setOnClickListener(this);
    }

    protected void bindCollectionTitle(int position, Note item, TextView textView) {
        textView.setText(getCollectionTitle(item));
    }

    /**
     * item must be non-null; first_shared_at is in seconds, and formatTime converts it.
     */
    protected void bindShareTime(Note item, TextView textView) {
        textView.setText(formatTime(item.first_shared_at));
    }

    /**
     * Ignores item; like bindGroupClickTag, it only tags the view and sets the listener.
     */
    protected void bindGroupTag(int position, Note item, ViewGroup viewGroup) {
        viewGroup.setTag(position);
        viewGroup.setOnClickListener(this);
    }

    protected void bindGroupClickTag(ViewGroup viewGroup, int position) {
        viewGroup.setOnClickListener(this);
        viewGroup.setTag(position);
    }

    protected void bindClickTag(View view, int position) {
        view.setOnClickListener(this);
        view.setTag(position);
    }

    /**
     * An empty URL starts no load and leaves the view's current image in place; the tag and
     * listener are set either way.
     */
    protected void loadAvatar(int position, String avatarUrl, ImageView imageView) {
        if (!TextUtils.isEmpty(avatarUrl)) {
            ImageLoader.loadAvatar(context, imageView, avatarUrl);
        }
        imageView.setTag(position);
        imageView.setOnClickListener(this);
    }

    protected void loadListImage(Note item, RoundedImageView view) {
        // Notes without a list image hide the thumbnail.
        if (TextUtils.isEmpty(item.list_image)) {
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);
            // Requests a version of the image sized by imageSize, the 80dp width in pixels.
            String imageUrl = ImageUrlUtil.imageUrlWithWidth(item.list_image, imageSize);
            view.setTag(imageUrl);
            // With loading off, the view stays visible and tagged with the URL, but no image load
            // starts.
            if (loadImages) {
                ImageLoader.loadImage(context, view, imageUrl,
                        imageSize, imageSize, R.drawable.image_list, R.drawable.image_list);
            }
        }
    }

    /**
     * Takes seconds and multiplies by 1000 to get milliseconds. A timestamp in the current year
     * uses MM.dd HH:mm; any other uses yyyy.MM.dd HH:mm.
     */
    protected String formatTime(long timestamp) {
        String timeFormat = "yyyy.MM.dd HH:mm";
        boolean isThisYear = DateFormatUtil.isThisYear(timestamp);//是否为今年
        if (isThisYear) {
            timeFormat = "MM.dd HH:mm";//hh改成HH就变成24小时
        }
        long timeText = timestamp * 1000L;
        return DateFormatUtil.format(timeText, timeFormat);
    }

    @Override
    protected BaseViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.item_article_list_with_tag, parent, false);
        return new ArticleViewHolder(itemView);
    }

    public void setData(List<Note> dataArrayList) {
        // Recomputes loadImages before the items change, so the rebinds that follow use the new
        // value.
        removeFooterPlaceholder();
        setItems(dataArrayList);
    }

    @Override
    protected void onBindItemViewHolder(BaseViewHolder holder, int position) {
        if (holder instanceof ArticleViewHolder) {
            Note item = getItem(position);
            // A null item returns early and leaves the holder showing whatever it last held.
            if (item == null) {
                return;
            }
            View itemView = holder.getItemView();
            bindItem(position, item, (ArticleViewHolder) holder);
            // Whole-row clicks reach onClick; they are forwarded to itemClickListener2 only under
            // the item_root id.
            bindClickTag(itemView, position);
            // Re-themes only when the holder's theme tag differs from the current theme, then
            // records the theme so later binds skip it.
            if (holder.needsThemeSwitch(theme)) {
                holder.onRecycled();
                holder.setThemeTag(theme);
            }
        }
    }

    private void bindItem(int position, Note item, ArticleViewHolder holder) {
        loadAvatar(position, getAuthorAvatarUrl(item), holder.authorAvatar);
        bindAuthorName(position, item, holder.authorName);
        bindGroupClickTag(holder.avatarNameContainer, position);
        bindShareTime(item, holder.lastCompiledTime);
        holder.titleView.setText(item.title);
        bindGroupTag(position, item, holder.collectionTagContainer);
        bindCollectionTitle(position, item, holder.collectionTag);
        // Visibility is decided by getCollectionTitle, not by bindCollectionTitle, so a subclass
        // that hides only the text view still leaves the container shown when a title exists.
        if (TextUtils.isEmpty(getCollectionTitle(item))) {
            holder.collectionTagContainer.setVisibility(View.GONE);
        } else {
            holder.collectionTagContainer.setVisibility(View.VISIBLE);
        }
        loadListImage(item, holder.image);

        if (item != null && item.notebook != null && item.notebook.user != null) {
            MemberBadgeUtil.Companion.initMemberBadge(holder.badgeIcon, item.notebook.user);
        }

        if (item != null) {
            // Each count's text is set, but a count of 0 hides its view.
            holder.paidIcon.setVisibility(item.isPaid() ? View.VISIBLE : View.GONE);
            holder.audioText.setVisibility(item.isHas_audio() ? View.VISIBLE : View.GONE);
            holder.seeText.setText(String.valueOf(item.views_count));
            holder.commentText.setText(String.valueOf(item.comments_count));
            holder.likeText.setText(String.valueOf(item.likes_count));
            holder.rewardText.setText(String.valueOf(item.total_rewards_count));

            holder.seeText.setVisibility(item.views_count > 0 ? View.VISIBLE : View.GONE);
            holder.commentText.setVisibility(item.comments_count > 0 ? View.VISIBLE : View.GONE);
            holder.likeText.setVisibility(item.likes_count > 0 ? View.VISIBLE : View.GONE);
            holder.rewardText.setVisibility(item.total_rewards_count > 0 ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // Many views share this listener. The view id picks the action and the Integer tag gives
        // the row position. The three author ids fall through to the same case.
        switch (v.getId()) {
            case R.id.author_avatar:// goto to author profile
            case R.id.author_name:
            case R.id.avatar_name:
            {
                // The tag was set by loadAvatar, bindAuthorName or bindGroupClickTag during
                // binding.
                int position = (int) v.getTag();
                openAuthorProfile(position);
                EventTracker.trackEventAndLog(v.getContext(), "click_homepage_avatar");
            }

            break;
            case R.id.collection_tag_container: {
                int position = (int) v.getTag();
                openCollection(position);
            }
            break;
            case R.id.item_root: {
                if (itemClickListener2 != null) {
                    itemClickListener2.onItemClick(v, (int) v.getTag());
                }
            }
            break;
        }
        // Runs after every click, including ids that match no case.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    private void openAuthorProfile(int position) {
        // Starting the profile needs an Activity context; with any other context the click does
        // nothing.
        if (context instanceof Activity) {
            Note item = getItem(position);
            long authorId = getAuthorId(item);
            UserCenterActivity.startWithSource((Activity) context, String.valueOf(authorId), "首页");
        }
    }

    private void openCollection(int position) {
        if (context instanceof Activity) {
            String collectionId = getCollectionId(getItem(position));
            CollectionActivity.start((Activity) context, collectionId, "首页");
        }
    }

    /**
     * Appends a page of notes after recomputing loadImages; unlike setData, it keeps the existing
     * items.
     */
    public void checkNotNull(List<Note> notes) {
        removeFooterPlaceholder();
        addItems(notes);
    }

    /**
     * Returns the title view inside v, or null when v is null.
     */
    public View findTitleView(View v) {
        if (v != null) {
            return v.findViewById(R.id.title);
        }
        return null;
    }

    /**
     * Looks up each row view once per holder, so binding reuses these fields.
     */
    private static class ArticleViewHolder extends BaseViewHolder {
        public TextView titleView;
        public TextView lastCompiledTime;
        public ImageView authorAvatar;
        public TextView authorName;
        public TextView collectionTag;
        public RoundedImageView image;
        public View itemRoot;
        public View bottomLine;
        public ViewGroup avatarNameContainer;
        public ViewGroup collectionTagContainer;
        public ImageView badgeIcon;
        public TextView audioText;
        public ImageView paidIcon;
        public TextView rewardText;
        public TextView commentText;
        public TextView likeText;
        public TextView seeText;

        public ArticleViewHolder(View itemView) {
            super(itemView);
            itemRoot = itemView.findViewById(R.id.item_root);
            lastCompiledTime = (TextView) itemView.findViewById(R.id.last_compiled_time);
            titleView = (TextView) itemView.findViewById(R.id.title);
            bottomLine = itemView.findViewById(R.id.bottom_line);
            authorAvatar = (ImageView) itemView.findViewById(R.id.author_avatar);
            image = (RoundedImageView) itemView.findViewById(R.id.image);
            authorName = (TextView) itemView.findViewById(R.id.author_name);
            avatarNameContainer = (ViewGroup) itemView.findViewById(R.id.avatar_name);
            collectionTagContainer = (ViewGroup) itemView.findViewById(R.id.collection_tag_container);
            collectionTag = (TextView) itemView.findViewById(R.id.collection_tag);
            badgeIcon = itemView.findViewById(R.id.iv_badge);
            audioText = itemView.findViewById(R.id.tv_audio);
            paidIcon = itemView.findViewById(R.id.iv_paid);
            rewardText = itemView.findViewById(R.id.tv_reward);
            commentText = itemView.findViewById(R.id.tv_comment);
            likeText = itemView.findViewById(R.id.tv_like);
            seeText = itemView.findViewById(R.id.tv_see);
        }

        /**
         * Reapplies theme colours to the row. outValue is reused, so each resolveAttribute must
         * come right before the value is read. titleView and authorName share one
         * note_read_state_color lookup. The badge and paid icons are not re-themed.
         */
        @Override
        public void onRecycled() {
            Context context = this.getItemView().getContext();
            TypedValue outValue = new TypedValue();
            Resources.Theme theme = context.getTheme();
            theme.resolveAttribute(R.attr.press_selector, outValue, true);
            itemRoot.setBackgroundResource(outValue.resourceId);
            if (lastCompiledTime != null) {
                theme.resolveAttribute(R.attr.text_b1_color, outValue, true);
                lastCompiledTime.setTextColor(context.getResources().getColor(outValue.resourceId));
            }
            theme.resolveAttribute(R.attr.note_read_state_color, outValue, true);
            if(titleView!=null) {
                titleView.setTextColor(context.getResources().getColor(outValue.resourceId));
            }
            if (authorName != null) {
                authorName.setTextColor(context.getResources().getColor(outValue.resourceId));
            }
            if (bottomLine != null) {
                theme.resolveAttribute(R.attr.listview_divider, outValue, true);
                bottomLine.setBackgroundResource(outValue.resourceId);
            }
            if (authorAvatar != null) {
                theme.resolveAttribute(R.attr.avatar_border, outValue, true);
                authorAvatar.setBackgroundResource(outValue.resourceId);
            }
            if (image != null) {
                theme.resolveAttribute(R.attr.gray300, outValue, true);
                image.setBorderColor(context.getResources().getColor(outValue.resourceId));
            }

            // All five count views use gray500.
            TextView comment = itemView.findViewById(R.id.tv_comment);
            if (comment != null) {
                theme.resolveAttribute(R.attr.gray500, outValue, true);
                comment.setTextColor(context.getResources().getColor(outValue.resourceId));
            }
            TextView like = itemView.findViewById(R.id.tv_like);
            if (like != null) {
                theme.resolveAttribute(R.attr.gray500, outValue, true);
                like.setTextColor(context.getResources().getColor(outValue.resourceId));
            }
            TextView rewardCount = itemView.findViewById(R.id.tv_reward);
            if (rewardCount != null) {
                theme.resolveAttribute(R.attr.gray500, outValue, true);
                rewardCount.setTextColor(context.getResources().getColor(outValue.resourceId));
            }
            TextView audioCount = itemView.findViewById(R.id.tv_audio);
            if (audioCount != null) {
                theme.resolveAttribute(R.attr.gray500, outValue, true);
                audioCount.setTextColor(context.getResources().getColor(outValue.resourceId));
            }
            if (seeText != null) {
                theme.resolveAttribute(R.attr.gray500, outValue, true);
                seeText.setTextColor(context.getResources().getColor(outValue.resourceId));
            }
        }
    }
}
