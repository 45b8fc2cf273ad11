/*
 * Runs an image picker screen that shows device photos in a three-column grid, lets the user
 * switch albums from a slide-up list, take a photo, preview, crop and select images, then returns
 * the choice to the caller as an activity result. Image loads go through MediaLoader into
 * imageListener and ImageAdapter, while selectedImages holds the shared selection that the grid,
 * the preview screen and the complete button all read. In multi-select mode taps toggle selection
 * or open the preview (request 100). In single-select mode a tap or a capture goes to cropping
 * (request 120) and the cropped Uri is returned at once. Camera captures use request 110, and
 * cameraUri is kept across recreation so the result can still be found.
 */
package com.obrovan.jshulib.imagepicker;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sybevik.jianshu.common.base.activity.BaseJianShuActivity;
import com.sybevik.jianshu.common.base.adapter.BaseRecyclerViewAdapter;
import com.sybevik.jianshu.common.permission.PermissionCallback;
import com.sybevik.jianshu.common.permission.PermissionHelper;
import com.sybevik.jianshu.common.util.UriUtil;
import com.sybevik.jianshu.common.util.ImageFileUtils;
import com.sybevik.jianshu.common.util.SafeToast;
import com.sybevik.jianshu.common.util.ViewUtils;
import com.sybevik.jianshu.core.http.models.ImageEntity;
import com.obrovan.jshulib.R;
import com.obrovan.wireless.tracker.EventTracker;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import jianshu.foundation.util.ImageTagUtil;
import jianshu.foundation.util.LogUtil;
import jianshu.foundation.util.NetworkUtil;
import jianshu.foundation.util.ScreenUtils;

public class ImagePickerActivity extends BaseJianShuActivity implements View.OnClickListener {
    /**
     * Defaults to 30 and is replaced in onCreate by the KEY_IMAGE_COUNT extra; the selectedImages
     * initializer below runs before that, so its starting capacity always comes from this default.
     */
    private int maxCount = 30;
    /**
     * selectedAlbumIndex is the row currently marked in the album list; tempAlbumIndex is set to
     * the same value on each album click and is read when the album list finishes loading.
     */
    private int selectedAlbumIndex = 0, tempAlbumIndex = 0;
    private boolean multiSelectable = true;
    private View bgView;
    private ImageAdapter imageAdapter;
    private RecyclerView imageRecyclerView;
    private RecyclerView albumRecyclerView;
    private AlbumAdapter albumAdapter;
    private ImageView backButton;
    private View previewButton;
    private CheckBox originalCheckBox;
    private TextView toggleAllText;
    private TextView completeButton;
    private RelativeLayout toggleAllLayout;
    private int gridMargin = 0;
    /**
     * Output location handed to the camera app; it is saved in onSaveInstanceState so the request
     * 110 result can still resolve the file if the activity was recreated while the camera was
     * open.
     */
    private Uri cameraUri;
    /**
     * Selected images kept in pick order; each entry's selectedIndex runs 1..n without gaps, and
     * selectImage and deselectImage keep that numbering.
     */
    private final ArrayList<ImageEntity> selectedImages = new ArrayList<>(maxCount);
    private String currentAlbumId = Album.ALL_ID;
    private PermissionHelper permissionHelper;
    /**
     * Created with the activity, so the delayed file-size checks posted through it run on the same
     * thread as the UI updates they make.
     */
    private Handler handler = new Handler();
    /**
     * Each load brings fresh entities, so the selection marks are copied back from selectedImages
     * by equals before the list is shown.
     */
    private MediaLoader.LoadCallback imageListener = new MediaLoader.LoadCallback() {
        @Override
        public void onImagesLoaded(List<ImageEntity> images) {
            if (imageAdapter != null) {
                //为了方便添加一张没有的图片,作为拍照显示的状态
                if (images == null) {
                    images = new ArrayList<>();
                }
                // Only the all-images album gets the camera cell, as a fake entity at index 0;
                // ImageAdapter and the preview listener detect it by this data value.
                if (Album.ALL_ID.equals(currentAlbumId)) {
                    ImageEntity entity = new ImageEntity();
                    entity.data = "TAG_CAMERA_PLACEHOLDER";
                    images.add(0, entity);
                }
                markSelectedState(images);
                imageAdapter.setItems(images);
            }
        }
    };


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restored before anything else so a camera result arriving after recreation still finds
        // the output Uri.
        if (savedInstanceState != null) {
            cameraUri = savedInstanceState.getParcelable("cameraUri");
        }
        setContentView(R.layout.activity_photo_picker);
        Intent intent = getIntent();
        if (intent != null) {
            multiSelectable = intent.getBooleanExtra("multiSelectable", true);
            maxCount = intent.getIntExtra("KEY_IMAGE_COUNT", 30);
        }
        findViewById(R.id.group_back).setOnClickListener(this);

