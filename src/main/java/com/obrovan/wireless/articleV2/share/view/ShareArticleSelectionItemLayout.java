/*
 * Shows one selectable share theme as a rounded preview image, a selected check icon, a lock
 * overlay and a name. After inflation, bindViews must be called first: it looks up the child views
 * and sizes them for the chosen mode. setData then fills those views from a theme model, and
 * updateLayout switches every child size between a large and a small variant.
 */
package com.obrovan.wireless.articleV2.share.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sybevik.jianshu.common.glide.ImageLoader;
import com.sybevik.jianshu.common.util.DeviceUiUtils;
import com.sybevik.jianshu.common.view.rounded_imageview.RoundedImageView;
import com.sybevik.jianshu.core.http.models.ShareTemplateRespModel;
import com.obrovan.article.R;

import jianshu.foundation.util.ImageUrlUtil;

public class ShareArticleSelectionItemLayout extends LinearLayout {

    private static final int VIEW_TYPE_LARGE = 1001;
    private static final int VIEW_TYPE_SMALL = 1002;

    private RoundedImageView photoStencil;   // 预览图
    private ImageView selectedIcon; // 是否已选中的 view
    private FrameLayout lockView;  // 不可用时显示的锁定 view
    private TextView themeNameView;
    private Context context;

    private ShareTemplateRespModel.ShareArticleBottomThemeModel themeModel;

    /**
     * Any value other than VIEW_TYPE_SMALL is laid out as large.
     */
    private int layoutMode = VIEW_TYPE_LARGE;  //布局模式：默认大   VIEW_TYPE_LARGE   VIEW_TYPE_SMALL


    public ShareArticleSelectionItemLayout(@NonNull Context context) {
        this(context, null);
    }

    public ShareArticleSelectionItemLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShareArticleSelectionItemLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    /**
     * Must run before setData or updateLayout, because both dereference the views found here.
     */
    public void bindViews(int mode) {
        photoStencil = findViewById(R.id.share_article_photo_stencil);
        selectedIcon = findViewById(R.id.share_article_photo_selected);
        lockView = findViewById(R.id.share_article_lock);
        themeNameView = findViewById(R.id.share_article_theme_name);

        layoutMode = mode;
        updateLayout();
    }

    public void setData(ShareTemplateRespModel.ShareArticleBottomThemeModel model) {
        // A null model leaves the shown content and the stored model unchanged.
        if (model == null) {
            return;
        }
        themeModel = model;
        // The image is requested as a 100 dp square, whatever smaller size updateLayout gives the
        // preview.
        int size = DeviceUiUtils.dpToPx(100);
        String url = model.getThumbnail();
        // With no thumbnail URL nothing is loaded, so whatever image the view already had stays.
        if (!TextUtils.isEmpty(url)) {
            url = ImageUrlUtil.ensureHttpsUrl(url);        //模板图片  保证https
            url = ImageUrlUtil.sizedImageUrl(url, size, size);
            ImageLoader.loadImage(context, photoStencil, url, size, size, 0, 0);
        }
        themeNameView.setText(themeModel.getCn_name());

        // The check icon follows the selected flag, and the lock overlay shows whenever the theme
        // is not available, independent of selection.
        if (themeModel.isSelected()) {  //已选中
            selectedIcon.setVisibility(VISIBLE);
        } else {
            selectedIcon.setVisibility(GONE);
        }
        if (model.isAvailable()) {
            lockView.setVisibility(GONE);
        } else {
            lockView.setVisibility(VISIBLE);
        }
    }

    /**
     * 更新 layout
     */
    public void updateLayout() {

        // The cast requires each of these children to sit directly in a FrameLayout; under any
        // other parent type it throws ClassCastException.
        ViewGroup.LayoutParams photoStencilLayoutParams = photoStencil.getLayoutParams();
        FrameLayout.LayoutParams photoStencilLayoutParams_FrameLayoutParam = (FrameLayout.LayoutParams) photoStencilLayoutParams;
        // Small mode uses 55 by 56 dp for the preview and the lock overlay, large mode 65 by 66
        // dp, so the lock always matches the preview size.
        photoStencilLayoutParams_FrameLayoutParam.height = layoutMode == VIEW_TYPE_SMALL ? DeviceUiUtils.dpToPx(56) : DeviceUiUtils.dpToPx(66);
        photoStencilLayoutParams_FrameLayoutParam.width = layoutMode == VIEW_TYPE_SMALL ? DeviceUiUtils.dpToPx(55) : DeviceUiUtils.dpToPx(65);
        photoStencil.setLayoutParams(photoStencilLayoutParams_FrameLayoutParam);


        ViewGroup.LayoutParams lockViewLayoutParams = lockView.getLayoutParams();
        FrameLayout.LayoutParams lockViewLayoutParams_frameLayoutParam = (FrameLayout.LayoutParams) lockViewLayoutParams;
        lockViewLayoutParams_frameLayoutParam.height = layoutMode == VIEW_TYPE_SMALL ? DeviceUiUtils.dpToPx(56) : DeviceUiUtils.dpToPx(66);
        lockViewLayoutParams_frameLayoutParam.width = layoutMode == VIEW_TYPE_SMALL ? DeviceUiUtils.dpToPx(55) : DeviceUiUtils.dpToPx(65);
        lockView.setLayoutParams(lockViewLayoutParams_frameLayoutParam);


        ViewGroup.LayoutParams selectedIconLayoutParams = selectedIcon.getLayoutParams();
        FrameLayout.LayoutParams selectedIconLayoutParams_framLayoutParams = (FrameLayout.LayoutParams) selectedIconLayoutParams;
        // The check icon is a 10 dp square in small mode and 15 dp in large mode.
        selectedIconLayoutParams_framLayoutParams.height = layoutMode == VIEW_TYPE_SMALL ? DeviceUiUtils.dpToPx(10) : DeviceUiUtils.dpToPx(15);
        selectedIconLayoutParams_framLayoutParams.width = layoutMode == VIEW_TYPE_SMALL ? DeviceUiUtils.dpToPx(10) : DeviceUiUtils.dpToPx(15);
        selectedIcon.setLayoutParams(selectedIconLayoutParams_framLayoutParams);


        // The name text is 11 sp in small mode and 12 sp in large mode.
        themeNameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, layoutMode == VIEW_TYPE_SMALL ? 11 : 12);


    }
}
