/*
 * Prepares image files for use and publishing. `compressImageFile` writes a compressed copy into
 * the thumbnails directory and returns its path. If that fails, it returns the original path, or
 * the path of a plainly named copy when the original name contains parentheses. The other helpers
 * resolve the temp, capture, camera and thumbnail locations from `FilePaths`, and can register an
 * image with the system gallery.
 */
package com.sybevik.jianshu.common.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.sybevik.jianshu.common.image.compress.Compressor;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

import jianshu.foundation.bus.BusinessBus;
import jianshu.foundation.util.FileUtil;
import jianshu.foundation.util.LogUtil;
import jianshu.foundation.util.StorageUtil;

public class ImageFileUtils {

    /**
     * Returns a usable path, never throwing. The order of preference is the compressed thumbnail,
     * then a bracket-free copy, then `imageFile` unchanged, which may be null or empty.
     */
    public static String compressImageFile(String imageFile, String outputName) {
        long start = System.currentTimeMillis();
        // Compression is only tried when a path is given and external storage is mounted.
        if (!TextUtils.isEmpty(imageFile) && StorageUtil.isExternalStorageMounted()) {
            try {
                File thumbnailFile = null;
                File image = new File(imageFile);
                if (image.exists()) {
                    thumbnailFile = new File(FilePaths.thumbnailsDir);
                    // Creates the thumbnails directory on demand. If it can't be created, the code
                    // falls through to the fallback below.
                    boolean isExist = (thumbnailFile.exists()) || (thumbnailFile.mkdirs());
                    if (isExist) {
                        Compressor.Builder builder = new Compressor.Builder(thumbnailFile);
                        builder.setCompressMode(3);
                        builder.setOutputName(outputName);
                        thumbnailFile = builder.build().compress(image);


                        if (thumbnailFile.exists()) {
                            if (LogUtil.isEnabled()) {

                                LogUtil.logInfo("ImageFileProcessUtil", "xxxxxx Compressor file : " + thumbnailFile.getAbsolutePath() + ",cost " + (System.currentTimeMillis() - start));
                                LogUtil.logInfo("ImageFileProcessUtil", "xxxxxx sourceFile:" + formatMegabytes(bytesToMegabytes(new File(imageFile).length())) + "M ,thumbnailFile:" + formatMegabytes(bytesToMegabytes(thumbnailFile.length())) + "M");
                            }
                            // Returns immediately, so the parenthesis check below only runs when
                            // compression did not succeed.
                            return thumbnailFile.getAbsolutePath();

                        }
                    }
                }
            } catch (Exception | OutOfMemoryError e) {

                // Exceptions and out-of-memory errors are only printed, and control falls through
                // to the fallback.
                e.printStackTrace();
            }
        }

        // Requires a matching pair, either ASCII "(" with ")" or full-width "（" with "）". A name
        // with only one of them is returned as is.
        if (!TextUtils.isEmpty(imageFile) && (imageFile.contains("(") && imageFile.contains(")")
                || imageFile.contains("（") && imageFile.contains("）"))) {
            // Copy a file whose name contains brackets to a plainly named file
            File src = new File(imageFile);
            // Named by the current millisecond with no extension.
            File dst = new File(FileUtil.getRootPath(), "file_" + System.currentTimeMillis());
            copyFile(src, dst);
            // `copyFile` deletes the destination on failure, so the path is swapped only when a
            // non-empty copy exists.
            if (dst.isFile() && dst.length() > 0) {
                imageFile = dst.getAbsolutePath();
            }
        }
        return imageFile;
    }

    private static double bytesToMegabytes(long bytes) {
        // Divides by 1048576. For example, 3145728 bytes gives 3.0.
        return bytes *1.0f / (1024.0f * 1024.0f);
    }

    private static String formatMegabytes(double data) {
        // Two decimals in the default locale, so some locales print a comma, as in "3,00".
        return String.format(Locale.getDefault(), "%.2f", data);
    }

    public static File getTempFile(String fileName) {
        return FileUtil.getFileInDir(FilePaths.tempDir, fileName);
    }

    /**
     * Looks for "<fileName>.jpg" in the thumbnails directory. It returns null when the directory
     * or the file is absent, or when an exception occurs.
     */
    public static File findThumbnail(String fileName) {
        try {
            File thumbnailDir = new File(FilePaths.thumbnailsDir);
            File file;
            if (thumbnailDir.exists()) {
                String thumbnail = thumbnailDir.getAbsolutePath() + File.separator + fileName + ".jpg";
                file = new File(thumbnail);
                if (file.exists()) {
                    return file;
                }
            }
        } catch (Exception e) {
            //至少不挂。不应捕获
        }
        return null;
    }

    public static File getCaptureFile(String fileName) {
        return FileUtil.getFileInDir(FilePaths.captureDir, fileName);
    }

    public static File getCameraFile(String fileName) {
        return FileUtil.getFileInDir(FilePaths.cameraDir, fileName);
    }

    /**
     * The output stream is opened first, so the destination file is created even when the source
     * cannot be read; the catch then deletes it. Both streams are closed by try-with-resources.
     */
    private static void copyFile(File src, File dst) {
        try (OutputStream output = new FileOutputStream(dst);
             InputStream input = new FileInputStream(src)) {

            byte[] buf = new byte[1024];
            int bytesRead;
            // `read` returns -1 at end of stream, which ends the loop.
            while ((bytesRead = input.read(buf)) > 0) {
                output.write(buf, 0, bytesRead);
            }
        } catch (Throwable t) {
            t.printStackTrace();
            dst.delete();
        }
    }

    /**
     * `imagePath` must be non-null. Images under the temp and thumbnails directories are never
     * published.
     */
    public static void saveImageToGallery(String imagePath, Context context) {
        if (imagePath.startsWith(FilePaths.tempDir)
                || imagePath.startsWith(FilePaths.thumbnailsDir)) {
            return;
        }
        try {
            // Inserts the image into MediaStore under its file name. The scan broadcast that
            // follows asks the media scanner to index the file path as well.
            MediaStore.Images.Media.insertImage(context.getContentResolver(), imagePath, new File(imagePath).getName(), null);
            // 最后通知图库更新
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(imagePath))));
        } catch (FileNotFoundException e) {
            // A missing file is reported to the business bus and not rethrown.
            BusinessBus.post(null, "mainApps/postException2Bugly", e);
        }
    }
}
