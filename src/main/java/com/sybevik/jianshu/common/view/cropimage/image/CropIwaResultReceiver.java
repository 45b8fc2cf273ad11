package com.sybevik.jianshu.common.view.cropimage.image;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;

/**
 * Hears the result of a crop, which CropIwaView saves off the main thread and broadcasts inside the app:
 * the saved picture's address, or why it failed. a(Context) registers, b(Context) unregisters.
 */
public class CropIwaResultReceiver extends BroadcastReceiver {
    private static final String ACTION = "com.sybevik.jianshu.common.view.cropimage.CROP_DONE";
    private static final String EXTRA_URI = "uri";
    private static final String EXTRA_ERROR = "error";

    /** The listener: a(Uri) when the crop is saved, a(Throwable) when it failed. */
    public interface a {
        void a(Uri uri);

        void a(Throwable e);
    }

    private a listener;

    public void a(a listener) {
        this.listener = listener;
    }

    public void a(Context context) {
        IntentFilter filter = new IntentFilter(ACTION);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(this, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(this, filter);
        }
    }

    public void b(Context context) {
        context.unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (listener == null) {
            return;
        }
        Throwable error = (Throwable) intent.getSerializableExtra(EXTRA_ERROR);
        if (error != null) {
            listener.a(error);
        } else {
            listener.a((Uri) intent.getParcelableExtra(EXTRA_URI));
        }
    }

    public static void onCropDone(Context context, Uri uri) {
        context.sendBroadcast(new Intent(ACTION).setPackage(context.getPackageName()).putExtra(EXTRA_URI, uri));
    }

    public static void onCropFailed(Context context, Throwable e) {
        context.sendBroadcast(new Intent(ACTION).setPackage(context.getPackageName()).putExtra(EXTRA_ERROR, e));
    }
}
