package com.sybevik.jianshu.widget.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.widget.TextView;

import com.sybevik.jianshu.common.glide.ImageLoader;

/**
 * An ImageGetter that creates URLDrawables, fetches assiciated drawables,
 * and redraws the view so they can be drawn.
 */
public class URLImageGetter implements Html.ImageGetter {
    Context context;
    TextView container;
    int lineHeight;

    /**
     * lineHeight is read only once here, so later text size changes on target do not resize
     * images.
     */
    public URLImageGetter(TextView target, Context mContext) {
        this.context = mContext;
        this.container = target;
        //! view, first need to set the textsize!!
        this.lineHeight = container.getLineHeight();
    }

    /**
     * Returns a blank placeholder at once. When the bitmap arrives, it is placed inside the
     * placeholder and the TextView is invalidated to redraw. Both are forced to a lineHeight
     * square, whatever the bitmap's aspect ratio.
     */
    public Drawable getDrawable(String source) {
        final URLDrawable urlDrawable = new URLDrawable();

        ImageLoader.load(context, source, 0, 0, new ImageLoader.ResourceListener() {
            @Override
            public void onResourceReady(Bitmap resource) {
                Drawable drawable = new BitmapDrawable(context.getResources(), resource);
                drawable.setBounds(0, 0, lineHeight, lineHeight);
                urlDrawable.drawable = drawable;
                container.invalidate();
            }
        });

        //the image is drawn at the size of one line
        urlDrawable.setBounds(0, 0, lineHeight, lineHeight);

        return urlDrawable;
    }

    public class URLDrawable extends BitmapDrawable {
        // the drawable that you need to set, you could set the initial drawing
        // with the loading image if you need to
        protected Drawable drawable;

        /**
         * Draws nothing until the loaded drawable is set, so the span keeps its space empty
         * meanwhile.
         */
        @Override
        public void draw(Canvas canvas) {
            // override the draw to facilitate refresh function later
            if (drawable != null) {
                drawable.draw(canvas);
            }
        }
    }
}
