/*
 * Shows images full screen in a ViewPager. On each page the user can toggle selection, up to a
 * maximum, and choose whether to send originals. It runs in one of two modes. In the first, the
 * images of a bucket are loaded through MediaLoader and matched against the list that was already
 * selected. In the second, started through startForPreview, only the passed-in selected images are
 * shown. Selection lives in the adapter's selectedImages list and in each ImageEntity's isSelected
 * flag and 1-based selectedIndex. The complete button returns RESULT_OK and the back action
 * returns RESULT_CANCELED. Both put the current selection and the original flag into the result.
 */
package com.obrovan.jshulib.imagepicker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.sybevik.jianshu.common.base.activity.BaseJianShuActivity;
import com.sybevik.jianshu.common.util.SafeToast;
import com.sybevik.jianshu.common.util.ViewUtils;
import com.sybevik.jianshu.common.widget.PinchImageView.PinchImageView;
import com.sybevik.jianshu.core.http.models.ImageEntity;
import com.bumptech.glide.Glide;
import com.obrovan.jshulib.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jianshu.foundation.util.ScreenUtils;

public class PreviewImageActivity extends BaseJianShuActivity implements View.OnClickListener, MediaLoader.LoadCallback {
    /**
     * A marker passed as the bucket id. onCreate compares it case-insensitively to choose preview
     * mode.
     */
    private static final String TAG_FOR_PREVIEW = "tag_for_preview";
    private TextView titleView;
    private TextView completeButton;
    private CheckBox originalCheckBox;
    private ImageButton stateButton;
    private ViewPager viewPager;

    private PreviewPagerAdapter adapter;

    /**
     * The starting page, read from IMAGE_INDEX. It is applied once, in refreshUi.
     */
    private int currentIndex = 0;
    private int totalCount;
    /**
     * Applied to the checkbox in refreshUi. setChecked fires the change listener only when the
     * state changes, and that listener is how useOriginal takes this value.
     */
    private boolean initialUseOriginal = false;
    private int maxSelectCount = 30;
    private boolean useOriginal = false;
    /**
     * 进入预览页时已经选择好的图片
     */
    private ArrayList<ImageEntity> selectedList;

    /**
     * Shows the 0-based page as 1-based, so page 0 of 12 reads (1/12).
     */
    private void updateTitle(int current, int total) {
        titleView.setText("(" + (current + 1) + "/" + total + ")");
    }

    @Override
    protected boolean isSupportSwipeBack() {
        return false;
    }

    /**
     * 翻页后
     */
    private void updatePageState(int current) {
        updateTitle(current, totalCount);
        ImageEntity imageEntity = adapter.getItem(current);
        if (imageEntity != null) {
            updateOriginalText(imageEntity.imageSize, useOriginal);
        }
        boolean isSelected = imageEntity != null && imageEntity.isSelected;
        stateButton.setSelected(isSelected);
    }

    private void updateCompleteButton(int selectedCount) {
        // The label is built from the selected count and the limit, for example 3 and 30. The
        // button is enabled only when at least one image is selected.
        String str = String.format(getString(R.string.complete_2), selectedCount, maxSelectCount);
        completeButton.setText(str);
        completeButton.setEnabled(selectedCount > 0);
    }

    private void finishWithResult() {
        Intent result = new Intent();
        result.putParcelableArrayListExtra("RESULT_IMAGE_LIST", adapter.getSelectedList());
        result.putExtra("RESULT_USE_ORIGINAL", useOriginal);
        setResult(RESULT_OK, result);
        finish();
    }

    /**
     * 刷新ui
     */
    private void refreshUi() {
        viewPager.setCurrentItem(currentIndex, false);
        updateTitle(currentIndex, totalCount);
        updatePageState(currentIndex);
        originalCheckBox.setChecked(initialUseOriginal);
        updateCompleteButton(adapter.getSelectedList().size());
    }

    @Override
    public void onImagesLoaded(List<ImageEntity> images) {
        // A null or empty result leaves the pager empty and the complete button disabled, as
        // onCreate left it.
        if (images != null && images.size() > 0) {
            adapter.setData(images, selectedList);
            totalCount = images.size();
            refreshUi();
        }
    }

