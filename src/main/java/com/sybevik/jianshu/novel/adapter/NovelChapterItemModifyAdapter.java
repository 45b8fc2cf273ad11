/*
 * Backs a chapter list that can be reordered by drag and trimmed by swipe, with a header at
 * position 0 and chapter i at position i + 1. The touch helper calls onItemMove and onItemDismiss
 * with adapter positions, which are shifted down by one to reach the chapter list, so the list
 * kept here follows what is shown. getChapters hands out that same list, so a caller reads the
 * order after edits. Deletions by id go through deleteChapter, which notifies the registered
 * listener.
 */
package com.sybevik.jianshu.novel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.sybevik.jianshu.common.util.SafeToast;
import com.sybevik.jianshu.common.view.dragrecyclerviewhelper.ItemTouchAdapter;
import com.sybevik.jianshu.common.view.dragrecyclerviewhelper.OnStartDragListener;
import com.sybevik.jianshu.core.http.models.novel.ChapterRespModel;
import com.sybevik.jianshu.novel.R;
import com.sybevik.jianshu.novel.view.NovelEditChapterItemLayout;
import com.sybevik.jianshu.novel.view.NovelEditChaptersHeaderLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 章节排序 和 添加章节的Adapter
 */

public class NovelChapterItemModifyAdapter extends RecyclerView.Adapter implements ItemTouchAdapter {
    private final Context mContext;
    private final LayoutInflater mLayoutInflater;
    private final OnStartDragListener dragHelper;
    private ChapterDeleteListener listener;

    /**
     * Holds chapters only; the header is not in this list.
     */
    private List<ChapterRespModel> chapters = new ArrayList<>();

    public NovelChapterItemModifyAdapter(OnStartDragListener helper, Context context) {
        this.mContext = context;
        this.mLayoutInflater = LayoutInflater.from(context);
        this.dragHelper = helper;
    }

    @Override
    public int getItemCount() {
        // One extra row for the header, so an empty list still shows it.
        return chapters.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return 101;
        }
        return 102;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int type = getItemViewType(position);
        switch (type) {
            case 101:// 目录上面的条目
                NovelEditChaptersHeaderLayout headerLayout = (NovelEditChaptersHeaderLayout) holder.itemView;
                // The header layout's release runs on every bind.
                headerLayout.release();
                break;
            case 102:// 目录列表
                // Chapter rows are offset by one for the header.
                final ChapterRespModel chapter = chapters.get(position - 1);
                ((NovelEditChapterItemLayout) holder.itemView).bind(chapter, dragHelper, holder, this);
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 101:
                return new NovelEditChaptersHeaderHolder(mLayoutInflater.inflate(R.layout.activity_novel_item_chapterheader, parent, false));
            case 102:
                return new NovelEditChapterItemHolder(mLayoutInflater.inflate(R.layout.activity_novel_item_chapteritem, parent, false));
        }
        // Unknown view types give no holder.
        return null;
    }

    @Override
    public void onItemDismiss(int position) {
        // The header row is no chapter; a swipe on it only puts it back.
        if (position < 1) {
            notifyItemChanged(0);
            return;
        }
        // The chapter index is one less than the adapter position.
        chapters.remove(position - 1);
        notifyItemRemoved(position);
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        //交换list和adapter中的item
        Collections.swap(chapters, fromPosition - 1, toPosition - 1);
        // Both positions are shifted by one for the header, so moving row 3 to row 2 swaps
        // chapters 2 and 1. Returning true accepts the move.
        notifyItemMoved(fromPosition, toPosition);
        return true;
    }

    public static class NovelEditChaptersHeaderHolder extends RecyclerView.ViewHolder {
        public NovelEditChaptersHeaderHolder(View itemview) {
            super(itemview);
            ((NovelEditChaptersHeaderLayout) itemview).initViews();
        }
    }

    public static class NovelEditChapterItemHolder extends RecyclerView.ViewHolder {
        public NovelEditChapterItemHolder(View itemview) {
            super(itemview);
            ((NovelEditChapterItemLayout) itemview).initViews();
        }
    }

    public List<ChapterRespModel> getChapters() {
        return chapters;
    }

    public void addItems(List<ChapterRespModel> items) {
        // A null or empty argument keeps the old chapters but still redraws.
        if (items != null && !items.isEmpty()) {
            chapters.clear();
            chapters.addAll(items);
        }
        notifyDataSetChanged();
    }

    public void deleteChapter(long chapterId) {
        /** 更新列表 */
        boolean result = removeChapterById(chapterId);
        // On a match the list is redrawn, a toast is shown and the listener is told, so a listener
        // must be set before a chapter is deleted.
        if (result) {
            notifyDataSetChanged();
            SafeToast.showToast(mContext, "删除文章成功", 0);
            listener.onChapterDeleted();
        }
    }

    public boolean removeChapterById(long chapterId) {
        if (chapters != null) {
            // Only the first chapter with the id is removed. False means none matched and nothing
            // changed.
            for (int i = 0; i < chapters.size(); i++) {
                ChapterRespModel entity = chapters.get(i);
                if (entity.id == chapterId) {
                    chapters.remove(entity);
                    return true;
                }
            }
        }
        return false;
    }

    public void setListener(ChapterDeleteListener listener) {
        this.listener = listener;
    }

    public interface ChapterDeleteListener {
        void onChapterDeleted();
    }
}
