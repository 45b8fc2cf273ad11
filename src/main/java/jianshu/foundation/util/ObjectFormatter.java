package jianshu.foundation.util;

import java.util.Arrays;

/**
 * Text of an object for logs: arrays by their elements, null as "null".
 */
public class ObjectFormatter {

    public static String format(Object object) {
        if (object instanceof Object[]) {
            return Arrays.deepToString((Object[]) object);
        }
        if (object instanceof int[]) {
            return Arrays.toString((int[]) object);
        }
        if (object instanceof long[]) {
            return Arrays.toString((long[]) object);
        }
        return String.valueOf(object);
    }

    static String tagOf(Object owner) {
        if (owner == null) {
            return "null";
        }
        return (owner instanceof Class ? (Class<?>) owner : owner.getClass()).getSimpleName();
    }
}
