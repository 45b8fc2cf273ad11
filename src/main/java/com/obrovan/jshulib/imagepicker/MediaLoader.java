/*
 * Loads image paths and sizes from the external MediaStore through the activity's LoaderManager,
 * for one bucket or for all images. Each load call builds a fresh MediaLoader that registers
 * itself as the loader callbacks under a fixed loader id. An existing loader with that id is
 * restarted, so the new bucket's query runs. onCreateLoader builds the query: only HEIC, JPG,
 * JPEG, PNG and GIF files with a size above zero, newest modified first. onLoadFinished turns each
 * row into an ImageEntity holding the path and size, then passes the list to the LoadCallback.
 */
package com.obrovan.jshulib.imagepicker;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.sybevik.jianshu.core.http.models.ImageEntity;

import java.util.ArrayList;
import java.util.List;

import jianshu.foundation.util.LogUtil;

class MediaLoader implements LoaderManager.LoaderCallbacks<Cursor> {
    private FragmentActivity activity;
    /**
     * Only the two columns that onLoadFinished reads are queried.
     */
    private final String[] PROJECTION = {
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.SIZE
    };
    private String bucketId;
    private int loaderId;
    private LoadCallback callback;
    private static int nextLoaderId = 2;

    private MediaLoader(FragmentActivity activity, int loaderId, String bucketId, LoadCallback callback) {
        this.loaderId = loaderId;
        this.bucketId = bucketId;
        this.activity = activity;
        this.callback = callback;
        // restartLoader is used when the id already exists. initLoader would keep the existing
        // loader and could hand back its earlier result instead of querying the new bucket.
        LoaderManager loaderManager = activity.getSupportLoaderManager();
        final Loader loaderById = loaderManager.getLoader(this.loaderId);
        if (loaderById != null) {
            loaderManager.restartLoader(this.loaderId, null, this);
        } else {
            loaderManager.initLoader(this.loaderId, null, this);
        }
    }

    public static void load(FragmentActivity activity, String bucketId, LoadCallback callback) {
        // ALL_ID always maps to loader 0. Every other bucket shares loader nextLoaderId, which is
        // restarted with the new bucket query. Loader 1 is AlbumCursorLoader's.
        int loaderId = Album.ALL_ID.equals(bucketId) ? 0 : nextLoaderId;
        if (LogUtil.isEnabled()) {
            LogUtil.logInfo("TestIt", "startLoad with id " + loaderId);
        }
        new MediaLoader(activity, loaderId, bucketId, callback);
    }

    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
        String selection;
        String[] selectionArgs;
        // Any id other than ALL_ID adds a BUCKET_ID clause. The bucket id comes first in the
        // arguments so it lines up with the first placeholder, followed by the five MIME types.
        if (!Album.ALL_ID.equals(bucketId)) {
            selectionArgs = new String[]{bucketId, "image/heic", "image/jpg", "image/jpeg", "image/png", "image/gif"};
            selection = MediaStore.Images.Media.BUCKET_ID + " = ? and " + MediaStore.Images.Media.MIME_TYPE
                    + " in (?, ?, ?, ?, ?) and " + MediaStore.Images.Media.SIZE + " > 0 ";
        } else {
            selectionArgs = new String[]{"image/heic", "image/jpg", "image/jpeg", "image/png", "image/gif"};
            selection = MediaStore.Images.Media.MIME_TYPE
                    + " in (?, ?, ?, ?, ?) and " + MediaStore.Images.Media.SIZE + " > 0 ";
        }
        return new CursorLoader(activity,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                PROJECTION,
                selection,
                selectionArgs,
                MediaStore.Images.Media.DATE_MODIFIED + " DESC ");
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {
        if (LogUtil.isEnabled()) {
            LogUtil.logInfo("TestIt", "onLoaderReset");
        }
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor cursor) {
        List<ImageEntity> images = new ArrayList<>();
        // A null or closed cursor returns before the callback is called, so the caller receives
        // nothing for that load.
        if (cursor == null || cursor.isClosed()) {
            return;
        }
        // An empty cursor skips the loop, but the callback still receives an empty list.
        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                ImageEntity imageEntity = new ImageEntity();
                imageEntity.data = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                imageEntity.imageSize = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.SIZE));
                images.add(imageEntity);
            }
            cursor.close();
        }
        if (callback != null) {
            callback.onImagesLoaded(images);
        }
    }

    /**
     * Called once for each finished load, with the images in query order.
     */
    public interface LoadCallback {
        void onImagesLoaded(List<ImageEntity> images);
    }
}
