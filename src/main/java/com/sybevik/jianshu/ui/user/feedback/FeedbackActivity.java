/*
 * Screen where a user types feedback text, attaches up to four pictures and submits them. Picture
 * file paths live in adapter section 0 and the add tile in section 1. refreshPictureSlots keeps
 * the tile present only below four pictures, and the counter is redrawn after each add or remove.
 * On commit with pictures, it first requests one upload token per picture, uploads the files and
 * passes the returned image ids to submitFeedback; without pictures it submits directly. The
 * progress dialog is shown at commit and dismissed on token failure, on a token count mismatch, or
 * when the submit call completes.
 */
package com.sybevik.jianshu.ui.user.feedback;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sybevik.jianshu.common.base.activity.BaseJianShuActivity;
import com.sybevik.jianshu.common.util.SafeToast;
import com.sybevik.jianshu.common.widget.dialogs.CancelableProgressDialog;
import com.sybevik.jianshu.common.widget.recyclerview.adapter.ThemeAdapter;
import com.sybevik.jianshu.common.widget.recyclerview.adapter.ViewHolderFactory;
import com.sybevik.jianshu.core.http.ApiManager;
import com.sybevik.jianshu.core.http.callback.DefaultHttpCallback;
import com.sybevik.jianshu.core.http.models.FeedBackRequestModel;
import com.sybevik.jianshu.core.http.models.FeedbackToken;
import com.sybevik.jianshu.core.http.models.ImageEntity;
import com.sybevik.jianshu.core.http.models.ResponseBean;
import com.sybevik.jianshu.core.http.models.splash.UploadModel;
import com.sybevik.jianshu.core.logging.LogReporter;
import com.sybevik.jianshu.jsuser.R;
import com.obrovan.jshulib.imagepicker.AlbumManager;
import com.obrovan.jshulib.utils.UploadImageUtil;
import com.obrovan.wireless.tracker.EventTracker;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jianshu.foundation.AppState;
import jianshu.foundation.bus.BusinessBus;
import jianshu.foundation.util.KeyboardUtil;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.jetbrains.annotations.Nullable;

public class FeedbackActivity extends BaseJianShuActivity implements AddPictureViewHolder.OnAddPictureListener, TextWatcher {
    private EditText contentEditText;
    private TextView pictureCounterView;
    private ThemeAdapter pictureAdapter;
    private Button commitButton;
    private TextView quickFeedbackView;

    /**
     * Non-null only while a dialog is showing; show and dismiss both use it to avoid stacking
     * dialogs.
     */
    private CancelableProgressDialog progressDialog;