        completeButton = getViewById(R.id.txt_right_action);
        // Starts as "0 of maxCount"; updateCompleteText rewrites it on each selection change.
        completeButton.setText(String.format(getString(R.string.complete_2), 0, maxCount));
        completeButton.setOnClickListener(this);

        imageRecyclerView = getViewById(R.id.recyclerView);
        imageRecyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        gridMargin = (int) getResources().getDimension(R.dimen.image_grid_column_margin);
        imageAdapter = new ImageAdapter();
        imageRecyclerView.setAdapter(imageAdapter);
        imageRecyclerView.addItemDecoration(new GridItemDecoration(gridMargin, gridMargin, 3));

        toggleAllLayout = getViewById(R.id.rl_toggle_all_photo);
        toggleAllText = getViewById(R.id.img_toggle_all_photo);
        previewButton = getViewById(R.id.preView);
        previewButton.setOnClickListener(this);
        originalCheckBox = getViewById(R.id.chk_original_photo);
        originalCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            @SensorsDataInstrumented
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                updateOriginalSize();
                SensorsDataAutoTrackHelper.trackViewOnClick(buttonView);
            }
        });

        // Single-select mode has no selection list to confirm or preview, so these controls are
        // hidden and a tap on a thumbnail goes straight to cropping.
        if (!multiSelectable) {
            completeButton.setVisibility(View.GONE);
            previewButton.setVisibility(View.GONE);
            originalCheckBox.setVisibility(View.GONE);
        }

        toggleAllLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                toggleAlbumList();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        initAlbumViews();

        backButton = getViewById(R.id.iv_back);
        backButton.setOnClickListener(this);

        // setChecked fires the listener above, so on Wi-Fi the original-size label is refreshed
        // right away.
        if (NetworkUtil.isWifi()) {
            originalCheckBox.setChecked(true);
        }

        permissionHelper = new PermissionHelper(this);
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("cameraUri", cameraUri);
    }

    private void initAlbumViews() {
        bgView = findViewById(R.id.view_bg);
        albumRecyclerView = findViewById(R.id.rl_pick_image);

        // The album panel takes three fifths of the screen height and is pinned to the bottom,
        // e.g. a 2000 px screen gives a 1200 px panel.
        int height = ScreenUtils.getScreenHeight() * 3 / 5;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, height);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        albumRecyclerView.setLayoutParams(params);
        albumRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        albumAdapter = new AlbumAdapter(this);
        albumAdapter.setOnItemClickListener(new AlbumAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, Album album) {
                //album change
                albumAdapter.changeSelection(position, selectedAlbumIndex);
                tempAlbumIndex = position;
                selectedAlbumIndex = tempAlbumIndex;
                toggleAllText.setText(album.bucketName);

                currentAlbumId = album.bucketId;
                // Reloading through imageListener re-adds the camera cell only when the new album
                // is the all-images one.
                MediaLoader.load(ImagePickerActivity.this, currentAlbumId, imageListener);
                toggleAlbumList();
            }
        });
        albumRecyclerView.setAdapter(albumAdapter);
        AlbumCursorLoader.start(this, new AlbumCursorLoader.OnAlbumsLoadedListener() {
            @Override
            public void onAlbumsLoaded(List<Album> albums) {
                if (LogUtil.isEnabled()) {
                    LogUtil.logInfo("TestIt", "album size " + albums.size() + " all " + albums);
                }
                if (albumAdapter != null) {
                    // The selected row is marked only when its index exists in the new list;
                    // otherwise the adapter keeps its old items.
                    if (selectedAlbumIndex < albums.size()) {
                        albums.get(selectedAlbumIndex).selected = true;
                        albumAdapter.setItems(albums);
                        // When an album other than the first was already chosen before this load,
                        // changeSelection is called with that index and 0 as the old row, e.g.
                        // changeSelection(2, 0).
                        if (selectedAlbumIndex != 0) {
                            albumAdapter.changeSelection(tempAlbumIndex, 0);
                        }
                    }
                }
            }
        });
        bgView.setOnClickListener(this);
    }

    /**
     * The first image load waits until the screen is visible and always uses the all-images album,
     * whatever currentAlbumId holds.
     */
    @Override
    protected void onFirstVisibleToUser() {
        MediaLoader.load(this, Album.ALL_ID, imageListener);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        // A click that comes too soon after the last one is still reported to tracking but does
        // nothing else.
        if (ViewUtils.isRapidClick()) {
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
            return;
        }
        if (view.getId() == R.id.group_back) {
            onBackPressed();
        } else if (view.getId() == R.id.preView) {
            // Preview opens on the current selection from index 0; its result comes back under
            // request 100 in onActivityResult.
            PreviewImageActivity.startForPreview(this, originalCheckBox.isChecked(), selectedImages, 0, 100, maxCount);
        } else if (view.getId() == R.id.txt_right_action) {
            boolean useOriginal = false;
            if (originalCheckBox != null) {
                useOriginal = originalCheckBox.isChecked();
            }
            // returnResult calls finish, but the event tracking on the next line still runs in
            // this same call.
            returnResult(selectedImages, useOriginal);
            EventTracker.trackImagesSelected(this, selectedImages.size());
        } else if (view.getId() == R.id.view_bg) {
            toggleAlbumList();
        } else if (view.getId() == R.id.iv_back) {
            onBackPressed();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    private void toggleAlbumList() {
        // Anything other than GONE counts as open, so the list is hidden; otherwise it is shown
        // along with the dim background view.
        if (albumRecyclerView.getVisibility() != View.GONE) {
            albumRecyclerView.setVisibility(View.GONE);
            bgView.setVisibility(View.GONE);
            animateAlbumList(true);
        } else {
            albumRecyclerView.setVisibility(View.VISIBLE);
            bgView.setVisibility(View.VISIBLE);
            animateAlbumList(false);
        }
    }

    /**
     * Picks one of two animation resources based on the hide flag and attaches it to the album
     * list.
     */
    private void animateAlbumList(boolean hide) {
        Animation animation = AnimationUtils.loadAnimation(this,
                hide ? R.anim.toggle_gallery_in : R.anim.toggle_gallery_out);
        albumRecyclerView.setAnimation(animation);
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open album list and only leaves the screen when the list is already
        // hidden.
        if (albumRecyclerView.getVisibility() == View.VISIBLE) {
            albumRecyclerView.setVisibility(View.GONE);
            bgView.setVisibility(View.GONE);
            animateAlbumList(true);
        } else {
            super.onBackPressed();
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results are forwarded so the PermissionHelper can call back the PermissionCallback
        // passed in requestCameraPermission.
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * When the camera permission is granted the camera opens at once; onRetry asks again through
     * the same path, and a denial is tracked only when either result list contains the camera
     * permission.
     */
    private void requestCameraPermission() {
        permissionHelper.requestPermission("android.permission.CAMERA", new PermissionCallback() {
            @Override
            public void onDenied(Activity activity, List<String> resultLists, List<String> permissionLists) {
                super.onDenied(activity, resultLists, permissionLists);
                if ((resultLists != null && permissionLists != null)
                        && (resultLists.contains("android.permission.CAMERA") || permissionLists.contains("android.permission.CAMERA"))) {
                    EventTracker.trackPermissionDenied("android.permission.CAMERA");
                }
            }

            @Override
            public void onRetry() {
                requestCameraPermission();
            }

            @Override
            public void onGranted() {
                openCamera();
                EventTracker.trackPermissionGranted("android.permission.CAMERA");
            }
        });
    }

    /**
     * Does nothing on a device without a camera; otherwise it makes a timestamped output file and
     * stores its Uri in cameraUri before launching the capture, so request 110 can read the photo
     * back.
     */
    private void openCamera() {
        try {
            if (!ScreenUtils.hasCamera()) {
                return;
            }
            File imageFile = ImageFileUtils.getCameraFile(
                    "camera" + System.currentTimeMillis() + ".jpg");
            if (imageFile != null) {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                cameraUri = UriUtil.Companion.parseFile(imageFile);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
                startActivityForResult(intent, 110);
            } else {
                SafeToast.showShort(this, getString(R.string.sd_card_not_available));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes the gap in the numbering, e.g. with indices 1, 2, 3 removing 2 turns the old 3 into
     * 2; the entry itself is removed by equals after the loop.
     */
    private void deselectImage(ImageEntity imageItem) {
        imageItem.isSelected = false;
        int removeIndex = imageItem.selectedIndex;
        for (ImageEntity entity : selectedImages) {
            if (entity.selectedIndex > removeIndex) {
                entity.selectedIndex--;
            }
        }
        selectedImages.remove(imageItem);
    }

    /**
     * The new index is one more than the last entry's, which assumes the list stays sorted by
     * selectedIndex, e.g. a list holding 1 and 2 gives the new image 3.
     */
    private void selectImage(ImageEntity imageItem) {
        imageItem.isSelected = true;
        int size = selectedImages.size();
        if (size == 0) {
            imageItem.selectedIndex = 1;
        } else {
            imageItem.selectedIndex = selectedImages.get(size - 1).selectedIndex + 1;
        }
        selectedImages.add(imageItem);
    }

    /**
     * With the checkbox on, the label shows the summed byte size of the selection; a total of 0,
     * such as an empty selection or captures whose size is not known yet, falls back to the plain
     * label.
     */
    private void updateOriginalSize() {
        if (originalCheckBox != null) {
            if (originalCheckBox.isChecked()) {
                long totalSize = 0;
                for (ImageEntity imageItem : selectedImages) {
                    totalSize += imageItem.imageSize;
                }
                if (totalSize > 0) {
                    String text = String.format(getString(R.string.original_image_1),
                            FileSizeFormatter.formatSize(totalSize));
                    originalCheckBox.setText(text);
                } else {
                    originalCheckBox.setText(R.string.original_image);
                }
            } else {
                originalCheckBox.setText(R.string.original_image);
            }
        }
    }

    private void updateConfirmButton() {
        // Preview is only usable when at least one image is selected.
        previewButton.setEnabled(selectedImages.size() > 0);
    }

    private void updateCompleteText() {
        int selectSize = selectedImages.size();
        if (completeButton != null) {
            completeButton.setText(String.format(getString(R.string.complete_2), selectSize, maxCount));
            // Complete is disabled on an empty selection, so an empty list is only returned
            // through the preview result path.
            completeButton.setEnabled(selectSize > 0);
        }
    }

    /**
     * 给所有的图片设置状态（选中状态和选中的顺序索引）
     *
     * @param images 所有的图片
     */
    private void markSelectedState(List<ImageEntity> images) {
        // Every image is cleared first, then takes its index and state from the first selected
        // entry it equals, so images that are no longer selected lose any stale number.
        if (images != null && images.size() > 0) {
            for (ImageEntity imageItem : images) {
                imageItem.selectedIndex = 0;
                imageItem.isSelected = false;
                for (ImageEntity selectedImageItem : selectedImages) {
                    if (selectedImageItem.equals(imageItem)) {
                        imageItem.selectedIndex = selectedImageItem.selectedIndex;
                        imageItem.isSelected = selectedImageItem.isSelected;
                        break;
                    }
                }
            }
        }
    }

    /**
     * Applies the selection coming back from the preview screen: entries missing from it are
     * dropped, matching ones take its index, grid items are marked again, and grid items selected
     * there but not yet held here are added. A null input changes nothing.
     */
    private void syncSelectedImages(List<ImageEntity> inputSelectedImages) {
        if (inputSelectedImages != null) {

            // The iterator's remove is used so entries can be dropped during the loop without a
            // concurrent modification error.
            Iterator<ImageEntity> iterator = selectedImages.iterator();
            boolean hasItem;
            while (iterator.hasNext()) {
                ImageEntity selectedImageItem = iterator.next();
                hasItem = false;
                for (ImageEntity imageItem : inputSelectedImages) {
                    if (imageItem.equals(selectedImageItem)) {
                        selectedImageItem.selectedIndex = imageItem.selectedIndex;
                        hasItem = true;
                        break;
                    }
                }
                if (!hasItem) {
                    iterator.remove();
                }
            }

            List<ImageEntity> images = imageAdapter.getAllItems();
            // An empty result means everything was deselected in preview, so every grid item is
            // cleared without searching.
            if (inputSelectedImages.size() == 0) {
                for (ImageEntity item : images) {
                    item.selectedIndex = 0;
                    item.isSelected = false;
                }
            } else {
                for (ImageEntity imageItem : imageAdapter.getAllItems()) {
                    imageItem.selectedIndex = 0;
                    imageItem.isSelected = false;
                    for (ImageEntity selectedImageItem : inputSelectedImages) {
                        if (imageItem.equals(selectedImageItem)) {
                            imageItem.selectedIndex = selectedImageItem.selectedIndex;
                            imageItem.isSelected = selectedImageItem.isSelected;
                            if (!selectedImages.contains(imageItem)) {
                                selectedImages.add(imageItem);
                            }
                            break;
                        }
                    }
                }
            }
            // Sorting uses ImageEntity's own ordering, keeping selectImage's last-plus-one rule
            // working on the merged list.
            Collections.sort(selectedImages);
            updateCompleteText();
            updateOriginalSize();
            updateConfirmButton();
            imageAdapter.notifyDataSetChanged();
        }
    }

    /**
     * A count of zero or less leaves the extra out, so the picker falls back to 30.
     */
    public static void start(Activity activity, int requestCode, int count, boolean multiSelectable) {
        Intent intent = new Intent(activity, ImagePickerActivity.class);
        intent.putExtra("multiSelectable", multiSelectable);
        if (count > 0) {
            intent.putExtra("KEY_IMAGE_COUNT", count);
        }
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Single-select result: only the image Uri is returned, under resultImage.
     */
    private void returnCameraResult(Uri imageUri) {
        Intent mIntent = new Intent();
        mIntent.putExtra("resultImage", imageUri);
        setResult(Activity.RESULT_OK, mIntent);
        finish();
    }

    /**
     * Multi-select result: the image list and the original-size flag go back together and the
     * picker closes.
     */
    private void returnResult(ArrayList<ImageEntity> images, boolean useOriginal) {
        Intent mIntent = new Intent();
        mIntent.putParcelableArrayListExtra("resultImageList", images);
        mIntent.putExtra("resultUseOriginalImage", useOriginal);
        setResult(Activity.RESULT_OK, mIntent);
        finish();
    }

    /**
     * 裁剪拍摄或者选中的图片
     *
     * @param imageUri    provide Uri
     * @param requestCode 不同的请求在Activity的onActivityResult区分
     */
    private void cropImage(Uri imageUri, int requestCode) {
        // The crop output goes to a new timestamped temp file; when none can be made a toast is
        // shown and no crop starts.
        File cropFile = ImageFileUtils.getTempFile("crop" + System.currentTimeMillis() + ".jpg");
        if (cropFile != null) {
            CropImageActivity.start(this, imageUri, UriUtil.Companion.parseFile(cropFile), requestCode);
        } else {
            SafeToast.showShort(this, getString(R.string.sd_card_not_available));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 100 is the preview screen: RESULT_OK finishes with the list it returns, while
        // any other result only copies its selection and original flag back into this screen.
        if (requestCode == 100) {
            if (data == null) {
                return;
            }
            ArrayList<ImageEntity> inputSelectedImages = data.getParcelableArrayListExtra("RESULT_IMAGE_LIST");
            boolean useOriginal = data.getBooleanExtra("RESULT_USE_ORIGINAL", false);
            if (resultCode == Activity.RESULT_OK) {
                returnResult(inputSelectedImages, useOriginal);
            } else {
                originalCheckBox.setChecked(useOriginal);
                syncSelectedImages(inputSelectedImages);
                if (LogUtil.isEnabled()) {
                    LogUtil.logInfo(TAG, " selectedImageList size " + inputSelectedImages.size()
                            + ",   \n" + inputSelectedImages.toString());
                }
            }
        } else if (requestCode == 110) {
            // The photo is only used when cameraUri is set and resolves to a file path; otherwise
            // the result is silently ignored.
            if (resultCode == Activity.RESULT_OK) {
                String imageFilePath = cameraUri == null ? null : UriUtil.Companion.getFilePathFromUri(cameraUri);
                if (cameraUri != null && !TextUtils.isEmpty(imageFilePath)) {
                    File file = new File(imageFilePath);
                    // Multi-select adds the photo to the grid without checking that the file
                    // exists, while single-select crops it first (request 120) only if the file is
                    // there.
                    if (multiSelectable) {
                        handleImageFile(cameraUri, file);
                    } else if (file.exists()) {
                        //单选进去裁剪
                        cropImage(cameraUri, 120);
                    } else {
                        SafeToast.showShort(this, getString(R.string.resolve_image_failed));
                    }
                }
            }
        } else if (requestCode == 120) {
            // Request 120 is the crop screen; its outputUri must resolve to an existing file
            // before it is passed on, and in single-select mode handleImageFile then returns it as
            // the result.
            if (resultCode == Activity.RESULT_OK) {
                Uri cropUri = data.getParcelableExtra("outputUri");
                if (cropUri == null || TextUtils.isEmpty(UriUtil.Companion.getFilePathFromUri(cropUri))) {
                    SafeToast.showShort(this, getString(R.string.resolve_image_failed));
                } else {
                    File file = new File(UriUtil.Companion.getFilePathFromUri(cropUri));
                    if (file.exists()) {
                        handleImageFile(cropUri, file);
                    } else {
                        SafeToast.showShort(this, getString(R.string.resolve_image_failed));
                    }
                }
            }
        } else if (requestCode == 1441) {
            // Request code 1441 starts the camera permission request again.
            requestCameraPermission();
        }
    }

    /**
     * Multi-select saves the file to the gallery, adds it to the grid and re-reads its size later
     * when it is still 0; single-select returns the Uri and closes.
     */
    private void handleImageFile(Uri imageUri, File file) {
        if (multiSelectable) {
            //保存到本地图片列表
            ImageFileUtils.saveImageToGallery(file.getAbsolutePath(), this);
            long imageSize = file.length();
            ImageEntity imageItem = imageAdapter.addCapturedImage(file);
            //文件大小可能暂时为0,稍后重试读取
            if (imageSize > 0) {
                updateOriginalSize();
            } else {
                // Polling starts at retry 0; imageItem is the entity already in the grid, so the
                // size found later updates the label in place.
                checkFileSize(0, file, imageItem);
            }
        } else {
            returnCameraResult(imageUri);
        }
    }

    /**
     * 每300毫秒重新读取一次文件大小,最多重试30次
     */
    private void checkFileSize(final int retryCount, final File file, final ImageEntity imageItem) {
        // Each try runs 300 ms after the last, so with retries 0 through 29 the file is read at
        // most 30 times, about 9 seconds in all; it stops early once the size is above 0 or the
        // activity is finishing.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (retryCount < 30 && !isFinishing()) {
                    long size = file.length();
                    if (size > 0) {
                        imageItem.imageSize = size;
                        updateOriginalSize();
                    } else {
                        checkFileSize(retryCount + 1, file, imageItem);
                    }
                }
            }
        }, 300L);
    }

    /**
     * Holds a thumbnail cell: the image, the selection number, its tap area and the tag badge.
     */
    private static class ThumbnailViewHolder extends BaseRecyclerViewAdapter.ThemeViewHolder {
        public final ImageView imageView;
        public final TextView stateText;
        public final ViewGroup stateContainer;
        public final TextView tagView;

        public ThumbnailViewHolder(View itemView) {
            super(itemView);
            imageView = getViewById(R.id.imageView);
            stateText = getViewById(R.id.img_state);
            stateContainer = getViewById(R.id.state_container);
            tagView = getViewById(R.id.image_tag);
        }
    }

    /**
     * Holds the camera cell, whose container is sized to match the thumbnails.
     */
    private static class CameraViewHolder extends BaseRecyclerViewAdapter.ThemeViewHolder {
        public final ViewGroup container;

        public CameraViewHolder(View itemView) {
            super(itemView);
            container = getViewById(R.id.container);
        }
    }

    /**
     * Binds the image grid; view type 1 is the camera cell and type 2 is a thumbnail, and it
     * shares selectedImages and the click handling with the activity.
     */
    private class ImageAdapter extends BaseRecyclerViewAdapter<ImageEntity> {
        /**
         * Cell width is the screen width minus two margins split over three columns and truncated,
         * e.g. (1080 - 2 * 10) / 3 = 353 px.
         */
        private int itemSize = (int) ((ScreenUtils.getScreenWidth() - gridMargin * 2) * 1.0 / 3);

        public ImageEntity addCapturedImage(File file) {
            ImageEntity imageItem = new ImageEntity();
            imageItem.data = file.getAbsolutePath();
            imageItem.imageSize = file.length();
            // The new capture goes in at index 1, right after the camera cell at index 0. It is
            // selected at once while fewer than maxCount images are picked, and shows up in the
            // complete and preview buttons.
            addItem(imageItem, 1);
            if (selectedImages.size() < maxCount) {
                selectImage(imageItem);
            }
            notifyDataSetChanged();
            updateCompleteText();
            updateConfirmButton();
            // The entity is returned so handleImageFile can fill in its size later if the file was
            // still empty.
            return imageItem;
        }

        @Override
        public int getViewType(int position) {
            // Only position 0 can be the camera cell, and only when the first item carries the
            // placeholder data; every other position is a thumbnail.
            ImageEntity imageEntity = getItem(0);
            if (imageEntity != null &&
                    "TAG_CAMERA_PLACEHOLDER".equalsIgnoreCase(imageEntity.data)
                    && position == 0) {
                return 1;
            }
            return 2;
        }

        @Override
        protected ThemeViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 1) {
                View view = ImagePickerActivity.this.getLayoutInflater().inflate(R.layout.item_grid_image_camera, parent, false);
                CameraViewHolder holder = new CameraViewHolder(view);
                ViewGroup.LayoutParams layoutParams = holder.container.getLayoutParams();
                layoutParams.width = layoutParams.height = itemSize;
                holder.container.setLayoutParams(layoutParams);
                return holder;
            } else {
                View view = ImagePickerActivity.this.getLayoutInflater().inflate(R.layout.item_grid_image, parent, false);
                ThumbnailViewHolder holder = new ThumbnailViewHolder(view);
                // The thumbnail's layout params are cast to FrameLayout params, so the item layout
                // must keep imageView inside a FrameLayout.
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) holder.imageView.getLayoutParams();
                layoutParams.width = layoutParams.height = itemSize;
                holder.imageView.setLayoutParams(layoutParams);
                return holder;
            }
        }

        @Override
        protected void onBindItemViewHolder(ThemeViewHolder viewHolder, final int position) {
            super.onBindItemViewHolder(viewHolder, position);
            final ImageEntity imageItem = getItem(position);
            int type = getViewType(position);
            if (type == 1) {
                CameraViewHolder cameraHolder = (CameraViewHolder) viewHolder;
                cameraHolder.container.setOnClickListener(onCameraClickListener);
            } else if (type == 2) {
                ThumbnailViewHolder holder = (ThumbnailViewHolder) viewHolder;
                // The selection number is only shown for selected items; the tap area stores the
                // adapter position so the shared listener can find the item.
                if (multiSelectable) {
                    holder.stateText.setSelected(imageItem.isSelected);
                    holder.stateText.setText(imageItem.isSelected ? String.valueOf(imageItem.selectedIndex) : "");
                    holder.stateContainer.setTag(position);
                    holder.stateContainer.setOnClickListener(onSelectClickListener);
                }
                holder.itemView.setTag(position);
                holder.stateText.setVisibility(multiSelectable ? View.VISIBLE : View.GONE);
                // Taps open the preview in multi-select mode and go straight to cropping in
                // single-select mode.
                holder.itemView.setOnClickListener(multiSelectable ? onPreviewClickListener : onItemClickListener);
                if (ImageTagUtil.needsTag(new File(imageItem.data))) {
                    holder.tagView.setVisibility(View.VISIBLE);
                } else {
                    holder.tagView.setVisibility(View.GONE);
                }
                // Glide loads the file path as a bitmap, shows a 0.3-scale thumbnail first,
                // center-crops and decodes at the cell size, with no fade animation.
                com.bumptech.glide.RequestBuilder<android.graphics.Bitmap> loader =
                        com.bumptech.glide.Glide.with(ImagePickerActivity.this).asBitmap().load(imageItem.data);
                loader.placeholder(R.drawable.image_list);
                loader.thumbnail(0.3F);
                loader.centerCrop();
                loader.override(itemSize, itemSize);
                loader.dontAnimate();
                loader.into(holder.imageView);
            }
        }

        private View.OnClickListener onItemClickListener = new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Single-select tap: the image is cropped under request 120 only if its file still
                // exists.
                int position = (int) v.getTag();
                final ImageEntity imageItem = getItem(position);
                File file = new File(imageItem.data);
                if (file.exists()) {
                    Uri imageUri = UriUtil.Companion.parseFile(file);
                    cropImage(imageUri, 120);
                } else {
                    SafeToast.showShort(ImagePickerActivity.this, getString(R.string.resolve_image_failed));
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        };

        private View.OnClickListener onPreviewClickListener = new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                int position = (int) v.getTag();
                // The grid position is shifted down by one when the camera cell is present, e.g. a
                // tap at position 4 in the all-images album opens the preview at 3.
                ImageEntity imageEntity = getItemCount() == 0 ? null : getItem(0);
                if (imageEntity != null && "TAG_CAMERA_PLACEHOLDER".equalsIgnoreCase(imageEntity.data)) {
                    position--;
                }
                PreviewImageActivity.start(ImagePickerActivity.this, originalCheckBox.isChecked(), currentAlbumId,
                        selectedImages, position, 100, maxCount);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        };

        private View.OnClickListener onSelectClickListener = new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                int position = (int) v.getTag();
                ImageEntity imageEntity = getItem(position);
                // A tap on a selected image always deselects it; a tap on an unselected one is
                // refused with a toast once maxCount images are picked, otherwise it selects it
                // and the grid and buttons refresh.
                if (imageEntity.isSelected) {
                    deselectImage(imageEntity);
                    notifyDataSetChanged();
                    updateCompleteText();
                    updateOriginalSize();
                    updateConfirmButton();
                } else {
                    if (selectedImages.size() >= maxCount) {
                        SafeToast.showShort(ImagePickerActivity.this, getString(R.string.cannot_select_more_than_x_image, maxCount));
                    } else {
                        selectImage(imageEntity);
                        notifyDataSetChanged();
                        updateCompleteText();
                        updateOriginalSize();
                        updateConfirmButton();
                    }
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        };

        private View.OnClickListener onCameraClickListener = new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // The camera cell always goes through the permission request, which opens the
                // camera once granted.
                requestCameraPermission();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        };
    }
}
