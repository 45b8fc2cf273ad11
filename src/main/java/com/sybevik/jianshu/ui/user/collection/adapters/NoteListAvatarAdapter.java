/*
 * Shows the same note rows as NoteListAdapter, using a layout that adds a small author avatar and
 * a member badge. Binding goes through the parent first and then bindExtraItem, which loads the
 * avatar and sets up the badge. Avatar taps go through the parent's onClick, which calls
 * onItemClick here to open the author's user page.
 */
package com.sybevik.jianshu.ui.user.collection.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.sybevik.jianshu.common.base.theme.ThemeManager;
import com.sybevik.jianshu.common.glide.ImageLoader;
import com.sybevik.jianshu.common.util.DeviceUiUtils;
import com.sybevik.jianshu.common.view.rounded_imageview.RoundedImageView;
import com.sybevik.jianshu.common.widget.recyclerview.holder.ThemeViewHolder;
import com.sybevik.jianshu.core.http.models.Note;
import com.sybevik.jianshu.jsuser.R;
import com.sybevik.jianshu.ui.user.userinfo.UserCenterActivity;
import com.obrovan.jshulib.member.MemberBadgeUtil;

import java.util.List;

public class NoteListAvatarAdapter extends NoteListAdapter {

    /**
     * 22dp in pixels, used as both the width and height of the avatar URL.
     */
    private int avatarSize = DeviceUiUtils.dpToPx(22.0F);
    /**
     * Set in onCreateItemViewHolder, so it already holds the parent's context by the time any row
     * is bound.
     */
    private Context context;

    public NoteListAvatarAdapter(Activity activity, List<Note> notes,
                                 String sourceName) {
        super(activity, notes, sourceName);
    }

    @Override
    protected void bindExtraItem(NoteViewHolder holder, int position, Note model) {
        // The avatar loads from getAvatarUrl. Its click goes through NoteListAdapter.onClick,
        // which resolves the row from the item view tag and then calls onItemClick.
        ImageView tag = (RoundedImageView) holder.findView(R.id.author_avatar);
        String avatarUrl = getAvatarUrl(model);
        ImageLoader.loadRoundedImageSimple(context, tag, avatarUrl);
        tag.setTag(position);
        tag.setOnClickListener(this);
        ImageView iv_badge = (ImageView) holder.findView(R.id.iv_badge);
        // The member badge is only set up when the note has a user; otherwise the badge view is
        // hidden.
        if (model != null && model.notebook != null && model.notebook.user != null) {
            MemberBadgeUtil.Companion.initMemberBadge(iv_badge, model.notebook.user);
        } else {
            iv_badge.setVisibility(View.GONE);
        }
    }

    /**
     * Returns "" when the note has no notebook or user.
     */
    protected String getAvatarUrl(Note note) {
        return (note.notebook != null && note.notebook.user != null) ?
                note.notebook.user.getAvatar(avatarSize, avatarSize) :
                "";
    }

    @Override
    protected ThemeViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        // The holder registers this adapter as the avatar's click listener, in addition to the row
        // and author-name listeners set by the parent holder.
        context = parent.getContext();
        return new AvatarViewHolder(inflater.inflate(R.layout.item_note_avatar, parent, false), this);
    }

    @Override
    public void onItemClick(View item, int index, Note model) {
        int i = item.getId();
        if (i == R.id.author_avatar) {
            if (model.notebook == null || model.notebook.user == null) {
                return;
            }
            String userId = String.valueOf(model.notebook.user.id);
            UserCenterActivity.start(activity, userId);
        }
    }

    static class AvatarViewHolder extends NoteViewHolder {

        private View dividerView2;

        public AvatarViewHolder(View itemView, View.OnClickListener listener) {
            super(itemView, listener);

            setClickListener(R.id.author_avatar, listener);
            dividerView2 = itemView.findViewById(R.id.view_divider);
        }

        @Override
        public void onThemeChanged(ThemeManager.THEME theme) {
            super.onThemeChanged(theme);

            TypedValue value = new TypedValue();
            Resources.Theme theme1 = itemView.getContext().getTheme();

            if (dividerView2 != null) {
                theme1.resolveAttribute(R.attr.separate_line_color, value, true);
                dividerView2.setBackgroundResource(value.resourceId);
            }
        }
    }
}
