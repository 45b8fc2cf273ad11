/*
 * Shows media albums in a RecyclerView list, each row with a cover thumbnail, the bucket name, the
 * item count in parentheses and a mark on the selected album. Rows are bound from Album items held
 * by the base adapter. Each row's root view carries its position as a tag and sends clicks back to
 * the adapter, which hands the position and album to the registered listener. The caller moves the
 * selection through changeSelection, which flips the flags and rebinds only the two affected rows.
 */
package com.obrovan.jshulib.imagepicker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sybevik.jianshu.common.base.adapter.BaseRecyclerViewAdapter;
import com.sybevik.jianshu.common.util.DeviceUiUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.obrovan.jshulib.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class AlbumAdapter extends BaseRecyclerViewAdapter<Album> implements View.OnClickListener {

    private OnItemClickListener listener;
    private int thumbnailSize;
    private Context context;

    public AlbumAdapter(Context context) {
        this.context = context;
        // 46 dp converted to pixels once; each cover request decodes to this square size rather
        // than at full resolution.
        thumbnailSize = DeviceUiUtils.dpToPx(46.0f);
    }

    public void setOnItemClickListener(OnItemClickListener clickListener) {
        listener = clickListener;
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // The tag is the adapter position stored during binding. The listener only fires when the
        // clicked view has the ll_root id, so the root of the item layout must carry that id.
        int position = (int) v.getTag();
        Album album = getItem(position);
        if (v.getId() == R.id.ll_root && listener != null) {
            listener.onItemClick(position, album);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Does nothing when both positions match. Otherwise, for example moving from 0 to 3, item 3 is
     * marked, item 0 is cleared and both rows are rebound. A side whose getItem returns null is
     * skipped.
     */
    public void changeSelection(int curSelectedPosition, int prePosition) {
        if (curSelectedPosition != prePosition) {
            if (getItem(curSelectedPosition) != null) {
                (getItem(curSelectedPosition)).selected = true;
                notifyItemChanged(curSelectedPosition);
            }
            if (getItem(prePosition) != null) {
                (getItem(prePosition)).selected = false;
                notifyItemChanged(prePosition);
            }
        }
    }

    @Override
    protected void onBindItemViewHolder(ThemeViewHolder holder, int position) {
        super.onBindItemViewHolder(holder, position);
        Album album = getItem(position);
        AlbumViewHolder albumViewHolder = (AlbumViewHolder) holder;

        // Loads a preview at 30% size first, centre-crops to a thumbnailSize square and caches the
        // transformed result on disk; the same drawable serves as placeholder and on error.
        com.bumptech.glide.RequestBuilder<android.graphics.Bitmap> requestBuilder = Glide.with(context).asBitmap().load(album.coverPath);
        requestBuilder.placeholder(R.drawable.image_list);
        requestBuilder.error(R.drawable.image_list);
        requestBuilder.thumbnail(0.3f);
        requestBuilder.centerCrop();
        requestBuilder.override(thumbnailSize, thumbnailSize);
        requestBuilder.dontAnimate();
        requestBuilder.diskCacheStrategy(DiskCacheStrategy.RESOURCE);
        requestBuilder.into(albumViewHolder.thumbnail);

        albumViewHolder.nameText.setText(album.bucketName);
        albumViewHolder.countText.setText("(" + album.count + ")");
        // Both branches set visibility because row views are recycled and would otherwise keep the
        // previous album's mark.
        if (album.selected) {
            albumViewHolder.selectedIcon.setVisibility(View.VISIBLE);
        } else {
            albumViewHolder.selectedIcon.setVisibility(View.GONE);
        }

        albumViewHolder.itemView.setTag(position);
        albumViewHolder.itemView.setOnClickListener(this);
    }

    @Override
    protected ThemeViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View convertView = LayoutInflater.from(context).inflate(R.layout.item_window_album_list, parent, false);
        return new AlbumViewHolder(convertView);
    }

    public interface OnItemClickListener {
        void onItemClick(int position, Album album);
    }

    private static class AlbumViewHolder extends ThemeViewHolder {
        final ImageView thumbnail;
        final TextView nameText;
        final TextView countText;
        final ImageView selectedIcon;

        public AlbumViewHolder(View itemView) {
            super(itemView);
            thumbnail = (ImageView) getViewById(R.id.first_image);
            selectedIcon = (ImageView) getViewById(R.id.iv_selected);
            nameText = (TextView) getViewById(R.id.displayName);
            countText = (TextView) getViewById(R.id.image_count);
        }
    }
}
