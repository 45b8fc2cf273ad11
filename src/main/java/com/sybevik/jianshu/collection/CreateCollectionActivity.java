/*
 * Lets the user create a new collection or, when started with a positive COLLECTION_ID extra, edit
 * an existing one. In edit mode onCreate fetches the collection through ApiClient and
 * bindCollection copies it into the image, name, description and contribution views. The image
 * picker, co-editor list and label screens are started for results under request codes 8, 4 and 6,
 * and onActivityResult folds their answers back into the fields. submit validates the form, then
 * createCollection (POST) or updateCollection (PUT) sends a multipart body that buildRequestBody
 * assembles from the current views and fields, finishing with RESULT_OK on success.
 */
package com.sybevik.jianshu.collection;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.a.a.h.b.j;
import com.a.a.h.d;
import com.a.a.i_2;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.sybevik.jianshu.BaseActivity2;
import com.sybevik.jianshu.api.callback.ApiCallback;
import com.sybevik.jianshu.api.client.ApiClient;
import com.sybevik.jianshu.entity.BaseResponData;
import com.sybevik.jianshu.entity.CoEditor;
import com.sybevik.jianshu.entity.Collection;
import com.sybevik.jianshu.network.ApiErrorListener;
import com.sybevik.jianshu.network.ApiRequest;
import com.sybevik.jianshu.ui.imagepicker.ImagePickerActivity;
import com.sybevik.jianshu.util.ApiUrls;
import com.sybevik.jianshu.util.Analytics;
import com.sybevik.jianshu.util.KeyboardUtils;
import com.sybevik.jianshu.util.LogUtil;
import com.sybevik.jianshu.util.ToastUtil;
import com.sybevik.jianshu.util.VolleyHelper;
import com.sybevik.jianshu.view.dialog.ConfirmDialog;
import com.sybevik.jianshu.view.rounded_imageview.RoundedImageView;
import com.sybevik.jianshu.widget.TitlebarFragment;
import com.sybevik.jianshu.widget.dialogs.MyProgressDialog;
import com.google.gson.Gson;
import com.obrovan.haruki.R;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.entity.ContentType;
import cz.msebera.android.httpclient.entity.mime.MultipartEntityBuilder;
import cz.msebera.android.httpclient.entity.mime.content.ByteArrayBody;
import cz.msebera.android.httpclient.entity.mime.content.StringBody;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

public class CreateCollectionActivity extends BaseActivity2 implements View.OnClickListener {

    private static final String TAG = CreateCollectionActivity.class.getSimpleName();
    /**
     * Set only in onCreate when the collection id is above zero; it picks PUT over POST, drops the
     * editors parts from the body and skips the abort dialog on back.
     */
    private boolean isEditMode = false;
    /**
     * Both contribution flags default to true for a new collection; in edit mode bindCollection
     * overwrites them with the server values, and they are sent as the "can_contribute" and
     * "audit_contribute" parts.
     */
    private boolean canContribute = true;
    private boolean auditContribute = true;
    private CollectionSettingsWindow settingsWindow;
    private TextView tvContribute;
    /**
     * Becomes true only after the image picker returns a URI; submit in create mode needs it, and
     * hasUnsavedChanges counts it as an edit.
     */
    private boolean imageChanged = false;
    /**
     * Starts true and is cleared by the exception callback in loadImage; in edit mode submit
     * refuses to send unless this is still true or a new image was picked.
     */
    private boolean imageLoadOk = true;
    private RequestQueue requestQueue;
    private MyProgressDialog progressDialog;
    /**
     * Holds co-editors chosen in create mode; they are sent as "editors[]" parts only when
     * creating.
     */
    private List<CoEditor> coEditors = new ArrayList<CoEditor>();
    /**
     * Label strings sent as one comma-joined "tag_list" part; filled from the loaded collection
     * and replaced wholesale by the label screen's result.
     */
    private ArrayList<String> labels = new ArrayList<String>();
    private Collection loadedCollection;
    /**
     * 67dp in pixels, the size a newly picked image is loaded at into the collection image view.
     */
    private int imageSize;

    public static void start(Activity activity, int requestCode) {
        // Passing 0 as the id makes onCreate stay in create mode, because edit mode needs an id
        // above zero.
        start(activity, requestCode, 0L);
    }

