package jianshu.foundation.util;

import java.io.File;

/**
 * SHA-1 of a file as lower-case hex; null when it can't be read.
 */
public class Sha1Util {

    public static String getFileSha1(String path) {
        return FileHashUtils.hashOf(new File(path), "SHA-1");
    }
}
