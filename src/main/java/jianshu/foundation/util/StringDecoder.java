package jianshu.foundation.util;

/**
 * URL-decoding of UTF-8 text (see StringCodecUtil).
 */
public class StringDecoder {

    public static String decode(String text) {
        return StringCodecUtil.decodeWithUTF8(text);
    }
}
