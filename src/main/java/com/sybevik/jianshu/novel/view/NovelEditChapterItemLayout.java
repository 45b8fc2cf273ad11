/*
 * Row of the chapter reorder-and-delete list. After inflation initViews finds the drag handle,
 * title and delete icon. bind then links the handle to the drag helper and sets up the delete
 * icon. A tap on delete goes through DeleteClickListener and DeleteDialogCallback and comes back
 * to deleteChapter, which sends the request and, on success, tells the adapter to drop the
 * chapter.
 */
package com.sybevik.jianshu.novel.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.view.MotionEventCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.sybevik.jianshu.common.view.dragrecyclerviewhelper.OnStartDragListener;
import com.sybevik.jianshu.core.http.ApiManager;
import com.sybevik.jianshu.core.http.callback.DefaultHttpCallback;
import com.sybevik.jianshu.core.http.models.ResponseBean;
import com.sybevik.jianshu.core.http.models.novel.ChapterRespModel;
import com.sybevik.jianshu.novel.R;
import com.sybevik.jianshu.novel.adapter.NovelChapterItemModifyAdapter;

public class NovelEditChapterItemLayout extends LinearLayout {

    /**
     * Package access lets DeleteClickListener use it as the bus context.
     */
    final Context context;
    private TextView titleView;
    private ImageView deleteView;
    private ImageView dragHandle;
    /**
     * Stored by bind so the delete request can later update the list.
     */
    private NovelChapterItemModifyAdapter adapter;

    public NovelEditChapterItemLayout(Context context) {
        this(context, null);
    }

    public NovelEditChapterItemLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NovelEditChapterItemLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    public void initViews() {
        dragHandle = (ImageView) findViewById(R.id.novel_setting_normal_drag);
        titleView = (TextView) findViewById(R.id.novel_setting_normal_title);
        deleteView = (ImageView) findViewById(R.id.novel_setting_normal_delete);
    }

    public void bind(ChapterRespModel model, final OnStartDragListener dragListener, final RecyclerView.ViewHolder holder, NovelChapterItemModifyAdapter adapter) {
        if (model == null) {
            return;
        }
        this.adapter = adapter;
        // Dragging starts as soon as a finger touches the handle. Returning false leaves the event
        // unconsumed.
        dragHandle.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_DOWN) {
                    dragListener.onStartDrag(holder);
                }
                return false;
            }
        });
        String title = model.getTitle();
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
        final long chapterId = model.id;
        // An id of 0 gets no delete action, and any listener from a reused row is cleared.
        if (0L != chapterId) {
            deleteView.setOnClickListener(new DeleteClickListener(this, chapterId, title));
        } else {
            deleteView.setOnClickListener(null);
        }
    }

    /**
     * The chapter id is sent as text. The adapter drops the chapter only on success, so a failed
     * request leaves the list unchanged.
     */
    final void deleteChapter(final long chapterId) {
        ApiManager.getResponseBean(String.valueOf(chapterId), new DefaultHttpCallback<ResponseBean>() {
            @Override
            public void onSuccess(ResponseBean bean) {
                if (NovelEditChapterItemLayout.this.adapter != null) {
                    NovelEditChapterItemLayout.this.adapter.deleteChapter(chapterId);
                }
            }
        });
    }
}
