package jianshu.foundation.util;

public class StringUtils {

    public static String valueOf(long value) {
        return String.valueOf(value);
    }
}
