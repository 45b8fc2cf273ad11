package jianshu.foundation.util;

import java.io.File;

/**
 * SHA-256 of a file (see FileHashUtils).
 */
public class FileHashUtil {

    public static String getFileHash(File file) {
        return FileHashUtils.getSha256(file);
    }
}
