/*
 * Static logging front end over android.util.Log: every entry uses the fixed TAG, and nothing is
 * written unless the public DEBUG flag is true. Each priority has four overloads: with or without
 * a throwable, and with or without a caller tag string joined in front of the message. All of them
 * skip a null or empty message. The stack helpers build their own text and route it through v, d
 * or i, so they obey the same flag.
 */
package com.lanvitia.ssbp.core;

import android.text.TextUtils;
import android.util.Log;

public class LogUtil {
    public static final String TAG = "SSBP_SDK";
    /**
     * Index of the Thread.getStackTrace entry that logWithStackTrace reports as its caller;
     * calling it through an extra helper method moves a different frame to this index.
     */
    private static final int STACK_TRACE_LEVEL3 = 3;

    /**
     * Global switch read on every call without synchronization; while it is false, which is the
     * default, nothing is logged.
     */
    public static boolean DEBUG = false;

    /**
     * A null pattern yields a fixed placeholder; otherwise String.format throws
     * IllegalFormatException if pattern and arguments disagree, e.g. "%d" with a String.
     */
    private static String getInputString(String inFormat, Object... args) {
        return inFormat == null ? "null log format" : String.format(inFormat, args);
    }

    /**
     * The message reaches Log unchanged, not through String.format, so a literal "%s" prints as
     * is.
     */
    public static void i(String inFormat) {
        if (DEBUG && !TextUtils.isEmpty(inFormat)) {
            Log.i(TAG, inFormat);
        }
    }

    public static void i(String inFormat, Throwable throwable) {
        if (DEBUG && !TextUtils.isEmpty(inFormat)) {
            Log.i(TAG, inFormat, throwable);
        }
    }

    /**
     * The tag is joined with no separator, e.g. "Scan:" and "start" give "Scan:start"; only the
     * message is checked, so a null tag prints as "null".
     */
    public static void i(String tag, String inFormat) {
        if (DEBUG && !TextUtils.isEmpty(inFormat)) {
            Log.i(TAG, tag + inFormat);
        }
    }

    public static void i(String tag, String inFormat, Throwable throwable) {
        if (DEBUG && !TextUtils.isEmpty(inFormat)) {
            Log.i(TAG, tag + inFormat, throwable);
        }
    }
    public static void v(String inFormat) {
        if (DEBUG && !TextUtils.isEmpty(inFormat)) {
            Log.v(TAG, inFormat);
        }
    }

    public static void v(String inFormat, Throwable throwable) {
        if (DEBUG && !TextUtils.isEmpty(inFormat)) {
            Log.v(TAG, inFormat, throwable);
        }
    }


    public static void v(String tag, String inFormat) {
        if (DEBUG && !TextUtils.isEmpty(inFormat)) {
            Log.v(TAG, tag + inFormat);
        }
    }

    public static void v(String tag, String inFormat, Throwable throwable) {
        if (DEBUG && !TextUtils.isEmpty(inFormat)) {
            Log.v(TAG, tag + inFormat, throwable);
        }
    }


    public static void d(String inFormat) {
        if (DEBUG && !TextUtils.isEmpty(inFormat)) {
            Log.d(TAG, inFormat);
        }
    }

    public static void d(String inFormat, Throwable throwable) {
        if (DEBUG && !TextUtils.isEmpty(inFormat)) {
            Log.d(TAG, inFormat, throwable);
        }
    }

    public static void d(String tag, String inFormat) {
        if (DEBUG && !TextUtils.isEmpty(inFormat)) {
            Log.d(TAG, tag + inFormat);
        }
    }

    public static void d(String tag, String inFormat, Throwable throwable) {
        if (DEBUG && !TextUtils.isEmpty(inFormat)) {
            Log.d(TAG, tag + inFormat, throwable);
        }
    }


    public static void e(String inFormat) {
        if (DEBUG && !TextUtils.isEmpty(inFormat)) {
            Log.e(TAG, inFormat);
        }
    }

    public static void e(String inFormat, Throwable throwable) {
        if (DEBUG && !TextUtils.isEmpty(inFormat)) {
            Log.e(TAG, inFormat, throwable);
        }
    }

    public static void e(String tag, String inFormat) {
        if (DEBUG && !TextUtils.isEmpty(inFormat)) {
            Log.e(TAG, tag + inFormat);
        }
    }

    public static void e(String tag, String inFormat, Throwable throwable) {
        if (DEBUG && !TextUtils.isEmpty(inFormat)) {
            Log.e(TAG, tag + inFormat, throwable);
        }
    }

    public static void w(String inFormat) {
        if (DEBUG && !TextUtils.isEmpty(inFormat)) {
            Log.w(TAG, inFormat);
        }
    }

    public static void w(String inFormat, Throwable throwable) {
        if (DEBUG && !TextUtils.isEmpty(inFormat)) {
            Log.w(TAG, inFormat, throwable);
        }
    }

    public static void w(String tag, String inFormat) {
        if (DEBUG && !TextUtils.isEmpty(inFormat)) {
            Log.w(TAG, tag + inFormat);
        }
    }

    public static void w(String tag, String inFormat, Throwable throwable) {
        if (DEBUG && !TextUtils.isEmpty(inFormat)) {
            Log.w(TAG, tag + inFormat, throwable);
        }
    }


    /**
     * Writes one verbose entry per frame of the current thread's stack, each prefixed with
     * "SSBP_SDK - ", the filter text and a space; this method's own frame is among them.
     */
    public static void LogStackTrace(String fillter) {

        if (DEBUG) {
            fillter = "SSBP_SDK - " + fillter + " ";

            StackTraceElement[] list_ste = Thread.currentThread().getStackTrace();

            for( StackTraceElement ste  : list_ste ) {
                v(fillter + ste );
            }
        }
    }

    /**
     * The Exception is created only to capture the stack; the whole multi-line trace goes into one
     * debug entry instead of one entry per frame.
     */
    public static void LogStackTraceString() {

        if (DEBUG) {
            String fillter = "SSBP_SDK - " + Log.getStackTraceString(new Exception());

            d(fillter );
        }

    }

    /**
     * Logs the message together with the caller's file name, method name and line number.
     */
    public static void logWithStackTrace(String inFormat) {
        if (DEBUG) {
            // A null message becomes empty so the entry still logs; the fixed prefixes keep the
            // text non-empty for i's check.
            if (inFormat == null) {
                inFormat = "";
            }

            StringBuilder sbMsg = new StringBuilder();
            StackTraceElement stackTrace[] = Thread.currentThread().getStackTrace();
            StackTraceElement caller = stackTrace[STACK_TRACE_LEVEL3];

            sbMsg.append("Tracing ---- ");
            sbMsg.append(caller.getFileName());
            sbMsg.append("-");
            sbMsg.append(caller.getMethodName());
            sbMsg.append("<--- with line number = ");
            sbMsg.append(caller.getLineNumber());
            sbMsg.append("<--- message = ");
            sbMsg.append(inFormat);

            i(sbMsg.toString());
        }

    }

}
