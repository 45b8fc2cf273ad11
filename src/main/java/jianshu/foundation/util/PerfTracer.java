package jianshu.foundation.util;

import android.os.SystemClock;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Times nested steps of the start-up: end() logs how long the step last begun took.
 */
public class PerfTracer {

    private static final Deque<Object[]> steps = new ArrayDeque<>();

    public static synchronized void begin(String step) {
        steps.push(new Object[]{step, SystemClock.elapsedRealtime()});
    }

    public static synchronized void end() {
        Object[] step = steps.poll();
        if (step != null) {
            LogUtil.logInfo("PerfTracer", step[0] + " took " + (SystemClock.elapsedRealtime() - (Long) step[1]) + " ms");
        }
    }
}
