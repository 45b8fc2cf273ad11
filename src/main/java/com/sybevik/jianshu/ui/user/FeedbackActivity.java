/*
 * Collects feedback text plus up to four pictures and submits them. Pictures are kept as path
 * strings in a horizontal list adapter next to a single add tile. The picker result, the removal
 * callback and updatePictureSlots keep that tile and the counter in line with the picture count.
 * Submitting runs as a chain of callbacks: request one upload token per picture, optionally
 * compress each file, upload each file and collect the returned ids in imageUrls, then post the
 * text with those ids. A non-cancelable loading dialog stays up meanwhile; each error handler
 * shown here and the final submit callback dismiss it.
 */
package com.sybevik.jianshu.ui.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.sybevik.jianshu.common.base.activity.BaseActivity;
import com.sybevik.jianshu.common.util.ToastUtils;
import com.sybevik.jianshu.common.widget.dialog.LoadingDialog;
import com.sybevik.jianshu.core.http.CommentApi;
import com.sybevik.jianshu.core.http.callback.SimpleCallback;
import com.sybevik.jianshu.core.http.models.FeedBackRequestModel;
import com.sybevik.jianshu.core.http.models.FeedbackToken;
import com.sybevik.jianshu.core.http.models.ResponseBean;
import com.sybevik.jianshu.ui.editor.widget.imagepicker.ImagePicker;
import com.sybevik.jianshu.ui.editor.widget.imagepicker.ImageItem;
import com.sybevik.jianshu.widget.recyclerview.adapter.ThemeAdapter;
import com.sybevik.jianshu.widget.recyclerview.adapter.ViewHolderCreator;
import com.d.a.e.g;
import com.d.a.e.k;
import com.d.a.e.l;
import com.obrovan.haruki.R;
import com.obrovan.jshulib.ErrorReporter;

import io.reactivex.c.e;
import io.reactivex.i;
import io.reactivex.j;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jianshu.foundation.AppContext;

