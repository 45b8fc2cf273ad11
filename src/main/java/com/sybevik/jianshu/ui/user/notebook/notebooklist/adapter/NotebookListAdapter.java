/*
 * Backs a notebook list with a List<Notebook> that the caller passes in and the adapter keeps by
 * reference, so callers can change getNotebooks() directly and then call notifyDataSetChanged.
 * getView reuses rows through a ViewHolder stored as the view tag. It restyles each row from the
 * activity theme's attributes on every bind. It also switches the cover between a sized remote
 * image for book notebooks and a fixed icon for all others. addNotebook and getNotebook add
 * guarded insert-at-top and lookup helpers around the same list.
 */
package com.sybevik.jianshu.ui.user.notebook.notebooklist.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sybevik.jianshu.common.glide.ImageLoader;
import com.sybevik.jianshu.common.util.DeviceUiUtils;
import com.sybevik.jianshu.common.view.rounded_imageview.RoundedImageView;
import com.sybevik.jianshu.core.http.models.CommonUser;
import com.sybevik.jianshu.core.http.models.Notebook;
import com.sybevik.jianshu.jsuser.R;

import java.util.List;

import jianshu.foundation.util.ImageUrlUtil;

public class NotebookListAdapter extends BaseAdapter {
    /**
     * Used for theme attribute lookup, color resolution and as the image loader's context.
     */
    private final Activity activity;

    /**
     * The same list object the caller supplied and that getNotebooks hands back, so changes from
     * either side are visible to both.
     */
    private List<Notebook> notebooks;
    private LayoutInflater inflater;

    public NotebookListAdapter(List<Notebook> notebooks, Activity activity) {
        this.notebooks = notebooks;
        inflater = LayoutInflater.from(activity);
        this.activity = activity;
    }

    public List<Notebook> getNotebooks() {
        return notebooks;
    }

    @Override
    public int getCount() {
        // Row count follows the live list, so any caller that changes the list must notify the
        // adapter before the next layout.
        return notebooks.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // One TypedValue is reused for every lookup below; each resolveAttribute call overwrites
        // it, so resourceId has to be read straight after the matching call.
        Resources.Theme theme = activity.getTheme();
        TypedValue typedValue = new TypedValue();

        ViewHolder viewHolder;

        // Rows are inflated and their child views looked up only when no recycled view is offered;
        // otherwise the holder cached in the tag is reused.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_notebook, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        Notebook notebook = notebooks.get(position);

        // Background, divider and text colors are set on every bind, not only at inflation, so
        // recycled rows pick up the current theme after a switch.
        theme.resolveAttribute(R.attr.press_selector, typedValue, true);
        viewHolder.rootView.setBackgroundResource(typedValue.resourceId);

        theme.resolveAttribute(R.attr.listview_divider, typedValue, true);
        viewHolder.dividerView.setBackgroundResource(typedValue.resourceId);

        theme.resolveAttribute(R.attr.color_2f_b1, typedValue, true);
        viewHolder.nameView.setTextColor(activity.getResources().getColor(typedValue.resourceId));
        viewHolder.nameView.setText(notebook.name);

        CommonUser user = notebook.user;
        // A notebook with no user shows an empty nickname in the info line.
        String nickName = user == null ? "" : user.getNickname();
        if (parent.getContext() != null) {
            theme.resolveAttribute(R.attr.color_99_88, typedValue, true);
            viewHolder.infoView.setTextColor(activity.getResources().getColor(typedValue.resourceId));
            // The format string receives the nickname, the note count and the subscriber count, in
            // that order.
            viewHolder.infoView.setText(String.format(parent.getContext().getString(R.string.colletion_managed_info), nickName,
                    notebook.notes_count, notebook.subscribers_count));
        }

        final boolean is_book = notebook.is_book();
        // Book covers are requested at 40x55 dp converted to pixels, and the same pixel size goes
        // to both the sized URL and the loader.
        int imageWidth = DeviceUiUtils.dpToPx(40);
        int imageHeight = DeviceUiUtils.dpToPx(55);

        RoundedImageView imageView = viewHolder.avatarView;
        ViewGroup.LayoutParams imageLayoutParams = imageView.getLayoutParams();
        // Both branches set the height, background and info drawable explicitly because a recycled
        // row may still hold the other kind's values; a book row reused for a plain notebook would
        // otherwise keep its 55dp height and paid icon.
        if (is_book) {
            imageLayoutParams.height = DeviceUiUtils.dpToPx(55);
            imageView.setLayoutParams(imageLayoutParams);

            String imageUrl = ImageUrlUtil.ensureHttpsUrl(notebook.getImage());
            imageUrl = ImageUrlUtil.sizedImageUrl(imageUrl, imageWidth, imageHeight);
            ImageLoader.loadImage((Context) activity, (ImageView) imageView, imageUrl, imageWidth, imageHeight, 0, 0);

            theme.resolveAttribute(R.attr.bg_notebook_list_novel, typedValue, true);
            imageView.setBackgroundResource(typedValue.resourceId);

            if (notebook.isIs_paid_book()) {
                // Paid books get a leading icon on the info line with a 5dp gap.
                viewHolder.infoView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_feed_paid_note, 0, 0, 0);
                viewHolder.infoView.setCompoundDrawablePadding(DeviceUiUtils.dpToPx(5));
            } else {
                viewHolder.infoView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
        } else {
            imageLayoutParams.height = DeviceUiUtils.dpToPx(40);
            imageView.setLayoutParams(imageLayoutParams);

            imageView.setBackgroundResource(0);
            imageView.setImageResource(R.drawable.wj_image);
            viewHolder.infoView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }

        return convertView;
    }

    public void addNotebook(Notebook notebook) {
        if (notebooks != null) {
            // Inserts at index 0 so a newly created notebook appears first; does nothing when the
            // list is null, and the caller must notify afterwards.
            notebooks.add(0, notebook);
        }
    }

    public Notebook getNotebook(int position) {
        // Returns null instead of throwing when the list is null or empty, or when the position is
        // at or past its end.
        if (notebooks != null && !notebooks.isEmpty() && position < notebooks.size()) {
            return notebooks.get(position);
        }
        return null;
    }

    /**
     * Holds the five child views of one inflated item_notebook row so they are looked up once per
     * row.
     */
    class ViewHolder {
        private final RelativeLayout rootView;
        RoundedImageView avatarView;
        TextView nameView;
        TextView infoView;
        private View dividerView;

        public ViewHolder(View view) {
            avatarView = (RoundedImageView) view.findViewById(R.id.avatar);
            nameView = (TextView) view.findViewById(R.id.tv_notebook_name);
            infoView = (TextView) view.findViewById(R.id.tv_notebook_info);
            dividerView = view.findViewById(R.id.item_divider);
            rootView = (RelativeLayout) view.findViewById(R.id.item_root);
        }
    }
}
