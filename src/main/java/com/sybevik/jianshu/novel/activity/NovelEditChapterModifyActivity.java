/*
 * Screen for reordering and deleting a notebook's chapters. The presenter loads the chapter list
 * into a draggable adapter. The drag handle is wired through ItemTouchHelper, and deletions come
 * back through ChapterDeleteListener. Confirm asks the presenter to save the order and shows a
 * progress indicator, and onSaveSuccess then closes the screen. On exit, the saved and deleted
 * flags become the two boolean extras that NovelAuthorEditActivity reads under request code 1001.
 */
package com.sybevik.jianshu.novel.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sybevik.jianshu.common.base.activity.BaseJianShuActivity;
import com.sybevik.jianshu.common.view.dragrecyclerviewhelper.OnStartDragListener;
import com.sybevik.jianshu.common.view.dragrecyclerviewhelper.SimpleItemTouchHelperCallback;
import com.sybevik.jianshu.core.http.models.Notebook;
import com.sybevik.jianshu.core.http.models.novel.ChapterRespModel;
import com.sybevik.jianshu.novel.R;
import com.sybevik.jianshu.novel.adapter.NovelChapterItemModifyAdapter;
import com.sybevik.jianshu.novel.presenter.NovelChapterModifyPresenter;
import com.sybevik.jianshu.novel.presenter.ipresenter.INovelChapterPresenter;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.List;

import jianshu.foundation.util.ParseUtil2;

public class NovelEditChapterModifyActivity extends BaseJianShuActivity implements
  View.OnClickListener, OnStartDragListener, INovelChapterPresenter<List<ChapterRespModel>>,
  NovelChapterItemModifyAdapter.ChapterDeleteListener {

  private Notebook notebook;
  private ItemTouchHelper itemTouchHelper;
  private RecyclerView recyclerView;
  private NovelChapterModifyPresenter presenter;
  private NovelChapterItemModifyAdapter adapter;
  // 删除了章节
  private boolean chapterDeleted = false;
  // 是否对连载进行了编辑
  private boolean saved = false;

  public static void start(Activity activity, Notebook notebook) {
    Intent intent = new Intent(activity, NovelEditChapterModifyActivity.class);
    intent.putExtra("NOVEL_MODEL", notebook);
    // The fixed request code 1001 is the one NovelAuthorEditActivity tests for in
    // onActivityResult.
    activity.startActivityForResult(intent, 1001);
  }

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_novel_chapter_modify);
    getDataFromIntent();
    // The order matters. initView looks up the RecyclerView that setupRecyclerView configures, and
    // the presenter is built with the adapter, so it must come after it.
    initView();
    setupRecyclerView();
    setupPresenter();
  }

  @Override
  protected int getReplaceableViewId() {
    // Hands the base activity the id of the chapter list view.
    return R.id.novel_chapter_modify_recycle;
  }

  private void getDataFromIntent() {
    notebook = (Notebook) getIntent().getSerializableExtra("NOVEL_MODEL");
    if (notebook == null) {
      finish();
    }
  }

  /**
   * 如果章节改变了，则设置一个结果
   */
  private void exitWithResult() {
    // No result is set unless a save succeeded or a chapter was deleted. Each flag is added only
    // when true, and the caller treats a missing extra as false.
    if (saved || chapterDeleted) {
      Intent data = new Intent();
      if (chapterDeleted) {
        data.putExtra("KEY_RESULT_PARAMS_DELETE", true);
      }
      if (saved) {
        data.putExtra("KEY_RESULT_PARAMS_MODIFY", true);
      }
      setResult(RESULT_OK, data);
    }
    finish();
  }

  private void setupRecyclerView() {
    if (adapter == null) {
      // The adapter receives this activity both as context and as the drag-start listener, which
      // ends in onStartDrag.
      adapter = new NovelChapterItemModifyAdapter(this, this);
      adapter.setListener(this);
    }
    recyclerView.setHasFixedSize(true);
    recyclerView.setLayoutManager(new LinearLayoutManager(this));
    recyclerView.setAdapter(adapter);
    // The touch callback wraps the same adapter, so drag moves act on the list the presenter
    // fills.
    ItemTouchHelper.Callback callback = new SimpleItemTouchHelperCallback(adapter);
    if (itemTouchHelper == null) {
      itemTouchHelper = new ItemTouchHelper(callback);
    }
    itemTouchHelper.attachToRecyclerView(recyclerView);
  }

  private void setupPresenter() {
    if (presenter == null) {
      presenter = new NovelChapterModifyPresenter(this, adapter);
    }
    // Loading starts only when the notebook id string parses to a nonzero number.
    if (notebook != null && ParseUtil2.parseLongOrDefault(notebook.getNotebook_id()) != 0) {
      presenter.loadLatestChapter(ParseUtil2.parseLongOrDefault(notebook.getNotebook_id()));
    }
  }

  @Override
  public void onDataStart() {

  }

  @Override
  public void onGetDataSuccessed(List<ChapterRespModel> chapterRespModels, boolean isFinalData) {
    // Each delivered batch is appended, and isFinalData does not change how it is handled.
    if (adapter != null) adapter.addItems(chapterRespModels);
  }

  @Override
  public void onDataEmpty() {

  }

  @Override
  public void onGetDataCompleted() {

  }

  @Override
  public void onGetDataFailed() {
    showFailedView();
  }

  @Override
  public void onSaveSuccess() {
    // The flag is set before exitWithResult so the returned data carries
    // "KEY_RESULT_PARAMS_MODIFY". The progress shown in onClick is dismissed afterwards.
    saved = true;
    exitWithResult();
    dismissLargeProgress();
  }

  @Override
  protected void onRetryClicked() {
    // Retry reloads using the notebook's numeric id field when it is nonzero.
    if (presenter != null && notebook.id != 0) {
      presenter.loadLatestChapter(notebook.id);
    }
  }

  @Override
  public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
    itemTouchHelper.startDrag(viewHolder);
  }

  @Override
  protected void initView() {
    findViewById(R.id.iv_nav).setOnClickListener(this);

    ((TextView) findViewById(R.id.toolbar_tv)).setText("调整编辑器内文章顺序");
    TextView textView = (TextView) findViewById(R.id.toolbar_add);
    textView.setVisibility(View.VISIBLE);
    textView.setText("确定");
    textView.setTextColor(getResources().getColor(R.color.red_ea6f5a));
    textView.setOnClickListener(this);
    Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
    getSupportActionBar().setDisplayHomeAsUpEnabled(false);

    recyclerView = (RecyclerView) findViewById(R.id.novel_chapter_modify_recycle);
  }

  @Override
  @SensorsDataInstrumented
  public void onClick(View v) {
    int id = v.getId();
    if (id == R.id.iv_nav) {
      exitWithResult();
    } else if (id == R.id.toolbar_add && presenter != null && !TextUtils.isEmpty(notebook.getNotebook_id())) {
      presenter.saveChapterOrder(notebook.getNotebook_id());
      showLargeProgress();
    }
    SensorsDataAutoTrackHelper.trackViewOnClick(v);
  }

  @Override
  public void onChapterDeleted() {
    // Recorded so that even leaving through the nav icon without saving reports the deletion to
    // the caller.
    chapterDeleted = true;
  }
}
