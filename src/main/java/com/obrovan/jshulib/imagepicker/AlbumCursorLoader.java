/*
 * Starts a loader for the album query on an activity's LoaderManager and turns each delivered
 * cursor into a list of Album objects for a listener. start keeps no reference to the instance it
 * creates; the LoaderManager holds it as the callbacks and calls onCreateLoader, then
 * onLoadFinished whenever results arrive.
 */
package com.obrovan.jshulib.imagepicker;

import android.database.Cursor;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import java.util.ArrayList;
import java.util.List;

import jianshu.foundation.util.LogUtil;

public class AlbumCursorLoader implements LoaderManager.LoaderCallbacks<Cursor> {
    private FragmentActivity activity;
    private OnAlbumsLoadedListener listener;

    private AlbumCursorLoader(FragmentActivity activity, OnAlbumsLoadedListener listener) {
        this.activity = activity;
        this.listener = listener;
        // Loader id 1: if the activity already has a loader with this id, that loader is reused
        // instead of starting a new query.
        activity.getSupportLoaderManager().initLoader(1, null, this);
    }

    public static void start(FragmentActivity activity, OnAlbumsLoadedListener listener) {
        new AlbumCursorLoader(activity, listener);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        return AlbumLoader.createLoader(activity);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {
        if (LogUtil.isEnabled()) {
            LogUtil.logInfo("TestIt", "AlbumCursorLoader.onLoaderReset");
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {

        List<Album> albums = new ArrayList<Album>();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                albums.add(new Album(cursor));
            }
            // Rewinds so the cursor, which stays open and belongs to the loader, reads from the
            // start if it is delivered again.
            cursor.moveToPosition(-1);
        }

        if (listener != null) {
            listener.onAlbumsLoaded(albums);
        }
    }

    public interface OnAlbumsLoadedListener {
        void onAlbumsLoaded(List<Album> albums);
    }
}
