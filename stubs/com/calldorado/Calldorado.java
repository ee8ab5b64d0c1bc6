/*
 * Stand-in for the Calldorado SDK, an ad and caller-ID service that no registry here serves:
 * it only logs that it was started, for which package and with which context.
 */
package com.calldorado;

import android.content.Context;
import android.util.Log;

public class Calldorado {

    private static final String LOGTAG = "Calldorado";

    public static void startCalldorado(Context context) {
        Log.i(LOGTAG, "started for " + context.getPackageName() + " with " + context);
    }
}