    /**
     * Set from each picker result and passed to the uploader; forced to false when any accepted
     * path contains ".heic".
     */
    private boolean compressImage = false;

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, FeedbackActivity.class));
    }

    @Override
    protected void initView() {
        super.initView();
        Toolbar toolbar = findViewById(R.id.feedback_toolbar);
        setSupportActionBar(toolbar);
        quickFeedbackView = findViewById(R.id.tv_quick_feedback);
        quickFeedbackView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Opens a group detail page through the business bus with fixed arguments.
                BusinessBus.post(FeedbackActivity.this, "group/startGroupDetail/", "c921f9f70f1af261", "简友圈");
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        contentEditText = findViewById(R.id.edit_feedback_content);
        contentEditText.addTextChangedListener(this);
        contentEditText.requestFocus();
        pictureCounterView = findViewById(R.id.picture_counter);

        // 初始化图片适配器
        pictureAdapter = new ThemeAdapter();
        // String items are picture paths. Each holder gets a removal listener, so deleting a
        // picture brings back the add tile below four pictures and updates the counter.
        pictureAdapter.registerFactory(String.class, new ViewHolderFactory<String, PictureViewHolder>() {
            @NonNull
            @Override
            public Class<PictureViewHolder> getHolderClass() {
                return PictureViewHolder.class;
            }

            @Override
            public PictureViewHolder create(ViewGroup parent) {
                PictureViewHolder holder = new PictureViewHolder(parent);
                holder.setOnRemovedListener(new PictureViewHolder.OnPictureRemovedListener() {
                    @Override
                    public void onRemoved() {
                        refreshPictureSlots();
                        updatePictureCounter(getPictureCount());
                    }
                });
                return holder;
            }
        });

        // Add tile items get their own holder type; the following refreshPictureSlots call places
        // the first tile in section 1, so an empty list still shows it.
        pictureAdapter.registerHolder(AddPictureViewHolder.AddPictureItem.class, AddPictureViewHolder.class);
        refreshPictureSlots();

        RecyclerView pictureRecyclerView = findViewById(R.id.picture_recycler_view);
        LinearLayoutManager manager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        pictureRecyclerView.setLayoutManager(manager);
        pictureRecyclerView.setItemAnimator(new DefaultItemAnimator());
        pictureRecyclerView.setAdapter(pictureAdapter);

        commitButton = findViewById(R.id.commit_feedback);
        // Stays disabled until afterTextChanged sees any text.
        commitButton.setEnabled(false);
        commitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                onCommitClicked(v);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The album manager reads the picker's result from the intent and reports the chosen
        // images through the listener.
        AlbumManager.Companion.onPickMultiImagesResult(requestCode, resultCode, data, new AlbumManager.OnPickMultiListener() {
            @Override
            public void onPickMulti(boolean needCompress, @Nullable ArrayList<ImageEntity> images) {
                compressImage = needCompress;
                if (images.size() > 0) {
                    // Sorts by selectedIndex ascending so paths are added in the order they were
                    // selected, e.g. indices 2, 0, 1 become 0, 1, 2.
                    Collections.sort(images, new Comparator<ImageEntity>() {
                        @Override
                        public int compare(ImageEntity o1, ImageEntity o2) {
                            return Integer.valueOf(o1.selectedIndex).compareTo(Integer.valueOf(o2.selectedIndex));
                        }
                    });

                    List<String> imagePathList = new ArrayList<>(images.size());
                    // At most four paths are taken from one result; a single .heic path turns
                    // compression off for the whole upload.
                    for (int i = 0; i < Math.min(4, images.size()); ++i) {
                        imagePathList.add(images.get(i).data);
                        if (images.get(i).data.contains(".heic")) {
                            compressImage = false;
                        }
                    }

                    // New paths go into section 0, the picture section.
                    pictureAdapter.addAll2(0, imagePathList);
                    int pictureSize = getPictureCount();
                    // Refreshing removes the add tile when this pick brings the total to four.
                    refreshPictureSlots();
                    updatePictureCounter(pictureSize);
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        KeyboardUtil.hideKeyboard(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);

        initView();
    }

    private void onCommitClicked(View view) {
        // The blank check uses trimmed text, so whitespace-only input passes the button's enable
        // check but is rejected here with a toast; the submitted content itself is not trimmed.
        String content = contentEditText.getText().toString().trim();
        if (content.equals("")) {
            SafeToast.showResId(this, R.string.nei_rong_kong);
            return;
        }

        // The dialog appears before any network call; it is dismissed in submitFeedback's
        // completion or on the token failure paths.
        showProgressDialog();
        KeyboardUtil.hideKeyboard(this);

        // Section 0 holds only picture paths, so its size is the number of images to upload.
        List<String> filePaths = pictureAdapter.getSectionItems(0);
        if (filePaths.size() > 0) {

            String message = "发现图片" + filePaths.size() + "张";
            uploadImages(filePaths.toArray(new String[filePaths.size()]));

        } else {

            String message = "没有图片" + filePaths.size();
            // No pictures means an empty image id list is submitted with the text.
            submitFeedback(new ArrayList<String>());

        }
    }

    @Override
    public void onAddPicture() {
        // Requests only the free slots, e.g. with 1 picture attached the picker allows 3.
        AlbumManager.Companion.pickMultiImage(this, 4 - getPictureCount());
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Any character, including spaces, enables the button; clearing the text disables it
        // again.
        commitButton.setEnabled(!TextUtils.isEmpty(s.toString()));
    }

    private int getPictureCount() {
        // The add tile lives in section 1, so it is never counted here.
        return pictureAdapter.sizeOfSection(0);
    }

    private void updatePictureCounter(int count) {
        // The maximum shown is fixed at 4, matching the slot limit in refreshPictureSlots and
        // onAddPicture.
        setPictureCounter(count, 4);
    }

    private void setPictureCounter(int count, int max) {
        pictureCounterView.setText(getString(R.string.picture_counter, String.valueOf(count), String.valueOf(max)));
    }

    private void refreshPictureSlots() {

        // At four or more pictures the add tile section is emptied. Below four, exactly one tile
        // is ensured: the size check prevents a second tile on repeated calls.
        if (getPictureCount() >= 4) {
            pictureAdapter.clearSection(1);

        } else {
            if (pictureAdapter.sizeOfSection(1) < 1) {
                pictureAdapter.addItem(1, new AddPictureViewHolder.AddPictureItem());
            }
        }
    }

    private void showProgressDialog() {
        // A dialog is created only if none is showing, so a second commit while busy does not open
        // another.
        if (progressDialog == null) {
            progressDialog = new CancelableProgressDialog(this, false);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    private void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            // Cleared so the next showProgressDialog call creates a fresh dialog.
            progressDialog = null;
        }
    }

    private void submitFeedback(List<String> imageIds) {
        final FeedBackRequestModel requestModel = new FeedBackRequestModel();
        // Reads the text again at send time, untrimmed.
        requestModel.content = contentEditText.getText().toString();

        ApiManager.getInstance()
            .submitFeedback(
                requestModel, imageIds, new DefaultHttpCallback<ResponseBean>() {
                    @Override
                    public void onCompleted() {
                        dismissProgressDialog();
                    }

                    @Override
                    public void onSuccess(ResponseBean responseBean) {
                        // On success a toast confirms and the activity finishes, discarding the
                        // entered text and pictures.
                        SafeToast.showResId(FeedbackActivity.this, R.string.fa_song_cheng_gon);
                        finish();
                    }
                });
    }

    /**
     * Gets one upload token per path, then uploads and submits. The count check below guards the
     * pairing of token i with filePaths[i].
     */
    private void uploadImages(final String... filePaths) {
        final int count = filePaths.length;
        final String message = "图片: " + Arrays.toString(filePaths);

        ApiManager.getInstance()
            .getFeedbackTokens(
                count, new DefaultHttpCallback<List<FeedbackToken>>() {
                    @Override
                    public void onSuccess(List<FeedbackToken> feedbackTokens) {
                        super.onSuccess(feedbackTokens);
                        String message = "获取上传Token成功:" + feedbackTokens.toString();

                        List<UploadModel> uploadModels = new ArrayList<>();
                        // The token list must match the path count one to one, e.g. 3 paths with 2
                        // tokens aborts here with a toast, dialog dismissal and a tracked failure,
                        // and nothing is submitted.
                        if (feedbackTokens.size() != count) {
                            SafeToast.showToast(FeedbackActivity.this, "图片上传Token返回大小错误。", Toast.LENGTH_LONG);
                            dismissProgressDialog();
                            EventTracker.trackUploadImageFail(AppState.getContext(), "图片上传Token返回大小错误。请求大小：" + count + ", 返回大小 = " + feedbackTokens.size());
                            return;
                        }

                        for (int i = 0; i < count; i++) {
                            uploadModels.add(new UploadModel(feedbackTokens.get(i), filePaths[i]));
                        }

                        // Uploads the token and path pairs using the compression flag from the
                        // last pick; the callback receives the uploaded image ids, which become
                        // the submission's image list.
                        UploadImageUtil.Companion.getInstance().uploadImageList(uploadModels, compressImage, new Function1<List<String>, Unit>() {
                            @Override
                            public Unit invoke(List<String> imageIds) {
                                submitFeedback(imageIds);
                                return null;
                            }
                        });
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        super.onFailure(code, msg);
                        // A duration of 0 equals Toast.LENGTH_SHORT.
                        SafeToast.showToast(FeedbackActivity.this, "获取上传Token失败: code = " + code + ", msg = " + msg, 0);
                        dismissProgressDialog();
                        Log.w("FeedbackActivity", "获取上传Token失败: code = " + code + ", msg = " + msg);

                        // Each path is mapped to the same failure label, so the tracked event
                        // lists every image that was not uploaded.
                        Map<String, String> errorImages = new HashMap<>();
                        for (String filePath : filePaths) {
                            errorImages.put(filePath, "图片上传失败");
                        }
                        LogReporter.logEditorUploadImageError("getImageToken", "code " + code + " msg " + msg);
                        EventTracker.trackUploadImageFail(AppState.getContext(), msg + "\n" + errorImages.toString());
                    }
                });
    }
}
