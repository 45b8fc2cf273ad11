/*
 * Lets the user pick images from device albums in a three-column grid, either several with
 * numbered selection order or one that is cropped before it is returned. Albums come from
 * AlbumLoader into a slide-in list, and choosing one reloads the grid through ImageAlbumLoader,
 * whose callback adds a camera tile for the all-images album and reapplies the selection from
 * selectedImages. selectedImages is the shared state: selectImage and deselectImage keep its
 * numbers consecutive from 1, and the complete button, preview button and original-size label are
 * refreshed from it after each change. Preview, camera and crop run as child activities whose
 * results come back through onActivityResult under request codes 100, 110 and 120.
 */
package com.sybevik.jianshu.ui.editor.widget.imagepicker;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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

import com.sybevik.jianshu.common.base.activity.BaseActivity;
import com.sybevik.jianshu.common.base.adapter.BaseRecyclerAdapter;
import com.sybevik.jianshu.common.permission.PermissionCallback;
import com.sybevik.jianshu.common.permission.PermissionHelper;
import com.sybevik.jianshu.common.util.FastClickUtils;
import com.sybevik.jianshu.common.util.FileUtils;
import com.sybevik.jianshu.common.util.ToastUtils;
import com.sybevik.jianshu.jseditor.R;
import com.bumptech.glide.i_2;
import com.obrovan.jshulib.Analytics;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import jianshu.foundation.util.DeviceUtil;
import jianshu.foundation.util.Logger;
import jianshu.foundation.util.Preferences;

/**
 * Back, preview, complete and the dimmed background are all handled by onClick below;
 * permissionHelper must be given onRequestPermissionsResult for the camera request to reach its
 * callback.
 */
public class ImagePickerActivity extends BaseActivity implements View.OnClickListener {
    private PermissionHelper permissionHelper;

    /**
     * Grid cell for a real image: the thumbnail, the order-number badge, and the area around the
     * badge that toggles selection in multi-select mode.
     */
    private static class ImageViewHolder extends BaseRecyclerAdapter.BaseViewHolder {
        public final ImageView imageView;
        public final TextView stateText;
        public final ViewGroup stateContainer;

