package jianshu.foundation.util;

import java.io.File;
import java.util.Locale;

public class ImageTagUtil {

    /**
     * Whether the picked image gets a tag: GIF images do.
     */
    public static boolean needsTag(File file) {
        return file.getName().toLowerCase(Locale.ROOT).endsWith(".gif");
    }
}
