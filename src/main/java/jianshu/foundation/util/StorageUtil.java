/*
 * Returns true only when the primary external storage state is exactly MEDIA_MOUNTED, so a
 * read-only mount gives false.
 */
package jianshu.foundation.util;

import android.os.Environment;

public class StorageUtil {
    public static boolean isExternalStorageMounted() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }
}
