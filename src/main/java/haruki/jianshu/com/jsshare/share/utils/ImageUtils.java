/*
 * Fetches images over HTTP and turns them into bytes or Bitmaps: downloadBytes copies a URL's
 * stream into a byte array through copyStream, loadBitmap decodes a URL either whole or
 * downsampled using calculateInSampleSize, and compressBitmap encodes a Bitmap into bytes. All
 * methods are static and share no state, and failures are printed and reported as null rather than
 * thrown.
 */
package haruki.jianshu.com.jsshare.share.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.StrictMode;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 用于处理图片类
 *
 */

public class ImageUtils {

  /**
   * 从URl返回byte数组
   */
  public static byte[] downloadBytes(String url) {
    BufferedInputStream in = null;
    BufferedOutputStream out = null;

    try {
      // Permits all operations on the calling thread, so StrictMode does not reject the network
      // read that follows on a thread whose policy forbids it; the policy stays in place for that
      // thread afterwards.
      StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
          .permitAll().build();
      StrictMode.setThreadPolicy(policy);
      in = new BufferedInputStream(new URL(url).openStream(), 1024);

      final ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
      out = new BufferedOutputStream(dataStream, 1024);

      copyStream(in, out);

      // Flushing pushes the last buffered bytes into dataStream; without it toByteArray could miss
      // up to 1024 bytes.
      out.flush();

      return dataStream.toByteArray();
    } catch (IOException e) {
      e.printStackTrace();
      return null;
    } finally {
      // Closing happens after the return value is computed, so closing errors are only printed and
      // never change the result.
      try {
        if (in != null) {
          in.close();
        }
        if (out != null) {
          out.close();
        }
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
  }

  private static void copyStream(InputStream is, OutputStream os)
      throws IOException {
    final int BUFFER_SIZE = 1024;
    byte[] bytes = new byte[BUFFER_SIZE];
    // Reads up to 1024 bytes per pass until read returns -1 at end of stream; count may be less
    // than the buffer, so only count bytes are written.
    for (; ; ) {
      int count = is.read(bytes, 0, BUFFER_SIZE);
      if (count == -1) {
        break;
      }
      os.write(bytes, 0, count);
    }
  }

  public static byte[] compressBitmap(Bitmap bitmap, boolean isForLongDuration,
                                      Bitmap.CompressFormat format) {
    ByteArrayOutputStream stream = new ByteArrayOutputStream();

    // Quality 100 asks for the highest quality; lossless formats such as PNG ignore it.
    int quality = 100;

    bitmap.compress(format, quality, stream);
    byte[] bitmapdata = stream.toByteArray();

    try {
      stream.close();
    } catch (Exception e) {
      e.printStackTrace();
    }
    return bitmapdata;
  }

  public static Bitmap loadBitmap(String imageURL, int imageWidth,
                                  int imageHeight) {
    try {
      URL url = new URL(imageURL);
      HttpURLConnection conn = (HttpURLConnection) url.openConnection();
      InputStream inputStream = conn.getInputStream();

      // A width of 0 means no size limit: the stream is decoded in full and imageHeight is not
      // looked at.
      if (imageWidth == 0) {
        try {
          return BitmapFactory.decodeStream(inputStream);
        } finally {
          try {
            inputStream.close();
          } catch (IOException e) {
            e.printStackTrace();
          }
          conn.disconnect();
        }
      }

      BitmapFactory.Options options = new BitmapFactory.Options();

      // This pass only fills options.outWidth and outHeight without allocating pixels, but it
      // consumes the stream.
      options.inJustDecodeBounds = true;
      BitmapFactory.decodeStream(inputStream, null,
          options);
      inputStream.close();

      // Because the bounds pass used up the first stream, the image is fetched a second time for
      // the real decode.
      HttpURLConnection conn2 = (HttpURLConnection) url.openConnection();
      InputStream inputStream2 = conn2.getInputStream();

      options.inSampleSize = calculateInSampleSize(options, imageWidth,
          imageHeight);
      options.inJustDecodeBounds = false;

      try {
        return BitmapFactory.decodeStream(inputStream2, null, options);
      } finally {
        try {
          inputStream2.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
        conn2.disconnect();
      }
    } catch (Exception e) {
      // Any failure, such as a malformed URL or an I/O error, yields null.
      return null;
    }
  }

  /**
   * Returns the largest power of two that still keeps both halved dimensions at or above the
   * request. For a 2000x1500 image and 440x440 the ratios are 1000 and 750; at 1 both are at least
   * 440, so it becomes 2; at 2, 750/2 = 375 is below 440, so the result is 2 and the decode is
   * 1000x750.
   */
  private static int calculateInSampleSize(BitmapFactory.Options options,
                                           int reqWidth, int reqHeight) {
    final int height = options.outHeight;
    final int width = options.outWidth;
    int inSampleSize = 1;

    // An image already within both requested sizes keeps a sample size of 1.
    if (height > reqHeight || width > reqWidth) {

      // Calculate ratios of height and width to requested height and width
      final int heightRatio = height / 2;
      final int widthRatio = width / 2;

      while (((heightRatio / inSampleSize) >= reqHeight)
          && ((widthRatio / inSampleSize) >= reqWidth)) {
        inSampleSize *= 2;
      }
    }

    return inSampleSize;
  }


}
