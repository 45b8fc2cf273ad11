/*
 * Backs the serial catalog list. Row 0 is a header that shows the chapter count and the current
 * order, and the rows after it show chapters, each read from the data at the row index minus one.
 * Tapping the header's order switch calls onOrderChanged. That flips the numbering order, saves
 * both order values under the notebook id and asks the fragment's presenter to reload. setNotebook
 * must come before any order change, because saving reads the notebook id. setCurrentPosition
 * supplies the count used by the header and by descending numbering.
 */
package com.sybevik.jianshu.novel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sybevik.jianshu.common.base.adapter.AutoFlipOverRecyclerViewAdapter;
import com.sybevik.jianshu.common.base.adapter.BaseRecyclerViewAdapter;
import com.sybevik.jianshu.common.util.AppPreferences;
import com.sybevik.jianshu.core.http.models.Notebook;
import com.sybevik.jianshu.core.http.models.article.BookRespModel;
import com.sybevik.jianshu.core.http.models.novel.ChapterRespModel;
import com.sybevik.jianshu.core.http.models.pay.NoteExtraInfoModel;
import com.sybevik.jianshu.novel.R;
import com.sybevik.jianshu.novel.fragment.CatalogFragment;
import com.sybevik.jianshu.novel.presenter.CatalogPresenter;
import com.sybevik.jianshu.novel.view.ChapterHeaderItemLayout;
import com.sybevik.jianshu.novel.view.ChapterNormalItemLayout;

/**
 * 连载目录列表Adapter
 */
public class CatalogListAdapter extends AutoFlipOverRecyclerViewAdapter<ChapterRespModel>
        implements ChapterHeaderItemLayout.SwitchOrderListener {

    private final Context context;
    private final LayoutInflater inflater;
    /**
     * Taken from the fragment on the first order change and kept for later ones.
     */
    private CatalogPresenter presenter;
    private ChapterNormalItemLayout.ItemClickListener itemClickListener;
    private Notebook notebook;
    /**
     * Acts as the chapter total: it feeds the header, descending numbering and the choice of row
     * whose divider is hidden.
     */
    private int currentPosition;
    /**
     * Numbering order, "asc" or "desc". It is loaded per notebook and flipped on each switch; any
     * other value leaves chapter numbers untouched.
     */
    private String sortOrder = "asc";

    private final CatalogFragment catalogFragment;
    /**
     * Order handed in by the header and shown there. It is saved next to sortOrder but plays no
     * part in numbering.
     */
    private String displayOrder = "desc";

    public CatalogListAdapter(Context context, CatalogFragment fragment) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        catalogFragment = fragment;
    }

    @Override
    public int getViewType(int position) {
        if (position == 0) {
            return 2;
        }

        return 1;
    }

    @Override
    public int getItemCount() {
        int count;
        // An empty list shows nothing, not even the header. Otherwise two rows are added to the
        // chapter count, so 5 chapters give 7 rows.
        if (getPureItemCount() == 0)
            count = 0;
        else
            count = getPureItemCount() + 2;

        return count;
    }

    @Override
    protected void onBindItemViewHolder(BaseRecyclerViewAdapter.ThemeViewHolder holder, int position) {
        int type = getViewType(position);
        switch (type) {
            case 1:
                // 填充数据
                final ChapterRespModel model = getItem(position - 1);

                // The number is written into the model here, before bind reads it.
                assignChapterNumber(model, position);
                // The divider is set both ways, so a recycled view never keeps the previous row's
                // state.
                if (position == currentPosition) {
                    ((ChapterNormalItemLayout) holder.itemView).hideDivider();
                } else {
                    ((ChapterNormalItemLayout) holder.itemView).showDivider();
                }
                // Pay info needs a notebook, but bind runs either way.
                if (notebook != null) {
                    ((ChapterNormalItemLayout) holder.itemView).setNoteExtroInfo(
                            new NoteExtraInfoModel(model.id, model.getRetail_price(), currentPosition, notebook.id, notebook.isPaid(), notebook.getRetail_price(), notebook.getUserId(), model.getTitle()));
                }

                if (itemClickListener != null) {
                    ((ChapterNormalItemLayout) holder.itemView).setOnItemClickListener(itemClickListener);
                }
                ((ChapterNormalItemLayout) holder.itemView).bind(model, context, "连载", BookRespModel.toBook(notebook));
                break;
            // The header gets the count and order to show, with this adapter as its switch
            // listener.
            case 2:
                ((ChapterHeaderItemLayout) holder.itemView).updateChapterCount(currentPosition, displayOrder);
                ((ChapterHeaderItemLayout) holder.itemView).setSwitchOrderClickListener(this);
                break;
        }
    }

    private void assignChapterNumber(ChapterRespModel entity, int position) {
        if (entity == null) {
            return;
        }

        // Ascending uses the row position itself, since row 1 holds the first chapter. Descending
        // counts down from currentPosition: with currentPosition 10, row 1 gets 10 and row 10 gets
        // 1.
        switch (sortOrder) {
            case "asc":
                entity.setChapterNum(position);
                break;
            case "desc":
                entity.setChapterNum((currentPosition - position) + 1);
                break;
        }
    }

    @Override
    protected ThemeViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 1:
                return new ChapterItemViewHolder(inflater.inflate(R.layout.fragment_chapter_item_normal, parent, false));
            case 2:
                return new ChapterHeaderViewHolder(inflater.inflate(R.layout.fragment_chapter_item_header, parent, false));
        }

        return super.onCreateItemViewHolder(parent, viewType);
    }

    @Override
    public void onOrderChanged(String newOrder) {
        // The numbering order is flipped first, so the value saved is the new one.
        handleSortOrder();
        applySortOrder(newOrder);
    }

    private void handleSortOrder() {
        switch (sortOrder) {
            case "asc":
                sortOrder = "desc";
                break;
            case "desc":
                sortOrder = "asc";
                break;
        }
    }

    public void applySortOrder(String newOrder) {
        displayOrder = newOrder;
        // Both orders are stored per notebook id, which needs setNotebook to have run.
        AppPreferences.saveDefaultCatalogSequence(context, notebook.getNotebook_id(), displayOrder, sortOrder);
        if (catalogFragment != null) {
            // The presenter is fetched lazily, and the reload is skipped when no fragment was
            // given.
            if (presenter == null) {
                presenter = catalogFragment.getPresenter();
            }
            presenter.refresh();
        }
    }

    public String getDisplayOrder() {
        return displayOrder;
    }

    public void loadSortOrder() {
        if (notebook != null) {
            // With nothing stored the order starts ascending; with no notebook the current value
            // is kept.
            sortOrder = AppPreferences.getDefaultCatalogSerialSequence(context, notebook.getNotebook_id(), "asc");
        }
    }

    public void setNotebook(Notebook notebook) {
        this.notebook = notebook;
        loadSortOrder();
    }

    public void setEditable(boolean editable) {
    }

    public void setCurrentPosition(int currentPosition) {
        this.currentPosition = currentPosition;
    }

    public static class ChapterItemViewHolder extends ThemeViewHolder {

        public ChapterItemViewHolder(View itemView) {
            super(itemView);
            ((ChapterNormalItemLayout) itemView).initViews();
        }
    }

    public static class ChapterHeaderViewHolder extends ThemeViewHolder {

        public ChapterHeaderViewHolder(View itemView) {
            super(itemView);
            ((ChapterHeaderItemLayout) itemView).initViews();
        }
    }

    public void setItemClickListener(ChapterNormalItemLayout.ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

}
