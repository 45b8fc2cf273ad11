/*
 * Lets the user choose images from the device's albums or take a photo, then returns the choice to
 * the calling activity through setResult. AlbumManager fills a slide-up album list that gets an
 * extra "all images" entry at index 0. Choosing an album asks ImageLoader for its images, which
 * arrive in imageLoadCallback and are bound to a three-column grid. The shared selectedImages list
 * is changed by grid taps, which renumber its 1-based positions and stop at nine, and results from
 * PreviewImageActivity are merged back into it. In single-select mode a tapped or captured image
 * goes to a crop activity when one resolves, and one Uri is returned.
 */
package com.sybevik.jianshu.ui.imagepicker;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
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
import android.widget.Toast;

import com.a.a.i_2;
import com.sybevik.jianshu.BaseActivity3;
import com.sybevik.jianshu.base.adapter.BaseRecyclerAdapter;
import com.sybevik.jianshu.util.Analytics;
import com.sybevik.jianshu.util.FastClickUtils;
import com.sybevik.jianshu.util.FileUtils;
import com.sybevik.jianshu.util.LogUtil;
import com.sybevik.jianshu.util.NetworkUtil;
import com.sybevik.jianshu.util.ToastUtil;
import com.sybevik.jianshu.util.UidUtils;
import com.obrovan.haruki.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class ImagePickerActivity extends BaseActivity3 implements View.OnClickListener {

    /**
     * Index in the album list of the album on show, where 0 is the "all images" entry inserted in
     * onAlbumsLoaded. It decides which entry starts selected, and it is passed to selectAlbum as
     * the previous index when the user picks another album.
     */
    private int selectedAlbumIndex = 0;
    /**
     * Set to the same value as selectedAlbumIndex on each album choice, and passed to selectAlbum
     * when the album list loads after a non-zero choice.
     */
    private int currentAlbumPosition = 0;

    private ImageView backButton;
    private TextView completeText;
    private RecyclerView imageRecyclerView;
    private ImageGridAdapter imageAdapter;
    /**
     * Read from the "multiSelectable" extra in onCreate. When false, onCreate hides the complete,
     * preview and original controls, and bindItem routes image taps to cropping instead of
     * selection.
     */
    private boolean multiSelectable = true;
    private RelativeLayout toggleAllLayout;
    private TextView albumNameText;
    private View previewButton;
    private RecyclerView albumListView;
    private AlbumAdapter albumAdapter;

    private CheckBox originalCheckBox;

    private View maskView;

    /**
     * Pixel spacing shared by the grid decoration and the item-size computation. It must be read
     * before ImageGridAdapter is constructed, because that constructor uses it.
     */
    private int imageGridMargin = 0;

    /**
     * Images currently chosen, ordered by their position numbers 1..n. Grid taps refuse to grow it
     * past nine. Its size drives the complete label and the preview button, and its entries feed
     * the original-size total.
     */
    private final ArrayList<ImageEntity> selectedImages = new ArrayList<>(9);

    /**
     * Static, so it outlives a single activity instance. It holds the path of the first image in
     * the latest loaded list and becomes the cover of the "all images" album entry.
     */
    private static String lastImagePath = null;

    /**
     * null means the "all images" view, which is also the only case where imageLoadCallback
     * inserts the camera cell at index 0.
     */
    private String currentAlbumPath = null;

    /**
     * Stored before the camera or crop activity is launched, because onActivityResult reads the
     * output file from these fields rather than from the returned intent.
     */
    private Uri cameraUri;
    private Uri cropUri;

    /**
     * Posts the delayed file-length checks made by waitForFileSize.
     */
    private Handler handler = new Handler();

    /**
     * Opens the picker for a result under the caller's requestCode. The flag is sent as the
     * "multiSelectable" extra that onCreate reads.
     */
    public static void start(Activity activity, int requestCode, boolean multiSelectable) {
        Intent intent = new Intent(activity, ImagePickerActivity.class);
        intent.putExtra("multiSelectable", multiSelectable);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_photo_picker);

        Intent intent = getIntent();
        if (intent != null) {
            // A missing extra keeps multi-select on.
            multiSelectable = intent.getBooleanExtra("multiSelectable", true);
        }

        findViewById(R.id.group_back).setOnClickListener(this);

        completeText = (TextView) findView(R.id.txt_right_action);
        // The label starts at "0 of 9" and disabled. updateCompleteText later rewrites it with the
        // same format and enables it once something is selected.
        completeText.setText(String.format(getString(R.string.complete_2), 0, 9));
        completeText.setEnabled(false);
        completeText.setOnClickListener(this);

        imageRecyclerView = (RecyclerView) findView(R.id.recyclerView);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
        imageRecyclerView.setLayoutManager(gridLayoutManager);
        // The margin is read before the adapter is created, because the ImageGridAdapter
        // constructor uses it to size the cells.
        imageGridMargin = (int) getResources().getDimension(R.dimen.image_grid_column_margin);
        imageAdapter = new ImageGridAdapter();
        imageRecyclerView.setAdapter(imageAdapter);

        imageRecyclerView.addItemDecoration(new GridSpacingItemDecoration(imageGridMargin, imageGridMargin, 3));

        toggleAllLayout = (RelativeLayout) findView(R.id.rl_toggle_all_photo);
        albumNameText = (TextView) findView(R.id.img_toggle_all_photo);
        previewButton = (View) findView(R.id.preView);
        previewButton.setOnClickListener(this);

        originalCheckBox = (CheckBox) findView(R.id.chk_original_photo);
        // Each toggle relabels the checkbox, showing the total for the selection when it is
        // checked and the plain label when it is not.
        originalCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                updateOriginalSize();
            }
        });

        if (!multiSelectable) {
            completeText.setVisibility(View.GONE);
            previewButton.setVisibility(View.GONE);
            originalCheckBox.setVisibility(View.GONE);
        }

        toggleAllLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleAlbumPanel();
            }
        });

        setupAlbumPanel();

        backButton = (ImageView) findView(R.id.iv_back);
        backButton.setOnClickListener(this);

        // The original-image option starts checked on Wi-Fi. setChecked fires the listener above,
        // so the label is refreshed at once.
        if (NetworkUtil.isWifiConnected()) {
            originalCheckBox.setChecked(true);
        }
    }

    private void setupAlbumPanel() {
        maskView = findViewById(R.id.view_bg);
        albumListView = (RecyclerView) findViewById(R.id.rl_pick_image);
        // The album panel is pinned to the bottom at three fifths of the screen height, for
        // example 1920 * 3 / 5 = 1152 px.
        int height = UidUtils.getScreenHeight(this) * 3 / 5;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                height);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        albumListView.setLayoutParams(params);
        albumListView.setLayoutManager(new LinearLayoutManager(this));
        albumAdapter = new AlbumAdapter(this);
        albumAdapter.setOnAlbumSelectedListener(new AlbumAdapter.OnAlbumSelectedListener() {
            @Override
            public void onAlbumSelected(int position, AlbumEntity album) {
                // The new position and the previous index are passed before selectedAlbumIndex is
                // overwritten, so the adapter can move its selection mark.
                albumAdapter.selectAlbum(position, selectedAlbumIndex);
                currentAlbumPosition = position;
                selectedAlbumIndex = currentAlbumPosition;

                albumNameText.setText(album.name);
                // Entry 0 is the synthetic "all images" album, so a null path loads every image
                // and brings back the camera cell.
                if (position == 0) {
                    currentAlbumPath = null;

                } else {
                    currentAlbumPath = album.path;
                }

                ImageLoader.loadImages(ImagePickerActivity.this, currentAlbumPath, imageLoadCallback);

                toggleAlbumPanel();
            }
        });
        albumListView.setAdapter(albumAdapter);
        AlbumManager.loadAlbums(this, new AlbumManager.OnAlbumsLoadedListener() {
            @Override
            public void onAlbumsLoaded(List<AlbumEntity> albumList) {
                if (LogUtil.isDebug()) {
                    LogUtil.debug("TestIt", "album size " + albumList.size() + " all " + albumList);
                }
                if (albumAdapter != null) {
                    // Builds the synthetic "all images" entry and puts it at index 0, so real
                    // albums start at index 1. Its cover is whatever lastImagePath holds when the
                    // albums arrive.
                    AlbumEntity album = new AlbumEntity();
                    album.coverPath = lastImagePath;
                    if (selectedAlbumIndex != 0) {
                        album.selected = false;
                    } else {
                        album.selected = true;
                    }
                    LogUtil.error("last_image_path", "_____" + lastImagePath);
                    album.name = getString(R.string.all_image);
                    albumList.add(0, album);
                    albumAdapter.setAlbums(albumList);
                    // If the user had already chosen a non-zero album before the list arrived,
                    // that choice is re-marked in the fresh list.
                    if (selectedAlbumIndex != 0) {
                        albumAdapter.selectAlbum(currentAlbumPosition, 0);
                    }
                }
            }
        });

        maskView.setOnClickListener(this);
    }

    @Override
    protected void loadImages() {
        // A null album path requests all images, matching the "all images" entry that is selected
        // by default.
        ImageLoader.loadImages(this, null, imageLoadCallback);
    }

    @Override
    public void onClick(View v) {
        // Taps arriving too close together are dropped, so that, for example, a double tap on
        // complete or preview does not launch twice.
        if (FastClickUtils.isFastClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.view_bg:
                toggleAlbumPanel();
                break;

            case R.id.group_back:
                onBackPressed();
                break;

            case R.id.iv_back:
                onBackPressed();
                break;

            case R.id.txt_right_action:
                // Returns the current selection together with the checkbox state. The analytics
                // call runs after finishWithImages, which has already called finish().
                boolean useOriginalImage = false;
                if (originalCheckBox != null) {
                    useOriginalImage = originalCheckBox.isChecked();
                }
                finishWithImages(selectedImages, useOriginalImage);
                Analytics.trackSelectedImages(this, selectedImages.size());
                break;

            case R.id.preView:
                // Previews only the selected images, starting at index 0. The 100 request code
                // brings the edited list back through onActivityResult.
                PreviewImageActivity.start(this, originalCheckBox.isChecked(), selectedImages, 0, 100);
                break;

            default:

                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open album panel, and only leaves the activity when the panel is
        // already hidden.
        if (albumListView.getVisibility() == View.VISIBLE) {
            albumListView.setVisibility(View.GONE);
            maskView.setVisibility(View.GONE);
            animateAlbumPanel(true);
        } else {
            super.onBackPressed();
        }
    }

    private void toggleAlbumPanel() {
        // A hidden panel is shown together with the dimming mask, and a visible one is hidden
        // together with it. A tap on the mask comes back here through onClick.
        if (albumListView.getVisibility() != View.GONE) {
            albumListView.setVisibility(View.GONE);
            maskView.setVisibility(View.GONE);
            animateAlbumPanel(true);
        } else {
            albumListView.setVisibility(View.VISIBLE);
            maskView.setVisibility(View.VISIBLE);
            animateAlbumPanel(false);
        }

    }

    private void animateAlbumPanel(boolean isShow) {
        // true selects toggle_gallery_in and false selects toggle_gallery_out. The animation is
        // attached to the album list view.
        int resId = R.anim.toggle_gallery_out;
        if (isShow) {
            resId = R.anim.toggle_gallery_in;
        }
        Animation animation = AnimationUtils.loadAnimation(this, resId);
        albumListView.setAnimation(animation);
    }

    /**
     * init the selected status
     */
    private void markSelectedState(List<ImageEntity> newImageList) {
        // Freshly loaded entities are reset to unselected, then each one takes the position and
        // flag of the equal entry in selectedImages, so a selection survives an album switch. A
        // null or empty list is left as it is.
        if (newImageList != null && newImageList.size() > 0) {
            // init all position and selected state
            for (ImageEntity outer : newImageList) {
                outer.position = 0;
                outer.selected = false;

                // update outer state
                for (ImageEntity inner : selectedImages) {
                    if (inner.equals(outer)) {
                        outer.position = inner.position;
                        outer.selected = inner.selected;
                        break;
                    }
                }
            }
        }
    }

    /**
     * Merges the list returned by the preview screen. Entries missing from it are dropped from
     * selectedImages, and the remaining ones take its position numbers. A null list changes
     * nothing.
     */
    private void syncSelectedImages(List<ImageEntity> newSelectedImageEntities) {
        if (newSelectedImageEntities != null) {
            Iterator<ImageEntity> iterator = selectedImages.iterator();
            while (iterator.hasNext()) {
                boolean exists = false;
                ImageEntity outer = iterator.next();
                for (ImageEntity inner : newSelectedImageEntities) {
                    if (inner.equals(outer)) {
                        outer.position = inner.position;
                        exists = true;
                        break;
                    }
                }

                if (!exists) {
                    iterator.remove();
                }
            }

            List<ImageEntity> allItems = imageAdapter.getItems();
            // An empty returned list clears every grid cell, since selectedImages has just been
            // emptied by the loop above.
            if (newSelectedImageEntities.size() == 0) { // all are not selected
                for (ImageEntity item : allItems) {
                    item.position = 0;
                    item.selected = false;
                }
            } else {
                // Each grid item is reset, then gets its state from the equal returned entry.
                // Returned entries that are shown in the grid but not yet held are added to
                // selectedImages, so additions only come from items in the current grid.
                for (ImageEntity outer : imageAdapter.getItems()) {
                    outer.position = 0;
                    outer.selected = false;

                    // update outer state
                    for (ImageEntity inner : newSelectedImageEntities) {
                        if (outer.equals(inner)) {
                            outer.position = inner.position;
                            outer.selected = inner.selected;

                            if (!selectedImages.contains(outer)) {
                                selectedImages.add(outer);
                            }
                            break;
                        }
                    }
                }
            }

            // Sorting restores the order that addSelectedImage relies on, where the last element
            // carries the highest position. The labels and the grid are then refreshed from the
            // merged list.
            Collections.sort(selectedImages);
            updateCompleteText();
            updateOriginalSize();
            updatePreviewState();
            imageAdapter.notifyDataSetChanged();
        }
    }

    private void updateCompleteText() {
        int currentSelectedImageSize = selectedImages.size();
        if (completeText != null) {
            // The label shows the count out of the fixed maximum of nine, for example "3 of 9",
            // and is enabled only when at least one image is selected.
            completeText.setText(String.format(getString(R.string.complete_2), currentSelectedImageSize, 9));
            completeText.setEnabled(currentSelectedImageSize > 0);
        }
    }

    /**
     * The new image's position is one more than the last entry's position, or 1 if the list is
     * empty. For example, entries numbered 1 and 2 give the new image 3. This relies on the list
     * being kept in position order.
     */
    private void addSelectedImage(ImageEntity selectedImage) {
        selectedImage.selected = true;
        int mSelectImageArraySize = selectedImages.size();

        if (mSelectImageArraySize == 0) {
            selectedImage.position = 1;
        } else {
            ImageEntity lastImageEntity = selectedImages.get(mSelectImageArraySize - 1);
            selectedImage.position = lastImageEntity.position + 1;
        }

        selectedImages.add(selectedImage);
    }

    /**
     * Every entry numbered above the removed one moves down by one, so the numbers stay
     * contiguous. For example, removing 2 from 1, 2, 3 leaves 1, 2, with the old 3 now numbered 2.
     */
    private void removeSelectedImage(ImageEntity destImage) {
        destImage.selected = false;
        int currentImageIndex = destImage.position;
        for (ImageEntity item : selectedImages) {
            if (item.position > currentImageIndex) {
                item.position -= 1;
            }
        }
        selectedImages.remove(destImage);
    }

    /**
     * While the checkbox is checked, the label shows the dateModified values of the selected
     * images summed and formatted by FileSizeFormatter. A zero total, as with an empty selection,
     * falls back to the plain label.
     */
    private void updateOriginalSize() {
        if (originalCheckBox != null) {
            boolean isChecked = originalCheckBox.isChecked();
            if (isChecked) {
                long totalImageSize = 0;
                List<ImageEntity> selectedImageList = selectedImages;
                for (ImageEntity item : selectedImageList) {
                    // For camera images this field holds the file length, set in addCameraImage or
                    // later by waitForFileSize.
                    totalImageSize += item.dateModified;
                }

                if (totalImageSize > 0) {
                    String sizeString = String.format(getString(R.string.original_image_1), FileSizeFormatter.format(totalImageSize));
                    originalCheckBox.setText(sizeString);
                } else {
                    originalCheckBox.setText(R.string.original_image);
                }
            } else {
                originalCheckBox.setText(R.string.original_image);
            }

        }
    }

    private void updatePreviewState() {
        previewButton.setEnabled(selectedImages.size() > 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 100 comes from the preview screen, 110 from the camera and 120 from the
        // crop activity. Each branch ignores results that do not carry what it needs.
        if (requestCode == 100) {
            if (data != null) {
                ArrayList<ImageEntity> selectedImageList = data.getParcelableArrayListExtra("RESULT_IMAGE_LIST");
                boolean useOriginal = data.getBooleanExtra("RESULT_USE_ORIGINAL", false);
                // When the preview screen confirms, the picker finishes at once with the preview's
                // list. Otherwise the checkbox and the selection are synced back from it.
                if (resultCode == Activity.RESULT_OK) {
                    finishWithImages(selectedImageList, useOriginal);
                } else {
                    originalCheckBox.setChecked(useOriginal);
                    // sync list
                    syncSelectedImages(selectedImageList);
                    if (LogUtil.isDebug()) {
                        LogUtil.debug(TAG, " selectedImageList size " + selectedImageList.size() + ",   \n" + selectedImageList.toString());
                    }

                }
            }
        } else if (requestCode == 110) {
            // Only a successful capture with a usable file path is handled. A cancelled capture
            // leaves the picker as it was.
            if (resultCode == Activity.RESULT_OK && cameraUri != null && !TextUtils.isEmpty(cameraUri.getPath())) {
                File pictureFile = new File(cameraUri.getPath());
                if (multiSelectable) {
                    onImageReady(cameraUri, pictureFile);
                } else {
                    if (pictureFile.exists()) {
                        // When no crop activity resolves, startCrop returns false and the
                        // uncropped photo is returned directly.
                        if (!startCrop(cameraUri, 120)) {
                            onImageReady(cameraUri, pictureFile);
                        }
                    } else {
                        ToastUtil.showToast(this, getString(R.string.resolve_image_failed), Toast.LENGTH_LONG);
                    }
                }

            }
        } else if (requestCode == 120) {
            if (resultCode == Activity.RESULT_OK) {
                // The crop output is read from cropUri, set in startCrop, because the file was
                // named by this activity before the crop was launched.
                Uri outputUri = cropUri;
                if (outputUri != null && !TextUtils.isEmpty(outputUri.getPath())) {
                    File pictureFile = new File(outputUri.getPath());
                    if (pictureFile.exists()) {
                        onImageReady(outputUri, pictureFile);
                    } else {
                        ToastUtil.showToast(this, getString(R.string.resolve_image_failed), Toast.LENGTH_LONG);
                    }

                } else {
                    ToastUtil.showToast(this, getString(R.string.resolve_image_failed), Toast.LENGTH_LONG);
                }
            }
        }
    }

    private void openCamera() {
        // A millisecond timestamp names the file, so successive captures do not overwrite each
        // other.
        String pictureName = "camera" + System.currentTimeMillis() + ".jpg";
        File saveFile = FileUtils.createCameraFile(pictureName);
        if (saveFile != null) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The Uri is saved in a field so that the request-110 branch can find the photo after
            // the camera returns.
            cameraUri = Uri.fromFile(saveFile);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
            startActivityForResult(intent, 110);
        } else {
            ToastUtil.showToast(this, getString(R.string.sd_card_not_available));
        }
    }

    private boolean startCrop(Uri sourceUri, int requestCode) {
        Intent resolveIntent = CropIntentFactory.createResolveIntent(sourceUri);
        boolean started;
        // Returns true whenever some activity resolves the resolve intent, including the case
        // where the crop file cannot be created and only a toast is shown. Callers fall back to
        // the uncropped image only when it returns false.
        if (resolveIntent.resolveActivity(getPackageManager()) != null) {
            String pictureName = "crop" + System.currentTimeMillis() + ".jpg";
            File pictureFile = FileUtils.createCropFile(pictureName);
            if (pictureFile != null) {
                cropUri = Uri.fromFile(pictureFile);
                Uri destination = cropUri;
                Intent cropImageIntent = CropIntentFactory.createCropIntent(sourceUri, destination);
                startActivityForResult(cropImageIntent, requestCode);
            } else {
                ToastUtil.showToast(this, getString(R.string.sd_card_not_available));
            }

            started = true;
        } else {
            started = false;
        }

        return started;
    }

    private void onImageReady(Uri outputUri, File pictureFile) {
        // In multi-select mode the image is scanned into the media store and added to the grid as
        // a selected item. In single-select mode it is returned right away as the result.
        if (multiSelectable) {
            // 1. scanFile
            FileUtils.scanFile(pictureFile.getAbsolutePath(), this);

            // 2. get original size
            long fileLength = pictureFile.length();

            // 3. add selected image
            ImageEntity newItem = imageAdapter.addCameraImage(pictureFile);

            // 4. update size
            if (fileLength > 0) {
                updateOriginalSize();
            } else {
                // The file may still be empty just after capture, so its length is polled until it
                // is written.
                waitForFileSize(0, pictureFile, newItem);
            }

        } else {
            finishWithImage(outputUri);
        }
    }

    /**
     * Checks the file length every 300 ms, for at most 30 checks, about 9 seconds. It stops early
     * once the activity is finishing. The first non-zero length is stored in dateModified and the
     * size label is refreshed.
     */
    private void waitForFileSize(final int count, final File pictureFile, final ImageEntity newItem) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (count >= 30 || isFinishing()) {
                    return;
                }
                long length = pictureFile.length();
                if (length > 0) {
                    newItem.dateModified = length;
                    updateOriginalSize();
                } else {
                    waitForFileSize(count + 1, pictureFile, newItem);
                }
            }
        }, 300);
    }

    /**
     * Runs for both the initial load and every album switch. It replaces the whole grid content,
     * after restoring the selection state of any image already in selectedImages.
     */
    private ImageLoader.OnImagesLoadedListener imageLoadCallback = new ImageLoader.OnImagesLoadedListener() {
        @Override
        public void onImagesLoaded(List<ImageEntity> images) {
            // bind to UI
            if (ImagePickerActivity.this.imageAdapter != null) {
                if (images == null) {
                    images = new ArrayList<>();
                }
                // remember the latest image path
                if (images.size() > 0) {
                    // The first loaded image becomes the cover path for the "all images" album
                    // entry.
                    lastImagePath = images.get(0).path;
                }

                if (currentAlbumPath == null) { // all image case
                    // Only the "all images" view gets this placeholder at index 0. getItemType
                    // recognises it by this path, and previewListener shifts positions past it.
                    ImageEntity camera = new ImageEntity();
                    camera.path = "TAG_CAMERA_PLACEHOLDER";
                    images.add(0, camera);
                }

                // 1. init the selected status
                markSelectedState(images);

                // 2. bind the items
                imageAdapter.setItems(images);
            }
        }
    };

    /**
     * Holds the views of an image cell: the thumbnail, and the numbered selection badge with its
     * larger tap target.
     */
    private static class ImageViewHolder extends BaseRecyclerAdapter.BaseViewHolder {
        public final ImageView imageView;
        public final TextView stateText;
        public final ViewGroup stateContainer;

        public ImageViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) findView(R.id.imageView);
            stateText = (TextView) findView(R.id.img_state);
            stateContainer = (ViewGroup) findView(R.id.state_container);
        }
    }

    /**
     * Holds the container of the camera cell, which bindItem wires to open the camera.
     */
    private static class CameraViewHolder extends BaseRecyclerAdapter.BaseViewHolder {
        public final ViewGroup container;

        public CameraViewHolder(View itemView) {
            super(itemView);
            container = (ViewGroup) findView(R.id.container);
        }
    }

    /**
     * Grid adapter whose items are ImageEntity objects. Position 0 may be the camera placeholder,
     * and each cell's adapter position is stored as its view tag so the shared listeners can find
     * the item.
     */
    private class ImageGridAdapter extends BaseRecyclerAdapter<ImageEntity> {

        private View.OnClickListener singleCropListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Single-select tap: the image is sent to cropping, or returned directly when no
                // crop activity resolves.
                int position = (int) v.getTag();
                ImageEntity item = getItem(position);
                File sourceImageFile = new File(item.path);
                if (sourceImageFile.exists()) {
                    Uri sourceUri = Uri.fromFile(sourceImageFile);
                    if (!startCrop(sourceUri, 120)) {
                        onImageReady(sourceUri, sourceImageFile);
                    }
                } else {
                    ToastUtil.showToast(ImagePickerActivity.this, getString(R.string.resolve_image_failed));
                }
            }
        };

        private View.OnClickListener previewListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // jump image preview activity
                int position = (int) v.getTag();
                ImageEntity entity;
                // The tag is an adapter position. When the first item is the camera placeholder,
                // one is subtracted so the index matches the image list without it. For example,
                // adapter position 4 becomes 3.
                if (getItemCount() == 0) {
                    entity = null;
                } else {
                    entity = getItem(0);
                }
                if (entity != null && "TAG_CAMERA_PLACEHOLDER".equalsIgnoreCase(entity.path)) {
                    position--;
                }
                // The album path lets the preview screen page through the same album, and the 100
                // request code returns its edits to onActivityResult.
                PreviewImageActivity.start(ImagePickerActivity.this, originalCheckBox.isChecked(), currentAlbumPath, selectedImages, position, 100);
            }
        };

        private View.OnClickListener selectListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int position = (int) v.getTag();
                ImageEntity item = getItem(position);

                // A tap toggles selection. Removing renumbers the later entries. Adding is refused
                // with a toast once nine images are held. In both cases the grid and the labels
                // are refreshed.
                boolean isViewSelected = item.selected;

                if (isViewSelected) { //unselect state
                    removeSelectedImage(item);
                    notifyDataSetChanged();
                    updateCompleteText();
                    updateOriginalSize();
                    updatePreviewState();
                } else {

                    if (selectedImages.size() >= 9) {
                        ToastUtil.showToast(ImagePickerActivity.this, getString(R.string.cannot_select_more_than_9_image));
                    } else {
                        addSelectedImage(item);
                        notifyDataSetChanged();
                        updateCompleteText();
                        updateOriginalSize();
                        updatePreviewState();
                    }
                }
            }
        };

        private View.OnClickListener cameraListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCamera();
            }
        };

        /**
         * Cell edge in pixels, computed as a third of the screen width minus two margins. For
         * example, a 1080 px screen with a 6 px margin gives (1080 - 12) / 3 = 356.
         */
        private int itemSize;

        public ImageGridAdapter() {
            // layout: spaceWidth - spaceCell * 2 = column * size
            int screenWidth = UidUtils.getScreenWidth(ImagePickerActivity.this);
            itemSize = (int) ((screenWidth - imageGridMargin * 2) * 1.0 / 3);
        }

        /**
         * The photo is inserted at index 1, just after the camera cell at index 0, and selected at
         * once. This path does not check the nine-image limit used by grid taps.
         */
        public ImageEntity addCameraImage(File pictureFile) {

            ImageEntity newImageEntity = new ImageEntity();
            newImageEntity.path = pictureFile.getAbsolutePath();
            // The length may still be 0 here. onImageReady then starts waitForFileSize to fill it
            // in.
            newImageEntity.dateModified = pictureFile.length();

            addItem(newImageEntity, 1);

            // auto add selected
            addSelectedImage(newImageEntity);

            notifyDataSetChanged();
            updateCompleteText();
            updatePreviewState();

            return newImageEntity;
        }


        // 1 for the camera placeholder in the first cell, 2 for images
        @Override
        public int getItemType(int position) {
            // Returns 1 only for position 0 when that item is the camera placeholder, and 2 for
            // every other cell.
            ImageEntity imageEntity = getItem(0);
            return imageEntity != null && "TAG_CAMERA_PLACEHOLDER".equalsIgnoreCase(imageEntity.path) && position == 0 ? 1 : 2;
        }

        @Override
        protected BaseViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            // Both cell kinds are forced to the same square itemSize, so the three columns line
            // up.
            if (viewType == 1) {
                View itemView = getLayoutInflater().inflate(R.layout.item_grid_image_camera, parent, false);
                CameraViewHolder cameraHolder = new CameraViewHolder(itemView);
                ViewGroup.LayoutParams lp = cameraHolder.container.getLayoutParams();
                lp.width = itemSize;
                lp.height = itemSize;
                cameraHolder.container.setLayoutParams(lp);
                return cameraHolder;
            } else {
                View itemView = getLayoutInflater().inflate(R.layout.item_grid_image, parent, false);
                ImageViewHolder imageViewHolder = new ImageViewHolder(itemView);
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) imageViewHolder.imageView.getLayoutParams();
                lp.width = itemSize;
                lp.height = itemSize;
                imageViewHolder.imageView.setLayoutParams(lp);
                return imageViewHolder;
            }
        }

        @Override
        protected void bindItem(BaseViewHolder holder, int position) {
            // The position is stored as a view tag on each cell because the click listeners are
            // shared instances that read the tag to find the item.
            super.bindItem(holder, position);
            ImageEntity item = getItem(position);
            int viewType = getItemType(position);
            if (viewType == 1) {
                CameraViewHolder cameraViewHolder = (CameraViewHolder) holder;
                cameraViewHolder.container.setOnClickListener(cameraListener);
            } else if (viewType == 2) {
                ImageViewHolder imageViewHolder = (ImageViewHolder) holder;
                if (multiSelectable) {
                    imageViewHolder.stateText.setVisibility(View.VISIBLE);
                    // A selected cell shows its 1-based position as the badge number, and an
                    // unselected one shows an empty badge.
                    if (item.selected) {
                        imageViewHolder.stateText.setSelected(true);
                        imageViewHolder.stateText.setText(String.valueOf(item.position));
                    } else {
                        imageViewHolder.stateText.setSelected(false);
                        imageViewHolder.stateText.setText("");
                    }

                    // setup the click listener
                    imageViewHolder.stateContainer.setTag(position);
                    imageViewHolder.stateContainer.setOnClickListener(selectListener);
                } else {
                    imageViewHolder.stateText.setVisibility(View.GONE);
                }

                imageViewHolder.itemView.setTag(position);
                if (multiSelectable) {
                    imageViewHolder.itemView.setOnClickListener(previewListener);
                } else {
                    imageViewHolder.itemView.setOnClickListener(singleCropListener);
                }

                i_2.a(ImagePickerActivity.this).
                        a(item.path).
                        j().
                        a(R.drawable.image_list).
                        a(0.3f).
                        a().
                        a(itemSize, itemSize).
                        c().
                        a(imageViewHolder.imageView);
            }
        }
    }

    /**
     * Returns the list under "resultImageList" and the original flag under
     * "resultUseOriginalImage", then closes the picker.
     */
    private void finishWithImages(ArrayList<ImageEntity> selectedImageList, boolean useOriginal) {
        Intent data = new Intent();
        data.putParcelableArrayListExtra("resultImageList", selectedImageList);
        data.putExtra("resultUseOriginalImage", useOriginal);
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    /**
     * Single-select result: only the image Uri is returned, under "resultImage".
     */
    private void finishWithImage(Uri outputUri) {
        Intent returnData = new Intent();
        returnData.putExtra("resultImage", outputUri);
        setResult(Activity.RESULT_OK, returnData);
        finish();
    }

}
