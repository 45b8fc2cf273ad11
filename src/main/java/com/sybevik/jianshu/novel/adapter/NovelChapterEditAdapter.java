/*
 * Shows a fixed three-row form for creating or editing a notebook: an info row, an order switch
 * row and a chapter-edit row. The host passes edits in through setCoverUri, setTitle and
 * setDescription. Each of these records which field changed and redraws every row, so the info row
 * receives the new value. The switch row reports order changes back through onSeqDescChanged, and
 * the host reads the result with isSeqDesc.
 */
package com.sybevik.jianshu.novel.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.sybevik.jianshu.core.http.models.Notebook;
import com.sybevik.jianshu.novel.R;
import com.sybevik.jianshu.novel.view.NovelEditChapterEditItemLayout;
import com.sybevik.jianshu.novel.view.NovelEditInfoLayout;
import com.sybevik.jianshu.novel.view.NovelEditSwitchLayout;

/**
 * 新建/编辑 文集首次排版
 */

public class NovelChapterEditAdapter extends RecyclerView.Adapter implements NovelEditSwitchLayout.OnNovelSwitchListener {
    private final Context mContext;
    private final LayoutInflater mLayoutInflater;
    private Notebook notebook;
    private Uri coverUri;
    private String title;
    private String description;
    /**
     * Descending-order flag, first taken from the notebook and then from the switch row.
     */
    private boolean seqDesc;
    /**
     * Code of the field edited last; -1 means no edit yet.
     */
    private int selectedPosition = -1;

    public NovelChapterEditAdapter(Context context) {
        this.mContext = context;
        this.mLayoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        // The row count is fixed at three, whatever the notebook holds.
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position has its own type. Positions past 2 get -1, and onCreateViewHolder answers
        // that with null.
        switch (position) {
            case 0:
                return 101;
            case 1:
                return 102;
            case 2:
                return 103;
            default:
                break;
        }
        return -1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            // The info row gets the notebook, every pending edit and the last-edited code, with
            // this adapter passed along.
            case 101:
                ((NovelEditInfoLayout) holder.itemView).setData(notebook);
                ((NovelEditInfoLayout) holder.itemView).handleEditResult(coverUri, title, description, selectedPosition, this);
                break;
            case 102:
                ((NovelEditSwitchLayout) holder.itemView).setData(notebook);
                ((NovelEditSwitchLayout) holder.itemView).setOnNovelSwitherListener(this);
                break;
            case 103:
                // This row is filled through a static setData on the layout class, not through the
                // holder's view.
                NovelEditChapterEditItemLayout.setData(notebook);
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 101:
                return new NovelEditInfoHolder(mLayoutInflater.inflate(R.layout.activity_novel_item_novelinfo, parent, false));
            case 102:
                return new NovelEditSwitchHolder(mLayoutInflater.inflate(R.layout.activity_novel_item_switch, parent, false));
            case 103:
                return new NovelEditChapterEditItemHolder(mLayoutInflater.inflate(R.layout.activity_novel_item_eidt_chapteritem, parent, false));
        }

        return null;
    }

    public void setCoverUri(Uri uri) {
        coverUri = uri;
        // Each setter stores its value and then a separate code for its field, which triggers a
        // full redraw.
        setSelectedPosition(201);
    }

    public void setTitle(String title) {
        this.title = title;
        setSelectedPosition(202);
    }

    public void setDescription(String description) {
        this.description = description;
        setSelectedPosition(203);
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        // Setting -1 only clears the code and skips the redraw.
        if (-1 != selectedPosition) {
            notifyDataSetChanged();
        }
    }

    @Override
    public void onSeqDescChanged(boolean isDesc) {
        seqDesc = isDesc;
    }

    public boolean isSeqDesc() {
        return seqDesc;
    }

    public void setNotebook(Notebook notebook) {
        this.notebook = notebook;
        // A null notebook leaves the current flag unchanged.
        if (null != notebook) {
            seqDesc = notebook.isSeq_desc();
        }
    }

    public static class NovelEditInfoHolder extends RecyclerView.ViewHolder {
        public NovelEditInfoHolder(View itemview) {
            super(itemview);
            ((NovelEditInfoLayout) itemview).initViews();
        }
    }

    public static class NovelEditSwitchHolder extends RecyclerView.ViewHolder {

        public NovelEditSwitchHolder(View itemview) {
            super(itemview);
            ((NovelEditSwitchLayout) itemview).initViews();
        }
    }

    public static class NovelEditChapterEditItemHolder extends RecyclerView.ViewHolder {

        public NovelEditChapterEditItemHolder(View itemview) {
            super(itemview);
            ((NovelEditChapterEditItemLayout) itemview).initViews();
        }
    }


}
