/*
 * Backs the list of bottom theme choices. setThemes flags the theme at DEFAULT_INDEX as selected
 * and hands the caller's own list to the base adapter. selectPosition later moves the single
 * selection, clearing the previous model's flag and rebinding both rows. Each row view is
 * configured with itemStyle once, when its holder is created, so setItemStyle only affects holders
 * created after the call.
 */
package com.obrovan.wireless.articleV2.share.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sybevik.jianshu.common.base.adapter.AutoFlipOverRecyclerViewAdapter;
import com.sybevik.jianshu.common.base.adapter.BaseRecyclerViewAdapter;
import com.sybevik.jianshu.core.http.models.ShareTemplateRespModel.ShareArticleBottomThemeModel;
import com.obrovan.article.R;
import com.obrovan.wireless.articleV2.share.view.ShareArticleSelectionItemLayout;

import java.util.List;

public class ShareArticleSelectionAdapter extends AutoFlipOverRecyclerViewAdapter<ShareArticleBottomThemeModel> {

  private final Context context;
  private final LayoutInflater inflater;
  private int DEFAULT_INDEX = 0;
  private int selectedPosition = -1;
  /**
   * Style code passed unchanged to each row's bindViews. It stays 1001 until setItemStyle changes
   * it.
   */
  private int itemStyle = 1001;

  /**
   * Non-static inner class, so its constructor reads the adapter's itemStyle as it is at creation
   * time.
   */
  public class ShareArticleSelectionItemViewHolder extends BaseRecyclerViewAdapter.ThemeViewHolder {
    public ShareArticleSelectionItemViewHolder(View itemView) {
      super(itemView);
      ShareArticleSelectionItemLayout layout = ((ShareArticleSelectionItemLayout) itemView);
      layout.bindViews(itemStyle);
    }
  }

  public ShareArticleSelectionAdapter(Context context) {
    this.context = context;
    this.inflater = LayoutInflater.from(context);
  }

  public void setItemStyle(int style) {
    itemStyle = style;
  }

  public void setThemes(List<ShareArticleBottomThemeModel> themes) {
    // An empty list throws IndexOutOfBoundsException here. The list is not copied, so the caller's
    // own first model gets flagged.
    ShareArticleBottomThemeModel first = themes.get(DEFAULT_INDEX);
    if (first != null) {
      first.setSelected(true);
      selectedPosition = DEFAULT_INDEX;
    }
    super.setItems(themes, 2);
  }

  @Override
  protected void onBindItemViewHolder(BaseRecyclerViewAdapter.ThemeViewHolder holder, int position) {
    super.onBindItemViewHolder(holder, position);
    ShareArticleBottomThemeModel item = getItem(position);
    // The cast relies on the root of item_share_article_bottom being a
    // ShareArticleSelectionItemLayout.
    ShareArticleSelectionItemLayout itemView = (ShareArticleSelectionItemLayout) holder.itemView;
    itemView.setData(item);
  }

  @Override
  protected BaseRecyclerViewAdapter.ThemeViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
    View itemView = inflater.inflate(R.layout.item_share_article_bottom, parent, false);
    return new ShareArticleSelectionItemViewHolder(itemView);
  }

  public void selectPosition(int position) {
    if (position == selectedPosition) {
      return;
    }
    List<ShareArticleBottomThemeModel> themes = getAllItems();
    // With no items nothing changes. Otherwise the old row is cleared before the new one is set,
    // keeping a single flagged model.
    if (themes == null || themes.isEmpty() || position > themes.size()) {
      return;
    }
    if (selectedPosition != -1) {
      ShareArticleBottomThemeModel prev = getItem(selectedPosition);
      if (prev != null) {
        prev.setSelected(false);
        notifyItemChanged(selectedPosition);
      }
    }
    ShareArticleBottomThemeModel current = getItem(position);
    if (current != null) {
      current.setSelected(true);
      notifyItemChanged(position);
    }
    // Stored even when getItem returned null, so the next call compares against this index.
    selectedPosition = position;
  }
}
