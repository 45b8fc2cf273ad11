package jianshu.foundation.util;

/**
 * JSON text of an object (through GsonUtil).
 */
public class JsonSerializer {

    public static String toJson(Object object) {
        return GsonUtil.toJson(object);
    }
}
