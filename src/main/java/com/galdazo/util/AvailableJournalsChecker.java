/*
 * Picks a configuration code: TABLET on a tablet while the availability flag is set, otherwise
 * BASE.
 */
package com.galdazo.util;

import com.galdazo.android.Galdazo;

public class AvailableJournalsChecker {

    /**
     * Read by guessConfig; while it is false, tablets also get BASE.
     */
    private static volatile boolean mWineIsAvailable = true;

    public static final int BASE = 0;

    public static final int TABLET = 1;

    public static final int SAMSUNG_PHONE = 2;

    public static final int SAMSUNG_TABLET = 3;

    public static int guessConfig() {
        final boolean tablet = Galdazo.isTablet();
        int result = BASE;
        result += !mWineIsAvailable ? 0 : tablet ? TABLET : 0;
        result += 0;

        return result;
    }
}
