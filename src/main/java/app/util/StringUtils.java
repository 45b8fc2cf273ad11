/*
 * Static string helpers: joining with a separator, joining as quoted comma-separated items,
 * dropping characters outside printable ASCII, and testing for null or empty.
 */
package app.util;

public final class StringUtils {

    /**
     * Returns a new string with strings in string array joined together by separator.
     *
     * @param arr       str列表
     * @param separator 分隔字符串
     * @return String
     */
    public static String join(String[] arr, String separator) {
        if (arr == null) {
            return null;
        }
        int arraySize = arr.length;
        // Used only for the capacity guess; an empty separator counts as length zero.
        int separatorSize = (separator == null || separator.equals("")) ? 0 : separator.length();
        // Initial capacity only: (first length + separator length) times count, e.g. {"ab","c"}
        // with "," gives (2+1)*2 = 6. A null first element is assumed to have length 16.
        int bufSize = (arraySize == 0
                ? 0 : (arr[0] == null ? 16 : arr[0].length()) + separatorSize) * arraySize;
        StringBuilder buf = new StringBuilder(bufSize);

        for (int i = 0; i < arraySize; i++) {
            // A null separator joins elements with nothing between them. Null elements add no text
            // but still get separators, so {"a",null,"b"} with "-" gives "a--b".
            if (i > 0 && separator != null) {
                buf.append(separator);
            }
            if (arr[i] != null) {
                buf.append(arr[i]);
            }
        }
        return buf.toString();

    }

    /**
     * 去除字符串中的控制字符
     *
     * @param str 原始字符串
     * @return 去除所有控制字符的字符串
     */
    public static String stripControlChars(String str) {
        StringBuilder newStr = new StringBuilder();

        int n = str.length();
        for (int i = 0; i < n; ++i) {
            char ch = str.charAt(i);
            // Keeps only chars 32 through 126, so tabs, newlines, DEL and every non-ASCII char are
            // removed. A null str throws NullPointerException above.
            if (ch > 31 && ch < 127) {
                newStr.append(ch);
            }
        }

        return newStr.toString();
    }

    /**
     * 将字符串数组使用逗号加引号的方式拼接起来
     */
    public static String quoteJoin(String[] arr) {
        int size = arr.length;
        // The capacity is estimated from the first element plus two quotes and a comma. A null
        // first element throws NullPointerException here, while later nulls are written as "null";
        // {"a","b"} gives "a","b" with the quotes included.
        int bufSize = size == 0 ? 0 : size * (arr[0].length() + 3);

        StringBuilder buf = new StringBuilder(bufSize);

        for (int i = 0; i < size; i++) {
            if (i > 0) {
                buf.append(',');
            }
            buf.append('"');
            buf.append(arr[i]);
            buf.append('"');
        }

        return buf.toString();
    }

    /**
     * 判断是否为空字符串，null或""均认为是空字符串
     *
     * @param src 待判断的字符串
     * @return boolean
     */
    public static boolean isEmpty(String src) {
        return null == src || "".equals(src);
    }


}
