/*
 * Holds one image album (a media bucket) for the picker: its id, display name, cover image path,
 * image count and a selection flag. It is filled from a cursor row or from values, and can be
 * turned back into a string row.
 */
package com.obrovan.jshulib.imagepicker;

import android.database.Cursor;
import android.provider.MediaStore;

public class Album {
    public static final String ALL_ID = String.valueOf(-1);

    public String bucketId;
    public String bucketName;
    public String coverPath;
    public int count;
    public boolean selected;

    public Album() {
    }

    /**
     * The cursor must sit on a row that has the bucket id, bucket name and data columns, plus a
     * column named literally count.
     */
    public Album(Cursor cursor) {
        bucketId = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_ID));
        bucketName = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME));
        coverPath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
        count = cursor.getInt(cursor.getColumnIndex("count"));
    }


    public Album(String bucketId, String bucketName, String coverPath, int count) {
        this.bucketId = bucketId;
        this.bucketName = bucketName;
        this.coverPath = coverPath;
        this.count = count;
    }

    public void incrementCount() {
        count += 1;
    }

    /**
     * bucketId fills both of the first two slots, so the slot order must match the column list
     * that consumes these rows.
     */
    public String[] toRow() {
        return new String[]{bucketId, bucketId, bucketName, coverPath, String.valueOf(count)};
    }

    public static String[] allAlbumRow(String coverPath, int imagesCount) {
        return new String[]{ALL_ID, ALL_ID, "全部图片", coverPath, String.valueOf(imagesCount)};
    }

}