    public static void start(Activity activity, int requestCode, long collection_id) {
        Intent intent = new Intent(activity, CreateCollectionActivity.class);
        intent.putExtra("COLLECTION_ID", collection_id);
        activity.startActivityForResult(intent, requestCode);
        // The analytics event fires for both create and edit launches, since both overloads end
        // here.
        Analytics.onEvent(activity, "create_collection");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // An id of 0 (the default) or any negative value means create mode.
        if (getCollectionId() > 0) {
            isEditMode = true;
            setTitle(getString(R.string.edit_collection));
        }
        setContentLayout(R.layout.activity_create_collection);
        setupTitlebar();
        initViews();
        requestQueue = VolleyHelper.getRequestQueue(this);
        if (isEditMode) {
            // The fetch is asynchronous, so the form is empty until the callback binds the
            // collection.
            loadCollection();
        }
        imageSize = KeyboardUtils.dp2px(this, 67.0F);
    }

    @Override
    public void onBackPressed() {
        // Edit mode always leaves straight away with RESULT_CANCELED; create mode shows the abort
        // dialog only when hasUnsavedChanges reports something entered.
        if (isEditMode || !hasUnsavedChanges()) {
            setCanceledResult();
            super.onBackPressed();
        } else {
            confirmAbort();
        }
    }

    @Override
    public void finish() {
        // All exits go through finish, including back, abort and success, so the soft keyboard is
        // hidden on every one of them.
        KeyboardUtils.hideKeyboard(this);
        super.finish();
    }

    private void setupTitlebar() {
        // Without a title bar fragment no submit menu exists, and the form has no other way to
        // call submit.
        if (titlebarFragment != null) {
            TextView tvSubmit = titlebarFragment.addTextMenu(R.string.submit, R.id.menu_submission);
            tvSubmit.setTextColor(getResources().getColor(R.color.green_common));
            tvSubmit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tvSubmit.getLayoutParams();
            lp.rightMargin = KeyboardUtils.dp2px(this, 10.0F);
            tvSubmit.setLayoutParams(lp);
            titlebarFragment.setOnTitlebarClickListener(new TitlebarFragment.OnTitlebarClickListener() {
                @Override
                public boolean onClick(View v) {
                    return false;
                }

                @Override
                public void onMenuClick(View v, int menuId) {
                    // Only the submit menu item added above is handled; other menu ids are
                    // ignored.
                    if (menuId == R.id.menu_submission) {
                        submit();
                    }
                }
            });
        }
    }

    private void initViews() {
        progressDialog = new MyProgressDialog(this, false);
        // Not cancelable, so the user cannot dismiss it while a request is running; the request
        // callbacks dismiss it.
        progressDialog.setCancelable(false);
        tvContribute = (TextView) findViewById(R.id.tv_tougao);
        findViewById(R.id.img_collection).setOnClickListener(this);
        findViewById(R.id.action_tougao_setting).setOnClickListener(this);
        findViewById(R.id.action_add_editors).setOnClickListener(this);
        findViewById(R.id.action_add_label).setOnClickListener(this);
    }

    private void loadCollection() {
        // Same id as getCollectionId; this runs only in edit mode, so the id is above zero here.
        String collectionId = String.valueOf(getIntent().getLongExtra("COLLECTION_ID", 0L));
        ApiClient.getInstance().getCollection(collectionId, new ApiCallback<Collection>() {
            @Override
            public void onSuccess(Collection model) {
                // A null model leaves the form as it was, with loadedCollection still null.
                if (model != null) {
                    loadedCollection = model;
                    if (!isEditMode && loadedCollection.coeditors != null && loadedCollection.coeditors.size() > 0) {
                        coEditors.addAll(loadedCollection.coeditors);
                    }
                    // Tags are appended to labels without clearing it first.
                    if (loadedCollection.tags != null && loadedCollection.tags.length > 0) {
                        for (String s : loadedCollection.tags) {
                            labels.add(s);
                        }
                    }
                    bindCollection(loadedCollection);
                }
            }
        });
    }

    private void bindCollection(Collection loaded) {
        // 加载Banner图片
        RoundedImageView imageView = (RoundedImageView) findViewById(R.id.img_collection);
        loadImage(imageView, loaded.getImage());


        // 设置图片help
        TextView imgTip = (TextView) findViewById(R.id.tv_image_tip);
        setTipText(imgTip, R.string.edit_collection_image_tip);

        // 加载专题名称
        EditText editName = (EditText) findViewById(R.id.edit_name);
        setNameText(editName, loaded.title);

        // 加载专题简介
        EditText editDesc = (EditText) findViewById(R.id.edit_desc);
        setDescText(editDesc, loaded.description);

        // 加载投稿选项
        if (isEditMode) {
            canContribute = loadedCollection.can_contribute;
            auditContribute = loadedCollection.audit_contribute;
            updateContributeText();
        }
    }

