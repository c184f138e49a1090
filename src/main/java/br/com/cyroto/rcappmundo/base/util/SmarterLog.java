package br.com.cyroto.rcappmundo.base.util;

import android.util.Log;

/**
 * Log that tags each line with the class and method that wrote it, so callers need no tag of
 * their own.
 */
public class SmarterLog
{
    private static final String LOG_TAG = "RCAppMundo";

    public static void i(String message)
    {
        Log.i(LOG_TAG, caller() + message);
    }

    public static void d(String message)
    {
        Log.d(LOG_TAG, caller() + message);
    }

    public static void e(String message, Throwable t)
    {
        Log.e(LOG_TAG, caller() + message, t);
    }

    /**
     * The frame two levels up is the one that called i, d or e.
     */
    private static String caller()
    {
        StackTraceElement frame = new Throwable().getStackTrace()[2];
        String className = frame.getClassName();
        return className.substring(className.lastIndexOf('.') + 1) + "." + frame.getMethodName() + ": ";
    }
}
