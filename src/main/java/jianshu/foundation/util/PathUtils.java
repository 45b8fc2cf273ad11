package jianshu.foundation.util;

public class PathUtils {

    public static String getRootPath() {
        return FileUtil.getRootPath();
    }
}
