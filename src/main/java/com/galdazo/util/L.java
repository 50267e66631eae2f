/*
 * Logging and toast shortcuts. init must be called before t, since t shows its toast through the
 * stored application context; the log methods work without it. Formatted variants use Locale.US so
 * numbers print the same under any device locale.
 */
package com.galdazo.util;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import java.util.Locale;

public class L {

    public static final String TAG = "GALDAZO";
    public static final String TAG2 = "XDEBUG";

    private static final Object SLOCK = new Object();

    private static volatile Context sContext;

    /**
     * Only the first call stores anything; the application context is kept rather than the given
     * one, so an activity is not held for the life of the process.
     */
    public static void init(Context context) {
        if (sContext == null) {
            synchronized (SLOCK) {
                if (sContext == null) {
                    sContext = context.getApplicationContext();
                }
            }
        }
    }

    public static void t(String text, Object... fmt) {
            Toast.makeText(sContext, String.format(Locale.US, text, fmt), Toast.LENGTH_LONG).show();
    }

    private L()
    {
        throw new AssertionError(L.class.getName() + " can't be instantiated");
    }

    /**
     * Logs under TAG2 instead of TAG, separate from the main log output.
     */
    public static void x(String message)
    {
        Log.d(TAG2, message);
    }

    public static void d(String message)
    {
        Log.d(TAG, message);
    }

    public static void d(String fmt, Object... args) {
        d(String.format(Locale.US, fmt, args));
    }

    public static void e(Throwable e, String s, Object... args) {
        e(e, String.format(Locale.US, s, args));
    }

    public static void e(Throwable e, String message)
    {

        Log.e(TAG, message, e);
    }

}
