/*
 * Fills a chapter list for an article's book with one chapter per row from position 0 and no
 * header. Each bind numbers the chapter by the stored order, flags it as current when its slug
 * matches the article's, and binds it with pay info from the article's book. setArticle must be
 * called before rows are bound or the order is saved, because numbering, slug matching and saving
 * all read the article.
 */
package com.sybevik.jianshu.novel.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.sybevik.jianshu.common.base.adapter.AutoFlipOverRecyclerViewAdapter;
import com.sybevik.jianshu.common.base.adapter.BaseRecyclerViewAdapter;
import com.sybevik.jianshu.common.util.AppPreferences;
import com.sybevik.jianshu.core.http.models.article.ArticleDetailModel;
import com.sybevik.jianshu.core.http.models.novel.ChapterRespModel;
import com.sybevik.jianshu.core.http.models.pay.NoteExtraInfoModel;
import com.sybevik.jianshu.novel.R;
import com.sybevik.jianshu.novel.view.ChapterNormalItemLayout;

public class ChapterWindowListAdapter extends AutoFlipOverRecyclerViewAdapter<ChapterRespModel> {

    private ArticleDetailModel article;
    private String sortOrder = "asc";
    private Context context;
    private LayoutInflater inflater;
    private ChapterNormalItemLayout.ItemClickListener itemClickListener;

    public ChapterWindowListAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getViewType(int position) {
        return 1;
    }

    @Override
    public int getItemCount() {
        int count;
        // One row is added beyond the chapter count when there are chapters; an empty list gives
        // zero rows.
        if (getPureItemCount() == 0)
            count = 0;
        else
            count = getPureItemCount() + 1;

        return count;
    }

    @Override
    protected void onBindItemViewHolder(BaseRecyclerViewAdapter.ThemeViewHolder holder, int position) {
        int type = getViewType(position);
        switch (type) {
            case 1:
                // 填充数据
                final ChapterRespModel model = getItem(position);

                // Rows map one to one onto data, so position 0 is the first chapter.
                assignChapterNumber(model, position);
                markCurrentChapter(model);

                // Only the last chapter row has its divider hidden.
                if (position == getPureItemCount() - 1) {
                    ((ChapterNormalItemLayout) holder.itemView).hideDivider();
                }

                ((ChapterNormalItemLayout) holder.itemView).setOnItemClickListener(itemClickListener);
                // Pay info and bind need the article; without it the row gets only its click
                // listener.
                if (article != null) {
                    ((ChapterNormalItemLayout) holder.itemView).setNoteExtroInfo(
                            new NoteExtraInfoModel(model.id, model.getRetail_price(), article.getBook().getNotes_count(), article.getBook().id, article.getBook().isPaid(), article.getBook().getRetail_price(), article.getAuthorId(), model.getTitle()));
                    ((ChapterNormalItemLayout) holder.itemView).bind(model, context, "连载文章目录", article.getBook());
                }
                break;
        }
    }

    private void assignChapterNumber(ChapterRespModel entity, int position) {
        if (entity == null) {
            return;
        }

        // Ascending counts from 1. Descending counts down from the book's note total, so with 20
        // notes position 0 gets 20 and position 19 gets 1.
        switch (sortOrder) {
            case "asc":
                entity.setChapterNum(position + 1);
                break;

            case "desc":
                entity.setChapterNum(article.getBookNotesCount() - position);
                break;
        }
    }

    private void markCurrentChapter(ChapterRespModel entity) {
        if (entity == null) {
            return;
        }

        String newSlug = entity.getSlug();
        String currentSlug = article.getSlug();

        // TextUtils.equals treats two null slugs as equal, so a chapter and an article that both
        // lack a slug mark the chapter current.
        if (TextUtils.equals(currentSlug, newSlug)) {
            entity.setCurrentChapter(true);
        } else {
            entity.setCurrentChapter(false);
        }
    }

    @Override
    protected ThemeViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 1:
                // Reuses the catalog's chapter holder, which runs initViews on the inflated item.
                return new CatalogListAdapter.ChapterItemViewHolder(inflater.inflate(R.layout.fragment_chapter_item_normal, parent, false));
        }

        return super.onCreateItemViewHolder(parent, viewType);
    }

    public void saveSortOrder(String newOrder) {
        // The stored order is flipped before saving. newOrder goes in as the display order and the
        // flipped value as the numbering order.
        handleSortOrder();
        AppPreferences.saveDefaultCatalogSequence(context, String.valueOf(article.getBook().getNotebook_id()), newOrder, sortOrder);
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

    public void setArticle(ArticleDetailModel article) {
        this.article = article;
        // The numbering order is read per book notebook id and defaults to ascending when nothing
        // is stored.
        sortOrder = AppPreferences.getDefaultCatalogSerialSequence(context, String.valueOf(article.getBook().getNotebook_id()), "asc");
    }

    public void setItemClickListener(ChapterNormalItemLayout.ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

}
