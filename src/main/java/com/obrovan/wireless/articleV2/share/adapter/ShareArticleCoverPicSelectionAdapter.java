/*
 * Backs the list of cover images on the share screen. setCovers builds a fresh list with a fixed
 * leading entry ahead of the supplied covers and marks the first supplied cover as selected.
 * setSelectedPosition later moves that single selection. Selection is kept in two places, each
 * model's selected flag and selectedPosition, and both are updated together so only the rows that
 * changed are rebound.
 */
package com.obrovan.wireless.articleV2.share.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sybevik.jianshu.common.base.adapter.AutoFlipOverRecyclerViewAdapter;
import com.sybevik.jianshu.common.base.adapter.BaseRecyclerViewAdapter;
import com.sybevik.jianshu.core.http.models.ShareArticleCoverModel;
import com.obrovan.article.R;
import com.obrovan.wireless.articleV2.share.view.ShareArticleCoverImgLayout;

import java.util.ArrayList;
import java.util.List;

public class ShareArticleCoverPicSelectionAdapter extends AutoFlipOverRecyclerViewAdapter<ShareArticleCoverModel> {

  private final Context context;
  private final LayoutInflater inflater;
  /**
   * Adapter index of the selected entry, or -1 for none. It indexes the combined list, so supplied
   * covers start at 1.
   */
  private int selectedPosition = -1;

  public class ShareArticleCoverImageItemViewHolder extends BaseRecyclerViewAdapter.ThemeViewHolder {
    public ShareArticleCoverImageItemViewHolder(View itemView) {
      super(itemView);
    }
  }

  public ShareArticleCoverPicSelectionAdapter(Context context) {
    this.context = context;
    this.inflater = LayoutInflater.from(context);
  }

  public void setCovers(List<ShareArticleCoverModel> covers) {
    // A new list is built so the caller's list keeps its structure, but the models themselves are
    // shared and their flags are changed here.
    ArrayList<ShareArticleCoverModel> images = new ArrayList<>();
    // leading "take photo" entry
    ShareArticleCoverModel highlightModel =
        new ShareArticleCoverModel(3001, R.drawable.icon_grid_takephoto);
    images.add(highlightModel);
    // An empty covers list makes get(0) throw IndexOutOfBoundsException. A null first element
    // leaves nothing selected and selectedPosition unchanged.
    ShareArticleCoverModel first = covers.get(0);
    if (first != null) {
      first.setSelected(true);
      // Index 1 rather than 0 because the leading entry sits at 0. For example, covers [a, b]
      // become [photo, a, b], so a is at 1.
      selectedPosition = 1;
    }
    images.addAll(covers);
    // The second argument is passed to the base adapter as given.
    super.setItems(images, 2);
  }

  @Override
  protected void onBindItemViewHolder(BaseRecyclerViewAdapter.ThemeViewHolder holder, int position) {
    super.onBindItemViewHolder(holder, position);
    ShareArticleCoverModel item = getItem(position);
    // The cast relies on the root of item_share_article_imgcover being a
    // ShareArticleCoverImgLayout, which then draws the model, including its selected flag.
    ShareArticleCoverImgLayout itemView = (ShareArticleCoverImgLayout) holder.itemView;
    itemView.setData(item);
  }

  @Override
  protected BaseRecyclerViewAdapter.ThemeViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
    View itemView =
        inflater.inflate(R.layout.item_share_article_imgcover, parent, false);
    return new ShareArticleCoverImageItemViewHolder(itemView);
  }

  public void setSelectedPosition(int position) {
    // Choosing the current row again returns early, so no redundant rebinds happen.
    if (position == selectedPosition) {
      return;
    }

    List<ShareArticleCoverModel> images = getAllItems();
    if (images == null || images.isEmpty() || position > images.size()) {
      return;
    }

    // The old row is cleared and rebound before the new one is set, so at most one model stays
    // flagged. selectedPosition is stored even when the new item is null.
    if (selectedPosition != -1) {
      ShareArticleCoverModel item = getItem(selectedPosition);
      if (item != null) {
        item.setSelected(false);
        notifyItemChanged(selectedPosition);
      }
    }

    ShareArticleCoverModel item = getItem(position);
    if (item != null) {
      item.setSelected(true);
      notifyItemChanged(position);
    }

    selectedPosition = position;
  }
}
