/*
 * Wraps android.util.Log with the same level methods, forwarding tag and message only when LOG is
 * true, so as set here all five methods are silent.
 */
package ru.norroren.sdk.util;

public class Log {
    /**
     * Callers still build their message strings while this is false; the strings are just never
     * written.
     */
    final static boolean LOG = false;

    public static void i(String tag, String string) {
        if (LOG) android.util.Log.i(tag, string);
    }

    public static void e(String tag, String string) {
        if (LOG) android.util.Log.e(tag, string);
    }

    public static void d(String tag, String string) {
        if (LOG) android.util.Log.d(tag, string);
    }

    public static void v(String tag, String string) {
        if (LOG) android.util.Log.v(tag, string);
    }

    public static void w(String tag, String string) {
        if (LOG) android.util.Log.w(tag, string);
    }
}
