/*
 * Queries the device media store for images of five MIME types with non-zero size, newest first,
 * and returns one row per album bucket preceded by a synthetic row for all images. Before Android
 * P the provider groups the rows per bucket and counts them in SQL. From P on, every image row is
 * read, and loadInBackground does the grouping and counting. Both paths produce rows with the same
 * columns, which AlbumCursorLoader reads into Album objects.
 */
package com.obrovan.jshulib.imagepicker;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.SparseArray;

import androidx.loader.content.CursorLoader;

import com.sybevik.jianshu.common.util.PackageUtils;

public class AlbumLoader extends CursorLoader {

    /**
     * Used before Android P together with the GROUP BY in the selection, so each result row is one
     * bucket and count holds its image count.
     */
    private static final String[] countQueryProjection = new String[]{
            MediaStore.Files.FileColumns._ID,
            MediaStore.Images.ImageColumns.BUCKET_ID,
            MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,
            MediaStore.Images.ImageColumns.DATA,
            "COUNT() AS count"

    };
    private static final String[] plainProjection = new String[]{
            MediaStore.Files.FileColumns._ID,
            MediaStore.Images.ImageColumns.BUCKET_ID,
            MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,
            MediaStore.Images.ImageColumns.DATA,


    };
    /**
     * Same names as the columns the grouped query returns, so the synthetic row and the grouped
     * rows line up in the merged cursor.
     */
    private static final String[] matrixColumns = new String[]{
            MediaStore.Files.FileColumns._ID,
            MediaStore.Images.ImageColumns.BUCKET_ID,
            MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,
            MediaStore.Images.ImageColumns.DATA,
            "count"
    };
    private static final Uri contentUri = MediaStore.Files.getContentUri("external");

    private AlbumLoader(Context context, String selection, String[] selectionArgs) {
        // Sorting on datetaken puts the newest image first, which loadInBackground depends on when
        // it takes cover paths from the first row it sees.
        super(context, contentUri, PackageUtils.isAndroidPOrLater() ? plainProjection : countQueryProjection, selection, selectionArgs,
                "datetaken DESC"
        );
    }

    public static CursorLoader createLoader(Context context) {
        String selection;
        if (!PackageUtils.isAndroidPOrLater()) {
            // The closing parenthesis and trailing GROUP BY rely on the provider wrapping the
            // selection in parentheses, which turns the filter into a query grouped per bucket.
            selection = MediaStore.Files.FileColumns.MEDIA_TYPE + //UI中只显示图片，这里制定MEDIA_TYPE_IMAGE
                    "=" +
                    MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE +
                    " AND " +
                    MediaStore.Images.Media.MIME_TYPE +
                    " in (?, ?, ?, ?, ?) AND " +
                    MediaStore.Images.Media.SIZE +
                    ">0"
                    + " AND " +
                    MediaStore.Images.Media.BUCKET_ID +
                    " is not null) GROUP BY ( " + MediaStore.Images.Media.BUCKET_ID;
        } else {
            selection = MediaStore.Files.FileColumns.MEDIA_TYPE + //UI中只显示图片，这里制定MEDIA_TYPE_IMAGE
                    "=" +
                    MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE +
                    " AND " +
                    MediaStore.Images.Media.MIME_TYPE +
                    " in (?, ?, ?, ?, ?) AND " +
                    MediaStore.Images.Media.SIZE +
                    ">0"
            ;
        }


        // Fill the five placeholders of the MIME type filter, in order.
        String[] selectionArgs = new String[]{
                "image/heic",
                "image/jpg",
                "image/jpeg",
                "image/png",
                "image/gif"
        };
        return new AlbumLoader(context, selection, selectionArgs);
    }


    @Override
    public Cursor loadInBackground() {
        Cursor cursor = super.loadInBackground();
        MatrixCursor matrixCursor = new MatrixCursor(matrixColumns);
        if (cursor == null) return matrixCursor;
        if (PackageUtils.isAndroidPOrLater()) {
            SparseArray<Album> sparseArray = new SparseArray<>();
            int totalCount = 0;
            // Albums are keyed by bucket id. The first row seen for a bucket, its newest image,
            // sets the name and cover, and each row adds one to that album's count and to the
            // total.
            while (cursor.moveToNext()) {

                int bucketId = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_ID));

                Album album = sparseArray.get(bucketId);
                if (album == null) {
                    String bucketDisplayName = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME));
                    String coverPath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
                    album = new Album(String.valueOf(bucketId), bucketDisplayName, coverPath, 0);
                    sparseArray.append(bucketId, album);
                }
                album.incrementCount();
                totalCount++;
            }

            String fistCoverPath = "";
            // After the loop the cursor is past the last row, so it moves back to the first row,
            // the newest image, for the all-images cover. With no rows the cover stays empty and
            // the total stays 0.
            if (cursor.moveToFirst()) {
                fistCoverPath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
            }
            matrixCursor.addRow(Album.allAlbumRow(fistCoverPath, totalCount));
            for (int i = 0; i < sparseArray.size(); i++) {
                matrixCursor.addRow(sparseArray.valueAt(i).toRow());
            }
            // Only the matrix cursor is returned, so the raw cursor is closed here.
            cursor.close();
            return matrixCursor;
        } else {
            int totalCount = 0;
            while (cursor.moveToNext()) {
                // Sums the per-bucket counts; for example, buckets of 12 and 3 give 15 for the
                // all-images row.
                totalCount += cursor.getInt(cursor.getColumnIndex("count"));
            }

            String fistCoverPath = "";
            if (cursor.moveToFirst()) {
                fistCoverPath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
            }
            matrixCursor.addRow(Album.allAlbumRow(fistCoverPath, totalCount));
            // The grouped cursor stays open inside the merged cursor, which lists the synthetic
            // row first.
            return new MergeCursor(new Cursor[]{
                    matrixCursor,
                    cursor
            });
        }
    }

    /**
     * Left empty, so media store changes cause no reload while the loader is started; the list
     * shows the last completed load.
     */
    @Override
    public void onContentChanged() {

    }

}
