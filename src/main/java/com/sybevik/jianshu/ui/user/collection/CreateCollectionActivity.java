package com.sybevik.jianshu.ui.user.collection;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.sybevik.jianshu.common.base.activity.BaseJianShuActivity;
import com.sybevik.jianshu.common.util.SafeToast;
import com.sybevik.jianshu.core.http.ApiManager;
import com.sybevik.jianshu.core.http.callback.DefaultHttpCallback;
import com.sybevik.jianshu.core.http.models.Collection;
import com.sybevik.jianshu.core.http.models.ForCollectionRequestModel;
import com.sybevik.jianshu.core.http.models.ResponseBean;
import com.sybevik.jianshu.core.http.models.UserRB;
import com.sybevik.jianshu.jsuser.R;
import com.sybevik.jianshu.ui.user.collection.widget.ContributionSettingPopup;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Creates a collection, or edits one when started with a positive collection id. A new collection
 * needs a cover, a name and a description; an edit keeps the old cover unless a new one is picked.
 */
public class CreateCollectionActivity extends BaseJianShuActivity implements View.OnClickListener {
    private static final int REQUEST_IMAGE = 1;
    private static final int REQUEST_EDITOR = 2;
    private static final int REQUEST_LABELS = 3;

    private boolean isEditMode;
    private boolean canContribute = true;
    private boolean auditContribute = true;
    private String tagList = "";
    private String imagePath;
    private Collection loadedCollection;
    private final List<Long> editors = new ArrayList<>();
    private final ArrayList<String> labels = new ArrayList<>();
    private ContributionSettingPopup contributionPopup;

    public static void start(Activity activity, int requestCode) {
        start(activity, requestCode, 0L);
    }

    public static void start(Activity activity, int requestCode, long collectionId) {
        Intent intent = new Intent(activity, CreateCollectionActivity.class);
        intent.putExtra("COLLECTION_ID", collectionId);
        activity.startActivityForResult(intent, requestCode);
    }

    private long getCollectionId() {
        return getIntent().getLongExtra("COLLECTION_ID", 0L);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isEditMode = getCollectionId() > 0;
        setContentViewWithTitlebar(R.layout.activity_create_collection);
        if (titlebarFragment != null) {
            titlebarFragment.setTitle(getString(isEditMode ? R.string.edit_collection : R.string.create_collection));
            TextView submit = titlebarFragment.addTextMenuItemFromRes(R.string.complete, R.id.menu_submission);
            submit.setOnClickListener(this);
        }
        findViewById(R.id.img_collection).setOnClickListener(this);
        findViewById(R.id.action_add_editors).setOnClickListener(this);
        findViewById(R.id.action_add_label).setOnClickListener(this);
        findViewById(R.id.action_tougao_setting).setOnClickListener(this);
        updateContributeText();
        if (isEditMode) {
            loadCollection();
        }
    }