import org.jetbrains.annotations.Nullable;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackActivity extends BaseActivity implements TextWatcher, AddPictureViewHolder.OnAddPictureClickListener {

    private TextView pictureCounter;
    private EditText contentEditText;
    private ThemeAdapter adapter;
    private Button commitButton;

    private LoadingDialog loadingDialog;

    /**
     * Set from the picker's result. When true, compressAndUpload skips compression and sends the
     * files as picked; only the latest pick's choice applies to all pictures.
     */
    private boolean useOriginal = false;
    /**
     * Ids returned by the uploads, in the order onUploaded receives them, and passed to
     * submitFeedback. It stays null until an upload round runs and keeps the last round's ids
     * afterwards.
     */
    private List<String> imageUrls;
    /**
     * Created lazily by getUploadManager and then reused for every later upload.
     */
    private k uploadManager;

    private Toast toast;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentViewWithTitlebar(R.layout.activity_feedback);

        initView();
    }

    /**
     * The limit of four matches the checks in updatePictureSlots, onAddPictureClick and
     * onActivityResult.
     */
    private void refreshCounter(int count) {
        showCounter(count, 4);
    }

    /**
     * Example: with 2 pictures the counter string gets "2" and "4" as its two arguments.
     */
    private void showCounter(int count, int maxCount) {
        pictureCounter.setText(getString(R.string.picture_counter, String.valueOf(count), String.valueOf(maxCount)));
    }

    @Override
    protected void initView() {
        super.initView();

        contentEditText = (EditText) findViewById(R.id.edit_feedback_content);
        contentEditText.addTextChangedListener(this);

        pictureCounter = (TextView) findViewById(R.id.picture_counter);

        adapter = new ThemeAdapter();
        // String items are picture paths. A custom creator is used so that each new
        // PictureViewHolder gets a removal listener that can restore the add tile and refresh the
        // counter.
        adapter.register(String.class, new ViewHolderCreator<PictureViewHolder>() {
            @NonNull
            @Override
            public Class<PictureViewHolder> getViewHolderClass() {
                return PictureViewHolder.class;
            }

            @Override
            public PictureViewHolder create(ViewGroup parent) {
                return createPictureViewHolder(parent);
            }

            public PictureViewHolder createPictureViewHolder(ViewGroup parent) {
                PictureViewHolder holder = new PictureViewHolder(parent);
                holder.setOnRemovedListener(new PictureViewHolder.OnPictureRemovedListener() {
                    @Override
                    public void onPictureRemoved() {
                        // Slots are updated first so the add tile comes back when the count drops
                        // below four, e.g. from 4 to 3.
                        updatePictureSlots();
                        refreshCounter(getPictureCount());
                    }
                });
                return holder;
            }
        });
        // The add tile needs no per-holder setup, so its holder class is registered directly.
        adapter.register(AddPictureViewHolder.AddPictureItem.class, AddPictureViewHolder.class);
        // Puts the initial add tile in place while the list still has no pictures.
        updatePictureSlots();

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.picture_recycler_view);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        commitButton = (Button) findViewById(R.id.commit_feedback);
        // Stays disabled until afterTextChanged sees some text.
        commitButton.setEnabled(false);
        commitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCommitClicked(v);
            }
        });
    }

    /**
     * Whitespace-only text can enable the button, so the trim check below rejects it with a toast
     * before any network work starts. With pictures, the upload chain ends by calling
     * submitFeedback; without pictures, submitFeedback is called at once.
     */
    private void onCommitClicked(View v) {
        String content = contentEditText.getText().toString();

        if (content.trim().equals("")) {
            ToastUtils.showToast(this, R.string.nei_rong_kong, -1);
        } else {
            // Shown before any request, so the non-cancelable dialog blocks further input until a
            // callback hides it.
            showLoading();
            hideKeyboard();


            // Picture paths are the type 0 items.
            List<String> pictureDataList = adapter.getAllData(0);

            if (pictureDataList.size() > 0) {
                Log.d("FeedbackActivity", "发现图片" + pictureDataList.size() + "张");
                // uploadImages takes varargs, so the list becomes an array. The order of that
                // array decides which token is paired with which file.
                uploadImages(pictureDataList.toArray(new String[pictureDataList.size()]));
            } else {
                Log.d("FeedbackActivity", "没有图片" + pictureDataList.size());
                // imageUrls is passed as it stands, which is null if no upload has run yet.
                submitFeedback();
            }
        }
    }

    private void showLoading() {
        // The null check keeps a second call from stacking another dialog. hideLoading nulls the
        // field, so the next submit builds a fresh dialog.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this, false);
            loadingDialog.setCancelable(false);
            loadingDialog.show();
        }
    }

    private void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * Reads the text again at send time. Only onSuccess closes the screen, and the dialog is
     * dismissed in onCompleted rather than in onSuccess.
     */
    private void submitFeedback() {
        Log.d("FeedbackActivity", "提交反馈服务器");
        FeedBackRequestModel model = new FeedBackRequestModel();
        model.content = contentEditText.getText().toString();

        CommentApi.getInstance().submitFeedback(model, imageUrls, new SimpleCallback<ResponseBean>() {
            @Override
            public void onSuccess(ResponseBean model) {
                Log.d("FeedbackActivity", "反馈处理成功");
                ToastUtils.showToast(FeedbackActivity.this, R.string.fa_song_cheng_gon, -1);
                finish();
            }

            @Override
            public void onCompleted() {
                hideLoading();
                Log.d("FeedbackActivity", "反馈处理结束");
            }
        });
    }

    /**
     * Launcher helper; the intent carries no extras.
     */
    public static void start(Activity act) {
        Intent intent = new Intent(act, FeedbackActivity.class);
        act.startActivity(intent);
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        View focused = getCurrentFocus();
        // getCurrentFocus returns null when no view has focus, and then there is no window token
        // to hide the keyboard from.
        if (focused != null) {
            imm.hideSoftInputFromWindow(focused.getWindowToken(), 0);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        hideKeyboard();
    }

    // Item type 0 holds the pictures, type 1 the "add picture" slot
    private void updatePictureSlots() {
        // Example: with 4 pictures the add tile is removed. After one removal the count is 3, and
        // since no type 1 item remains, a new tile is added. The type 1 count check keeps repeated
        // calls from adding a second tile.
        if (getPictureCount() >= 4) {
            adapter.removeAllItemByType(1);
        } else {
            if (adapter.getItemTypeCount(1) < 1) {
                adapter.addItemByType(1, new AddPictureViewHolder.AddPictureItem());
            }
        }
    }

    private int getPictureCount() {
        return adapter.getItemTypeCount(0);
    }

    @Override
    public void onAddPictureClick() {
        // Example: with one picture already chosen, the picker is allowed 3 more, so the total
        // stays at four.
        ImagePicker.picker.start(this, 4 - getPictureCount());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        ImagePicker.picker.handleResult(requestCode, resultCode, data, new ImagePicker.ResultListener() {
            @Override
            public void onImagesSelected(boolean useOriginal, @Nullable ArrayList<ImageItem> pictureDataList) {
                // Stores the choice between original and compressed upload for the next submit.
                FeedbackActivity.this.useOriginal = useOriginal;

                if (pictureDataList.size() > 0) {
                    // Sorts by each item's position field in ascending order, so paths enter the
                    // list in that order.
                    Collections.sort(pictureDataList, new Comparator() {
                        @Override
                        public int compare(Object imageItem, Object t1) {
                            return compareByPosition((ImageItem) imageItem, (ImageItem) t1);
                        }

                        public int compareByPosition(ImageItem o1, ImageItem o2) {
                            return Integer.valueOf(o1.position).compareTo(o2.position);
                        }
                    });

                    List<String> paths = new ArrayList<>(pictureDataList.size());
                    // At most four paths are taken from one result.
                    for (int i = 0; i < Math.min(4, pictureDataList.size()); i++) {
                        paths.add(pictureDataList.get(i).path);
                    }

                    adapter.addAllItemByType(0, paths);

                    // The count is read after adding and before the tile update.
                    // updatePictureSlots only touches type 1 items, so this value is still correct
                    // for the counter.
                    int pictureCount = getPictureCount();
                    updatePictureSlots();
                    refreshCounter(pictureCount);
                }
            }
        });
    }

    private k getUploadManager() {
        if (uploadManager == null) {
            uploadManager = new k();
        }
        return uploadManager;
    }

    /**
     * Passes the original path to ImageCompressor.compress. The function given to b stores the
     * returned path on the same model and hands that model on, so getUploadPath later prefers the
     * compressed file.
     */
    private static i<UploadModel> buildCompressTask(UploadModel model) {
        return com.sybevik.jianshu.compress.ImageCompressor.compress(model.filePath)
                .b(new e<String, UploadModel>() {
                    @Override
                    public UploadModel b(String compressedPath) throws Exception {
                        model.setCompressedPath(compressedPath);
                        return model;
                    }
                });
    }

    /**
     * Builds one compression task per model, in list order, and combines them with i.a.
     */
    private static i<UploadModel> buildCompressTasks(List<UploadModel> imagePathList) {
        List<i<UploadModel>> tasks = new ArrayList<>();

        for (UploadModel model : imagePathList) {
            tasks.add(buildCompressTask(model));
        }

        return i.a(tasks);
    }

    private void compressAndUpload(List<UploadModel> imagePathList) {
        // Drops ids left from an earlier attempt before this round starts.
        if (imageUrls != null) {
            imageUrls.clear();
        }

        // This branch skips compression. Each model's compressedPath stays empty, so getUploadPath
        // falls back to filePath.
        if (useOriginal) {
            Log.d("FeedbackActivity", "上传原始图片");
            uploadOriginals(imagePathList);
        } else {
            Log.d("FeedbackActivity", "上传压缩图片");

            Log.d("FeedbackActivity", "开始压缩图片");
            final long start = System.currentTimeMillis();
            buildCompressTasks(imagePathList)
                    .a(new io.reactivex.e.a<UploadModel>() {
                        // Collects every model passed to b. y_ hands the whole list to
                        // uploadOriginals, so uploads start only once that handler runs. On
                        // a(Throwable) the chain stops with a toast and a hidden dialog, and no
                        // feedback is sent.
                        List<UploadModel> compressed = new ArrayList<>();

                        @Override
                        public void b(UploadModel images) {
                            addCompressed(images);
                        }

                        public void addCompressed(UploadModel file) {
                            compressed.add(file);
                        }

                        @Override
                        public void y_() {
                            Log.d("FeedbackActivity", "所有图片压缩完成，一共耗时：" + (System.currentTimeMillis() - start) + "ms");
                            uploadOriginals(compressed);
                        }

                        @Override
                        public void a(Throwable throwable) {
                            Log.d("FeedbackActivity", "压缩出错：" + throwable.getMessage());
                            showToast("压缩出错");
                            hideLoading();
                        }
                    });
        }
    }

    /**
     * Despite the name, this receives either original or compressed models, and uploadFile uses
     * whichever path each model holds. It resets imageUrls before the tasks run so onUploaded
     * appends only this round's ids. y_ then calls submitFeedback, while a(Throwable) shows the
     * message and hides the dialog without submitting.
     */
    private void uploadOriginals(List<UploadModel> imagePathList) {
        Log.d("FeedbackActivity", "开始上传7牛");
        List<i<String>> uploadTaskList = new ArrayList<>();
        for (UploadModel path : imagePathList) {
            uploadTaskList.add(uploadFile(path));
        }

        if (imageUrls == null) {
            imageUrls = new ArrayList<>();
        } else {
            imageUrls.clear();
        }
        i.a(uploadTaskList)
                .a(new io.reactivex.e.a<String>() {
                    @Override
                    public void b(String s) {
                        onUploaded(s);
                    }

                    @Override
                    public void y_() {
                        Log.d("FeedbackActivity", "所有图片上传完成");
                        submitFeedback();
                    }

                    @Override
                    public void a(Throwable throwable) {
                        Log.w("FeedbackActivity", "上传7牛错误：" + throwable.getMessage());
                        showToast("图片上传错误：" + throwable.getMessage());
                        hideLoading();
                    }

                    // Each value is the "id" field of an upload response, read in uploadFile.
                    public void onUploaded(String uploadedKey) {
                        Log.d("FeedbackActivity", "上传完成：" + uploadedKey);
                        imageUrls.add(uploadedKey);
                    }
                });
    }

    /**
     * Reuses one Toast, so a later message replaces the text of the existing one instead of
     * creating another.
     */
    private void showToast(String text) {
        if (toast == null) {
            toast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
            toast.show();
        } else {
            toast.setText(text);
            toast.show();
        }
    }

    /**
     * Captures the file, key and token when the task is built. Key and token come from the
     * FeedbackToken paired with this file in uploadImages.
     */
    private i<String> uploadFile(UploadModel path) {
        final File file = new File(path.getUploadPath());
        final String key = path.getUploadKey();
        final String token = path.getUploadToken();

        return i.a(new io.reactivex.k<String>() {
            @Override
            public void a(final j<String> emitter) throws Exception {
                getUploadManager().a(file, key, token, new com.d.a.e.h() {
                    @Override
                    public void complete(String uploadKey, com.d.a.d.i responseInfo, JSONObject response) {
                        Log.d("FeedbackActivity", "收到7牛回调：ResponseInfo = " + responseInfo);
                        Log.d("FeedbackActivity", "收到7牛回调：JSONObject = " + response);
                        // When responseInfo.b() is true, the "id" string from the JSON body goes
                        // to emitter.a. A missing id, or a false b(), instead passes a
                        // RuntimeException carrying responseInfo.e. emitter.z_() is called after
                        // either branch.
                        if (responseInfo.b()) {
                            try {
                                String id = response.getString("id");
                                emitter.a(id);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                emitter.a(new RuntimeException(responseInfo.e));
                            }
                        } else {
                            emitter.a(new RuntimeException(responseInfo.e));
                        }

                        emitter.z_();
                    }
                }, new l(null, null, false, new com.d.a.e.i() {
                    @Override
                    public void a(String s, double v) {
                    }
                }, new g() {
                    @Override
                    public boolean a() {
                        return false;
                    }
                }));
            }
        });
    }

    @Override
    public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence s, int i, int i1, int i2) {

    }

    /**
     * Any non-empty text, spaces included, enables the button, and clearing the box disables it
     * again.
     */
    @Override
    public void afterTextChanged(Editable editable) {
        commitButton.setEnabled(!TextUtils.isEmpty(editable.toString()));
    }

    /**
     * Requests exactly one token per file. Example: three pictures ask for size 3. If the server
     * returns 2 tokens, the submit stops with a toast and an error report, and nothing is
     * uploaded.
     */
    private void uploadImages(final String... fileNames) {
        final int size = fileNames.length;

        StringBuilder sb = new StringBuilder();
        sb.append("图片: ");
        sb.append(Arrays.toString(fileNames));

        Log.d("FeedbackActivity", sb.toString());

        Log.d("FeedbackActivity", "获取上传Token");
        CommentApi.getInstance().getFeedbackTokens(size, new SimpleCallback<List<FeedbackToken>>() {
            public void handleUploadToken(List<FeedbackToken> uploadTokens) {
                super.onSuccess(uploadTokens);
                Log.d("FeedbackActivity", "获取上传Token成功:" + uploadTokens.toString());
                List<UploadModel> imagePathList = new ArrayList<>();

                if (uploadTokens.size() != size) {
                    Toast.makeText(FeedbackActivity.this, "图片上传Token返回大小错误。", Toast.LENGTH_LONG).show();
                    ErrorReporter.report(AppContext.get(), "图片上传Token返回大小错误。请求大小：" + size + ", 返回大小 = " + uploadTokens.size());
                    hideLoading();
                } else {
                    // Tokens are matched to files by index, so token i uploads fileNames[i].
                    for (int i = 0; i < size; i++) {
                        imagePathList.add(new UploadModel(uploadTokens.get(i), fileNames[i]));
                    }

                    compressAndUpload(imagePathList);
                }
            }

            @Override
            public void onSuccess(List<FeedbackToken> uploadTokens) {
                handleUploadToken(uploadTokens);
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                super.onFailure(errorCode, errorMsg);
                showToast("获取上传Token失败: code = " + errorCode + ", msg = " + errorMsg);
                hideLoading();
                Log.w("FeedbackActivity", "获取上传Token失败: code = " + errorCode + ", msg = " + errorMsg);
                // Maps each file name to a failure note so the error report lists every picture
                // that could not be sent.
                Map<String, String> info = new HashMap<>();
                for (String s : fileNames) {
                    info.put(s, "图片上传失败");
                }
                com.sybevik.jianshu.core.log.ChecksumLogger.log("getImageToken", "code " + errorCode + " msg " + errorMsg);
                ErrorReporter.report(AppContext.get(), errorMsg + "\n" + info.toString());
            }
        });
    }

    /**
     * Pairs a picture's path with its upload token. Once compression sets compressedPath,
     * getUploadPath returns it instead of filePath.
     */
    private static class UploadModel {
        private com.sybevik.jianshu.core.http.models.FeedbackToken feedbackToken;
        private String filePath;
        private String compressedPath;

        UploadModel(com.sybevik.jianshu.core.http.models.FeedbackToken feedbackToken, String filePath) {
            this.feedbackToken = feedbackToken;
            this.filePath = filePath;
        }

        public String getUploadToken() {
            return feedbackToken.getToken();
        }

        public String getUploadKey() {
            return feedbackToken.getKey();
        }

        public String getUploadPath() {
            // A null or empty compressedPath means no compression ran for this model, for example
            // when useOriginal is true.
            return TextUtils.isEmpty(compressedPath) ? filePath : compressedPath;
        }

        public void setCompressedPath(String compressedPath) {
            this.compressedPath = compressedPath;
        }
    }
}
