package jianshu.foundation.util;

public class NumberParseUtil {

    public static double parseDoubleOrDefault(String text) {
        return ParseUtil2.parseDoubleOrDefault(text);
    }
}