    private void loadCollection() {
        ApiManager.getInstance().getCollection(String.valueOf(getCollectionId()), new DefaultHttpCallback<Collection>() {
            @Override
            public void onSuccess(Collection collection) {
                loadedCollection = collection;
                canContribute = collection.can_contribute;
                auditContribute = collection.audit_contribute;
                tagList = collection.tags == null ? "" : TextUtils.join(",", collection.tags);
                if (collection.tags != null) {
                    labels.addAll(java.util.Arrays.asList(collection.tags));
                }
                updateContributeText();
                ((EditText) findViewById(R.id.edit_name)).setText(collection.title);
                ((EditText) findViewById(R.id.edit_desc)).setText(collection.description);
                if (!TextUtils.isEmpty(collection.image)) {
                    Glide.with(CreateCollectionActivity.this).load(collection.image).into((ImageView) findViewById(R.id.img_collection));
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.img_collection) {
            startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_IMAGE);
        } else if (id == R.id.action_add_editors && isEditMode) {
            CollectionCoEditorsListActivity.startIndependent(this, String.valueOf(getCollectionId()),
                    loadedCollection == null || loadedCollection.owner == null ? 0 : loadedCollection.owner.id);
        } else if (id == R.id.action_add_editors) {
            AddEditorActivity.start(this, REQUEST_EDITOR);
        } else if (id == R.id.action_add_label) {
            CollectionLabelActivity.start(this, labels, REQUEST_LABELS);
        } else if (id == R.id.action_tougao_setting) {
            getContributionPopup().showAtBottom(v);
        } else if (id == R.id.menu_submission) {
            submit();
        }
    }

    private String getInput(int editId) {
        return ((EditText) findViewById(editId)).getText().toString();
    }

    private void submit() {
        // A new collection must have a picked cover; an edit may keep the loaded one.
        if (!isEditMode && imagePath == null || isEditMode && loadedCollection == null) {
            SafeToast.showShort(this, isEditMode ? "请重新设置好专题图片再提交" : "请设置专题图片");
        } else if (getInput(R.id.edit_name).length() == 0) {
            SafeToast.showShort(this, "请填写专题名称");
        } else if (getInput(R.id.edit_desc).length() == 0) {
            SafeToast.showShort(this, "请填写专题描述");
        } else if (isEditMode) {
            ForCollectionRequestModel model = new ForCollectionRequestModel(String.valueOf(getCollectionId()), getInput(R.id.edit_name),
                    getInput(R.id.edit_desc), tagList, canContribute, auditContribute, imagePath);
            ApiManager.getInstance().createCollection(model, new DefaultHttpCallback<Collection>() {
                @Override
                public void onSuccess(Collection collection) {
                    SafeToast.showShort(CreateCollectionActivity.this, "修改专题成功");
                    setResult(RESULT_OK);
                    finish();
                }
            });
        } else {
            ForCollectionRequestModel model = new ForCollectionRequestModel(getInput(R.id.edit_name), getInput(R.id.edit_desc),
                    tagList, canContribute, auditContribute, editors, imagePath);
            ApiManager.getInstance().updateCollectionModel(model, new DefaultHttpCallback<ResponseBean>() {
                @Override
                public void onSuccess(ResponseBean response) {
                    SafeToast.showShort(CreateCollectionActivity.this, "创建专题成功");
                    setResult(RESULT_OK);
                    finish();
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        if (requestCode == REQUEST_IMAGE && data.getData() != null) {
            imagePath = copyToCache(data.getData());
            if (imagePath != null) {
                Glide.with(this).load(new File(imagePath)).into((ImageView) findViewById(R.id.img_collection));
            }
        } else if (requestCode == REQUEST_LABELS) {
            ArrayList<String> received = data.getStringArrayListExtra("KEY_LABELS");
            labels.clear();
            if (received != null) {
                labels.addAll(received);
            }
            tagList = TextUtils.join(",", labels);
        } else if (requestCode == REQUEST_EDITOR) {
            UserRB user = (UserRB) data.getSerializableExtra(AddEditorActivity.KEY_CO_EDITOR);
            if (user != null && !editors.contains(user.id)) {
                editors.add(user.id);
            }
        }
    }

    /** Created once; later shows take the current flags. */
    private ContributionSettingPopup getContributionPopup() {
        if (contributionPopup == null) {
            contributionPopup = new ContributionSettingPopup(this, canContribute, auditContribute);
            contributionPopup.setListener(new ContributionSettingPopup.OnContributionChangeListener() {
                @Override
                public void onAcceptChanged(boolean accept) {
                    canContribute = accept;
                    updateContributeText();
                }

                @Override
                public void onCheckChanged(boolean check) {
                    auditContribute = check;
                    updateContributeText();
                }
            });
        } else {
            contributionPopup.setAcceptContribution(canContribute);
            contributionPopup.setNeedCheck(auditContribute);
        }
        return contributionPopup;
    }

    private void updateContributeText() {
        TextView text = findViewById(R.id.tv_tougao);
        if (canContribute) {
            text.setText(auditContribute ? R.string.contribution_need_check : R.string.contribution_not_need_check);
        } else {
            text.setText(R.string.contribution_not_accept);
        }
    }

    /** The picked image is copied into the cache, since the request sends a file path. */
    private String copyToCache(Uri uri) {
        File file = new File(getCacheDir(), "collection_cover.jpg");
        try (InputStream in = getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int n; in != null && (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return file.getPath();
        } catch (Exception e) {
            return null;
        }
    }
}
