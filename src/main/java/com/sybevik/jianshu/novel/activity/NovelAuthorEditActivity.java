/*
 * Screen where an author edits a serialized notebook. It shows the notebook's chapters through
 * NovelChapterEditAdapter and collects results from child screens that change the cover, name or
 * intro, or that reorder or delete chapters. Each returning child sets a change flag. On back or
 * the nav icon, exitWithResult reports RESULT_OK to the launching activity if any flag is set or
 * the adapter's order direction differs from the original.
 */
package com.sybevik.jianshu.novel.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sybevik.jianshu.common.base.activity.BaseJianShuActivity;
import com.sybevik.jianshu.common.util.SafeToast;
import com.sybevik.jianshu.common.util.UriUtil;
import com.sybevik.jianshu.core.http.models.Notebook;
import com.sybevik.jianshu.novel.R;
import com.sybevik.jianshu.novel.adapter.NovelChapterEditAdapter;
import com.obrovan.jshulib.imagepicker.AlbumManager;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

/**
 * 连载编辑界面
 */
public class NovelAuthorEditActivity extends BaseJianShuActivity implements View.OnClickListener {

  private RecyclerView recyclerView;
  private NovelChapterEditAdapter adapter;
  private Notebook notebook;
  /**
   * This is the notebook's order direction at launch. It is compared with the adapter's current
   * value on exit to tell whether the order was flipped.
   */
  private boolean seqDesc;
  // 是否对连载进行了编辑
  private boolean modified = false;
  // 连载介绍是否改变
  private boolean introChanged = false;
  // 连载名称是否改变
  private boolean nameChanged = false;
  // 连载封面是否更换
  private boolean coverChanged = false;
  // 删除了章节
  private boolean chapterDeleted = false;

  /**
   * The notebook travels as a Serializable extra under "NOVEL_MODEL", and the caller picks the
   * request code it will see in onActivityResult.
   */
  public static void start(Activity activity, Notebook notebook, int requestCode) {
    Intent intent = new Intent(activity, NovelAuthorEditActivity.class);
    intent.putExtra("NOVEL_MODEL", notebook);
    activity.startActivityForResult(intent, requestCode);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_novel_edit);
    // The notebook must be read before initView, because the adapter is given the notebook there.
    getDataFromIntent();
    initView();
  }

  private void getDataFromIntent() {
    notebook = (Notebook) getIntent().getSerializableExtra("NOVEL_MODEL");
    if (notebook == null) {
      finish();
    }
    seqDesc = notebook.isSeq_desc();
  }

  @Override
  protected void initView() {
    findViewById(R.id.iv_nav).setOnClickListener(this);

    ((TextView) findViewById(R.id.toolbar_tv)).setText("编辑连载");
    Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
    getSupportActionBar().setDisplayHomeAsUpEnabled(false);

    recyclerView = (RecyclerView) findViewById(R.id.novel_edit_recycle);

    if (adapter == null) {
      adapter = new NovelChapterEditAdapter(this);
      adapter.setNotebook(notebook);
    }

    recyclerView.setHasFixedSize(true);
    recyclerView.setLayoutManager(new LinearLayoutManager(this));
    recyclerView.setAdapter(adapter);
  }

  public void exitWithResult() {
    // With no change, no result is set, so the caller receives the default cancelled result. The
    // flags are only ever set to true, so one change in the session is enough.
    if (adapter.isSeqDesc() != seqDesc || modified || nameChanged || introChanged || coverChanged || chapterDeleted) {
      setResult(RESULT_OK);
    }
    finish();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (requestCode == AlbumManager.REQUEST_CODE_PICK_IMAGE) {
      // 更换封面
      if (resultCode == RESULT_OK) {
        // The cover is accepted only if the returned Uri resolves to a non-empty file path and the
        // adapter exists. Otherwise a failure toast is shown and no flag is set.
        Uri uri = data.getParcelableExtra("resultImage");
        if (uri == null || TextUtils.isEmpty(UriUtil.Companion.getFilePathFromUri(uri)) || adapter == null) {
          SafeToast.showShort(this, "获取图片失败");
          return;
        }
        adapter.setCoverUri(uri);
        coverChanged = true;
      }
    } else if (requestCode == 2206) {
      // 编辑连载名称
      if (resultCode == RESULT_OK && adapter != null) {
        // Request codes 2206 and 2207 pair with the "KEY_NOVEL_EDIT_NAME" and
        // "KEY_NOVEL_EDIT_INTRO" extras that NovelAuthorTextEditActivity returns for edit types 1
        // and 2.
        String name = data.getStringExtra("KEY_NOVEL_EDIT_NAME");
        // The name goes both into the held Notebook and into the adapter's header, so later
        // screens launched with this notebook see the new value.
        notebook.setName(name);
        adapter.setTitle(name);
        nameChanged = true;
      }
    } else if (requestCode == 2207) {
      // 编辑连载介绍
      if (resultCode == RESULT_OK && adapter != null) {
        String intro = data.getStringExtra("KEY_NOVEL_EDIT_INTRO");
        notebook.setIntro(intro);
        adapter.setDescription(intro);
        introChanged = true;
      }

    } else if (requestCode == 1001 && resultCode == RESULT_OK) {
      // 调整章节顺序界面返回的结果
      boolean isNotebookDeleted = data.getBooleanExtra("KEY_RESULT_PARAMS_DELETE", false);
      // Request code 1001 is the one NovelEditChapterModifyActivity.start uses. Its two extras map
      // onto chapterDeleted and modified, and an extra that is absent leaves its flag as it was.
      boolean isModified = data.getBooleanExtra("KEY_RESULT_PARAMS_MODIFY", false);
      if (isNotebookDeleted) {
        chapterDeleted = true;
      }
      if (isModified) {
        modified = true;
      }
    }
  }

  @Override
  public void onBackPressed() {
    exitWithResult();
  }

  @Override
  @SensorsDataInstrumented
  public void onClick(View v) {
    if (v.getId() == R.id.iv_nav) {
      exitWithResult();
    }
    SensorsDataAutoTrackHelper.trackViewOnClick(v);
  }
}
