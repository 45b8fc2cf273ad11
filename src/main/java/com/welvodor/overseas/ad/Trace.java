/*
 * Logging front end whose d, e, i, v, w and t methods filter by level and prefix each message with
 * the caller's file, line and method. These come from a fresh stack trace. The formatted text is
 * passed to Li, Le, Ld or Lw, and all four end in log, whose body is empty. setLevel is also
 * empty, so level stays at LEVEL_VERBOSE and every level check passes.
 */
package com.welvodor.overseas.ad;

import android.util.Log;

import androidx.annotation.NonNull;

import java.util.logging.Logger;

public class Trace {
    public static final int LEVEL_SILENCE = -1;
    public static final int LEVEL_ERROR = 0;
    public static final int LEVEL_WARN = 1;
    public static final int LEVEL_INFO = 2;
    public static final int LEVEL_DEBUG = 3;
    public static final int LEVEL_VERBOSE = 5;

    /**
     * Checks use level >= threshold, so a higher value lets more through; at LEVEL_SILENCE, -1,
     * even errors would be blocked.
     */
    private static int level = LEVEL_VERBOSE;

    private static final String TAG = "Trace_Custom";


    private static final Logger logger = Logger.getLogger(TAG);


    public static void log(String msg) {

    }

    public static void Li(String tag, String msg) {
        log(msg);
    }

    public static void Le(String tag, String msg) {
        log(msg);
    }

    public static void Ld(String tag, String msg) {
        log(msg);
    }

    public static void Lw(String tag, String msg) {
        log(msg);
    }


    public static void setLevel(int level) {
    }

    private static String createLog(StackTraceElement[] elements, String log) {
        String s = "";
        String fileName = elements[1].getFileName();
        String methodName = elements[1].getMethodName();
        int lineNumber = elements[1].getLineNumber();
        s = "[(" + fileName + ":" + lineNumber + ")" + ":" + methodName + ":]" + "\t\t" + log;
        return s;
    }

    public static void d(String TAG, String msg) {
        if (level >= LEVEL_DEBUG) {
            // A null message is logged as "msg is Null" rather than the literal "null" that
            // concatenation would give.
            if (msg == null) {
                msg = "msg is Null";
            }
            String log = createLog(new Throwable().getStackTrace(), msg);
            Ld(TAG, log);
        }
    }

    /**
     * LEVEL_ERROR is 0, so errors pass at every level except LEVEL_SILENCE.
     */
    public static void e(String TAG, Object msg) {
        if (level >= LEVEL_ERROR) {
            if (msg == null) {
                msg = "msg is Null";
            }
            String log = createLog(new Throwable().getStackTrace(), "" + msg);
            Le(TAG, log);
        }
    }

    public static void i(String TAG, Object msg) {
        if (level >= LEVEL_INFO) {
            if (msg == null) {
                msg = "msg is Null";
            }
            String log = createLog(new Throwable().getStackTrace(), msg + "");
            Li(TAG, log);
        }
    }

    /**
     * timediff is appended right after msg with no separator. Values up to 16 go to Ld and larger
     * ones to Le; for example, "load:" with 20 becomes "load:20" through Le. A null timediff
     * throws NullPointerException when unboxed for the comparison.
     */
    public static void t(String TAG, @NonNull String msg, Long timediff) {
        StringBuilder sb = new StringBuilder();
        if (level >= LEVEL_DEBUG) {
            sb.append(msg).append(timediff);
            if(timediff <= 16){
                Ld(TAG, createLog(new Throwable().getStackTrace(), sb.toString()));
            } else {
                Le(TAG, createLog(new Throwable().getStackTrace(), sb.toString()));
            }
        }
    }


    /**
     * Verbose output goes through Lw, the same sink as w.
     */
    public static void v(String TAG, Object msg) {
        if (level >= LEVEL_VERBOSE) {
            if (msg == null) {
                msg = "msg is Null";
            }
            String log = createLog(new Throwable().getStackTrace(), "" + msg);
            Lw(TAG, log);
        }
    }

    public static void w(String TAG, Object msg) {
        if (level >= LEVEL_WARN) {
            if (msg == null) {
                msg = "msg is Null";
            }
            String log = createLog(new Throwable().getStackTrace(), msg + "");
            Lw(TAG, log);
        }
    }

    /**
     * This single-argument form always uses the class TAG "Trace_Custom".
     */
    public static void d(String msg) {
        if (level >= LEVEL_DEBUG) {
            if (msg == null) {
                msg = "msg is Null";
            }
            String log = createLog(new Throwable().getStackTrace(), msg);
            Ld(TAG, log);
        }
    }

    public static void e(String TAG, Object msg, Throwable throwable) {
        if (level >= LEVEL_ERROR) {
            if (msg == null) {
                msg = "msg is Null";
            }
            // msg and the stack trace are joined with no separator here, whereas i, v and w insert
            // " error:\n" and d inserts "\n".
            String log = createLog(new Throwable().getStackTrace(), msg + Log.getStackTraceString(throwable));
            Le(TAG, log);
        }
    }

    public static void i(String TAG, Object msg, Throwable throwable) {
        if (level >= LEVEL_INFO) {
            if (msg == null) {
                msg = "msg is Null";
            }
            String log = createLog(new Throwable().getStackTrace(), msg + " error:\n" + Log.getStackTraceString(throwable));
            Li(TAG, log);
        }
    }

    /**
     * With a throwable, v goes through Li, while the two-argument v uses Lw.
     */
    public static void v(String TAG, Object msg, Throwable throwable) {
        if (level >= LEVEL_VERBOSE) {
            if (msg == null) {
                msg = "msg is Null";
            }
            String log = createLog(new Throwable().getStackTrace(), msg + " error:\n" + Log.getStackTraceString(throwable));
            Li(TAG, log);
        }
    }

    public static void w(String TAG, Object msg, Throwable throwable) {
        if (level >= LEVEL_WARN) {
            if (msg == null) {
                msg = "msg is Null";
            }
            String log = createLog(new Throwable().getStackTrace(), msg + " error:\n" + Log.getStackTraceString(throwable));
            Lw(TAG, log);
        }
    }

    public static void d(String TAG, String msg, Throwable throwable) {
        if (level >= LEVEL_DEBUG) {
            if (msg == null) {
                msg = "msg is Null";
            }
            String log = createLog(new Throwable().getStackTrace(), msg + "\n" + Log.getStackTraceString(throwable));
            Ld(TAG, log);
        }
    }


}
