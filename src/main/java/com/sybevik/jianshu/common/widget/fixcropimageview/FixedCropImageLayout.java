/*
 * Layout that stacks a crop image view under a fixed frame view, both filling the parent, and
 * keeps one edge margin in sync between them. The margin comes from the edge_margin attribute or
 * falls back to 20dp. setEdgeMargin pushes later changes to both children. Callers load the image
 * through getImageView and read the result through getCroppedImage, which delegates to the crop
 * view.
 */
package com.sybevik.jianshu.common.widget.fixcropimageview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.sybevik.jianshu.common.R;

public class FixedCropImageLayout extends RelativeLayout {
    private CropImageView cropImageView;
    private FixedFrameView fixedFrameView;

    private int edgeMargin = 0;

    public FixedCropImageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        cropImageView = new CropImageView(context);
        fixedFrameView = new FixedFrameView(context);
        RelativeLayout.LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The order of adding sets the drawing order, so the frame view, added second, draws over
        // the image.
        addView(cropImageView, params);
        addView(fixedFrameView, params);

        if (attrs != null) {
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.FixedCropImageLayout);
            edgeMargin = array.getDimensionPixelSize(R.styleable.FixedCropImageLayout_edge_margin, 0);
            // The TypedArray must be recycled once its values are read.
            array.recycle();
        }

        //do init default
        if (edgeMargin == 0) {
            // An explicit 0 in XML cannot be told apart from unset, so it also becomes 20dp; on a
            // screen with density 3.0 that is 60px.
            edgeMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());
        }
        cropImageView.setEdgeMargin(edgeMargin);
        fixedFrameView.setEdgeMargin(edgeMargin);
    }

    public void setEdgeMargin(int edgeMargin) {
        this.edgeMargin = edgeMargin;
        cropImageView.setEdgeMargin(edgeMargin);
        fixedFrameView.setEdgeMargin(edgeMargin);
    }

    public ImageView getImageView() {
        return cropImageView;
    }

    public Bitmap getCroppedImage() {
        return cropImageView.getCroppedBitmap();
    }
}
