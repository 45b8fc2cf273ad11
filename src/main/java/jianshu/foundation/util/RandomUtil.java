/*
 * Returns an int from 0 to range-1 using a new Random on each call.
 */
package jianshu.foundation.util;

import java.util.Random;

public class RandomUtil {
    public static int randomInt(int range) {
        return new Random().nextInt(range);
    }
}
