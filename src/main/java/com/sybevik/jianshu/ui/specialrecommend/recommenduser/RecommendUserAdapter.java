/*
 * Shows recommended users as checkable rows and tracks which ones are selected. Selection lives in
 * two places that the code updates together: the is_following_user flag on each item, which drives
 * the check mark whenever a row is bound, and selectedIds, a list of ids as strings.
 * selectFirstTen, setAllSelected and toggleFollow each change both. Only selectFirstTen and
 * toggleFollow report the new count to the listener. The bulk methods end with
 * notifyDataSetChanged so every visible row is rebound from its flag.
 */
package com.sybevik.jianshu.ui.specialrecommend.recommenduser;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sybevik.jianshu.common.base.adapter.AutoFlipOverRecyclerViewAdapter;
import com.sybevik.jianshu.common.base.adapter.BaseRecyclerViewAdapter;
import com.sybevik.jianshu.common.glide.ImageLoader;
import com.sybevik.jianshu.common.view.rounded_imageview.RoundedImageView;
import com.sybevik.jianshu.core.http.models.RecommendUserResponse;
import com.obrovan.haruki.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RecommendUserAdapter extends AutoFlipOverRecyclerViewAdapter<RecommendUserResponse> {
    private Context context;
    /**
     * Ids are stored as strings, for example id 42 becomes "42". Removal matches by string
     * equality.
     */
    private List<String> selectedIds = new ArrayList<>();
    private SelectionListener selectionListener;

    public interface SelectionListener {
        void updateSelectedItemNumber(int count);
    }

    public RecommendUserAdapter(Context context) {
        this.context = context;
    }

    public void selectFirstTen() {
        // Clears both the id list and every item's flag first, so the result is exactly the newly
        // chosen items rather than a mix with older picks.
        selectedIds.clear();
        for (RecommendUserResponse item : getAllItems()) {
            if (item != null)
                item.is_following_user = false;
        }
        for (int i = 0; i < 10; i++) {
            if (i > getItemCount())
                break;

            RecommendUserResponse item = getItem(i);
            // Null items are skipped and add nothing to the count.
            if (item != null) {
                String id = "" + item.id;
                selectedIds.add(id);
                item.is_following_user = true;
            }
        }
        if (selectionListener != null)
            selectionListener.updateSelectedItemNumber(selectedIds.size());
        // Rebinds all rows so the check marks follow the flags just set.
        notifyDataSetChanged();
    }

    public void setSelectionListener(SelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    @Override
    protected void onBindItemViewHolder(BaseRecyclerViewAdapter.ThemeViewHolder holder, int position) {
        super.onBindItemViewHolder(holder, position);
        final UserViewHolder viewHolder = (UserViewHolder) holder;
        final RecommendUserResponse response = getItem(position);
        // A row with neither a nickname nor an avatar is hidden. The else branch restores
        // visibility because recycled holders may still be GONE from an earlier item.
        if (TextUtils.isEmpty(response.nickname) && TextUtils.isEmpty(response.avatar)) {
            viewHolder.rootView.setVisibility(View.GONE);
            return;
        } else {
            viewHolder.rootView.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(response.nickname)) {
            viewHolder.nameView.setText(response.nickname);
        } else {
            // Clears the name so a recycled holder does not show the previous user's name.
            viewHolder.nameView.setText("");
        }
        if (!TextUtils.isEmpty(response.avatar)) {
            ImageLoader.loadAvatar(context, (ImageView) viewHolder.avatarView, response.avatar);
        }

        if (!TextUtils.isEmpty(response.hobby)) {
            // Hobby text is shown with "分类" appended. Without a hobby the row falls back to the
            // string resource.
            viewHolder.hobbyView.setText(response.hobby + "分类");
        } else {
            viewHolder.hobbyView.setText(context.getString(R.string.jianshu_recommend_user));
        }

        // The check mark is read from the model flag, so scrolling away and back restores the
        // selection.
        viewHolder.checkView.setActivated(response.is_following_user);
        viewHolder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // The listener captures the holder and item from this bind. toggleFollow then
                // flips the state based on the holder's current check mark.
                toggleFollow(viewHolder, response);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    @Override
    protected BaseRecyclerViewAdapter.ThemeViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.adapter_recommend_user, parent, false);
        return new UserViewHolder(itemView);
    }

    public boolean isFullSpanPosition(int position) {
        // Answers from the base class's isNeedMergePosition, letting the layout ask which
        // positions span the full width.
        return isNeedMergePosition(position);
    }

    public List<String> getSelectedIds() {
        // Returns the adapter's own list, so callers see later selection changes and any change
        // they make affects the adapter.
        return selectedIds;
    }

    private class UserViewHolder extends BaseRecyclerViewAdapter.ThemeViewHolder {
        private ImageView checkView;
        private RoundedImageView avatarView;
        private TextView nameView;
        private TextView hobbyView;
        private RelativeLayout rootView;

        UserViewHolder(View itemView) {
            super(itemView);
            this.avatarView = (RoundedImageView) itemView.findViewById(com.sybevik.jianshu.R.id.iv_avatar);
            this.checkView = (ImageView) itemView.findViewById(R.id.iv_checked);
            this.nameView = (TextView) itemView.findViewById(com.sybevik.jianshu.R.id.tv_name);
            this.hobbyView = (TextView) itemView.findViewById(com.sybevik.jianshu.R.id.tv_collection);
            this.rootView = (RelativeLayout) itemView.findViewById(com.sybevik.jianshu.R.id.rootView);
        }
    }

    private void toggleFollow(UserViewHolder holder, RecommendUserResponse response) {
        // The new state is the inverse of the check view's activated state. For example, clicking
        // an unchecked item with id 7 activates the view, sets its flag, adds "7", then reports
        // the list size.
        boolean isSelected = !holder.checkView.isActivated();
        holder.checkView.setActivated(isSelected);
        response.is_following_user = isSelected;

        if (isSelected) {
            selectedIds.add(String.valueOf(response.id));
        } else {
            selectedIds.remove(String.valueOf(response.id));
        }

        if (selectionListener != null)
            selectionListener.updateSelectedItemNumber(selectedIds.size());
    }

    public void setAllSelected(boolean isAllSelected) {
        // With true, every item's id is added and flagged. With false, the list stays empty and
        // every flag is cleared. This method does not notify the selection listener.
        selectedIds.clear();
        if (isAllSelected) {
            List<RecommendUserResponse> items = getAllItems();
            for (RecommendUserResponse item : items) {
                String str = "" + item.id;
                selectedIds.add(str);

                item.is_following_user = true;
            }
        } else {
            Iterator<RecommendUserResponse> iterator = getAllItems().iterator();
            while (iterator.hasNext()) {
                iterator.next().is_following_user = false;
            }
        }

        notifyDataSetChanged();
    }
}
