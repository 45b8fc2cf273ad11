package com.sybevik.jianshu.common.view.cropimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.sybevik.jianshu.common.view.cropimage.config.CropOverlayConfig;
import com.sybevik.jianshu.common.view.cropimage.config.CropSaveConfig;
import com.sybevik.jianshu.common.view.cropimage.image.CropIwaResultReceiver;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Shows a picture with a crop frame of the configured aspect ratio over its middle; a(CropSaveConfig) saves
 * what the frame covers (scaled to the configured size) and broadcasts the result to CropIwaResultReceiver.
 * a() is the frame's configuration.
 */
public class CropIwaView extends FrameLayout {
    private final ImageView imageView;
    private final Paint shadePaint = new Paint();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final CropOverlayConfig overlayConfig;
    private Uri imageUri;

    public CropIwaView(Context context) {
        this(context, null);
    }

    public CropIwaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        shadePaint.setColor(0x99000000);
        framePaint.setColor(Color.WHITE);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        overlayConfig = new CropOverlayConfig(this::invalidate);
    }

    public void setImageUri(Uri uri) {
        imageUri = uri;
        try (InputStream in = getContext().getContentResolver().openInputStream(uri)) {
            imageView.setImageBitmap(BitmapFactory.decodeStream(in));
        } catch (IOException e) {
            imageView.setImageDrawable(null);
        }
    }

    public CropOverlayConfig a() {
        return overlayConfig;
    }

    /** The frame: the largest rect of the aspect ratio inside bounds, times the scale, centred. */
    private RectF frameIn(RectF bounds) {
        float ratio = overlayConfig.getAspectRatio().getRatio();
        float width = Math.min(bounds.width(), bounds.height() * ratio) * overlayConfig.getScale();
        float height = width / ratio;
        return new RectF(bounds.centerX() - width / 2, bounds.centerY() - height / 2,
                bounds.centerX() + width / 2, bounds.centerY() + height / 2);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (imageView.getDrawable() == null) {
            return;
        }
        RectF shown = new RectF(imageView.getDrawable().getBounds());
        imageView.getImageMatrix().mapRect(shown);
        RectF frame = frameIn(shown);
        Path shade = new Path();
        shade.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        shade.addRect(frame, Path.Direction.CCW);
        canvas.drawPath(shade, shadePaint);
        canvas.drawRect(frame, framePaint);
    }

    /** Saves the framed part off the main thread; the receiver hears the saved address or the failure. */
    public void a(final CropSaveConfig saveConfig) {
        final Context context = getContext().getApplicationContext();
        final Uri source = imageUri;
        new Thread(() -> {
            try (InputStream in = context.getContentResolver().openInputStream(source)) {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                RectF frame = frameIn(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()));
                Rect area = new Rect();
                frame.round(area);
                Bitmap cropped = Bitmap.createBitmap(bitmap, area.left, area.top, area.width(), area.height());
                if (saveConfig.getWidth() > 0 && saveConfig.getHeight() > 0) {
                    cropped = Bitmap.createScaledBitmap(cropped, saveConfig.getWidth(), saveConfig.getHeight(), true);
                }
                try (OutputStream out = context.getContentResolver().openOutputStream(saveConfig.getDestination())) {
                    cropped.compress(saveConfig.getCompressFormat(), 90, out);
                }
                CropIwaResultReceiver.onCropDone(context, saveConfig.getDestination());
            } catch (Exception e) {
                CropIwaResultReceiver.onCropFailed(context, e);
            }
        }).start();
    }
}