    @Override
    public void onBackPressed() {
        // Even when backing out, the current selection and original flag are returned, so the
        // caller can keep the changes made here.
        Intent result = new Intent();
        result.putParcelableArrayListExtra("RESULT_IMAGE_LIST", adapter.getSelectedList());
        result.putExtra("RESULT_USE_ORIGINAL", useOriginal);
        setResult(RESULT_CANCELED, result);
        super.onBackPressed();
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        // Rapid repeat clicks on back and complete are dropped but still tracked. The selection
        // button has no such guard.
        int id = view.getId();
        if (id == R.id.group_back) {
            if (ViewUtils.isRapidClick()) {
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
                return;
            }
            onBackPressed();
        } else if (id == R.id.txt_complete) {
            if (ViewUtils.isRapidClick()) {
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
                return;
            }
            finishWithResult();
        } else if (id == R.id.img_state) {
            toggleSelect(view);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    @Override
    protected void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_preview_image);
        String bucketId = null;
        Intent intent = getIntent();
        if (intent != null) {
            bucketId = intent.getStringExtra("KEY_IMAGE_ALBUM_ID");
            selectedList = intent.getParcelableArrayListExtra("IMAGE_SELECTED_LIST");
            initialUseOriginal = intent.getBooleanExtra("RESULT_USE_ORIGINAL", false);
            maxSelectCount = intent.getIntExtra("KEY_MAX_SELECTE_COUNT", maxSelectCount);
            currentIndex = getIntent().getIntExtra("IMAGE_INDEX", 0);
        } else {
            // Without an intent, an empty selection list stands in, and the other settings keep
            // their defaults.
            selectedList = new ArrayList<>();
        }

        originalCheckBox = (CheckBox) getViewById(R.id.chk_original_photo);
        stateButton = (ImageButton) getViewById(R.id.img_state);
        titleView = (TextView) getViewById(R.id.txt_title);
        completeButton = (TextView) getViewById(R.id.txt_complete);
        // Stays disabled until refreshUi knows the selected count.
        completeButton.setEnabled(false);

        viewPager = (ViewPager) getViewById(R.id.viewPager);
        adapter = new PreviewPagerAdapter();
        viewPager.setAdapter(adapter);

        findViewById(R.id.group_back).setOnClickListener(this);
        completeButton.setOnClickListener(this);
        stateButton.setOnClickListener(this);

        // Each page change updates the title, the state button and the original size label for the
        // new page.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updatePageState(position);
            }
        });

        originalCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            @SensorsDataInstrumented
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // The checkbox alone drives useOriginal. The label then shows the current page's
                // file size when originals are on.
                useOriginal = isChecked;
                int index = viewPager.getCurrentItem();
                ImageEntity imageEntity = adapter.getItem(index);
                if (imageEntity != null) {
                    updateOriginalText(imageEntity.imageSize, useOriginal);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(compoundButton);
            }
        });

        // Any bucket id other than the preview marker goes through MediaLoader, including a null
        // or empty one. Only the marker shows the passed-in selection itself.
        if (TextUtils.isEmpty(bucketId) || !TAG_FOR_PREVIEW.equalsIgnoreCase(bucketId)) {
            MediaLoader.load(this, bucketId, this);
        } else {
            // Sorted with ImageEntity's natural ordering before it becomes both the page list and
            // the selection.
            Collections.sort(selectedList);
            adapter.setSelectedList(selectedList);
            totalCount = selectedList.size();
            refreshUi();
        }
    }

    /**
     * 选中/取消选中
     */
    private void toggleSelect(View v) {
        // The button's selected state is taken as the image's current state. The limit is checked
        // only when selecting: with 30 selected and a maximum of 30, a toast is shown and nothing
        // changes.
        int index = viewPager.getCurrentItem();
        ImageEntity imageEntity = adapter.getItem(index);
        if (imageEntity == null) {
            return;
        }
        boolean isSelected = v.isSelected();
        if (!isSelected) {
            if (adapter.getSelectedList().size() >= maxSelectCount) {
                SafeToast.showShort(PreviewImageActivity.this,
                        getString(R.string.cannot_select_more_than_x_image, maxSelectCount));
                return;
            }
        }
        isSelected = !isSelected;
        v.setSelected(isSelected);
        imageEntity.isSelected = isSelected;
        if (isSelected) {
            // The button, the entity flag and the adapter's list are updated together so that page
            // changes and the result stay consistent.
            adapter.addSelected(imageEntity);
        } else {
            adapter.deselect(imageEntity);
        }
        updateCompleteButton(adapter.getSelectedList().size());
    }


    /**
     * With originals on, the label includes the formatted size, for example 2.00M for 2097152
     * bytes. Otherwise it shows the plain label.
     */
    private void updateOriginalText(long length, boolean useOriginal) {
        String text ;
        if (useOriginal) {
            String size = FileSizeFormatter.formatSize(length);
            text = String.format(getString(R.string.original_image_1), size);
        } else {
            text = getString(R.string.original_image);
        }
        originalCheckBox.setText(text);
    }


    /**
     * The extra keys must match the ones onCreate reads. RESULT_USE_ORIGINAL carries the starting
     * state in and the final state back out.
     */
    public static void start(Activity activity, boolean useOriginal, String bucketId, ArrayList<ImageEntity> selectedImages, int index, int requestCode
            , int maxCount) {
        Intent intent = new Intent(activity, PreviewImageActivity.class);
        intent.putExtra("KEY_IMAGE_ALBUM_ID", bucketId);
        intent.putParcelableArrayListExtra("IMAGE_SELECTED_LIST", selectedImages);
        intent.putExtra("RESULT_USE_ORIGINAL", useOriginal);
        intent.putExtra("IMAGE_INDEX", index);
        intent.putExtra("KEY_MAX_SELECTE_COUNT", maxCount);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void startForPreview(Activity activity, boolean useOriginal, ArrayList<ImageEntity> selectedImages, int index, int requestCode
               , int maxCount) {
        // Passes the marker as the bucket id so that onCreate takes the preview-only branch.
        start(activity, useOriginal, TAG_FOR_PREVIEW, selectedImages, index, requestCode, maxCount);
    }
    
    /**
     * Holds the pages in images and the selection in selectedImages. The same ImageEntity objects
     * can appear in both, so flags set on a page show up in the selection.
     */
    private class PreviewPagerAdapter extends PagerAdapter {
        private List<ImageEntity> images;
        /**
         * 已经选取的图片
         */
        private ArrayList<ImageEntity> selectedImages;
        private LayoutInflater inflater;

        public PreviewPagerAdapter() {
            images = new ArrayList<>();
            selectedImages = new ArrayList<>();
            inflater = LayoutInflater.from(PreviewImageActivity.this);
            ScreenUtils.getScreenWidth();
            ScreenUtils.getScreenHeight();
        }

        /**
         * @param images         扫描到的所有图片
         * @param selectedImages 之前已经选择过的图片
         */
        public void setData(List<ImageEntity> images, ArrayList<ImageEntity> selectedImages) {
            this.images = images;
            this.selectedImages = selectedImages;
            for (int i = 0; i < this.images.size(); i++) {
                ImageEntity imageEntity = this.images.get(i);
                if (imageEntity != null) {
                    for (int j = 0; j < this.selectedImages.size(); j++) {
                        ImageEntity selectedImage = this.selectedImages.get(j);
                        if (imageEntity.equals(selectedImage)) {
                            imageEntity.selectedIndex = selectedImage.selectedIndex;
                            imageEntity.isSelected = selectedImage.isSelected;
                            this.selectedImages.remove(selectedImage);
                            this.selectedImages.add(imageEntity);
                            break;
                        } else {
                            imageEntity.selectedIndex = 0;
                            imageEntity.isSelected = false;
                        }
                    }
                }
            }
            notifyDataSetChanged();
        }

        /**
         * Later entries close the gap. With indices 1, 2 and 3, removing 2 turns 3 into 2, leaving
         * 1 and 2. The entry is then removed using equals.
         */
        public void deselect(ImageEntity imageEntity) {
            int index = imageEntity.selectedIndex;
            for (ImageEntity entity : selectedImages) {
                if (entity.selectedIndex > index) {
                    entity.selectedIndex = entity.selectedIndex - 1;
                }
            }
            selectedImages.remove(imageEntity);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(((View) object));
        }

        @Override
        public int getCount() {
            return images == null ? 0 : images.size();
        }

        /**
         * Out-of-range positions give null, which the callers check before using the entity.
         */
        public ImageEntity getItem(int position) {
            if (position >= 0 && position < getCount()) {
                return images.get(position);
            }
            return null;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The page is inflated without attaching, added by hand, and returned as its own key.
            // isViewFromObject matches it by identity and destroyItem removes it.
            View itemView = inflater.inflate(R.layout.item_viewpager_image, container, false);
            PinchImageView photoView = (PinchImageView) itemView.findViewById(R.id.photoView);
            photoView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            String path = images.get(position).data;
            Glide.with(PreviewImageActivity.this)
                    .load(path)
                    .into(photoView);
            container.addView(itemView);
            return itemView;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * The pages are a copy, so deselecting an image keeps its page. The selection is the
         * caller's list itself.
         */
        public void setSelectedList(ArrayList<ImageEntity> selectedList) {
            images = new ArrayList<>(selectedList);
            selectedImages = selectedList;
            notifyDataSetChanged();
        }

        /**
         * 获取已经选择的集合
         */
        public ArrayList<ImageEntity> getSelectedList() {
            return selectedImages;
        }

        /**
         * After sorting, the new image is numbered one past the last entry's selectedIndex, and an
         * empty selection starts at 1. For example, with entries 1 and 2 the new image gets 3.
         */
        public void addSelected(ImageEntity imageEntity) {
            Collections.sort(selectedImages);
            int size = selectedImages.size();
            if (size == 0) {
                imageEntity.selectedIndex = 1;
            } else {
                imageEntity.selectedIndex = selectedImages.get(size - 1).selectedIndex + 1;
            }
            selectedImages.add(imageEntity);
        }
    }
}
