/*
 * Shows and edits the co-editors of a collection in one of three modes chosen by intent extras. In
 * show-list mode the list is read-only and loaded in pages of 10 as the user scrolls. In
 * independent mode it is loaded from the server, and each add or remove is sent there at once.
 * Otherwise the list passed in by start is edited only locally. An "add" menu opens
 * AddEditorActivity under request code 257, and the picked editor is checked for duplicates by id.
 * Pressing back always returns the adapter's current list as RESULT_OK under "EXTRA_CO_EDITOR".
 */
package com.sybevik.jianshu.collection;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.sybevik.jianshu.BaseActivity2;
import com.sybevik.jianshu.JSMainApplication;
import com.sybevik.jianshu.activity.UserCenterActivity;
import com.sybevik.jianshu.api.callback.ApiCallback;
import com.sybevik.jianshu.api.client.ApiClient;
import com.sybevik.jianshu.api.handle.ApiCallHandle;
import com.sybevik.jianshu.collection.adapter.CoEditorAdapter;
import com.sybevik.jianshu.entity.BaseResponData;
import com.sybevik.jianshu.entity.CoEditor;
import com.sybevik.jianshu.util.ToastUtil;
import com.sybevik.jianshu.widget.ListViewLisOnBottom;
import com.sybevik.jianshu.widget.dialogs.MyProgressDialog;
import com.obrovan.haruki.R;

import java.io.Serializable;
import java.util.List;