        public ImageViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) getView(R.id.imageView);
            stateText = (TextView) getView(R.id.img_state);
            stateContainer = (ViewGroup) getView(R.id.state_container);
        }
    }

    /**
     * Grid cell for the camera tile; container is resized to the square cell size and opens the
     * camera when tapped.
     */
    private static class CameraViewHolder extends BaseRecyclerAdapter.BaseViewHolder {
        public final ViewGroup container;

        public CameraViewHolder(View itemView) {
            super(itemView);
            container = (ViewGroup) getView(R.id.container);
        }
    }

    //目前最多可以选择的图片数量
    private int maxImageCount = 30;

    /**
     * Runs after every grid load. firstImagePath is read before the camera tile is inserted, so it
     * is the first real image, which becomes the cover of the all-images album.
     */
    private ImageAlbumLoader.AlbumLoadCallback imageLoadCallback = new ImageAlbumLoader.AlbumLoadCallback() {

        @Override
        public void onImagesLoaded(List<ImageEntity> images) {
            if (imageAdapter != null) {
                // A null list becomes empty so the all-images grid still gets its camera tile.
                if (images == null) {
                    images = new ArrayList<>();
                }
                if (images.size() > 0) {
                    //最近一张图片
                    firstImagePath = images.get(0).path;
                }
                // A null album path means the all-images album, the only case that gets the camera
                // tile at position 0.
                if (currentAlbumPath == null) {
                    //如果为所有图片，加入照相占位图片
                    ImageEntity cameraImageEntity = new ImageEntity();
                    cameraImageEntity.path = "TAG_CAMERA_PLACEHOLDER";
                    images.add(0, cameraImageEntity);
                }
                // Reloaded entries are new objects, so their selected flag and number are copied
                // from selectedImages before the adapter shows them.
                restoreSelection(images);
                imageAdapter.setItems(images);
            }
        }
    };

    /**
     * Row of the album list currently marked selected; passed to updateSelection so that row can
     * be cleared when another album is chosen.
     */
    private int previousAlbumPosition = 0;
    private int currentAlbumPosition = 0;
    private boolean multiSelectable = true;
    private TextView completeText;
    private RecyclerView imageGridView;
    private RelativeLayout toggleAllPhotoLayout;
    private ImageView backButton;
    private ImageGridAdapter imageAdapter;
    private RecyclerView albumListView;
    private AlbumAdapter albumAdapter;
    private TextView toggleAllPhotoText;
    private View previewView;
    private int gridColumnMargin = 0;
    private CheckBox originalPhotoCheckBox;
    /**
     * Capacity comes from the default 30 because field initializers run before onCreate reads the
     * intent; the real limit is enforced in selectClickListener.
     */
    private final ArrayList<ImageEntity> selectedImages = new ArrayList<>(maxImageCount);//当前选中图片集合
    /**
     * Null means all images; passed both to ImageAlbumLoader and to the album preview.
     */
    private String currentAlbumPath = null;//当前相册路径
    /**
     * Set in launchCamera before the camera starts, and read when request 110 returns to find the
     * captured file.
     */
    private Uri cameraUri;//拍摄图片uri

    /**
     * Used by waitForFileSize to poll a captured file's size on this activity's thread.
     */
    private Handler handler = new Handler();


    /**
     * The count extra is only added when positive, so start(a, 5, 0, true) leaves onCreate with
     * its default of 30.
     */
    public static void start(Activity activity, int requestCode, int maxImageCount, boolean multiSelectable) {
        Intent intent = new Intent(activity, ImagePickerActivity.class);
        intent.putExtra("multiSelectable", multiSelectable);
        if (maxImageCount > 0) {
            intent.putExtra("KEY_IMAGE_COUNT", maxImageCount);
        }

        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_picker);

        Intent intent = getIntent();
        if (intent != null) {
            // Missing extras fall back to multi-select and a limit of 30.
            multiSelectable = intent.getBooleanExtra("multiSelectable", true);
            maxImageCount = intent.getIntExtra("KEY_IMAGE_COUNT", 30);
        }

        findViewById(R.id.group_back).setOnClickListener(this);

        completeText = (TextView) getViewById(R.id.txt_right_action);
        // The format takes the selected count first, then the limit, so it starts at 0 out of
        // maxImageCount.
        completeText.setText(String.format(getString(R.string.complete_2), 0, maxImageCount));
        completeText.setOnClickListener(this);

        imageGridView = (RecyclerView) getViewById(R.id.recyclerView);
        // The 3 columns here must match the 3 used by the spacing decoration and by itemSize in
        // ImageGridAdapter.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
        imageGridView.setLayoutManager(gridLayoutManager);
        imageAdapter = new ImageGridAdapter();
        imageGridView.setAdapter(imageAdapter);

        gridColumnMargin = (int) getResources().getDimension(R.dimen.image_grid_column_margin);
        GridSpacingItemDecoration gridSpacingItemDecoration = new GridSpacingItemDecoration(gridColumnMargin, gridColumnMargin, 3);
        imageGridView.addItemDecoration(gridSpacingItemDecoration);

        toggleAllPhotoLayout = (RelativeLayout) getViewById(R.id.rl_toggle_all_photo);
        toggleAllPhotoText = (TextView) getViewById(R.id.img_toggle_all_photo);

        previewView = (View) getViewById(R.id.preView);
        previewView.setOnClickListener(this);

        originalPhotoCheckBox = (CheckBox) getViewById(R.id.chk_original_photo);
        originalPhotoCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                updateOriginalSize();
            }
        });

        // In single-select mode a tap goes straight to cropping, so the complete, preview and
        // original-size controls are hidden.
        if (!multiSelectable) {
            completeText.setVisibility(View.GONE);
            previewView.setVisibility(View.GONE);
            originalPhotoCheckBox.setVisibility(View.GONE);
        }

        toggleAllPhotoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //显示切换相册列表
                toggleAlbumList();
            }
        });

        // Album loading starts here; the first image grid load waits for onFirstVisibleToUser.
        initAlbumList();

        backButton = (ImageView) getViewById(R.id.iv_back);
        backButton.setOnClickListener(this);

        // Checking the box fires its listener, so updateOriginalSize runs; with nothing selected
        // it keeps the plain label.
        if (Preferences.isUseOriginalPreferred()) {//是否使用原图偏好设置
            originalPhotoCheckBox.setChecked(true);
        }

        permissionHelper = new PermissionHelper(this);
    }

    private void initAlbumList() {
        backgroundView = findViewById(R.id.view_bg);
        albumListView = (RecyclerView) findViewById(R.id.rl_pick_image);
        // The album list takes three fifths of the screen height, pinned to the bottom: on a 1920
        // pixel screen that is 1152 pixels.
        int height = DeviceUtil.getScreenHeight() * 3 / 5;
        RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height);
        layoutParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        albumListView.setLayoutParams(layoutParam);
        albumListView.setLayoutManager(new LinearLayoutManager(this));
        albumAdapter = new AlbumAdapter(this);
        albumAdapter.setOnAlbumSelectListener(new AlbumAdapter.OnAlbumSelectListener() {
            @Override
            public void onAlbumSelected(int position, AlbumItem album) {
                // The new row and the previously marked row are passed together; both fields are
                // then set to position so the next switch clears this row.
                albumAdapter.updateSelection(position, previousAlbumPosition);

                currentAlbumPosition = position;
                previousAlbumPosition = currentAlbumPosition;
                toggleAllPhotoText.setText(album.name);

                // Row 0 is the all-images entry added in onAlbumsLoaded, which has no path, so
                // null is used for it.
                if (position == 0) {
                    currentAlbumPath = null;
                } else {
                    currentAlbumPath = album.path;
                }

                // Reloading does not clear selectedImages, so images picked in another album stay
                // selected and numbered.
                ImageAlbumLoader.load(ImagePickerActivity.this, currentAlbumPath, imageLoadCallback);
                toggleAlbumList();
            }
        });
        albumListView.setAdapter(albumAdapter);

        // The all-images entry is inserted at row 0 here; its cover is firstImagePath, which is
        // static and holds whatever a grid load last stored, or null if none has run yet.
        AlbumLoader.load(this, new AlbumLoader.AlbumsCallback() {
            @Override
            public void onAlbumsLoaded(List<AlbumItem> albumList) {
                if (Logger.isDebug()) {
                    Logger.d("TestIt", "album size " + albumList.size() + " all " + albumList);
                }
                if (albumAdapter != null) {
                    //添加“ALL PHOTO"选项
                    AlbumItem all = new AlbumItem();
                    all.coverPath = firstImagePath;
                    // The all-images row is marked only when it is the chosen album; otherwise
                    // updateSelection marks currentAlbumPosition and clears row 0.
                    if (previousAlbumPosition != 0) {
                        all.selected = false;
                    } else {
                        all.selected = true;
                    }
                    Logger.e("last_image_path", "_____" + firstImagePath);
                    all.name = getString(R.string.all_image);
                    albumList.add(0, all);
                    albumAdapter.setAlbums(albumList);
                    if (previousAlbumPosition != 0) {
                        albumAdapter.updateSelection(currentAlbumPosition, 0);
                    }
                }
            }
        });
        // Tapping the dimmed background closes the album list.
        backgroundView.setOnClickListener(this);
    }

    @Override
    protected void onFirstVisibleToUser() {
        // First grid load, with a null path so all images are shown with the camera tile.
        ImageAlbumLoader.load(this, null, imageLoadCallback);
    }

    private static String firstImagePath;

    @Override
    public void onClick(View v) {
        // Rapid repeated taps are dropped, so preview or complete cannot start twice.
        if (FastClickUtils.isFastClick()) {
            return;
        }
        int i = v.getId();
        if (i == R.id.group_back) {
            onBackPressed();
        } else if (i == R.id.preView) {
            // Previews only the selected images from the first one; request 100 brings the edited
            // selection back to onActivityResult.
            PreviewImageActivity.startPreview(this, originalPhotoCheckBox.isChecked(), selectedImages, 0, 100);
        } else if (i == R.id.txt_right_action) {
            boolean useOriginalImage = false;
            if (originalPhotoCheckBox != null) {
                useOriginalImage = originalPhotoCheckBox.isChecked();
            }
            // returnResult finishes the activity; the count is then recorded for analytics.
            returnResult(selectedImages, useOriginalImage);
            Analytics.trackImageSelected(this, selectedImages.size());

        } else if (i == R.id.view_bg) {
            toggleAlbumList();

        } else if (i == R.id.iv_back) {
            onBackPressed();
        }

    }

    @Override
    public void onBackPressed() {
        // While the album list is open, back only closes it; a second press leaves the picker.
        if (albumListView.getVisibility() == View.VISIBLE) {
            albumListView.setVisibility(View.GONE);
            backgroundView.setVisibility(View.GONE);
            playToggleAnimation(true);
        } else {
            super.onBackPressed();
        }
    }

    private View backgroundView;

    private void toggleAlbumList() {
        // Any state other than GONE counts as open, so a tap closes it.
        if (albumListView.getVisibility() != View.GONE) {
            albumListView.setVisibility(View.GONE);
            backgroundView.setVisibility(View.GONE);
            playToggleAnimation(true);
            return;
        }
        albumListView.setVisibility(View.VISIBLE);
        backgroundView.setVisibility(View.VISIBLE);
        playToggleAnimation(false);
    }

    /**
     * true is passed when the list is hiding and picks toggle_gallery_in; false is passed when it
     * opens and picks toggle_gallery_out.
     */
    private void playToggleAnimation(boolean show) {
        int animId = R.anim.toggle_gallery_out;
        if (show) {
            animId = R.anim.toggle_gallery_in;
        }
        Animation animation = AnimationUtils.loadAnimation(this, animId);
        albumListView.setAnimation(animation);
    }

    /**
     * Each entry is first reset, then gets the number and flag of an equal entry in
     * selectedImages, if any; a null or empty list is left as it is.
     */
    private void restoreSelection(List<ImageEntity> newImageList) {
        if (newImageList != null && newImageList.size() > 0) {
            for (ImageEntity entity1 : newImageList) {
                entity1.index = 0;
                entity1.selected = false;
                for (ImageEntity entity2 : selectedImages) {
                    if (entity2.equals(entity1)) {
                        entity1.index = entity2.index;
                        entity1.selected = entity2.selected;
                        break;
                    }
                }
            }
        }
    }

    /**
     * Applies the selection returned from preview. Selected entries missing from the new list are
     * dropped and the rest take its numbers; grid items are then reset and marked from it.
     * Example: A(1), B(2), C(3) selected and preview returns A(1), C(2): B is removed and C
     * becomes 2. A null list changes nothing.
     */
    private void updateSelectedImages(List<ImageEntity> newSelectedImageEntities) {
        if (newSelectedImageEntities != null) {
            Iterator<ImageEntity> iterator = selectedImages.iterator();
            //删除不存在的
            while (iterator.hasNext()) {
                boolean exist = false;
                ImageEntity entity1 = iterator.next();
                for (ImageEntity entity2 : newSelectedImageEntities) {
                    if (entity2.equals(entity1)) {
                        entity1.index = entity2.index;
                        exist = true;
                        break;
                    }
                }
                if (!exist) {
                    iterator.remove();
                }
            }

            // Only items of the current album are in the grid; selected entries from other albums
            // are kept only through the first loop.
            List<ImageEntity> allItems = imageAdapter.getAllItems();

            // An empty result clears the badge on every grid item.
            if (newSelectedImageEntities.size() == 0) {
                for (ImageEntity entity1 : allItems) {
                    entity1.index = 0;
                    entity1.selected = false;
                }
            } else {
                //更新所有图片
                for (ImageEntity entity1 : imageAdapter.getAllItems()) {
                    entity1.index = 0;
                    entity1.selected = false;

                    //匹配更新状态
                    for (ImageEntity entity2 : newSelectedImageEntities) {
                        if (entity1.equals(entity2)) {
                            entity1.index = entity2.index;
                            entity1.selected = entity2.selected;
                            if (!selectedImages.contains(entity1)) {
                                // A selected grid item that was not yet in selectedImages is
                                // added, so it is counted and numbered.
                                selectedImages.add(entity1);
                            }
                            break;
                        }
                    }
                }
            }
            // Sorted with ImageEntity's own ordering; selectImage takes the last entry's number as
            // the highest, so this order matters for the next pick.
            Collections.sort(selectedImages);
            updateCompleteButton();
            updateOriginalSize();
            updatePreviewEnabled();
            imageAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Label shows count out of limit, and the button is only enabled when something is selected.
     */
    private void updateCompleteButton() {
        int currentSelectedImageSize = selectedImages.size();
        if (completeText != null) {
            completeText.setText(String.format(getString(R.string.complete_2), currentSelectedImageSize, maxImageCount));
            //没有选中图片时，按钮显示不可用
            completeText.setEnabled(currentSelectedImageSize > 0);
        }
    }

    private class ImageGridAdapter extends BaseRecyclerAdapter {
        private int itemSize;

        public ImageGridAdapter() {
            int width = DeviceUtil.getScreenWidth();
            // Cell side is the screen width minus two column margins, split three ways: width 1080
            // and margin 6 give (1080 - 12) / 3 = 356.
            itemSize = (int) (((width - gridColumnMargin * 2) * 1.0) / 3);
        }

        /**
         * A new photo goes in at position 1, just after the camera tile, and is selected at once
         * with the next number; the caller refreshes the size label.
         */
        public ImageEntity addImageFile(File file) {
            ImageEntity imageEntity = new ImageEntity();
            imageEntity.path = file.getAbsolutePath();
            imageEntity.size = file.length();

            addItem(imageEntity, 1);
            selectImage(imageEntity);
            notifyDataSetChanged();
            updateCompleteButton();
            updatePreviewEnabled();
            return imageEntity;
        }

        /**
         * Checks item 0 rather than the item at position, so only position 0 gets type 1, and only
         * when the camera tile is there; every other cell is type 2.
         */
        @Override
        public int getViewType(int position) {
            ImageEntity imageEntity = (ImageEntity) getItem(0);
            if (imageEntity != null && "TAG_CAMERA_PLACEHOLDER".equalsIgnoreCase(imageEntity.path) && position == 0) {
                return 1;
            } else {
                return 2;
            }
        }

        @Override
        protected RecyclerView.ViewHolder onCreateRecyclerViewHolder(ViewGroup parent, int viewType) {
            return onCreateItemViewHolder(parent, viewType);
        }

        @Override
        protected BaseViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
            BaseViewHolder viewHolder;
            if (viewType == 1) {
                View view = getLayoutInflater().inflate(R.layout.item_grid_image_camera, parent, false);
                CameraViewHolder cameraViewHolder = new CameraViewHolder(view);
                viewHolder = cameraViewHolder;
                // The camera tile is sized to the same square as the image cells.
                ViewGroup.LayoutParams lp = cameraViewHolder.container.getLayoutParams();
                lp.width = itemSize;
                lp.height = itemSize;
                cameraViewHolder.container.setLayoutParams(lp);
            } else {
                View view = getLayoutInflater().inflate(R.layout.item_grid_image, parent, false);
                ImageViewHolder imageViewHolder = new ImageViewHolder(view);
                viewHolder = imageViewHolder;

                // The cast expects the thumbnail's parent in item_grid_image to be a FrameLayout.
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) imageViewHolder.imageView.getLayoutParams();
                lp.width = itemSize;
                lp.height = itemSize;

                imageViewHolder.imageView.setLayoutParams(lp);
            }

            return viewHolder;
        }

        @Override
        protected void onBindItemViewHolder(BaseViewHolder holder, int position) {
            super.onBindItemViewHolder(holder, position);
            ImageEntity imageEntity = (ImageEntity) getItem(position);

            int itemViewType = getViewType(position);
            if (itemViewType == 1) {
                CameraViewHolder viewHolder = (CameraViewHolder) holder;
                viewHolder.container.setOnClickListener(cameraClickListener);
            } else if (itemViewType == 2) {
                ImageViewHolder viewHolder = (ImageViewHolder) holder;

                if (multiSelectable) {
                    viewHolder.stateText.setVisibility(View.VISIBLE);
                    if (imageEntity.selected) {
                        viewHolder.stateText.setSelected(true);
                        // The badge shows the 1-based order in which the image was picked.
                        viewHolder.stateText.setText(String.valueOf(imageEntity.index));
                    } else {
                        viewHolder.stateText.setSelected(false);
                        viewHolder.stateText.setText("");
                    }

                    // Holders are reused, so the position tag is reset on every bind for the click
                    // listeners to read back.
                    viewHolder.stateContainer.setTag(position);
                    viewHolder.stateContainer.setOnClickListener(selectClickListener);
                } else {
                    viewHolder.stateText.setVisibility(View.GONE);
                }

                viewHolder.itemView.setTag(position);

                if (multiSelectable) {
                    viewHolder.itemView.setOnClickListener(previewClickListener);
                } else {
                    viewHolder.itemView.setOnClickListener(singleClickListener);
                }
                i_2.a(ImagePickerActivity.this).a(imageEntity.path).j().a(R.drawable.image_list).a(0.3f).a().a(itemSize, itemSize).c().a(viewHolder.imageView);
            }
        }

        /**
         * Single-select tap: the image file is cropped under request 120, or a toast is shown if
         * it no longer exists.
         */
        private View.OnClickListener singleClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = (Integer) v.getTag();
                ImageEntity imageEntity = (ImageEntity) getItem(position);

                File sourceImageFile = new File(imageEntity.path);
                if (sourceImageFile.exists()) {
                    Uri sourceUri = Uri.fromFile(sourceImageFile);
                    cropImage(sourceUri, 120);
                } else {
                    ToastUtils.show(ImagePickerActivity.this, getString(R.string.resolve_image_failed));
                }
            }
        };

        /**
         * Preview works on the album without the camera tile, so the position shifts down by one
         * when it is there: a tap on cell 3 opens preview at 2.
         */
        private View.OnClickListener previewClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = (Integer) v.getTag();

                //去掉拍照图片
                ImageEntity firstItem = getItemCount() == 0 ? null : (ImageEntity) getItem(0);
                if (firstItem != null && "TAG_CAMERA_PLACEHOLDER".equalsIgnoreCase(firstItem.path)) {
                    position -= 1;
                }
                PreviewImageActivity.startWithAlbum(ImagePickerActivity.this,
                        originalPhotoCheckBox.isChecked(),
                        currentAlbumPath,
                        selectedImages, position, 100);
            }
        };

        /**
         * Deselecting renumbers later picks, so every badge is redrawn. Selecting stops at the
         * limit: with a limit of 9 and 9 picked, a tenth tap only shows a toast.
         */
        private View.OnClickListener selectClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int viewPosition = (Integer) v.getTag();
                ImageEntity currentImage = (ImageEntity) getItem(viewPosition);

                boolean isViewSelected = currentImage.selected;

                if (isViewSelected) {
                    deselectImage(currentImage);
                    notifyDataSetChanged();//可能调用不止一个范围

                    updateCompleteButton();
                    updateOriginalSize();
                    updatePreviewEnabled();
                } else {
                    if (selectedImages.size() >= maxImageCount) {
                        ToastUtils.show(ImagePickerActivity.this, getString(R.string.cannot_select_more_than_x_image, maxImageCount));
                        return;
                    }
                    selectImage(currentImage);
                    notifyDataSetChanged();//可能调用不止一个范围

                    updateCompleteButton();
                    updateOriginalSize();
                    updatePreviewEnabled();
                }
            }
        };

        /**
         * The camera tile asks for the camera permission; launchCamera runs once it is granted.
         */
        private View.OnClickListener cameraClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestCameraPermission();
            }
        };
    }

    /**
     * 选中图片
     */
    private void selectImage(ImageEntity selectedImg) {
        selectedImg.selected = true;

        // The new number is one more than the last selected entry's: with 1, 2, 3 picked it gets
        // 4; an empty list gives 1.
        int mSelectImageArraySize = selectedImages.size();
        if (mSelectImageArraySize == 0) {
            selectedImg.index = 1;
        } else {
            //获取当前最后一张
            ImageEntity lastSelectedImage = selectedImages.get(mSelectImageArraySize - 1);
            //选择当前最后一张的下一张为此张图片
            selectedImg.index = (lastSelectedImage.index + 1);
        }
        selectedImages.add(selectedImg);
    }

    /**
     * 取消选中图片
     */
    private void deselectImage(ImageEntity destImage) {
        destImage.selected = false;
        // Numbers above the removed one move down: removing 2 from 1, 2, 3 leaves 1 and 2.
        int currentImageIndex = destImage.index;
        for (ImageEntity selectedImage : selectedImages) {
            int selectedImageIndex = selectedImage.index;
            if (selectedImageIndex > currentImageIndex) {
                selectedImage.index--;
            }
        }
        // Removal matches by equals.
        selectedImages.remove(destImage);
    }

    /**
     * The label shows the total size of the selection only while the box is checked and the total
     * is above zero; otherwise the plain label is shown.
     */
    private void updateOriginalSize() {
        if (originalPhotoCheckBox != null) {

            boolean isChecked = originalPhotoCheckBox.isChecked();
            if (isChecked) {
                List<ImageEntity> selectedImageList = selectedImages;
                long totalImageSize = 0;
                for (ImageEntity item : selectedImageList) {
                    // Captured photos may count as 0 here until waitForFileSize stores their real
                    // size.
                    totalImageSize += item.size;
                }
                if (totalImageSize > 0) {
                    String sizeString = String.format(getString(R.string.original_image_1), FileSizeFormatter.format(totalImageSize));
                    originalPhotoCheckBox.setText(sizeString);
                } else {
                    originalPhotoCheckBox.setText(R.string.original_image);
                }
            } else {
                originalPhotoCheckBox.setText(R.string.original_image);
            }
        }
    }

    private void updatePreviewEnabled() {
        // Preview needs at least one selected image.
        previewView.setEnabled(selectedImages.size() > 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 100 is preview: RESULT_OK returns its list at once, any other result syncs the
        // checkbox and selection with it. A null intent is ignored.
        if (requestCode == 100) {//预览
            if (data != null) {
                ArrayList<ImageEntity> selectedImageList = data.getParcelableArrayListExtra("RESULT_IMAGE_LIST");
                boolean useOriginal = data.getBooleanExtra("RESULT_USE_ORIGINAL", false);
                if (resultCode == Activity.RESULT_OK) {
                    returnResult(selectedImageList, useOriginal);
                } else {
                    originalPhotoCheckBox.setChecked(useOriginal);
                    updateSelectedImages(selectedImageList);
                    if (Logger.isDebug()) {
                        Logger.d(TAG, " selectedImageList size " + selectedImageList.size() + ",   \n" + selectedImageList.toString());
                    }
                }
            }
        } else if (requestCode == 110) {//拍摄图片
            // Request 110 is the camera: the photo is added to the grid in multi-select mode, or
            // cropped under request 120 in single-select mode.
            if (resultCode == RESULT_OK) {
                if (cameraUri != null && !TextUtils.isEmpty(cameraUri.getPath())) {
                    File file = new File(cameraUri.getPath());
                    if (multiSelectable) {
                        handleCapturedImage(cameraUri, file);
                    } else {
                        if (file.exists()) {
                            cropImage(cameraUri, 120);
                        } else {
                            ToastUtils.show(this, getString(R.string.resolve_image_failed), 1);
                        }
                    }
                }
            }
        } else if (requestCode == 120) {
            // Request 120 is the crop: its output URI leads to handleCapturedImage, which returns
            // it as the single result or adds it to the grid; any failure shows a toast.
            if (resultCode == RESULT_OK) {
                Uri outUri = (Uri) data.getParcelableExtra("outputUri");

                if (outUri != null && !TextUtils.isEmpty(outUri.getPath())) {
                    File file = new File(outUri.getPath());
                    if (file.exists()) {
                        handleCapturedImage(outUri, file);
                        return;
                    }
                }
                ToastUtils.show(this, getString(R.string.resolve_image_failed), 1);
            }
        } else if (requestCode == 1441) {//从应用设置页返回后重新申请相机权限
            // Request 1441 asks for the camera permission again.
            requestCameraPermission();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The helper matches the result to the pending request and calls its PermissionCallback.
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void requestCameraPermission() {
        // Retry asks again and grant opens the camera; the rationale override only records that
        // the camera permission needed explaining.
        permissionHelper.requestPermission(Manifest.permission.CAMERA, new PermissionCallback() {
            @Override
            public void onRationaleRequired(Activity activity, List<String> definedPermissions, List<String> explainPermissions) {
                super.onRationaleRequired(activity, definedPermissions, explainPermissions);
                if (definedPermissions != null && explainPermissions != null &&
                        (definedPermissions.contains(Manifest.permission.CAMERA) || explainPermissions.contains(Manifest.permission.CAMERA))) {
                    Analytics.trackPermissionRationale(ImagePickerActivity.this, Manifest.permission.CAMERA);
                }
            }

            @Override
            public void onPermissionRetry() {
                requestCameraPermission();
            }

            @Override
            public void onPermissionGranted() {
                launchCamera();

                Analytics.trackPermissionGranted(ImagePickerActivity.this, Manifest.permission.CAMERA);
            }
        });
    }

    private void launchCamera() {
        try {
            // Nothing happens when no SD card is available; any exception is only printed.
            if (DeviceUtil.isSdCardAvailable()) {
                // The timestamp gives each capture its own file name.
                String fileName = "camera" + System.currentTimeMillis() + ".jpg";
                File captureFile = FileUtils.getCameraFile(fileName);
                if (captureFile != null) {
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // Stored before the camera starts so onActivityResult can find the file again.
                    cameraUri = Uri.fromFile(captureFile);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
                    startActivityForResult(intent, 110);
                } else {
                    ToastUtils.show(this, getString(R.string.sd_card_not_available));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each crop writes to a new timestamped file; both callers pass 120, so the result comes back
     * to that branch of onActivityResult.
     */
    private void cropImage(Uri sourceUri, int requestCode) {
        String fileName = "crop" + System.currentTimeMillis() + ".jpg";
        File cropFile = FileUtils.getCropFile(fileName);
        if (cropFile != null) {
            Uri destinationUri = Uri.fromFile(cropFile);
            CropImageActivity.start(this, sourceUri, destinationUri, requestCode);
        } else {
            ToastUtils.show(this, getString(R.string.sd_card_not_available));
        }
    }

    private void handleCapturedImage(Uri cameraUri, File bmpFile) {
        if (multiSelectable) {
            // The new file is scanned so the media store picks it up.
            FileUtils.scanFile(bmpFile.getAbsolutePath(), this);
            long fileLength = bmpFile.length();

            ImageEntity imageEntity = imageAdapter.addImageFile(bmpFile);//添加图片进图片list
            // The camera may not have finished writing, so a zero length starts polling for the
            // real size.
            if (fileLength > 0) {
                updateOriginalSize();
            } else {//文件大小暂时为0，需要延时检测大小
                waitForFileSize(0, bmpFile, imageEntity);
            }
        } else {
            returnSingleImage(cameraUri);
        }
    }

    /**
     * Checks every 300 ms, count starting at 0, for up to 30 tries (about 9 seconds), and stops
     * once the activity is finishing. A size above zero is stored on the entry and the label
     * updated.
     */
    private void waitForFileSize(final int count, final File bmpFile, final ImageEntity imageEntity) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (count < 30 && !isFinishing()) {
                    long fileSize = bmpFile.length();
                    if (fileSize > 0) {
                        imageEntity.size = fileSize;//修正大小
                        updateOriginalSize();
                    } else {
                        waitForFileSize(count + 1, bmpFile, imageEntity);
                    }
                }
            }
        }, 300);
    }

    /**
     * The caller reads the picked list and the original-image flag from these extras.
     */
    private void returnResult(ArrayList<ImageEntity> selectedImageList, boolean useOriginal) {
        Intent intent = new Intent();
        intent.putParcelableArrayListExtra("resultImageList", selectedImageList);
        intent.putExtra("resultUseOriginalImage", useOriginal);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Single-select result: only the cropped image URI is returned.
     */
    private void returnSingleImage(Uri destUri) {
        Intent intent = new Intent();
        intent.putExtra("resultImage", destUri);
        setResult(RESULT_OK, intent);
        finish();
    }
}