    private void loadImage(final RoundedImageView imageView, String imageUrl) {
        // With a null URL nothing is requested and the view keeps whatever it already shows.
        if (imageUrl != null) {
            int width = KeyboardUtils.dp2px(this, 67.0F);
            i_2.a(this).a(imageUrl).j().a(width, width)
                            .a(R.mipmap.zt_image).b(R.mipmap.zt_image).a(com.a.a.d.b.b_2.RESULT)
                            .a(new d<String, Bitmap>() {
                                @Override
                                public boolean a(Exception e, String model, j<Bitmap> target, boolean first) {
                                    // The callback that receives an Exception records the failure,
                                    // which blocks an edit-mode submit until a new image is
                                    // picked; returning false leaves the default handling in
                                    // place.
                                    imageLoadOk = false;
                                    return false;
                                }

                                @Override
                                public boolean a(Bitmap resource, String model, j<Bitmap> target, boolean from, boolean first) {
                                    return false;
                                }
                            }).a(imageView);

        }
    }

    private void setTipText(TextView tvTip, int strRes) {
        tvTip.setText(strRes);
    }

    private void setNameText(EditText nameEditor, String name) {
        nameEditor.setText(name);
    }

    private void setDescText(EditText descEditor, String desc) {
        descEditor.setText(desc);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_collection: {
                // Request code 8 is matched in onActivityResult, which applies the image only on
                // RESULT_OK.
                ImagePickerActivity.start(this, 8, false);
                break;
            }
            case R.id.action_tougao_setting: {
                // The window is reused across clicks; getSettingsWindow pushes the current flags
                // into it before it is shown.
                CollectionSettingsWindow touGaoWindow = getSettingsWindow();
                if (!touGaoWindow.isShowing()) {
                    View anchorView = findViewById(R.id.action_tougao_setting);
                    touGaoWindow.show(anchorView);
                }
            }
            break;
            case R.id.action_add_editors: {
                // When editing, co-editors are managed on their own screen without a result back
                // here; when creating, the local list is passed out and returned under request
                // code 4.
                if (isEditMode) {
                    String collectionId = String.valueOf(getIntent().getLongExtra("COLLECTION_ID", 0L));
                    // Stays 0 when the collection has not loaded yet or has no owner.
                    long ownerId = 0;
                    if (loadedCollection != null && loadedCollection.owner != null) {
                        ownerId = loadedCollection.owner.id;
                    }
                    CollectionCoEditorsListActivity.startIndependent(this, collectionId, ownerId);
                } else {
                    CollectionCoEditorsListActivity.start(this, coEditors, 4);
                }
            }
            break;
            case R.id.action_add_label: {
                // The current labels are passed out and the edited list comes back under request
                // code 6.
                CollectionLabelActivity.start(this, labels, 6);
                break;
            }
        }
    }

    private void submit() {
        // Because && binds tighter than ||, this reads as (edit mode and (image loaded or
        // replaced) and drawable present) or (create mode and image picked and drawable present).
        // For example, an edit whose image failed to load and was not replaced has imageLoadOk
        // false and imageChanged false, so it falls through to the "re-set image" toast.
        if (isEditMode && (imageLoadOk || imageChanged) && getImageDrawable() != null || !isEditMode && (imageChanged && getImageDrawable() != null)) {
            // Checks run in order image, name, description, so only the first failing one produces
            // a toast.
            if (isNameValid()) {
                if (isDescValid()) {

                    if (isEditMode) {
                        updateCollection();
                    } else {
                        createCollection();
                    }
                } else {
                    showToast("请填写专题描述");
                }
            } else {
                showToast("请填写专题名称");
            }
        } else {
            if (isEditMode) {
                showToast("请重新设置好专题图片再提交");
            } else {
                showToast("请设置专题图片");
            }

        }
    }

    private boolean isNameValid() {
        String collectionName = getNameText();
        // Only emptiness is checked, so a name made only of spaces, such as "  " with length 2,
        // passes.
        return collectionName.length() > 0;
    }

    private boolean isDescValid() {
        String collectionDesc = getDescText();
        return collectionDesc.length() > 0;
    }

    private void createCollection() {
        // The analytics event is recorded before sending, so a failed request is tracked as well.
        Analytics.trackCreateCollection((Context) this);
        progressDialog.show();
        String url = ApiUrls.getCreateCollectionUrl();
        // The response listener is reached only for successful responses; failures go to
        // ApiErrorListener.
        ApiRequest request = new ApiRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                handleCreateResult(response);
            }

            public void handleCreateResult(String response) {
                try {
                    // If parsing throws, the exception is only logged, so no success toast is
                    // shown and the activity stays open.
                    BaseResponData data = new Gson().fromJson(response, BaseResponData.class);
                    showToast("创建专题成功");
                    finishWithSuccess();
                } catch (Exception e) {
                    LogUtil.debug(TAG, "putNewCollectionToServer() " + KeyboardUtils.exceptionToString(e));
                }
            }
        }, new ApiErrorListener()) {
            // built in getBody() and reused for the matching multipart content type
            HttpEntity requestEntity;

            @Override
            public byte[] getBody() throws AuthFailureError {
                MultipartEntityBuilder builder = buildRequestBody();
                requestEntity = builder.build();
                return CollectionUtil.entityToBytes(requestEntity);
            }

            @Override
            public String getBodyContentType() {
                String contentType = requestEntity.getContentType().getValue();
                LogUtil.debug(this, "contentType = " + contentType);
                return contentType;
            }
        };
        request.setRequestCallback(new ApiRequest.RequestCallback() {
            @Override
            public void onRequestFinished(boolean success) {
                // Runs whether the request succeeded or not, so the progress dialog never stays
                // up.
                progressDialog.dismiss();
            }
        });
        // Tagging with the activity's hash code lets Volley's cancelAll(tag) address every request
        // this activity queues.
        request.setTag(hashCode());
        // A 10,000 ms timeout with 0 retries and backoff multiplier 1, so the create POST is sent
        // at most once.
        request.setRetryPolicy(
                        new DefaultRetryPolicy(
                                        10000,
                                        0,
                                        1));
        requestQueue.add(request);
    }

    private void updateCollection() {
        progressDialog.show();
        // Uses the same id that put the activity into edit mode.
        String url = ApiUrls.getCollectionUrl(String.valueOf(getCollectionId()));
        ApiRequest request = new ApiRequest(Request.Method.PUT, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                handleUpdateResult(response);
            }

            public void handleUpdateResult(String response) {
                LogUtil.debug("CreateCollectionActivity", "response " + response);
                try {
                    // The parsed response replaces loadedCollection and is handed back to the
                    // caller through returnCollection.
                    loadedCollection = new Gson().fromJson(response, Collection.class);
                    ToastUtil.show(CreateCollectionActivity.this, CreateCollectionActivity.this.getString(R.string.edit_collection_success), 1);
                    returnCollection(loadedCollection);
                } catch (Exception e) {
                    LogUtil.debug(TAG, "putModifiedCollectionToServer() " + KeyboardUtils.exceptionToString(e));
                }
            }
        }, new ApiErrorListener()) {
            // Assigned in getBody; getBodyContentType reads it, so it relies on getBody having run
            // first.
            HttpEntity requestEntity;

            @Override
            public byte[] getBody() throws AuthFailureError {
                LogUtil.debug("CreateCollectionActivity", "getBody[]");
                MultipartEntityBuilder builder = buildRequestBody();
                requestEntity = builder.build();

                byte[] result = CollectionUtil.entityToBytes(requestEntity);
                try {
                    // Logs the whole multipart body decoded as UTF-8, including the JPEG bytes; a
                    // decoding failure is ignored so the body is still returned.
                    LogUtil.debug("CreateCollectionActivity", "param body " + new String(result, "UTF-8"));
                } catch (Exception ignored) {
                }
                return result;
            }

            @Override
            public String getBodyContentType() {
                String contentType = requestEntity.getContentType().getValue();
                LogUtil.debug(this, "contentType = " + contentType);
                return contentType;
            }
        };

        request.setRequestCallback(new ApiRequest.RequestCallback() {
            @Override
            public void onRequestFinished(boolean success) {
                progressDialog.dismiss();
            }
        });
        request.setTag(hashCode());
        // Unlike the create request, no retry policy is set here, so the request's default policy
        // applies.
        requestQueue.add(request);
    }

    /**
     * Reads the views and fields at the moment the body is built, so edits made after tapping
     * submit but before sending are included. Parts are added as image, title, content, tag_list,
     * can_contribute, audit_contribute, then editors[] in create mode only.
     */
    private MultipartEntityBuilder buildRequestBody() {
        MultipartEntityBuilder builder = MultipartEntityBuilder.create();

        // All text parts share this UTF-8 plain text content type so names and labels keep
        // non-ASCII characters.
        ContentType contentType = ContentType.create("text/plain", "utf-8");

        // 图片参数
        addImagePart(builder);

        // 专名参数
        addTitlePart(builder,contentType);

        // 简介参数
        addContentPart(builder,contentType);

        // 标签参数
        addTagListPart(builder,contentType);

        // 可投稿
        addCanContributePart(builder,contentType);

        // 审核
        addAuditContributePart(builder,contentType);

        Log.d("TestIt","dont push editors "+(!isEditMode));
        // 编辑者
        if(!isEditMode) {
            addEditorsParts(builder,contentType);
        }

        return builder;
    }

    private void addImagePart(MultipartEntityBuilder builder) {
        // The image is taken from whatever the image view currently shows and re-encoded as JPEG
        // at quality 100; submit has already checked that a drawable is present.
        Bitmap bitmap = CollectionUtil.drawableToBitmap(getImageDrawable());
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
        // The part's file name comes from the bitmap's toString plus ".jpeg".
        ByteArrayBody byteArrayBody = new ByteArrayBody(bos.toByteArray(), "image/jpeg", bitmap.toString() + ".jpeg");
        builder.addPart("image", byteArrayBody);
    }

    private void addTitlePart(MultipartEntityBuilder builder,ContentType contentType) {
        builder.addPart("title", new StringBody(getNameText(), contentType));
    }

    private void addContentPart(MultipartEntityBuilder builder,ContentType contentType) {
        builder.addPart("content", new StringBody(getDescText(), contentType));
    }

    private void addTagListPart(MultipartEntityBuilder builder,ContentType contentType) {
        // Labels ["a", "b"] build "a,b,", and the trailing comma is dropped to give "a,b".
        StringBuilder labelText = new StringBuilder();
        for (String s : labels) {
            labelText.append(s);
            labelText.append(",");
        }
        // With no labels the builder stays empty, so the length check skips the delete and an
        // empty tag_list part is still sent.
        if(labelText.length()>0){
            labelText.deleteCharAt(labelText.length() - 1);
        }
        builder.addPart("tag_list", new StringBody(labelText.toString(), contentType));
    }

    private void addCanContributePart(MultipartEntityBuilder builder,ContentType contentType) {
        // Sent as the literal text "true" or "false".
        builder.addPart("can_contribute", new StringBody(String.valueOf(canContribute), contentType));
    }

    private void addAuditContributePart(MultipartEntityBuilder builder,ContentType contentType) {
        builder.addPart("audit_contribute", new StringBody(String.valueOf(auditContribute), contentType));
    }

    private void addEditorsParts(MultipartEntityBuilder builder,ContentType contentType) {
        for (CoEditor coEditor : coEditors) {
            // One part per co-editor under the same "editors[]" name, so co-editors with ids 3 and
            // 7 yield two parts carrying "3" and "7".
            builder.addPart("editors[]", new StringBody(String.valueOf(coEditor.id), contentType));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes match the launches in onClick: 4 for co-editors, 6 for labels, 8 for the
        // image picker.
        switch (requestCode) {
            case 4:
                handleEditorsResult(resultCode, data);
                break;
            case 6:
                handleLabelsResult(resultCode, data);
                break;
            case 8:
                // Only the image case checks RESULT_OK here; the editors and labels handlers check
                // resultCode themselves.
                if (resultCode == Activity.RESULT_OK) {
                    handleImageResult(data);
                }
                break;
            default:
        }
    }

    private void handleImageResult(Intent data) {
        // The picker's answer is read from the "resultImage" extra and cast to a Uri whose file
        // path is loaded.
        if (data != null && data.getExtras() != null) {
            Object obj = data.getExtras().get("resultImage");
            if (obj != null) {
                Uri outputUri = (Uri) obj;
                ImageView imageView = (ImageView) findViewById(R.id.img_collection);
                i_2.a(this).a(outputUri.getPath()).a(imageSize, imageSize).d().a(imageView);
                // Marks the image as replaced, which makes submit accept it in both modes and
                // counts as an unsaved change.
                imageChanged = true;
            }
        }
    }

    private void handleEditorsResult(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            // On RESULT_OK the list is replaced wholesale, so a null or empty result leaves no
            // co-editors; any other result code keeps the old list.
            List<CoEditor> receivedCoEditors = (List<CoEditor>) data.getSerializableExtra("EXTRA_CO_EDITOR");
            coEditors.clear();
            if (receivedCoEditors != null && receivedCoEditors.size() > 0) {
                coEditors.addAll(receivedCoEditors);
            }
        }
    }

    private void handleLabelsResult(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            // Same rule as co-editors: an OK result with null or no labels clears the list.
            ArrayList<String> receivedLabels = (ArrayList<String>) data.getSerializableExtra("KEY_LABELS");
            labels.clear();
            if (receivedLabels != null && receivedLabels.size() > 0) {
                labels.addAll(receivedLabels);
            }
        }
    }

    private long getCollectionId() {
        // Defaults to 0 when the extra is absent, which keeps create mode.
        return getIntent().getLongExtra("COLLECTION_ID", 0L);
    }

    private Drawable getImageDrawable() {
        ImageView image = (ImageView) findViewById(R.id.img_collection);
        return image.getDrawable();
    }

    private String getNameText() {
        EditText editName = (EditText) findViewById(R.id.edit_name);
        return editName.getText().toString();
    }

    private String getDescText() {
        EditText editDesc = (EditText) findViewById(R.id.edit_desc);
        return editDesc.getText().toString();
    }

    private CollectionSettingsWindow getSettingsWindow() {
        // Created once with the current flags; its listener writes changes straight back into the
        // fields.
        if (settingsWindow == null) {
            settingsWindow = new CollectionSettingsWindow(this, canContribute, auditContribute);
            settingsWindow.setOnSettingsChangeListener(new CollectionSettingsWindow.SettingsChangeListener() {
                @Override
                public void onCanContributeChanged(boolean isAccept) {
                    canContribute = isAccept;
                    updateContributeText();
                }

                @Override
                public void onAuditContributeChanged(boolean isNeedCheck) {
                    auditContribute = isNeedCheck;
                    updateContributeText();
                }
            });
        } else {
            // On later calls the window is given the current flags so it matches what the label
            // shows.
            settingsWindow.setCanContribute(canContribute);
            settingsWindow.setAuditContribute(auditContribute);
        }
        return settingsWindow;
    }

    private void updateContributeText() {
        if (canContribute) {
            // Three outcomes: contributions refused, accepted with review, or accepted without
            // review.
            tvContribute.setText(auditContribute ? R.string.contribution_need_check : R.string.contribution_not_need_check);
        } else {
            tvContribute.setText(R.string.contribution_not_accept);
        }
    }

    private boolean hasUnsavedChanges() {
        // Any picked image, non-empty name or description, any label, or any co-editor in create
        // mode counts as an unsaved change.
        return imageChanged || getNameText().length() > 0 || getDescText().length() > 0 || labels.size() > 0 || (!isEditMode && coEditors.size() > 0);
    }

    private void confirmAbort() {
        // The cancel listener does nothing, so declining simply keeps the user on the form.
        ConfirmDialog.show(this, getString(R.string.reminder), getString(R.string.sure_abort_creation), getString(R.string.que_ding), getString(R.string.qu_xiao), new ConfirmDialog.OnConfirmListener() {
            @Override
            public void onConfirm() {
                // Confirming the abort finishes with RESULT_CANCELED and no data, like the back
                // path.
                setCanceledResult();
                finish();
            }
        }, new ConfirmDialog.OnCancelListener() {
            @Override
            public void onCancel() {
                // ignore
            }
        });

    }

    private void showToast(String msg) {
        ToastUtil.show(this, msg, 1);
    }

    private void setCanceledResult() {
        setResult(RESULT_CANCELED);
    }

    private void finishWithSuccess() {
        // Create mode finishes with RESULT_OK but no data intent.
        setResult(Activity.RESULT_OK);
        finish();
    }

    private void returnCollection(Collection loaded) {
        Intent data = new Intent();
        // Puts loadedCollection, the collection parsed from the update response, under "key_data"
        // for the caller.
        data.putExtra("key_data", loadedCollection);
        setResult(Activity.RESULT_OK, data);
        finish();
    }
}
