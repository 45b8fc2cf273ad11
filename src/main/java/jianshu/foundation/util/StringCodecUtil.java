package jianshu.foundation.util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class StringCodecUtil {

    /**
     * URL-decodes as UTF-8; text that does not decode is returned as it is.
     */
    public static String decodeWithUTF8(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return text;
        }
    }
}
