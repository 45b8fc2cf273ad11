package jianshu.foundation.util;

import java.io.File;

public class FileUtils {

    public static boolean exists(File file) {
        return FileUtil.isFileExists(file);
    }
}
