/*
 * Shows a full-screen image preview for the image picker: a swipeable pager, a select toggle for
 * each image capped at nine selections, an original-size checkbox and a completion button. Callers
 * launch it through start, and onCreate chooses one of two modes from the album id. The reserved
 * preview tag shows only the passed selection, sorted; any other id hands loading to ImageLoader,
 * and setup resumes in onImagesLoaded. Both paths end in restoreState, after which page changes
 * and toggles keep the title, select button, size label and completion button in step with the
 * adapter's selected list. Leaving by back returns RESULT_CANCELED and finishing returns
 * RESULT_OK, and both carry the selection and the original flag.
 */
package com.sybevik.jianshu.ui.imagepicker;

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

import com.a.a.i_2;
import com.sybevik.jianshu.BaseActivity;
import com.sybevik.jianshu.util.FastClickUtils;
import com.sybevik.jianshu.util.ToastUtil;
import com.sybevik.jianshu.util.UidUtils;
import com.obrovan.haruki.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import uk.co.senab.photoview.PhotoView;

public class PreviewImageActivity extends BaseActivity
        implements View.OnClickListener, ImageLoader.OnImagesLoadedListener {

    private TextView titleText; // 标题
    private ImageButton stateButton; // 选中按钮
    private CheckBox originalCheckBox; // 是否使用原图
    private TextView completeButton; //完成按钮
    private ViewPager viewPager; // 图片滑动控件
    private PreviewPagerAdapter adapter;

    private ArrayList<ImageEntity> imageList; // 选中的图片列表
    /**
     * Page index to open on, read from IMAGE_INDEX; it is applied only once the adapter has data,
     * in restoreState.
     */
    private int startPage = 0; // 起始位置
    private int totalImageCount; // 所有图片个数
    /**
     * Value passed in by the caller and pushed into the checkbox by restoreState; isOriginalImage
     * is the live value that changes only through the checkbox listener and is what gets returned.
     */
    private boolean useOriginalImage = false; // 初始是否选择原图
    private boolean isOriginalImage = false; // 是否选择原图

    public static void start(Activity activity, boolean useOriginalImage, String albumId,
                             ArrayList<ImageEntity> imageSelectedList, int index, int requestCode) {
        Intent intent = new Intent(activity, PreviewImageActivity.class);
        intent.putExtra("KEY_IMAGE_ALBUM_ID", albumId);
        intent.putParcelableArrayListExtra("IMAGE_SELECTED_LIST", imageSelectedList);
        intent.putExtra("RESULT_USE_ORIGINAL", useOriginalImage);
        intent.putExtra("IMAGE_INDEX", index);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Uses the reserved album id "tag_for_preview", which makes onCreate show just the passed
     * selection instead of loading an album.
     */
    public static void start(Activity activity, boolean useOriginalImage, ArrayList<ImageEntity> imageSelectedList,
                             int selectIndex, int requestCode){
        start(activity, useOriginalImage, "tag_for_preview", imageSelectedList, selectIndex, requestCode);
    }

    @Override
    protected boolean isSwipeBackEnabled() {
        return false;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_image);

        String albumId = null;
        Intent intent = getIntent();
        if (null != intent) {
            albumId = intent.getStringExtra("KEY_IMAGE_ALBUM_ID");
            imageList = intent.getParcelableArrayListExtra("IMAGE_SELECTED_LIST");
            useOriginalImage = intent.getBooleanExtra("RESULT_USE_ORIGINAL", false);
            startPage = getIntent().getIntExtra("IMAGE_INDEX", 0);
        } else {
            imageList = new ArrayList<>();
        }

        // The completion button starts disabled and is enabled only by updateCompleteButton once
        // at least one image is selected.
        originalCheckBox = (CheckBox) findView(R.id.chk_original_photo);
        stateButton = (ImageButton) findView(R.id.img_state);
        titleText = (TextView) findView(R.id.txt_title);
        completeButton = (TextView) findView(R.id.txt_complete);
        completeButton.setEnabled(false);
        viewPager = (ViewPager) findView(R.id.viewPager);
        adapter = new PreviewPagerAdapter();
        viewPager.setAdapter(adapter);

        findViewById(R.id.group_back).setOnClickListener(this);
        completeButton.setOnClickListener(this);
        stateButton.setOnClickListener(this);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                refreshPageState(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        originalCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // setChecked in restoreState fires this only when the state actually changes;
                // otherwise isOriginalImage keeps its default of false, which matches an unchecked
                // box.
                isOriginalImage = isChecked;
                int position = viewPager.getCurrentItem();
                ImageEntity imageEntity = adapter.getImageAt(position);
                if (null != imageEntity) {
                    updateOriginalSizeLabel(imageEntity.size, isOriginalImage);
                }
            }
        });

        // Preview mode: the pager pages over a copy of the selection, while the selected list is
        // imageList itself, so deselecting an image removes it from the result but its page stays
        // visible.
        if (!TextUtils.isEmpty(albumId) && "tag_for_preview".equalsIgnoreCase(albumId)) {
            Collections.sort(imageList); // 对已选中图片排列
            adapter.setSelectedImages(imageList);
            totalImageCount = imageList.size();
            restoreState();
        } else {
            // Album mode: the pager stays empty, and the title and button keep their initial
            // state, until onImagesLoaded receives a non-empty list.
            ImageLoader.loadImages(this, albumId, this);
        }
    }

    @Override
    public void onImagesLoaded(List<ImageEntity> images) {
        // A null or empty result is ignored, so restoreState never runs and the screen stays
        // blank.
        if (images != null && images.size() > 0) {
            adapter.setImages(images, imageList);
            totalImageCount = images.size();
            restoreState();
        }
    }

    private void restoreState() {
        // setCurrentItem may not fire onPageSelected when the page is already current (for example
        // index 0), so the indicator and page state are refreshed explicitly below.
        viewPager.setCurrentItem(startPage);
        // 更新状态
        updatePageIndicator(startPage, totalImageCount);
        refreshPageState(startPage);
        originalCheckBox.setChecked(useOriginalImage);
        updateCompleteButton(adapter.getSelectedImages().size());
    }

    private void refreshPageState(int position) {
        // 更新状态
        updatePageIndicator(position, totalImageCount);
        ImageEntity imageEntity = adapter.getImageAt(position);
        if (null != imageEntity) {
            updateOriginalSizeLabel(imageEntity.size, isOriginalImage);
        }
        // A null entity, meaning a position outside the adapter, shows the button as unselected.
        stateButton.setSelected(null != imageEntity && imageEntity.selected);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.group_back:
                // Back and complete are guarded against rapid repeat taps; the select toggle is
                // not, so each tap flips the state.
                if (!FastClickUtils.isFastClick()) {
                    onBackPressed();
                }
                break;
            case R.id.txt_complete:
                if (!FastClickUtils.isFastClick()) {
                    completeSelection();
                }
                break;
            case R.id.img_state:
                toggleSelection(v);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Even on cancel, the current selection and original flag are sent back so the caller can
        // keep its state in sync with changes made here.
        Intent data = new Intent();
        data.putParcelableArrayListExtra("RESULT_IMAGE_LIST", adapter.getSelectedImages());
        data.putExtra("RESULT_USE_ORIGINAL", isOriginalImage);
        setResult(RESULT_CANCELED, data);
        super.onBackPressed();
    }

    /**
     * 完成选择
     */
    private void completeSelection() {
        Intent data = new Intent();
        data.putParcelableArrayListExtra("RESULT_IMAGE_LIST", adapter.getSelectedImages());
        data.putExtra("RESULT_USE_ORIGINAL", isOriginalImage);
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * 更新页数
     */
    private void updatePageIndicator(int currPage, int totalPage) {
        // Converts the zero-based page to one-based, e.g. currPage 0 with totalPage 5 shows
        // "(1/5)".
        titleText.setText("(" + (currPage + 1) + "/" + totalPage + ")");
    }

    /**
     * 更新完成按钮状态
     *
     * @param selectedSize 已经选中的图片数量
     */
    private void updateCompleteButton(int selectedSize) {
        // The format string receives the selected count and the fixed limit of nine used by
        // toggleSelection.
        String fmtString = String.format(getString(R.string.complete_2), selectedSize, 9);
        completeButton.setText(fmtString);
        completeButton.setEnabled(selectedSize > 0);
    }

    /**
     * 更新图片的原始大小
     *
     * @param imageSize 文件大小的数据
     */
    private void updateOriginalSizeLabel(long imageSize, boolean originalChecked) {
        String fmtString;
        if (originalChecked) {
            // When checked, the label includes the current image's file size as formatted by
            // FileSizeFormatter; unchecked, it shows the plain label.
            fmtString = String.format(getString(R.string.original_image_1), FileSizeFormatter.format(imageSize));
        } else {
            fmtString = getString(R.string.original_image);
        }
        originalCheckBox.setText(fmtString);
    }

    /**
     * 选择与反选
     */
    private void toggleSelection(View clickedView) {
        int position = viewPager.getCurrentItem();
        ImageEntity imageEntity = adapter.getImageAt(position);
        // The button's own selected state, set by refreshPageState, decides whether this tap
        // selects or deselects.
        boolean isViewSelect = clickedView.isSelected();
        // The nine-image cap blocks only new selections, so deselecting is always allowed even at
        // the limit.
        if (!isViewSelect && adapter.getSelectedImages().size() >= 9) {
            ToastUtil.show(this, getString(R.string.cannot_select_more_than_9_image));
        } else if (null != imageEntity) {
            imageEntity.selected = !isViewSelect;
            clickedView.setSelected(imageEntity.selected);
            if (imageEntity.selected) {
                adapter.addSelectedImage(imageEntity);
            } else {
                adapter.removeSelectedImage(imageEntity);
            }
            updateCompleteButton(adapter.getSelectedImages().size());
        }
    }

    /**
     * Holds the pager's image list and the shared selected list; each selected entity carries a
     * position numbering its selection order, which add and remove keep contiguous from 1.
     */
    private class PreviewPagerAdapter extends PagerAdapter {

        //原始图片列表
        private List<ImageEntity> imageList;

        //默认已经选择图片
        private ArrayList<ImageEntity> selectedImageList;

        private LayoutInflater inflater;
        private int imageWidth;
        private int imageHeight;

        public PreviewPagerAdapter() {
            this.imageList = new ArrayList<>();
            this.selectedImageList = new ArrayList<>();
            this.inflater = LayoutInflater.from(PreviewImageActivity.this);
            imageWidth = UidUtils.getScreenWidth(PreviewImageActivity.this);
            imageHeight = UidUtils.getScreenHeight(PreviewImageActivity.this);
        }

        /**
         * Matches each loaded entity against the caller's selection by equals. On a match it
         * copies position and selected, then swaps the loaded instance into the selected list so
         * later toggles change the same object the pager shows. Each non-matching comparison
         * resets the entity to position 0 and unselected until a match is found; with an empty
         * selection the inner loop never runs and entities keep their own state.
         */
        public void setImages(List<ImageEntity> imageList, ArrayList<ImageEntity> selectedImageList) {
            this.imageList = imageList;
            this.selectedImageList = selectedImageList;

            for (int j = 0; j < this.imageList.size(); j++) {
                ImageEntity entity = this.imageList.get(j);
                if (entity != null) {
                    int i = 0;
                    while (i < this.selectedImageList.size()) {
                        ImageEntity entitySelected = this.selectedImageList.get(i);
                        if (entity.equals(entitySelected)) {
                            entity.position = entitySelected.position;
                            entity.selected = entitySelected.selected;
                            //如果选中，则将其替换
                            this.selectedImageList.remove(entitySelected);
                            this.selectedImageList.add(entity);
                            break;
                        } else {
                            entity.position = 0;
                            entity.selected = false;
                        }
                        i++;
                    }
                }
            }
            notifyDataSetChanged();
        }

        public void setSelectedImages(ArrayList<ImageEntity> dataList) {
            this.imageList = new ArrayList<ImageEntity>(dataList);
            this.selectedImageList = dataList;
            notifyDataSetChanged();
        }

        public ArrayList<ImageEntity> getSelectedImages() {
            return selectedImageList;
        }

        @Override
        public int getCount() {
            return imageList == null ? 0 : imageList.size();
        }

        public ImageEntity getImageAt(int position) {
            return position >= 0 && position < getCount() ? imageList.get(position) : null;
        }

        /**
         * 添加一张选中的图片
         *
         * @param selectedImage 选中的图片实体
         */
        public void addSelectedImage(ImageEntity selectedImage) {
            // Sorts with ImageEntity's natural order, then numbers the new image one past the last
            // element, e.g. a last position of 3 gives 4; an empty list starts at 1.
            Collections.sort(selectedImageList);
            int mSelectImageArraySize = selectedImageList.size();
            if (mSelectImageArraySize == 0) {
                selectedImage.position = 1;
            } else {
                ImageEntity lastImageEntity = selectedImageList.get(mSelectImageArraySize - 1);
                selectedImage.position = lastImageEntity.position + 1;
            }

            selectedImageList.add(selectedImage);
        }

        /**
         * 移除一张已选中的图片
         *
         * @param destImage 需要移除的图片实体
         */
        public void removeSelectedImage(ImageEntity destImage) {
            // Shifts every later selection down by one so numbering stays contiguous, e.g.
            // positions 1, 2, 3 with 2 removed become 1, 2.
            int currentImageIndex = destImage.position;
            for (ImageEntity item : selectedImageList) {
                if (item.position > currentImageIndex) {
                    item.position--;
                }
            }
            selectedImageList.remove(destImage);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the inflated page view itself as the key object, so identity
            // comparison is enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Context context = PreviewImageActivity.this;
            View pageView = inflater.inflate(R.layout.item_viewpager_image, container, false);

            PhotoView photoView = (PhotoView) pageView.findViewById(R.id.photoView);
            // Reads imageList directly without getImageAt's bounds check; ViewPager asks only for
            // positions below getCount.
            String imagePath = imageList.get(position).path;
            i_2.b(context).a(imagePath).a(imageWidth, imageHeight).b().a(com.a.a.d.b.b_2.NONE).a(photoView);

            container.addView(pageView);
            return pageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