public class CollectionCoEditorsListActivity extends BaseActivity2 {
    private ListViewLisOnBottom listView;
    private CoEditorAdapter adapter;
    /**
     * Read-only mode from EXTRA_FOR_SHOW_LIST. It also decides whether the add menu is built.
     */
    private boolean showListOnly;
    /**
     * Empty when started through start. That is why removals in that mode change only the adapter.
     */
    private String idOrSlug;
    private boolean independMode;
    private MyProgressDialog progressDialog;
    /**
     * Defaults to -1 when the extra is absent. It is passed to the adapter through configure.
     */
    private long creatorId;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentLayout(R.layout.layout_collection_coeditors_list);
        // initViews must run before readIntent, because readIntent configures and fills the
        // adapter that initViews creates.
        initViews();
        readIntent();
        setupMenu();
    }

    @Override
    public void onBackPressed() {
        // Sets the result before super finishes the activity, so the caller gets the edited list,
        // removals included.
        setResultEditors(adapter.getItems());
        super.onBackPressed();
    }

    private void setupMenu() {
        if (showListOnly) {
            setTitleText(getString(R.string.manager));
        } else if (titleBar != null) {
            TextView tvAdd = titleBar.addTextMenu(R.string.tian_jia, R.id.menu_add);
            tvAdd.setTextColor(getResources().getColor(R.color.green_common));
            tvAdd.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            tvAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 257 is the request code that onActivityResult checks for the picked editor.
                    AddEditorActivity.start(CollectionCoEditorsListActivity.this, 257);
                }
            });
        }
    }

    @Override
    protected void initViews() {
        listView = (ListViewLisOnBottom) findViewById(R.id.coeditors_list);
        adapter = new CoEditorAdapter(this);
        adapter.setOnRemoveListener(new CoEditorAdapter.OnCoEditorRemoveListener() {
            @Override
            public void onRemove(CoEditor coEditor) {
                // Without a collection id, the item is removed from the adapter at once. With one,
                // it is removed only after the server confirms, in removeEditor.
                String collectionIdOrSlug = idOrSlug;
                if (TextUtils.isEmpty(collectionIdOrSlug)) {
                    adapter.removeItem(coEditor);
                } else {
                    removeEditor(collectionIdOrSlug, coEditor);
                }
            }
        });
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CoEditor coEditor = adapter.getCoEditor(position);
                UserCenterActivity.start(CollectionCoEditorsListActivity.this,
                        String.valueOf(coEditor.id));
            }
        });
    }

    private void readIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            showListOnly = intent.getBooleanExtra("EXTRA_FOR_SHOW_LIST", false);
            idOrSlug = intent.getStringExtra("EXTRA_ID_OR_SLUG");
            creatorId = intent.getLongExtra("EXTRA_CREATOR_ID", -1);
            independMode = intent.getBooleanExtra("INDEPEND_MODE", false);
            adapter.configure(showListOnly, creatorId);
            if (showListOnly) {
                // With no id or slug, show-list mode loads nothing and attaches no paging
                // listener.
                if (!TextUtils.isEmpty(idOrSlug)) {
                    loadCoEditors(1);
                    listView.setListenerOnBottom(false, true, this, new ListViewLisOnBottom.OnScrollToBottomListener() {
                        @Override
                        public void toBottom(AbsListView view) {
                            // Later pages use the page number held by the list view. Page 1 is
                            // always loaded first in this branch.
                            loadCoEditors(listView.getPage());
                        }
                    });
                }
            } else {
                if (independMode) {
                    loadCoEditors(1);
                } else {
                    List<CoEditor> coEditors = (List<CoEditor>) intent.getSerializableExtra("EXTRA_CO_EDITOR");
                    if (coEditors != null && coEditors.size() > 0) {
                        adapter.addItems(coEditors);
                    }
                }
            }
        }
    }

    private void showProgress() {
        if (progressDialog == null) {
            progressDialog = new MyProgressDialog(this, false);
        }
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    /**
     * Assumes showProgress already created the dialog. Each caller in this class calls
     * showProgress before it can get here.
     */
    private void hideProgress() {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Only page 1 shows the progress dialog, so scrolling to load more pages does not block the
     * screen.
     */
    private void loadCoEditors(final int page) {
        if (page == 1) {
            showProgress();
        }
        ApiClient.getInstance().getCoEditors(idOrSlug, page, 10, new ApiCallHandle<List<CoEditor>>() {
            @Override
            public void onSuccess(List<CoEditor> model) {
                // Later pages are appended, and the returned count is passed to the list view for
                // its paging state. Page 1 resets the list view and replaces all items.
                if (page > 1) {
                    adapter.addItems(model);
                    listView.setUpTolastPage(model.size());
                    listView.setFinishLoad(true);
                } else {
                    listView.reset();
                    adapter.setItems(model);
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                listView.setFinishLoad(false);
            }


            @Override
            public void onFinish() {
                hideProgress();
            }
        });
    }

    /**
     * Runs after onActivityResult has already added the editor to the adapter. On failure the
     * editor is taken out again, so the list matches the server.
     */
    private void addEditor(String collectionId, final CoEditor newEditor) {
        showProgress();
        ApiClient.getInstance().addCoEditor(collectionId, String.valueOf(newEditor.id), new ApiCallback<BaseResponData>() {
            @Override
            public void onSuccess(BaseResponData model) {
                // UI is touched only while the activity is not finishing. The toasts use the
                // application context, so they show either way.
                if (!isFinishing()) {
                    hideProgress();
                }
                ToastUtil.show(JSMainApplication.getAppContext(), "已成功添加");
            }

            @Override
            public void onFailure(int code, String msg) {
                if (!isFinishing()) {
                    hideProgress();
                    adapter.removeItem(newEditor);
                }
                super.onFailure(code, msg);
                ToastUtil.show(JSMainApplication.getAppContext(), "添加失败");
            }
        });
    }

    /**
     * Unlike addEditor, the item leaves the adapter only on success. A failed removal keeps it in
     * the list.
     */
    private void removeEditor(String collectionIdOrSlug, final CoEditor newEditor) {
        showProgress();
        ApiClient.getInstance().removeCoEditor(collectionIdOrSlug, String.valueOf(newEditor.id), new ApiCallback<BaseResponData>() {
            @Override
            public void onSuccess(BaseResponData model) {
                if (!isFinishing()) {
                    hideProgress();
                    adapter.removeItem(newEditor);
                }
                ToastUtil.show(JSMainApplication.getAppContext(), "已删除");
            }

            @Override
            public void onFailure(int code, String msg) {
                if (!isFinishing()) {
                    hideProgress();
                }
                super.onFailure(code, msg);
                ToastUtil.show(JSMainApplication.getAppContext(), "删除失败");
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results from any other request, and canceled picks, are ignored.
        if (requestCode == 257 && resultCode == Activity.RESULT_OK) {
            CoEditor coEditor = (CoEditor) data.getSerializableExtra("KEY_CO_EDITOR");
            if (coEditor != null) {
                List<CoEditor> allEditors = adapter.getItems();
                boolean exists = false;
                // Membership is compared by id, so the same user picked twice is rejected with a
                // toast and not added.
                if (allEditors != null && allEditors.size() > 0) {
                    long newAddEditorId = coEditor.id;
                    for (CoEditor editor : allEditors) {
                        if (editor.id == newAddEditorId) {
                            exists = true;
                            break;
                        }
                    }
                }

                if (exists) {
                    ToastUtil.show(this, "不可重复添加");
                } else {
                    adapter.addItem(coEditor);
                    // In local mode the new editor exists only in the adapter until back returns
                    // the list.
                    if (independMode) {
                        String collectionIdOrSlug = idOrSlug;
                        addEditor(collectionIdOrSlug, coEditor);
                    }
                }
            }
        }
    }

    /**
     * The cast needs the adapter's list to be Serializable at runtime. The result is only
     * delivered if the caller used startActivityForResult.
     */
    private void setResultEditors(List<CoEditor> coEditors) {
        Intent data = new Intent();
        data.putExtra("EXTRA_CO_EDITOR", (Serializable) coEditors);
        setResult(Activity.RESULT_OK, data);
    }

    /**
     * Local-edit mode: no id or slug is passed, so adds and removes stay in the adapter and come
     * back through the result.
     */
    public static void start(Activity activity,
                             List<CoEditor> coEditors,
                             int requestCode) {
        Intent i = new Intent(activity, CollectionCoEditorsListActivity.class);
        i.putExtra("EXTRA_CO_EDITOR", (Serializable) coEditors);
        activity.startActivityForResult(i, requestCode);
    }

    /**
     * Started without a request code, so the list set as the result on back has no receiver.
     */
    public static void startIndependent(Context context,
                                        String collectionIdOrSlug,
                                        long creatorId) {
        Intent i = new Intent(context, CollectionCoEditorsListActivity.class);
        i.putExtra("EXTRA_ID_OR_SLUG", collectionIdOrSlug);
        i.putExtra("INDEPEND_MODE", true);
        i.putExtra("EXTRA_CREATOR_ID", creatorId);
        context.startActivity(i);
    }

    public static void startForShowList(Activity activity,
                                        boolean isOnlyShow,
                                        String idOrSlug,
                                        long creatorId) {
        Intent i = new Intent(activity, CollectionCoEditorsListActivity.class);
        // readIntent takes the show-list branch only when isOnlyShow is true; otherwise
        // INDEPEND_MODE is set so the list is loaded and adds reach the server through addEditor.
        i.putExtra("EXTRA_FOR_SHOW_LIST", isOnlyShow);
        i.putExtra("INDEPEND_MODE", !isOnlyShow);
        i.putExtra("EXTRA_ID_OR_SLUG", idOrSlug);
        i.putExtra("EXTRA_CREATOR_ID", creatorId);
        activity.startActivity(i);
    }
}
