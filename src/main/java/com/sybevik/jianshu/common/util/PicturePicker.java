/*
 * Lets the user take a photo or choose one from a gallery, and turns the returned Uri into a file
 * path. showPhotoSourceDialog shows a two-item menu. The camera choice first creates an empty temp
 * JPEG in the public Pictures folder, keeps it in the static photoFile and has the camera app
 * write into it; the gallery choice calls openGallery. Each path starts an activity for result
 * with its own request code, so the calling activity reads photoFile for camera shots and passes
 * gallery result intents to getPicturePathFromIntent. That method branches on the document
 * authority and Uri scheme and queries the _data column through getDataColumn.
 */
package com.sybevik.jianshu.common.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.view.View;

import com.sybevik.jianshu.common.R;
import com.sybevik.jianshu.common.widget.dialogs.ListMenuDialog;
import jianshu.foundation.util.LogUtil;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class PicturePicker {
    private static final String TAG = "r";
    /**
     * Static and shared by every caller. It is null until the first successful createImageFile,
     * and each camera choice replaces it, so the camera result must be handled before another
     * capture starts.
     */
    private static File photoFile = null;

    public static File getPhotoFile() {
        return photoFile;
    }

    /**
     * The name prefix comes from the current time to the second. createTempFile appends a random
     * part and ".jpg", so two calls in the same second still get different files. Returns false on
     * IOException and leaves photoFile unchanged.
     */
    private static boolean createImageFile() {
        boolean result = false;
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        try {
            PicturePicker.photoFile = File.createTempFile(imageFileName, ".jpg", storageDir);
            result = true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    public static void showPhotoSourceDialog(final Activity activity) {
        Resources res = activity.getResources();
        String[] items = {res.getString(R.string.from_camaro), res.getString(R.string.from_native)};

        // Positions match the items array: 0 is camera and 1 is gallery; any other position does
        // nothing.
        ListMenuDialog listMenuDialog = new ListMenuDialog(activity, items, new ListMenuDialog.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                LogUtil.logFor(this, "--onItemClick-- " + position);
                switch (position) {
                    case 0:
                        // If the file cannot be created, the camera is not started and no message
                        // is shown.
                        if (!createImageFile()) {
                            return;
                        }

                        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // EXTRA_OUTPUT makes the camera app save the full image into photoFile.
                        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, UriUtil.Companion.parseFile(photoFile));
                        cameraIntent.setFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

                        // Ensure that there's a camera activity to handle the intent
                        if (cameraIntent.resolveActivity(activity.getPackageManager()) != null) {
                            // The caller matches request code 2002 in onActivityResult and then
                            // reads getPhotoFile().
                            activity.startActivityForResult(cameraIntent, 2002);
                        } else {
                            LogUtil.logVerboseFor(this, " can't open camera app ");
                            SafeToast.showResId(activity, R.string.no_open_camera_app);
                        }
                        break;
                    case 1:
                        openGallery(activity);
                        break;
                }
            }
        });
        listMenuDialog.show();
    }

    /**
     * Returns silently for a null activity. Request code 2003 marks the gallery result. When no
     * activity matches, a toast is shown. Runtime exceptions are printed and swallowed, so the
     * caller gets no signal of failure.
     */
    public static void openGallery(Activity activity) {
        if (activity == null) {
            return;
        }
        LogUtil.logInfo(TAG, "select photo");
        Intent intent = new Intent();
        intent.setType("image/*");
        try {
            PackageManager manager = activity.getPackageManager();
            List<ResolveInfo> infos = manager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if (infos.size() > 0) {
                intent.setAction(Intent.ACTION_GET_CONTENT);
                activity.startActivityForResult(intent, 2003);
            } else {
                SafeToast.showShort(activity, activity.getString(R.string.img_crop_not_support));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    public static boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static String getPicturePathFromIntent(Intent intent, Context context) {
        LogUtil.logInfo("MSG", "getPicturePathFromIntent uri " + intent.toString());
        final Uri uri = intent.getData();
        if (uri == null) {
            return null;
        }
        // DocumentsContract exists only from KitKat (API 19), so document Uris are checked only
        // there.
        final boolean isKitKat = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
        String imgPath = null;
        // DocumentProvider
        if (isKitKat && DocumentsContract.isDocumentUri(context, uri)) {
            // ExternalStorageProvider
            if (isExternalStorageDocument(uri)) {
                final String docId = DocumentsContract.getDocumentId(uri);
                final String[] split = docId.split(":");
                final String type = split[0];
                if ("primary".equalsIgnoreCase(type)) {
                    imgPath = Environment.getExternalStorageDirectory() + "/" + split[1];
                    return imgPath;
                }
                // TODO handle non-primary volumes
            }
            // DownloadsProvider
            else if (isDownloadsDocument(uri)) {
                final String id = DocumentsContract.getDocumentId(uri);
                // Long.valueOf needs a numeric document ID; a non-numeric one gives null.
                final Uri contentUri;
                try {
                    contentUri = ContentUris.withAppendedId(
                            Uri.parse("content://downloads/public_downloads"), Long.valueOf(id));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    return null;
                }
                imgPath = getDataColumn(context, contentUri, null, null);
                return imgPath;
            }
            // MediaProvider
            else if (isMediaDocument(uri)) {
                // A media document id such as "image:123" splits into type "image" and row id
                // "123", which is then looked up in the external images table.
                final String docId = DocumentsContract.getDocumentId(uri);
                final String[] split = docId.split(":");
                final String type = split[0];
                Uri contentUri = null;
                if ("image".equals(type)) {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                }
                // The row id is bound as a selection argument rather than joined into the query
                // text.
                final String selection = "_id=?";
                final String[] selectionArgs = new String[] {
                        split[1]
                };
                imgPath = getDataColumn(context, contentUri, selection, selectionArgs);
                return imgPath;
            }
        }
        // MediaStore (and general)
        else if ("content".equalsIgnoreCase(uri.getScheme())) {
            imgPath = getDataColumn(context, uri, null, null);

            return imgPath;
        }
        // File
        else if ("file".equalsIgnoreCase(uri.getScheme())) {
            // File Uris are turned into a path by UriUtil without a query.
            imgPath = UriUtil.Companion.getFilePathFromUri(uri);

            return imgPath;
        }
        return null;
    }

    public static boolean isExternalStorageDocument(Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    public static boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    /**
     * Queries only the _data column and takes the first row. Returns null when there is no cursor,
     * the cursor is empty or any exception is thrown; the cursor is always closed in finally.
     */
    public static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        final String column = "_data";
        final String[] projection = {
                column
        };
        String result = null;
        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                // Throws if the provider lacks _data; the catch below turns that into a null
                // result.
                final int index = cursor.getColumnIndexOrThrow(column);
                result = cursor.getString(index);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }
}
