/*
 * Builds trace messages prefixed with the calling file, line and method, then hands them to write,
 * which passes them to discard, a method with an empty body. logLevel starts at Log.WARN, and
 * since Log.WARN is greater than Log.DEBUG the level checks pass, so every call still walks the
 * stack and formats a message. A null message becomes "msg is Null" with no location.
 */
package jianshu.foundation.util;

import android.util.Log;

import java.util.logging.Logger;

/**
 * Trace logging helper; formatted messages are currently discarded.
 */
public class TraceLog {

    private static int logLevel = Log.WARN;
    private static final String defaultTag = "Trace_Custom";
    private static Logger logger = Logger.getLogger(defaultTag);

    /**
     * use default tag
     * @param msg the message
     */
    public static void traceDefault(String msg) {
        // Log.WARN is greater than Log.DEBUG in android.util.Log, so with the starting level this
        // test is true.
        if (logLevel >= Log.DEBUG) {
            String message = msg;
            if (message == null) {
                message = "msg is Null";
            } else {
                // The Throwable is created here, so frame 0 is this method and frame 1 its caller;
                // through print, frame 1 is print itself.
                StackTraceElement[] trace = (new Throwable()).getStackTrace();
                message = formatStackMessage(trace, message);
            }
            write(defaultTag, message);
        }
    }


    /**
     * use specified tag
     * @param tag the tag
     * @param msg the message
     */
    public static void traceWithTag(String tag, String msg) {
        if (logLevel >= Log.DEBUG) {
            String message = msg;
            if (msg == null) {
                message = "msg is Null";
            } else {
                // Frame 1 is the direct caller of traceWithTag, such as getPackageType.
                StackTraceElement[] trace = (new Throwable()).getStackTrace();
                message = formatStackMessage(trace, message);
            }

            write(tag, message);
        }
    }


    /**
     * The tag is accepted but unused.
     */
    public static void write(String tag, String message) {
        discard(message);

    }


    /**
     * Produces text like "[(Foo.java:N):bar:]" followed by two tabs and the message, where N is
     * the caller's source line taken from the stack frame.
     */
    private static String formatStackMessage(StackTraceElement[] trace, String inMessage) {
        String fileName = trace[1].getFileName();
        String methodName = trace[1].getMethodName();
        int line = trace[1].getLineNumber();

        StringBuffer messageBuffer = new StringBuffer();
        messageBuffer.append("[(")
                .append(fileName).append(":").append(line).append("):")
                .append(methodName).append(":]")
                .append("\t\t").append(inMessage);

        return messageBuffer.toString();
    }


    public static void discard(String msg) {
        // DO NOTHING
    }

    public static void print(String msg) {
        traceDefault(msg);
    }

    public static void print() {
        // An empty string is not null, so this still formats the caller location with an empty
        // message.
        traceDefault("");
    }
}
