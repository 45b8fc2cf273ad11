/*
 * Shows images full screen in a swipeable pager so the user can select or deselect them, choose
 * whether to send originals, and return the selection to the caller. onCreate reads the launch
 * extras. It then either previews just the passed selection or loads an album through
 * ImageAlbumLoader, whose callback fills the inner adapter. The adapter owns the list of pages and
 * the selected list, numbering selected images by selectIndex; the activity reads both for the
 * title, the state button and the completion counter. Back and completion both return the selected
 * list and the original-image flag, with RESULT_CANCELED and RESULT_OK respectively.
 */
package com.sybevik.jianshu.ui.editor.widget.imagepicker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;

import com.sybevik.jianshu.common.PinchImageView.PinchImageView;
import com.sybevik.jianshu.common.base.activity.BaseActivity;
import com.sybevik.jianshu.common.util.FastClickUtils;
import com.sybevik.jianshu.common.util.ToastUtils;
import com.sybevik.jianshu.jseditor.R;
import com.bumptech.glide.Glide;
import com.sybevik.jianshu.ui.editor.widget.imagepicker.ImageAlbumLoader.AlbumLoadCallback;
import jianshu.foundation.util.DeviceUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PreviewImageActivity extends BaseActivity implements View.OnClickListener, AlbumLoadCallback {

    /**
     * Upper bound on selected images, enforced in toggleSelect and shown in the completion label.
     */
    public static final int MAX_IMAGE_COUNT = 30;
    private TextView titleView;
    private TextView completeButton;
    private ImageButton stateButton;
    private ViewPager viewPager;
    private ImagePagerAdapter pagerAdapter;
    private int pageCount;
    private int startIndex = 0;
    /**
     * Selection passed in by the caller; in album mode the adapter keeps and mutates this same
     * list object.
     */
    private ArrayList<ImageEntity> selectedImages;
    private CheckBox originalCheckBox;
    /**
     * Original-image choice from the launch extras, applied to the checkbox in refreshUi;
     * useOriginalImage holds the current choice that is returned.
     */
    private boolean initialUseOriginal = false;
    private boolean useOriginalImage = false;

    /**
     * "RESULT_USE_ORIGINAL" carries the initial flag in and, from onBackPressed and
     * completeSelection, the final flag back out.
     */
    public static void startPreview(Activity context, boolean isOriginalImage, String albumId, ArrayList<ImageEntity> imageSelectedList, int startPage, int requestCode) {
        Intent i = new Intent(context, PreviewImageActivity.class);
        i.putExtra("KEY_IMAGE_ALBUM_ID", albumId);
        i.putParcelableArrayListExtra("IMAGE_SELECTED_LIST", imageSelectedList);
        i.putExtra("RESULT_USE_ORIGINAL", isOriginalImage);
        i.putExtra("IMAGE_INDEX", startPage);
        context.startActivityForResult(i, requestCode);
    }

    /**
     * The "tag_for_preview" album id makes onCreate page only through imageList instead of loading
     * an album.
     */
    public static void startWithAlbum(Activity context, boolean isOriginalImage, ArrayList<ImageEntity> imageList, int startPage, int requestCode) {
        startPreview(context, isOriginalImage, "tag_for_preview", imageList, startPage, requestCode);

    }

    @Override
    protected boolean isSupportSwipeBack() {
        return false;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_image);
        Intent intent = this.getIntent();
        String albumId = null;
        if (intent != null) {
            albumId = intent.getStringExtra("KEY_IMAGE_ALBUM_ID");
            selectedImages = intent.getParcelableArrayListExtra("IMAGE_SELECTED_LIST");
            initialUseOriginal = intent.getBooleanExtra("RESULT_USE_ORIGINAL", false);
            startIndex = getIntent().getIntExtra("IMAGE_INDEX", 0);
        } else {
            // Without an intent nothing is preselected and the album id stays null for the loader.
            selectedImages = new ArrayList<>();
        }
        originalCheckBox = (CheckBox) getViewById(R.id.chk_original_photo);
        stateButton = (ImageButton) getViewById(R.id.img_state);
        titleView = (TextView) getViewById(R.id.txt_title);
        completeButton = (TextView) getViewById(R.id.txt_complete);
        // Stays disabled until refreshUi counts a non-empty selection.
        completeButton.setEnabled(false);
        viewPager = (ViewPager) this.getViewById(R.id.viewPager);
        pagerAdapter = new ImagePagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        findViewById(R.id.group_back).setOnClickListener(this);
        completeButton.setOnClickListener(this);
        stateButton.setOnClickListener(this);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                updatePage(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        originalCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The label for the image on screen is refreshed, so its file size appears as soon
                // as the box is checked.
                useOriginalImage = isChecked;
                int position = viewPager.getCurrentItem();
                ImageEntity imageEntity = pagerAdapter.getImage(position);
                if (imageEntity != null) {
                    updateOriginalLabel(imageEntity.size, useOriginalImage);
                }
            }
        });

        // Preview mode: the pages are the selection itself, sorted by ImageEntity's natural order,
        // so the UI can be refreshed at once.
        if (!TextUtils.isEmpty(albumId) && "tag_for_preview".equalsIgnoreCase(albumId)) {
            Collections.sort(selectedImages);
            pagerAdapter.setSelectedImages(selectedImages);
            pageCount = selectedImages.size();
            refreshUi();
        } else {
            // Otherwise pages arrive later through onImagesLoaded.
            ImageAlbumLoader.loadImages(this, albumId, this);
        }
    }

    @Override
    public void onImagesLoaded(List<ImageEntity> images) {
        // A null or empty result leaves the pager without pages and the UI unrefreshed.
        if (images != null && images.size() > 0) {
            pagerAdapter.setData(images, selectedImages);
            pageCount = images.size();
            refreshUi();
        }
    }

    private void refreshUi() {
        // The page views are also updated directly, so the title, label and state button show
        // startIndex without relying on a page-change callback; for example, startIndex 2 with 5
        // pages gives the title "(3/5)".
        viewPager.setCurrentItem(startIndex);
        updateTitle(startIndex, pageCount);
        updatePage(startIndex);
        // The listener above fires only when the checked state changes, and that is what copies
        // the flag into useOriginalImage.
        originalCheckBox.setChecked(initialUseOriginal);
        updateCompleteButton(pagerAdapter.getSelectedImages().size());
    }

    private void updatePage(int position) {
        updateTitle(position, pageCount);
        ImageEntity imageEntity = pagerAdapter.getImage(position);
        if (imageEntity != null) {
            updateOriginalLabel(imageEntity.size, useOriginalImage);
        }
        // An out-of-range position yields null and clears the state button.
        stateButton.setSelected(imageEntity != null && imageEntity.selected);
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.group_back) {
            // Back and completion ignore rapid repeat taps, so the result is set and the activity
            // finished once.
            if (!FastClickUtils.isFastClick()) {
                onBackPressed();
            }
        } else if (i == R.id.txt_complete) {
            if (!FastClickUtils.isFastClick()) {
                completeSelection();
            }
        } else if (i == R.id.img_state) {
            toggleSelect(v);
        }
    }

    @Override
    public void onBackPressed() {
        // Even on back the current selection is returned, with RESULT_CANCELED, so the caller can
        // take over deselections made here.
        Intent data = new Intent();
        data.putParcelableArrayListExtra("RESULT_IMAGE_LIST", pagerAdapter.getSelectedImages());
        data.putExtra("RESULT_USE_ORIGINAL", useOriginalImage);
        setResult(RESULT_CANCELED, data);
        super.onBackPressed();
    }

    private void completeSelection() {
        Intent data = new Intent();
        data.putParcelableArrayListExtra("RESULT_IMAGE_LIST", pagerAdapter.getSelectedImages());
        data.putExtra("RESULT_USE_ORIGINAL", useOriginalImage);
        setResult(RESULT_OK, data);
        finish();
    }

    private void updateTitle(int currPage, int totalPage) {
        // Positions are zero-based, so page 0 of 4 reads "(1/4)".
        String title = "(" + (currPage + 1) + "/" + totalPage + ")";
        titleView.setText(title);
    }

    private void updateCompleteButton(int selectedSize) {
        String fmtString = String.format(getString(R.string.complete_2), selectedSize, MAX_IMAGE_COUNT);
        completeButton.setText(fmtString);
        completeButton.setEnabled(selectedSize > 0);
    }

    private void updateOriginalLabel(long imageSize, boolean shouldUseOriginal) {
        String fmtString;
        if (shouldUseOriginal) {
            // The file size is shown only while originals are chosen; otherwise the plain label is
            // used.
            fmtString = String.format(getString(R.string.original_image_1), FileSizeFormatter.format(imageSize));
        } else {
            fmtString = getString(R.string.original_image);
        }
        originalCheckBox.setText(fmtString);
    }

    private void toggleSelect(View clickedView) {
        int position = viewPager.getCurrentItem();
        ImageEntity imageEntity = pagerAdapter.getImage(position);
        if (imageEntity == null) {
            return;
        }
        // The button's selected state stands for the image's current state; updatePage set it from
        // the entity's selected flag.
        boolean isViewSelect = clickedView.isSelected();
        // Only new selections are capped. With 30 images selected, tapping an unselected one shows
        // a toast and changes nothing, while deselecting is always allowed.
        if (!isViewSelect && pagerAdapter.getSelectedImages().size() >= MAX_IMAGE_COUNT) {
            ToastUtils.show(this, getString(R.string.cannot_select_more_than_x_image, MAX_IMAGE_COUNT));
            return;
        }
        imageEntity.selected = !isViewSelect;
        clickedView.setSelected(imageEntity.selected);

        // The adapter renumbers the selection, and the counter is then refreshed from its size.
        if (imageEntity.selected) {
            pagerAdapter.selectImage(imageEntity);
        } else {
            pagerAdapter.unselectImage(imageEntity);
        }
        updateCompleteButton(pagerAdapter.getSelectedImages().size());
    }

    /**
     * Pager adapter holding the pages and the selected list, using one inflated view per page as
     * that page's key.
     */
    private class ImagePagerAdapter extends PagerAdapter {

        private List<ImageEntity> images = new ArrayList<ImageEntity>();
        private ArrayList<ImageEntity> selectedImages = new ArrayList<ImageEntity>();
        private LayoutInflater inflater;
        private int screenWidth;
        private int screenHeight;

        public ImagePagerAdapter() {
            inflater = LayoutInflater.from(PreviewImageActivity.this);
            screenWidth = DeviceUtil.getScreenWidth();
            screenHeight = DeviceUtil.getScreenHeight();
        }

        /**
         * Each loaded image equal to an entry in the selection takes that entry's selectIndex and
         * selected flag and replaces it in the selection, so toggles on pager pages change the
         * selection's own members. For example, selection [A with index 1] and a loaded A' equal
         * to A leave A' selected with index 1 and the selection as [A']. While scanning, each
         * non-matching entry checked before a match resets the image to index 0, unselected; with
         * an empty selection the flags are left untouched.
         */
        public void setData(List<ImageEntity> imageList, ArrayList<ImageEntity> selectedImageList) {
            images = imageList;
            selectedImages = selectedImageList;
            for (int j = 0; j < images.size(); j++) {
                ImageEntity entity = images.get(j);
                if (entity != null) {
                    for (int i = 0; i < selectedImages.size(); i++) {
                        ImageEntity entitySelected = selectedImages.get(i);
                        if (entity.equals(entitySelected)) {
                            entity.selectIndex = entitySelected.selectIndex;
                            entity.selected = entitySelected.selected;
                            // Removing and re-adding moves the swapped entry to the end; the loop
                            // breaks right after, so the changed list is not iterated further.
                            selectedImages.remove(entitySelected);
                            selectedImages.add(entity);
                            break;
                        } else {
                            entity.selectIndex = 0;
                            entity.selected = false;
                        }
                    }
                }
            }
            notifyDataSetChanged();
        }

        public void setSelectedImages(ArrayList<ImageEntity> selectedImageList) {
            // Pages are a copy, so deselecting an image removes it from the selection but keeps
            // its page.
            images = new ArrayList<>(selectedImageList);
            selectedImages = selectedImageList;
            notifyDataSetChanged();
        }

        public ArrayList<ImageEntity> getSelectedImages() {
            return selectedImages;
        }

        @Override
        public int getCount() {
            return images == null ? 0 : images.size();
        }

        public ImageEntity getImage(int position) {
            // Returns null for positions outside the pages rather than throwing.
            return position >= 0 && position < getCount() ? images.get(position) : null;
        }

        public void selectImage(ImageEntity selectedImage) {
            // The new image takes one more than the selectIndex of the last entry after sorting,
            // or 1 when nothing is selected; if the last sorted entry holds 3, it gets 4.
            Collections.sort(selectedImages);
            int mSelectImageArraySize = selectedImages.size();
            if (mSelectImageArraySize == 0) {
                selectedImage.selectIndex = 1;
            } else {
                ImageEntity lastImageEntity = selectedImages.get(mSelectImageArraySize - 1);
                selectedImage.selectIndex = lastImageEntity.selectIndex + 1;
            }
            selectedImages.add(selectedImage);
        }

        public void unselectImage(ImageEntity destImage) {
            // Later entries shift down by one to keep numbering gap-free: removing index 2 from 1,
            // 2, 3 leaves 1, 2. The removal itself relies on ImageEntity.equals.
            int currentImageIndex = destImage.selectIndex;
            for (ImageEntity item : selectedImages) {
                if (item.selectIndex > currentImageIndex) {
                    item.selectIndex--;
                }
            }
            selectedImages.remove(destImage);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Context context = PreviewImageActivity.this;
            // Each page is inflated fresh and Glide loads the image path into the zoomable view.
            // The returned view is the key that isViewFromObject compares by identity and
            // destroyItem removes.
            View pageView = inflater.inflate(R.layout.item_viewpager_image, container, false);
            PinchImageView photoView = (PinchImageView) pageView.findViewById(R.id.photoView);
            String imagePath = images.get(position).path;
            Glide.with(context).load(imagePath).into(photoView);
            container.addView(pageView);
            return pageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
